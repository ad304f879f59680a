// Stand-in for Bukkit's Material: the materials the stand-in server offers.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR, STONE, DIRT, FARMLAND, CHEST, ANVIL, RED_BED, RESPAWN_ANCHOR, TNT, FIRE, SOUL_FIRE,
    FROSTED_ICE, LEVER;

    @Override public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
