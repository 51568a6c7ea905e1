// Stand-in for the Bukkit API: a plug-in's config.yml, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    /**
     * Keys are flat here: a dotted path is a single key, whereas Bukkit configurations treat dots
     * as section separators.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Reads the file; a missing or empty one gives an empty configuration. */
    public static FileConfiguration load(Path file) {
        FileConfiguration config = new FileConfiguration();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Map<String, Object> read = new Yaml().load(in);
                if (read != null) {
                    config.values.putAll(read);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void save(Path file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new Yaml(options).dump(values, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    /** The number at path, or 0. */
    public int getInt(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    /** A new, changeable list of the entries at path; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every entry, even a map or null, becomes a string; Bukkit keeps only strings and
        // primitive wrappers.
        if (values.get(path) instanceof List) {
            for (Object entry : (List<?>) values.get(path)) {
                list.add(String.valueOf(entry));
            }
        }
        return list;
    }
}
