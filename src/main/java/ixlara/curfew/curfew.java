/*
 * Bukkit plugin that keeps time-of-day locks on blocks as plain-text lines of the form "player:
 * NAME location: X, Y, Z time: START-END" in data.txt, and keeps a timestamped record of lock
 * changes in log.txt, both in the plugin's data folder. onEnable sets the static dataFolder and
 * registers the two event listeners; the static grabFromFile and isLocked read data.txt through
 * that field, so onEnable must run before them. The /curfew command reads the block the player
 * looks at. Its lock subcommand appends a line, unlock and changetime rewrite data.txt without one
 * matched line, and check reports the first matching line.
 */
package ixlara.curfew;

import ixlara.curfew.events.blockBreak;
import ixlara.curfew.events.playerInteract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class curfew extends JavaPlugin {
	/**
	 * Static so the static readers can reach it; onEnable sets it, and logToFile and updateLog set
	 * it again before each write.
	 */
	public static File dataFolder;

	/**
	 * mkdir creates only the last directory level, so the data folder's parent must already exist.
	 */
	public void onEnable() {
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		registerEvents();
	}

	public void onDisable() {
	}

	public void registerEvents() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new playerInteract(), this);
		pm.registerEvents(new blockBreak(), this);
	}

	/**
	 * Returns data.txt with every line, the last included, followed by System.lineSeparator(),
	 * whatever separator the file used. On any exception, such as a missing file before the first
	 * lock, it returns the exception's message in place of the contents.
	 */
	public static String grabFromFile() {
		try (BufferedReader br = new BufferedReader(
				new FileReader(dataFolder + "/data.txt"))) {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				// The trailing separator after the final line lets lock's duplicate test, which
				// looks for the line plus a separator, also match the last line.
				sb.append(System.lineSeparator());
				line = br.readLine();
			}
			return sb.toString();
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * True when some line of data.txt names this block and its range, START-END, holds the time.
	 * Every line counts: a lock over midnight is two lines, as one range cannot wrap.
	 */
	public static boolean isLocked(Block block, long time) {
		// The leading "location: " and trailing " time: " pin the coordinates on both sides. For
		// example, a block at 10, 64, -5 does not match a line for 110, 64, -5. With "player: Bob
		// location: 10, 64, -5 time: 1000-5000" and time 3000, range is "1000-5000", dash is 4,
		// and 1000 <= 3000 <= 5000 gives true.
		String location = "location: " + block.getX() + ", " + block.getY()
				+ ", " + block.getZ() + " time: ";
		// The pattern accepts both \n and \r\n line ends, so files written on either platform
		// split the same way.
		for (String line : grabFromFile().split("\\r?\\n")) {
			int at = line.indexOf(location);
			if (at >= 0) {
				String range = line.substring(at + location.length());
				// From 1, so that a negative START keeps its sign.
				int dash = range.indexOf('-', 1);
				if (Long.parseLong(range.substring(0, dash)) <= time
						&& time <= Long.parseLong(range.substring(dash + 1))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the data folder itself, not data.txt.
	 */
	public File getDataFile() {
		return dataFolder;
	}

	/**
	 * Appends the message and a line separator to data.txt, creating the folder and file first if
	 * needed. Lock uses it to add one line, and unlock and changetime use it to write back the
	 * whole remaining file. An IOException is only printed, so the calling command still reports
	 * success.
	 */
	public void logToFile(String message) {
		try {
			dataFolder = getDataFolder();
			if (!dataFolder.exists()) {
				dataFolder.mkdir();
			}
			File saveTo = new File(getDataFolder(), "data.txt");

			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}

			// The second argument opens the file in append mode, so earlier lock lines are kept.
			FileWriter fw = new FileWriter(saveTo, true);

			PrintWriter pw = new PrintWriter(fw);

			pw.println(message);

			pw.flush();

			pw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same append logic as logToFile, but writes to log.txt, which only gets timestamped lock,
	 * unlock and change-time records and is never read back here.
	 */
	public void updateLog(String message) {
		try {
			dataFolder = getDataFolder();
			if (!dataFolder.exists()) {
				dataFolder.mkdir();
			}
			File saveTo = new File(getDataFolder(), "log.txt");

			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}

			FileWriter fw = new FileWriter(saveTo, true);

			PrintWriter pw = new PrintWriter(fw);

			pw.println(message);

			pw.flush();

			pw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only players are handled; any other sender reaches the final return. Every path returns
	 * false.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		if (sender instanceof Player) {
			Player player = (Player) sender;

			if (label.equalsIgnoreCase("curfew")) {
				// No arguments prints the same six help lines as the help subcommand.
				if (args.length == 0) {
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew help : Displays the help menu");
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew lock <start time> <end time> : Locks a block");
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew changetime <start time> <end time> : Changes locktime on a block");
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew unlock : Unlocks a block");
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew time : Displays the time");
					player.sendMessage(ChatColor.GOLD + "[Curfew] "
							+ ChatColor.YELLOW
							+ "/curfew check : Checks if a block is locked or not");
				}
				if (args.length >= 1) {
					if (args[0].equalsIgnoreCase("lock")) {
						// Any one of curfew.lock, operator status or curfew.mod allows locking.
						if (player.hasPermission(new Permission("curfew.lock"))
								|| player.isOp()
								|| player.hasPermission(new Permission(
										"curfew.mod"))) {

							if (args.length == 3) {

								try {
									// This first parse only rejects text that is not a number,
									// including values too large for an int, before the range
									// checks parse again.
									Integer.parseInt(args[1]);
									Integer.parseInt(args[2]);
								} catch (Exception e) {
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "Third/Fourth arguement must be numeric!");
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "Example: /curfew lock 1000 5000");
									return false;
								}

								// Both times must lie in 0 to 24000 inclusive and START must not
								// exceed END, so equal times are allowed. A lock across midnight
								// needs two commands, for example 22000 24000 and 0 2000.
								if (Integer.parseInt(args[1]) >= 0
										&& Integer.parseInt(args[1]) <= 24000) {
									if (Integer.parseInt(args[2]) >= 0
											&& Integer.parseInt(args[2]) <= 24000) {
										if (Integer.parseInt(args[1]) <= Integer
												.parseInt(args[2])) {

											// Takes the block in the player's line of sight within
											// 100 blocks.
											Block block = player
													.getTargetBlock(null, 100);

											// Times are stored exactly as typed, so "0100" and
											// "100" give different text even though they parse to
											// the same number.
											String dataInput = "player: "
													+ player.getName()
													+ " location: "
													+ block.getX() + ", "
													+ block.getY() + ", "
													+ block.getZ() + " time: "
													+ args[1] + "-" + args[2];

											String dataFile = grabFromFile();

											// Only an identical player, block and range counts as
											// a duplicate. Another range, or another player's lock
											// on the same block, is appended as a further line.
											if (dataFile.contains(dataInput + System.lineSeparator())) {
												player.sendMessage(ChatColor.GOLD
														+ "[Curfew] "
														+ ChatColor.RED
														+ "This block is already locked!");
												return false;
											}
											logToFile(dataInput);

											player.sendMessage(ChatColor.GOLD
													+ "[Curfew] "
													+ ChatColor.GREEN
													+ "Locked "
													+ block.getType()
													+ " from " + args[1]
													+ " to " + args[2]);

											DateFormat dateFormat = new SimpleDateFormat(
													"yyyy/MM/dd HH:mm:ss");
											Date date = new Date();
											updateLog("LOCKED BLOCK: player: "
													+ player.getName()
													+ " location: "
													+ block.getX()
													+ ", "
													+ block.getY()
													+ ", "
													+ block.getZ()
													+ " time: "
													+ args[1]
													+ "-"
													+ args[2]
													+ " at "
													+ dateFormat
															.format(date));
										} else {
											player.sendMessage(ChatColor.GOLD
													+ "[Curfew] "
													+ ChatColor.RED
													+ "First time must be smaller than second time!");
											player.sendMessage(ChatColor.GOLD
													+ "[Curfew] "
													+ ChatColor.RED
													+ "Example: /curfew lock 1000 5000");
										}
									} else {
										player.sendMessage(ChatColor.GOLD
												+ "[Curfew] " + ChatColor.RED
												+ "Times must be between 0 and 24000!");
									}
								} else {
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "Times must be between 0 and 24000!");
								}
							} else {
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.RED
										+ "Usage: /curfew lock <start time> <end time>");
							}
							return false;
						} else {
							player.sendMessage(ChatColor.GOLD + "[Curfew] "
									+ ChatColor.RED
									+ "Insufficent permissions to use this command!");
						}
				
					} 
					else if (args[0].equalsIgnoreCase("unlock")) {
						// Any one of curfew.unlock, operator status or curfew.mod opens the
						// command. Without op or curfew.mod, only the player's own lock can be
						// removed.
						if (player.hasPermission(new Permission("curfew.unlock"))
								|| player.isOp()
								|| player.hasPermission(new Permission(
										"curfew.mod"))) {
							boolean foundBlock = false;
							boolean playerBlock = false;
							String holder = "";

							Block block = player.getTargetBlock(null, 100);

							String[] lines = grabFromFile()
									.split("\\r?\\n");

							// Stops at this player's first line for this block; failing that,
							// holder is the first line of another player's lock on it, which
							// only an op or mod may remove. If nothing matches, both flags stay
							// false and holder is not used.
							for (String line : lines) {
								if (line.contains("player: "
										+ player.getName() + " location: "
										+ block.getX() + ", " + block.getY()
										+ ", " + block.getZ() + " time: ")) {
									holder = line;
									playerBlock = true;
									break;
								} else if (!foundBlock && line.contains(" location: "
										+ block.getX() + ", " + block.getY()
										+ ", " + block.getZ() + " time: ")) {
									holder = line;
									foundBlock = true;
								}
							}

							if (playerBlock
									|| (player.isOp() && foundBlock)
									|| (player.hasPermission(new Permission(
											"curfew.mod")) && foundBlock)) {
								
									// Splitting once on the whole matched line, used as a regex,
									// leaves the text before it in data[0] and the text after it,
									// later lines that start with the same text included, in
									// data[1].
									String[] data = grabFromFile()
											.split(holder, 2);
									// Trace for a file "A\nH\nB\n" with holder H: data[0] is "A\n"
									// and data[1] is "\nB\n". The blank-line pattern strips the
									// leading "\n", giving "A\nB\n", and println then adds one
									// more separator. If H is the only line, both parts reduce to
									// an empty string and an empty line is written. A later read
									// splits that blank line into an empty string, and the next
									// rewrite removes it.
									File file = new File(dataFolder
											+ "/data.txt");
									file.delete();
									logToFile(data[0].replaceAll(
											"(?m)^[ \t]*\r?\n", "")
											+ data[1].replaceAll(
													"(?m)^[ \t]*\r?\n", ""));
								
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.GREEN
										+ "Block successfully unlocked!");

								DateFormat dateFormat = new SimpleDateFormat(
										"yyyy/MM/dd HH:mm:ss");
								Date date = new Date();
								// The log records the full removed line, including its owner and
								// range.
								updateLog("UNLOCKED BLOCK: " + holder + " at "
										+ dateFormat.format(date));

								return false;
							} else {
								// A lock was found on the block, but it belongs to another player
								// and the sender is neither op nor curfew.mod.
								if (foundBlock) {
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "You do not sufficent permissions to unlock this block!");
									return false;
								} else {
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "Block is not locked!");
									return false;
								}
							}
						} else {
							player.sendMessage(ChatColor.GOLD + "[Curfew] "
									+ ChatColor.RED
									+ "Insufficent permissions to use this command!");
						}
							
					} 
					else if (args[0].equalsIgnoreCase("changetime")) {
						// Unlike lock, this branch checks the argument count, number format,
						// range and order before permissions.
						if (args.length == 3) {

							try {
								Integer.parseInt(args[1]);
								Integer.parseInt(args[2]);
							} catch (Exception e) {
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.RED
										+ "Third/Fourth arguement must be numeric!");
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.RED
										+ "Example: /curfew changetime 1000 5000");
								return false;
							}
							if (Integer.parseInt(args[1]) < 0 || Integer.parseInt(args[1]) > 24000
									|| Integer.parseInt(args[2]) < 0 || Integer.parseInt(args[2]) > 24000) {
								player.sendMessage(ChatColor.GOLD + "[Curfew] " + ChatColor.RED
										+ "Times must be between 0 and 24000!");
								return false;
							}
							if (Integer.parseInt(args[1]) > Integer.parseInt(args[2])) {
								player.sendMessage(ChatColor.GOLD + "[Curfew] " + ChatColor.RED
										+ "First time must be smaller than second time!");
								player.sendMessage(ChatColor.GOLD + "[Curfew] " + ChatColor.RED
										+ "Example: /curfew changetime 1000 5000");
								return false;
							}
							if (player.hasPermission(new Permission(
									"curfew.changetime"))
									|| player.isOp()
									|| player.hasPermission(new Permission(
											"curfew.mod"))) {
								
								// The format, range and order checks above have already passed, so
								// args[1] and args[2] can be stored directly.
								Block block = player.getTargetBlock(null, 100);

								String dataFile = grabFromFile();

								String dataCompare = "location: "
										+ block.getX() + ", " + block.getY()
										+ ", " + block.getZ() + " time: ";

								// A quick whole-file test; the scan below picks which of possibly
								// several lines to replace.
								if (dataFile.contains(dataCompare)) {

									boolean foundBlock = false;
									boolean playerBlock = false;
									String holder = "";

									String[] lines = grabFromFile()
											.split("\\r?\\n");

									for (String line : lines) {
										if (line.contains("player: "
												+ player.getName()
												+ " location: "
												+ block.getX() + ", "
												+ block.getY() + ", "
												+ block.getZ() + " time: ")) {
											holder = line;
											playerBlock = true;
											break;
										} else if (!foundBlock && line.contains(" location: "
												+ block.getX() + ", "
												+ block.getY() + ", "
												+ block.getZ() + " time: ")) {
											holder = line;
											foundBlock = true;
										}
									}

									if (playerBlock
											|| (player.isOp() && foundBlock)
											|| (player.hasPermission(new Permission(
													"curfew.mod")) && foundBlock)) {
										// This removes holder the same way unlock does. The new
										// line is appended at the end of the file and carries the
										// sender's name, so an op changing another player's lock
										// becomes its owner.
										String[] data = grabFromFile()
												.split(holder, 2);
										File file = new File(dataFolder
												+ "/data.txt");
										file.delete();
										logToFile(data[0].replaceAll(
												"(?m)^[ \t]*\r?\n", "")
												+ data[1].replaceAll(
														"(?m)^[ \t]*\r?\n",
														""));
										
										logToFile("player: "
												+ player.getName()
												+ " location: "
												+ block.getX()
												+ ", "
												+ block.getY()
												+ ", "
												+ block.getZ()
												+ " time: "
												+ args[1]
												+ "-"
												+ args[2]);

										player.sendMessage(ChatColor.GOLD
												+ "[Curfew] "
												+ ChatColor.GREEN
												+ "Block time successfully changed!");
										DateFormat dateFormat = new SimpleDateFormat(
												"yyyy/MM/dd HH:mm:ss");
										Date date = new Date();
										// Only the old line is logged; the new range goes to
										// data.txt alone.
										updateLog("CHANGED TIME: " + holder
												+ " at "
												+ dateFormat.format(date));
										return false;
									} else {
										if (foundBlock) {
											player.sendMessage(ChatColor.GOLD
													+ "[Curfew] "
													+ ChatColor.RED
													+ "You do not sufficent permissions to change time on this block!");
											return false;
										} else {
											player.sendMessage(ChatColor.GOLD
													+ "[Curfew] "
													+ ChatColor.RED
													+ "Block is not locked!");
											return false;
										}
									}
								} else {
									player.sendMessage(ChatColor.GOLD
											+ "[Curfew] " + ChatColor.RED
											+ "This block does not have a lock!");
								}
							} else {
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.RED
										+ "Insufficent permissions to use this command!");
							}
						} else {
							player.sendMessage(ChatColor.GOLD
									+ "[Curfew] " + ChatColor.RED
									+ "Usage: /curfew changetime <start time> <end time>");
						}						
					}
					else if (args[0].equalsIgnoreCase("check")) {
						// Any one of curfew.check, operator status or curfew.mod allows checking.
						if (player.hasPermission(new Permission("curfew.check"))
								|| player.isOp()
								|| player.hasPermission(new Permission(
										"curfew.mod"))) {
								
							Block block = player.getTargetBlock(null, 100);

							String dataFile = grabFromFile();

							String dataCompare = "location: "
									+ block.getX() + ", " + block.getY()
									+ ", " + block.getZ() + " time: ";

							// The same test isLocked uses, but it ignores time. It stops at the
							// first matching line, so other ranges on the same block are not
							// shown.
							if (dataFile.contains(dataCompare)) {
								
								String[] data = dataFile.split("\\r?\\n");

								for (String line : data) {
									if (line.contains(dataCompare)) {
										player.sendMessage(ChatColor.GOLD
												+ "[Curfew] " + ChatColor.GREEN
												+ "Block Info: locked by " + line);
										return false;
									}
								}
							} else {
								player.sendMessage(ChatColor.GOLD
										+ "[Curfew] " + ChatColor.GREEN
										+ "Block is not locked!");
							}
						} else {
							player.sendMessage(ChatColor.GOLD + "[Curfew] "
									+ ChatColor.RED
									+ "Insufficent permissions to use this command!");
						}
					}
					else if (args[0].equalsIgnoreCase("time")) {

						// Shows the world's current time in ticks, the scale that lock and
						// changetime ranges are given in.
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.GREEN + player.getWorld().getTime());

					}
					else if (args[0].equalsIgnoreCase("help")) {

						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew help : Displays the help menu");
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew lock <start time> <end time> : Locks a block");
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew changetime <start time> <end time> : Changes locktime on a block");
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew unlock : Unlocks a block");
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew time : Displays the time");
						player.sendMessage(ChatColor.GOLD + "[Curfew] "
								+ ChatColor.YELLOW
								+ "/curfew check : Checks if a block is locked or not");

					}
				}
			}
		}
		return false;
	}
}
