// Stand-in for Bukkit's PluginCommand: runs its executor while the owning plug-in is enabled.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Plugin owner) { this.owner = owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException for a disabled plug-in instead, and also tests permission
        // and sends usage.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Plugin " + owner.getDescription().getName() + " is disabled.");
        } else {
            executor.onCommand(sender, this, label, args);
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return owner.isEnabled() && completer != null
                ? completer.onTabComplete(sender, this, alias, args) : Collections.<String>emptyList();
    }
}
