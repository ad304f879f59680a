/*
 * Checks directly the pieces the job tests rest on: PermissionResolver's choice among set nodes,
 * BlockIdResolver's normalizing, RegionAction.parse and ServerCompatibility.validate, using a
 * map-backed subject or plain strings. The last test drives StandIn to show the order in which the
 * access checks reach a Result before any node is weighed.
 */
package dev.quabevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, where a fault would slip past the job tests. */
class RulesTest {
    /** A subject with these nodes set true, or false for those written with a leading '!'. */
    private static PermissionResolver.PermissionSubject subject(String... nodes) {
        Map<String, Boolean> set = new HashMap<>();
        // replace drops every '!', and a node written with a leading one is stored false.
        for (String node : nodes) set.put(node.replace("!", ""), !node.startsWith("!"));
        return new PermissionResolver.PermissionSubject() {
            // Only nodes stored true grant, while isPermissionSet is true for any stored node. A
            // node stored false is therefore set yet refused, and an absent one is neither.
            @Override public boolean hasPermission(String node) { return Boolean.TRUE.equals(set.get(node)); }
            @Override public boolean isPermissionSet(String node) { return set.containsKey(node); }
        };
    }

    @Test
    void permissionResolverLetsTheMostSpecificSetNodeDecide() {
        PermissionResolver resolver = new PermissionResolver("quabevex");
        // The region name Spawn is matched as spawn, and the set spawn node wins over an opposite
        // quabevex.* either way.
        assertTrue(resolver.hasRegionPermission(subject("quabevex.spawn.use", "!quabevex.*"), "Spawn", RegionAction.USE));
        assertFalse(resolver.hasRegionPermission(subject("!quabevex.spawn.use", "quabevex.*"), "spawn", RegionAction.USE));
        assertFalse(resolver.hasRegionPermission(subject("!quabevex.spawn.*", "quabevex.*"), "spawn", RegionAction.USE));
        // quabevex.*.block-break.minecraft:stone is checked before quabevex.*, so its true wins.
        assertTrue(resolver.hasRegionPermission(subject("!quabevex.*", "quabevex.*.block-break.minecraft:stone"),
                "spawn", RegionAction.BLOCK_BREAK, "minecraft:stone"));
        assertFalse(resolver.hasRegionPermission(subject(), "spawn", RegionAction.USE));
    }

    @Test
    void blockIdsAreLowercasedAndLoseTheirProperties() {
        assertEquals("minecraft:stone", BlockIdResolver.normalize(" Minecraft:Stone "));
        assertEquals("minecraft:oak_stairs", BlockIdResolver.fromBlockDataString("minecraft:oak_stairs[facing=north]"));
    }

    @Test
    void regionActionParsesConstantNamesAndNull() {
        assertEquals(RegionAction.ITEM_FRAME_ROTATE, RegionAction.parse("ITEM_FRAME_ROTATE"));
        assertNull(RegionAction.parse(null));
    }

    @Test
    void serverCompatibilityRefusesOnlyListedOlderBuilds() {
        // 1.21 has no patch part but still gives minor 21, whose oldest patch is 11. Patch 10 is
        // below that, and the message keeps the +5934e49 suffix.
        assertEquals("WorldGuard 7.0.10+5934e49 does not support Minecraft 1.21 (needs 7.0.11 or newer).",
                ServerCompatibility.validate("1.21-R0.1-SNAPSHOT", "7.0.10+5934e49"));
        assertNull(ServerCompatibility.validate("1.21.4-R0.1-SNAPSHOT", "7.0.11"));
        // Minor 15 is not listed, unknown fails the Bukkit pattern and 7.0 lacks a patch, so these
        // three give null.
        assertNull(ServerCompatibility.validate("1.15.2-R0.1-SNAPSHOT", "7.0.0"));
        assertNull(ServerCompatibility.validate("unknown", "7.0.0"));
        assertNull(ServerCompatibility.validate("1.20.4-R0.1-SNAPSHOT", "7.0"));
    }

    @Test
    void accessServiceChecksDisabledBypassWorldGuardAndDenyBeforePermissions() throws Exception {
        StandIn standIn = StandIn.inRegion("actions:\n  sleep: false");
        standIn.run("perm Alex worldguard.region.bypass.world true", "flag spawn interact deny", "perm Alex quabevex.* true");
        // A disabled action, then bypass, then a WorldGuard flag deny each decide in turn, though
        // Alex holds quabevex.*.
        assertTrue(standIn.run("quabevex test Alex sleep").contains("Result: ACTION_DISABLED"));
        assertTrue(standIn.run("quabevex test Alex use").contains("Result: WORLDGUARD_BYPASS"));
        standIn.run("perm Alex worldguard.region.bypass.world unset");
        assertTrue(standIn.run("quabevex test Alex use").contains("Result: WORLDGUARD_DENY"));
        standIn.run("flag spawn build deny");
        assertTrue(standIn.run("quabevex test Alex block-place").contains("Result: WORLDGUARD_DENY"));
        standIn.run("flag spawn block-place allow");
        // The block-place flag set to allow outweighs the build deny.
        assertTrue(standIn.run("quabevex test Alex block-place").contains("Result: WORLDGUARD_ALLOW"));
        standIn.run("flag spawn build none", "addmember spawn Alex");
        // As a member of spawn with build unset, Alex is allowed by WorldGuard before any node is
        // checked.
        assertTrue(standIn.run("quabevex test Alex block-break").contains("Checked nodes: none\n[CONSOLE] Result: WORLDGUARD_ALLOW"));
    }
}
