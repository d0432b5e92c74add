/*
 * Checks /rankup and its alias /rup against the in-memory Vault economy and groups, using the
 * ranks the plug-in has when started fresh. As the numbers show, guest to member costs 100 and
 * member to elite costs 500, while elite has no price and ends the list.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class CostlyRanksTest {
	private TestServer server;

	private void steveIn(String group, int money) throws Exception {
		server = new TestServer(true, CostlyRanks.class);
		// The money and group lines need Vault, which is why this helper starts the server with
		// it.
		server.type("join Steve", "group Steve " + group, "money Steve " + money);
	}

	@Test
	void enablesWithVault() throws Exception {
		server = new TestServer(true, CostlyRanks.class);
		assertTrue(server.server.getPluginManager().getPlugin("CostlyRanks").isEnabled());
	}

	@Test
	void disablesItselfWithoutVault() throws Exception {
		server = new TestServer(false, CostlyRanks.class);
		assertFalse(server.server.getPluginManager().getPlugin("CostlyRanks").isEnabled());
		server.type("join Steve");
		// A disabled plug-in's commands are not looked up, so /rankup gets the same reply as any
		// unknown command.
		server.expect("Steve /rankup", "Unknown command.");
	}

	@Test
	void rankupPaysAndMovesToTheNextRank() throws Exception {
		steveIn("guest", 150);
		server.expect("Steve /rankup", "You have spent 100.00 and now have 50.00", "You have ranked up!");
		server.expect("Steve show", "balance 50.00, groups [member]");
	}

	@Test
	void lastPricedRankMovesToTheRankWithNoPrice() throws Exception {
		steveIn("member", 500);
		// A balance equal to the price is enough: spending exactly 500 ranks Steve up and leaves
		// 0.00.
		server.expect("Steve /rup", "You have spent 500.00 and now have 0.00", "You have ranked up!");
		server.expect("Steve show", "groups [elite]");
		server.expect("Steve /rup", "You have reached the end of this group.");
	}

	@Test
	void shortBalanceTellsTheNextRanksPrice() throws Exception {
		steveIn("guest", 99);
		server.expect("Steve /rankup", "Your next rank costs 100.");
		server.expect("Steve show", "balance 99.00, groups [guest]");
	}

	@Test
	void namedListIsWalkedTheSameWay() throws Exception {
		steveIn("guest", 100);
		server.expect("Steve /rankup default", "You have ranked up!");
		server.expect("Steve show", "groups [member]");
		server.expect("Steve /rankup vip", "You are not in this group or it does not exist.");
	}

	@Test
	void playerInNoListedRankIsTold() throws Exception {
		steveIn("knight", 1000);
		server.expect("Steve /rankup", "You are not in this group.");
		// Naming a list Steve is not in gives the longer reply, which also allows that the list
		// may not exist.
		server.expect("Steve /rankup default", "You are not in this group or it does not exist.");
		server.expect("Steve show", "balance 1000.00, groups [knight]");
	}

	@Test
	void consoleIsToldItHasNoRank() throws Exception {
		server = new TestServer(true, CostlyRanks.class);
		assertEquals(List.of("You must be a player to do this."), server.console("CostlyRanks", "rankup"));
	}
}
