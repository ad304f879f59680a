/*
 * Decides whether a session's player may move into the regions at a destination. The nested
 * factory makes one handler per session, so the message timer belongs to that session. Bukkit
 * players are judged by the plugin's access service, whose decision is also passed to
 * plugin.debug; other actors use WorldGuard's entry flag. A denial still lets the move through if
 * the session manager grants bypass for the target world or the move type cannot be cancelled.
 * Otherwise the move is refused and the entry deny message may be printed.
 */
package dev.quabevex;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.commands.CommandUtils;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;
import com.sk89q.worldguard.session.handler.Handler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Session handler for the WorldGuard `entry` flag that also honours region
 * permission nodes for Bukkit players. Denied movement is cancelled with the
 * flag's denial message. WorldGuard's ordinary bypass handling is preserved.
 */
public final class PermissionEntryFlag extends Handler {
    public static final class Factory extends Handler.Factory<PermissionEntryFlag> {
        private final QuabeVexPlugin plugin;

        public Factory(QuabeVexPlugin plugin) { this.plugin = plugin; }

        @Override public PermissionEntryFlag create(Session session) {
            return new PermissionEntryFlag(session, plugin);
        }
    }

    private final QuabeVexPlugin plugin;
    /**
     * Time in milliseconds of the last printed denial; it starts at 0, so the first denial that
     * has a message prints.
     */
    private long lastMessage;
    private static final long MESSAGE_THRESHOLD = 2000L;

    private PermissionEntryFlag(Session session, QuabeVexPlugin plugin) {
        super(session);
        this.plugin = plugin;
    }

    @Override public boolean testMoveTo(LocalPlayer player, Location from, Location to,
            ApplicableRegionSet toSet, MoveType moveType) {
        boolean allowed;
        CommandSender actor = WorldGuardPlugin.inst().unwrapActor(player);
        if (actor instanceof Player) {
            Player bukkitPlayer = (Player) actor;
            AccessDecision decision = plugin.getAccessService()
                    .canEnter(bukkitPlayer, player, toSet);
            plugin.debug(bukkitPlayer, BukkitAdapter.adapt(to), RegionAction.ENTRY, decision);
            allowed = decision.getResult().isAllowed();
        } else {
            // Actors that are not Bukkit players get WorldGuard's plain entry flag test, with no
            // permission nodes involved.
            allowed = toSet.testState(player, Flags.ENTRY);
        }
        if (allowed || getSession().getManager().hasBypass(player, (World) to.getExtent())
                || !moveType.isCancellable()) return true;
        String denial = toSet.queryValue(player, Flags.ENTRY_DENY_MESSAGE);
        long now = System.currentTimeMillis();
        // With the 2000 ms threshold, denials at 0 s and 1.5 s print once, and a further one at
        // 2.5 s prints again.
        if (now - lastMessage > MESSAGE_THRESHOLD && denial != null && !denial.isEmpty()) {
            player.printRaw(CommandUtils.replaceColorMacros(denial));
            lastMessage = now;
        }
        return false;
    }
}
