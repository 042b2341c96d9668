// Stand-in for Bukkit's Player (see README).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
	String getName();

	ItemStack getItemInHand();

	PlayerInventory getInventory();
}
