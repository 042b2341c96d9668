/*
 * Turns an item argument into a "type:data" string, where "this" reads the item in the player's
 * hand, and returns "" for any input it cannot parse.
 */
package me.bw.finiteglobalshop;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemParser {
	
	public static String parse(Player p, String toParse) {
		if (toParse.equalsIgnoreCase("this")) {
			ItemStack i = p.getItemInHand();
			return i.getTypeId() + ":" + i.getData().getData();
		} else {
			if (toParse.contains(":")) {
				// Counts colons by comparing lengths; anything other than exactly one colon is
				// refused.
				if (!(toParse.length() - toParse.replace(":", "").length() == 1))
					return "";
				else {
					// The -1 limit keeps an empty trailing part, so "5:" yields an empty data
					// field that then fails the numeric check.
					String[] split = toParse.split(":", -1);
					if (Methods.isNumericInt(split[0]) && Methods.isNumericInt(split[1]))
						return (int) Double.parseDouble(split[0]) + ":" + (int) Double.parseDouble(split[1]);
				}
			} else {
				if (Methods.isNumericInt(toParse)) {
					// A bare number gets data 0, and "5.0" becomes "5:0".
					return (int) Double.parseDouble(toParse) + ":" + 0;
				}
			}
			return "";
		}
	}

}
