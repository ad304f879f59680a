// Stand-in for WorldGuard's MoveType.
package com.sk89q.worldguard.session;

public enum MoveType {
    /**
     * Only MOVE exists here.
     */
    MOVE(true);

    private final boolean cancellable;

    MoveType(boolean cancellable) { this.cancellable = cancellable; }

    public boolean isCancellable() { return cancellable; }
}
