// Stand-in for WorldGuard's RegionContainer: the regions of world "world", by id.
package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegionContainer {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionQuery createQuery() { return new RegionQuery(regions.values()); }
    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }
    public ProtectedRegion getRegion(String id) { return regions.get(id); }
}
