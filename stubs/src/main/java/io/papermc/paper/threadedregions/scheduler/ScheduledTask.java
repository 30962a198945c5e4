/* Stand-in for Folia's scheduler API: a scheduled task. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    CancelledState cancel();

    enum CancelledState {
        CANCELLED_BY_CALLER
    }
}
