/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
	public PlayerInteractEvent(Player player, Block clickedBlock) {
		super(player, clickedBlock);
	}

	/** Null when the player clicks air. */
	public Block getClickedBlock() {
		return block;
	}
}
