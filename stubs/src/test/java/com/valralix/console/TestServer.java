package com.valralix.console;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * For the plug-in modules' tests: starts the console server in-process, in a working directory
 * (target/run) whose plugins folder is emptied first, on the classes of the given main classes.
 */
public final class TestServer {
	private TestServer() {
	}

	public static ConsoleServer start(boolean vault, Class<?>... mains) throws Exception {
		try (Stream<Path> old = Files.exists(Path.of("plugins")) ? Files.walk(Path.of("plugins")) : Stream.empty()) {
			old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		List<File> plugins = new ArrayList<File>();
		for (Class<?> main : mains) {
			plugins.add(new File(main.getProtectionDomain().getCodeSource().getLocation().toURI()));
		}
		return new ConsoleServer(OutputStream.nullOutputStream(), vault, plugins);
	}

	/** What a plug-in has saved in plugins/PLUGIN/FILE. */
	public static YamlConfiguration saved(String plugin, String file) {
		return YamlConfiguration.loadConfiguration(new File("plugins/" + plugin + "/" + file));
	}
}
