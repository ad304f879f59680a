// Stand-in for WorldGuard's Flags: the flags QuabeVex uses, found by name for the console.
package com.sk89q.worldguard.protection.flags;

import java.util.HashMap;
import java.util.Map;

public final class Flags {
    private static final Map<String, Flag<?>> BY_NAME = new HashMap<>();

    public static final StateFlag BUILD = state("build");
    public static final StateFlag BLOCK_BREAK = state("block-break");
    public static final StateFlag BLOCK_PLACE = state("block-place");
    public static final StateFlag INTERACT = state("interact");
    public static final StateFlag USE = state("use");
    public static final StateFlag CHEST_ACCESS = state("chest-access");
    public static final StateFlag USE_ANVIL = state("use-anvil");
    public static final StateFlag SLEEP = state("sleep");
    public static final StateFlag RESPAWN_ANCHORS = state("respawn-anchors");
    public static final StateFlag TNT = state("tnt");
    public static final StateFlag LIGHTER = state("lighter");
    public static final StateFlag TRAMPLE_BLOCKS = state("trample-blocks");
    public static final StateFlag FROSTED_ICE_FORM = state("frosted-ice-form");
    public static final StateFlag PLACE_VEHICLE = state("vehicle-place");
    public static final StateFlag DESTROY_VEHICLE = state("vehicle-destroy");
    public static final StateFlag RIDE = state("ride");
    public static final StateFlag ITEM_FRAME_ROTATE = state("item-frame-rotation");
    public static final StateFlag ITEM_PICKUP = state("item-pickup");
    public static final StateFlag ITEM_DROP = state("item-drop");
    public static final StateFlag EXP_DROPS = state("exp-drops");
    public static final StateFlag POTION_SPLASH = state("potion-splash");
    public static final StateFlag DAMAGE_ANIMALS = state("damage-animals");
    public static final StateFlag PVP = state("pvp");
    /**
     * No default or member group here, unlike WorldGuard's entry flag; ApplicableRegionSet
     * hardcodes both.
     */
    public static final StateFlag ENTRY = state("entry");
    /**
     * No default message here, unlike WorldGuard's, so an unset message leaves refusals silent.
     */
    public static final StringFlag ENTRY_DENY_MESSAGE = new StringFlag("entry-deny-message");

    static {
        BY_NAME.put(ENTRY_DENY_MESSAGE.getName(), ENTRY_DENY_MESSAGE);
    }

    private Flags() { }

    private static StateFlag state(String name) {
        StateFlag flag = new StateFlag(name);
        BY_NAME.put(name, flag);
        return flag;
    }

    /** The flag of that name, or null. */
    public static Flag<?> get(String name) { return BY_NAME.get(name); }
}
