/* Stand-in for the Bukkit API: something in the world, with its own scheduler on Folia. */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    EntityScheduler getScheduler();
}
