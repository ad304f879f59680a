// Stand-in for WorldGuard's UseEntityEvent.
package com.sk89q.worldguard.bukkit.event.entity;

import com.sk89q.worldguard.bukkit.cause.Cause;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class UseEntityEvent extends AbstractEntityEvent {
    public UseEntityEvent(Event originalEvent, Cause cause, Location target, Entity entity) {
        super(originalEvent, cause, target, entity);
    }
}
