// Stand-in for WorldGuard's Cause: who and what caused an event.
package com.sk89q.worldguard.bukkit.cause;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public final class Cause {
    private final List<Object> causes;

    private Cause(List<Object> causes) { this.causes = causes; }

    public static Cause create(Object... causes) { return new Cause(Arrays.asList(causes)); }

    public Player getFirstPlayer() {
        for (Object cause : causes) if (cause instanceof Player) return (Player) cause;
        return null;
    }

    /** The type of the first entity in the cause that has one of these types, or null. */
    public EntityType find(EntityType... types) {
        for (Object cause : causes) {
            if (cause instanceof Entity && Arrays.asList(types).contains(((Entity) cause).getType())) {
                return ((Entity) cause).getType();
            }
        }
        return null;
    }
}
