// Stand-in for WorldGuard's NotifyExitFlag handler; it refuses no move.
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldguard.session.Session;

/**
 * Empty here; WorldGuard's notifies staff on exits.
 */
public class NotifyExitFlag extends Handler {
    public static final Factory FACTORY = new Factory();

    public static class Factory extends Handler.Factory<NotifyExitFlag> {
        @Override public NotifyExitFlag create(Session session) { return new NotifyExitFlag(session); }
    }

    public NotifyExitFlag(Session session) { super(session); }
}
