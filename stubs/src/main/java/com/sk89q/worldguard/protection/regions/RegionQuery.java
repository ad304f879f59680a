// Stand-in for WorldGuard's RegionQuery.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RegionQuery {
    private final Collection<ProtectedRegion> regions;

    RegionQuery(Collection<ProtectedRegion> regions) { this.regions = regions; }

    /** Every region that contains the location. */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        // Scans one shared list, ignoring the location's world, unlike WorldGuard.
        List<ProtectedRegion> applicable = new ArrayList<>();
        for (ProtectedRegion region : regions) {
            if (region.contains(location)) applicable.add(region);
        }
        return new ApplicableRegionSet(applicable);
    }
}
