/* Stand-in for the Bukkit API, written for this project: only what the curfew plugin and the stand-in server use. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
