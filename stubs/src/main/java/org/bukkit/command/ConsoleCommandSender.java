// Stand-in for Bukkit's ConsoleCommandSender (see README).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
