// Stand-in for WorldGuard's Session: one player's handlers, made from the registered factories.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.session.handler.Handler;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private final SessionManager manager;
    private final List<Handler> handlers = new ArrayList<>();

    Session(SessionManager manager, List<Handler.Factory<? extends Handler>> factories) {
        this.manager = manager;
        for (Handler.Factory<? extends Handler> factory : factories) handlers.add(factory.create(this));
    }

    public SessionManager getManager() { return manager; }

    /** Asks every handler; the move passes only when none refuses it. */
    public boolean testMoveTo(LocalPlayer player, Location from, Location to,
            ApplicableRegionSet toSet, MoveType moveType) {
        boolean allowed = true;
        for (Handler handler : handlers) allowed &= handler.testMoveTo(player, from, to, toSet, moveType);
        return allowed;
    }
}
