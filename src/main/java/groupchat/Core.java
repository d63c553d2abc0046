/*
 * Plug-in main class: onEnable writes default chat syntaxes and switches into the config file and
 * opens the users file. It then makes one group object per top-level name of the groups file, or a
 * single "default" one when the file lists none, and picks the default group. Next it takes the
 * Permissions plug-in's handler, registers one TiPerPlayerListener for command, chat and join
 * events, and fills each group's user list through importPlayers. onDisable writes both files
 * back.
 */
package groupchat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

public class Core extends JavaPlugin {

    public config config;
    public config users;
    /**
     * Keyed by group name; importPlayers adds an entry for a group name from the Permissions
     * plug-in that is not here yet.
     */
    public HashMap<String, group> groups = new HashMap<String, group>();
    /**
     * Stays empty when no group marks itself default.
     */
    public String defaultGroup = "";
    public HashMap<String, String> userSgroups = new HashMap<String, String>();
    public ArrayList<String> mutedGroups = new ArrayList<String>();
    public ArrayList<String> mutedPlayers = new ArrayList<String>();
    public HashMap<String, ArrayList<String>> listenPlayers = new HashMap<String, ArrayList<String>>();
    public PermissionHandler permissionHandler;
    public boolean permImport = false;
    /**
     * Players already put into a group's user list, so a later importPlayers call does not add
     * them twice.
     */
    private HashSet<String> imported = new HashSet<String>();

    @Override
    public void onEnable() {
        getDataFolder().mkdirs();
        config = new config("config", this);
        config.setDefault("use.chat.syntax", "%prefix%%usrColor%%usr%%suffix%: %msg%");
        config.setDefault("use.group.chat.syntax", "%grpColor%[%trgGroup%] %prefix%%usrColor%%usr%%suffix%: %msg%");
        config.setDefault("use.chat.private.syntax", "%usrColor%%usr% whispers: %msg%");
        config.setDefault("use.chat.color", "true");
        config.setDefault("use.player.wellcome.show", "true");
        config.setDefault("use.player.wellcome.message", "&goldWelcome! Type /gc for the chat commands.");
        config.setDefault("use.permissions.import", "false");
        // Saved at once so that a first start leaves a file holding every default.
        config.save();
        // Only the exact string "true" turns the import on; a missing key or "TRUE" leaves it off.
        permImport = "true".equals(config.getString("use.permissions.import"));
        users = new config("users", this);
        users.save();

        // The default group is known before the groups are made, so that no other one is marked default.
        config groupsFile = new config("groups", this);
        ArrayList<String> names = groupsFile.getSubs();
        for (String name : names) {
            // With several groups marked default, the last one in getSubs order wins.
            if ("true".equals(groupsFile.getString(name + ".default"))) {
                defaultGroup = name;
            }
        }
        // An empty groups file still yields one group, named "default".
        if (names.isEmpty()) {
            names.add("default");
        }
        for (String name : names) {
            groups.put(name, new group(name, this));
            // Checked again through the group object, which covers the group made just above for
            // an empty file.
            if ("true".equals(groups.get(name).get("default"))) {
                defaultGroup = name;
            }
        }

        PluginManager pm = getServer().getPluginManager();
        // Needs the Permissions plug-in enabled before this one: if getPlugin returns null, the
        // getHandler call throws NullPointerException.
        permissionHandler = ((Permissions) pm.getPlugin("Permissions")).getHandler();
        TiPerPlayerListener playerListener = new TiPerPlayerListener(this);
        pm.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_CHAT, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_JOIN, playerListener, Event.Priority.Normal, this);
        importPlayers(permImport);
        info("enabled, default group: " + defaultGroup);
    }

    @Override
    public void onDisable() {
        config.save();
        // reload saves even when nothing is marked changed, as after the first player set on an empty file.
        users.reload();
        info("disabled");
    }

    public String getGroup(String player) {
        return users.getString(player + ".group");
    }

    /**
     * Puts each player of users.yml once into the listeners of their group; with fromPermissions,
     * the online players' groups are first taken from the Permissions plug-in.
     */
    public void importPlayers(boolean fromPermissions) {
        if (fromPermissions) {
            for (Player p : getServer().getOnlinePlayers()) {
                // The group is the handler's answer for the player's current world, e.g. a player
                // listed in builders gets groups entry "builders" and users entry <name>.group =
                // builders.
                String name = permissionHandler.getGroup(p.getWorld().getName(), p.getName());
                if (!groups.containsKey(name)) {
                    groups.put(name, new group(name, this));
                }
                users.set(p.getName() + ".group", name);
            }
            users.save();
        }
        // A player whose stored group is not in groups is skipped and kept out of imported, so a
        // later call can still add them.
        for (String player : users.getSubs()) {
            group g = groups.get(getGroup(player));
            if (g != null && imported.add(player)) {
                g.users.add(player);
            }
        }
    }

    /** Turns the colour words written after "&", such as "&red", into chat colour codes. */
    public String addColor(String text) {
        // "&purple" is taken first as a short form for LIGHT_PURPLE; the loop then matches each
        // colour's lower-case name, e.g. "&dark_red" for DARK_RED, so "&Red" stays as written.
        text = text.replace("&purple", ChatColor.LIGHT_PURPLE.toString());
        for (ChatColor color : ChatColor.values()) {
            text = text.replace("&" + color.name().toLowerCase(), color.toString());
        }
        return text;
    }

    public void info(String msg) {
        Logger.getLogger("Minecraft").info("[GroupChat] " + msg);
    }
}
