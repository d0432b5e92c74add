/*
 * Tests how ClanWars routes chat: /cmsg to a clan, to its allies or to one player, the clan and
 * ally chat channels, and where the clan tag goes in global chat with and without Vault. Every
 * test starts from clans, whose flag picks the Vault mode, with Steve and Alex in Wolves, Bob
 * leading Bears and Carl in no clan. Steve and Bob get 100 each, which covers the clan creation
 * fee when Vault is on.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class ChatTest {
	private TestServer server;

	/** Steve leads Wolves with Alex; Bob leads Bears; Carl is in no clan. */
	private void clans(boolean vault) throws Exception {
		server = new TestServer(vault, ClanWars.class);
		// Alex joins by the lower-case name wolves; clan names are looked up without regard to
		// case.
		server.type("join Steve", "join Alex", "join Bob", "join Carl", "money Steve 100", "money Bob 100",
				"Steve /clan create Wolves", "Steve /clan invite Alex", "Alex /clan join wolves", "Bob /clan create Bears");
	}

	@Test
	void cmsgClanReachesTheClanOnly() throws Exception {
		clans(false);
		// cmsg lines end in a space after the message, so the expected lines keep it; the returned
		// output is then searched for anything sent to Bob.
		String out = server.expect("Steve /cmsg clan hi all", "[Steve] [wolves] Steve: hi all ", "[Alex] [wolves] Steve: hi all ");
		assertFalse(out.contains("[Bob]"), out);
		// Carl has no clan, so a clan message is refused.
		server.expect("Carl /cmsg clan hi", "You must be in a clan to do this.");
	}

	@Test
	void cmsgAllyReachesTheClanAndItsAllies() throws Exception {
		clans(false);
		server.type("Steve /clan ally add bears");
		// Once Steve marks bears as an ally, Bob receives Alex's ally message, as does Alex's own
		// clan, while Carl does not.
		String out = server.expect("Alex /cmsg ally hi", "[Bob] [Ally] [wolves] Alex: hi ", "[Steve] [Ally] [wolves] Alex: hi ");
		assertFalse(out.contains("[Carl]"), out);
	}

	@Test
	void cmsgToAPlayerUnlessMuted() throws Exception {
		clans(false);
		server.expect("Carl /cmsg", "/CMsg [name] [Msg]");
		server.expect("Carl /cmsg Steve hello there", "[Steve] Carl says hello there ", "[Carl] You said hello there ");
		server.expect("Carl /cmsg Dave hello", "Player is not online.");
		server.type("Steve /aclan mute Carl");
		// After Steve mutes Carl, private messages are blocked too, not only chat.
		server.expect("Carl /cmsg Steve hello", "[Carl] You are muted and can't speak");
		// The console can send a private message; it gets back only its own echo line.
		assertEquals(List.of("You said restart soon "), server.console("ClanWars", "cmsg", "Steve", "restart", "soon"));
	}

	@Test
	void clanChannelTalksToTheClanOnly() throws Exception {
		clans(false);
		server.expect("Steve /clan chat clan", "You are now in clan chat.");
		// Channel chat is delivered by the plugin to clan members and the normal chat event is
		// cancelled.
		String out = server.expect("Steve chat hi", "[Alex] [wolves] Steve: hi", "chat cancelled");
		assertFalse(out.contains("[Bob]"), out);
	}

	@Test
	void allyChannelTalksToTheClanAndItsAllies() throws Exception {
		clans(false);
		server.type("Steve /clan ally add bears");
		server.expect("Alex /clan chat ally", "You are now in ally chat.");
		String out = server.expect("Alex chat hi", "[Bob] [A] [wolves] Alex: hi", "[Steve] [A] [wolves] Alex: hi", "chat cancelled");
		assertFalse(out.contains("[Carl]"), out);
	}

	@Test
	void globalChatShowsTheClanTagOnTheNameWithoutVault() throws Exception {
		clans(false);
		server.type("Steve /clan chat clan");
		server.expect("Steve /clan chat global", "You are now in global chat.");
		// Without Vault the tag is put on the display name, with the created case Wolves rather
		// than the lower-case key.
		server.expect("Steve chat hi", "[Carl] <[Wolves] Steve> hi");
	}

	@Test
	void clanTagGoesWhereSettingsLocationSaysWithVault() throws Exception {
		clans(true);
		server.type("Steve chat hi");
		// With Vault the tag goes into the prefix by default.
		server.expect("Steve show", "prefix '[Wolves] ', suffix ''");
		TestServer.write("ClanWars", "settings.yml", "Location: afterSuffix\nVault: true\n");
		server.type("Steve /aclan reload", "group Alex knight", "Alex chat hi");
		// After reload reads Location: afterSuffix, Alex's tag goes into the suffix, with a space
		// on each side.
		server.expect("Alex show", "prefix '', suffix ' [Wolves] '");
		// Carl has no clan, so his name shows no tag.
		server.expect("Carl chat hi", "<Carl> hi");
	}
}
