/*
 * Represents one chat group whose settings live under its name in the shared groups.yml, with a
 * separate config object for each group. The constructor fills in default settings, saves and
 * reloads the file, then reads the level that the listener compares when players enter, mute or
 * listen to groups. The users list decides who gets group chat, while broadcastMessage carries
 * general chat to all online players; both honour the group mute set on Core.
 */
package groupchat;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class group {

    private config config;
    public String name;
    private Core core;
    public int lvl;
    public ArrayList<String> users = new ArrayList();
    /**
     * broadcastMessage skips the names in this list.
     */
    public ArrayList<String> noListeners = new ArrayList();

    group(String name, Core core) {
        this.core = core;
        this.name = name;
        this.config = new config("groups", core);
        this.newGroup(name);
        // reload saves the defaults that newGroup added and reads the file back, so it must run
        // after newGroup and before the level is read.
        this.reload();
        // parseInt throws NumberFormatException if the stored level isn't a whole number; the
        // default added by newGroup is "1".
        this.lvl = Integer.parseInt(this.get("level").toString());
    }

    public void reload() {
        config.reload();
    }

    public Object get(String path) {
        return config.getString(name + "." + path);
    }

    public void set(String path, Object value) {
        // The shared file is read again first, so the entries of groups made since are kept.
        this.config = new config("groups", core);
        config.set(name + "." + path, value);
        config.save();
    }

    public ArrayList<Object> getFurther(String path) {
        return this.config.getFuther(name + "." + path);
    }

    public void newGroup(String name) {
        if ("".equals(core.defaultGroup)) {
            // This group is marked as default only while core.defaultGroup is empty.
            config.setDefault(name + ".default", "true");
        }
        config.setDefault(name + ".level", "1");
        config.setDefault(name + ".general.prefix", "");
        config.setDefault(name + ".general.suffix", "");
        config.setDefault(name + ".general.color", "gray");
    }

    public void sendMessage(String msg) {
        // Nothing is sent while this group is in core.mutedGroups.
        if (!core.mutedGroups.contains(this.name)) {
            for (Player p : core.getServer().getOnlinePlayers()) {
                if (this.users.contains(p.getName())) {
                    p.sendMessage(msg);
                }
            }
        }

    }

    public void broadcastMessage(String msg, Player player) {
        if (!core.mutedGroups.contains(this.name)) {
            for (Player p : core.getServer().getOnlinePlayers()) {
                // Each online player gets the message unless they are in noListeners or have named
                // the sender with /plisten.
                if (!noListeners.contains(p.getName())) {
                    if (core.listenPlayers.containsKey(p.getName())) {
                        if (!core.listenPlayers.get(p.getName()).contains(player.getName())) {
                            p.sendMessage(msg);
                        }
                    } else {
                        p.sendMessage(msg);
                    }
                }
            }
        }

    }
}
