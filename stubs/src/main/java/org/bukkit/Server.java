// Stand-in for a Bukkit server (the host): loads the WorldGuard stand-in and a plug-in jar, then
// reads console lines that run commands and make players act. See the README for its verbs.
package org.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.MoveType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that server software implements; this class is itself the host,
 * with a single world named world.
 */
public class Server {
    private final String bukkitVersion;
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final World world = new World("world");
    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public void sendMessage(String message) { print(getName(), message); }
    };

    /**
     * Starts the server in the working folder; the WorldGuard stand-in is loaded first unless its
     * version is "none".
     */
    public Server(String bukkitVersion, String worldGuardVersion, File folder, PrintStream out) {
        this.bukkitVersion = bukkitVersion;
        this.folder = folder;
        this.out = out;
        if (!worldGuardVersion.equals("none")) {
            start(new WorldGuardPlugin(), new PluginDescriptionFile("WorldGuard", worldGuardVersion));
        }
    }

    /** Arguments: the plug-in jar. Properties: bukkit.version, worldguard.version (or none). */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.getProperty("bukkit.version", "1.20.4-R0.1-SNAPSHOT"),
                System.getProperty("worldguard.version", "7.0.9"), new File("."), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && server.console(line); line = in.readLine()) { }
        server.stop();
    }

    /** Loads a plug-in jar (or classes folder) as a server does: plugin.yml, main class, commands. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        // Only command names are registered; Bukkit also reads aliases from plugin.yml, which are
        // ignored here.
        for (Object name : ((Map<?, ?>) yml.getOrDefault("commands", Collections.emptyMap())).keySet()) {
            commands.put(name.toString(), new PluginCommand(plugin));
        }
        for (Object depend : (List<?>) yml.getOrDefault("depend", Collections.emptyList())) {
            // A missing dependency only warns and the plug-in still loads, whereas Bukkit refuses
            // to load it.
            if (pluginManager.getPlugin(depend.toString()) == null) print("Server", "WARNING: " + depend + " is not loaded.");
        }
        start(plugin, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version"))));
    }

    private void start(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
        print("Server", "Stopped.");
    }

    /**
     * Returns the bukkit.version property or its fallback, not the version of a running server.
     */
    public String getBukkitVersion() { return bukkitVersion; }
    public PluginManager getPluginManager() { return pluginManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    /** Echoes what a receiver gets, without colour codes. */
    public void print(String receiver, String message) {
        out.println("[" + receiver + "] " + message.replaceAll("\u00a7.", ""));
    }

    /** Runs one console line; false for stop. */
    public boolean console(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split("\\s+");
        String rest = trimmed.substring(trimmed.indexOf(' ') + 1);
        try {
            switch (words[0]) {
                case "stop": return false;
                case "": break;
                case "as": dispatch(player(words[1]), rest.substring(rest.indexOf(' ') + 1)); break;
                case "tab": tab(line.substring(line.indexOf("tab ") + 4)); break;
                case "join":
                    players.put(words[1].toLowerCase(Locale.ROOT), new OnlinePlayer(words[1], at(words, 2)));
                    print("Server", words[1] + " joined.");
                    break;
                case "perm":
                    if (words[3].equals("unset")) player(words[1]).permissions.remove(words[2]);
                    else player(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
                    print("Server", words[1] + ": " + words[2] + " " + words[3]);
                    break;
                case "region":
                    regions().addRegion(new ProtectedRegion(words[1], blocks(words, 2), blocks(words, 5),
                            words.length > 8 ? Integer.parseInt(words[8]) : 0));
                    print("Server", "Region " + words[1] + " defined.");
                    break;
                case "flag": flag(region(words[1]), words[2], rest.split(" ", 3)[2]); break;
                case "addmember": region(words[1]).addMember(words[2]); print("Server", "Member added."); break;
                case "addowner": region(words[1]).addOwner(words[2]); print("Server", "Owner added."); break;
                case "break": case "place": case "use": case "interact": case "spawn": case "destroy":
                case "damage": post(words); break;
                case "move": move(player(words[1]), at(words, 2)); break;
                default: dispatch(console, trimmed);
            }
        } catch (RuntimeException exception) {
            print("Server", "Error: " + exception);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) print("Server", "Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        print("Server", command == null ? "[]"
                : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length)).toString());
    }

    private OnlinePlayer player(String name) {
        OnlinePlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Location at(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    private static int[] blocks(String[] words, int from) {
        return new int[] {Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2])};
    }

    private static WorldGuardPlatform platform() { return WorldGuard.getInstance().getPlatform(); }
    private static RegionContainer regions() { return platform().getRegionContainer(); }

    private static ProtectedRegion region(String id) {
        ProtectedRegion region = regions().getRegion(id);
        if (region == null) throw new IllegalArgumentException("no region " + id);
        return region;
    }

    /** allow, deny or none for a state flag; text, or none, for a string flag. */
    @SuppressWarnings("unchecked")
    private void flag(ProtectedRegion region, String name, String value) {
        Flag<?> flag = Flags.get(name);
        if (flag == null) throw new IllegalArgumentException("no flag " + name);
        if (value.equals("none")) region.setFlag(flag, null);
        else if (flag instanceof StateFlag) region.setFlag((StateFlag) flag, StateFlag.State.valueOf(value.toUpperCase(Locale.ROOT)));
        else region.setFlag((Flag<String>) flag, value);
        print("Server", region.getId() + ": " + name + " " + value);
    }

    /** Posts WorldGuard's delegate event for a player's action and prints its outcome. */
    private void post(String[] words) {
        OnlinePlayer player = player(words[1]);
        Location at = at(words, 3);
        List<String> extras = Arrays.asList(words).subList(6, words.length);
        Material holding = Material.AIR;
        List<Object> causes = new ArrayList<>(Collections.singletonList(player));
        Event original = null;
        for (String extra : extras) {
            if (extra.equals("tnt")) causes.add(entity(EntityType.PRIMED_TNT, at, holding, false));
            else if (extra.equals("inventory")) original = new InventoryOpenEvent();
            else if (extra.equals("leash")) original = new PlayerLeashEntityEvent();
            else if (extra.startsWith("holding:")) holding = Material.valueOf(extra.substring(8).toUpperCase(Locale.ROOT));
        }
        Cause cause = Cause.create(causes.toArray());
        DelegateEvent event;
        if (words[0].equals("break") || words[0].equals("place") || words[0].equals("use")) {
            Material material = Material.valueOf(words[2].toUpperCase(Locale.ROOT));
            Block block = new Block(material, at);
            event = words[0].equals("break") ? new BreakBlockEvent(original, cause, block, material)
                    : words[0].equals("place") ? new PlaceBlockEvent(original, cause, block, material)
                    : new UseBlockEvent(original, cause, block, material);
        } else {
            Entity entity = players.containsKey(words[2].toLowerCase(Locale.ROOT)) ? player(words[2])
                    : entity(EntityType.valueOf(words[2].toUpperCase(Locale.ROOT)), at, holding, extras.contains("saddled"));
            event = words[0].equals("interact") ? new UseEntityEvent(original, cause, at, entity)
                    : words[0].equals("spawn") ? new SpawnEntityEvent(original, cause, at, entity)
                    : words[0].equals("destroy") ? new DestroyEntityEvent(original, cause, at, entity)
                    : new DamageEntityEvent(original, cause, at, entity);
        }
        for (String extra : extras) {
            if (!extra.equals("tnt") && Flags.get(extra) instanceof StateFlag) event.getRelevantFlags().add((StateFlag) Flags.get(extra));
        }
        pluginManager.callEvent(event);
        print("Server", (event.isCancelled() ? "denied" : "allowed") + " (result " + event.getResult() + ")");
    }

    /** An entity of that type, an instance of each interface its kind has. */
    private static Entity entity(EntityType type, Location at, Material holding, boolean saddled) {
        List<Class<?>> kinds = new ArrayList<>(Arrays.asList(type.kinds));
        kinds.add(Entity.class);
        return (Entity) Proxy.newProxyInstance(Entity.class.getClassLoader(), kinds.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getType": return type;
                        case "getLocation": return at;
                        case "hasSaddle": return saddled;
                        case "getItem": return new ItemStack(holding);
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return type.name();
                    }
                });
    }

    /** A walking move, asked of every session handler of the player. */
    private void move(OnlinePlayer player, Location to) {
        // Calls the session directly; no PlayerMoveEvent is fired, so plug-in listeners never see
        // the move.
        LocalPlayer local = WorldGuardPlugin.inst().wrapPlayer(player);
        com.sk89q.worldedit.util.Location target = BukkitAdapter.adapt(to);
        boolean moved = platform().getSessionManager().getOrCreateSession(local).testMoveTo(local,
                BukkitAdapter.adapt(player.location), target,
                regions().createQuery().getApplicableRegions(target), MoveType.MOVE);
        if (moved) player.location = to;
        print("Server", moved ? "moved" : "move refused");
    }

    /** A player: has a permission only when it is set true with perm. */
    private final class OnlinePlayer implements Player {
        private final String name;
        private final Map<String, Boolean> permissions = new HashMap<>();
        private Location location;

        OnlinePlayer(String name, Location location) {
            this.name = name;
            this.location = location;
        }

        @Override public String getName() { return name; }
        @Override public EntityType getType() { return EntityType.PLAYER; }
        @Override public Location getLocation() { return location; }
        /**
         * An unset node is false here, while Bukkit falls back to the node's default, such as true
         * for operators.
         */
        @Override public boolean hasPermission(String node) { return Boolean.TRUE.equals(permissions.get(node)); }
        @Override public boolean isPermissionSet(String node) { return permissions.containsKey(node); }
        @Override public void sendMessage(String message) { print(name, message); }
    }
}
