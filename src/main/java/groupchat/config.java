/*
 * Wraps one YAML file, <plugin data folder>/<name>.yml, in a Bukkit YamlConfiguration that is read
 * once when the object is built. Writes go to memory and set a changed flag, and save() writes the
 * file only when that flag is set and the load did not fail. Lookups return values as strings, and
 * getFuther, count and getSubs walk the deep key list that getKeys(true) returns.
 */
package groupchat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class config {

    public YamlConfiguration config;
    /**
     * This is true only once the file has been loaded or saved; getFuther and getSubs return empty
     * lists while it is false.
     */
    public boolean configExsists = false;
    private File configFile;
    private Core core;
    private String configName;
    private boolean changed = false;
    private boolean loadFailed = false;
    public boolean showSaveMSG = false;

    public config(String configName, Core core) {
        this.core = core;
        this.configName = configName;
        String pluginDirPath = core.getDataFolder().getAbsolutePath();
        this.configFile = new File(pluginDirPath + File.separatorChar + configName + ".yml");
        config = new YamlConfiguration();

        if (!configFile.exists()) {
            configExsists = false;
            // A missing file counts as changed, so the first save creates it even if nothing was
            // set.
            this.changed = true;
        } else {
            try {
                config.load(configFile);
                configExsists = true;
            } catch (FileNotFoundException ex) {
                // Load failures are logged; the object keeps an empty configuration, configExsists
                // stays false and the file is never written over.
                core.info(ex.getMessage());
                loadFailed = true;
            } catch (IOException ex) {
                core.info(ex.getMessage());
                loadFailed = true;
            } catch (InvalidConfigurationException ex) {
                core.info(ex.getMessage());
                loadFailed = true;
            }
        }
    }

    /**
     * Returns null for an absent key, otherwise the value's toString, so numbers and booleans come
     * back as text.
     */
    public String getString(String key) {
        if (!config.contains(key)) {
            return null;
        } else {
            return config.get(key).toString();
        }
    }

    public void set(String path, Object value) {
        if (path.trim() != null) {
            config.set(path, value);
            this.changed = true;
        }
    }

    /**
     * Existing values are never overwritten. When the configuration has no keys at all, the value
     * is set directly without touching changed; otherwise only absent paths are added and marked
     * changed.
     */
    public void setDefault(String path, Object value) {
        if (config.getKeys(true).isEmpty()) {
            config.set(path, value);
        } else {
            if (!config.contains(path)) {
                this.set(path, value);
                this.changed = true;
            }
        }
    }

    public void save() {
        try {
            // Writes only when something changed since the last save, and never over a file that
            // failed to load.
            if (changed && !loadFailed) {
                config.save(configFile);
                changed = false;
                configExsists = true;
                if (showSaveMSG) {
                    core.info("(CONFIG)" + configName + ".yml saved!");
                }
            }
        } catch (IOException ex) {
            core.info(ex.getMessage());
        }
    }

    /**
     * Returns every key below path, at any depth, with "path." removed. For path "admin" and the
     * keys admin.level, admin.general and admin.general.prefix, it gives [level, general,
     * general.prefix].
     */
    public ArrayList<Object> getFuther(String path) {
        ArrayList ar = new ArrayList();
        if (configExsists) {
            for (String s : this.config.getKeys(true)) {
                // A prefix test on "path.", so a sibling key such as "ab" is not under path "a".
                if (!path.equals(s) && s.startsWith(path + ".")) {
                    ar.add(s.replace(path + ".", ""));
                }
            }
        }
        return ar;
    }

    /**
     * Counts every top-level key, plus each deeper key whose first segment equals the first
     * segment of path, or every deeper key when that segment is "*". Later segments can't change
     * the result, because one match already makes i positive. For path "admin" and the keys admin,
     * admin.level, user and user.level, the result is 3.
     */
    public Integer count(String path) {

        int i = 0;
        int ii = 0;
        ArrayList arr = new ArrayList();
        if (path.contains(".")) {
            arr.addAll(Arrays.asList(path.split("\\.")));
        } else {
            arr.add(path);
        }
        for (String s : config.getKeys(true)) {
            ArrayList ss = new ArrayList();
            if (s.contains(".")) {
                ss.addAll(Arrays.asList(s.split("\\.")));
            } else {
                ss.add(s);
            }
            for (Object e : ss) {
                // A key with a single segment counts whatever path is.
                if (ss.size() <= 1) {
                    i++;
                } else if ("*".equals(arr.get(i))) {
                    i++;
                    arr.add(e);
                } else if (e.equals(arr.get(i))) {
                    i++;
                    arr.add(e);
                } else {
                    break;
                }
            }
            if (i > 0) {
                ii++;
            }
            // i is reset for each key, so each key counts at most once.
            i = 0;
        }
        return ii;
    }

    /**
     * Return a array list of all top-level names in the config
     */
    public ArrayList<String> getSubs() {
        ArrayList<String> ar = new ArrayList<String>();
        if (configExsists) {
            for (String s : this.config.getKeys(true)) {
                if (!s.contains(".")) {
                    ar.add(s);
                }
            }
        }
        return ar;
    }

    /**
     * Saves the in-memory state first, unless the file failed to load, then reloads it from disk.
     */
    public void reload() {
        try {
            if (!loadFailed) {
                config.save(configFile);
            }
        } catch (IOException ex) {
            Logger.getLogger(config.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            config.load(configFile);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(config.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(config.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidConfigurationException ex) {
            Logger.getLogger(config.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
