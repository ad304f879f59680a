// Stand-in for WorldGuard's BreakBlockEvent.
package com.sk89q.worldguard.bukkit.event.block;

import com.sk89q.worldguard.bukkit.cause.Cause;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Declares no HandlerList, where WorldGuard's event carries the static handler list Bukkit looks
 * up to register listeners.
 */
public class BreakBlockEvent extends AbstractBlockEvent {
    public BreakBlockEvent(Event originalEvent, Cause cause, Block block, Material effectiveMaterial) {
        super(originalEvent, cause, block, effectiveMaterial);
    }
}
