// Stand-in for Vault's Permission (see README).
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
	public abstract boolean playerHas(Player player, String permission);
}
