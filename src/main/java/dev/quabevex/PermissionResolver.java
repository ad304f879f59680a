/*
 * Answers whether a player holds the permission for an action in a region, using the candidate
 * list that PermissionNodes builds from the stored prefix. The public Player overloads wrap the
 * player in a PermissionSubject and hand it to the package-level logic, which works on any
 * PermissionSubject.
 */
package dev.quabevex;

import java.util.List;

import org.bukkit.entity.Player;

/** Checks Bukkit permission nodes with region and global matching. */
public final class PermissionResolver {
    public PermissionResolver(String prefix) { this.prefix = prefix; }
    private final String prefix;

    public boolean hasRegionPermission(Player player, String regionId, RegionAction action) {
        return hasRegionPermission(player, regionId, action, null);
    }

    /** @param resourceId namespaced resource ID, or null. */
    public boolean hasRegionPermission(Player player, String regionId, RegionAction action, String resourceId) {
        return hasRegionPermission(new PermissionSubject() {
            @Override public boolean hasPermission(String node) { return player.hasPermission(node); }
            @Override public boolean isPermissionSet(String node) { return player.isPermissionSet(node); }
        }, regionId, action, resourceId);
    }

    boolean hasRegionPermission(PermissionSubject subject, String regionId, RegionAction action) {
        return hasRegionPermission(subject, regionId, action, null);
    }

    boolean hasRegionPermission(PermissionSubject subject, String regionId,
            RegionAction action, String resourceId) {
        List<String> nodes = nodesFor(regionId, action, resourceId);
        String exactNode = nodes.get(0);
        if (subject.hasPermission(exactNode)) return true;
        // An explicitly false exact node denies; a broader wildcard grant cannot override it.
        if (subject.isPermissionSet(exactNode)) return false;
        // After the exact node, the first node that is explicitly set decides; with
        // quabevex.spawn.use unset, quabevex.spawn.* set false and quabevex.* set true, the result
        // is false.
        for (int i = 1; i < nodes.size(); i++) {
            String node = nodes.get(i);
            if (subject.isPermissionSet(node)) return subject.hasPermission(node);
        }
        // Unset nodes are never read for their default value, so a subject with none of the
        // candidates set gets false.
        return false;
    }

    public List<String> nodesFor(String regionId, RegionAction action) {
        return PermissionNodes.candidates(prefix, regionId, action);
    }

    public List<String> nodesFor(String regionId, RegionAction action, String resourceId) {
        return PermissionNodes.candidates(prefix, regionId, action, resourceId);
    }

    interface PermissionSubject {
        boolean hasPermission(String node);
        boolean isPermissionSet(String node);
    }

    public String getPrefix() {
        return prefix;
    }
}
