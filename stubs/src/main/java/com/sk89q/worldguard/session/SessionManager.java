// Stand-in for WorldGuard's SessionManager: the ordered handler factories and players' sessions.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.session.handler.EntryFlag;
import com.sk89q.worldguard.session.handler.Handler;
import com.sk89q.worldguard.session.handler.NotifyExitFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    /**
     * Starts with two handlers; WorldGuard registers many more, such as greeting and heal
     * handlers.
     */
    private final List<Handler.Factory<? extends Handler>> factories = new ArrayList<>(
            Arrays.<Handler.Factory<? extends Handler>>asList(NotifyExitFlag.FACTORY, EntryFlag.FACTORY));
    private final Map<String, Session> sessions = new HashMap<>();

    /** Inserts right after {@code after}, or at the end when it is null. */
    public boolean registerHandler(Handler.Factory<? extends Handler> factory,
            Handler.Factory<? extends Handler> after) {
        if (factories.contains(factory) || after != null && !factories.contains(after)) return false;
        factories.add(after == null ? factories.size() : factories.indexOf(after) + 1, factory);
        return true;
    }

    public boolean unregisterHandler(Handler.Factory<? extends Handler> factory) {
        return factories.remove(factory);
    }

    public boolean hasBypass(LocalPlayer player, World world) {
        return player.hasPermission("worldguard.region.bypass." + world.getName());
    }

    public void resetAllStates() { sessions.clear(); }

    public Session getOrCreateSession(LocalPlayer player) {
        return sessions.computeIfAbsent(player.getName(), name -> new Session(this, factories));
    }
}
