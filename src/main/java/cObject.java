import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A thing on the pitch: kind 0 the ball, 1 an outfield player, 2 a keeper. Positions are world
 * pixels; speeds are pixels per second. Facings run 0 (up) clockwise to 7, as Point2D.direction.
 *
 * Actions (animation tables a0, a1, a2):
 * ball 0 free, 1 at a player's feet, 2 in a keeper's hands;
 * players 0..7 stand, 8..15 run, 16..23 kick, 24..31 slide tackle, 32..39 on the ground,
 * 40..47 run (spare), 48/49 throw-in, 50/51 corner, 52/53 free kick, 54/55 penalty, 56 win,
 * 57 lose; keepers 0 holding, 1 standing, 2/3 diving to the left/right, 4 busy, 5 ready for a
 * penalty.
 */
public class cObject {
	/** steps of the eight facings, in tenths of a pixel */
	static final byte[] DX = {0, 7, 10, 7, 0, -7, -10, -7};
	static final byte[] DY = {-10, -7, 0, 7, 10, 7, 0, -7};
	/** the key the player's man saw last frame, to act once per press of '5' */
	static int heldKey = -10000;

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
	Point2D frameSize = new Point2D();
	Point2D sheetOffset = new Point2D();
	int counter;

	String name = "";
	FloatInt value = FloatInt.DEFAULT;
	byte formation = 4;
	byte dir = 4;
	/** 0..100, from value */
	int skill = 50;
	int speed = 70;
	/** position and speed with 8 fraction bits */
	int fx, fy, fz, vx, vy, vz;
	int animTime;
	/** ms to the next decision */
	int think;
	/** a slide tackle has already met the ball */
	boolean hit;
	/** a penalty taker was told to shoot */
	boolean fired;
	/** where a dribble or a run is heading */
	Point2D aim = new Point2D();
	/** ball: last frame's position, the goal it is in (6, 7 or 0), last kicker and ms since */
	int ox, oy;
	byte inGoal;
	cObject kicker;
	int kickAge;
	int spotTime;

	cObject(byte kind, int x, int y, byte spriteId) {
		this.kind = kind;
		this.spriteId = spriteId;
		pos = new Point2D(x, y);
		sync();
		ox = x;
		oy = y;
	}

	final void sync() {
		fx = pos.x << 8;
		fy = pos.y << 8;
	}

	final void setMotion(Point2D p, Point2D v) {
		pos.copy(p);
		sync();
		ox = pos.x;
		oy = pos.y;
		fz = 0;
		height = 0;
		vx = v.x << 8;
		vy = v.y << 8;
		vz = 0;
		inGoal = 0;
		kicker = null;
		spotTime = 0;
		// a line crossed on the first update is judged from here
		if (kind == 0 && cGame.world != null) cGame.world.ballAlong = cGame.world.alongPitch(pos);
	}

	final void setAction(byte a) {
		if (cGame.actionFrameCounts == null || cGame.actionFrameCounts[kind] == null) return;
		if (a < 0 || a >= cGame.actionFrameCounts[kind].length) a = 0;
		if (a != lastAction) {
			anim = 0;
			animTime = 0;
		}
		lastAction = a;
		state = a;
		if (kind == 1 && a < 48) dir = (byte)(a % 8);
		setFrame();
	}

	final void setFrame() {
		if (cGame.actionFrameCounts == null || cGame.actionFrameCounts[kind] == null) return;
		if (anim >= cGame.actionFrameCounts[kind][state]) anim = 0;
		short[] o = cGame.frameOffsets[kind][state][anim];
		byte[] s = cGame.frameSizes[kind][state][anim];
		sheetOffset.set(o[0], o[1]);
		frameSize.set(s[0] & 255, s[1] & 255);
	}

	final void animate(int dt) {
		animTime += dt;
		if (animTime >= 150) {
			animTime = 0;
			anim++;
			setFrame();
		}
	}

	/** Keepers; a null or empty name and a null value keep the ones it has. */
	final void init(byte index, byte team, byte aiMode, String name, FloatInt value) {
		this.index = index;
		this.team = team;
		this.aiMode = aiMode;
		if (name != null && name.length() > 0) this.name = name;
		if (value != null) this.value = value;
		skill = this.value.toInt();
		if (skill <= 10) skill *= 10;
		if (skill > 100) skill = 100;
		if (skill < 0) skill = 0;
		byte[] t = quad();
		speed = kind == 2 ? 70 + skill / 10 : 60 + 2 * t[0] + (skill - 50) / 5;
		if (carried != null) loseBall();
		counter = 0;
		delay = 0;
		think = 0;
		lastAction = -1;
		setAction(kind == 2 ? 1 : dir);
	}

	/** Outfield players: init, the formation (frame 4..8 of cWorld) and its slot as target. */
	final void initPlayer(byte index, byte team, byte aiMode, String name, FloatInt value, byte formation) {
		this.formation = formation >= 4 && formation <= 8 ? formation : 4;
		init(index, team, aiMode, name, value);
		if (cGame.world != null) target = cGame.world.slotPosition(team, this.formation, index);
	}

	/** The Texts.quadTable row of this side's team. */
	final byte[] quad() {
		int t = team == 0 ? cGame.teamA : cGame.teamB;
		if (t < 0 || t >= Texts.quadTable.length) t = 0;
		return Texts.quadTable[t];
	}

	/** A keeper takes the ball in hand, or lets go of it. */
	final void setHolding(boolean hold) {
		cObject b = cGame.ball;
		if (hold) {
			takeBall();
			b.speedFactor = 20;
			b.height = 12;
			b.fz = 12 << 8;
			setAction((byte)0);
			counter = 0;
		} else {
			loseBall();
			setAction((byte)1);
		}
	}

	/** On the ball: the formations' shift toward it, a third of its way from the centre. */
	final void computeOffset() {
		int p = cGame.world.alongPitch(pos) / cWorld.ALONG / 3;
		int q = cGame.world.acrossPitch(pos) / cWorld.ACROSS / 3;
		cGame.formationShiftX = (p + q) >> 1;
		cGame.formationShiftY = (q - p) >> 2;
	}

	final byte update(int key) {
		int dt = cGame.animStep;
		if (dt <= 0 || dt > 250) dt = 75;
		if (pos.x != fx >> 8 || pos.y != fy >> 8) sync();
		if (kind == 0) return ball(dt);
		animate(dt);
		if (kind == 2) keeper(key, dt);
		else {
			player(key, dt);
			enlist();
		}
		return 0;
	}

	// ---------------------------------------------------------------- ball

	/**
	 * 0 in play, 1 at rest or held on its spot, 2 / 5 over the touch line (across < 0 / > 0),
	 * 3 / 4 over the positive / negative end line, 6 / 7 in the goal at the positive / negative
	 * end (1 once it lies still in the net).
	 */
	final byte ball(int dt) {
		cWorld w = cGame.world;
		w.prevBallAlong = w.ballAlong;
		ox = pos.x;
		oy = pos.y;
		kickAge += dt;
		if (speedFactor == 0) {
			// Nobody came for the ball on its spot: in play it is free after 3 s.
			if (owner == null && cGame.mode == 8 && (spotTime += dt) > 3000) speedFactor = 20;
			w.ballAlong = w.alongPitch(pos);
			return 1;
		}
		if (owner != null) {
			if (owner.kind == 2) {
				pos.set(owner.pos.x + 3, owner.pos.y);
				fz = 12 << 8;
			} else {
				pos.set(owner.pos.x + DX[owner.dir] * 6 / 10, owner.pos.y + DY[owner.dir] * 3 / 10 + 1);
				fz = 0;
			}
			sync();
			vx = vy = vz = 0;
			if (owner.kind == 1 && (owner.state & 0xF8) == 8) animate(dt);
		} else {
			fx += vx * dt / 1000;
			fy += vy * dt / 1000;
			if (fz > 0 || vz > 0) {
				fz += vz * dt / 1000;
				vz -= (400 << 8) * dt / 1000;
				vx -= vx * dt / 4000;
				vy -= vy * dt / 4000;
				if (fz <= 0) {
					fz = 0;
					// the rebound, not the impact, decides whether it hops again
					vz = -vz * 2 / 5;
					if (vz < 60 << 8) vz = 0;
					vx = vx * 4 / 5;
					vy = vy * 4 / 5;
				}
			} else {
				vx -= vx * dt / 1250;
				vy -= vy * dt / 1250;
				if (Math.abs(vx) + Math.abs(vy) < 12 << 8) vx = vy = 0;
			}
			pos.set(fx >> 8, fy >> 8);
			if (vx != 0 || vy != 0) animate(dt);
		}
		height = fz >> 8;
		w.ballAlong = w.alongPitch(pos);
		if (cGame.mode == 8) computeOffset();
		int a = w.ballAlong;
		int c = w.acrossPitch(pos);
		if (inGoal != 0) {
			// the net holds it
			if (a > cWorld.END + 40 * cWorld.ALONG || a < -cWorld.END - 40 * cWorld.ALONG
					|| c > cWorld.POST || c < -cWorld.POST) vx = vy = 0;
			if (height > 28) {
				fz = 28 << 8;
				vz = 0;
			}
			return vx != 0 || vy != 0 || owner != null ? inGoal : 1;
		}
		if (a > cWorld.END || a < -cWorld.END) {
			int pa = w.prevBallAlong;
			if (pa <= cWorld.END && pa >= -cWorld.END && a != pa && height < 30) {
				// where it crossed the line
				int e = a > 0 ? cWorld.END : -cWorld.END;
				int pc = ((ox - w.centre.x) + 2 * (oy - w.centre.y)) * cWorld.ACROSS;
				int cc = pc + (int)((long)(c - pc) * (e - pa) / (a - pa));
				if (cc > -cWorld.POST && cc < cWorld.POST) {
					inGoal = (byte)(a > 0 ? 6 : 7);
					return inGoal;
				}
			}
			return (byte)(a > 0 ? 3 : 4);
		}
		if (c < -cWorld.TOUCH) return 2;
		if (c > cWorld.TOUCH) return 5;
		if (owner == null && vx == 0 && vy == 0 && fz == 0) return 1;
		return 0;
	}

	/** Ball: distance from (x, y) to the way it went this frame. */
	final int segDist(int x, int y) {
		int bx = pos.x - ox;
		int by = pos.y - oy;
		int lengthSq = bx * bx + by * by;
		int t = 0;
		if (lengthSq > 0) {
			t = ((x - ox) * bx + (y - oy) * by) * 256 / lengthSq;
			if (t < 0) t = 0;
			if (t > 256) t = 256;
		}
		int px = ox + bx * t / 256 - x;
		int py = oy + by * t / 256 - y;
		return Point2D.sqrt(px * px + py * py);
	}

	/** Ball speed in pixels per second. */
	final int ballSpeed() {
		return Point2D.sqrt((vx >> 8) * (vx >> 8) + (vy >> 8) * (vy >> 8));
	}

	// ---------------------------------------------------------------- possession

	final void takeBall() {
		cObject b = cGame.ball;
		if (b.owner != null && b.owner != this) b.owner.loseBall();
		b.owner = this;
		b.setAction((byte)(kind == 2 ? 2 : 1));
		b.vx = b.vy = b.vz = 0;
		b.fz = 0;
		b.height = 0;
		carried = b;
		hasControl = true;
		cGame.attacker = this;
		cGame.focusSide = team;
		cGame.playerNameText = name;
		cGame.showName = 1;
		if (kind == 1 && team == cGame.playerSide) control();
		think = 150 + cGame.nextRandom(250);
	}

	final void loseBall() {
		cObject b = cGame.ball;
		if (b != null && b.owner == this) {
			b.owner = null;
			b.setAction((byte)0);
		}
		carried = null;
		hasControl = false;
		if (cGame.attacker == this) cGame.attacker = null;
	}

	/** This man becomes the player's. */
	final void control() {
		if (cGame.controlledPlayer != null && cGame.controlledPlayer != this) cGame.controlledPlayer.aiMode = 1;
		cGame.controlledPlayer = this;
		aiMode = 0;
	}

	/** Kicks the ball toward (tx, ty) at v px/s, lifted by lift px/s. */
	final void kick(int tx, int ty, int v, int lift) {
		cObject b = cGame.ball;
		loseBall();
		b.owner = null;
		b.setAction((byte)0);
		b.speedFactor = 20;
		int d = b.pos.distanceTo(tx, ty);
		if (d == 0) d = 1;
		b.vx = ((tx - b.pos.x) << 8) / d * v;
		b.vy = ((ty - b.pos.y) << 8) / d * v;
		b.vz = lift << 8;
		b.kicker = this;
		b.kickAge = 0;
		cGame.focusSide = team;
		byte f = Point2D.direction(pos.x, pos.y, tx, ty);
		if (f >= 0) dir = f;
		counter = 0;
		if (kind == 1) setAction((byte)(16 + dir));
		else setAction((byte)4);
	}

	final void pass(cObject m) {
		int d = pos.distanceTo(m.pos.x, m.pos.y);
		// short passes roll, long ones fly
		kick(m.pos.x, m.pos.y, d * 4 / 5 + 45, d > 170 ? 110 : 0);
	}

	/** Shoots at the goal line, across offset q (pitch units) with an error by skill. */
	final void shoot(int q) {
		int e = (110 - skill) / 2;
		q += cGame.nextRandom(2 * e + 1) - e;
		pitchPoint(aim, sign() * 760, q);
		kick(aim.x, aim.y, 260 + skill, cGame.nextRandom(150));
	}

	/** Picks up a free ball that passes within reach. */
	final void pickUp() {
		cObject b = cGame.ball;
		if (carried != null || b.owner != null || b.speedFactor == 0 || b.height > 16 || b.inGoal != 0) return;
		if (b.kicker == this && b.kickAge < 300) return;
		if (b.segDist(pos.x, pos.y) > 8) return;
		if (b.ballSpeed() > 200 && cGame.nextRandom(100) > 30 + skill / 3) return;
		takeBall();
	}

	// ---------------------------------------------------------------- players

	final void player(int key, int dt) {
		cObject b = cGame.ball;
		byte m = cGame.mode;
		counter += dt;
		if (delay > 0) delay -= dt;
		if (target == b.pos && (m >= 8 && m <= 14 && m != 9 || m == 17)) {
			setPiece(key, dt);
			return;
		}
		if (m == 8 && b.speedFactor == 0 && b.owner == null && team == cGame.focusSide) {
			// a kick-off nobody was put on: the side's man nearest the ball takes it
			elect();
			if (cGame.chasers[team][1] == index && !taken()) target = b.pos;
		}
		if (state >= 48 && state < 56) stand();
		if (m < 8 || m > 14 || m == 9 || delay > 0 || b.speedFactor == 0) {
			// not playing: walk on, stand where placed, cheer or sulk
			if (state >= 56) return;
			if (state >= 24 && state < 40 && counter < 600) return;
			if (target != null && (m <= 9 || b.speedFactor == 0)) {
				pathLength = moveTo(target.x, target.y, m <= 6 ? 50 : speed, dt);
				if (pathLength == 0) stand();
			} else stand();
			return;
		}
		if (state >= 56) stand();
		if (state >= 24 && state < 32) {
			slide(dt);
			return;
		}
		if (state >= 32 && state < 40) {
			if (counter > 500) stand();
			return;
		}
		if (state >= 16 && state < 24 && counter < 150) return;
		elect();
		if (this == cGame.controlledPlayer && team == cGame.playerSide) human(key, dt);
		else computer(dt);
		pickUp();
	}

	/** Each side's man nearest the ball chases it (chasers[side] = {distance, index}). */
	final void elect() {
		short[][] g = cGame.chasers;
		if (g == null) return;
		cObject b = cGame.ball;
		int d = pos.distanceTo(b.pos.x, b.pos.y);
		if (d < g[team][0] || g[team][1] == index) {
			g[team][0] = (short)d;
			g[team][1] = index;
		}
		// when his side has not got the ball, the player's man is the one nearest it
		cObject h = cGame.controlledPlayer;
		cObject a = cGame.attacker;
		if (team == cGame.playerSide && h != this && g[team][1] == index && (a == null || a.team != team)
				&& (h == null || h.team != team || h.state >= 24 && h.state < 40
				|| h.pos.distanceTo(b.pos.x, b.pos.y) > d + 24)) control();
	}

	final void human(int key, int dt) {
		boolean fire = (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) && heldKey != Canvas.KEY_NUM5 && heldKey != Canvas.FIRE;
		heldKey = key;
		int kd = keyDir(key);
		cObject b = cGame.ball;
		if (carried != null) {
			if (fire) {
				if (cGame.world.alongPitch(pos) / cWorld.ALONG * sign() > 380) shoot(0);
				else {
					cObject mate = bestPass();
					if (mate != null) pass(mate);
					else kick(pos.x + DX[dir] * 15, pos.y + DY[dir] * 15, 190, 80);
				}
			} else if (kd >= 0) run(kd, speed * 9 / 10, dt);
			else if (cGame.arcadeControl) dribble(dt);
			else stand();
			return;
		}
		if (fire) {
			cObject a = cGame.attacker;
			if (a != null && a.team != team && pos.distanceTo(a.pos.x, a.pos.y) < 34) tackle(a.pos.x, a.pos.y);
			else tackle(pos.x + DX[dir], pos.y + DY[dir]);
		} else if (kd >= 0) run(kd, speed, dt);
		else if (cGame.arcadeControl) chase(dt);
		else stand();
	}

	final void computer(int dt) {
		cObject a = cGame.attacker;
		if (carried != null) {
			think -= dt;
			if (think <= 0) {
				think = 250 + cGame.nextRandom(250);
				if (decide()) return;
			}
			dribble(dt);
			return;
		}
		short[][] g = cGame.chasers;
		boolean chaser = g != null && g[team][1] == index && (a == null || a.team != team)
				&& (team != cGame.playerSide || cGame.controlledPlayer == null || cGame.controlledPlayer.team != team);
		if (!chaser) {
			slot(aim);
			if (moveTo(aim.x, aim.y, speed * 4 / 5, dt) < 6) stand();
			return;
		}
		if (a != null && a.team != team && a.kind == 1) {
			int d = pos.distanceTo(a.pos.x, a.pos.y);
			think -= dt;
			if (d < 22 && think <= 0) {
				think = 400;
				// a man standing on the ball is easier to tackle
				if (cGame.nextRandom(100) < (a.state < 8 ? 20 : 6) + skill / 8) {
					tackle(a.pos.x + DX[a.dir], a.pos.y + DY[a.dir]);
					return;
				}
			}
			moveTo(a.pos.x + DX[a.dir] / 2, a.pos.y + DY[a.dir] / 2, speed, dt);
			return;
		}
		if (a != null && a.team != team) {
			// the other keeper has it: back to the slot
			slot(aim);
			moveTo(aim.x, aim.y, speed * 4 / 5, dt);
			return;
		}
		chase(dt);
	}

	/** A computer player with the ball: shoot, pass, or keep going. */
	final boolean decide() {
		cWorld w = cGame.world;
		int p = w.alongPitch(pos) / cWorld.ALONG * sign();
		int q = w.acrossPitch(pos) / cWorld.ACROSS;
		if (p > 430 && q > -280 && q < 280 && cGame.nextRandom(100) < 50 + (p - 430) / 3) {
			shoot(cGame.nextRandom(2) == 0 ? -30 : 30);
			return true;
		}
		cObject o = nearest(team == 0 ? cGame.teamBPlayers : cGame.teamAPlayers, pos);
		int od = o == null ? 1000 : pos.distanceTo(o.pos.x, o.pos.y);
		if (od < 28 && cGame.nextRandom(100) < 65 || cGame.nextRandom(100) < 20) {
			cObject mate = bestPass();
			if (mate != null) {
				pass(mate);
				return true;
			}
		}
		// toward the goal, round the nearest opponent
		int aq = q * 2 / 3;
		if (o != null && od < 45) aq = q + (w.acrossPitch(o.pos) > w.acrossPitch(pos) ? -160 : 160);
		if (aq > 420) aq = 420;
		if (aq < -420) aq = -420;
		pitchPoint(aim, sign() * (cWorld.END / cWorld.ALONG), aq);
		return false;
	}

	final void dribble(int dt) {
		// the arcade man runs to the edge of the box and waits there for '5'
		if (aim.x == 0 && aim.y == 0 || cGame.arcadeControl && this == cGame.controlledPlayer) pitchPoint(aim, sign() * 480, 0);
		if (moveTo(aim.x, aim.y, speed * 17 / 20, dt) == 0) stand();
	}

	/** Runs to where the ball will be. */
	final void chase(int dt) {
		cObject b = cGame.ball;
		int t = pos.distanceTo(b.pos.x, b.pos.y) * 1000 / speed;
		if (t > 800) t = 800;
		moveTo(b.pos.x + (b.vx >> 8) * t / 1000, b.pos.y + (b.vy >> 8) * t / 1000, speed, dt);
	}

	/** The mate to pass to, or null. */
	final cObject bestPass() {
		cObject[] mine = team == 0 ? cGame.teamAPlayers : cGame.teamBPlayers;
		cObject[] them = team == 0 ? cGame.teamBPlayers : cGame.teamAPlayers;
		cWorld w = cGame.world;
		int myP = w.alongPitch(pos) / cWorld.ALONG;
		cObject best = null;
		int bestScore = -100000;
		for (int i = 0; i < mine.length; i++) {
			cObject m = mine[i];
			if (m == this) continue;
			int dx = m.pos.x - pos.x;
			int dy = m.pos.y - pos.y;
			int d = Point2D.sqrt(dx * dx + dy * dy);
			if (d < 30 || d > 320) continue;
			int score = (w.alongPitch(m.pos) / cWorld.ALONG - myP) * sign() - d / 3 + cGame.nextRandom(40);
			cObject o = nearest(them, m.pos);
			if (o != null && o.pos.distanceTo(m.pos.x, m.pos.y) < 25) score -= 100;
			// an opponent near the line of the pass
			for (int j = 0; j < them.length; j++) {
				int ex = them[j].pos.x - pos.x;
				int ey = them[j].pos.y - pos.y;
				int t = (ex * dx + ey * dy) * 256 / (d * d);
				if (t <= 0 || t >= 256) continue;
				int px = ex - dx * t / 256;
				int py = ey - dy * t / 256;
				if (px * px + py * py < 14 * 14) score -= 300;
			}
			if (score > bestScore) {
				bestScore = score;
				best = m;
			}
		}
		return bestScore < -250 ? null : best;
	}

	static final cObject nearest(cObject[] pool, Point2D p) {
		cObject best = null;
		int bd = 100000;
		for (int i = 0; i < pool.length; i++) {
			int d = pool[i].pos.distanceTo(p.x, p.y);
			if (d < bd) {
				bd = d;
				best = pool[i];
			}
		}
		return best;
	}

	final void tackle(int tx, int ty) {
		byte f = Point2D.direction(pos.x, pos.y, tx, ty);
		if (f >= 0) dir = f;
		setAction((byte)(24 + dir));
		counter = 0;
		hit = false;
	}

	/** A slide tackle: wins the ball, misses, or fouls. */
	final void slide(int dt) {
		if (counter > 350) {
			setAction((byte)(32 + dir));
			counter = 0;
			return;
		}
		move(DX[dir] * speed * 17 * 256 / 100, DY[dir] * speed * 17 * 256 / 100, dt);
		cObject b = cGame.ball;
		if (b.owner == null) {
			if (b.height < 16 && b.segDist(pos.x, pos.y) < 10 && b.speedFactor != 0) {
				takeBall();
				stand();
			}
			return;
		}
		cObject a = b.owner;
		if (hit || a.team == team || a.kind != 1 || pos.distanceTo(b.pos.x, b.pos.y) > 11) return;
		hit = true;
		int r = cGame.nextRandom(100);
		if (r < 45 + (skill - a.skill) / 2) {
			a.loseBall();
			takeBall();
			stand();
		} else if (r > 90) {
			// foul: free kick, or a penalty when it happens in the tackler's own box
			cWorld w = cGame.world;
			int along = w.alongPitch(a.pos) * (team == 0 ? -1 : 1);
			int across = w.acrossPitch(a.pos);
			cGame.pendingKick = (byte)(along > cWorld.BOX && across > -cWorld.BOX_W && across < cWorld.BOX_W ? 2 : 1);
			cGame.restartPoint.copy(b.pos);
			cGame.focusSide = a.team;
			a.setAction((byte)(32 + a.dir));
			a.counter = 0;
		}
	}

	/**
	 * The set-piece taker (target is the ball's own position): takes the ball on its spot,
	 * aims (the player moves restartPoint with the keys; penalties aim at lastBallPoint) and kicks.
	 */
	final void setPiece(int key, int dt) {
		cObject b = cGame.ball;
		byte m = cGame.mode;
		boolean human = team == cGame.playerSide;
		boolean fire = false;
		int kd = -1;
		if (human) {
			fire = (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) && heldKey != Canvas.KEY_NUM5 && heldKey != Canvas.FIRE;
			heldKey = key;
			kd = keyDir(key);
		}
		if (b.speedFactor != 0 && b.owner != this || b.owner != null && b.owner != this) {
			// the ball is in play, or another man has it
			done();
			return;
		}
		boolean penalty = m == 11 || m == 17 || state == 54 || state == 55;
		int s = sign();
		if (penalty && b.owner != this) {
			pitchPoint(aim, s * (cWorld.END / cWorld.ALONG), 0);
			byte f = Point2D.direction(b.pos.x, b.pos.y, aim.x, aim.y);
			if (f >= 0) {
				if (pos.distanceTo(b.pos.x, b.pos.y) < 3) {
					// put on the spot: a step back for the run-up
					pos.set(b.pos.x - DX[f] * 44 / 10, b.pos.y - DY[f] * 44 / 10);
					sync();
					fired = false;
				}
				// a shot asked for during the run-up is kept
				if (fire) fired = true;
				// the run-up ends just behind the ball
				if (moveTo(b.pos.x - DX[f] * 7 / 10, b.pos.y - DY[f] * 7 / 10, speed, dt) > 0) return;
			}
		}
		if (b.owner != this && pos.distanceTo(b.pos.x, b.pos.y) > 12) {
			moveTo(b.pos.x, b.pos.y, speed, dt);
			return;
		}
		if (penalty) {
			if (b.owner != this) {
				byte f = Point2D.direction(pos.x, pos.y, aim.x, aim.y);
				if (state < 48 && f >= 0) setAction(f);
				if (human ? fired : counter > 1200) {
					takeBall();
					setAction((byte)(team == 0 ? 55 : 54));
					counter = 0;
					fired = false;
				}
				return;
			}
			// kicked on the next update: the take has shown the ball owned for a frame
			if (human) aim.copy(cGame.lastBallPoint);
			else {
				int q = cGame.nextRandom(10) == 0 ? 0 : 28 + cGame.nextRandom(22);
				pitchPoint(aim, s * 760, cGame.nextRandom(2) == 0 ? q : -q);
			}
			kick(aim.x, aim.y, 330, cGame.nextRandom(70));
			done();
			return;
		}
		if (b.owner != this) {
			takeBall();
			counter = 0;
			if (state < 48) {
				int c = cGame.world.acrossPitch(pos);
				if (m == 12) setAction((byte)(c < 0 ? 48 : 49));
				else if (m == 13) setAction((byte)(c > 0 ? 50 : 51));
				else if (m == 10) setAction((byte)(team == 0 ? 53 : 52));
			}
		}
		if (m == 10 || m == 13) behind(cGame.restartPoint);
		cObject mate = null;
		if (human) {
			if (kd >= 0 && m != 8) {
				Point2D a = cGame.restartPoint;
				a.x += DX[kd] * 3 / 10;
				a.y += DY[kd] * 3 / 10;
				// the aim stays inside the lines
				int p = cGame.world.alongPitch(a) / cWorld.ALONG;
				int q = cGame.world.acrossPitch(a) / cWorld.ACROSS;
				if (p > 740 || p < -740 || q > 486 || q < -486)
					pitchPoint(a, Math.max(-740, Math.min(740, p)), Math.max(-486, Math.min(486, q)));
			}
			if (!fire) return;
			if (m != 8 && cGame.restartPoint.distanceTo(b.pos.x, b.pos.y) > 16) aim.copy(cGame.restartPoint);
			else {
				mate = bestPass();
				if (mate == null) mate = nearest(team == 0 ? cGame.teamAPlayers : cGame.teamBPlayers, b.pos);
			}
		} else {
			if (counter < 1000) return;
			int p = cGame.world.alongPitch(b.pos) / cWorld.ALONG * s;
			if (m == 10 && p > 440) {
				shoot(cGame.nextRandom(2) == 0 ? -36 : 36);
				done();
				return;
			}
			if (m == 13) pitchPoint(aim, s * (600 + cGame.nextRandom(100)), cGame.nextRandom(200) - 100);
			else {
				mate = bestPass();
				if (mate == null) mate = nearest(team == 0 ? cGame.teamAPlayers : cGame.teamBPlayers, b.pos);
			}
		}
		if (mate == this) mate = null;
		if (mate != null) aim.copy(mate.pos);
		int d = b.pos.distanceTo(aim.x, aim.y);
		if (m == 12) {
			// thrown from above the head
			kick(aim.x, aim.y, Math.min(d + 40, 200), 90);
			b.fz = 20 << 8;
		} else if (m == 13) kick(aim.x, aim.y, d * 3 / 4 + 60, 170);
		else kick(aim.x, aim.y, d * 4 / 5 + 45, d > 170 ? 110 : 0);
		done();
	}

	/** Stands just behind the ball, facing p. */
	final void behind(Point2D p) {
		cObject b = cGame.ball;
		byte f = Point2D.direction(b.pos.x, b.pos.y, p.x, p.y);
		if (f < 0) return;
		dir = f;
		pos.set(b.pos.x - DX[f] * 7 / 10, b.pos.y - DY[f] * 7 / 10);
		sync();
	}

	/** Someone is already on the ball's spot. */
	static final boolean taken() {
		for (int i = 0; i < 10; i++)
			if (cGame.teamAPlayers[i].target == cGame.ball.pos || cGame.teamBPlayers[i].target == cGame.ball.pos) return true;
		return false;
	}

	/** The set piece is taken: target goes back to the slot. */
	final void done() {
		target = cGame.world.slotPosition(team, formation, index);
	}

	// ---------------------------------------------------------------- keepers

	final void keeper(int key, int dt) {
		cObject b = cGame.ball;
		cWorld w = cGame.world;
		counter += dt;
		int s = team == 0 ? -1 : 1;
		if (carried != null) {
			if (state != 0) setAction((byte)0);
			if (counter > 1400 && cGame.mode == 8) distribute();
			return;
		}
		boolean free = b.owner == null && b.speedFactor != 0;
		switch (state) {
		case 5:
			// a penalty: on the line until the kick, then a dive
			if (free && (b.vx != 0 || b.vy != 0)) {
				int q = crossing(s);
				int kd = team == cGame.playerSide ? keyDir(key) : -1;
				int go;
				if (kd > 0 && kd < 4) go = 1;
				else if (kd > 4) go = -1;
				else if (kd == 0 || kd == 4 || cGame.nextRandom(100) < 35 + skill / 4) go = q > 16 ? 1 : q < -16 ? -1 : 0;
				else go = cGame.nextRandom(3) - 1;
				dive(go);
			} else {
				pitchPoint(aim, s * 742, 0);
				pos.copy(aim);
				sync();
			}
			return;
		case 2:
		case 3:
			if (counter < 320) move((state == 2 ? -152 : 152) << 8, (state == 2 ? -76 : 76) << 8, dt);
			save(true);
			if (counter > 900) setAction((byte)1);
			return;
		case 4:
			if (free && inBox(b.pos, s) && b.ballSpeed() < 90) {
				moveTo(b.pos.x, b.pos.y, speed, dt);
				save(false);
			} else if (target == null || moveTo(target.x, target.y, speed, dt) == 0) setAction((byte)1);
			return;
		}
		if (state != 1) setAction((byte)1);
		// between the ball and the middle of the goal
		int bp = w.alongPitch(b.pos) / cWorld.ALONG;
		int bq = w.acrossPitch(b.pos) / cWorld.ACROSS;
		int kp = s * 722 + (bp - s * 722) / 10;
		if (kp * s < 650) kp = s * 650;
		int kq = bq / 5;
		if (kq > 44) kq = 44;
		if (kq < -44) kq = -44;
		pitchPoint(aim, kp, kq);
		moveTo(aim.x, aim.y, speed, dt);
		if (!free) {
			cObject a = cGame.attacker;
			think -= dt;
			if (a != null && a.team != team && inBox(a.pos, s) && pos.distanceTo(a.pos.x, a.pos.y) < 16 && think <= 0) {
				think = 400;
				if (cGame.nextRandom(100) < 35) {
					a.loseBall();
					setHolding(true);
				}
			}
			return;
		}
		if (save(false)) return;
		if (((b.vx - 2 * b.vy) >> 8) * s > 40 && pos.distanceTo(b.pos.x, b.pos.y) < 110) {
			int q = crossing(s);
			int myQ = w.acrossPitch(pos) / cWorld.ACROSS;
			if (q > -cWorld.POST / cWorld.ACROSS - 20 && q < cWorld.POST / cWorld.ACROSS + 20 && Math.abs(q - myQ) > 18)
				dive(q > myQ ? 1 : -1);
		} else if (inBox(b.pos, s) && b.ballSpeed() < 90) {
			cObject o = nearest(team == 0 ? cGame.teamBPlayers : cGame.teamAPlayers, b.pos);
			if (o == null || o.pos.distanceTo(b.pos.x, b.pos.y) > pos.distanceTo(b.pos.x, b.pos.y)) {
				setAction((byte)4);
				counter = 0;
			}
		}
	}

	/** Across (pitch units) where the ball will cross the goal line at end s. */
	final int crossing(int s) {
		cObject b = cGame.ball;
		cWorld w = cGame.world;
		int vp = (b.vx - 2 * b.vy) >> 8;
		int vq = (b.vx + 2 * b.vy) >> 8;
		int bq = w.acrossPitch(b.pos) / cWorld.ACROSS;
		if (vp == 0) return bq;
		return bq + vq * (s * (cWorld.END / cWorld.ALONG) - w.alongPitch(b.pos) / cWorld.ALONG) / vp;
	}

	/** go -1 dives to the left, 1 to the right, 0 stays up. */
	final void dive(int go) {
		counter = 0;
		if (go == 0) setAction((byte)1);
		else setAction((byte)(go < 0 ? 2 : 3));
	}

	/** Catches or pushes away a ball within reach. */
	final boolean save(boolean diving) {
		cObject b = cGame.ball;
		if (b.owner != null || b.speedFactor == 0 || b.height > 32 || b.inGoal != 0) return false;
		if (b.kicker == this && b.kickAge < 400) return false;
		if (b.segDist(pos.x, pos.y - 4) > 10 + skill / 8 + (diving ? 6 : 0)) return false;
		if (cGame.nextRandom(100) < 60 + skill / 3 - b.ballSpeed() / 12) {
			setHolding(true);
			return true;
		}
		// parried: back out and to one side
		int k = cGame.nextRandom(121) - 60;
		b.vx = -b.vx / 5 + (2 * k << 8);
		b.vy = -b.vy / 5 + (k << 8);
		b.vz = 60 << 8;
		b.kicker = this;
		b.kickAge = 0;
		cGame.focusSide = team;
		return true;
	}

	/** After holding the ball: throw it to a free mate, or kick it long. */
	final void distribute() {
		cObject[] mine = team == 0 ? cGame.teamAPlayers : cGame.teamBPlayers;
		cObject[] them = team == 0 ? cGame.teamBPlayers : cGame.teamAPlayers;
		cObject best = null;
		int bestScore = 0;
		for (int i = 0; i < mine.length; i++) {
			int d = pos.distanceTo(mine[i].pos.x, mine[i].pos.y);
			if (d < 50 || d > 260) continue;
			int score = nearest(them, mine[i].pos).pos.distanceTo(mine[i].pos.x, mine[i].pos.y) + cGame.nextRandom(30);
			if (score > bestScore) {
				bestScore = score;
				best = mine[i];
			}
		}
		cGame.ball.fz = 12 << 8;
		if (best != null && bestScore > 40) {
			int d = pos.distanceTo(best.pos.x, best.pos.y);
			kick(best.pos.x, best.pos.y, d * 4 / 5 + 50, d > 150 ? 120 : 40);
		} else {
			pitchPoint(aim, 0, cGame.nextRandom(400) - 200);
			kick(aim.x, aim.y, 280, 190);
		}
	}

	// ---------------------------------------------------------------- moving

	/** 1 if this side attacks the positive end, -1 if the negative one. */
	final int sign() {
		return team == 0 ? 1 : -1;
	}

	static final boolean inBox(Point2D p, int end) {
		int a = cGame.world.alongPitch(p) * end;
		int c = cGame.world.acrossPitch(p);
		return a > cWorld.BOX && c > -cWorld.BOX_W && c < cWorld.BOX_W;
	}

	/** The world point at pitch units p along, q across. */
	static final void pitchPoint(Point2D out, int p, int q) {
		out.set(cGame.world.centre.x + (p + q) / 2, cGame.world.centre.y + (q - p) / 4);
	}

	/** Where a computer player stands: its slot, shifted toward the ball and up while attacking. */
	final void slot(Point2D out) {
		cWorld w = cGame.world;
		out.set(w.slots[formation][index][0], w.slots[formation][index][1]);
		if (team == 1) out.set(2 * w.centre.x - out.x, 2 * w.centre.y - out.y);
		int dx = out.x + cGame.formationShiftX - w.centre.x;
		int dy = out.y + cGame.formationShiftY - w.centre.y;
		int p = dx - 2 * dy;
		int q = dx + 2 * dy;
		cObject a = cGame.attacker;
		p += sign() * (a == null ? 60 : a.team == team ? 200 : 0);
		if (p > 700) p = 700;
		if (p < -700) p = -700;
		if (q > 460) q = 460;
		if (q < -460) q = -460;
		pitchPoint(out, p, q);
	}

	/** Moves by (mx, my) px per second, scaled by 256, kept near the pitch. */
	final void move(int mx, int my, int dt) {
		fx += mx * dt / 1000;
		fy += my * dt / 1000;
		int x = fx >> 8;
		int y = fy >> 8;
		cWorld w = cGame.world;
		int p = (x - w.centre.x) - 2 * (y - w.centre.y);
		int q = (x - w.centre.x) + 2 * (y - w.centre.y);
		if (p > 820 || p < -820 || q > 560 || q < -560) {
			fx = pos.x << 8;
			fy = pos.y << 8;
			return;
		}
		pos.set(x, y);
	}

	/** Runs in facing kd. */
	final void run(int kd, int v, int dt) {
		move(DX[kd] * v * 256 / 10, DY[kd] * v * 256 / 10, dt);
		setAction((byte)(8 + kd));
	}

	/** Goes toward (tx, ty) at v px/s; returns the distance left. */
	final int moveTo(int tx, int ty, int v, int dt) {
		int d = pos.distanceTo(tx, ty);
		if (d == 0) return 0;
		int step = v * dt / 1000 + 1;
		byte f = Point2D.direction(pos.x, pos.y, tx, ty);
		if (step >= d) {
			pos.set(tx, ty);
			sync();
		} else {
			fx += ((tx - pos.x) << 8) / d * v * dt / 1000;
			fy += ((ty - pos.y) << 8) / d * v * dt / 1000;
			pos.set(fx >> 8, fy >> 8);
		}
		if (kind == 1 && f >= 0) setAction((byte)(8 + f));
		return pos.distanceTo(tx, ty);
	}

	/** Stands, facing the ball. */
	final void stand() {
		cObject b = cGame.ball;
		byte f = b == null ? -1 : Point2D.direction(pos.x, pos.y, b.pos.x, b.pos.y);
		if (f < 0) f = dir;
		if (kind == 1) setAction(f);
	}

	/** '1'..'9' and the arrows as a facing 0..7, or -1. */
	static final int keyDir(int key) {
		switch (key) {
		case Canvas.KEY_NUM2:
		case Canvas.UP:
			return 0;
		case Canvas.KEY_NUM3:
			return 1;
		case Canvas.KEY_NUM6:
		case Canvas.RIGHT:
			return 2;
		case Canvas.KEY_NUM9:
			return 3;
		case Canvas.KEY_NUM8:
		case Canvas.DOWN:
			return 4;
		case Canvas.KEY_NUM7:
			return 5;
		case Canvas.KEY_NUM4:
		case Canvas.LEFT:
			return 6;
		case Canvas.KEY_NUM1:
			return 7;
		}
		return -1;
	}

	/** Into the draw list while in view: {index, y, team}. */
	final void enlist() {
		short[][] r = cGame.drawList;
		if (r == null || !cGame.isInView(pos)) return;
		int i = 0;
		while (i < cGame.drawCount && (r[i][0] != index || r[i][2] != team)) i++;
		if (i == cGame.drawCount) {
			if (i >= r.length) return;
			cGame.drawCount++;
		}
		r[i][0] = index;
		r[i][1] = (short)pos.y;
		r[i][2] = team;
	}

	final void draw(Graphics g) {
		if (frameSize.x == 0) return;
		Point2D s = cGame.worldToScreen(pos.x, pos.y);
		s.x += cGame.originX;
		s.y += cGame.originY;
		g.setClip(cGame.originX, cGame.originY, 132, 176);
		if (kind == 0) {
			// shadow on the grass
			g.setColor(0x1B4D1F);
			g.fillArc(s.x - 3, s.y - 1, 7, 3, 0, 360);
			cGame.drawSpriteWithOffset(g, spriteId, pos.x, pos.y - height - 3, frameSize, sheetOffset);
			return;
		}
		if (this == cGame.controlledPlayer) {
			// the player's man
			g.setColor(0xFFEB3B);
			g.drawArc(s.x - 7, s.y - 3, 14, 6, 0, 360);
		}
		cGame.drawSpriteWithOffset(g, spriteId, pos.x, pos.y - (frameSize.y >> 1) + 1, frameSize, sheetOffset);
	}

	final void release() {
		pos = null;
		target = null;
		carried = null;
		owner = null;
		kicker = null;
		frameSize = null;
		sheetOffset = null;
		aim = null;
	}
}
