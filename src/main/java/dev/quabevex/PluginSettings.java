/*
 * Reads the permission prefix, the per-action switches and the debug switch from the Bukkit config
 * once, throws on a bad prefix, and keeps the values in final fields for the rest of the plugin to
 * query.
 */
package dev.quabevex;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;

/** Immutable validated configuration. */
public final class PluginSettings {
    private static final Pattern PREFIX_PATTERN = Pattern.compile("[a-z0-9_.-]+");

    private final String permissionPrefix;
    private final Set<RegionAction> enabledActions;
    private final boolean debug;

    private PluginSettings(String permissionPrefix, Set<RegionAction> enabledActions,
            boolean debug) {
        this.permissionPrefix = permissionPrefix;
        // Stores its own copy, so the set passed in cannot change the enabled actions later.
        this.enabledActions = EnumSet.copyOf(enabledActions);
        this.debug = debug;
    }

    public static PluginSettings load(FileConfiguration config) {
        // The prefix defaults to "quabevex" and is lowercased, so "QuabeVex" and "quabevex" give
        // the same nodes.
        String prefix = config.getString("permission-prefix", "quabevex")
                .trim().toLowerCase(Locale.ROOT);
        // Checked after trimming and lowercasing, so " QuabeVex " is accepted but "my prefix"
        // fails.
        if (!PREFIX_PATTERN.matcher(prefix).matches()) {
            throw new IllegalArgumentException("permission-prefix may contain only lowercase "
                    + "letters, digits, '.', '_' and '-'");
        }
        EnumSet<RegionAction> enabled = EnumSet.noneOf(RegionAction.class);
        for (RegionAction action : RegionAction.values()) {
            // Each action is enabled unless its key is set false; for example, actions.pvp: false
            // turns PVP off.
            if (config.getBoolean("actions." + action.getPermissionSuffix(), true)) {
                enabled.add(action);
            }
        }
        return new PluginSettings(prefix, enabled, config.getBoolean("debug", false));
    }

    public String getPermissionPrefix() { return permissionPrefix; }
    public boolean isEnabled(RegionAction action) { return enabledActions.contains(action); }
    public boolean isDebug() { return debug; }
}
