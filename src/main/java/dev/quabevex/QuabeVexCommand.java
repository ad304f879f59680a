/*
 * Handles the /quabevex command with two subcommands: reload asks the plugin to reload its
 * settings, and test reports how the access service judges a named online player at their current
 * location. Each subcommand checks its own admin node before doing anything. test validates the
 * player, the action and the optional block ID in that order, then prints regions, flag states,
 * checked nodes and the result. Tab completion offers subcommands, online player names and action
 * suffixes.
 */
package dev.quabevex;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class QuabeVexCommand implements CommandExecutor, TabCompleter {
    private final QuabeVexPlugin plugin;

    public QuabeVexCommand(QuabeVexPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("quabevex.admin.reload")) { deny(sender); return true; }
            // reloadSettings reports failure by returning false, and the sender is told the
            // outcome either way.
            if (plugin.reloadSettings()) {
                sender.sendMessage(ChatColor.GREEN + "QuabeVex configuration reloaded.");
            } else {
                sender.sendMessage(ChatColor.RED
                        + "Reload failed; see the server log. Previous settings remain active.");
            }
            return true;
        }
        // Anything other than reload or a test with three or four arguments prints usage,
        // including a bare command and a reload with extra arguments.
        if ((args.length != 3 && args.length != 4) || !args[0].equalsIgnoreCase("test")) {
            sender.sendMessage(ChatColor.YELLOW + "/quabevex reload");
            sender.sendMessage(ChatColor.YELLOW + "/quabevex test <player> <action> [block-id]");
            return true;
        }
        if (!sender.hasPermission("quabevex.admin.test")) { deny(sender); return true; }
        // Needs the full name of a player who is online.
        Player target = plugin.getServer().getPlayerExact(args[1]);
        if (target == null) { sender.sendMessage(ChatColor.RED + "That player is not online."); return true; }
        // parse accepts both forms, so BLOCK_BREAK and block-break both work.
        RegionAction action = RegionAction.parse(args[2]);
        if (action == null) { sender.sendMessage(ChatColor.RED + "Unknown action. Use: " + actionNames()); return true; }
        String resourceId = null;
        if (args.length == 4) {
            // A block ID given with any other action is rejected before it is normalized.
            if (action != RegionAction.BLOCK_BREAK && action != RegionAction.BLOCK_PLACE) {
                sender.sendMessage(ChatColor.RED + "A block ID is only valid for block-break or block-place.");
                return true;
            }
            // normalize lowercases and requires namespace:path, so "STONE" is refused while
            // "Minecraft:Stone" becomes minecraft:stone.
            resourceId = BlockIdResolver.normalize(args[3]);
            if (resourceId == null) {
                sender.sendMessage(ChatColor.RED + "Invalid block ID. Use a namespaced ID such as minecraft:stone.");
                return true;
            }
        }
        diagnose(sender, target, action, resourceId);
        return true;
    }

    private void diagnose(CommandSender sender, Player player, RegionAction action, String resourceId) {
        WorldGuardAccessService service = plugin.getAccessService();
        // Regions are taken at the target player's location at the moment the command runs.
        ApplicableRegionSet set = service.getApplicableRegions(player.getLocation());
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        List<ProtectedRegion> regions = new ArrayList<>(set.getRegions());
        // Sorts by descending priority, so regions of priority 0, 10 and 5 print as 10, 5, 0; the
        // sort is stable, so ties keep their set order.
        Collections.sort(regions, new Comparator<ProtectedRegion>() {
            @Override public int compare(ProtectedRegion a, ProtectedRegion b) {
                return Integer.compare(b.getPriority(), a.getPriority());
            }
        });

        sender.sendMessage(ChatColor.GOLD + "QuabeVex test: " + player.getName() + " / "
                + action.getPermissionSuffix() + (resourceId == null ? ""
                : " / " + resourceId));
        if (regions.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "Physical regions: none "
                    + "(the __global__ region is still included by WorldGuard flag calculation). ");
        } else {
            for (ProtectedRegion region : regions) {
                // Owner is tested first, so an owner who is also a member shows as owner.
                String membership = region.isOwner(localPlayer) ? "owner"
                        : region.isMember(localPlayer) ? "member" : "non-member";
                sender.sendMessage(ChatColor.GRAY + "- " + region.getId() + " priority="
                        + region.getPriority() + " membership=" + membership);
            }
        }
        // Passes the target's own location and the primary flag that RegionAction pairs with the
        // action.
        AccessDecision decision = service.canPerform(player, player.getLocation(), action,
                resourceId, action.getPrimaryFlag());
        sender.sendMessage(ChatColor.GRAY + "Effective action flag: "
                + printable(decision.getActionState()));
        sender.sendMessage(ChatColor.GRAY + "Effective build flag: "
                + printable(decision.getBuildState()));
        sender.sendMessage(ChatColor.GRAY + "Checked nodes: "
                + (decision.getCheckedNodes().isEmpty() ? "none" : decision.getCheckedNodes()));
        sender.sendMessage((decision.getResult().isAllowed() ? ChatColor.GREEN : ChatColor.RED)
                + "Result: " + decision.getResult());
    }

    private static String printable(Object value) { return value == null ? "UNSET" : value.toString(); }
    private static void deny(CommandSender sender) { sender.sendMessage(ChatColor.RED + "You do not have permission."); }

    private static String actionNames() {
        List<String> names = new ArrayList<>();
        for (RegionAction action : RegionAction.values()) names.add(action.getPermissionSuffix());
        return String.join(", ", names);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return partial(args[0], Arrays.asList("reload", "test"));
        if (args.length == 2 && args[0].equalsIgnoreCase("test")) {
            List<String> players = new ArrayList<>();
            for (Player player : plugin.getServer().getOnlinePlayers()) players.add(player.getName());
            return partial(args[1], players);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("test")) {
            // actionNames joins with ", ", so splitting on the same separator restores the list of
            // suffixes.
            return partial(args[2], Arrays.asList(actionNames().split(", ")));
        }
        // Only the first three arguments get suggestions; a block ID and any later argument get
        // none.
        return Collections.<String>emptyList();
    }

    private static List<String> partial(String prefix, List<String> values) {
        List<String> matches = new ArrayList<>();
        // This is a case-insensitive prefix match, so "TE" offers test, and a prefix longer than a
        // value matches nothing.
        for (String value : values) if (value.regionMatches(true, 0, prefix, 0, prefix.length())) matches.add(value);
        return matches;
    }
}
