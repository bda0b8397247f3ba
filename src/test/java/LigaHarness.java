import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the Liga MIDlet in MicroEmulator's Headless, in this JVM, and drives it with keys. The
 * MIDlet's classes come from MicroEmulator's own class loader (it alone serves
 * getResourceAsStream("/res/...")), so the game is read through reflection, never as cGame.
 */
public class LigaHarness
{
	@After
	public void end() throws Exception {
		stop();
	}

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	public static final int FRAME = 75;

	static MIDlet midlet;

	/** Starts the MIDlet on a new, empty record store held in memory. */
	public static void start() throws Exception {
		stop();
		Headless.main(new String[] {"--quiet", "--rms", "memory", "Liga"});
		attach();
	}

	/** Closes the MIDlet and starts it again on the same record store, with fresh classes. */
	public static void restart() throws Exception {
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	static void attach() throws Exception {
		midlet = MIDletBridge.getCurrentMIDlet();
		if (midlet == null || !midlet.getClass().getName().equals("Liga"))
			throw new IllegalStateException("Liga did not start: " + midlet);
	}

	/** True while the started MIDlet is the one on the emulator (not destroyed). */
	public static boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** Ends the game loop (state -1), which destroys the MIDlet; forces it if the loop hangs. */
	public static void stop() throws Exception {
		if (!running())
			return;
		set("state", -1);
		long end = System.currentTimeMillis() + 20 * FRAME;
		while (running() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		if (running())
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key (unless it ended the MIDlet), then leaves the loop two frames. */
	public static void key(int code) throws Exception {
		display().keyPressed(code);
		Thread.sleep(FRAME);
		if (running())
			display().keyReleased(code);
		Thread.sleep(2 * FRAME);
	}

	public static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++)
			key(code);
	}

	public interface Condition
	{
		boolean ok() throws Exception;
	}

	/** Polls the condition until it holds or the time runs out; returns its last value. */
	public static boolean waitFor(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Presses a key that the game reads as held (lastKey), keeps it held until the condition holds
	 * or the time runs out, then releases it; returns the condition's last value.
	 */
	public static boolean holdUntil(int code, Condition c, long ms) throws Exception {
		display().keyPressed(code);
		try {
			return waitFor(c, ms);
		} finally {
			if (running())
				display().keyReleased(code);
		}
	}

	/** Waits until the int/short/byte field holds the value. */
	public static boolean waitFor(final String name, final int value, long ms) throws Exception {
		return waitFor(new Condition() {
			public boolean ok() throws Exception {
				return i(name) == value;
			}
		}, ms);
	}

	static Class game() throws Exception {
		return Class.forName("cGame", true, midlet.getClass().getClassLoader());
	}

	static Field f(String name) throws Exception {
		Field f = game().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Value of a static game field: boxed number/boolean, array or object. */
	public static Object field(String name) throws Exception {
		return f(name).get(null);
	}

	public static int i(String name) throws Exception {
		Object v = field(name);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	public static boolean b(String name) throws Exception {
		return ((Boolean) field(name)).booleanValue();
	}

	/** Sets a static game field; an Integer is narrowed to the field's byte, short or boolean. */
	public static void set(String name, Object v) throws Exception {
		Field f = f(name);
		Class t = f.getType();
		if (v instanceof Integer) {
			int n = ((Integer) v).intValue();
			if (t == byte.class) v = Byte.valueOf((byte) n);
			else if (t == short.class) v = Short.valueOf((short) n);
			else if (t == boolean.class) v = Boolean.valueOf(n != 0);
		}
		f.set(null, v);
	}

	/** Calls a game method by name and arity; instance methods run on cGame.instance. */
	public static Object call(String name, Object... args) throws Exception {
		for (Method m : game().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : field("instance"), args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
