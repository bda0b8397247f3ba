/**
 * A fixed-point number with 8 fraction bits, read from text such as "7", "7.5" or "-0.25": the
 * VALUE of a squad entry "NAME;VALUE".
 */
public class FloatInt {
	static final FloatInt DEFAULT = new FloatInt("5");

	/** the number times 256 */
	int value;

	FloatInt(String s) {
		int v = 0;
		int frac = 0;
		int scale = 1;
		boolean neg = false;
		boolean dot = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '-' && i == 0) neg = true;
			else if (c == '.' || c == ',') dot = true;
			else if (c >= '0' && c <= '9') {
				if (!dot) v = v * 10 + (c - '0');
				else if (scale < 10000) {
					frac = frac * 10 + (c - '0');
					scale *= 10;
				}
			}
		}
		value = (v << 8) + (frac << 8) / scale;
		if (neg) value = -value;
	}

	/** The whole part, rounded down. */
	final int toInt() {
		return value >> 8;
	}
}
