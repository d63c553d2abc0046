// Stand-in for the Bukkit API's YAML file: nested maps on dotted paths, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {

    private Map<Object, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        Object data;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = new Yaml().load(reader);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(file + ": " + ex.getMessage());
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException(file + " is not a YAML map");
        }
        root = data == null ? new LinkedHashMap<>() : (Map<Object, Object>) data;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            // Keys are matched as strings, so a key that SnakeYAML read as a number or boolean is
            // not found; Bukkit turns every key into a string when loading.
            node = section(node).get(key);
        }
        return node;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<>());
            }
            section = section(section.get(keys[i]));
        }
        // A null value is stored under the key, whereas Bukkit's set with null removes the key.
        section.put(keys[keys.length - 1], value);
    }

    /** Every section and value key in file order; with deep, nested ones as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(keys, root, "", deep);
        return keys;
    }

    private static void addKeys(Set<String> keys, Map<Object, Object> section, String prefix, boolean deep) {
        for (Map.Entry<Object, Object> entry : section.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map) {
                addKeys(keys, section(entry.getValue()), key + ".", true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> section(Object node) {
        return (Map<Object, Object>) node;
    }
}
