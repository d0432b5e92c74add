package com.valralix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.ConsoleServer;
import com.valralix.console.TestServer;

class StartTest {

	@Test
	void enablesWithVaultAndSaysSoInItsSettings() throws Exception {
		ConsoleServer server = TestServer.start(true, ClanWars.class);
		assertTrue(server.getPluginManager().getPlugin("ClanWars").isEnabled());
		assertTrue(TestServer.saved("ClanWars", "settings.yml").getBoolean("Vault"));
	}

	@Test
	void enablesWithoutVaultAndSaysSoInItsSettings() throws Exception {
		ConsoleServer server = TestServer.start(false, ClanWars.class);
		assertTrue(server.getPluginManager().getPlugin("ClanWars").isEnabled());
		assertFalse(TestServer.saved("ClanWars", "settings.yml").getBoolean("Vault", true));
	}
}
