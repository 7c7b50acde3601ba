/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit;

public class World {
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
