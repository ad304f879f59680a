// Stand-in for WorldGuard's DelegateEvent: an action a cause takes at a target spot.
package com.sk89q.worldguard.bukkit.event;

import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public abstract class DelegateEvent extends Event implements Cancellable {
    private final Event originalEvent;
    private final Cause cause;
    private final Location target;
    private final List<StateFlag> relevantFlags = new ArrayList<>();
    /**
     * Result and cancelled are kept apart in this stub, so setResult(DENY) does not cancel and
     * setCancelled(false) clears the flag. In WorldGuard, isCancelled reports a DENY result,
     * setCancelled(true) sets DENY and false is ignored.
     */
    private Result result = Result.DEFAULT;
    private boolean cancelled;

    protected DelegateEvent(Event originalEvent, Cause cause, Location target) {
        this.originalEvent = originalEvent;
        this.cause = cause;
        this.target = target;
    }

    /** The event behind this one, or null. */
    public Event getOriginalEvent() { return originalEvent; }
    public Cause getCause() { return cause; }
    public Location getTarget() { return target; }
    public List<StateFlag> getRelevantFlags() { return relevantFlags; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
