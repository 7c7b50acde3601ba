/*
 * Runs the curfew plugin end to end against the Bukkit stubs. Each test gets a new folder, server,
 * world and plugin, enabled in setup, then sends /curfew commands straight to onCommand and block
 * events through the PluginManager. Assertions check the replies collected in said and the
 * data.txt and log.txt files the plugin writes. Every command acts on the block the player
 * targets, which is STONE unless a test retargets it.
 */
package ixlara.curfew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin enabled as the server does it, with commands and events passed as the server passes them. */
class curfewTest {
	/**
	 * LOCK is the exact data.txt line expected when alice locks STONE from 1000 to 5000; its z of
	 * -3 is also a text prefix of -30, which the last test relies on.
	 */
	static final Block STONE = new Block(10, 64, -3, Material.STONE);
	static final String LOCK = "player: alice location: 10, 64, -3 time: 1000-5000";

	/**
	 * JUnit makes a new temporary folder for each test, so no test sees another's data.txt or
	 * log.txt.
	 */
	@TempDir
	File dir;
	final Server server = new Server();
	final World world = new World();
	final curfew plugin = new curfew();
	final List<String> said = new ArrayList<>();
	Player alice;

	@BeforeEach
	void enable() {
		// In the stub the server and data folder stay null until init, so init has to run before
		// onEnable; read() resolves files against this same Curfew folder.
		plugin.init(server, new File(dir, "Curfew"));
		plugin.onEnable();
		// alice holds the four command permissions but neither curfew.mod nor op, so she can
		// change only locks she placed.
		alice = player("alice", false, "curfew.lock", "curfew.unlock", "curfew.changetime", "curfew.check");
	}

	/** A player who looks at STONE and whose messages, without colour codes, go to said. */
	Player player(String name, boolean op, String... permissions) {
		Player player = new Player(name, op, Arrays.asList(permissions), world) {
			@Override
			public void sendMessage(String message) {
				// Each colour code is the section sign plus one character, so GOLD "[Curfew] " RED
				// "This block is locked!" is kept as "[Curfew] This block is locked!".
				said.add(message.replaceAll("\u00a7.", ""));
			}
		};
		player.setTarget(STONE);
		return player;
	}

	/** The replies to /curfew args, one a line, each without "[Curfew] ". */
	String run(CommandSender sender, String... args) {
		// Clearing first keeps only this command's replies; onCommand is expected to return false
		// for every command these tests send.
		said.clear();
		assertFalse(plugin.onCommand(sender, new Command(), "curfew", args));
		return String.join("\n", said).replace("[Curfew] ", "");
	}

	String read(String name) throws IOException {
		return Files.readString(new File(dir, "Curfew/" + name).toPath());
	}

	/** The lines of data.txt, less the blank ones that unlock and changetime leave. */
	List<String> locks() throws IOException {
		return read("data.txt").lines().filter(line -> !line.isEmpty()).toList();
	}

	/** Fires the event through the server's PluginManager; true when a listener cancelled it. */
	boolean cancelled(Event event) {
		said.clear();
		server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	@Test
	void helpListsSixCommands() {
		String help = run(alice);
		assertEquals(6, help.lines().count());
		assertTrue(help.startsWith("/curfew help : Displays the help menu"));
		assertEquals(help, run(alice, "help"));
	}

	@Test
	void lockWritesDataAndLog() throws IOException {
		assertEquals("Locked STONE from 1000 to 5000", run(alice, "lock", "1000", "5000"));
		assertEquals(LOCK, read("data.txt").trim());
		// Only the prefix is checked; whatever follows " at " is left untested.
		assertTrue(read("log.txt").startsWith("LOCKED BLOCK: " + LOCK + " at "));
	}

	@Test
	void unlockRemovesTheLine() throws IOException {
		run(alice, "lock", "1000", "5000");
		assertEquals("Block successfully unlocked!", run(alice, "unlock"));
		assertEquals("", read("data.txt").trim());
		assertTrue(read("log.txt").contains("UNLOCKED BLOCK: " + LOCK + " at "));
	}

	@Test
	void changetimeLeavesOneLineWithTheNewRange() throws IOException {
		run(alice, "lock", "1000", "5000");
		assertEquals("Block time successfully changed!", run(alice, "changetime", "2000", "6000"));
		// The range is replaced in place: one line remains, with the same player and location.
		assertEquals(LOCK.replace("1000-5000", "2000-6000"), read("data.txt").trim());
		assertTrue(read("log.txt").contains("CHANGED TIME: " + LOCK + " at "));
	}

	@Test
	void checkShowsTheLock() {
		assertEquals("Block is not locked!", run(alice, "check"));
		run(alice, "lock", "1000", "5000");
		assertEquals("Block Info: locked by " + LOCK, run(alice, "check"));
	}

	@Test
	void timeShowsWorldTime() {
		world.setTime(3000);
		assertEquals("3000", run(alice, "time"));
	}

	@Test
	void lockRefusesBadArgumentsDuplicatesAndPlayersWithoutPermission() throws IOException {
		String numeric = "Third/Fourth arguement must be numeric!\nExample: /curfew lock 1000 5000";
		assertEquals(numeric, run(alice, "lock", "1000", "x"));
		// -1 and 24001 are refused, while bob's end time of 24000 in a later test is accepted.
		assertEquals("Times must be between 0 and 24000!", run(alice, "lock", "-1", "5000"));
		assertEquals("Times must be between 0 and 24000!", run(alice, "lock", "1000", "24001"));
		assertEquals("First time must be smaller than second time!\nExample: /curfew lock 1000 5000",
				run(alice, "lock", "5000", "1000"));
		assertEquals("Usage: /curfew lock <start time> <end time>", run(alice, "lock", "1000"));
		run(alice, "lock", "1000", "5000");
		// The same player, block and range a second time is refused.
		assertEquals("This block is already locked!", run(alice, "lock", "1000", "5000"));
		assertEquals("Insufficent permissions to use this command!",
				run(player("bob", false), "lock", "1000", "5000"));
		assertEquals(LOCK, read("data.txt").trim());
	}

	@Test
	void unlockAndChangetimeNeedAnOwnLockOrModOrOp() throws IOException {
		assertEquals("Block is not locked!", run(alice, "unlock"));
		assertEquals("This block does not have a lock!", run(alice, "changetime", "2000", "6000"));
		run(alice, "lock", "1000", "5000");
		Player bob = player("bob", false, "curfew.unlock", "curfew.changetime");
		// Holding curfew.unlock and curfew.changetime is not enough for a lock someone else
		// placed.
		assertEquals("You do not sufficent permissions to unlock this block!", run(bob, "unlock"));
		assertEquals("You do not sufficent permissions to change time on this block!",
				run(bob, "changetime", "2000", "6000"));
		assertEquals(LOCK, read("data.txt").trim());
		// curfew.mod and op each let a player unlock a lock they did not place.
		assertEquals("Block successfully unlocked!", run(player("mod", false, "curfew.mod"), "unlock"));
		run(alice, "lock", "1000", "5000");
		assertEquals("Block successfully unlocked!", run(player("op", true), "unlock"));
		assertEquals("", read("data.txt").trim());
	}

	@Test
	void anOwnerReachesTheirLockBehindAnotherPlayers() throws IOException {
		run(alice, "lock", "1000", "5000");
		Player bob = player("bob", false, "curfew.lock", "curfew.unlock", "curfew.changetime");
		// bob's line comes after alice's for the same block, yet changetime and unlock still reach
		// his own line.
		run(bob, "lock", "13000", "24000");
		assertEquals("Block time successfully changed!", run(bob, "changetime", "14000", "24000"));
		assertEquals(List.of(LOCK, "player: bob location: 10, 64, -3 time: 14000-24000"), locks());
		assertEquals("Block successfully unlocked!", run(bob, "unlock"));
		assertEquals(LOCK, read("data.txt").trim());
	}

	@Test
	void aRangeWhoseTextStartsAnothersIsALockOfItsOwn() throws IOException {
		String own = "player: alice location: 10, 64, -3 time: 100-";
		// "100-2000" begins with the text "100-200", yet the shorter range counts as a new lock.
		// The final list proves the first unlock removed 100-2000: had it removed 100-200, the
		// next lock of 100-2000 would be refused as a duplicate and the second unlock would leave
		// no STONE line.
		run(alice, "lock", "100", "2000");
		assertEquals("Locked STONE from 100 to 200", run(alice, "lock", "100", "200"));
		run(alice, "unlock");
		run(alice, "lock", "100", "2000");
		// The DIRT lock sits between the two STONE lines and survives the STONE unlock.
		alice.setTarget(new Block(5, 5, 5, Material.DIRT));
		run(alice, "lock", "3000", "4000");
		alice.setTarget(STONE);
		run(alice, "unlock");
		assertEquals(List.of(own + "2000", "player: alice location: 5, 5, 5 time: 3000-4000"), locks());
	}

	@Test
	void lookupsDoNotTakeALongerZForThisBlock() throws IOException {
		// z 3 is a text prefix of z 30, yet check, unlock and changetime all treat z 3 as
		// unlocked.
		alice.setTarget(new Block(10, 64, 30, Material.STONE));
		run(alice, "lock", "1000", "5000");
		alice.setTarget(new Block(10, 64, 3, Material.STONE));
		assertEquals("Block is not locked!", run(alice, "check"));
		assertEquals("Block is not locked!", run(alice, "unlock"));
		assertEquals("This block does not have a lock!", run(alice, "changetime", "2000", "6000"));
		assertEquals("player: alice location: 10, 64, 30 time: 1000-5000", read("data.txt").trim());
	}

	@Test
	void senderThatIsNotAPlayerGetsNoReply() {
		// Anything this sender got would land in said, so the empty result shows that a sender
		// that is not a Player gets no reply.
		CommandSender console = said::add;
		assertEquals("", run(console, "help"));
	}

	@Test
	void interactOnALockedBlockIsCancelled() {
		run(alice, "lock", "1000", "5000");
		world.setTime(3000);
		// 3000 lies inside 1000 to 5000, so the event is cancelled and alice gets one message.
		assertTrue(cancelled(new PlayerInteractEvent(alice, STONE)));
		assertEquals(List.of("[Curfew] This block is locked!"), said);
	}

	@Test
	void breakingALockedBlockIsCancelled() {
		run(alice, "lock", "1000", "5000");
		world.setTime(3000);
		assertTrue(cancelled(new BlockBreakEvent(STONE, alice)));
		assertEquals(List.of("[Curfew] This block is locked!"), said);
	}

	@Test
	void eventsAreAllowedOutsideEveryRangeOfThisBlock() {
		run(alice, "lock", "1000", "5000");
		world.setTime(6000);
		assertFalse(cancelled(new BlockBreakEvent(STONE, alice)));
		assertTrue(said.isEmpty());
		// bob's range of 13000 to 24000 blocks alice at 20000, and her own range blocks her at
		// 3000, so a lock binds its owner as well as everyone else.
		run(player("bob", false, "curfew.lock"), "lock", "13000", "24000");
		world.setTime(20000);
		assertTrue(cancelled(new BlockBreakEvent(STONE, alice)));
		world.setTime(3000);
		assertTrue(cancelled(new PlayerInteractEvent(alice, STONE)));
		// The chest at z -30 has no lock even though -3 is a text prefix of -30; a null block
		// stands for clicking air.
		assertFalse(cancelled(new PlayerInteractEvent(alice, new Block(10, 64, -30, Material.CHEST))));
		assertFalse(cancelled(new PlayerInteractEvent(alice, null)));
	}
}
