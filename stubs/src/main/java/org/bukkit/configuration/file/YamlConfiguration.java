// Stand-in for Bukkit's YamlConfiguration (see README): dotted paths over nested sections; snakeyaml reads and writes the YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private Map<Object, Object> root = new LinkedHashMap<>();

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists())
			try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				// Keys keep the types snakeyaml gives them, so a numeric key is not found by the
				// String lookups in get. Bukkit turns every key into a String.
				Map<Object, Object> loaded = new Yaml().load(in);
				if (loaded != null)
					config.root = loaded;
			} catch (IOException e) {
				e.printStackTrace();
			}
		return config;
	}

	@SuppressWarnings("unchecked")
	private Map<Object, Object> section(String[] keys, boolean create) {
		Map<Object, Object> map = root;
		for (int i = 0; i < keys.length - 1 && map != null; i++) {
			Object next = map.get(keys[i]);
			if (!(next instanceof Map) && create)
				map.put(keys[i], next = new LinkedHashMap<>());
			map = next instanceof Map ? (Map<Object, Object>) next : null;
		}
		return map;
	}

	private Object get(String path) {
		String[] keys = path.split("\\.");
		Map<Object, Object> map = section(keys, false);
		return map == null ? null : map.get(keys[keys.length - 1]);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		// Setting null stores a key that holds null here. Bukkit's set removes the key instead.
		section(keys, true).put(keys[keys.length - 1], value);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			new Yaml(options).dump(root, out);
		}
	}
}
