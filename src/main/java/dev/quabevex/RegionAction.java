/*
 * Fixes the set of actions the plugin knows and pairs each with a suffix and the WorldGuard state
 * flag checked for it. The suffix is the action's segment in permission nodes, its key under
 * actions in the config and its name in the test command. parse maps user text back to an action.
 */
package dev.quabevex;

import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Locale;

/**
 * Closed set of supported actions, each with its permission suffix and primary
 * WorldGuard flag.
 */
public enum RegionAction {
    BLOCK_BREAK("block-break", Flags.BLOCK_BREAK),
    BLOCK_PLACE("block-place", Flags.BLOCK_PLACE),
    /**
     * USE and ENTITY_INTERACT share the interact flag and differ only in their permission suffix.
     */
    USE("use", Flags.INTERACT),
    CONTAINER_ACCESS("container-access", Flags.CHEST_ACCESS),
    ENTITY_INTERACT("entity-interact", Flags.INTERACT),
    USE_ANVIL("use-anvil", Flags.USE_ANVIL),
    SLEEP("sleep", Flags.SLEEP),
    RESPAWN_ANCHORS("respawn-anchors", Flags.RESPAWN_ANCHORS),
    TNT("tnt", Flags.TNT),
    LIGHTER("lighter", Flags.LIGHTER),
    TRAMPLE_BLOCKS("trample-blocks", Flags.TRAMPLE_BLOCKS),
    FROSTED_ICE_FORM("frosted-ice-form", Flags.FROSTED_ICE_FORM),
    VEHICLE_PLACE("vehicle-place", Flags.PLACE_VEHICLE),
    VEHICLE_DESTROY("vehicle-destroy", Flags.DESTROY_VEHICLE),
    RIDE("ride", Flags.RIDE),
    ITEM_FRAME_ROTATE("item-frame-rotate", Flags.ITEM_FRAME_ROTATE),
    ITEM_PICKUP("item-pickup", Flags.ITEM_PICKUP),
    ITEM_DROP("item-drop", Flags.ITEM_DROP),
    EXP_DROPS("exp-drops", Flags.EXP_DROPS),
    POTION_SPLASH("potion-splash", Flags.POTION_SPLASH),
    DAMAGE_ANIMALS("damage-animals", Flags.DAMAGE_ANIMALS),
    PVP("pvp", Flags.PVP),
    /**
     * ENTRY is the action that PermissionEntryFlag passes to plugin.debug for movement checks.
     */
    ENTRY("entry", Flags.ENTRY);

    private final String permissionSuffix;
    private final StateFlag primaryFlag;

    RegionAction(String permissionSuffix, StateFlag primaryFlag) {
        this.permissionSuffix = permissionSuffix;
        this.primaryFlag = primaryFlag;
    }

    public String getPermissionSuffix() { return permissionSuffix; }
    public StateFlag getPrimaryFlag() { return primaryFlag; }

    public static RegionAction parse(String raw) {
        if (raw == null) return null;
        // Lowercases and turns underscores into hyphens, so "Block_Break" gives BLOCK_BREAK; null
        // or an unknown name gives null.
        String normalised = raw.toLowerCase(Locale.ROOT).replace('_', '-');
        for (RegionAction action : values()) {
            if (action.permissionSuffix.equals(normalised)) return action;
        }
        return null;
    }
}
