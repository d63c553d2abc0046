// Stand-in for a player of the Bukkit API: what the player is sent is printed with the name.
package org.bukkit.entity;

import org.bukkit.World;

public class Player {

    private final String name;
    private final World world;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    /**
     * Always the name here; in Bukkit, setDisplayName can change it.
     */
    public String getDisplayName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public void sendMessage(String message) {
        System.out.println(name + " <- " + message);
    }

    /** The stand-in server has no commands of its own: it prints what it was asked to run. */
    public boolean performCommand(String command) {
        System.out.println("server: " + name + " performed command: " + command);
        return false;
    }
}
