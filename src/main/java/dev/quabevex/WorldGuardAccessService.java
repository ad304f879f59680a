/*
 * Decides whether a player may act at a location in two passes. The first is a normal WorldGuard
 * region query for the player. The second, used only when that query neither allows nor explicitly
 * denies, queries again through a PermissionRegionAssociable so that permission nodes can grant
 * what membership did not. The checks run in order: the configured action toggle, WorldGuard
 * bypass, the normal query, an explicit deny, and finally the permission query. Each outcome is
 * wrapped in an AccessDecision carrying the queried states and the permission nodes that were
 * checked. canEnter applies the same idea to the entry flag over a region set the caller already
 * has.
 */
package dev.quabevex;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class WorldGuardAccessService {
    private final PluginSettings settings;
    private final PermissionResolver permissionResolver;

    public WorldGuardAccessService(PluginSettings settings) {
        this.settings = settings;
        // The resolver is built once from the prefix of the settings this service was created
        // with; a reload creates a new service rather than changing this one.
        this.permissionResolver = new PermissionResolver(settings.getPermissionPrefix());
    }

    public AccessDecision canPerform(Player player, Location location, RegionAction action) {
        return canPerform(player, location, action, action.getPrimaryFlag());
    }

    public AccessDecision canPerform(Player player, Location location, RegionAction action,
            StateFlag... protectionFlags) {
        return canPerform(player, location, action, null, protectionFlags);
    }

    public AccessDecision canPerform(Player player, Location location, RegionAction action,
            String resourceId, StateFlag... protectionFlags) {
        // A disabled action returns before any WorldGuard call, with both states null and no
        // nodes.
        if (!settings.isEnabled(action)) {
            return decision(AccessResult.ACTION_DISABLED, null, null, Collections.emptyList());
        }

        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        World world = BukkitAdapter.adapt(location.getWorld());
        if (WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, world)) {
            return decision(AccessResult.WORLDGUARD_BYPASS, null, null, Collections.emptyList());
        }

        com.sk89q.worldedit.util.Location adapted = BukkitAdapter.adapt(location);
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        ApplicableRegionSet regions = query.getApplicableRegions(adapted);
        // With no protection flags, actionState stays null and only the build flag counts.
        State actionState = protectionFlags.length == 0 ? null : regions.queryState(localPlayer, protectionFlags);
        State buildState = regions.queryState(localPlayer, Flags.BUILD);
        // This pass uses the real player, so region membership decides as in stock WorldGuard, and
        // no permission nodes are involved.
        if (testBuild(regions, localPlayer, protectionFlags)) {
            return decision(AccessResult.WORLDGUARD_ALLOW, actionState, buildState, Collections.emptyList());
        }
        // Take build DENY with the action flag unset: testBuild treats the DENY as unset, so the
        // test fails, and it ends here as WORLDGUARD_DENY. Take build DENY with the action flag
        // ALLOW instead: that case already passed at the line above.
        if (actionState == State.DENY || buildState == State.DENY) {
            return decision(AccessResult.WORLDGUARD_DENY, actionState, buildState, Collections.emptyList());
        }

        // This is reached only when neither state is DENY and the normal test still failed, so
        // permissions are consulted.
        PermissionRegionAssociable associable = new PermissionRegionAssociable(
                localPlayer, player, permissionResolver, action, resourceId);
        boolean allowed = testBuild(regions, associable, protectionFlags);
        // The nodes are recorded by the associable during testBuild and copied into a new list for
        // the decision.
        List<String> nodes = new ArrayList<String>(associable.getCheckedNodes());
        return decision(allowed ? AccessResult.PERMISSION_ALLOW : AccessResult.NO_PERMISSION,
                actionState, buildState, nodes);
    }

    public AccessDecision canEnter(Player player, LocalPlayer localPlayer,
            ApplicableRegionSet regions) {
        // An explicit entry ALLOW wins even when the ENTRY action is disabled. This method
        // performs no bypass check.
        State normalState = regions.queryState(localPlayer, Flags.ENTRY);
        if (normalState == State.ALLOW) {
            return decision(AccessResult.WORLDGUARD_ALLOW, normalState, null, Collections.emptyList());
        }
        if (!settings.isEnabled(RegionAction.ENTRY)) {
            return decision(AccessResult.ACTION_DISABLED, normalState, null, Collections.emptyList());
        }
        PermissionRegionAssociable associable = new PermissionRegionAssociable(
                localPlayer, player, permissionResolver, RegionAction.ENTRY);
        State permissionState = regions.queryState(associable, Flags.ENTRY);
        List<String> nodes = new ArrayList<String>(associable.getCheckedNodes());
        // Only an exact ALLOW from the permission query grants entry; both unset and DENY map to
        // WORLDGUARD_DENY.
        return decision(permissionState == State.ALLOW
                ? AccessResult.PERMISSION_ALLOW
                : AccessResult.WORLDGUARD_DENY, normalState, null, nodes);
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .getApplicableRegions(BukkitAdapter.adapt(location));
    }

    public boolean isExplicitlyDenied(Player player, Location location, StateFlag... flags) {
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        ApplicableRegionSet regions = getApplicableRegions(location);
        // An unset result returns false; only an explicit DENY across the given flags counts.
        return regions.queryState(localPlayer, flags) == State.DENY;
    }

    public PermissionResolver getPermissionResolver() {
        return permissionResolver;
    }

    private static AccessDecision decision(AccessResult result, State actionState, State buildState,
            List<String> nodes) {
        return new AccessDecision(result, actionState, buildState, nodes);
    }

    // A build DENY only counts as unset here, so an explicit ALLOW on one of the action flags can override it.
    private static boolean testBuild(ApplicableRegionSet regions, RegionAssociable associable,
            StateFlag... protectionFlags) {
        if (protectionFlags.length == 0) {
            // With no action flags, the plain build test applies, and a build DENY is not
            // softened.
            return regions.testState(associable, Flags.BUILD);
        }
        // Examples: build DENY with action ALLOW gives combine(null, ALLOW) = ALLOW, which passes;
        // build ALLOW with action DENY gives DENY, which fails; both unset gives null, which
        // fails, since test accepts only ALLOW.
        State merged = StateFlag.combine(
                StateFlag.denyToNone(regions.queryState(associable, Flags.BUILD)),
                regions.queryState(associable, protectionFlags));
        return StateFlag.test(merged);
    }
}
