/*
 * Static helpers for checking numeric input, looking up language strings, and appending
 * transactions to the log file.
 */
package me.bw.finiteglobalshop;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Methods {
	
	/**
	 * Accepts digits with at most one dot, so "12", "1.5" and "3." pass, while "", ".", "-1" and
	 * "1e3" fail.
	 */
	public static boolean isNumeric(String s) {
		if (s.replace(".", "").isEmpty() || s.length() - s.replace(".", "").length() > 1) return false;
		for(char c : s.toCharArray())
		    if(!Character.isDigit(c) && !(c == '.')) return false;
		return true;
	}
	
	/**
	 * The value must also survive an int cast unchanged: "3.0" passes and "1.5" fails, and
	 * "99999999999" fails because the cast clamps it to Integer.MAX_VALUE.
	 */
	public static boolean isNumericInt(String s) {
		if (isNumeric(s) && (int)Double.parseDouble(s) == Double.parseDouble(s))
			return true;
		return false;
	}
	
	public static String getLang(String entry) {
		// Language files use '&' for colour codes, and these are swapped for the '§' that chat
		// expects.
		return FiniteGlobalShop.langConfig.getString(entry).replace('&', '§');
	}
	
	/**
	 * When logging is on, appends the player name, the command line and the colour-stripped result
	 * message, followed by a blank line, to transactions.log.
	 */
	public static void logTransaction(Player player, String commandLabel, String[] args, String message) {
		if (!FiniteGlobalShop.logTransactions)
			return;
		String command = commandLabel + " " + StringUtils.join(args, " ");
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(FiniteGlobalShop.transactionsFile, true))) {
			writer.write("[" + player.getName() + "] /" + command + "\n" + ChatColor.stripColor(message) + "\n\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
