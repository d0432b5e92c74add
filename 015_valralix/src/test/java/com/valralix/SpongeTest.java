package com.valralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class SpongeTest {

	@Test
	void enables() throws Exception {
		TestServer server = new TestServer(true, ClanWars.class, Sponge.class);
		assertTrue(server.server.getPluginManager().getPlugin("Sponge").isEnabled());
	}
}
