// Stand-in for the Minecraft server and its Bukkit API (the host): not the real server. Its main
// loads the plug-ins and turns console lines into players' joins, chat and commands.
package org.bukkit;

import com.nijikokun.bukkit.Permissions.Permissions;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final World world = new World("world");

    public Player[] getOnlinePlayers() {
        return players.toArray(new Player[0]);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Console lines: "join NAME", "NAME /command args" and "NAME chat text"; "stop" or end of input ends. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
        Server server = new Server();
        PluginManager pm = server.pluginManager;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        pm.enablePlugin("Permissions", new Permissions());
        // Permissions is always enabled first here, whereas Bukkit orders plug-ins by their
        // declared dependencies.
        pm.enablePlugin((String) description.get("name"),
                (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !"stop".equals(line.trim()); line = console.readLine()) {
            String[] words = line.trim().split(" ", 2);
            if (words.length < 2) {
                continue;
            }
            if ("join".equals(words[0])) {
                Player player = new Player(words[1], server.world);
                server.players.add(player);
                pm.callEvent(new PlayerJoinEvent(player));
                continue;
            }
            Player player = server.players.stream().filter(p -> p.getName().equals(words[0])).findFirst().orElse(null);
            if (player == null) {
                System.out.println("console: " + words[0] + " is not online");
            } else if (words[1].startsWith("/")) {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[1]);
                pm.callEvent(event);
                if (!event.isCancelled()) {
                    player.sendMessage("Unknown command. Type \"help\" for help.");
                }
            } else {
                PlayerChatEvent event = new PlayerChatEvent(player, words[1]);
                pm.callEvent(event);
                if (!event.isCancelled()) {
                    for (Player p : server.getOnlinePlayers()) {
                        // Sends the typed text to every online player in a fixed format, whereas
                        // Bukkit builds the line from the event's format, message and recipients,
                        // which listeners can change.
                        p.sendMessage("<" + player.getDisplayName() + "> " + words[1]);
                    }
                }
            }
        }
        pm.disablePlugins();
    }
}
