/*
 * Drives the game's menus with key presses and checks the game's private fields for state numbers,
 * cursors, settings and loaded texts. The helpers chain together: mainMenu starts the game and
 * answers the sound question, open moves down from cursor 0 and confirms, and at waits for the
 * target state and then two frames. The last two tests call stop() and then call game methods
 * directly instead of sending keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The menus, driven with keys as a player drives them (see LigaHarness): start and the sound
 * question, the main menu, options (sound, control saved), help, about, exit, the play menu to
 * team selection; the key buffer and each screen's texts.
 */
public class MenuTest extends LigaHarness
{
	/** Waits for state s, then two frames for its entry frame. */
	static void at(final int s) throws Exception {
		// If the 4000 ms wait fails, the message reports the state actually reached.
		assertTrue("state " + s + " not reached, state " + i("state"), waitFor("state", s, 4000));
		// Two frames let the new state's entry frame run before the caller reads fields or sends
		// more keys.
		Thread.sleep(2 * FRAME);
	}

	/** Starts Liga, answers the first-start sound question and waits for the main menu. */
	static void mainMenu(boolean sound) throws Exception {
		start();
		assertTrue(waitFor(() -> i("state") == 0 && i("screenFrame") >= 8, 15000));
		// The question opens on no (cursor 1), so UP is needed to answer yes; without it fire
		// answers no.
		if (sound)
			key(UP);
		key(FIRE);
		at(1);
	}

	/** From the main menu (cursor 0): goes down to the row and confirms it. */
	static void open(int row, int state) throws Exception {
		// Counts rows from cursor 0, so the caller must be on the main menu with the cursor on the
		// first row.
		keys(DOWN, row);
		key(FIRE);
		at(state);
	}

	static String[] entries() throws Exception {
		// Holds the current screen's split texts: the title first, then its rows or pages.
		return (String[]) field("entries");
	}

	@Test
	public void startLoadsShowsSplashesAndTakesSoundChoice() throws Exception {
		start();
		assertTrue("canvas shown full screen", waitFor(() -> display().getCurrent() == field("instance")
				&& display().isFullScreenMode(), 2000));
		// phases 1 to 4 each draw one step of 14 of the 8-step loading bar
		assertTrue(waitFor("screenFrame", 5, 5000));
		// Four phases of 14 each give a fill of 56.
		assertEquals(4 * 14, i("progressFill"));
		assertTrue(waitFor("screenFrame", 6, 3000));
		Object[] images = (Object[]) field("images");
		assertNotNull("first splash", images[0]);
		assertTrue(waitFor("screenFrame", 7, 4000));
		// The first splash is released once the second is loaded.
		assertNull(images[0]);
		assertNotNull("second splash", images[1]);
		assertTrue(waitFor(() -> i("screenFrame") >= 8, 4000));
		assertEquals("question opens on no", 1, i("menuCursor"));
		assertEquals(3, entries().length);
		key(UP);
		key(FIRE);
		at(1);
		// Slot 0 of boolSettings is the sound flag that UP turned on.
		assertTrue(((boolean[]) field("boolSettings"))[0]);
		assertTrue("main menu tune", waitFor(() -> field("player") != null && i("currentTrack") == 0, 2000));
	}

	@Test
	public void mainMenuRowsWrapAndOpenTheirScreens() throws Exception {
		mainMenu(false);
		String[] e = entries();
		// One title, five rows and five descriptions make 11 entries.
		assertEquals("title, five rows, five descriptions", 11, e.length);
		for (int r = 1; r <= 10; r++)
			assertTrue(e[r].length() > 0);
		// The cursor wraps: UP from row 0 goes to row 4, and DOWN from row 4 goes back to 0.
		key(UP);
		assertEquals(4, i("menuCursor"));
		key(DOWN);
		assertEquals(0, i("menuCursor"));
		// The states opened by rows 0 to 4: play, options, help, about and exit.
		int[] states = {2, 6, 5, 9, 10};
		for (int r = 0; r < 5; r++) {
			open(r, states[r]);
			// The loop relies on the main menu coming back with the cursor on row 0 after each
			// return.
			key(SOFT_R);
			at(1);
		}
		// On the main menu itself, the right soft key opens the exit question.
		key(SOFT_R);
		at(10);
	}

	@Test
	public void optionsSoundRowTurnsTunesOnAndOff() throws Exception {
		mainMenu(false);
		key(DOWN);
		// With sound off, moving the cursor starts no tune.
		assertNull("no tune with sound off", field("player"));
		key(UP);
		open(1, 6);
		// Fire on the first options row toggles sound.
		key(FIRE);
		assertTrue(((boolean[]) field("boolSettings"))[0]);
		key(SOFT_R);
		at(1);
		assertTrue("main menu tune", waitFor(() -> field("player") != null && i("currentTrack") == 0, 2000));
		open(1, 6);
		key(FIRE);
		assertFalse(((boolean[]) field("boolSettings"))[0]);
	}

	@Test
	public void optionsControlChoiceIsSavedAndKeptAfterRestart() throws Exception {
		mainMenu(false);
		open(1, 6);
		key(DOWN);
		key(FIRE);
		// The second options row opens the control choice, state 8.
		at(8);
		assertEquals("opens on arcade", 0, i("menuCursor"));
		key(DOWN);
		key(FIRE);
		at(6);
		assertFalse(b("arcadeControl"));
		// records are written in three steps of the 4-step saving bar
		assertEquals(3 * 28, i("progressFill"));

		restart();
		assertTrue(waitFor(() -> i("state") == 0 && i("screenFrame") >= 8, 15000));
		// Fire answers no to the sound question, which is asked again after the restart.
		key(FIRE);
		at(1);
		open(1, 6);
		key(DOWN);
		key(FIRE);
		at(8);
		// Cursor 1 shows that the saved classical choice survived the restart.
		assertEquals("shows classical", 1, i("menuCursor"));
	}

	@Test
	public void helpPagesTurnAndLeaveToWhereOpened() throws Exception {
		mainMenu(false);
		open(2, 5);
		int pages = entries().length - 1;
		assertTrue(pages > 1);
		key(FIRE);
		assertEquals(1, i("menuCursor"));
		// Two UPs from page 1 stop at page 0 rather than wrapping.
		keys(UP, 2);
		assertEquals(0, i("menuCursor"));
		// Each fire turns one page, so pages - 1 presses from page 0 reach the last page without
		// leaving state 5.
		keys(FIRE, pages - 1);
		assertEquals(pages - 1, i("menuCursor"));
		assertEquals(5, i("state"));
		key(FIRE);
		at(1);
	}

	@Test
	public void aboutPagesTurnAndLeaveToMainMenu() throws Exception {
		mainMenu(false);
		open(3, 9);
		int pages = entries().length - 1;
		assertTrue(pages > 1);
		key(RIGHT);
		assertEquals(1, i("menuCursor"));
		key(LEFT);
		assertEquals(0, i("menuCursor"));
		keys(FIRE, pages - 1);
		assertEquals(9, i("state"));
		key(FIRE);
		at(1);
	}

	@Test
	public void exitNoReturnsToScreenBefore() throws Exception {
		mainMenu(false);
		open(4, 10);
		// DOWN moves the cursor from yes to no.
		key(DOWN);
		key(FIRE);
		at(1);
		assertTrue(running());
	}

	@Test
	public void exitYesEndsMidlet() throws Exception {
		mainMenu(false);
		key(SOFT_R);
		at(10);
		// The exit question opens on yes, so fire alone ends the MIDlet.
		key(FIRE);
		assertTrue(waitFor(() -> !running(), 3000));
	}

	@Test
	public void playMenuRowsOpenTeamSelectionAndBackReturns() throws Exception {
		mainMenu(false);
		open(0, 2);
		for (int r = 1; r <= 2; r++) {
			// Rows 1 and 2 set gameType to the row number, and back returns with the cursor on 0
			// again.
			keys(DOWN, r);
			key(FIRE);
			assertTrue(waitFor(() -> i("state") == 11 && i("mode") == 1, 4000));
			assertEquals(r, i("gameType"));
			key(SOFT_R);
			at(2);
		}
		key(FIRE);
		at(3);
		assertEquals("no saved league", -1, i("leagueRound"));
		// With no saved league, DOWN leaves the cursor on 0.
		key(DOWN);
		assertEquals(0, i("menuCursor"));
		key(FIRE);
		assertTrue(waitFor(() -> i("state") == 11 && i("mode") == 1, 4000));
		assertEquals(0, i("gameType"));
		key(SOFT_R);
		at(3);
	}

	@Test
	public void keyBufferKeepsOrderAfterClearKeys() throws Exception {
		start();
		stop();
		call("clearKeys");
		call("keyPressed", (int) '1');
		call("keyPressed", SOFT_L);
		call("keyPressed", (int) '3');
		StringBuilder got = new StringBuilder();
		// A negative keys_last_pos marks the buffer as empty.
		while (i("keys_last_pos") >= 0) {
			int k = ((Integer) call("popKey")).intValue();
			// popKey results of -10000 are skipped rather than recorded.
			if (k != -10000)
				got.append(k).append(' ');
		}
		// The characters '1' and '3' are 49 and 51, and they come out in press order around
		// SOFT_L.
		assertEquals("49 -6 51 ", got.toString());
	}

	@Test
	public void textsOfEachMenuComeFromTm() throws Exception {
		start();
		stop();
		call("loadTextIndex");
		assertEquals("one entry per state 0..12, plus the end", 14, i("tmEntryCount"));
		// state: entries its screen reads (help and about: title and at least two pages)
		int[][] counts = {{0, 3}, {1, 11}, {2, 7}, {3, 5}, {5, 3}, {6, 9}, {9, 3}, {10, 3}};
		for (int[] c : counts) {
			// readTextEntry loads a state's text entry, and splitDynamicTexts fills entries from
			// it.
			call("splitDynamicTexts", call("readTextEntry", c[0]));
			String[] e = entries();
			// Help and about have a variable number of pages, so only a minimum count is checked.
			if (c[0] == 5 || c[0] == 9)
				assertTrue("state " + c[0], e.length >= c[1]);
			else
				assertEquals("state " + c[0], c[1], e.length);
			for (String s : e)
				assertTrue("upper case only: " + s, s.length() > 0 && s.equals(s.toUpperCase()));
		}
	}
}
