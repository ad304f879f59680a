// Stand-in for WorldGuard's AbstractEntityEvent: an action on one entity.
package com.sk89q.worldguard.bukkit.event.entity;

import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class AbstractEntityEvent extends DelegateEvent {
    private final Entity entity;

    /**
     * Takes the target spot and the entity separately, so they may disagree, where WorldGuard's
     * constructor given an entity uses that entity's own location.
     */
    protected AbstractEntityEvent(Event originalEvent, Cause cause, Location target, Entity entity) {
        super(originalEvent, cause, target);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
