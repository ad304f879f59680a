// Stand-in for WorldGuard's session Handler.
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;

public abstract class Handler {
    /** Makes the handler of its kind for each new session. */
    public abstract static class Factory<T extends Handler> {
        public abstract T create(Session session);
    }

    private final Session session;

    protected Handler(Session session) { this.session = session; }

    public Session getSession() { return session; }

    /** False refuses the move. */
    public boolean testMoveTo(LocalPlayer player, Location from, Location to,
            ApplicableRegionSet toSet, MoveType moveType) {
        return true;
    }
}
