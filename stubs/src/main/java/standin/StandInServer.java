/*
 * Stand-in for a Bukkit server, written for this project; not the real one. It loads one plugin
 * jar, enables it, plays the console lines read from standard input (see README) and disables it.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				StandInServer.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		Server server = new Server();
		World world = new World();
		new File("plugins").mkdirs();
		plugin.init(server, new File("plugins", (String) description.get("name")));
		plugin.onEnable();

		Player player = null;
		Block target = null;
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("player")) {
				List<String> permissions = new ArrayList<>(Arrays.asList(words).subList(2, words.length));
				player = new Player(words[1], permissions.remove("op"), permissions, world);
				player.setTarget(target);
			} else if (words[0].equals("target")) {
				target = new Block(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
						Integer.parseInt(words[3]), Material.valueOf(words[4]));
				player.setTarget(target);
			} else if (words[0].equals("time")) {
				world.setTime(Long.parseLong(words[1]));
			} else if (words[0].equals("interact")) {
				fire(server, "interact", new PlayerInteractEvent(player, target));
			} else if (words[0].equals("break")) {
				fire(server, "break", new BlockBreakEvent(target, player));
			} else if (words[0].startsWith("/")) {
				String label = words[0].substring(1);
				if (commands.containsKey(label)) {
					// The value onCommand returns is dropped here, whereas a Bukkit server, on
					// false, also sends the sender the command's usage text from plugin.yml.
					plugin.onCommand(player, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
				} else {
					System.out.println("Unknown command");
				}
			}
		}
		plugin.onDisable();
	}

	private static void fire(Server server, String action, Event event) {
		server.getPluginManager().callEvent(event);
		System.out.println(action + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
	}
}
