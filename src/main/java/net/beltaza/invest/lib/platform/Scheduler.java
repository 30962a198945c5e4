/*
 * Runs tasks on the server's ticks, on Bukkit's scheduler or, when the server is Folia, on its
 * global region scheduler and on each entity's own scheduler. Whether the server is Folia is told
 * by its region classes being present.
 */
package net.beltaza.invest.lib.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Scheduling that works on Bukkit and on Folia. */
public final class Scheduler {

    /** A scheduled task that can be stopped. */
    public interface Task {
        void cancel();
    }

    private static final boolean FOLIA = classPresent("io.papermc.paper.threadedregions.RegionizedServer");

    private Scheduler() {}

    private static boolean classPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }

    /** Whether the server is Folia. */
    public static boolean folia() {
        return FOLIA;
    }

    /** Runs the task after delayTicks, then every periodTicks. */
    public static Task timer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        if (FOLIA) {
            ScheduledTask scheduled = Bukkit.getGlobalRegionScheduler()
                .runAtFixedRate(plugin, handle -> task.run(), delayTicks, periodTicks);
            return scheduled::cancel;
        }
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks)::cancel;
    }

    /** Runs the task for the entity on the next tick. */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) {
            entity.getScheduler().run(plugin, handle -> task.run(), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
