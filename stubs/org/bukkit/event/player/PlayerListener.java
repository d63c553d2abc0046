// Stand-in for the Bukkit API's player listener: a plug-in overrides the events it handles.
package org.bukkit.event.player;

public class PlayerListener {

    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
    }

    public void onPlayerChat(PlayerChatEvent event) {
    }

    public void onPlayerJoin(PlayerJoinEvent event) {
    }
}
