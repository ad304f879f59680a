// Stand-in for WorldGuard's SpawnEntityEvent.
package com.sk89q.worldguard.bukkit.event.entity;

import com.sk89q.worldguard.bukkit.cause.Cause;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public class SpawnEntityEvent extends AbstractEntityEvent {
    public SpawnEntityEvent(Event originalEvent, Cause cause, Location target, Entity entity) {
        super(originalEvent, cause, target, entity);
    }

    /**
     * Needs an entity; WorldGuard's accepts a type alone.
     */
    public EntityType getEffectiveType() { return getEntity().getType(); }
}
