// Stand-in for a Bukkit 1.12 server with Vault, an economy plug-in and a permissions plug-in (see README).
// It loads one plug-in as a server does, runs typed console lines and prints each message a sender receives.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, ServicesManager, ConsoleCommandSender, Economy {
	public final JavaPlugin plugin;
	private final PrintStream out;
	private final Map<String, Map<String, Object>> commands;
	private final Map<Class<?>, Object> services = new HashMap<>();
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();

	@SuppressWarnings("unchecked")
	public StandInServer(ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", (String) description.get("name")));
		services.put(Economy.class, this);
		services.put(Permission.class, new Permission() {
			public boolean playerHas(Player player, String node) {
				return ((StandInPlayer) player).nodes.contains(node);
			}
		});
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, StandInServer.class.getClassLoader()), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			server.run(line);
		server.plugin.onDisable();
	}

	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words.length < 2) {
				out.println("Unknown command.");
				return;
			}
			switch (words[0]) {
			case "give":
				String[] id = words[2].split(":");
				player(words[1]).addItem(new ItemStack(Integer.parseInt(id[0]), Integer.parseInt(words[3]), (short) 0, id.length > 1 ? Byte.parseByte(id[1]) : 0));
				return;
			case "money":
				depositPlayer(words[1], Double.parseDouble(words[2]));
				return;
			case "perm":
				player(words[1]).nodes.add(words[2]);
				return;
			case "inv":
				StringBuilder stacks = new StringBuilder(words[1] + " holds:");
				for (ItemStack stack : player(words[1]).slots)
					if (stack != null)
						stacks.append(" " + stack.getTypeId() + ":" + stack.getData().getData() + " x" + stack.getAmount());
				out.println(stacks);
				return;
			case "bal":
				out.println(words[1] + " has $" + getBalance(words[1]));
				return;
			}
			CommandSender sender = words[0].equals("console") ? this : player(words[0]);
			String label = words[1].replaceFirst("^/", "");
			Map<String, Object> command = commands.get(label.toLowerCase());
			if (command == null)
				sender.sendMessage("Unknown command.");
			else if (!plugin.onCommand(sender, new Command(label.toLowerCase()) {}, label, Arrays.copyOfRange(words, 2, words.length)))
				sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private StandInPlayer player(String name) {
		// Any new name becomes a player with no permissions, money or items, with no join step,
		// unlike a real server.
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	public void sendMessage(String message) {
		out.println("console: " + ChatColor.stripColor(message));
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return services.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(services.get(service))) : null;
	}

	public double getBalance(String name) {
		return balances.getOrDefault(name, 0.0);
	}

	public EconomyResponse withdrawPlayer(String name, double amount) {
		// A withdrawal never fails here, so a balance can go below zero, and the empty response
		// reports nothing. A Vault economy reports success or failure in its EconomyResponse.
		return depositPlayer(name, -amount);
	}

	public EconomyResponse depositPlayer(String name, double amount) {
		balances.merge(name, amount, Double::sum);
		return new EconomyResponse();
	}

	private class StandInPlayer implements Player, PlayerInventory {
		final String name;
		final Set<String> nodes = new HashSet<>();
		final ItemStack[] slots = new ItemStack[36];

		StandInPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			out.println(name + ": " + ChatColor.stripColor(message));
		}

		public ItemStack getItemInHand() {
			return slots[0] != null ? slots[0] : new ItemStack(0, 0, (short) 0, (byte) 0);
		}

		public PlayerInventory getInventory() {
			return this;
		}

		public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
			return move(items, true);
		}

		public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
			return move(items, false);
		}

		// Adding tops up matching stacks, then fills empty slots; removing takes from matching stacks. Returns what is left over.
		private HashMap<Integer, ItemStack> move(ItemStack[] items, boolean add) {
			HashMap<Integer, ItemStack> left = new HashMap<>();
			for (int i = 0; i < items.length; i++) {
				ItemStack item = items[i];
				int n = item.getAmount();
				for (int s = 0; s < slots.length && n > 0; s++) {
					ItemStack slot = slots[s];
					if (slot != null && slot.getTypeId() == item.getTypeId() && slot.getData().getData() == item.getData().getData()) {
						int k = Math.min(n, add ? slot.getMaxStackSize() - slot.getAmount() : slot.getAmount());
						slot.setAmount(slot.getAmount() + (add ? k : -k));
						n -= k;
						if (slot.getAmount() == 0)
							slots[s] = null;
					}
				}
				for (int s = 0; s < slots.length && n > 0 && add; s++)
					if (slots[s] == null) {
						slots[s] = new ItemStack(item.getTypeId(), Math.min(n, item.getMaxStackSize()), (short) 0, item.getData().getData());
						n -= slots[s].getAmount();
					}
				if (n > 0)
					left.put(i, new ItemStack(item.getTypeId(), n, (short) 0, item.getData().getData()));
			}
			return left;
		}
	}
}
