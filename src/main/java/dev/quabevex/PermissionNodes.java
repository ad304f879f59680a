package dev.quabevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Builds permission candidates in strict highest-to-lowest priority order. */
public final class PermissionNodes {
    private PermissionNodes() { }

    /**
     * For prefix "QuabeVex", region "Spawn" and action USE, this gives quabevex.spawn.use,
     * quabevex.spawn.*, quabevex.*.use and quabevex.*. Region nodes come before global ones, and
     * exact nodes before wildcards.
     */
    public static List<String> candidates(String prefix, String regionId, RegionAction action) {
        String p = prefix.toLowerCase(Locale.ROOT);
        String r = regionId.toLowerCase(Locale.ROOT);
        String a = action.getPermissionSuffix();
        return Arrays.asList(
                p + "." + r + "." + a,
                p + "." + r + ".*",
                p + ".*." + a,
                p + ".*");
    }

    /**
     * Resource-specific nodes come first within the region group and within the
     * global group, followed by the generic nodes of that group.
     */
    public static List<String> candidates(String prefix, String regionId, RegionAction action, String resourceId) {
        // A null or empty resource gives the same four nodes as the overload without a resource.
        if (resourceId == null || resourceId.isEmpty()) return candidates(prefix, regionId, action);
        String p = prefix.toLowerCase(Locale.ROOT);
        String r = regionId.toLowerCase(Locale.ROOT);
        String a = action.getPermissionSuffix();
        String id = resourceId.toLowerCase(Locale.ROOT);
        List<String> nodes = new ArrayList<>(8);
        // The resource ID is lowercased but otherwise used as is, e.g.
        // quabevex.spawn.block-break.minecraft:stone.
        nodes.add(p + "." + r + "." + a + "." + id);
        nodes.add(p + "." + r + "." + a + ".*");
        nodes.add(p + "." + r + "." + a);
        nodes.add(p + "." + r + ".*");
        nodes.add(p + ".*." + a + "." + id);
        nodes.add(p + ".*." + a + ".*");
        nodes.add(p + ".*." + a);
        nodes.add(p + ".*");
        return nodes;
    }
}
