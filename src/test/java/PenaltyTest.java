import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The penalty shoot-out (mode 17), played with keys through the Headless host: from team selection
 * to the board, the player's and the computer's kicks, sides and kits swapping, play to a winner,
 * the pause, the end rule and the board's pages.
 */
public class PenaltyTest extends LigaHarness
{
	static final int RED = 0xFF0000, GREEN = 0x00BD49;

	/** A field of an engine object (cObject, cWorld, Point2D). */
	static Object of(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int n(Object o, String name) throws Exception {
		return ((Number) of(o, name)).intValue();
	}

	static Object pool(String name, int i) throws Exception {
		return ((Object[]) field(name))[i];
	}

	static byte[] goals() throws Exception {
		return (byte[]) field("matchGoals");
	}

	static byte[][] results() throws Exception {
		return (byte[][]) field("penaltyResults");
	}

	static String text(int type, int index) throws Exception {
		return (String) call("getText", type, index, -1, -1);
	}

	static int quad(int team) throws Exception {
		Field f = Class.forName("Texts", true, midlet.getClass().getClassLoader()).getDeclaredField("quadTable");
		f.setAccessible(true);
		return ((byte[][]) f.get(null))[team][3];
	}

	static int speed() throws Exception {
		return n(field("ball"), "speedFactor");
	}

	/** The board before a kick: runTurn waits for fire, keeping the ball's speed at 20. */
	static boolean waiting() throws Exception {
		return i("state") == 11 && i("mode") == 17 && i("targetSeq") == 1 && speed() == 20;
	}

	/** Fire on the board, held until runTurn sets the kick up: the ball on the spot, speed 0. */
	static void setUpKick() throws Exception {
		assertTrue(waiting());
		assertTrue("kick set up", holdUntil(FIRE, () -> speed() != 20 || i("targetSeq") != 1, 2000));
	}

	/** '5' held until the player's taker has the ball or the kick is on its way. */
	static boolean shoot() throws Exception {
		return holdUntil('5', () -> of(field("ball"), "owner") != null || i("targetSeq") > 1, 3000);
	}

	static void board() throws Exception {
		assertTrue("board before the kick", waitFor(PenaltyTest::waiting, 5000));
		Thread.sleep(2 * FRAME);
	}

	/** Main menu, play, penalties; team 0 for the player, team 2 for the computer. */
	static void toTeamSelection() throws Exception {
		start();
		assertTrue(waitFor(() -> i("state") == 0 && i("screenFrame") >= 8, 15000));
		key(FIRE);
		assertTrue(waitFor("state", 1, 4000));
		Thread.sleep(2 * FRAME);
		key(FIRE);
		assertTrue(waitFor("state", 2, 4000));
		Thread.sleep(2 * FRAME);
		keys(DOWN, 2);
		key(FIRE);
		assertTrue(waitFor(() -> i("state") == 11 && i("mode") == 1, 4000));
		Thread.sleep(2 * FRAME);
		key(FIRE);
		key(DOWN);
	}

	static void shootout() throws Exception {
		toTeamSelection();
		key(FIRE);
		board();
	}

	/**
	 * From the board: fire starts the kick, '5' shoots when it is the player's (side 0 always
	 * kicks); returns the outcome once it shows: 2 goal, 1 miss.
	 */
	static int kick() throws Exception {
		setUpKick();
		if (i("playerSide") == 0)
			assertTrue("shot", shoot());
		assertTrue("outcome shows", waitFor(() -> i("targetSeq") == 3 && i("screenFrame") >= 2, 25000));
		return i("menuCursor");
	}

	static BufferedImage screen() throws Exception {
		return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
	}

	/** Colour of a pixel at (x, y) of the 132 x 176 play area. */
	static int at(BufferedImage im, int x, int y) throws Exception {
		return im.getRGB(i("originX") + x, i("originY") + y) & 0xFFFFFF;
	}

	/** True when the 132 x 20 strip at y shows the text button the game draws for s there. */
	static boolean shows(String s, int height, int y) throws Exception {
		Image own = Image.createImage(176, 220);
		call("drawTextButton", own.getGraphics(), s, height, 1, 9, 0, 0x041933, 132, 20, 0, y, false);
		int[] want = new int[132 * 20];
		own.getRGB(want, 0, 132, i("originX"), i("originY") + y, 132, 20);
		BufferedImage im = screen();
		for (int p = 0; p < want.length; p++)
			if ((want[p] & 0xFFFFFF) != at(im, p % 132, y + p / 132))
				return false;
		return true;
	}

	/** Colours of the board's five boxes a row (0 top, 1 bottom) as drawShootout places them. */
	static int[] boxes(Object img, int row) throws Exception {
		Object[] images = (Object[]) field("images");
		int top = 51 - (((Image) images[27]).getHeight() + 1) + 20 + 42 * row;
		int[] c = new int[5];
		for (int k = 0; k < 5; k++) {
			int x = 4 + (images[20] != null ? 44 + k * 16 : 5 + k * 23) + 4;
			if (img instanceof Image) {
				int[] p = new int[1];
				((Image) img).getRGB(p, 0, 1, i("originX") + x, i("originY") + top, 1, 1);
				c[k] = p[0] & 0xFFFFFF;
			} else
				c[k] = at((BufferedImage) img, x, top);
		}
		return c;
	}

	static int colour(int result) {
		return result == 1 ? GREEN : result == 0 ? RED : 0;
	}

	@Test
	public void penaltiesGoFromTeamsThroughLoadingStraightToTheShootout() throws Exception {
		toTeamSelection();
		display().keyPressed(FIRE);
		StringBuilder modes = new StringBuilder();
		long start = System.currentTimeMillis();
		boolean held = true;
		while (!waiting() && System.currentTimeMillis() < start + 10000) {
			String m = "," + i("mode");
			if (!modes.toString().endsWith(m))
				modes.append(m);
			if (held && start + FRAME < System.currentTimeMillis()) {
				display().keyReleased(FIRE);
				held = false;
			}
			Thread.sleep(5);
		}
		assertEquals("team selection, loading, shoot-out", ",1,5,17", modes.toString());
		assertTrue(waiting());
		assertEquals(2, i("gameType"));
		assertEquals("loading bar: all six steps of 18", 6 * 18, i("progressFill"));
		// sides were swapped for the first kick: the computer's team 2 is side 0
		assertEquals(2, i("teamA"));
		assertEquals(0, i("teamB"));
		assertEquals(quad(2), i("teamAFormation"));
		assertEquals(quad(0), i("teamBFormation"));
		Object world = field("world");
		Method slot = world.getClass().getDeclaredMethod("slotPosition", int.class, int.class, int.class);
		slot.setAccessible(true);
		// (a few men: reflection on the MIDlet's classes fails after 15 calls of one method)
		for (int k = 0; k < 10; k += 3) {
			Object a = slot.invoke(world, 0, quad(2), k), b = slot.invoke(world, 1, quad(0), k);
			Object ta = of(pool("teamAPlayers", k), "target"), tb = of(pool("teamBPlayers", k), "target");
			assertEquals("side 0 heads for its formation", n(a, "x") + "," + n(a, "y"), n(ta, "x") + "," + n(ta, "y"));
			assertEquals("side 1 heads for its formation", n(b, "x") + "," + n(b, "y"), n(tb, "x") + "," + n(tb, "y"));
		}
		assertEquals(0, i("penaltyRound"));
		assertArrayEquals(new byte[] {0, 0}, goals());
		for (byte[] pair : results())
			assertArrayEquals(new byte[] {-1, -1}, pair);
	}

	@Test
	public void playersKickAimsWithTheSweepingMarkerShootsOnFiveAndCounts() throws Exception {
		shootout();
		int first = kick();
		key(FIRE);
		board();
		assertEquals("the player's side kicks second", 0, i("playerSide"));
		assertEquals(1, i("penaltyRound"));
		Object ball = field("ball");
		int[] s = {n(of(ball, "pos"), "x"), n(of(ball, "pos"), "y")};
		setUpKick();
		Object keeper = field("keeperB");
		int kx = n(of(keeper, "target"), "x");
		// the marker sweeps across the goal, within 40 of the keeper's place
		int moves = 0, last = -1;
		for (int f = 0; f < 8; f++) {
			int x = n(field("lastBallPoint"), "x");
			assertTrue("marker at the goal", Math.abs(x - kx) <= 40);
			if (x != last)
				moves++;
			last = x;
			Thread.sleep(FRAME);
		}
		assertTrue("marker moves", moves >= 5);
		assertNull("nothing kicked before '5'", of(ball, "owner"));
		assertEquals(1, i("targetSeq"));
		assertEquals("keeper ready", 5, n(keeper, "state"));
		Object taker = null;
		for (int k = 0; k < 10; k++)
			if (of(pool("teamAPlayers", k), "target") == of(ball, "pos"))
				taker = pool("teamAPlayers", k);
		assertNotNull("a taker of side 0 on the ball", taker);
		Object tp = of(taker, "pos");
		assertTrue("at the spot", Math.abs(n(tp, "x") - s[0]) + Math.abs(n(tp, "y") - s[1]) <= 12);
		assertTrue(shoot());
		int ax = n(field("lastBallPoint"), "x"), ay = n(field("lastBallPoint"), "y");
		assertTrue(waitFor(() -> i("targetSeq") == 2, 2000));
		// the shot flies at the marker
		long dx = n(of(ball, "pos"), "x") - s[0], dy = n(of(ball, "pos"), "y") - s[1];
		long tx = ax - s[0], ty = ay - s[1];
		assertTrue("toward the marker", (dx * tx + dy * ty) * 100 > 95 * Math.sqrt((dx * dx + dy * dy) * (tx * tx + ty * ty)));
		assertTrue(waitFor(() -> i("targetSeq") == 3 && i("screenFrame") >= 2, 25000));
		int outcome = i("menuCursor");
		assertTrue("GOAAAL or the miss caption", shows(text(0, outcome == 2 ? 8 : 9), 0, 0));
		assertFalse(shows(text(0, outcome == 2 ? 9 : 8), 0, 0));
		assertEquals(outcome == 2 ? 1 : 0, results()[0][1]);
		assertEquals("the kicker's count", outcome == 2 ? 1 : 0, goals()[0]);
		assertEquals(first == 2 ? 1 : 0, goals()[1]);
		key(FIRE);
		board();
		// the board: first pair on page 0, the computer's team on top
		BufferedImage im = screen();
		int[] top = boxes(im, 0), bottom = boxes(im, 1);
		assertEquals(colour(results()[0][0]), top[0]);
		assertEquals(colour(results()[0][1]), bottom[0]);
		for (int k = 1; k < 5; k++) {
			assertEquals(0, top[k]);
			assertEquals(0, bottom[k]);
		}
	}

	@Test
	public void computersKickFacesThePlayersKeeperWhoDivesWithTheKeys() throws Exception {
		shootout();
		assertEquals("the computer kicks first", 1, i("playerSide"));
		setUpKick();
		Object keeper = field("keeperB");
		assertEquals("the player's keeper", 1, n(keeper, "team"));
		assertTrue("dives right with the key", holdUntil(RIGHT, () -> n(keeper, "state") == 3, 5000));
		assertTrue(waitFor(() -> i("targetSeq") == 3 && i("screenFrame") >= 2, 25000));
		int outcome = i("menuCursor");
		assertTrue(shows(text(0, outcome == 2 ? 8 : 9), 0, 0));
		assertEquals(outcome == 2 ? 1 : 0, results()[0][0]);
		assertEquals(outcome == 2 ? 1 : 0, goals()[0]);
		assertEquals(-1, results()[0][1]);
	}

	@Test
	public void sidesSwapBeforeEachKickWithTheirNamesAndKits() throws Exception {
		shootout();
		int a = i("teamA"), b = i("teamB");
		Object squad = field("homeSquadData");
		int kit = n(pool("teamAPlayers", 3), "spriteId");
		assertEquals(kit, i("teamASprite"));
		kick();
		key(FIRE);
		board();
		assertEquals(b, i("teamA"));
		assertEquals(a, i("teamB"));
		assertEquals(0, i("playerSide"));
		assertEquals("squad (names) follows its team", squad, field("awaySquadData"));
		assertNotEquals(squad, field("homeSquadData"));
		assertEquals("kit follows its team", kit, i("teamBSprite"));
		for (int k = 0; k < 10; k++) {
			assertEquals(kit, n(pool("teamBPlayers", k), "spriteId"));
			assertEquals(i("teamASprite"), n(pool("teamAPlayers", k), "spriteId"));
		}
		assertNotEquals(kit, i("teamASprite"));
	}

	@Test
	public void shootoutIsPlayedToAWinnerAndFireReturnsToTheMainMenu() throws Exception {
		shootout();
		int[] scored = new int[2]; // the player's team 0, the computer's team 2
		for (int r = 0; r < 30; r++) {
			assertEquals(r, i("penaltyRound"));
			int outcome = kick();
			int side = r % 2 == 0 ? 1 : 0;
			if (outcome == 2)
				scored[side]++;
			assertEquals("kick " + r + " recorded", outcome == 2 ? 1 : 0, results()[r / 2][r % 2]);
			assertEquals(scored[side], goals()[0]);
			assertEquals(scored[1 - side], goals()[1]);
			if (r % 2 == 1 && r >= 9 && scored[0] != scored[1]) {
				assertTrue("winner caption", shows(text(0, 10), 0, 0));
				assertTrue("winner's name", shows(text(6, scored[0] > scored[1] ? 0 : 2), 2, 20));
				key(FIRE);
				assertTrue(waitFor("state", 1, 8000));
				assertNull(results());
				return;
			}
			key(FIRE);
			board();
		}
		fail("no winner after 30 kicks");
	}

	@Test
	public void leftSoftKeyPausesAKickAndContinueTakesTheSameKick() throws Exception {
		shootout();
		int a = i("teamA");
		setUpKick();
		assertTrue("pause menu", holdUntil(SOFT_L, () -> i("state") == 12, 2000));
		Thread.sleep(2 * FRAME);
		assertEquals("continue", 0, i("menuCursor"));
		key(FIRE);
		board();
		assertEquals(0, i("penaltyRound"));
		assertEquals(a, i("teamA"));
		assertEquals(1, i("playerSide"));
		int outcome = kick();
		assertEquals(0, i("penaltyRound"));
		assertEquals(outcome == 2 ? 1 : 0, results()[0][0]);
		assertEquals(-1, results()[0][1]);
	}

	/** Plays the first kick; the board then waits for round 1, the player's. */
	static void toSecondKick() throws Exception {
		shootout();
		kick();
		key(FIRE);
		board();
	}

	@Test
	public void theFifthPairsLastKickCountsBeforeTheEndRuleAndATieGoesOn() throws Exception {
		toSecondKick();
		// the player's side takes the tenth kick one goal behind
		set("penaltyRound", 9);
		goals()[0] = 3;
		goals()[1] = 4;
		int outcome = kick();
		assertEquals(outcome == 2 ? 1 : 0, results()[4][1]);
		assertEquals(outcome == 2 ? 4 : 3, goals()[0]);
		if (outcome == 2) {
			key(FIRE);
			board();
			assertEquals("4-4: sudden death", 10, i("penaltyRound"));
		} else {
			assertTrue(shows(text(6, i("teamB")), 2, 20));
			key(FIRE);
			assertTrue(waitFor("state", 1, 8000));
		}
	}

	@Test
	public void boardShowsThePageOfTheLatestPairGreenForGoalsRedForMisses() throws Exception {
		shootout();
		byte[][] r = results();
		byte[][] kept = new byte[20][];
		for (int k = 0; k < 20; k++)
			kept[k] = r[k].clone();
		Image own = Image.createImage(176, 220);
		Graphics g = own.getGraphics();
		// five pairs taken: page 0 holds all ten
		for (int k = 0; k < 5; k++) {
			r[k][0] = (byte) (k % 2);
			r[k][1] = (byte) ((k + 1) % 2);
		}
		call("drawShootout", g);
		int[] top = boxes(own, 0), bottom = boxes(own, 1);
		for (int k = 0; k < 5; k++) {
			assertEquals(colour(r[k][0]), top[k]);
			assertEquals(colour(r[k][1]), bottom[k]);
		}
		// the sixth pair's first kick turns to page 1
		r[5][0] = 1;
		call("drawShootout", g);
		top = boxes(own, 0);
		bottom = boxes(own, 1);
		assertEquals(GREEN, top[0]);
		for (int k = 0; k < 5; k++) {
			assertEquals(0, bottom[k]);
			if (k > 0)
				assertEquals(0, top[k]);
		}
		for (int k = 0; k < 20; k++)
			r[k] = kept[k];
	}
}
