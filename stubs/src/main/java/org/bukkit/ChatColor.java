/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit;

public enum ChatColor {
	GOLD('6'), YELLOW('e'), RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
