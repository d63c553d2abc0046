// Stand-in for the Bukkit API's plug-in manager: enables plug-ins, holds their listeners, calls events.
package org.bukkit.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Event.Type, List<PlayerListener>> listeners = new EnumMap<>(Event.Type.class);

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Each plug-in's data folder is plugins/NAME under the working directory. */
    public void enablePlugin(String name, JavaPlugin plugin) {
        plugin.initialize(server, new File("plugins", name));
        plugins.put(name, plugin);
        plugin.onEnable();
    }

    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            plugin.onDisable();
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Priority and plugin are ignored and listeners run in registration order, whereas Bukkit
     * sorts them by priority.
     */
    public void registerEvent(Event.Type type, PlayerListener listener, Event.Priority priority, Plugin plugin) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    public void callEvent(Event event) {
        for (PlayerListener listener : listeners.getOrDefault(event.getType(), List.of())) {
            if (event instanceof PlayerCommandPreprocessEvent) {
                listener.onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
            } else if (event instanceof PlayerChatEvent) {
                listener.onPlayerChat((PlayerChatEvent) event);
            } else {
                listener.onPlayerJoin((PlayerJoinEvent) event);
            }
        }
    }
}
