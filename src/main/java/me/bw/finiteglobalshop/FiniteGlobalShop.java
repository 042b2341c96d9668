/*
 * Plugin entry point that creates and loads the shop, main and language YAML files and exposes
 * them, together with Vault's permission and economy services, through static fields that the
 * other classes read directly. onEnable must run before any command, because it reloads the files
 * after copying missing defaults from the plugin jar.
 */
package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class FiniteGlobalShop extends JavaPlugin {
	
	/**
	 * Paths are relative to the server's working directory and point into the plugin's own folder.
	 */
	public static String pluginDir = "plugins" + File.separator + "FiniteGlobalShop" + File.separator;
	public static File shopConfigFile = new File(pluginDir + "shop.yml");
	public static File configFile = new File(pluginDir + "config.yml");
	public static File langConfigFile;
	public static File transactionsFile = new File(pluginDir + "transactions.log");
	/**
	 * These loads run when the class is first used; onEnable loads both files again once default
	 * files are in place.
	 */
	public static YamlConfiguration shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
	public static YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
	public static YamlConfiguration langConfig;
	public static boolean logTransactions = false;
 	
	public static Permission permission = null;
	public static Economy economy = null;
	
	/**
	 * Hooks into Vault first, then writes missing defaults, fills absent config keys, and finally
	 * resolves which language file to load.
	 */
	public void onEnable() {
		setupPermissions();
		setupEconomy();
		
		if (!configFile.exists())
			saveDefaultConfig();
		
		if (!shopConfigFile.exists())
			saveResource("shop.yml", false);
		
		if (!transactionsFile.exists())
			saveResource("transactions.log", false);
		
		config = YamlConfiguration.loadConfiguration(configFile);
		shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
		
		// Missing keys get the defaults "Lang-EN.yml" and true, and the config is saved so those
		// keys appear in the file.
		if (!config.contains("language"))
			config.set("language", "Lang-EN.yml");
		
		if (!config.contains("log-transactions"))
			config.set("log-transactions", true);
		
		try {
			config.save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		logTransactions = config.getBoolean("log-transactions");
		
		langConfigFile = new File(pluginDir + config.getString("language"));
		
		// If the configured language file does not exist, the bundled English file is copied out
		// and the setting is reset to point at it.
		if (!langConfigFile.exists()) {
			saveResource("Lang-EN.yml", false);
			config.set("language", "Lang-EN.yml");
			try {
				config.save(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		langConfig = YamlConfiguration.loadConfiguration(langConfigFile);	
	}
	
	public void onDisable() {
		
	}
	
	/**
	 * Reloads the main and shop configs from disk; with replace set to false, saveResource leaves
	 * an existing shop.yml in place.
	 */
	public void reload() {
		saveDefaultConfig();
		saveResource("shop.yml", false);
		config = YamlConfiguration.loadConfiguration(configFile);
		shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
	}
	
	/**
	 * Takes the first registered Vault permission provider; if there is none, permission stays
	 * null.
	 */
	private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
	
	 private boolean setupEconomy() {
	        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	        if (economyProvider != null) {
	            economy = economyProvider.getProvider();
	        }

	        return (economy != null);
	    }
	 
	 /**
	  * Bukkit routes this plugin's commands here, and they are passed straight on to Commands.
	  */
	 public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return Commands.onCommand(sender, cmd, commandLabel, args);
	 }

}
