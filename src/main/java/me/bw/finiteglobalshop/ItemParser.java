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
				if (!(toParse.length() - toParse.replace(":", "").length() == 1))
					return "";
				else {
					String[] split = toParse.split(":");
					if (Methods.isNumeric(split[0]) && Methods.isNumeric(split[1]))
						return Integer.parseInt(split[0]) + ":" + Integer.parseInt(split[1]);
				}
			} else {
				if (Methods.isNumeric(toParse)) {
					return Integer.parseInt(toParse) + ":" + 0;
				}
			}
			return "";
		}
	}

}
