/**
 * An integer point in world pixels. The pitch is drawn at a slant: x grows to the right, y
 * downwards.
 */
public class Point2D {
	int x;
	int y;

	Point2D() {
	}

	Point2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	Point2D(Point2D p) {
		x = p.x;
		y = p.y;
	}

	final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final void copy(Point2D p) {
		x = p.x;
		y = p.y;
	}

	/**
	 * Whole-pixel distance to (px, py), by integer square root.
	 */
	final int distanceTo(int px, int py) {
		return sqrt((px - x) * (px - x) + (py - y) * (py - y));
	}

	static final int sqrt(int n) {
		if (n <= 0) return 0;
		int r = n;
		int s = (r + 1) >> 1;
		while (s < r) {
			r = s;
			s = (r + n / r) >> 1;
		}
		return r;
	}

	/**
	 * The facing from (x1, y1) towards (x2, y2): 0 up, then clockwise in steps of 45 degrees
	 * (2 right, 4 down, 6 left); -1 when the points coincide.
	 */
	static final byte direction(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (dx == 0 && dy == 0) return -1;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		// 5/12 is about tan(22.5 degrees)
		if (ax * 12 < ay * 5) return (byte)(dy < 0 ? 0 : 4);
		if (ay * 12 < ax * 5) return (byte)(dx > 0 ? 2 : 6);
		if (dx > 0) return (byte)(dy < 0 ? 1 : 3);
		return (byte)(dy > 0 ? 5 : 7);
	}
}
