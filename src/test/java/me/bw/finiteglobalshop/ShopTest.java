/*
 * Drives the shop plug-in end to end. Before each test, every file under plugins is deleted, so
 * the plug-in writes its default config, language, shop and log files again. type then feeds lines
 * to StandInServer and returns only the messages printed during that batch. The server handles
 * give, money, perm, inv and bal itself and passes other lines to the plug-in as a player or
 * console command. Assertions check that captured text and also read the shop YAML and the
 * transaction log back from disk.
 */
package me.bw.finiteglobalshop;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

import stubs.StandInServer;

// Each test types console lines into the stand-in server, which loads the plug-in from the test class path.
public class ShopTest {
	/**
	 * Every message the server prints lands here as UTF-8, because start wraps this buffer in an
	 * auto-flushing PrintStream.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	@Before
	public void enable() throws Exception {
		// The stub's saveResource skips files that already exist, so without this delete a config
		// edited by one test, such as log-transactions set to false, would carry into the next.
		delete(new File("plugins"));
		start();
	}

	private void start() throws Exception {
		// A new server constructs and enables the plug-in again and starts with no players,
		// permissions or balances, which is why tradesAreLoggedUnlessTurnedOff calls trader again
		// after start.
		server = new StandInServer(getClass().getClassLoader(), new PrintStream(out, true, "UTF-8"));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete fails on a directory that is not empty. The result
		// of delete is ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private String type(String... lines) throws Exception {
		// Clearing the buffer first means the returned text holds only what these lines produced.
		out.reset();
		for (String line : lines)
			server.run(line);
		return out.toString("UTF-8");
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts)
			assertThat(text, containsString(part));
	}

	private static YamlConfiguration shop() {
		// This reads the file again on each call, so it shows what the plug-in last saved, not
		// what it holds in memory.
		return YamlConfiguration.loadConfiguration(FiniteGlobalShop.shopConfigFile);
	}

	private static String log() throws Exception {
		return new String(Files.readAllBytes(FiniteGlobalShop.transactionsFile.toPath()), "UTF-8");
	}

	private void trader() throws Exception {
		// Only alice gets permissions and $1000, so bob stays a player with no permissions in the
		// denial checks.
		type("perm alice finiteglobalshop.shop.buy", "perm alice finiteglobalshop.shop.sell", "perm alice finiteglobalshop.shop.info", "money alice 1000");
	}

	@Test
	public void enableWritesTheFilesAndHooksVault() throws Exception {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(FiniteGlobalShop.configFile);
		assertEquals("Lang-EN.yml", config.getString("language"));
		assertEquals(true, config.getBoolean("log-transactions"));
		assertEquals(1000.0, shop().getDouble("bank"), 0);
		assertEquals("", log());
		assertNotNull(YamlConfiguration.loadConfiguration(FiniteGlobalShop.langConfigFile).getString("no-permission"));
		assertNotNull(FiniteGlobalShop.economy);
		assertNotNull(FiniteGlobalShop.permission);
	}

	@Test
	public void helpShowsThePageOrSaysItIsInvalid() throws Exception {
		for (String line : new String[] { "alice shop", "alice /shop help", "alice shop help 1" })
			assertHas(type(line), "alice: ================= Shop Help: Page 1/1", "alice: /shop info {item/this}");
		assertEquals("alice: Invalid page number!\n", type("alice shop help x"));
		assertEquals("alice: Invalid page number!\n", type("alice shop help ."));
	}

	@Test
	public void infoShowsTheBankOrAnItemForPlayersAndTheConsole() throws Exception {
		trader();
		assertEquals("alice: The shop has $1000.00 in its bank\n", type("alice shop info"));
		// These are the per-item prices the later trades rely on: 4 red wool buy for $20, which is
		// $5 each, and sell for $12, which is $3 each.
		assertEquals("alice: There are 100 red wool remaining in the shop\nalice: You can buy 4 red wool for $20.00\nalice: You can sell 4 red wool for $12.00\n", type("alice shop info 35:14 4"));
		type("give alice 35:14 1");
		assertHas(type("alice shop info this"), "alice: You can buy 1 red wool for $5.00");
		assertHas(type("bob shop info"), "bob: You do not have permission to do that!");
		assertEquals("console: The shop has $1000.00 in its bank\n", type("console shop info"));
		assertHas(type("console shop info 1 10"), "console: There are 500 stone remaining", "console: You can sell 10 stone for $10.00");
		assertHas(type("console shop info abc"), "console: Invalid item!");
	}

	@Test
	public void buyMovesItemsMoneyStockAndBank() throws Exception {
		trader();
		// 20 stone at $2 each is $40, so alice has 1000 - 40 = 960, stock falls from 500 to 480
		// and the bank rises from 1000 to 1040.
		assertEquals("alice: You bought 20 stone from the shop for $40.00\n", type("alice buy 1 20"));
		assertEquals("alice holds: 1:0 x20\nalice has $960.0\n", type("inv alice", "bal alice"));
		assertEquals(480, shop().getInt("items.1-0.stock"));
		assertEquals(1040.0, shop().getDouble("bank"), 0);
		// 2240 is 35 stacks of 64, enough to fill slots 1 to 35, so only the 44 spaces left on the
		// 20-stone stack in slot 0 remain free.
		type("give alice 4 2240");
		// Of the 50 asked for, only 44 fit: 44 × $2 = $88, stock 480 - 44 = 436 and balance 960 -
		// 88 = 872.
		assertEquals("alice: You bought 44 stone from the shop for $88.00\n", type("alice buy 1 50"));
		assertEquals(436, shop().getInt("items.1-0.stock"));
		assertHas(type("bal alice"), "$872.0");
		assertHas(type("bob buy 1"), "bob: You do not have permission to do that!");
		assertHas(type("alice buy 2"), "alice: This item is not in the shop!");
		assertHas(type("alice buy abc"), "alice: Invalid item!");
		assertHas(type("alice buy ."), "alice: Invalid item!");
		assertHas(type("alice buy 1.5"), "alice: Invalid item!");
		assertHas(type("alice buy 1 1.5"), "alice: Amount must be a positive integer!");
		assertHas(type("alice buy 264 11"), "alice: There are only 10 items in stock!");
		assertHas(type("alice buy 264 10"), "alice: You do not have enough money!");
		// Every refused buy above leaves the stock where the partial buy left it.
		assertEquals(436, shop().getInt("items.1-0.stock"));
	}

	@Test
	public void sellMovesWhatThePlayerHoldsIfTheBankCanPay() throws Exception {
		trader();
		type("give alice 35:14 10");
		// 4 × $3 = $12, so alice has 1012, stock rises from 100 to 104 and the bank falls from
		// 1000 to 988.
		assertEquals("alice: You sold 4 red wool to the shop for $12.00\n", type("alice sell 35:14 4"));
		assertEquals("alice holds: 35:14 x6\nalice has $1012.0\n", type("inv alice", "bal alice"));
		assertEquals(104, shop().getInt("items.35-14.stock"));
		assertEquals(988.0, shop().getDouble("bank"), 0);
		// alice asks to sell 10 but holds only 6, so 6 × $3 = $18 are sold and stock reaches 110.
		assertEquals("alice: You sold 6 red wool to the shop for $18.00\n", type("alice sell 35:14 10"));
		assertEquals(110, shop().getInt("items.35-14.stock"));
		type("give alice 264 13");
		assertEquals("alice: The shop does not have enough money to buy from you!\n", type("alice sell 264 13"));
		// A refused sale leaves all 13 items with alice.
		assertHas(type("inv alice"), "264:0 x13");
	}

	@Test
	public void tradesAreLoggedUnlessTurnedOff() throws Exception {
		trader();
		type("give alice 35:14 1", "alice buy 1 2", "alice sell 35:14");
		String logged = log();
		// Each entry is the sender in brackets, the command line typed, the reply, and then a
		// blank line.
		assertEquals("[alice] /buy 1 2\nYou bought 2 stone from the shop for $4.00\n\n[alice] /sell 35:14\nYou sold 1 red wool to the shop for $3.00\n\n", logged);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(FiniteGlobalShop.configFile);
		config.set("log-transactions", false);
		config.save(FiniteGlobalShop.configFile);
		// Files survive this restart because only the @Before method deletes them, so the plug-in
		// reads log-transactions as false.
		start();
		trader();
		type("alice buy 1 2");
		assertEquals(logged, log());
	}

	@Test
	public void reloadReadsTheShopFromDisk() throws Exception {
		YamlConfiguration shop = shop();
		shop.set("bank", 5.0);
		shop.save(FiniteGlobalShop.shopConfigFile);
		((FiniteGlobalShop) server.plugin).reload();
		assertEquals("console: The shop has $5.00 in its bank\n", type("console shop info"));
	}

	@Test
	public void anUnknownShopWordGetsTheUsage() throws Exception {
		assertEquals("alice: /shop help {page} | /shop info {item/this} {amount}\n", type("alice shop foo"));
	}
}
