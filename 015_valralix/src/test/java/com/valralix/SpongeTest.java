package com.valralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.ConsoleServer;
import com.valralix.console.TestServer;

class SpongeTest {

	@Test
	void enables() throws Exception {
		ConsoleServer server = TestServer.start(true, ClanWars.class, Sponge.class);
		assertTrue(server.getPluginManager().getPlugin("Sponge").isEnabled());
	}
}
