// Stand-in for a world of the Bukkit API: the server stand-in has one, named "world".
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
