/*
 * Handles the /shop, /buy and /sell commands against a stock-and-bank ledger kept in the shared
 * shop YAML. Buy and sell both follow the same path: check the sender and permission, turn the
 * item argument into a "type-data" key with ItemParser, read the price and stock from shopConfig,
 * then move items through the player's inventory in max-stack chunks. Only the items actually
 * moved are charged or paid, and the stock and bank are updated from that count. Each change is
 * logged through Methods and then written to shop.yml, so the file always matches the in-memory
 * config.
 */
package me.bw.finiteglobalshop;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands {

	/**
	 * Sends each command to its handler by the registered command name, lowercased; returning
	 * false lets Bukkit show the command's usage text, which happens for an unknown /shop
	 * subcommand.
	 */
	public static boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		switch(cmd.getName().toLowerCase()) {
		case "shop":
			if(args.length == 0) {
				showHelp(sender, 1);
				return true;
			}
			// Only "info" and "help" are known subcommands; any other first argument falls through
			// to the false return below.
			switch(args[0].toLowerCase()) {
			case "info":
				infoCommand(sender, cmd, commandLabel, args);
				return true;
			case "help":
				if (args.length == 1)
					showHelp(sender, 1);
				helpCommand(sender, cmd, commandLabel, args);
				return true;
			}
			return false;
		case "sell":
			sellCommand(sender, cmd, commandLabel, args);
			return true;
		case "buy":
			buyCommand(sender, cmd, commandLabel, args);
			return true;
		}
		return false;
	}
	
	/**
	 * Only acts on "/shop help <page>"; a bare "/shop help" has already been answered by
	 * onCommand, so with one argument nothing is sent here.
	 */
	public static void helpCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(args.length == 2) {
			if (Methods.isNumericInt(args[1]))
				showHelp(sender, (int) Double.parseDouble(args[1]));
			else
				sender.sendMessage("§cInvalid page number!");
		}
	}
	
	/**
	 * Builds the whole help text as one string and sends it line by line, because each chat
	 * message is shown as a single line.
	 */
	public static void showHelp(CommandSender sender, int page) {
		String help = "§3================= §bShop Help: Page 1/1§3 =================\n§b§9<...>§b = required, §9{...}§b means optional, §6this§b = item in your hand.\n"
					+ "§a/shop help {page}\n"
					+ "§2Sell an item to the global shop:\n"
					+ "§a/sell <item/§6this§a> {amount}\n"
					+ "§2Buy an item from the global shop:\n"
					+ "§a/buy <item/§6this§a> {amount}\n"
					+ "§2Get information on an item (price, stock, etc.):\n"
					+ "§a/shop info {item/§6this§a}\n"
					+ "§3====================================================\n";
					
			for (String s : help.split("\n"))
				sender.sendMessage(s);	
	}
	
	/**
	 * Sells items from the shop's stock to a player, charging only for the items that fit in the
	 * inventory.
	 */
	public static void buyCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("§cYou must be a player to buy and sell in the shop!");
			return;
		}
		
		Player player = (Player) sender;
		
		if (!FiniteGlobalShop.permission.playerHas(player, "finiteglobalshop.shop.buy")) {
			player.sendMessage(Methods.getLang("no-permission"));
			return;
		}
		
		if (args.length < 1 || args.length > 2) {
			player.sendMessage("§cIncorrect parameters!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
		
		// Item keys use '-' in place of ':', so an argument of "5:2" looks up "items.5-2" in
		// shop.yml; an empty parse result means the argument was not understood.
		String item = ItemParser.parse(player, args[0]).replace(':', '-');
		int amount = 1;
		
		if (item.equals("")) {
			player.sendMessage("§cInvalid item!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
		
		if (args.length == 2 && !Methods.isNumericInt(args[1])) {
			player.sendMessage("§cAmount must be a positive integer!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		} 
			
		// The item must already have an entry in shop.yml; unknown items are never created here.
		if (!FiniteGlobalShop.shopConfig.contains("items." + item)) {
			player.sendMessage("§cThis item is not in the shop!");
			return;
		}
		
		// With no amount given the purchase is a single item; an amount of "0" passes and the
		// purchase moves nothing.
		if (args.length == 2) {
			amount = (int)Double.parseDouble(args[1]);
			if (amount < 0) {
				player.sendMessage("§cAmount must be a positive integer!");
				player.sendMessage("§a/buy <item/§6this§a> {amount}");
				return;
			}
		}
		
		double price = FiniteGlobalShop.shopConfig.getDouble("items." + item + ".buy");
		int stock = FiniteGlobalShop.shopConfig.getInt("items." + item + ".stock");
		
		// Stock and balance are checked against the full requested amount before any item is
		// moved.
		if (stock < amount) {
			player.sendMessage("§cThere " + (stock == 1 ? "is" : "are") + " only " + stock + " item" + (stock == 1 ? "" : "s") + " in stock!");
			return;
		}
					
		if (price * amount > FiniteGlobalShop.economy.getBalance(player.getName())) {
			player.sendMessage("§cYou do not have enough money!");
			return;
		}
		
		// The key has the form "type-data", so index 0 is the numeric type and index 1 the data
		// byte; the max stack size decides how large each chunk added below can be.
		String[] splitItem = item.split("-");
		int type = Integer.parseInt(splitItem[0]); 
		byte data = Byte.parseByte(splitItem[1]);
		int max = new ItemStack(type, 1, (short) 0, data).getMaxStackSize();
		
		int remaining = amount;
		int notAdded = 0;
		
		// Adds the items in stacks no bigger than max; with max 64 and amount 150 the chunks are
		// 64, 64 and 22, and whatever does not fit is added to notAdded.
		do {
			if (remaining >= max) {
				notAdded += countAmount(player.getInventory().addItem(new ItemStack(type, max, (short) 0, data)));
				remaining -= max;
			} else {
				notAdded += countAmount(player.getInventory().addItem(new ItemStack(type, remaining, (short) 0, data)));
				remaining = 0;
			}
		} while (remaining > 0);
		
		// If only 100 of those 150 fit, itemsExchanged is 100, the player pays 100 × price, and
		// stock drops by 100 instead of 150.
		int itemsExchanged = amount - notAdded;
		double finalPrice = itemsExchanged * price;
		FiniteGlobalShop.economy.withdrawPlayer(player.getName(), finalPrice);
		double bank = FiniteGlobalShop.shopConfig.getDouble("bank");
		// stock - amount + notAdded equals stock - itemsExchanged, so items left out of the
		// inventory stay in the shop.
		FiniteGlobalShop.shopConfig.set("items." + item + ".stock", stock - amount + notAdded);
		FiniteGlobalShop.shopConfig.set("bank", bank + finalPrice);
		boolean plural = itemsExchanged != 1;
		// Picks the "name" or "name-plural" entry from the item's config section to match the
		// exchanged count.
		String itemName = FiniteGlobalShop.shopConfig.getString("items." + item + ".name" + (plural ? "-plural" : "")).toLowerCase();
		String message = "§3You bought §2" + itemsExchanged + " " + itemName + "§3 from the shop for §2$" + new DecimalFormat("0.00").format(finalPrice);
		player.sendMessage(message);
		Methods.logTransaction(player, commandLabel, args, message);
		try {
			FiniteGlobalShop.shopConfig.save(FiniteGlobalShop.shopConfigFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Buys items from a player into the shop's stock, paying out of the shop bank only for the
	 * items actually taken from the inventory.
	 */
	public static void sellCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("§cYou must be a player to buy and sell in the shop!");
			return;
		}
		
		Player player = (Player) sender;
		
		if (!FiniteGlobalShop.permission.playerHas(player, "finiteglobalshop.shop.sell")) {
			player.sendMessage(Methods.getLang("no-permission"));
			return;
		}
		
		if (args.length < 1 || args.length >2) {
			player.sendMessage("§cIncorrect parameters!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
		
		String item = ItemParser.parse(player, args[0]).replace(':', '-');
		int amount = 1;
		
		if (item.equals("")) {
			player.sendMessage("§cInvalid item!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
					
		if (args.length == 2 && !Methods.isNumericInt(args[1])) {
			player.sendMessage("§cAmount must be a positive integer!");
			player.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
			
		if (!FiniteGlobalShop.shopConfig.contains("items." + item)) {
			player.sendMessage("§cThis item is not in the shop!");
			return;
		}
		
		if (args.length == 2) {
			amount = (int)Double.parseDouble(args[1]);
			if (amount < 0) {
				player.sendMessage("§cAmount must be a positive integer!");
				player.sendMessage("§a/sell <item/§6this§a> {amount}");
				return;
			}
		}
		
		// Selling uses the item's ".sell" price, while /buy uses ".buy".
		double price = FiniteGlobalShop.shopConfig.getDouble("items." + item + ".sell");
		int stock = FiniteGlobalShop.shopConfig.getInt("items." + item + ".stock");
		double bank = FiniteGlobalShop.shopConfig.getDouble("bank");
		
		// The bank must cover the whole requested amount, even if the player holds fewer items and
		// is paid less.
		if (bank < amount * price) {
			player.sendMessage("§cThe shop does not have enough money to buy from you!");
			return;
		}
				
		String[] splitItem = item.split("-");
		int type = Integer.parseInt(splitItem[0]); 
		byte data = Byte.parseByte(splitItem[1]);
		int max = new ItemStack(type, 1, (short) 0, data).getMaxStackSize();
		
		int remaining = amount;
		int notRemoved = 0;
		
		// Removes items in chunks of up to the max stack size; any part that could not be found in
		// the inventory is counted in notRemoved.
		do {
			if (remaining >= max) {
				notRemoved += countAmount(player.getInventory().removeItem(new ItemStack(type, max, (short) 0, data)));
				remaining -= max;
			} else {
				notRemoved += countAmount(player.getInventory().removeItem(new ItemStack(type, remaining, (short) 0, data)));
				remaining = 0;
			}
		} while (remaining > 0);
	
		int itemsExchanged = amount - notRemoved;
		double finalPrice = itemsExchanged * price;
		FiniteGlobalShop.economy.depositPlayer(player.getName(), finalPrice);
		// Stock grows by, and the bank pays out for, only the amount minus notRemoved, which is
		// the count that was really taken.
		FiniteGlobalShop.shopConfig.set("items." + item + ".stock", stock + amount - notRemoved);
		FiniteGlobalShop.shopConfig.set("bank", bank - finalPrice);
		boolean plural = itemsExchanged != 1;
		String itemName = FiniteGlobalShop.shopConfig.getString("items." + item + ".name" + (plural ? "-plural" : "")).toLowerCase();
		String message = "§3You sold §2" + itemsExchanged + " " + itemName + "§3 to the shop for §2$" + new DecimalFormat("0.00").format(finalPrice);
		player.sendMessage(message);
		Methods.logTransaction(player, commandLabel, args, message);
		try {
			FiniteGlobalShop.shopConfig.save(FiniteGlobalShop.shopConfigFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums the stack sizes in the map that Bukkit's addItem or removeItem returns; the map holds
	 * what could not be added or removed, so an empty map gives 0.
	 */
	private static int countAmount(Map<Integer, ItemStack> items) {
		int total = 0;
		for (ItemStack stack : items.values())
			total += stack.getAmount();
		return total;
	}
	
	/**
	 * Reports the shop bank, or an item's stock and its buy and sell totals for a given amount;
	 * the console may use it without a permission check.
	 */
	public static void infoCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = sender instanceof Player ? (Player) sender : null;
		
		// player is null for non-player senders, so the permission lookup is made only for senders
		// other than the console.
		if (!sender.equals(Bukkit.getConsoleSender()))
			if (!FiniteGlobalShop.permission.playerHas(player, "finiteglobalshop.shop.info")) {
				player.sendMessage(Methods.getLang("no-permission"));
				return;
			}
		
		// "/shop info" shows the bank, "/shop info <item>" quotes one item, and "/shop info <item>
		// <amount>" quotes that many; more arguments are refused.
		if (args.length > 3) {
			sender.sendMessage("§cIncorrect parameters!");
			sender.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		}
		
		double bank = FiniteGlobalShop.shopConfig.getDouble("bank");
		
		if (args.length == 1) {
			sender.sendMessage("§3The shop has §2$" + new DecimalFormat("0.00").format(bank) + "§3 in its bank");
			return;
		}
			
		// The item argument sits at index 1 here because index 0 holds "info".
		String item = ItemParser.parse(player, args[1]).replace(':', '-');
		int amount = 1;
		
		if (item.equals("")) {
			sender.sendMessage("§cInvalid item!");
			sender.sendMessage("§a/buy <item> {amount}");
			return;
		}
		
		if (args.length == 3 && !Methods.isNumericInt(args[2])) {
			sender.sendMessage("§cAmount must be a positive integer!");
			sender.sendMessage("§a/buy <item/§6this§a> {amount}");
			return;
		} 
			
		if (!FiniteGlobalShop.shopConfig.contains("items." + item)) {
			sender.sendMessage("§cThis item is not in the shop!");
			return;
		}
		
		if (args.length == 3) {
			amount = (int)Double.parseDouble(args[2]);
			if (amount < 0) {
				sender.sendMessage("§cAmount must be a positive integer!");
				sender.sendMessage("§a/sell <item/§6this§a> {amount}");
				return;
			}
		}
		
		// Quotes are simple multiples of the unit price, for example 3 × 2.5 gives $7.50, and do
		// not check stock or the bank.
		double buyPrice = amount * FiniteGlobalShop.shopConfig.getDouble("items." + item + ".buy");
		double sellPrice = amount * FiniteGlobalShop.shopConfig.getDouble("items." + item + ".sell");
		
		int stock = FiniteGlobalShop.shopConfig.getInt("items." + item + ".stock");
		// Plural names are chosen separately for the stock count and the quoted amount, since the
		// two numbers can differ.
		boolean stockPlural = stock != 1, amountPlural = amount != 1;
		
		String stockName = FiniteGlobalShop.shopConfig.getString("items." + item + ".name" + (stockPlural ? "-plural" : "")).toLowerCase();
		String amountName = FiniteGlobalShop.shopConfig.getString("items." + item + ".name" + (amountPlural ? "-plural" : "")).toLowerCase();
		
		sender.sendMessage("§3There " + (stockPlural ? "are" : "is") + " §2" + stock + " " + stockName + "§3 remaining in the shop");
		sender.sendMessage("§3You can buy §2" + amount + " " + amountName + "§3 for §2$" + new DecimalFormat("0.00").format(buyPrice));
		sender.sendMessage("§3You can sell §2" + amount + " " + amountName + "§3 for §2$" + new DecimalFormat("0.00").format(sellPrice));
	}

}
