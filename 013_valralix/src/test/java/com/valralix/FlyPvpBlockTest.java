package com.valralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class FlyPvpBlockTest {

	@Test
	void enables() throws Exception {
		TestServer server = new TestServer(true, FlyPvpBlock.class);
		assertTrue(server.server.getPluginManager().getPlugin("FlyPvpBlock").isEnabled());
	}
}
