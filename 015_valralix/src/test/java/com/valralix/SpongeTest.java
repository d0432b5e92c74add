/*
 * Checks the Sponge plug-in run beside ClanWars with Vault. A placed sponge claims its chunk for
 * the placer and is used up, and claimed land is closed to others. /unclaim releases a claim, and
 * /spongetoggle turns claiming off and on.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class SpongeTest {
	/**
	 * Each claim is a file named after the world and the chunk's coordinates and holds the owner's
	 * name; 0;0 is the chunk where players join.
	 */
	static final Path SPAWN_CHUNK = Path.of("plugins/Sponge/ChunkData/world/0;0");
	private TestServer server;

	private void steveAndAlex() throws Exception {
		server = new TestServer(true, ClanWars.class, Sponge.class);
		server.type("join Steve", "join Alex");
	}

	@Test
	void enablesAfterClanWars() throws Exception {
		server = new TestServer(true, ClanWars.class, Sponge.class);
		assertTrue(server.server.getPluginManager().getPlugin("Sponge").isEnabled());
	}

	@Test
	void placedSpongeClaimsTheChunkAndIsUsedUp() throws Exception {
		steveAndAlex();
		server.expect("Steve place 5 64 5 sponge", "[Steve] Area is now claimed.", "the block at world 5.0 64.0 5.0 is AIR");
		assertEquals(List.of("Steve"), Files.readAllLines(SPAWN_CHUNK));
		// 6 64 6 lies in the chunk already claimed, so this sponge is not used up.
		server.expect("Steve place 6 64 6 sponge", "the block at world 6.0 64.0 6.0 is SPONGE");
	}

	@Test
	void othersCanNotBuildOrUseClaimedLand() throws Exception {
		steveAndAlex();
		server.type("Steve place 5 64 5 sponge");
		server.expect("Alex break 1 63 1", "[Alex] Area is claimed by Steve", "break cancelled");
		server.expect("Alex place 1 64 1 stone", "[Alex] Area is claimed by Steve", "place cancelled");
		server.expect("Alex interact 1 63 1", "[Alex] Area is claimed by Steve", "interact cancelled");
		String out = server.type("Steve break 1 63 1", "Steve place 1 64 1 stone", "Steve interact 1 64 1");
		assertFalse(out.contains("cancelled"), out);
		server.type("Alex move 20 64 5");
		// Alex now stands at 20 64 5, outside the claim, but 15 63 5 is still in chunk 0 (15 / 16
		// = 0). The block's chunk, not the player's, decides, which is also why Steve may use a
		// block in the unclaimed chunk.
		server.expect("Alex interact 15 63 5", "[Alex] Area is claimed by Steve", "interact cancelled");
		assertFalse(server.type("Steve move 5 64 5", "Steve interact 20 63 5").contains("cancelled"));
	}

	@Test
	void unclaimReleasesTheOwnersChunk() throws Exception {
		steveAndAlex();
		server.expect("Steve /unclaim", "This area has not been claimed.");
		server.type("Steve place 5 64 5 sponge");
		// A player who is not the owner gets no reply at all, and the claim file stays.
		assertEquals("", server.type("Alex /unclaim"));
		assertTrue(Files.exists(SPAWN_CHUNK));
		server.expect("Steve /unclaim", "Area is now unclaimed.");
		assertFalse(Files.exists(SPAWN_CHUNK));
		assertEquals(List.of("You must be a player to do this."), server.console("Sponge", "unclaim"));
	}

	@Test
	void spongetoggleSwitchesClaimingOffAndOn() throws Exception {
		steveAndAlex();
		server.expect("Steve /spongetoggle", "Sponge claiming is now off.");
		server.expect("Steve place 5 64 5 sponge", "the block at world 5.0 64.0 5.0 is SPONGE");
		assertFalse(Files.exists(SPAWN_CHUNK));
		server.expect("Steve /spongetoggle", "Sponge claiming is now on.");
		server.expect("Steve place 6 64 6 sponge", "Area is now claimed.");
		server.type("Steve /spongetoggle");
		server.restart();
		server.type("join Steve");
		// Claiming stayed off across the restart. 20 64 5 lies outside the claimed chunk, so the
		// sponge stays only because claiming is off.
		server.expect("Steve place 20 64 5 sponge", "the block at world 20.0 64.0 5.0 is SPONGE");
	}
}
