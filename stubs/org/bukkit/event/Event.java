// Stand-in for the Bukkit API's event of the Event.Type era.
package org.bukkit.event;

public abstract class Event {

    public enum Type { PLAYER_COMMAND_PREPROCESS, PLAYER_CHAT, PLAYER_JOIN }

    public enum Priority { Normal }

    private final Type type;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
