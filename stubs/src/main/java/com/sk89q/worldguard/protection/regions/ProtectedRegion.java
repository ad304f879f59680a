// Stand-in for WorldGuard's ProtectedRegion: a cuboid with priority, owners, members and flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Concrete cuboid here; WorldGuard's ProtectedRegion is abstract, with cuboid regions as a
 * subclass.
 */
public class ProtectedRegion {
    private final String id;
    private final int[] min;
    private final int[] max;
    private final int priority;
    private final Set<String> owners = new HashSet<>();
    private final Set<String> members = new HashSet<>();
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    /** The corners are block coordinates x, y, z, in any order; both are inside. */
    public ProtectedRegion(String id, int[] corner, int[] other, int priority) {
        this.id = id;
        this.min = new int[3];
        this.max = new int[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner[i], other[i]);
            max[i] = Math.max(corner[i], other[i]);
        }
        this.priority = priority;
    }

    public String getId() { return id; }
    public int getPriority() { return priority; }

    public boolean contains(Location location) {
        double[] at = {location.getX(), location.getY(), location.getZ()};
        for (int i = 0; i < 3; i++) {
            if (Math.floor(at[i]) < min[i] || Math.floor(at[i]) > max[i]) return false;
        }
        return true;
    }

    public void addOwner(String name) { owners.add(name.toLowerCase(Locale.ROOT)); }
    public void addMember(String name) { members.add(name.toLowerCase(Locale.ROOT)); }

    /**
     * Names only; WorldGuard's owner and member domains can also hold players by UUID and groups.
     */
    public boolean isOwner(LocalPlayer player) {
        return owners.contains(player.getName().toLowerCase(Locale.ROOT));
    }

    /** Owners count as members too. */
    public boolean isMember(LocalPlayer player) {
        return isOwner(player) || members.contains(player.getName().toLowerCase(Locale.ROOT));
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) { return (V) flags.get(flag); }

    /** A null value unsets the flag. */
    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag); else flags.put(flag, value);
    }
}
