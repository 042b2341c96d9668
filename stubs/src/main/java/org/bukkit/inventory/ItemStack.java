// Stand-in for Bukkit's ItemStack with the old numeric ids (see README). It has no item table: every id stacks to 64.
package org.bukkit.inventory;

import org.bukkit.material.MaterialData;

public class ItemStack {
	private final int type;
	private int amount;
	private final byte data;

	public ItemStack(int type, int amount, short damage, Byte data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public int getTypeId() {
		return type;
	}

	public MaterialData getData() {
		return new MaterialData(data);
	}

	public int getMaxStackSize() {
		return 64;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
