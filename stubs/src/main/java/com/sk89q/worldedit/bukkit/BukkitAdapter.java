// Stand-in for WorldEdit's BukkitAdapter: converts worlds and locations by world name.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() { }

    public static World adapt(org.bukkit.World world) { return new World(world.getName()); }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }

    public static org.bukkit.Location adapt(Location location) {
        // Going back makes a new Bukkit World from the name alone and carries no yaw or pitch,
        // where WorldEdit looks the world up and keeps both.
        return new org.bukkit.Location(new org.bukkit.World(location.getExtent().getName()),
                location.getX(), location.getY(), location.getZ());
    }
}
