/*
 * Decides whether a player may act in WorldGuard's block and entity delegate events by mapping
 * each event to a region action and a set of state flags, then asking the plugin's access service.
 * Each handler tests its conditions in a fixed order, so the first match sets the action. combine
 * merges the event's relevant flags with action-specific ones, and the result goes to
 * handleBlocks, which checks each block, or handleEntity, which checks one target location.
 * Handlers run at LOWEST priority, skip cancelled events, and return without acting when no player
 * is in the cause. The only change they make to an event is setting its result to ALLOW.
 */
package dev.quabevex;

import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Flying;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Steerable;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.InventoryHolder;

public final class WorldGuardDelegateListener implements Listener {
    /**
     * Source of the access service and the debug output used for every decision.
     */
    private final QuabeVexPlugin plugin;

    public WorldGuardDelegateListener(QuabeVexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBreak(BreakBlockEvent event) {
        RegionAction action;
        StateFlag[] extraFlags;
        // Trample is tested first, so a trample break counts as TRAMPLE_BLOCKS even when TNT
        // caused it; relevant flags [TRAMPLE_BLOCKS] combine to [TRAMPLE_BLOCKS, BLOCK_BREAK].
        if (hasRelevantFlag(event, Flags.TRAMPLE_BLOCKS)) {
            action = RegionAction.TRAMPLE_BLOCKS;
            extraFlags = combine(event, Flags.BLOCK_BREAK);
        } else if (isTntCause(event)) {
            action = RegionAction.TNT;
            extraFlags = combine(event, Flags.BLOCK_BREAK, Flags.TNT);
        } else {
            action = RegionAction.BLOCK_BREAK;
            extraFlags = combine(event, Flags.BLOCK_BREAK);
        }
        // The effective material only reaches BlockIdResolver for BLOCK_BREAK, since
        // isMaterialScoped rejects the trample and TNT actions.
        handleBlocks(event, event.getBlocks(), action, event.getEffectiveMaterial(), extraFlags);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlace(PlaceBlockEvent event) {
        RegionAction action;
        StateFlag[] extraFlags;
        if (hasRelevantFlag(event, Flags.TRAMPLE_BLOCKS)) {
            action = RegionAction.TRAMPLE_BLOCKS;
            extraFlags = combine(event, Flags.BLOCK_PLACE);
        } else if (isFire(event.getEffectiveMaterial())) {
            action = RegionAction.LIGHTER;
            extraFlags = combine(event, Flags.BLOCK_PLACE, Flags.LIGHTER);
        } else if (event.getEffectiveMaterial() == Material.FROSTED_ICE) {
            action = RegionAction.FROSTED_ICE_FORM;
            extraFlags = combine(event, Flags.BLOCK_PLACE, Flags.FROSTED_ICE_FORM);
        } else {
            action = RegionAction.BLOCK_PLACE;
            extraFlags = combine(event, Flags.BLOCK_PLACE);
        }
        handleBlocks(event, event.getBlocks(), action, event.getEffectiveMaterial(), extraFlags);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onUseBlock(UseBlockEvent event) {
        RegionAction action = RegionAction.USE;
        StateFlag[] extraFlags;
        Event source = event.getOriginalEvent();
        // Only the first block decides the action; handleBlocks still checks every block in the
        // list.
        Block block = event.getBlocks().isEmpty() ? null : event.getBlocks().get(0);
        // Falls back to the effective material when the event carries no blocks, though
        // handleBlocks then returns at once.
        Material material = block == null ? event.getEffectiveMaterial() : block.getType();

        // Container access wins over every later branch, so an inventory-holding block never
        // reaches the anvil or bed checks.
        if (isInventoryBlock(block) || isInventoryEvent(source)) {
            action = RegionAction.CONTAINER_ACCESS;
            extraFlags = combine(event, Flags.CHEST_ACCESS);
        } else if (isAnvil(material)) {
            action = RegionAction.USE_ANVIL;
            extraFlags = combine(event, Flags.INTERACT, Flags.USE, Flags.USE_ANVIL);
        } else if (isBed(material)) {
            action = RegionAction.SLEEP;
            extraFlags = combine(event, Flags.INTERACT, Flags.SLEEP);
        } else if (material == Material.RESPAWN_ANCHOR) {
            action = RegionAction.RESPAWN_ANCHORS;
            extraFlags = combine(event, Flags.INTERACT, Flags.RESPAWN_ANCHORS);
        } else if (material == Material.TNT) {
            action = RegionAction.TNT;
            extraFlags = combine(event, Flags.INTERACT, Flags.TNT);
        } else {
            // Any other block keeps the default USE action.
            extraFlags = combine(event, Flags.INTERACT, Flags.USE);
        }
        // No material is passed because none of these actions is material-scoped, so no block id
        // is resolved.
        handleBlocks(event, event.getBlocks(), action, null, extraFlags);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onUseEntity(UseEntityEvent event) {
        Player player = event.getCause().getFirstPlayer();
        if (player == null) {
            return;
        }

        Entity entity = event.getEntity();
        Event source = event.getOriginalEvent();
        RegionAction action;
        StateFlag[] extraFlags;

        // Splash use adds no extra flags; only the event's own relevant flags are checked.
        if (hasRelevantFlag(event, Flags.POTION_SPLASH)) {
            action = RegionAction.POTION_SPLASH;
            extraFlags = combine(event);
        } else if (isInventoryEvent(source) || isInventoryVehicle(entity)) {
            action = RegionAction.CONTAINER_ACCESS;
            extraFlags = combine(event, Flags.CHEST_ACCESS);
        } else if (isDisplayOrStand(entity)) {
            // Only a filled item frame counts as rotating; everything else is a plain interaction
            if ((entity.getType() == EntityType.ITEM_FRAME || isType(entity, "GLOW_ITEM_FRAME"))
                    && entity instanceof ItemFrame
                    && ((ItemFrame) entity).getItem().getType() != Material.AIR) {
                action = RegionAction.ITEM_FRAME_ROTATE;
                extraFlags = combine(event, Flags.ITEM_FRAME_ROTATE);
            } else {
                action = RegionAction.ENTITY_INTERACT;
                extraFlags = combine(event);
            }
        } else if (source instanceof PlayerLeashEntityEvent) {
            action = RegionAction.ENTITY_INTERACT;
            extraFlags = combine(event);
        } else if (isRideable(entity)) {
            action = RegionAction.RIDE;
            extraFlags = combine(event, Flags.RIDE, Flags.INTERACT);
        } else {
            action = RegionAction.ENTITY_INTERACT;
            extraFlags = combine(event, Flags.INTERACT);
        }
        // The decision is made at the event's target location, not at the entity itself.
        handleEntity(event, player, event.getTarget(), action, extraFlags);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSpawnEntity(SpawnEntityEvent event) {
        Player player = event.getCause().getFirstPlayer();
        if (player == null) {
            return;
        }
        Entity entity = event.getEntity();
        EntityType type = event.getEffectiveType();
        // The effective type can be null; isVehicleType returns false for null, and the
        // AREA_EFFECT_CLOUD branch guards against it.
        if (isVehicleType(type)) {
            handleEntity(event, player, event.getTarget(), RegionAction.VEHICLE_PLACE, combine(event, Flags.PLACE_VEHICLE));
        } else if (entity instanceof Item) {
            handleEntity(event, player, event.getTarget(), RegionAction.ITEM_DROP, combine(event, Flags.ITEM_DROP));
        } else if (type == EntityType.EXPERIENCE_ORB) {
            handleEntity(event, player, event.getTarget(), RegionAction.EXP_DROPS, combine(event, Flags.EXP_DROPS));
        } else if (type != null && type.name().equals("AREA_EFFECT_CLOUD")) {
            handleEntity(event, player, event.getTarget(), RegionAction.POTION_SPLASH, combine(event, Flags.POTION_SPLASH));
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDestroyEntity(DestroyEntityEvent event) {
        Player player = event.getCause().getFirstPlayer();
        if (player == null) {
            return;
        }
        Entity entity = event.getEntity();
        // Both dropped items and experience orbs map to ITEM_PICKUP; destroying anything else is
        // not handled.
        if (isVehicleType(entity.getType())) {
            handleEntity(event, player, event.getTarget(), RegionAction.VEHICLE_DESTROY, combine(event, Flags.DESTROY_VEHICLE));
        } else if (entity instanceof Item || entity instanceof ExperienceOrb) {
            handleEntity(event, player, event.getTarget(), RegionAction.ITEM_PICKUP, combine(event, Flags.ITEM_PICKUP));
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamageEntity(DamageEntityEvent event) {
        Player player = event.getCause().getFirstPlayer();
        if (player == null) {
            return;
        }

        // A player damaging themselves is skipped.
        if (player.equals(event.getEntity())) {
            return;
        }

        if (event.getEntity() instanceof Player) {
            // Built once so the explicit-deny check and the access check use the same flags.
            StateFlag[] pvp = combine(event, Flags.PVP);
            // An explicit PvP deny at the attacker's position is never overridden
            if (plugin.getAccessService().isExplicitlyDenied(player, player.getLocation(), pvp)) {
                return;
            }
            handleEntity(event, player, event.getTarget(), RegionAction.PVP, pvp);
        } else if (isProtectedAnimal(event.getEntity())) {
            StateFlag[] damageFlags = combine(event, Flags.DAMAGE_ANIMALS);
            handleEntity(event, player, event.getTarget(), RegionAction.DAMAGE_ANIMALS, damageFlags);
        }
    }

    private void handleEntity(DelegateEvent event, Player player, Location target, RegionAction action,
            StateFlag[] extraFlags) {
        // Only PERMISSION_ALLOW forces the event through; other results, allowed or denied, leave
        // the event's result as it was.
        AccessDecision decision = plugin.getAccessService().canPerform(player, target, action, extraFlags);
        plugin.debug(player, target, action, decision);
        if (decision.getResult() == AccessResult.PERMISSION_ALLOW) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    private void handleBlocks(DelegateEvent event, List<Block> blocks, RegionAction action,
            Material materialSource, StateFlag[] extraFlags) {
        Player player = event.getCause().getFirstPlayer();
        // An empty block list means nothing is checked and the result is unchanged.
        if (player == null || blocks.isEmpty()) {
            return;
        }

        // Every block must be allowed; the event is only forced through if some block needed a permission grant
        boolean permissionOnly = false;
        // E.g. block A allowed by region rules and block B by PERMISSION_ALLOW gives ALLOW; if B
        // were denied, the loop returns and A's outcome is ignored.
        for (Block block : blocks) {
            Location target = block.getLocation();
            // Block ids are resolved only for break and place; other actions are checked without
            // one.
            String blockId = isMaterialScoped(action) ? BlockIdResolver.resolve(block, materialSource) : null;
            AccessDecision decision = plugin.getAccessService().canPerform(player, target, action, blockId, extraFlags);
            plugin.debug(player, target, action, decision);
            if (!decision.getResult().isAllowed()) {
                // One denied block stops the loop and leaves the event result untouched.
                return;
            }
            // OR-ing keeps the flag set once any block needed a permission grant.
            permissionOnly |= decision.getResult() == AccessResult.PERMISSION_ALLOW;
        }
        if (permissionOnly) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    private static boolean isMaterialScoped(RegionAction action) {
        return action == RegionAction.BLOCK_BREAK || action == RegionAction.BLOCK_PLACE;
    }

    /**
     * Keeps the event's flags first, then appends extras not already present; relevant
     * [BLOCK_BREAK] plus extras (BLOCK_BREAK, TNT) gives [BLOCK_BREAK, TNT].
     */
    private static StateFlag[] combine(DelegateEvent event, StateFlag... extraFlags) {
        List<StateFlag> flags = new ArrayList<StateFlag>(event.getRelevantFlags());
        for (StateFlag flag : extraFlags) {
            if (!flags.contains(flag)) {
                flags.add(flag);
            }
        }
        // Returns an empty array when the event has no relevant flags and no extras are given.
        return flags.toArray(new StateFlag[flags.size()]);
    }

    private static boolean hasRelevantFlag(DelegateEvent event, StateFlag flag) {
        return event.getRelevantFlags().contains(flag);
    }

    /**
     * find searches the whole cause for either entity type; non-null means TNT was involved.
     */
    private static boolean isTntCause(BreakBlockEvent event) {
        return event.getCause().find(EntityType.PRIMED_TNT, EntityType.MINECART_TNT) != null;
    }

    /**
     * Inventory open and item-move source events mark the use as container access whatever block
     * is involved.
     */
    private static boolean isInventoryEvent(Event event) {
        return event instanceof InventoryOpenEvent || event instanceof InventoryMoveItemEvent;
    }

    private static boolean isInventoryBlock(Block block) {
        if (block == null) {
            return false;
        }
        try {
            // getState can throw for some blocks; any runtime failure is treated as not a
            // container.
            return block.getState() instanceof InventoryHolder;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static boolean isInventoryVehicle(Entity entity) {
        return entity instanceof InventoryHolder && isVehicleType(entity.getType());
    }

    private static boolean isAnvil(Material material) {
        // Matched by name suffix, so every material whose name ends in ANVIL counts.
        return material != null && material.name().endsWith("ANVIL");
    }

    private static boolean isBed(Material material) {
        // Any material whose name ends in _BED counts, whatever its colour prefix.
        return material != null && material.name().endsWith("_BED");
    }

    private static boolean isFire(Material material) {
        // SOUL_FIRE is matched by name, so no Material constant for it is referenced.
        return material != null && (material == Material.FIRE || material.name().equals("SOUL_FIRE"));
    }

    private static boolean isDisplayOrStand(Entity entity) {
        // Names are compared as strings, so a type absent from the running server's EntityType
        // just never matches.
        String name = entity.getType().name();
        return name.equals("ARMOR_STAND") || name.equals("ITEM_FRAME") || name.equals("GLOW_ITEM_FRAME")
                || name.equals("PAINTING");
    }

    private static boolean isType(Entity entity, String name) {
        return entity.getType().name().equals(name);
    }

    private static boolean isVehicleType(EntityType type) {
        if (type == null) {
            return false;
        }
        String name = type.name();
        // Matches BOAT, any name ending in _BOAT such as CHEST_BOAT, and any name containing
        // MINECART such as MINECART_CHEST.
        return name.equals("BOAT") || name.endsWith("_BOAT") || name.contains("MINECART");
    }

    private static boolean isRideable(Entity entity) {
        // A steerable mob is rideable only while saddled; anything else must be a Vehicle.
        return entity instanceof Steerable ? ((Steerable) entity).hasSaddle() : entity instanceof Vehicle;
    }

    private static boolean isProtectedAnimal(Entity entity) {
        // Creature excludes non-mob entities, and isHostile then removes monsters and the other
        // hostile kinds.
        return entity instanceof Creature && !isHostile(entity);
    }

    private static boolean isHostile(Entity entity) {
        // Slimes, flying mobs, the ender dragon and shulkers are listed apart from Monster, so
        // damaging them never counts as animal damage.
        return entity instanceof Monster
                || entity instanceof Slime
                || entity instanceof Flying
                || entity instanceof EnderDragon
                || entity instanceof Shulker;
    }
}
