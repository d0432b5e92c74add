/*
 * Checks how ClanWars starts and stops on a TestServer: enabling with and without Vault, the
 * settings it writes, the influence ticker, and data held in memory until shutdown.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class StartTest {

	@Test
	void enablesWithVaultWritingItsConfigAndSettings() throws Exception {
		TestServer server = new TestServer(true, ClanWars.class);
		assertTrue(server.server.getPluginManager().getPlugin("ClanWars").isEnabled());
		assertTrue(new File("plugins/ClanWars/config.yml").exists());
		assertTrue(TestServer.saved("ClanWars", "settings.yml").getBoolean("Vault"));
	}

	@Test
	void enablesWithoutVaultAndLogsThatItFoundNone() throws Exception {
		List<LogRecord> logged = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// A handler on the Minecraft logger collects what is logged while the server starts. It is
		// removed in finally so that later tests do not feed this list.
		Logger minecraft = Logger.getLogger("Minecraft");
		minecraft.addHandler(handler);
		try {
			TestServer server = new TestServer(false, ClanWars.class);
			assertTrue(server.server.getPluginManager().getPlugin("ClanWars").isEnabled());
		} finally {
			minecraft.removeHandler(handler);
		}
		// The default of true makes a missing Vault key fail too, so settings.yml must hold an
		// explicit false.
		assertFalse(TestServer.saved("ClanWars", "settings.yml").getBoolean("Vault", true));
		assertTrue(logged.stream().anyMatch(r -> r.getLevel() == Level.SEVERE
				&& r.getMessage().equals("[ClanWars] - no Vault dependency found!")), logged.toString());
	}

	@Test
	void influenceTickerRaisesEveryOnlinePlayerUpToMaxInfluence() throws Exception {
		TestServer server = new TestServer(false, ClanWars.class);
		// Twenty ticks bring each online player to 10, and a death costs 2 (10 to 8). Each 12000
		// ticks gives back 1, so 8 becomes 9, and two more periods stop at 10 rather than 11.
		server.type("join Steve", "join Alex", "tick 20");
		assertEquals(10, TestServer.saved("ClanWars", "config.yml").getInt("players.alex.influence"));
		server.type("Alex kill Steve");
		assertEquals(8, TestServer.saved("ClanWars", "config.yml").getInt("players.steve.influence"));
		server.type("tick 12000");
		assertEquals(9, TestServer.saved("ClanWars", "config.yml").getInt("players.steve.influence"));
		server.type("tick 12000", "tick 12000");
		assertEquals(10, TestServer.saved("ClanWars", "config.yml").getInt("players.steve.influence"));
		TestServer.write("ClanWars", "settings.yml", "maxInfluence: 5\n");
		// After maxInfluence is lowered to 5 and reloaded, Steve's 10 is left as it is rather than
		// cut down.
		server.type("Steve /aclan reload", "tick 12000");
		assertEquals(10, TestServer.saved("ClanWars", "config.yml").getInt("players.steve.influence"));
	}

	@Test
	void stopSavesWhatWasOnlyKeptInMemory() throws Exception {
		TestServer server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "Steve /aclan mute Alex");
		// Alex never joined, yet his mute is held in memory and reaches config.yml only across the
		// restart.
		assertFalse(TestServer.saved("ClanWars", "config.yml").getBoolean("players.alex.mute"));
		server.restart();
		assertTrue(TestServer.saved("ClanWars", "config.yml").getBoolean("players.alex.mute"));
	}
}
