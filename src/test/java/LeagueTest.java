import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * A league season, driven with keys (see LigaHarness): a new league and its table, the round's
 * fixtures and match, the result, ranking and save, the league menu, continuing after a restart
 * and the end of the season; and the rules under them: results, ranking, calendar, records.
 */
public class LeagueTest extends LigaHarness
{
	/** Waits for state 11 in mode m, past frame f of the mode. */
	static void mode(final int m, final int f) throws Exception {
		assertTrue("mode " + m + " not reached, mode " + i("mode"),
				waitFor(() -> i("state") == 11 && i("mode") == m && i("screenFrame") >= f, 8000));
	}

	/** The table, past its loading and saving stages. */
	static void table() throws Exception {
		mode(19, 7);
	}

	static void fixturesShown() throws Exception {
		mode(20, 4);
	}

	/** After a start or restart: answers the sound question and waits for the main menu. */
	static void mainMenu() throws Exception {
		assertTrue(waitFor(() -> i("state") == 0 && i("screenFrame") >= 8, 15000));
		key(FIRE);
		MenuTest.at(1);
	}

	/** Main menu (cursor 0): play, league. */
	static void leagueMenu() throws Exception {
		key(FIRE);
		MenuTest.at(2);
		key(FIRE);
		MenuTest.at(3);
	}

	/** League menu: new league (row 0) with team t. */
	static void newLeague(int t) throws Exception {
		if (i("menuCursor") == 1)
			key(UP);
		key(FIRE);
		mode(1, 2);
		keys(DOWN, t);
		key(FIRE);
		table();
	}

	/** A league saved at round r through the game's own save steps, before the league menu reads it. */
	static void saveLeague(int r, byte[] teams, byte[][] table) throws Exception {
		set("leagueRound", r);
		set("leagueTeams", teams);
		set("leagueTable", table);
		for (int s = 1; s <= 6; s++)
			call("writeRecord", s);
		set("leagueRound", -1);
	}

	/** Team (k + 7) % 20 at index k, for saved leagues: the player's team is 7. */
	static byte[] order() {
		byte[] t = new byte[20];
		for (int k = 0; k < 20; k++)
			t[k] = (byte) ((k + 7) % 20);
		return t;
	}

	static byte[][] fixtures() throws Exception {
		return (byte[][]) field("fixtures");
	}

	static byte[][] stats() throws Exception {
		return (byte[][]) field("leagueTable");
	}

	static int rankOf(int index) throws Exception {
		return ((Vector) field("rankingOrder")).indexOf(Integer.valueOf(index));
	}

	/**
	 * Calls a static game method through a method handle: after 15 reflective calls of one method
	 * the JDK generates an accessor class that MicroEmulator's class loader cannot link.
	 */
	static Object run(String name, Object... args) throws Throwable {
		for (java.lang.reflect.Method m : game().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static String name(int team) throws Throwable {
		return (String) run("getText", 6, team, -1, -1);
	}

	static byte[][] quad() throws Exception {
		java.lang.reflect.Field f = Class.forName("Texts", true, midlet.getClass().getClassLoader()).getDeclaredField("quadTable");
		f.setAccessible(true);
		return (byte[][]) f.get(null);
	}

	/** Every leagueTeams index once in the ten fixtures; returns the row of the player's (index 0). */
	static int checkPairs(byte[][] fx) {
		assertEquals(10, fx.length);
		boolean[] seen = new boolean[20];
		int own = -1;
		for (int k = 0; k < 10; k++)
			for (int s = 0; s < 2; s++) {
				assertFalse("index " + fx[k][s] + " twice", seen[fx[k][s]]);
				seen[fx[k][s]] = true;
				if (fx[k][s] == 0)
					own = k;
			}
		return own;
	}

	/** True when ranked index a may stand above b: points, goal difference, goals for, name. */
	static boolean above(int a, int b) throws Throwable {
		byte[] x = stats()[a], y = stats()[b];
		byte[] teams = (byte[]) field("leagueTeams");
		if (x[6] != y[6]) return x[6] > y[6];
		if (x[4] - x[5] != y[4] - y[5]) return x[4] - x[5] > y[4] - y[5];
		if (x[4] != y[4]) return x[4] > y[4];
		return name(teams[a]).compareTo(name(teams[b])) <= 0;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void newLeagueDrawsTheOthersAndShowsTheRoundZeroTable() throws Throwable {
		start();
		mainMenu();
		leagueMenu();
		newLeague(3);
		assertEquals(0, i("leagueRound"));
		byte[] teams = ((byte[]) field("leagueTeams")).clone();
		assertEquals("the player's team first", 3, teams[0]);
		byte[] sorted = teams.clone();
		java.util.Arrays.sort(sorted);
		for (int t = 0; t < 20; t++)
			assertEquals("all 20 teams once", t, sorted[t]);
		assertArrayEquals(new byte[20][7], stats());
		// the player's row is among the rows shown, and marked (drawn where leagueTeams[index] == teamA)
		int rows = 132 / (i("fontHeight") + 4);
		int own = rankOf(0);
		assertTrue(own >= i("scrollRow") && own < i("scrollRow") + rows);
		assertEquals(3, i("teamA"));
		int row = i("scrollRow");
		key(DOWN);
		assertEquals(row + 1, i("scrollRow"));
		keys(DOWN, 30);
		assertEquals("the legend's seven lines under the last team", 20 - rows + 7, i("scrollRow"));
		keys(UP, 30);
		assertEquals(0, i("scrollRow"));
		keys(RIGHT, 10);
		assertEquals("PT, then P W D L F A", 6, i("scrollCol"));
		key(LEFT);
		assertEquals(5, i("scrollCol"));

		// another new league with the same team draws the others again
		restart();
		mainMenu();
		leagueMenu();
		newLeague(3);
		assertEquals(3, ((byte[]) field("leagueTeams"))[0]);
		assertFalse("random order", java.util.Arrays.equals(teams, (byte[]) field("leagueTeams")));
	}

	@Test
	public void fixturesOfTheRoundLeadToTheMatchHomeOrAway() throws Throwable {
		start();
		mainMenu();
		leagueMenu();
		newLeague(5);
		key(FIRE);
		fixturesShown();
		assertEquals(0, i("leagueRound"));
		byte[][] fx = fixtures();
		int own = checkPairs(fx);
		for (byte[] f : fx)
			assertTrue("not played yet", f[2] == -1 && f[3] == -1);
		assertEquals("the player's fixture is marked", own, i("ownFixture"));
		assertTrue(own >= i("scrollRow") && own < i("scrollRow") + 132 / ((i("fontHeight") + 4) * 2));
		byte[] teams = (byte[]) field("leagueTeams");
		// round 1 lists the player's team first: at home, side 0
		assertEquals(0, fx[own][0]);
		assertEquals(5, i("teamA"));
		assertEquals(teams[fx[own][1]], i("teamB"));
		assertEquals(0, i("playerSide"));

		key(FIRE);
		mode(2, 0);
		key(FIRE);
		mode(2, 3);
		assertEquals("strategy opens on the team's formation", quad()[5][3] - 4, i("menuCursor"));
		key(FIRE);
		mode(3, 2);
		key(FIRE);
		mode(4, 2);
		key(FIRE);
		assertTrue("the match starts", waitFor(() -> i("mode") == 6, 8000));
		assertEquals(5, i("teamA"));
		assertEquals(teams[fx[own][1]], i("teamB"));
		assertEquals(0, i("playerSide"));
	}

	@Test
	public void resultFillsFixturesRanksTheTableAndSaves() throws Throwable {
		start();
		mainMenu();
		leagueMenu();
		newLeague(8);
		key(FIRE);
		fixturesShown();
		key(FIRE);
		mode(2, 0);
		key(FIRE);
		mode(2, 3);
		key(FIRE);
		mode(3, 2);
		key(UP);
		assertEquals("2 minutes", 0, i("menuCursor"));
		key(FIRE);
		mode(4, 2);
		key(FIRE);
		// kick off, play, take restarts and leave half and full time with fire
		byte[] goals = null;
		int side = -1;
		long end = System.currentTimeMillis() + 360000;
		while (i("mode") != 20) {
			assertTrue("full time not reached", System.currentTimeMillis() < end);
			final int m = i("mode");
			if (m == 16 && i("halfLimit") == i("matchLength")) {
				goals = ((byte[]) field("matchGoals")).clone();
				side = i("playerSide");
			}
			// fire is '5' in play; play and the restart and goal captions read it held
			if (m == 9 || m == 16)
				key(FIRE);
			else if (m >= 8 && m <= 15) {
				holdUntil(FIRE, () -> i("mode") != m, 500);
				Thread.sleep(2 * FRAME);
			} else
				Thread.sleep(100);
		}
		assertNotNull("full time", goals);
		fixturesShown();
		assertEquals(0, i("leagueRound"));
		Object background = ((Object[]) field("images"))[2];
		byte[][] fx = fixtures();
		int own = i("ownFixture");
		assertEquals(own, checkPairs(fx));
		int home = fx[own][0] == 0 ? 2 : 3;
		assertEquals("the player's goals", goals[side], fx[own][home]);
		assertEquals("the opponent's goals", goals[1 - side], fx[own][5 - home]);
		byte[] teams = (byte[]) field("leagueTeams");
		byte[][] q = quad();
		byte[][] expect = new byte[20][];
		for (int k = 0; k < 10; k++) {
			int h = fx[k][2], a = fx[k][3];
			for (int s = 0; s < 2; s++) {
				int t = fx[k][s], g = s == 0 ? h : a, o = s == 0 ? a : h;
				if (k != own)
					assertTrue("simulated from quad_table", g >= 0 && g < (q[teams[t]][0] + q[teams[t]][1] + q[teams[t]][2]) / 3);
				expect[t] = new byte[] {1, (byte) (g > o ? 1 : 0), (byte) (g == o ? 1 : 0), (byte) (g < o ? 1 : 0), (byte) g, (byte) o,
						(byte) (g > o ? 3 : g == o ? 1 : 0)};
			}
		}
		assertArrayEquals(expect, stats());

		key(FIRE);
		table();
		assertEquals(1, i("leagueRound"));
		for (int r = 0; r < 19; r++)
			assertTrue("ranked at " + r, above(((Integer) ((Vector) field("rankingOrder")).elementAt(r)).intValue(),
					((Integer) ((Vector) field("rankingOrder")).elementAt(r + 1)).intValue()));
		assertEquals("five steps of the 6-step saving bar", 5 * (112 / 6), i("progressFill"));
		key(FIRE);
		mode(21, 2);
		Object arrows = ((Object[]) field("images"))[3];

		byte[] savedTeams = teams.clone();
		byte[][] savedTable = stats();
		stop();
		set("leagueRound", -1);
		set("leagueTeams", null);
		set("leagueTable", null);
		call("openRecordStore");
		call("readRecord");
		call("closeRecordStore");
		assertEquals(1, i("leagueRound"));
		assertArrayEquals(savedTeams, (byte[]) field("leagueTeams"));
		assertArrayEquals(savedTable, stats());
		// the match loader released them; the results screen and the league menus draw them
		assertNotNull("results screen background", background);
		assertNotNull("league menu cursor arrows", arrows);
	}

	@Test
	public void leagueMenuContinuesExitsToMenuAndAsksToLeave() throws Throwable {
		start();
		mainMenu();
		key(FIRE);
		MenuTest.at(2);
		// the league after round 1 (the menu is offered from round 1 on)
		byte[] teams = order();
		byte[][] table = new byte[20][7];
		saveLeague(1, teams, table);
		key(FIRE);
		MenuTest.at(3);
		key(FIRE);
		table();
		key(FIRE);
		mode(21, 2);

		keys(DOWN, 2);
		key(FIRE);
		MenuTest.at(10);
		key(DOWN);
		key(FIRE);
		mode(21, 2);

		key(DOWN);
		key(FIRE);
		MenuTest.at(1);
		assertEquals("the saved league stays", 1, i("leagueRound"));

		leagueMenu();
		key(FIRE);
		table();
		key(FIRE);
		mode(21, 2);
		key(FIRE);
		fixturesShown();
		assertEquals("the next round", 1, i("leagueRound"));
		byte[][] fx = fixtures();
		int own = checkPairs(fx);
		// round 2 lists the player's team second: away, side 1
		assertEquals(0, fx[own][1]);
		assertEquals(teams[0], i("teamB"));
		assertEquals(teams[fx[own][0]], i("teamA"));
		assertEquals(1, i("playerSide"));
	}

	@Test
	public void continueAfterRestartShowsTheSavedTableAndRound() throws Throwable {
		start();
		mainMenu();
		leagueMenu();
		newLeague(12);
		byte[] teams = ((byte[]) field("leagueTeams")).clone();

		restart();
		mainMenu();
		leagueMenu();
		assertEquals("continue offered", 1, i("menuCursor"));
		key(DOWN);
		assertEquals("two rows, wrapping", 0, i("menuCursor"));
		key(DOWN);
		assertEquals(1, i("menuCursor"));
		key(FIRE);
		table();
		assertEquals("the round is not skipped", 0, i("leagueRound"));
		assertArrayEquals(teams, (byte[]) field("leagueTeams"));
		assertArrayEquals(new byte[20][7], stats());
		assertEquals(12, i("teamA"));
		key(FIRE);
		fixturesShown();
		assertEquals(0, i("leagueRound"));
		assertEquals(checkPairs(fixtures()), i("ownFixture"));
		key(FIRE);
		mode(2, 0);
	}

	@Test
	public void endOfSeasonShowsTheChampionOrThePlace() throws Throwable {
		start();
		mainMenu();
		byte[] teams = order();
		for (int pass = 0; pass < 2; pass++) {
			key(FIRE);
			MenuTest.at(2);
			// a season saved after round 38: the player's team (index 0) first, then third
			byte[][] table = new byte[20][7];
			for (int t = 0; t < 20; t++) {
				table[t][0] = 38;
				table[t][6] = (byte) (60 - t);
			}
			if (pass == 1) {
				table[0][6] = 58;
				table[2][6] = 60;
			}
			saveLeague(38, teams, table);
			key(FIRE);
			MenuTest.at(3);
			key(FIRE);
			table();
			assertEquals(38, i("leagueRound"));
			assertEquals(pass * 2, rankOf(0));
			key(FIRE);
			mode(18, 2);
			Object[] images = (Object[]) field("images");
			if (pass == 0) {
				assertNotNull("trophy", images[24]);
				assertEquals("the champion's name closes the screen", name(teams[0]), field("captionText"));
			} else
				assertEquals("try again closes the screen", call("getText", 0, 18, -1, -1), field("captionText"));
			key(FIRE);
			MenuTest.at(1);
		}
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void matchResultCountsWinDrawAndLoss() throws Throwable {
		start();
		stop();
		set("leagueTable", new byte[20][7]);
		call("addMatchResult", 3, 1, 4, 7);
		assertArrayEquals("home win", new byte[] {1, 1, 0, 0, 3, 1, 3}, stats()[4]);
		assertArrayEquals(new byte[] {1, 0, 0, 1, 1, 3, 0}, stats()[7]);
		call("addMatchResult", 2, 2, 4, 7);
		assertArrayEquals("draw", new byte[] {2, 1, 1, 0, 5, 3, 4}, stats()[4]);
		assertArrayEquals(new byte[] {2, 0, 1, 1, 3, 5, 1}, stats()[7]);
		call("addMatchResult", 0, 2, 4, 7);
		assertArrayEquals("home loss", new byte[] {3, 1, 1, 1, 5, 5, 4}, stats()[4]);
		assertArrayEquals(new byte[] {3, 1, 1, 1, 5, 5, 4}, stats()[7]);
		assertArrayEquals(new byte[7], stats()[0]);
	}

	@Test
	public void rankingBreaksTiesByGoalDifferenceGoalsAndName() throws Throwable {
		start();
		stop();
		byte[] teams = order();
		byte[][] t = new byte[20][7];
		t[5] = new byte[] {5, 3, 1, 1, 5, 5, 10};
		t[9] = new byte[] {5, 3, 1, 1, 6, 4, 10};
		t[2] = new byte[] {5, 2, 1, 2, 8, 4, 7};
		t[3] = new byte[] {5, 2, 1, 2, 6, 2, 7};
		t[11] = new byte[] {5, 1, 1, 3, 3, 3, 4};
		t[12] = new byte[] {5, 1, 1, 3, 3, 3, 4};
		set("leagueTeams", teams);
		set("leagueTable", t);
		call("buildRanking");
		Vector r = (Vector) field("rankingOrder");
		assertEquals(20, r.size());
		assertEquals("goal difference", Integer.valueOf(9), r.elementAt(0));
		assertEquals(Integer.valueOf(5), r.elementAt(1));
		assertEquals("goals for", Integer.valueOf(2), r.elementAt(2));
		assertEquals(Integer.valueOf(3), r.elementAt(3));
		boolean byName = name(teams[11]).compareTo(name(teams[12])) < 0;
		assertEquals("name", Integer.valueOf(byName ? 11 : 12), r.elementAt(4));
		assertEquals(Integer.valueOf(byName ? 12 : 11), r.elementAt(5));
		for (int k = 6; k < 19; k++) {
			int a = ((Integer) r.elementAt(k)).intValue(), b = ((Integer) r.elementAt(k + 1)).intValue();
			assertTrue("the rest by name", name(teams[a]).compareTo(name(teams[b])) <= 0);
		}
	}

	@Test
	public void calendarPairsEveryTeamOnceAndSwapsHomeInRounds19To37() throws Throwable {
		start();
		stop();
		call("loadCalendarIndex");
		assertEquals("19 rounds, plus the end", 20, i("cEntryCount"));
		boolean[][] met = new boolean[20][20];
		byte[][][] first = new byte[19][][];
		for (int r = 0; r < 38; r++) {
			run("parseFixtures", run("readCalendarRound", r % 19), r);
			byte[][] fx = fixtures();
			int own = checkPairs(fx);
			// the fixtures screen plays the player at home in even rounds: the calendar must agree
			assertEquals("round " + r + " home", r % 2 == 0 ? 0 : 1, fx[own][0] == 0 ? 0 : 1);
			for (int k = 0; k < 10; k++) {
				assertTrue(fx[k][2] == -1 && fx[k][3] == -1);
				if (r < 19) {
					assertFalse("pair met twice", met[fx[k][0]][fx[k][1]] || met[fx[k][1]][fx[k][0]]);
					met[fx[k][0]][fx[k][1]] = true;
				} else {
					assertEquals("home and away swap", first[r - 19][k][0], fx[k][1]);
					assertEquals(first[r - 19][k][1], fx[k][0]);
				}
			}
			if (r < 19)
				first[r] = fx;
		}
		for (int a = 0; a < 20; a++)
			for (int b = a + 1; b < 20; b++)
				assertTrue("pair " + a + "," + b, met[a][b] || met[b][a]);
	}

	@Test
	public void recordsWithoutALeagueDropTheSavedOne() throws Throwable {
		start();
		stop();
		saveLeague(5, order(), new byte[20][7]);
		set("leagueRound", -1);
		set("arcadeControl", false);
		for (int s = 1; s <= 6; s++)
			call("writeRecord", s);
		set("arcadeControl", true);
		set("leagueRound", 9);
		set("leagueTeams", null);
		call("openRecordStore");
		call("readRecord");
		call("closeRecordStore");
		assertFalse(b("arcadeControl"));
		assertEquals("no league", -1, i("leagueRound"));
		assertNull("no league records read", field("leagueTeams"));
	}
}
