package com.valralix.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * For the plug-in modules' tests: the console server started in-process, in the working directory
 * target/run, on the classes of the given plug-in main classes, with the plugins folder emptied
 * first.
 */
public final class TestServer {
	private final boolean vault;
	private final List<File> plugins = new ArrayList<File>();
	public ConsoleServer server;

	public TestServer(boolean vault, Class<?>... mains) throws Exception {
		try (Stream<Path> old = Files.exists(Path.of("plugins")) ? Files.walk(Path.of("plugins")) : Stream.empty()) {
			old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		this.vault = vault;
		for (Class<?> main : mains) {
			plugins.add(new File(main.getProtectionDomain().getCodeSource().getLocation().toURI()));
		}
		server = new ConsoleServer(OutputStream.nullOutputStream(), vault, plugins);
	}

	/** Stops the server and starts a new one on the same plugins folder. */
	public void restart() throws Exception {
		server.type("stop");
		server = new ConsoleServer(OutputStream.nullOutputStream(), vault, plugins);
	}

	/** Types the lines in order and gives back all they printed. */
	public String type(String... lines) {
		StringBuilder printed = new StringBuilder();
		for (String line : lines) {
			printed.append(server.type(line));
		}
		return printed.toString();
	}

	/** Types the line and fails unless what it printed holds each of the texts. */
	public String expect(String line, String... texts) {
		String printed = server.type(line);
		for (String text : texts) {
			assertTrue(printed.contains(text), "\"" + line + "\" printed:\n" + printed + "without: " + text);
		}
		return printed;
	}

	/** Runs the plug-in's command as the server console, which is no player, and gives back what it was sent. */
	public List<String> console(String plugin, String command, String... args) {
		List<String> told = new ArrayList<String>();
		CommandSender console = new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}

			public void sendMessage(String message) {
				told.add(message.replaceAll("\u00a7.", ""));
			}
		};
		server.getPluginManager().getPlugin(plugin).getCommand(command).execute(console, command, args);
		return told;
	}

	/** What a plug-in has saved in plugins/PLUGIN/FILE. */
	public static YamlConfiguration saved(String plugin, String file) {
		return YamlConfiguration.loadConfiguration(new File("plugins/" + plugin + "/" + file));
	}

	/** Writes text to plugins/PLUGIN/FILE. */
	public static void write(String plugin, String file, String text) throws Exception {
		Files.writeString(Path.of("plugins", plugin, file), text);
	}
}
