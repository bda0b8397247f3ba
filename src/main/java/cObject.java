import javax.microedition.lcdui.Graphics;

/**
 * A thing on the pitch: kind 0 the ball, 1 an outfield player, 2 a keeper.
 */
public class cObject {
	Point2D pos;
	Point2D target;
	byte state;
	byte lastAction = -1;
	int height;
	int pathLength;
	boolean captain;
	cObject carried;
	boolean hasControl;
	cObject owner;
	byte kind;
	byte index;
	byte team;
	byte aiMode = 1;
	int delay;
	byte anim;
	byte defaultAnim;
	int speedFactor = 20;
	byte spriteId;
	Point2D frame = new Point2D();
	Point2D flip = new Point2D();
	int counter;

	String name = "";
	FloatInt value = FloatInt.DEFAULT;
	byte formation;
	/** position and speed, 8 fraction bits; speed per second */
	int fx, fy, fz, vx, vy, vz;
	int animTime;

	cObject(byte kind, int x, int y, byte spriteId) {
		this.kind = kind;
		this.spriteId = spriteId;
		pos = new Point2D(x, y);
		fx = x << 8;
		fy = y << 8;
	}

	final void setMotion(Point2D p, Point2D v) {
		pos.copy(p);
		fx = p.x << 8;
		fy = p.y << 8;
		fz = 0;
		height = 0;
		vx = v.x << 8;
		vy = v.y << 8;
		vz = 0;
	}

	final void setAction(byte a) {
		if (a != lastAction) {
			anim = 0;
			animTime = 0;
		}
		lastAction = a;
		state = a;
		setFrame();
	}

	final void setFrame() {
		if (cGame.levelCounts == null || cGame.levelCounts[kind] == null) return;
		if (anim >= cGame.levelCounts[kind][state]) anim = 0;
		short[] o = cGame.mapHeights[kind][state][anim];
		byte[] s = cGame.mapData[kind][state][anim];
		flip.set(o[0], o[1]);
		frame.set(s[0] & 255, s[1] & 255);
	}

	final void init(byte index, byte team, byte aiMode, String name, FloatInt value) {
		this.index = index;
		this.team = team;
		this.aiMode = aiMode;
		if (name != null && name.length() > 0) this.name = name;
		if (value != null) this.value = value;
		carried = null;
		hasControl = false;
		counter = 0;
		delay = 0;
		lastAction = -1;
		setAction((byte)(kind == 2 ? 1 : 0));
	}

	final void initPlayer(byte index, byte team, byte aiMode, String name, FloatInt value, byte formation) {
		this.formation = formation;
		init(index, team, aiMode, name, value);
	}

	final void setHolding(boolean hold) {
		cObject b = cGame.ball;
		if (hold) {
			carried = b;
			b.owner = this;
			b.speedFactor = 20;
			b.setAction((byte)2);
			cGame.attacker = this;
			setAction((byte)0);
			counter = 0;
		} else {
			carried = null;
			b.owner = null;
			b.setAction((byte)0);
			if (cGame.attacker == this) cGame.attacker = null;
			setAction((byte)1);
		}
	}

	/** The formation's shift toward the ball. */
	final void computeOffset() {
		cGame.hitCount = (pos.x - cGame.world.centre.x) / 3;
		cGame.eventCounter = (pos.y - cGame.world.centre.y) / 3;
	}

	final byte update(int key) {
		int dt = cGame.animStep;
		animTime += dt;
		if (animTime > 150) {
			animTime = 0;
			anim++;
			setFrame();
		}
		if (kind == 0) return updateBall(dt);
		if (target != null) {
			pathLength = pos.distanceTo(target.x, target.y);
			if (pathLength > 0) {
				int step = 60 * dt / 1000 + 1;
				if (step >= pathLength) pos.copy(target);
				else {
					pos.x += (target.x - pos.x) * step / pathLength;
					pos.y += (target.y - pos.y) * step / pathLength;
				}
				pathLength = pos.distanceTo(target.x, target.y);
			}
		}
		if (kind == 1 && cGame.isInView(pos) && cGame.areaCount < cGame.areaBounds.length) {
			short[] r = cGame.areaBounds[cGame.areaCount++];
			r[0] = index;
			r[1] = (short)pos.y;
			r[2] = team;
		}
		return 0;
	}

	final byte updateBall(int dt) {
		cGame.world.prevBallX = cGame.world.ballX;
		if (speedFactor != 0) {
			if (owner != null) {
				fx = owner.pos.x << 8;
				fy = owner.pos.y << 8;
				vx = vy = 0;
			}
			fx += vx * dt / 1000;
			fy += vy * dt / 1000;
			vx -= vx * dt / 1000;
			vy -= vy * dt / 1000;
			pos.set(fx >> 8, fy >> 8);
		}
		cGame.world.ballX = cGame.world.alongPitch(pos);
		if (speedFactor == 0) return 1;
		int a = cGame.world.ballX;
		int c = cGame.world.acrossPitch(pos);
		if (a > cWorld.END) return (byte)(c > -cWorld.POST && c < cWorld.POST ? 6 : 3);
		if (a < -cWorld.END) return (byte)(c > -cWorld.POST && c < cWorld.POST ? 7 : 4);
		if (c < -cWorld.TOUCH) return 2;
		if (c > cWorld.TOUCH) return 5;
		if (owner == null && Math.abs(vx) < 256 && Math.abs(vy) < 256) return 1;
		return 0;
	}

	final void draw(Graphics g) {
		cGame.drawSpriteWithOffset(g, spriteId, pos.x, pos.y - height - (frame.y >> 1), frame, flip);
	}

	final void release() {
		pos = null;
		target = null;
		carried = null;
		owner = null;
		frame = null;
		flip = null;
	}
}
