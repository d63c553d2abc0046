// Replacement for the old Permissions plug-in (outside code that can't be had here): it reads
// plugins/Permissions/config.yml at enable and hands out a handler that decides from it.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;
import java.io.File;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {

    private PermissionHandler handler;

    @Override
    public void onEnable() {
        YamlConfiguration file = new YamlConfiguration();
        File users = new File(getDataFolder(), "config.yml");
        try {
            if (users.exists()) {
                file.load(users);
            }
        } catch (Exception ex) {
            System.out.println("[Permissions] " + ex.getMessage());
        }
        handler = new PermissionHandler(file);
    }

    @Override
    public void onDisable() {
    }

    public PermissionHandler getHandler() {
        return handler;
    }
}
