// Stand-in for Bukkit's PlayerInventory (see README): both return what did not fit or was not found, keyed by argument index.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
