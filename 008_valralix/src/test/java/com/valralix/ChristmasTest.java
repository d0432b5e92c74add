/*
 * Tests the Christmas plugin by writing a chosen day into its public now field through reflection
 * and then ticking the server, checking greetings, countdowns and the items given. The plugin
 * resets now from the clock whenever a player joins, so each test joins players first and calls on
 * afterwards. Messages come on the tenth tick: nine ticks print only the tick line, and the next
 * tick brings the greeting.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class ChristmasTest {
	private TestServer server;

	/** The server with Christmas, whose date is set to the given day; a join sets it again, so set it after the join. */
	private void on(String day) throws Exception {
		// Keeps an existing server, so a test can set a new date without losing the players who
		// already joined.
		if (server == null) {
			server = new TestServer(true, Christmas.class);
		}
		JavaPlugin christmas = server.server.getPluginManager().getPlugin("Christmas");
		// Midnight of the given day in the system zone, turned into a Date because that is the
		// type now holds.
		Date now = Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
		// getField sees only public fields, so this needs now to stay public on the plugin class.
		christmas.getClass().getField("now").set(christmas, now);
	}

	@Test
	void enables() throws Exception {
		on("2026-12-20");
		assertTrue(server.server.getPluginManager().getPlugin("Christmas").isEnabled());
	}

	@Test
	void eachJoinTakesTheDateOfThatDay() throws Exception {
		on("2020-12-26");
		server.type("join Steve");
		JavaPlugin christmas = server.server.getPluginManager().getPlugin("Christmas");
		Date now = (Date) christmas.getClass().getField("now").get(christmas);
		// The join replaced the 2020 date with the current time; the one-minute margin covers the
		// time between the join and this check.
		assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000, now.toString());
	}

	@Test
	void countsDownBeforeTheTwentyFifth() throws Exception {
		server = new TestServer(true, Christmas.class);
		server.type("join Steve", "join Alex");
		on("2026-12-20");
		assertEquals("* 9 ticks passed\n", server.type("tick 9"));
		// From the 20th, the 25th is 5 days ahead, and the countdown gives no items.
		server.expect("tick 1", "[Steve] 5 days till christmas!", "[Alex] 5 days till christmas!");
		server.expect("Steve show", "inventory {}");
	}

	@Test
	void greetsAndGivesTheDaysItemsOnceADay() throws Exception {
		server = new TestServer(true, Christmas.class);
		server.type("join Steve");
		on("2026-12-26");
		server.expect("tick 10", "[Steve] It's the second day of Christmas!");
		// The second day gives 2 cookies.
		server.expect("Steve show", "inventory {COOKIE=2}");
		// Firing a join event resets the date, so on restores the 26th; ten more ticks on the same
		// day then print nothing and add nothing, as the day's items are given once.
		server.server.getPluginManager().callEvent(new PlayerJoinEvent(server.server.getPlayerExact("Steve")));
		on("2026-12-26");
		assertEquals("* 10 ticks passed\n", server.type("tick 10"));
		server.expect("Steve show", "inventory {COOKIE=2}");
		server.server.getPluginManager().callEvent(new PlayerJoinEvent(server.server.getPlayerExact("Steve")));
		on("2026-12-27");
		// A new day, the 27th, greets again and adds 3 snowballs to the cookies already held.
		server.expect("tick 10", "[Steve] It's the third day of Christmas!");
		server.expect("Steve show", "inventory {COOKIE=2, SNOW_BALL=3}");
	}

	@Test
	void januaryDaysGoOnToTheTwelfth() throws Exception {
		server = new TestServer(true, Christmas.class);
		server.type("join Steve");
		on("2027-01-03");
		// The 25th counts as the first day, so January 3rd is the tenth and gives one gold ingot.
		server.expect("tick 10", "[Steve] It's the tenth day of Christmas!");
		server.expect("Steve show", "inventory {GOLD_INGOT=1}");
		server.type("join Alex");
		on("2027-01-05");
		// January 5th is the twelfth and last day of the season.
		server.expect("tick 10", "[Alex] It's the twelfth day of Christmas!");
		server.expect("Alex show", "inventory {DIAMOND=1}");
	}

	@Test
	void nothingOutsideTheSeason() throws Exception {
		server = new TestServer(true, Christmas.class);
		server.type("join Steve");
		// January 6th is past the twelfth day and March is outside the season; ten ticks print
		// nothing else.
		on("2027-01-06");
		assertEquals("* 10 ticks passed\n", server.type("tick 10"));
		server.type("join Alex");
		on("2026-03-10");
		assertEquals("* 10 ticks passed\n", server.type("tick 10"));
	}

	@Test
	void greetsWithoutItemsWhenGiveItemsIsOff() throws Exception {
		server = new TestServer(true, Christmas.class);
		// The written config turns items off while still listing a day; restart makes the plugin
		// read it, so the greeting comes but the inventory stays empty.
		TestServer.write("Christmas", "config.yml", "giveItems: false\nDay1: [357]\n");
		server.restart();
		server.type("join Steve");
		on("2026-12-25");
		server.expect("tick 10", "[Steve] It's the first day of Christmas!");
		server.expect("Steve show", "inventory {}");
	}
}
