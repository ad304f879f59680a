package dev.quabevex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;

/** The stand-in server in a new folder, with QuabeVex loaded from the built classes as at a start. */
final class StandIn {
    static final String BUKKIT = "1.20.4-R0.1-SNAPSHOT";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Server server;
    final File config;

    /** configText, unless null, is the config.yml found at the start. */
    StandIn(String bukkitVersion, String worldGuardVersion, String configText) throws Exception {
        File folder = Files.createTempDirectory("quabevex").toFile();
        config = new File(folder, "plugins/QuabeVex/config.yml");
        if (configText != null) write(configText);
        server = new Server(bukkitVersion, worldGuardVersion, folder, new PrintStream(output, true));
        server.load(new File("target/classes"));
    }

    /** A started server with player Alex standing in region spawn. */
    static StandIn inRegion(String configText) throws Exception {
        StandIn standIn = new StandIn(BUKKIT, "7.0.9", configText);
        standIn.run("join Alex 5 64 5", "region spawn 0 0 0 10 100 10");
        return standIn;
    }

    void write(String configText) throws IOException {
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), configText.getBytes(StandardCharsets.UTF_8));
    }

    /** Types the console lines; returns all the server printed since the last call. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        String printed = output.toString();
        output.reset();
        return printed;
    }

    /** The outcome of a player's action: allowed or denied. */
    String act(String line) {
        String printed = run(line);
        return printed.substring(printed.lastIndexOf("[Server] ") + 9).split(" ")[0];
    }

    /** Asserts that the action of Alex is denied, and allowed once the node is set true. */
    void assertGrants(String node, String action) {
        assertEquals("denied", act(action), action);
        run("perm Alex " + node + " true");
        assertEquals("allowed", act(action), action);
    }

    boolean enabled() { return server.getPluginManager().getPlugin("QuabeVex").isEnabled(); }
}
