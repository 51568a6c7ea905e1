/*
 * Stand-in for a Minecraft server, which can't be had here: it loads each plugins/*.jar through its
 * plugin.yml, runs 20 ticks a second and takes console lines from standard input:
 * "op NAME", "NAME: /LABEL ARGS" (player NAME types a command), "stop", or a console command.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final CommandSender CONSOLE = System.out::println;

    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Command, JavaPlugin> owners = new HashMap<>();
    private final Set<String> operators = new HashSet<>();

    public Server() {
        Bukkit.setScheduler(new BukkitScheduler());
    }

    /** Loads the plug-in whose plugin.yml the loader holds, gives it plugins/NAME, registers its commands, enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(Path.of("plugins", (String) description.get("name")));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            Command command = new Command(entry.getKey());
            owners.put(command, plugin);
            commands.put(entry.getKey().toLowerCase(), command);
            Object aliases = entry.getValue() == null ? List.of() : entry.getValue().getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        }
        plugin.onEnable();
    }

    /** Takes one console line; returns false when the server is to stop. */
    public boolean console(String line) {
        line = line.trim();
        int colon = line.indexOf(": /");
        if (line.equals("stop")) {
            return false;
        } else if (line.startsWith("op ")) {
            operators.add(line.substring(3).trim());
        } else if (colon > 0) {
            dispatch(player(line.substring(0, colon)), line.substring(colon + 3));
        } else {
            dispatch(CONSOLE, line.startsWith("/") ? line.substring(1) : line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            // The return value of onCommand is dropped, whereas Bukkit sends the command's usage
            // text on false. The label goes through as typed, where Bukkit lowercases it.
            owners.get(command).onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private Player player(String name) {
        return new Player() {
            public void sendMessage(String message) {
                System.out.println("[" + name + "] " + message);
            }

            public Location getLocation() {
                return new Location();
            }

            // Plays nothing and ignores location, volume and pitch; the sound's name is printed as
            // the player's message instead.
            public void playSound(Location location, Sound sound, float volume, float pitch) {
                sendMessage("sound " + sound);
            }

            // Ignores the permission name and passes only operators. Bukkit also weighs
            // permissions granted to the player and each permission's default.
            public boolean hasPermission(String permission) {
                return operators.contains(name);
            }
        };
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!server.console(line)) {
                    return;
                }
            }
            Bukkit.getScheduler().tick();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000));
        }
    }
}
