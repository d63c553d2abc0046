// Stand-in for the Bukkit API's command event: a line starting with "/", before the server runs it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerChatEvent {

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(Type.PLAYER_COMMAND_PREPROCESS, player, message);
    }
}
