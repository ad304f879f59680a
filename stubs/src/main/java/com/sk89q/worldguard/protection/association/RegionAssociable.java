// Stand-in for WorldGuard's RegionAssociable.
package com.sk89q.worldguard.protection.association;

import com.sk89q.worldguard.domains.Association;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

public interface RegionAssociable {
    Association getAssociation(List<ProtectedRegion> regions);
}
