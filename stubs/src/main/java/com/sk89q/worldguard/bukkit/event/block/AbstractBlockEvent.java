// Stand-in for WorldGuard's AbstractBlockEvent: an action on one block.
package com.sk89q.worldguard.bukkit.event.block;

import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class AbstractBlockEvent extends DelegateEvent {
    private final List<Block> blocks;
    private final Material effectiveMaterial;

    /**
     * Takes the material from the caller alongside the block, so the two may disagree, where
     * WorldGuard's constructor given a Block reads the material from the block's type.
     */
    protected AbstractBlockEvent(Event originalEvent, Cause cause, Block block, Material effectiveMaterial) {
        super(originalEvent, cause, block.getLocation());
        this.blocks = new ArrayList<>(Collections.singletonList(block));
        this.effectiveMaterial = effectiveMaterial;
    }

    public List<Block> getBlocks() { return blocks; }
    public Material getEffectiveMaterial() { return effectiveMaterial; }
}
