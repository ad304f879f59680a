package dev.quabevex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Checks that the WorldGuard 7.0 build is made for the server's Minecraft version. */
final class ServerCompatibility {
    /** Bukkit versions read like 1.20.4-R0.1-SNAPSHOT; group 1 is the Minecraft version, 2 its minor. */
    private static final Pattern BUKKIT = Pattern.compile("(1\\.(\\d+)(?:\\.\\d+)?)(?:-.*)?");
    /** WorldGuard versions read like 7.0.9 or 7.0.9+5934e49; group 1 is the patch. */
    private static final Pattern WORLDGUARD = Pattern.compile("7\\.0\\.(\\d+)(?:[+-].*)?");
    /** Each row is a Minecraft minor version and the oldest WorldGuard 7.0 patch made for it. */
    private static final int[][] OLDEST_PATCH = {{16, 4}, {17, 6}, {18, 7}, {19, 8}, {20, 9}, {21, 11}};

    private ServerCompatibility() { }

    /**
     * Returns why the WorldGuard build is too old for the server, or null when it is not, also
     * when either version can't be read or the Minecraft version is not listed.
     */
    static String validate(String bukkitVersion, String worldGuardVersion) {
        if (bukkitVersion == null || worldGuardVersion == null) return null;
        Matcher bukkit = BUKKIT.matcher(bukkitVersion);
        Matcher worldGuard = WORLDGUARD.matcher(worldGuardVersion);
        if (!bukkit.matches() || !worldGuard.matches()) return null;
        int minor = Integer.parseInt(bukkit.group(2));
        for (int[] oldest : OLDEST_PATCH) {
            if (oldest[0] == minor && Integer.parseInt(worldGuard.group(1)) < oldest[1]) {
                return "WorldGuard " + worldGuardVersion + " does not support Minecraft " + bukkit.group(1)
                        + " (needs 7.0." + oldest[1] + " or newer).";
            }
        }
        return null;
    }
}
