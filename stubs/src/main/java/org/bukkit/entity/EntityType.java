// Stand-in for Bukkit's EntityType: each kind with the entity interfaces its entities have.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public enum EntityType {
    COW(Creature.class), PIG(Creature.class, Steerable.class, Vehicle.class), ZOMBIE(Monster.class),
    ITEM_FRAME(ItemFrame.class), GLOW_ITEM_FRAME(ItemFrame.class), ARMOR_STAND, PAINTING,
    MINECART(Vehicle.class), CHEST_MINECART(Vehicle.class, InventoryHolder.class),
    OAK_BOAT(Vehicle.class), MINECART_TNT(Vehicle.class), PRIMED_TNT, ITEM(Item.class),
    EXPERIENCE_ORB(ExperienceOrb.class), AREA_EFFECT_CLOUD, PLAYER(Player.class);

    /** The interfaces an entity of this kind implements, besides Entity. */
    public final Class<?>[] kinds;

    EntityType(Class<?>... kinds) { this.kinds = kinds; }
}
