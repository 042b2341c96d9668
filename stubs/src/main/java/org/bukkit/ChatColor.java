// Stand-in for Bukkit's ChatColor (see README): only stripColor.
package org.bukkit;

public enum ChatColor {
	;

	public static String stripColor(String s) {
		return s == null ? null : s.replaceAll("(?i)\u00A7[0-9a-fk-or]", "");
	}
}
