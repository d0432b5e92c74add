package com.valralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class CostlyRanksTest {

	@Test
	void enables() throws Exception {
		TestServer server = new TestServer(true, CostlyRanks.class);
		assertTrue(server.server.getPluginManager().getPlugin("CostlyRanks").isEnabled());
	}
}
