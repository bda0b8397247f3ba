import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The pitch. World points are pixels; the pitch lies at a slant, its length along (2, -1) and
 * its width along (2, 1). alongPitch and acrossPitch measure from the centre spot: with
 * dx, dy from the centre, along = (dx - 2 dy) * 600 and across = (dx + 2 dy) * 512.
 */
public class cWorld {
	static final int ALONG = 600;
	static final int ACROSS = 512;
	/** end lines, touch lines, behind the goal */
	static final int END = 447600;
	static final int TOUCH = 252160;
	/** half the goal mouth, across */
	static final int POST = 52 * ACROSS;
	/** penalty box: from BOX along to the end line, within BOX_W across */
	static final int BOX = 512 * ALONG;
	static final int BOX_W = 292 * ACROSS;

	/** slots[frame][index] = {x, y} of side 0 */
	short[][][] slots;
	int[] spotX;
	int[] spotY;
	Point2D centre;
	Point2D leftGoal;
	Point2D rightGoal;
	int ballAlong;
	int prevBallAlong;
	int minX;
	int minY;
	int maxX;
	int maxY;
	/** top left corner of the goal frames, images 17 (negative end) and 18 */
	int[] goalImgX;
	int[] goalImgY;

	cWorld(int frames) {
		slots = new short[frames][][];
	}

	/**
	 * w.bin, all shorts: frames, slots per frame, then frames x slots x {x, y} of side 0; centre x,
	 * y; spot count, spots {x, y} (1 kick-off, 2 and 3 the penalty spots of the negative and
	 * positive end, 4, 5 and 8, 9 the corners); minX, minY, maxX, maxY; then the top left corner
	 * of images 17 and 18.
	 */
	final void load(String file) {
		try {
			InputStream is = getClass().getResourceAsStream(file);
			int frames = cGame.readShort(is);
			int count = cGame.readShort(is);
			for (int f = 0; f < frames; f++) {
				short[][] s = new short[count][2];
				for (int i = 0; i < count; i++) {
					s[i][0] = (short)cGame.readShort(is);
					s[i][1] = (short)cGame.readShort(is);
				}
				if (f < slots.length) slots[f] = s;
			}
			centre = new Point2D(cGame.readShort(is), cGame.readShort(is));
			count = cGame.readShort(is);
			spotX = new int[count];
			spotY = new int[count];
			for (int i = 0; i < count; i++) {
				spotX[i] = cGame.readShort(is);
				spotY[i] = cGame.readShort(is);
			}
			leftGoal = new Point2D(spotX[2], spotY[2]);
			rightGoal = new Point2D(spotX[3], spotY[3]);
			minX = cGame.readShort(is);
			minY = cGame.readShort(is);
			maxX = cGame.readShort(is);
			maxY = cGame.readShort(is);
			goalImgX = new int[2];
			goalImgY = new int[2];
			for (int i = 0; i < 2; i++) {
				goalImgX[i] = cGame.readShort(is);
				goalImgY[i] = cGame.readShort(is);
			}
			is.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Slot index of a formation frame for a side; side 1 is side 0 turned about the centre spot.
	 */
	final Point2D slotPosition(int side, int frame, int index) {
		short[] s = slots[frame][index];
		if (side == 0) return new Point2D(s[0], s[1]);
		return new Point2D(2 * centre.x - s[0], 2 * centre.y - s[1]);
	}

	final int alongPitch(Point2D p) {
		return ((p.x - centre.x) - 2 * (p.y - centre.y)) * ALONG;
	}

	final int acrossPitch(Point2D p) {
		return ((p.x - centre.x) + 2 * (p.y - centre.y)) * ACROSS;
	}

	/** Screen x, y of the pitch point (along / ALONG, across / ACROSS). */
	final int sx(int a, int c) {
		return centre.x + ((a + c) >> 1) - cGame.camera_point.x + 66 + cGame.originX;
	}

	final int sy(int a, int c) {
		return centre.y + ((c - a) >> 2) - cGame.camera_point.y + 88 + cGame.originY;
	}

	final void line(Graphics g, int fromAlong, int fromAcross, int toAlong, int toAcross) {
		g.drawLine(sx(fromAlong, fromAcross), sy(fromAlong, fromAcross), sx(toAlong, toAcross), sy(toAlong, toAcross));
	}

	final void band(Graphics g, int from, int to, int half) {
		g.fillTriangle(sx(from, -half), sy(from, -half), sx(to, -half), sy(to, -half), sx(to, half), sy(to, half));
		g.fillTriangle(sx(from, -half), sy(from, -half), sx(from, half), sy(from, half), sx(to, half), sy(to, half));
	}

	/** Grass and lines, as seen from cGame.camera_point. */
	final void draw(Graphics g) {
		g.setClip(cGame.originX, cGame.originY, 132, 176);
		g.setColor(0x2E7D32);
		g.fillRect(cGame.originX, cGame.originY, 132, 176);
		int a = END / ALONG;
		int c = TOUCH / ACROSS;
		// mown stripes across the pitch
		g.setColor(0x388E3C);
		for (int i = -a; i < a; i += 2 * (a / 6))
			band(g, i, i + a / 6, c);
		g.setColor(0xFFFFFF);
		line(g, -a, -c, a, -c);
		line(g, -a, c, a, c);
		line(g, -a, -c, -a, c);
		line(g, a, -c, a, c);
		line(g, 0, -c, 0, c);
		for (int s = -1; s <= 1; s += 2) {
			int b = BOX / ALONG;
			int w = BOX_W / ACROSS;
			line(g, s * b, -w, s * b, w);
			line(g, s * b, -w, s * a, -w);
			line(g, s * b, w, s * a, w);
			line(g, s * (a - 78), -130, s * (a - 78), 130);
			line(g, s * (a - 78), -130, s * a, -130);
			line(g, s * (a - 78), 130, s * a, 130);
			g.fillRect(sx(s * (a - 156), 0) - 1, sy(s * (a - 156), 0), 3, 1);
		}
		// a circle of radius r on the pitch is an ellipse r / 1.41 wide and r / 2.83 high each way
		g.drawArc(sx(0, 0) - 92, sy(0, 0) - 46, 185, 93, 0, 360);
		g.fillRect(sx(0, 0) - 1, sy(0, 0), 3, 1);
	}

	/** The goal frames, over the players. */
	final void drawOverlay(Graphics g) {
		for (int i = 0; i < 2; i++) {
			if (cGame.images[17 + i] == null) continue;
			Point2D p = cGame.worldToScreen(goalImgX[i], goalImgY[i]);
			g.setClip(cGame.originX, cGame.originY, 132, 176);
			g.drawImage(cGame.images[17 + i], p.x + cGame.originX, p.y + cGame.originY, 0);
		}
	}

	final void release() {
		slots = null;
		spotX = null;
		spotY = null;
		goalImgX = null;
		goalImgY = null;
	}
}
