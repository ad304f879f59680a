// Stand-in for WorldGuard's platform: its session manager and regions.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

/**
 * WorldGuard's is an interface; here a fixed class.
 */
public class WorldGuardPlatform {
    private final SessionManager sessionManager = new SessionManager();
    private final RegionContainer regionContainer = new RegionContainer();

    public SessionManager getSessionManager() { return sessionManager; }
    public RegionContainer getRegionContainer() { return regionContainer; }
}
