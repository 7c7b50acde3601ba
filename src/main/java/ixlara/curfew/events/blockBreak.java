package ixlara.curfew.events;

import ixlara.curfew.curfew;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Stops a player from breaking a block while a lock in data.txt covers the world time.
 */
public class blockBreak implements Listener {
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		if (curfew.isLocked(event.getBlock(), event.getPlayer().getWorld()
				.getTime())) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.GOLD + "[Curfew] "
					+ ChatColor.RED + "This block is locked!");
		}
	}
}
