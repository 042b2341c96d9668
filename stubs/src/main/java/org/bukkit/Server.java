// Stand-in for Bukkit's Server (see README).
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	ServicesManager getServicesManager();

	ConsoleCommandSender getConsoleSender();
}
