package ixlara.curfew.events;

import ixlara.curfew.curfew;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Stops a player from using a block while a lock in data.txt covers the world time.
 */
public class playerInteract implements Listener {
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// There is no clicked block when the player clicks air.
		if (event.getClickedBlock() != null
				&& curfew.isLocked(event.getClickedBlock(), event.getPlayer()
						.getWorld().getTime())) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.GOLD + "[Curfew] "
					+ ChatColor.RED + "This block is locked!");
		}
	}
}
