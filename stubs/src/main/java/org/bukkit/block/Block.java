/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final int x, y, z;
	private final Material type;

	public Block(int x, int y, int z, Material type) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Material getType() {
		return type;
	}
}
