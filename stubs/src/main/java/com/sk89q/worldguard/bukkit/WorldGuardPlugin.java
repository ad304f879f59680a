// Stand-in for the WorldGuard plug-in: its platform, and its own protection of regions.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This stub does all of its region protection in the one listener below and sends the player no
 * deny message, where WorldGuard registers several listeners and tells a refused player why.
 */
public final class WorldGuardPlugin extends JavaPlugin implements Listener {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() { instance = this; }

    public static WorldGuardPlugin inst() { return instance; }

    @Override public void onEnable() {
        WorldGuard.getInstance().setPlatform(new WorldGuardPlatform());
        getServer().getPluginManager().registerEvents(this, this);
    }

    public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer(player); }
    public CommandSender unwrapActor(LocalPlayer player) { return player.getPlayer(); }

    /**
     * Cancels what the regions refuse the causing player, unless another listener set the result
     * to ALLOW or the player has bypass. Damage to a player is refused only by pvp DENY.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDelegate(DelegateEvent event) {
        Player player = event.getCause().getFirstPlayer();
        // Events with no player among the causes go unjudged here, while WorldGuard also judges
        // non-player causes such as blocks and entities against the regions.
        if (player == null || event.getResult() == Event.Result.ALLOW) return;
        LocalPlayer local = wrapPlayer(player);
        WorldGuardPlatform platform = WorldGuard.getInstance().getPlatform();
        if (platform.getSessionManager().hasBypass(local, BukkitAdapter.adapt(event.getTarget().getWorld()))) return;
        ApplicableRegionSet set = platform.getRegionContainer().createQuery()
                .getApplicableRegions(BukkitAdapter.adapt(event.getTarget()));
        StateFlag[] flags = event.getRelevantFlags().toArray(new StateFlag[0]);
        boolean allowed;
        if (event instanceof DamageEntityEvent && ((DamageEntityEvent) event).getEntity() instanceof Player) {
            allowed = set.queryState(local, Flags.PVP) != StateFlag.State.DENY;
        } else if (flags.length == 0) {
            allowed = set.testState(local, Flags.BUILD);
        } else {
            allowed = StateFlag.test(StateFlag.combine(
                    StateFlag.denyToNone(set.queryState(local, Flags.BUILD)), set.queryState(local, flags)));
        }
        event.setCancelled(!allowed);
    }
}
