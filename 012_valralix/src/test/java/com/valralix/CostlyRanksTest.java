package com.valralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valralix.console.ConsoleServer;
import com.valralix.console.TestServer;

class CostlyRanksTest {

	@Test
	void enables() throws Exception {
		ConsoleServer server = TestServer.start(true, CostlyRanks.class);
		assertTrue(server.getPluginManager().getPlugin("CostlyRanks").isEnabled());
	}
}
