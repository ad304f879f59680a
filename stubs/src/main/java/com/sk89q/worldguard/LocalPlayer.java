// Stand-in for WorldGuard's LocalPlayer: a Bukkit player as WorldGuard sees it.
package com.sk89q.worldguard;

import com.sk89q.worldguard.domains.Association;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

import org.bukkit.entity.Player;

public class LocalPlayer implements RegionAssociable {
    private final Player player;

    public LocalPlayer(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    public String getName() { return player.getName(); }
    public boolean hasPermission(String node) { return player.hasPermission(node); }
    public void printRaw(String message) { player.sendMessage(message); }

    /** OWNER when owner of all the regions, MEMBER when member or owner of all, else NON_MEMBER. */
    @Override public Association getAssociation(List<ProtectedRegion> regions) {
        boolean owner = true;
        boolean member = true;
        for (ProtectedRegion region : regions) {
            owner &= region.isOwner(this);
            member &= region.isMember(this);
        }
        return owner ? Association.OWNER : member ? Association.MEMBER : Association.NON_MEMBER;
    }
}
