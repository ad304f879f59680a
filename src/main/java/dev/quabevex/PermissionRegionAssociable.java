/*
 * Supplies the association WorldGuard uses when resolving flags, so that a permission node can
 * make a non-member count as a member. Nodes checked across all getAssociation calls gather in one
 * set, which is read afterward through getCheckedNodes.
 */
package dev.quabevex;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.domains.Association;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

final class PermissionRegionAssociable implements RegionAssociable {
    private final LocalPlayer localPlayer;
    private final Player bukkitPlayer;
    private final PermissionResolver resolver;
    private final RegionAction action;
    private final String resourceId;
    /**
     * A linked set drops nodes repeated by later queries and keeps the order in which they were
     * first checked.
     */
    private final Set<String> checkedNodes = new LinkedHashSet<>();

    PermissionRegionAssociable(LocalPlayer localPlayer, Player bukkitPlayer,
            PermissionResolver resolver, RegionAction action) {
        this(localPlayer, bukkitPlayer, resolver, action, null);
    }

    PermissionRegionAssociable(LocalPlayer localPlayer, Player bukkitPlayer,
            PermissionResolver resolver, RegionAction action, String resourceId) {
        this.localPlayer = localPlayer;
        this.bukkitPlayer = bukkitPlayer;
        this.resolver = resolver;
        this.action = action;
        this.resourceId = resourceId;
    }

    @Override
    public Association getAssociation(List<ProtectedRegion> regions) {
        Association result = localPlayer.getAssociation(regions);
        // Owners and members keep WorldGuard's own association; permission nodes are consulted
        // only for non-members.
        if (result != Association.NON_MEMBER) return result;
        // Regions are checked in the given order, and the first region whose nodes grant the
        // action makes the player a member; nodes of later regions are then not recorded.
        for (ProtectedRegion region : regions) {
            checkedNodes.addAll(resolver.nodesFor(region.getId(), action, resourceId));
            if (resolver.hasRegionPermission(bukkitPlayer, region.getId(), action, resourceId)) {
                return Association.MEMBER;
            }
        }
        return Association.NON_MEMBER;
    }

    Set<String> getCheckedNodes() { return checkedNodes; }
}
