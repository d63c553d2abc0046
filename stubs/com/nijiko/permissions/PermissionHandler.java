// Replacement for the old Permissions plug-in's handler (outside code that can't be had here):
// it decides from the plug-in's own YAML file, plugins/Permissions/config.yml (see the README).
package com.nijiko.permissions;

import java.util.List;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PermissionHandler {

    private final YamlConfiguration file;

    public PermissionHandler(YamlConfiguration file) {
        this.file = file;
    }

    /** Only a node listed under the player's permissions is granted. */
    public boolean has(Player player, String node) {
        Object nodes = file.get("users." + player.getName() + ".permissions");
        return nodes instanceof List && ((List<?>) nodes).contains(node);
    }

    /** The player's group, or the file's default group for a player it does not list; one set for every world. */
    public String getGroup(String world, String name) {
        Object group = file.contains("users." + name + ".group") ? file.get("users." + name + ".group") : file.get("default");
        return group == null ? null : group.toString();
    }
}
