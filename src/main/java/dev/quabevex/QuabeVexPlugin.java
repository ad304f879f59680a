/*
 * Turns on the plugin only after a chain of checks passes: WorldGuard must be present and enabled,
 * its version must be 7.0.x, ServerCompatibility must report no mismatch, config.yml must load,
 * and WorldGuard's entry session handler must be swapped for the permission-aware one. Only then
 * are the listener and command registered. The settings and access service are rebuilt together on
 * each reload and published through volatile fields. On disable, the stock entry handler is put
 * back, but only if this plugin's handler was installed, which is tracked by entryFactory being
 * non-null.
 */
package dev.quabevex;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.session.SessionManager;
import com.sk89q.worldguard.session.handler.EntryFlag;
import com.sk89q.worldguard.session.handler.NotifyExitFlag;

import org.bukkit.Location;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class QuabeVexPlugin extends JavaPlugin {
    private volatile PluginSettings settings;
    private volatile WorldGuardAccessService accessService;
    private PermissionEntryFlag.Factory entryFactory;

    @Override
    public void onEnable() {
        // This writes the bundled config.yml only when none exists yet, so reloadSettings below
        // always has a file to read.
        saveDefaultConfig();
        Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");
        if (worldGuard == null || !worldGuard.isEnabled()) {
            getLogger().severe("WorldGuard is required; disabling QuabeVex.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // This is a plain prefix match, so "7.0.9" passes and "7.1.0" or "7.0" alone behave by
        // prefix: "7.0" passes too.
        if (!worldGuard.getDescription().getVersion().startsWith("7.0")) {
            getLogger().severe("Unsupported WorldGuard version " + worldGuard.getDescription().getVersion()
                    + "; QuabeVex requires WorldGuard 7.0.x.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // A null result means compatible; any non-null string is the reason to refuse.
        String mismatch = ServerCompatibility.validate(
                getServer().getBukkitVersion(),
                worldGuard.getDescription().getVersion());
        if (mismatch != null) {
            getLogger().severe(mismatch);
            getLogger().severe("WorldGuard cannot protect this server reliably. Update WorldGuard and its matching WorldEdit build.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Each failure disables the plugin and returns, so no later step runs; restoreEntryHandler
        // does nothing until entryFactory is set in installEntryHandler.
        if (!reloadSettings()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if (!installEntryHandler()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getServer().getPluginManager().registerEvents(new WorldGuardDelegateListener(this), this);
        // By this point the entry handler is already swapped in, so disabling here leaves
        // restoreEntryHandler to put WorldGuard's own handler back.
        PluginCommand command = getCommand("quabevex");
        if (command == null) {
            getLogger().severe("Command quabevex is missing from plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        QuabeVexCommand commandHandler = new QuabeVexCommand(this);
        command.setExecutor(commandHandler);
        command.setTabCompleter(commandHandler);
        getLogger().info("Enabled with WorldGuard " + worldGuard.getDescription().getVersion() + ".");
    }

    @Override
    public void onDisable() {
        restoreEntryHandler();
    }

    /**
     * This re-reads config.yml from disk. Both fields are assigned only after PluginSettings.load
     * returns, so a config that throws keeps the previous settings in place and returns false.
     */
    public boolean reloadSettings() {
        try {
            reloadConfig();
            PluginSettings loaded = PluginSettings.load(getConfig());
            this.settings = loaded;
            this.accessService = new WorldGuardAccessService(loaded);
            return true;
        } catch (RuntimeException exception) {
            getLogger().severe("Invalid config.yml: " + exception.getMessage());
            return false;
        }
    }

    /**
     * This returns null until reloadSettings has succeeded once.
     */
    public WorldGuardAccessService getAccessService() {
        return accessService;
    }

    public void debug(Player player, Location location, RegionAction action, AccessDecision decision) {
        // Reading the volatile field once into a local keeps one settings object for the whole
        // call even if a reload runs concurrently.
        PluginSettings current = settings;
        if (current == null || !current.isDebug()) {
            return;
        }
        getLogger().info(player.getName()
                + " " + action.name()
                + " at " + location.getWorld().getName()
                + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ()
                + " actionFlag=" + printable(decision.getActionState())
                + " build=" + printable(decision.getBuildState())
                + " nodes=" + decision.getCheckedNodes()
                + " result=" + decision.getResult());
    }

    /**
     * WorldGuard reports an unset flag as a null state, which is printed as UNSET.
     */
    private static String printable(Object value) {
        return value == null ? "UNSET" : value.toString();
    }

    /**
     * The stock EntryFlag factory must be removed first; otherwise both entry handlers would run.
     * If the replacement cannot be registered, the stock handler is re-registered after
     * NotifyExitFlag, matching the restore path. resetAllStates runs on both outcomes so that
     * existing sessions rebuild against the current handler list.
     */
    private boolean installEntryHandler() {
        SessionManager sessions = WorldGuard.getInstance().getPlatform().getSessionManager();
        if (!sessions.unregisterHandler(EntryFlag.FACTORY)) {
            getLogger().severe("Could not replace WorldGuard's entry session handler.");
            return false;
        }
        PermissionEntryFlag.Factory factory = new PermissionEntryFlag.Factory(this);
        if (!sessions.registerHandler(factory, null)) {
            getLogger().severe("Could not register the permission-aware entry session handler.");
            if (!sessions.registerHandler(EntryFlag.FACTORY, NotifyExitFlag.FACTORY)) {
                getLogger().severe("Could not restore WorldGuard's entry session handler.");
            }
            sessions.resetAllStates();
            return false;
        }
        this.entryFactory = factory;
        sessions.resetAllStates();
        return true;
    }

    private void restoreEntryHandler() {
        PermissionEntryFlag.Factory factory = entryFactory;
        if (factory == null) {
            return;
        }
        // The field is cleared before any WorldGuard call, so a repeated or failed restore never
        // runs twice.
        entryFactory = null;
        try {
            SessionManager sessions = WorldGuard.getInstance().getPlatform().getSessionManager();
            // If removal fails, the method returns without adding the stock handler back or
            // resetting sessions.
            if (!sessions.unregisterHandler(factory)) {
                getLogger().severe("Could not remove the permission-aware entry session handler.");
                return;
            }
            if (!sessions.registerHandler(EntryFlag.FACTORY, NotifyExitFlag.FACTORY)) {
                getLogger().severe("Could not restore WorldGuard's entry session handler.");
            }
            sessions.resetAllStates();
        } catch (RuntimeException exception) {
            getLogger().severe("Failed to restore WorldGuard's entry session handler: "
                    + exception.getMessage());
        }
    }
}
