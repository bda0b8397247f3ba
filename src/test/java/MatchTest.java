import static org.junit.Assert.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * A friendly match, played with keys through the Headless host: set-up, walk-on and kick-off, play
 * in both controls, restarts, goals, the pause menu, half time and full time; and the rules under
 * them: the ball's line codes, corner or goal kick by last touch, a goal counted once, fouls.
 */
public class MatchTest extends LigaHarness
{
	static final int N5 = 53, N6 = 54, END = 447600, TOUCH = 252160;

	// reflection: the game's classes come from the MIDlet's class loader
	static Field fld(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return fld(o, name).get(o);
	}

	static int gi(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	static void put(Object o, String name, Object v) throws Exception {
		fld(o, name).set(o, v);
	}

	/** By method handle: repeated Method.invoke builds accessors the MIDlet's loader cannot link. */
	static Object run(Object o, String name, Object... args) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				MethodHandle h = MethodHandles.lookup().unreflect(m);
				return call(o == c ? h : h.bindTo(o), args);
			}
		throw new NoSuchMethodException(name);
	}

	static Object call(MethodHandle h, Object... args) throws Exception {
		try {
			return h.invokeWithArguments(args);
		} catch (Throwable t) {
			throw t instanceof Exception ? (Exception) t : new Exception(t);
		}
	}

	static Object pt(int x, int y) throws Exception {
		Constructor k = Class.forName("Point2D", true, midlet.getClass().getClassLoader())
				.getDeclaredConstructor(int.class, int.class);
		k.setAccessible(true);
		return call(MethodHandles.lookup().unreflectConstructor(k), x, y);
	}

	static Object ball() throws Exception {
		return field("ball");
	}

	static Object man(int side, int i) throws Exception {
		return ((Object[]) field(side == 0 ? "teamAPlayers" : "teamBPlayers"))[i];
	}

	static int dist(Object o, Object p) throws Exception {
		return (Integer) run(get(o, "pos"), "distanceTo", gi(p, "x"), gi(p, "y"));
	}

	static int along(Object p) throws Exception {
		return (Integer) run(field("world"), "alongPitch", p);
	}

	static int across(Object p) throws Exception {
		return (Integer) run(field("world"), "acrossPitch", p);
	}

	/** The world point at (along, across) on the scale of cGame's constants; a 2:1 projection. */
	static Object at(int a, int c) throws Exception {
		Object o = get(field("world"), "centre");
		int x = gi(o, "x"), y = gi(o, "y");
		double p = (a - along(o)) / (double) (along(pt(x + 1, y)) - along(o));
		double q = (c - across(o)) / (double) (across(pt(x + 1, y)) - across(o));
		return pt(x + (int) Math.round((p + q) / 2), y + (int) Math.round((q - p) / 4));
	}

	/** Frees the ball (as the restarts do) and sends it from p toward q. */
	static void place(Object p, Object q, int speed) throws Exception {
		Object b = ball(), o = get(b, "owner");
		if (o != null) {
			put(o, "carried", null);
			put(b, "owner", null);
		}
		set("attacker", null);
		run(b, "setAction", (byte) 0);
		put(b, "speedFactor", 20);
		int dx = gi(q, "x") - gi(p, "x"), dy = gi(q, "y") - gi(p, "y");
		int d = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
		run(b, "setMotion", p, pt(dx * speed / d, dy * speed / d));
	}

	static int step() throws Exception {
		return (Byte) run(ball(), "update", -1);
	}

	static String text(int i) throws Exception {
		return (String) run(game(), "getText", 0, i, -1, -1);
	}

	static void hold(int code, long ms) throws Exception {
		display().keyPressed(code);
		Thread.sleep(ms);
		display().keyReleased(code);
	}

	static void mode(final int m, long ms) throws Exception {
		assertTrue("mode " + m + ", not " + i("mode"), waitFor(() -> i("state") == 11 && i("mode") == m, ms));
	}

	static void state(int st) throws Exception {
		assertTrue("state " + st + ", not " + i("state"), waitFor("state", st, 8000));
	}

	static void caption(final int n) throws Exception {
		assertTrue("caption " + text(n) + ", not " + field("captionText"), waitFor(() -> text(n).equals(field("captionText")), 3000));
	}

	/** Fire, held until the restart or goal caption is confirmed: the ball is placed (speed 0). */
	static void confirm() throws Exception {
		final int m = i("mode");
		assertTrue("caption confirmed", holdUntil(FIRE, () -> i("mode") != m || gi(ball(), "speedFactor") != 20, 3000));
	}

	/**
	 * '5' held until the restart is taken and play goes on with the caption cleared; pressed again
	 * each half second, as the taker reads it only once he is on the ball.
	 */
	static void take() throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!holdUntil(N5, () -> i("mode") == 8 && "".equals(field("captionText")), 500)) {
			assertTrue("taken, play goes on", System.currentTimeMillis() < end);
			Thread.sleep(2 * FRAME);
		}
	}

	/** The kick-off caption past its first frame, which sets the kick-off up and clears the keys. */
	static void kickOffShown() throws Exception {
		assertTrue("kick-off, not mode " + i("mode"), waitFor(() -> i("state") == 11 && i("mode") == 9 && i("screenFrame") >= 2, 4000));
	}

	/** Fire on the kick-off caption: play starts. */
	static void kickOffCaption() throws Exception {
		kickOffShown();
		key(FIRE);
		mode(8, 2000);
	}

	/** '5' held until the kick-off is played: the ball leaves the centre spot. */
	static void playKickOff() throws Exception {
		final Object spot = get(field("world"), "centre");
		assertTrue("kick-off played", holdUntil(N5, () -> dist(ball(), spot) > 0, 3000));
	}

	/** Main menu, play, match: up to team selection. */
	static void toTeams() throws Exception {
		start();
		assertTrue(waitFor(() -> i("state") == 0 && i("screenFrame") >= 8, 15000));
		key(FIRE);
		state(1);
		key(FIRE);
		state(2);
		key(DOWN);
		key(FIRE);
		mode(1, 4000);
	}

	/** Teams 0 and 2, the team's formation, 2 minutes, the control; loading. */
	static void setUp(boolean arcade) throws Exception {
		toTeams();
		key(FIRE);
		keys(RIGHT, 2);
		key(FIRE);
		mode(2, 3000);
		keys(FIRE, 2);
		mode(3, 3000);
		key(UP);
		key(FIRE);
		mode(4, 3000);
		if (!arcade)
			key(DOWN);
		key(FIRE);
		mode(6, 8000);
	}

	/** Set up, skip the walk-on, kick off: play with the player's man on the ball. */
	static void kickOff(boolean arcade) throws Exception {
		setUp(arcade);
		key(FIRE);
		kickOffCaption();
		assertTrue("taker on the ball", waitFor(() -> get(ball(), "owner") != null, 5000));
	}

	/** Plays on, confirming every caption with fire, until the condition holds. */
	static boolean play(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end || !running())
				return false;
			final int m = i("mode");
			if (i("state") == 11 && m >= 9 && m <= 16) {
				Thread.sleep(300);
				if (i("mode") == m && !c.ok()) {
					if (m == 9 || m == 16)
						key(FIRE);
					else
						holdUntil(FIRE, () -> i("mode") != m, 500);
				}
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** The pause menu: the match stands still. */
	static void pause() throws Exception {
		holdUntil(SOFT_L, () -> i("state") == 12, 8000);
		state(12);
	}

	static void paused() throws Exception {
		kickOff(false);
		playKickOff();
		Thread.sleep(10 * FRAME);
		pause();
	}

	static void resume() throws Exception {
		key(FIRE);
		state(11);
	}

	@Test
	public void setUpTeamsStrategyLengthControlLoading() throws Exception {
		toTeams();
		key(RIGHT);
		key(FIRE);
		assertEquals("home team", 1, i("teamA"));
		assertEquals("away list opens next", 2, i("menuCursor"));
		key(LEFT);
		assertEquals("left skips the home team", 0, i("menuCursor"));
		key(RIGHT);
		assertEquals("right skips the home team", 2, i("menuCursor"));
		key(FIRE);
		assertEquals(2, i("teamB"));
		mode(2, 3000);
		key(FIRE);
		keys(DOWN, 6);
		int cursor = i("menuCursor");
		key(FIRE);
		mode(3, 3000);
		assertEquals("formation 4..8", 4 + cursor, i("teamAFormation"));
		assertEquals("length opens on 4 minutes", 1, i("menuCursor"));
		key(DOWN);
		key(FIRE);
		mode(4, 3000);
		assertEquals(6, i("matchLength"));
		assertEquals("control opens on arcade", 0, i("menuCursor"));
		key(DOWN);
		key(FIRE);
		assertFalse("classical", b("arcadeControl"));
		mode(6, 8000);
		for (int n = 0; n < 20; n++)
			assertTrue("named players", ((String) get(man(n / 10, n % 10), "name")).length() > 0);
		assertSame("the player's man", man(0, 0), field("controlledPlayer"));
		assertEquals("half time at 3", 3, i("halfLimit"));
	}

	@Test
	public void walkOnThenKickOffSideHoldsTheBall() throws Exception {
		setUp(true);
		Object m = man(1, 5), p = pt(gi(get(m, "pos"), "x"), gi(get(m, "pos"), "y"));
		Thread.sleep(1000);
		assertTrue("walking on", dist(m, p) > 0 && gi(m, "pathLength") > 0 && i("mode") == 6);
		// it ends by itself once every man stands in place
		mode(9, 25000);
		for (int n = 0; n < 20; n++)
			assertEquals(0, gi(man(n / 10, n % 10), "pathLength"));
		caption(0);
		Object spot = get(field("world"), "centre");
		assertEquals("ball on the centre spot", 0, dist(ball(), spot));
		Thread.sleep(1000);
		assertEquals("waits for fire", 9, i("mode"));
		key(FIRE);
		mode(8, 2000);
		// held on the spot, the clock stands
		Thread.sleep(2500);
		assertEquals(0, dist(ball(), spot));
		assertEquals(0, i("seconds"));
		assertEquals("kick-off side holds it", 0, gi(get(ball(), "owner"), "team"));
		playKickOff();
		assertTrue("the clock runs", waitFor(() -> i("seconds") >= 2, 4000));
	}

	@Test
	public void classicalDigitsMoveManFivePasses() throws Exception {
		kickOff(false);
		final Object taker = get(ball(), "owner"), spot = get(field("world"), "centre");
		assertTrue("'5' passes", holdUntil(N5, () -> dist(ball(), spot) > 20 && get(ball(), "owner") != taker, 3000));
		// tried again while the control passes on or the man is tackled
		boolean checked = false;
		for (int t = 0; t < 10 && !checked; t++) {
			Object l = field("controlledPlayer"), p = get(l, "pos");
			int x = gi(p, "x"), y = gi(p, "y");
			hold(N6, 700);
			int dx = gi(p, "x") - x, dy = gi(p, "y") - y;
			if (field("controlledPlayer") != l || gi(l, "state") >= 24)
				continue;
			assertTrue("'6' runs right: " + dx + "," + dy, dx > 15 && Math.abs(dy) * 3 < dx);
			Thread.sleep(2 * FRAME);
			Object q = pt(gi(p, "x"), gi(p, "y"));
			Thread.sleep(600);
			if (field("controlledPlayer") != l || gi(l, "state") >= 24)
				continue;
			assertTrue("stands without a key", dist(l, q) < 3);
			checked = true;
		}
		assertTrue("the man ran with '6' and stood after it", checked);
	}

	@Test
	public void arcadeManRunsToBallFiveTackles() throws Exception {
		kickOff(true);
		playKickOff();
		assertTrue("the computer wins the ball", play(() -> {
			Object a = field("attacker");
			return i("mode") == 8 && a != null && gi(a, "team") == 1 && gi(a, "kind") == 1;
		}, 40000));
		final Object bp = get(ball(), "pos");
		final int[] d = new int[2];
		assertTrue("control passes to the man nearest it", waitFor(() -> {
			d[1] = 100000;
			for (int n = 0; n < 10; n++)
				d[1] = Math.min(d[1], dist(man(0, n), bp));
			d[0] = dist(field("controlledPlayer"), bp);
			return gi(field("controlledPlayer"), "team") == 0 && d[0] <= d[1] + 24;
		}, 1000));
		// the ball left free where the player's men are farthest from it, 60 from the man
		pause();
		Object h = get(field("controlledPlayer"), "pos"), spot = null;
		int far = 0;
		for (int k = 0; k < 9; k++) {
			Object q = pt(gi(h, "x") + 60 * (k % 3 - 1), gi(h, "y") + 60 * (k / 3 - 1));
			int a = along(q), c = across(q), near = 100000;
			for (int n = 0; n < 10; n++)
				near = Math.min(near, dist(man(0, n), q));
			if (Math.abs(a) < END - 30000 && Math.abs(c) < TOUCH - 30000 && near > far) {
				far = near;
				spot = q;
			}
		}
		place(spot, spot, 0);
		resume();
		Thread.sleep(2 * FRAME);
		final Object l = field("controlledPlayer"), p = get(l, "pos");
		int x = gi(p, "x"), y = gi(p, "y"), bx = gi(spot, "x") - x, by = gi(spot, "y") - y, d0 = dist(l, spot);
		assertTrue("away from the ball: " + d0, d0 > 20);
		Thread.sleep(400);
		assertSame(l, field("controlledPlayer"));
		assertTrue("runs toward the ball by himself", (gi(p, "x") - x) * bx + (gi(p, "y") - y) * by > 10 * d0);
		if (get(l, "carried") == null) {
			holdUntil(N5, () -> gi(l, "state") >= 24 || get(l, "carried") != null, 1000);
			int st = gi(l, "state");
			assertTrue("'5' without the ball tackles: " + st, st >= 24 && st < 40 || get(l, "carried") != null);
		}
	}

	/** Captions of modes 10..14: free kick, penalty, throw-in, corner, goal kick. */
	static final int[] CAPTION = {4, 5, 1, 2, 3};

	@Test
	public void restartShowsCaptionWaitsForFireAndPlayGoesOn() throws Exception {
		kickOff(true);
		playKickOff();
		// run the ball out: any restart will do
		long end = System.currentTimeMillis() + 60000;
		while (!(i("mode") >= 10 && i("mode") <= 14) && System.currentTimeMillis() < end) {
			if (i("mode") != 8)
				play(() -> i("mode") == 8 || i("mode") >= 10 && i("mode") <= 14, 5000);
			else if (get(field("controlledPlayer"), "carried") != null)
				hold('9', 300);
			else
				Thread.sleep(50);
		}
		final int m = i("mode");
		assertTrue("a restart within a minute", m >= 10 && m <= 14);
		caption(CAPTION[m - 10]);
		Thread.sleep(800);
		assertEquals("waits for fire", m, i("mode"));
		confirm();
		take();
	}

	@Test
	public void pauseMenuAndHidingTheCanvas() throws Exception {
		kickOff(false);
		playKickOff();
		Thread.sleep(1000);
		pause();
		Object p = pt(gi(get(ball(), "pos"), "x"), gi(get(ball(), "pos"), "y"));
		int t = i("minutes") * 60 + i("seconds");
		Thread.sleep(1000);
		assertEquals("the match stands", 0, dist(ball(), p));
		key(FIRE);
		state(11);
		assertTrue("as it was", dist(ball(), p) < 30 && i("minutes") * 60 + i("seconds") - t <= 1);
		assertTrue("play goes on", waitFor(() -> dist(ball(), p) > 0 || i("minutes") * 60 + i("seconds") - t > 1, 5000));
		Object canvas = field("instance");
		display().setCurrent(new Form("call"));
		state(12);
		display().setCurrent((Displayable) canvas);
		Thread.sleep(3 * FRAME);
		key(DOWN);
		key(FIRE);
		state(6);
		key(SOFT_R);
		state(12);
		keys(DOWN, 2);
		key(FIRE);
		state(5);
		key(SOFT_R);
		state(12);
		key(UP);
		key(FIRE);
		state(10);
		key(DOWN);
		key(FIRE);
		state(12);
		keys(UP, 2);
		key(FIRE);
		state(1);
		assertNull(field("world"));
	}

	// rules: the match stands in the pause menu while the ball is placed

	/** The ball sent from (a, c) to (a2, c2), stepped as mode 8 does: the first code but 0. */
	static int cross(int a, int c, int a2, int c2) throws Exception {
		place(at(a, c), at(a2, c2), 300);
		int r = 0;
		for (int n = 0; n < 80 && r == 0; n++)
			r = step();
		return r;
	}

	@Test
	public void ballReportsEachLine() throws Exception {
		paused();
		assertEquals("touch line, across < 0", 2, cross(0, -TOUCH + 3000, 0, -TOUCH - 30000));
		assertEquals("touch line, across > 0", 5, cross(0, TOUCH - 3000, 0, TOUCH + 30000));
		assertEquals("positive end, beside the goal", 3, cross(END - 60000, 200000, END + 30000, 200000));
		assertEquals("negative end, beside the goal", 4, cross(-END + 60000, -200000, -END - 30000, -200000));
		assertEquals("into the positive goal", 6, cross(END - 60000, 0, END + 30000, 0));
		assertEquals("into the negative goal", 7, cross(-END + 60000, 0, -END - 30000, 0));
		place(at(100000, 50000), at(100000, 50000), 0);
		assertEquals("at rest", 1, step());
		place(at(0, 0), at(100000, 0), 200);
		assertEquals("rolling", 0, step());
	}

	@Test
	public void goalCountsOnceAndOtherSideKicksOff() throws Exception {
		paused();
		place(at(END - 3000, 10000), at(END + 40000, 10000), 300);
		resume();
		mode(15, 2000);
		caption(8);
		assertArrayEquals(new byte[] {1, 0}, (byte[]) field("matchGoals"));
		Thread.sleep(1000);
		assertArrayEquals("counted once", new byte[] {1, 0}, (byte[]) field("matchGoals"));
		confirm();
		mode(9, 3000);
		assertEquals("the other side kicks off", 1, i("focusSide"));
		kickOffCaption();
		assertTrue(waitFor(() -> "1-0".equals(field("scoreText")), 1000));
		pause();
		place(at(-END + 3000, -10000), at(-END - 40000, -10000), 300);
		resume();
		mode(15, 2000);
		caption(8);
		assertArrayEquals("side 1 at the other end", new byte[] {1, 1}, (byte[]) field("matchGoals"));
	}

	/** The man takes the ball at his feet: the last touch. */
	static void touch(Object m) throws Exception {
		for (int n = 0; n < 10 && get(ball(), "owner") != m; n++) {
			place(get(m, "pos"), get(m, "pos"), 0);
			run(m, "update", -1);
		}
		assertSame(m, get(ball(), "owner"));
		assertEquals(gi(m, "team"), i("focusSide"));
	}

	@Test
	public void endLineGivesCornerOrGoalKickByLastTouch() throws Exception {
		paused();
		// side 1 defends the positive end: its own touch gives side 0 a corner
		touch(man(1, 3));
		place(at(END - 3000, 160000), at(END + 30000, 160000), 300);
		resume();
		mode(13, 2000);
		caption(2);
		confirm();
		assertTrue("taken by side 0", waitFor(() -> get(ball(), "owner") == man(0, 9), 2000));
		Object bp = get(ball(), "pos");
		assertTrue("on the corner spot " + along(bp) + "," + across(bp), along(bp) > END - 20000 && across(bp) > TOUCH - 20000);
		take();
		// a touch by side 0 gives side 1 a goal kick: its keeper holds the ball, then clears it
		pause();
		touch(man(0, 3));
		place(at(END - 3000, -160000), at(END + 30000, -160000), 300);
		resume();
		mode(14, 2000);
		caption(3);
		confirm();
		mode(8, 2000);
		final Object k = ((Object[]) field("keepers"))[1];
		assertSame("the keeper holds it", k, get(ball(), "owner"));
		assertTrue("and clears it", waitFor(() -> get(ball(), "owner") != k, 4000));
	}

	/** The player's man slides into a side-1 man on the ball at (a, c) until a foul. */
	static void foul(int a, int c) throws Exception {
		Object h = field("controlledPlayer"), v = man(1, 4), b = ball();
		for (int n = 0; n < 300 && i("pendingKick") == 0; n++) {
			run(v, "setMotion", at(a, c), pt(0, 0));
			touch(v);
			Object vp = get(v, "pos");
			run(h, "setMotion", pt(gi(vp, "x") - 9, gi(vp, "y")), pt(0, 0));
			put(h, "state", (byte) 0);
			put(h, "delay", 0);
			set("controlledPlayer", h);
			run(h, "update", N5);
			for (int f = 0; f < 8; f++) {
				run(b, "update", -1);
				run(h, "update", -1);
			}
		}
	}

	@Test
	public void foulGivesFreeKickOrInTheBoxPenalty() throws Exception {
		paused();
		foul(-100000, 0);
		assertEquals("free kick", 1, i("pendingKick"));
		assertEquals("for the fouled side", 1, i("focusSide"));
		resume();
		mode(10, 2000);
		caption(4);
		confirm();
		mode(8, 6000);
		pause();
		foul(-END + 60000, 0);
		assertEquals("penalty", 2, i("pendingKick"));
		resume();
		mode(11, 2000);
		caption(5);
		confirm();
		Thread.sleep(3 * FRAME);
		assertTrue("on the penalty spot", dist(ball(), get(field("world"), "leftGoal")) < 30);
		mode(8, 8000);
	}

	static boolean computerOnBall, computerPassed, computerTackled, keeperHeld, nameShown;
	static Object lastOwner;

	/** Plays ('5' now and then), noting what happens, to half or full time. */
	static boolean watch() throws Exception {
		if (i("state") != 11 || i("mode") != 8)
			return i("mode") == 16;
		final Object o = get(ball(), "owner");
		if ((System.currentTimeMillis() / 20) % 75 == 0)
			holdUntil(N5, () -> get(ball(), "owner") != o, 300);
		if (o != null && gi(o, "kind") == 1 && gi(o, "team") != i("playerSide")) {
			computerOnBall = true;
			computerPassed |= lastOwner != o && lastOwner != null && gi(lastOwner, "kind") == 1
					&& gi(lastOwner, "team") == gi(o, "team");
		}
		keeperHeld |= o != null && gi(o, "kind") == 2;
		if (o != null)
			lastOwner = o;
		for (int n = 0; n < 10; n++) {
			int st = gi(man(1 - i("playerSide"), n), "state");
			computerTackled |= st >= 24 && st < 32;
		}
		Object a = field("attacker");
		nameShown |= a != null && i("showName") > 0 && get(a, "name").equals(field("playerNameText"));
		return false;
	}

	@Test
	public void fullMatchHalfTimeFullTimeBackToMenu() throws Exception {
		setUp(false);
		key(FIRE);
		kickOffShown();
		assertEquals("half time at minute 1", 1, i("halfLimit"));
		key(FIRE);
		assertTrue("half time", play(MatchTest::watch, 100000));
		assertEquals("after a minute", 1, i("minutes"));
		caption(6);
		int ta = i("teamA"), lb = i("teamBFormation");
		byte[] g = ((byte[]) field("matchGoals")).clone();
		String[] names = new String[20];
		for (int n = 0; n < 20; n++)
			names[n] = (String) get(man(n / 10, n % 10), "name");
		Thread.sleep(500);
		assertEquals("waits for fire", 16, i("mode"));
		key(FIRE);
		kickOffShown();
		assertEquals("ends changed", ta, i("teamB"));
		assertArrayEquals(new byte[] {g[1], g[0]}, (byte[]) field("matchGoals"));
		assertSame(man(1, 0), field("controlledPlayer"));
		assertEquals(1, i("playerSide"));
		// squads, kits and formations change ends with their teams (man 0 kicks off)
		for (int n = 0; n < 20; n++) {
			Object m = man(n / 10, n % 10);
			assertEquals("squad", names[(n + 10) % 20], get(m, "name"));
			assertEquals("kit", 13 + (n / 10 + 1) % 2, gi(m, "spriteId"));
			if (n > 0 && n < 10) {
				Object tg = get(m, "target"), slot = run(field("world"), "slotPosition", 0, lb, n);
				assertEquals("formation", gi(slot, "x") + "," + gi(slot, "y"), gi(tg, "x") + "," + gi(tg, "y"));
			}
		}
		assertEquals("second half from 1:00", 60, i("minutes") * 60 + i("seconds"));
		assertTrue("full time", play(MatchTest::watch, 100000));
		caption(7);
		assertEquals(2, i("minutes"));
		String seen = "" + computerOnBall + computerPassed + computerTackled + keeperHeld + nameShown;
		assertEquals("computer on ball, passes, tackles; keeper holds; names", "truetruetruetruetrue", seen);
		key(FIRE);
		state(1);
		assertNull(field("world"));
	}
}
