// Stand-in for Bukkit's Block: a material at a spot; a chest's state holds an inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.InventoryHolder;

public class Block {
    private final Material type;
    private final Location location;

    public Block(Material type, Location location) {
        this.type = type;
        this.location = location;
    }

    public Material getType() { return type; }
    public Location getLocation() { return location; }
    public BlockData getBlockData() { return () -> type.getKey().toString(); }

    public BlockState getState() {
        // Only chests hold an inventory here; Bukkit's barrels, hoppers and furnaces do too.
        return type == Material.CHEST ? new Container() : new BlockState() { };
    }

    private static final class Container implements BlockState, InventoryHolder { }
}
