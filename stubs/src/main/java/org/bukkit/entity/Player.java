/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

/** A player who holds the permissions named at creation and looks at one block, set by the server. */
public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final Collection<String> permissions;
	private final World world;
	private Block target;

	public Player(String name, boolean op, Collection<String> permissions, World world) {
		this.name = name;
		this.op = op;
		this.permissions = permissions;
		this.world = world;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(Permission permission) {
		return permissions.contains(permission.getName());
	}

	public World getWorld() {
		return world;
	}

	/** The block set by setTarget, whatever the arguments. */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return target;
	}

	public void setTarget(Block target) {
		this.target = target;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
