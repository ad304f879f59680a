/*
 * Drives QuabeVex end to end through StandIn. Each test starts a server from the built classes and
 * types console lines that join players, draw regions, set flags and nodes, or make a player act,
 * then asserts on the printed text. Most tests begin from StandIn.inRegion, with Alex at 5 64 5
 * inside region spawn. They use assertGrants to see an action denied first and allowed once one
 * node is set true. Since run drains the output on each call, every assertion sees only what its
 * own lines printed.
 */
package dev.quabevex;

import static dev.quabevex.StandIn.BUKKIT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** Each job of QuabeVex as a user runs it at the stand-in server's console. */
class JobsTest {
    @Test
    void startWritesConfigAndEnables() throws Exception {
        // Null config text means no config.yml exists, so the isFile check shows that the file is
        // written during the start, which a 7.0.9 build lets finish.
        StandIn standIn = new StandIn(BUKKIT, "7.0.9", null);
        assertTrue(standIn.run().contains("[QuabeVex] INFO: Enabled with WorldGuard 7.0.9."));
        assertTrue(standIn.config.isFile());
        assertTrue(standIn.enabled());
    }

    @Test
    void startRefusalsDisableThePlugin() throws Exception {
        // Each row holds the Bukkit version, WorldGuard version, config text and expected SEVERE
        // text. 7.0.7 is refused because 1.20.4 gives minor 20, whose oldest listed patch is 9,
        // and 7 is below it.
        String[][] refusals = {
            {BUKKIT, "none", null, "WorldGuard is required"},
            {BUKKIT, "6.2", null, "Unsupported WorldGuard version 6.2"},
            {BUKKIT, "7.0.7", null, "WorldGuard 7.0.7 does not support Minecraft 1.20.4"},
            {BUKKIT, "7.0.9", "permission-prefix: \"bad prefix!\"", "Invalid config.yml"}};
        for (String[] refusal : refusals) {
            StandIn standIn = new StandIn(refusal[0], refusal[1], refusal[2]);
            assertTrue(standIn.run().contains("SEVERE: " + refusal[3]), refusal[3]);
            assertFalse(standIn.enabled(), refusal[3]);
        }
    }

    @Test
    void stopRestoresWorldGuardEntryHandlerOnce() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        // Entry to spawn is denied, but Bob, starting outside at 20 64 20, holds the entry node,
        // so while QuabeVex is on both moves below succeed.
        standIn.run("flag spawn entry deny", "join Bob 20 64 20", "perm Bob quabevex.spawn.entry true");
        assertTrue(standIn.run("move Bob 5 64 5", "move Bob 20 64 20").startsWith("[Server] moved"));
        JavaPlugin plugin = (JavaPlugin) standIn.server.getPluginManager().getPlugin("QuabeVex");
        standIn.server.getPluginManager().disablePlugin(plugin);
        // onDisable runs a second time by hand after the manager's disable, so restoring
        // WorldGuard's entry handling must bear being called twice.
        plugin.onDisable();
        // With QuabeVex off, Bob's node no longer counts and the entry deny flag refuses him
        // again.
        assertEquals("[Server] move refused\n", standIn.run("move Bob 5 64 5"));
    }

    @Test
    void reloadAppliesNewSettingsAndKeepsOldOnError() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        assertTrue(standIn.run("as Alex quabevex reload").contains("[Alex] You do not have permission."));
        standIn.write("permission-prefix: vex");
        assertTrue(standIn.run("quabevex reload").contains("QuabeVex configuration reloaded."));
        standIn.write("permission-prefix: \"bad prefix!\"");
        assertTrue(standIn.run("quabevex reload").contains("Reload failed"));
        // The nodes still start with vex, so the failed reload kept the settings of the last good
        // one rather than taking the bad prefix or the default.
        assertTrue(standIn.run("quabevex test Alex use").contains("Checked nodes: [vex.spawn.use,"));
    }

    @Test
    void testCommandShowsDecisionAndRefusesBadArguments() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        // Region top sits inside spawn with priority 5, and Alex is a member of top but holds only
        // a node for spawn.
        standIn.run("region top 0 0 0 10 100 10 5", "addmember top Alex", "perm Alex quabevex.spawn.use true");
        // The lowercase name alex still finds Alex, and regions are listed highest priority first.
        // The checked nodes run through top's, then the quabevex.* ones, then spawn's, so the
        // fifth node, quabevex.spawn.use, gives the allow.
        assertTrue(standIn.run("quabevex test alex use").contains("- top priority=5 membership=member\n"
                + "[CONSOLE] - spawn priority=0 membership=non-member\n"
                + "[CONSOLE] Effective action flag: UNSET\n[CONSOLE] Effective build flag: UNSET\n"
                + "[CONSOLE] Checked nodes: [quabevex.top.use, quabevex.top.*, quabevex.*.use, quabevex.*, "
                + "quabevex.spawn.use, quabevex.spawn.*]\n"
                + "[CONSOLE] Result: PERMISSION_ALLOW"));
        assertTrue(standIn.run("quabevex test Alex").contains("/quabevex test <player> <action> [block-id]"));
        assertTrue(standIn.run("quabevex test Bob use").contains("That player is not online."));
        // The action list is matched in full, so adding, renaming or reordering an action changes
        // this expected text.
        assertTrue(standIn.run("quabevex test Alex fly").contains("Unknown action. Use: block-break, "
                + "block-place, use, container-access, entity-interact, use-anvil, sleep, respawn-anchors, "
                + "tnt, lighter, trample-blocks, frosted-ice-form, vehicle-place, vehicle-destroy, ride, "
                + "item-frame-rotate, item-pickup, item-drop, exp-drops, potion-splash, damage-animals, "
                + "pvp, entry\n"));
        assertTrue(standIn.run("quabevex test Alex use minecraft:stone").contains("only valid for block-break"));
        // block-place gets past the check that refuses a block ID with use, so here it is the bare
        // id stone that is refused.
        assertTrue(standIn.run("quabevex test Alex block-place stone").contains("Invalid block ID."));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndActions() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        assertEquals("[Server] [reload, test]\n", standIn.run("tab quabevex "));
        // Both the subcommand TEST and the player prefix a match regardless of case.
        assertEquals("[Server] [Alex]\n", standIn.run("tab quabevex TEST a"));
        assertEquals("[Server] [block-break, block-place]\n", standIn.run("tab quabevex test Alex BLOCK"));
    }

    @Test
    void blockBreakIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.block-break.minecraft:stone", "break Alex STONE 1 64 1");
        assertEquals("denied", standIn.act("break Alex DIRT 1 64 1"));
        // Alex already holds the stone break node, yet the break marked tnt is first denied, so it
        // is judged by the tnt node alone.
        standIn.assertGrants("quabevex.spawn.tnt", "break Alex STONE 1 64 1 tnt");
        standIn.assertGrants("quabevex.spawn.trample-blocks", "break Alex FARMLAND 1 64 1 trample-blocks");
        standIn.run("flag spawn block-break deny");
        assertEquals("denied", standIn.act("break Alex STONE 1 64 1"));
    }

    @Test
    void blockPlaceIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.block-place.minecraft:stone", "place Alex STONE 1 64 1");
        standIn.assertGrants("quabevex.spawn.lighter", "place Alex SOUL_FIRE 1 64 1");
        standIn.assertGrants("quabevex.spawn.frosted-ice-form", "place Alex FROSTED_ICE 1 64 1");
        standIn.assertGrants("quabevex.spawn.trample-blocks", "place Alex STONE 1 64 1 trample-blocks");
    }

    @Test
    void useBlockIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.container-access", "use Alex CHEST 1 64 1");
        // The lever used with the inventory marker passes on the container-access node just
        // granted, while a plain lever use stays denied until the use node below.
        assertEquals("allowed", standIn.act("use Alex LEVER 1 64 1 inventory"));
        standIn.assertGrants("quabevex.spawn.use-anvil", "use Alex ANVIL 1 64 1");
        standIn.assertGrants("quabevex.spawn.sleep", "use Alex RED_BED 1 64 1");
        standIn.assertGrants("quabevex.spawn.respawn-anchors", "use Alex RESPAWN_ANCHOR 1 64 1");
        standIn.assertGrants("quabevex.spawn.tnt", "use Alex TNT 1 64 1");
        standIn.assertGrants("quabevex.spawn.use", "use Alex LEVER 1 64 1");
    }

    @Test
    void useEntityIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.potion-splash", "interact Alex COW 1 64 1 potion-splash");
        standIn.assertGrants("quabevex.spawn.container-access", "interact Alex CHEST_MINECART 1 64 1");
        assertEquals("allowed", standIn.act("interact Alex PIG 1 64 1 inventory"));
        // Holding stone makes the item frame click an item-frame-rotate action, while the glow
        // frame clicked without a holding marker is judged as entity-interact.
        standIn.assertGrants("quabevex.spawn.item-frame-rotate", "interact Alex ITEM_FRAME 1 64 1 holding:stone");
        standIn.assertGrants("quabevex.spawn.entity-interact", "interact Alex GLOW_ITEM_FRAME 1 64 1");
        // These four are allowed now that entity-interact is held, while the saddled pig below
        // still needs ride.
        for (String entity : new String[] {"ARMOR_STAND 1 64 1", "PAINTING 1 64 1", "PIG 1 64 1 leash", "COW 1 64 1"}) {
            assertEquals("allowed", standIn.act("interact Alex " + entity), entity);
        }
        standIn.assertGrants("quabevex.spawn.ride", "interact Alex PIG 1 64 1 saddled");
        assertEquals("allowed", standIn.act("interact Alex OAK_BOAT 1 64 1"));
    }

    @Test
    void spawnEntityIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.vehicle-place", "spawn Alex OAK_BOAT 1 64 1");
        assertEquals("allowed", standIn.act("spawn Alex MINECART 1 64 1"));
        standIn.assertGrants("quabevex.spawn.item-drop", "spawn Alex ITEM 1 64 1");
        standIn.assertGrants("quabevex.spawn.exp-drops", "spawn Alex EXPERIENCE_ORB 1 64 1");
        standIn.assertGrants("quabevex.spawn.potion-splash", "spawn Alex AREA_EFFECT_CLOUD 1 64 1");
    }

    @Test
    void destroyEntityIsGrantedByItsNodes() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.assertGrants("quabevex.spawn.vehicle-destroy", "destroy Alex MINECART_TNT 1 64 1");
        standIn.assertGrants("quabevex.spawn.item-pickup", "destroy Alex EXPERIENCE_ORB 1 64 1");
        assertEquals("allowed", standIn.act("destroy Alex ITEM 1 64 1"));
    }

    @Test
    void damageJudgesAnimalsAndPlayersOnly() throws Exception {
        StandIn standIn = StandIn.inRegion("debug: true");
        standIn.assertGrants("quabevex.spawn.damage-animals", "damage Alex COW 1 64 1");
        standIn.run("perm Alex quabevex.* true", "join Bob 1 64 1");
        // Even with quabevex.* set, zombie damage stays denied, and hitting oneself prints no
        // QuabeVex debug line, so QuabeVex judges neither.
        assertEquals("denied", standIn.act("damage Alex ZOMBIE 1 64 1"));
        assertFalse(standIn.run("damage Alex Alex 1 64 1").contains("[QuabeVex]"));
        assertTrue(standIn.run("damage Alex Bob 1 64 1").contains("[QuabeVex] INFO: Alex PVP at world 1 64 1"));
        standIn.run("region far 20 0 20 30 100 30", "flag far pvp deny", "join Carol 25 64 25");
        // A pvp deny flag on Carol's region decides as WORLDGUARD_DENY before Alex's quabevex.* is
        // weighed.
        assertTrue(standIn.run("damage Alex Carol 25 64 25").contains("result=WORLDGUARD_DENY"));
        standIn.run("flag spawn pvp deny");
        // With pvp denied in spawn, only the server's denial prints, with the event's result left
        // at DEFAULT and no QuabeVex debug line.
        assertEquals("[Server] denied (result DEFAULT)\n", standIn.run("damage Alex Bob 1 64 1"));
    }

    @Test
    void entryIsRefusedWithThrottledMessageUnlessGranted() throws Exception {
        StandIn standIn = StandIn.inRegion(null);
        standIn.run("flag spawn entry deny", "flag spawn entry-deny-message `rKeep out", "join Bob 20 64 20",
                "join Carol 20 64 20", "perm Carol worldguard.region.bypass.world true");
        assertEquals("[Bob] Keep out\n[Server] move refused\n", standIn.run("move Bob 5 64 5"));
        // A second refusal straight after prints no message, since the message is throttled.
        assertEquals("[Server] move refused\n", standIn.run("move Bob 5 64 5"));
        standIn.run("perm Bob quabevex.spawn.entry true");
        assertEquals("[Server] moved\n", standIn.run("move Bob 5 64 5"));
        assertEquals("[Server] moved\n", standIn.run("move Carol 5 64 5"));
    }

    @Test
    void settingsSetPrefixActionsAndDebug() throws Exception {
        // The prefix is given as QuabeVex, yet the nodes below read quabevex, so the prefix is
        // lowercased.
        StandIn standIn = StandIn.inRegion("permission-prefix: QuabeVex\ndebug: true\nactions:\n  block-break: false");
        standIn.run("perm Alex quabevex.spawn.block-break true", "perm Alex quabevex.spawn.block-place true");
        assertTrue(standIn.run("break Alex STONE 1 64 1").contains("result=ACTION_DISABLED\n[Server] denied"));
        // One region shows the full node order: the exact block, the action wildcard, the bare
        // action and the region wildcard, then the same three action nodes for the * region, then
        // quabevex.*.
        assertTrue(standIn.run("place Alex STONE 1 64 1").contains("[QuabeVex] INFO: Alex BLOCK_PLACE at world "
                + "1 64 1 actionFlag=UNSET build=UNSET nodes=[quabevex.spawn.block-place.minecraft:stone, "
                + "quabevex.spawn.block-place.*, quabevex.spawn.block-place, quabevex.spawn.*, "
                + "quabevex.*.block-place.minecraft:stone, quabevex.*.block-place.*, quabevex.*.block-place, "
                + "quabevex.*] result=PERMISSION_ALLOW\n[Server] allowed"));
    }
}
