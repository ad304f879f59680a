// Stand-in for WorldGuard's WorldGuard singleton.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private WorldGuardPlatform platform;

    public static WorldGuard getInstance() { return INSTANCE; }
    /**
     * Gives null before setPlatform runs, where WorldGuard's own getter throws when no platform is
     * set.
     */
    public WorldGuardPlatform getPlatform() { return platform; }
    public void setPlatform(WorldGuardPlatform platform) { this.platform = platform; }
}
