// Stand-in for the Bukkit API: the server's static entry points that the plug-in calls.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Set by the server at start, so each run begins with no tasks. */
    public static void setScheduler(BukkitScheduler newScheduler) {
        scheduler = newScheduler;
    }

    /** Sends the message to everyone; here that is the console. */
    public static void broadcastMessage(String message) {
        System.out.println(message);
    }
}
