import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * A Canvas that keeps all game state in static fields. drawScreen2 advances the current mode by
 * one frame.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
	static Liga league;
	static cGame instance;
	static byte prevState;
	static byte nextState;
	static byte mode; // current screen mode
	static byte targetSeq = 0; // sub-step of the penalty and league screens
	static Point2D point; // camera position
	static Random random = null; // randomizer
	static RecordStore recordStore = null; // store for saving data
	static boolean flags[];
	static int lastKey;
	static int counters[];
	static final byte advanceWidths[] = { 8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6 };
	static final byte glyphAdvances[] = { 14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17, 15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12 };
	static Image images[];
	static int frameCount = 0;
	static Player musicPlayer; // MIDI player for background music
	static int currentTrack = -1; // currently playing music track
	static boolean redrawFlag = true;
	static byte menuFlag = 0; // frames spent in the current mode, capped at 10
	static byte menuCursor = 0;
	static short playIndex = -1;
	static short originX;
	static short originY;
	static short originX2;
	static short originY2;
	static short animStep;
	static short animCounter;
	static byte[][] levelCounts;
	static byte[][][][] mapData;
	static short[][][][] mapHeights;
	static boolean knockoutMatch = false;
	static byte daysInRound; // match length chosen in the menu
	static byte halfLimit; // minute at which the current half ends
	static byte minutes;
	static byte seconds;
	static byte gameType = -1; // 0 league, 1 single match, 2 penalties
	static byte playerSide = 0;
	static byte matchGoals[];
	static String matchSeries = null; // score text, rebuilt when null
	static byte textPixelH;
	static byte teamA;
	static byte teamB;
	static byte teamALevel = 5;
	static byte teamBLevel = 4;
	static byte teamASprite;
	static byte teamBSprite;
	static boolean playing = true;
	static int hitCount = 0;
	static int eventCounter = 0;
	static cWorld world = null; // active playfield
	static cObject ball;
	static byte ballE;
	static cObject leftHead; // player under control
	static cObject attacker;
	static cObject leadPlayers[];
	static cObject itemPool[]; // home players
	static cObject npcPool[]; // away players
	static cObject keepers[];
	static cObject focusObj; // home keeper
	static cObject goalB; // away keeper
	static byte spriteCount;
	static short[][] spriteBox;
	static short[][] goalBoxes;
	static boolean needSort;
	static short boxTimer;
	static Point2D posA;
	static Point2D posB;
	static byte focusSide;
	/**
	 * A restart queued during play: 1 leads to state 10, other non-zero values to state 11, and 0
	 * means none.
	 */
	static byte pendingKick = 0;
	static byte penaltyRound;
	/**
	 * Per pair of kicks and per side: 1 scored, 0 missed, -1 not taken.
	 */
	static byte[][] penaltyResults;
	/**
	 * -1 means no season in progress.
	 */
	static byte leagueRound = -1;
	/**
	 * Slot 0 holds the player's team; the other slots are shuffled when a season starts.
	 */
	static byte[] leagueTeams;
	/**
	 * 20 teams by 7 stats, indexed like leagueTeams.
	 */
	static byte[][] leagueTable;
	static boolean newLeague;
	static String playerNameText;
	static byte dialogStep;
	static byte fontHeight = -1;
	static byte scrollRow = 0;
	static byte scrollCol = 0;
	static byte ownFixture;
	static String homeSquadData = "";
	static String awaySquadData = "";
	static short[] roundData;
	/**
	 * Per fixture: two leagueTeams indexes, then two scores that are shown blank when -1.
	 */
	static byte[][] fixtures;
	static byte soundMode = 0;
	static String teamText = ""; // message currently shown
	static Vector rankingOrder = null;

	/**
	 * Runs one frame of the mode state machine. flush allows drawing. Most modes draw only when
	 * redrawFlag is also set and then clear it, so a frame without flush leaves the redraw
	 * pending.
	 */
	public static final void drawScreen2(Graphics g, boolean flush) throws Exception {
		// Every mode treats menuFlag 1 as its entry frame. The cap keeps the byte from wrapping
		// when a mode lasts long. The increment happens first, so code that sets menuFlag to 0 or
		// 1 chooses which case runs on the next frame.
		if (menuFlag < 10) menuFlag++;
		spriteCount = 0;

		switch (mode) {
		case 0: // loading screen
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
				ensureImageLoaded(34);
				ensureImageLoaded(19);
				ensureImageLoaded(11);
				redrawFlag = true;
				break;
			case 3:
			case 4:
				redrawFlag = true;
				break;
			default:
				teamA = -1;
				teamB = -1;
				teamALevel = -1;
				teamBLevel = -1;
				switch (gameType) {
				case 0:
					// A league with a round under way (leagueRound not -1) returns to the league
					// table instead of team selection.
					if (leagueRound == -1) {
						resetToState((byte)1);
						break;
					}
					resetToState((byte)19);
					break;
				default:
					resetToState((byte)1);
					break;
				}
				break;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawProgressBar(g, 5, 0, true, getText(4, 2, -1, -1));
			}
			break;

		case 1: // team selection
			switch (gameType) {
			case 0:
				// runMenu returns -1 until a team is picked. In a league only the player's team is
				// chosen; leagueRound -1 lets the table screen's increment reach round 0, where
				// the team order is drawn.
				teamA = (byte)runMenu(g, flush);
				if (teamA != -1) {
					leagueRound = -1;
					resetToState((byte)19);
					return;
				}
				break;
			default:
				// Each team is asked for only while it is still -1, so a pick from an earlier
				// frame is kept; both may be settled in the same frame.
				if (teamA == -1) teamA = (byte)runMenu(g, flush);
				if (teamB == -1) teamB = (byte)runMenu(g, flush);
				if (teamA != -1 && teamB != -1) {
					switch (gameType) {
					case 1:
						resetToState((byte)2);
						return;
					// Penalties take both levels from column 3 of Texts.quadTable and skip the
					// level, length and option screens.
					case 2:
						teamALevel = Texts.quadTable[teamA][3];
						teamBLevel = Texts.quadTable[teamB][3];
						resetToState((byte)5);
						break;
					}
					return;
				}
				break;
			}
			break;

		case 2: // skill level selection
			// On entry the team banners are shown. menuFlag is put back to 0 each frame, so this
			// branch repeats until a key is handled. Confirm sets menuFlag to 1, so the next frame
			// reaches case 2 and opens the level list.
			if (menuFlag == 1) {
				menuFlag = 0;
				redrawFlag = true;
				// Key values 1, 2, 5, 6 and 8 equal Canvas.UP, LEFT, RIGHT, DOWN and FIRE. 50, 52,
				// 53, 54 and 56 equal Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6 and KEY_NUM8.
				// -6 is handled as confirm and -7 as back.
				switch (popKey()) {
				case -7: // back
					// In a league the opponent is fixed, so back does nothing and the screen
					// stays.
					if (gameType != 0) {
						teamA = -1;
						teamB = -1;
						teamALevel = -1;
						teamBLevel = -1;
						resetToState((byte)1);
					}
					return;
				case -6:
				case 8:
				case 53:
					playMusic(2, 1);
					menuFlag = 1;
					return;
				}
			} else {
				switch (menuFlag) {
				case 2:
					redrawFlag = true;
					if (playerSide == 0) {
						// Levels 4 to 8 map to cursor 0 to 4, so level 6 shows as cursor 2. A
						// level of -1 falls back to the team's value in Texts.quadTable column 3.
						if (teamALevel != -1) menuCursor = (byte)(teamALevel - 4);
						else menuCursor = (byte)(Texts.quadTable[teamA][3] - 4);
					} else {
						if (teamBLevel != -1) menuCursor = (byte)(teamBLevel - 4);
						else menuCursor = (byte)(Texts.quadTable[teamB][3] - 4);
					}
					break;
				default:
					switch (popKey()) {
					case -7: // back
						if (gameType != 0) {
							teamA = -1;
							teamB = -1;
							teamALevel = -1;
							teamBLevel = -1;
							resetToState((byte)1);
						}
						return;
					case -6:
					case 8:
					case 53: // confirm
						playMusic(2, 1);
						// The inverse of the mapping above: cursor 2 stores level 6. Only the
						// player's own side is set here.
						if (playerSide == 0) teamALevel = (byte)(4 + menuCursor);
						else teamBLevel = (byte)(4 + menuCursor);
						resetToState((byte)3);
						return;
					case 1:
					case 2:
					case 50: // up
					case 52:
						playMusic(1, 1);
						menuCursor--;
						if (menuCursor < 0) menuCursor = 4;
						redrawFlag = true;
						break;
					case 5:
					case 6:
					case 54: // down
					case 56:
						playMusic(1, 1);
						menuCursor++;
						if (menuCursor > 4) menuCursor = 0;
						redrawFlag = true;
						break;
					}
					break;
				}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawBackground(g);
				if (menuFlag == 0) {
					// both team banners
					drawSprite(g, 19, 38, 35, teamA);
					drawSprite(g, 19, 38, 123, teamB);
					g.setClip(originX, originY, 132, 176);
					drawText(g, getText(6, teamA, -1, -1), 66, 17, 2, 1);
					drawText(g, getText(0, 12, -1, -1), 66, 88, 0, 1);
					drawText(g, getText(6, teamB, -1, -1), 66, 158, 2, 1);
					break;
				}
				// Without image 21, the list uses fixed 20-pixel rows from y 62; with it, 17-pixel
				// rows are centred on the image.
				if (images[21] == null) {
					drawTextButton(g, getText(2, 1, 0, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					drawTextButton(g, getText(2, 1, 1, -1), 2, 1, 10, 0, 0x041933, 132, 17, 0, 45, true);
					int rowH = drawTextButton(g, "", 2, -1, 9, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, 62, false);
					drawText(g, getText(2, 1, 2, -1), 66, 62 + rowH, 2, 1);
					if (menuCursor == 0) drawSprite(g, 3, 0, 60, 5);
					rowH = drawTextButton(g, "", 2, -1, 9, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, 82, false);
					drawText(g, getText(2, 1, 3, -1), 66, 82 + rowH, 2, 1);
					if (menuCursor == 1) drawSprite(g, 3, 0, 80, 5);
					rowH = drawTextButton(g, "", 2, -1, 9, menuCursor == 2 ? 2 : 1, menuCursor == 2 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, 102, false);
					drawText(g, getText(2, 1, 4, -1), 66, 102 + rowH, 2, 1);
					if (menuCursor == 2) drawSprite(g, 3, 0, 100, 5);
					rowH = drawTextButton(g, "", 2, -1, 9, menuCursor == 3 ? 2 : 1, menuCursor == 3 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, 122, false);
					drawText(g, getText(2, 1, 5, -1), 66, 122 + rowH, 2, 1);
					if (menuCursor == 3) drawSprite(g, 3, 0, 120, 5);
					rowH = drawTextButton(g, "", 2, -1, 9, menuCursor == 4 ? 2 : 1, menuCursor == 4 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, 142, false);
					drawText(g, getText(2, 1, 6, -1), 66, 142 + rowH, 2, 1);
					if (menuCursor == 4) drawSprite(g, 3, 0, 140, 5);
					break;
				}
				drawTextButton(g, getText(2, 1, 0, -1), 2, 1, 9, 0, 0x041933, 132, 20, 0, 0, true);
				drawSprite(g, 21, 0, 20, -1);
				// Centres five 17-pixel rows (85 pixels, half 42) on the image: a 100-pixel image
				// gives 20 + 50 - 42 = 28.
				int offset = 20 + (images[21].getHeight() / 2 - 42);
				int rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0x6B6B00 : 0x1D4264, 132, 17, 0, offset, false);
				drawText(g, getText(2, 1, 2, -1), 66, offset + rowH, 2, 1);
				if (menuCursor == 0) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 17;
				rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0x6B6B00 : 0x1D4264, 132, 17, 0, offset, false);
				drawText(g, getText(2, 1, 3, -1), 66, offset + rowH, 2, 1);
				if (menuCursor == 1) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 17;
				rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == 2 ? 2 : 1, menuCursor == 2 ? 0x6B6B00 : 0x1D4264, 132, 17, 0, offset, false);
				drawText(g, getText(2, 1, 4, -1), 66, offset + rowH, 2, 1);
				if (menuCursor == 2) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 17;
				rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == 3 ? 2 : 1, menuCursor == 3 ? 0x6B6B00 : 0x1D4264, 132, 17, 0, offset, false);
				drawText(g, getText(2, 1, 5, -1), 66, offset + rowH, 2, 1);
				if (menuCursor == 3) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 17;
				rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == 4 ? 2 : 1, menuCursor == 4 ? 0x6B6B00 : 0x1D4264, 132, 17, 0, offset, false);
				drawText(g, getText(2, 1, 6, -1), 66, offset + rowH, 2, 1);
				if (menuCursor == 4) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				int bottom = 20 + images[21].getHeight();
				drawSprite(g, 21, 0, bottom, -1);
				bottom += 20;
				drawWrappedText(g, getText(2, 1, 7 + menuCursor, -1), 20, bottom, 132, 2, 1);
			}
			break;

		case 3: // match length selection
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				menuCursor = 1;
				break;
			default:
				switch (popKey()) {
				case -7: // back
					resetToState((byte)2);
					// Set after resetToState so the next frame's increment gives 2. The level
					// screen then reopens its list and skips the team banners.
					menuFlag = 1;
					return;
				case -6:
				case 8:
				case 53: // confirm
					playMusic(2, 1);
					switch (menuCursor) {
					// Cursor 0 to 3 gives a length of 2, 4, 6 or 8 minutes, and each half lasts
					// half of it.
					case 0: daysInRound = 2; break;
					case 1: daysInRound = 4; break;
					case 2: daysInRound = 6; break;
					case 3: daysInRound = 8; break;
					}
					resetToState((byte)4);
					return;
				case 1:
				case 2:
				case 50: // up
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 3;
					redrawFlag = true;
					break;
				case 5:
				case 6:
				case 56: // down
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 3) menuCursor = 0;
					redrawFlag = true;
					break;
				}
				break;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawBackground(g);
				int offset = 0;
				drawTextButton(g, getText(2, 2, 0, -1), 2, 1, 10, 0, 0x041933, 132, 17, 0, 0, false);
				if (images[21] != null) {
					offset += 20;
					drawSprite(g, 21, 0, 20, -1);
				}
				// Centres four 17-pixel rows (68 pixels, half 34) on the image, or on 176 when
				// image 21 is missing.
				int rowY = offset + ((images[21] == null ? 176 : images[21].getHeight()) / 2 - 34);
				for (int i = 0; i < 4; i++) {
					int val = 0;
					switch (i) {
					case 0: val = 2; break;
					case 1: val = 4; break;
					case 2: val = 6; break;
					case 3: val = 8; break;
					}
					int rowH = drawTextButton(g, "", 2, -1, 10, menuCursor == i ? 2 : 1, menuCursor == i ? 0x6B6B00 : 0x1D4264, 132, 17, 0, rowY, false);
					drawText(g, val + " " + getText(2, 2, 1, -1), 66, rowY + rowH, 2, 1);
					if (menuCursor == i) drawSprite(g, 3, 0, rowY + 8 - 12, 5);
					rowY += 17;
				}
			}
			break;

		case 4: // two-way option choice
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				// Cursor 0 stands for playing true and 1 for false, both on entry and on confirm.
				menuCursor = (byte)(playing ? 0 : 1);
				break;
			default:
				switch (popKey()) {
				case -7: // back
					resetToState((byte)3);
					return;
				case -6:
				case 8:
				case 53:
					playMusic(2, 1);
					switch (menuCursor) {
					case 0: playing = true; break;
					case 1: playing = false; break;
					}
					resetToState((byte)5);
					return;
				case 1:
				case 2:
				case 50:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 1;
					redrawFlag = true;
					break;
				case 5:
				case 6:
				case 56:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1) menuCursor = 0;
					redrawFlag = true;
					break;
				}
				break;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawBackground(g);
				drawTextButton(g, getText(2, 3, 0, -1), 2, 1, 9, 0, 0x000000, 132, 20, 0, 0, false);
				drawSprite(g, 21, 0, 20, -1);
				// Without image 21 the rows start at 20. Otherwise the two 20-pixel rows (40
				// pixels, half 20) are centred on the image.
				int offset = 20 + (images[21] == null ? 0 : images[21].getHeight() / 2 - 20);
				int rowH = drawTextButton(g, "", 0, 1, 9, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, offset, false);
				drawText(g, getText(2, 3, 1, -1), 66, offset + rowH, 0, 1);
				if (menuCursor == 0) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 20;
				rowH = drawTextButton(g, "", 0, 1, 9, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, offset, false);
				drawText(g, getText(2, 3, 2, -1), 66, offset + rowH, 0, 1);
				if (menuCursor == 1) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				if (images[21] == null) {
					drawListMarker(g, 4, 10);
					drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85, 132, 2, 1);
					break;
				}
				int bottom = 20 + images[21].getHeight();
				drawSprite(g, 21, 0, bottom, -1);
				bottom += 7;
				drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, bottom, 132, 2, 1);
			}
			break;

		case 5: // loading the match
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
				// Menu images are freed and the heap collected before the world and squads are
				// allocated, one stage per frame.
				releaseImage(33);
				releaseImage(2);
				releaseImage(22);
				releaseImage(23);
				releaseImage(34);
				releaseImage(19);
				releaseImage(32);
				releaseImage(3);
				releaseImage(25);
				ensureImageLoaded(20);
				System.gc();
				world = new cWorld(11);
				world.load("/res/w.bin");
				break;
			case 3:
				// Three animation sets: 3, 58 and 6 entries from a0, a1 and a2. Each count passed
				// to loadLevelData equals the array length allocated for that set.
				levelCounts = new byte[3][];
				mapData = new byte[3][][][];
				mapHeights = new short[3][][][];
				levelCounts[0] = new byte[3];
				mapData[0] = new byte[3][2][2];
				mapHeights[0] = new short[3][2][2];
				loadLevelData("/res/a0.bin", 0, 3);
				ensureImageLoaded(12);
				ball = new cObject((byte)0, world.spotX[1], world.spotY[1], (byte)12);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				redrawFlag = true;
				break;
			case 4: {
				levelCounts[1] = new byte[58];
				mapData[1] = new byte[58][3][2];
				mapHeights[1] = new short[58][3][2];
				loadLevelData("/res/a1.bin", 1, 58);
				loadSpriteSheet(13, teamA);
				teamASprite = 13;
				itemPool = new cObject[10];
				// The squad text must hold at least ten '%'-terminated entries before the last
				// '%', each with a ';' after the name. With fewer, indexOf returns -1 and
				// substring throws.
				homeSquadData = readTextResource(squadFileName(teamA));
				// one "name;...%" entry per outfield player
				String team = new String(homeSquadData.substring(0, homeSquadData.lastIndexOf('%') + 1));
				// Each pass cuts the first entry off team. Only the part before ';' becomes the
				// name, and every player gets the home level.
				for (int i = 0; i < 10; i++) {
					Point2D p = world.formationPoint(0, 0, i);
					itemPool[i] = new cObject((byte)1, p.x, p.y, (byte)13);
					String name = new String(team.substring(0, team.indexOf("%")));
					team = team.substring(team.indexOf("%") + 1, team.length());
					itemPool[i].initPlayer((byte)i, (byte)0, (byte)1, name.substring(0, name.indexOf(";")), FloatInt.DEFAULT, teamALevel);
					itemPool[i].target = world.formationPoint(0, 1, i);
				}
				// The controlled player is slot 0 of the player's side; the away stage below sets
				// it when playerSide is 1.
				if (playerSide == 0) leftHead = itemPool[0];
				System.gc();
				redrawFlag = true;
				break;
			}
			case 5: {
				loadSpriteSheet(14, teamB);
				teamBSprite = 14;
				// Outside a league, the away level is reset here to column 3 of Texts.quadTable.
				if (gameType != 0) teamBLevel = Texts.quadTable[teamB][3];
				npcPool = new cObject[10];
				awaySquadData = readTextResource(squadFileName(teamB));
				String team = new String(awaySquadData.substring(0, awaySquadData.lastIndexOf('%') + 1));
				for (int i = 0; i < 10; i++) {
					Point2D p = world.formationPoint(1, 0, i);
					npcPool[i] = new cObject((byte)1, p.x, p.y, (byte)14);
					String name = new String(team.substring(0, team.indexOf("%")));
					team = team.substring(team.indexOf("%") + 1, team.length());
					npcPool[i].initPlayer((byte)i, (byte)1, (byte)1, name.substring(0, name.indexOf(";")), FloatInt.DEFAULT, teamBLevel);
					npcPool[i].target = world.formationPoint(1, 1, i);
				}
				if (playerSide == 1) leftHead = npcPool[0];
				System.gc();
				redrawFlag = true;
				break;
			}
			case 6: {
				ensureImageLoaded(17);
				ensureImageLoaded(18);
				levelCounts[2] = new byte[6];
				mapData[2] = new byte[6][3][2];
				mapHeights[2] = new short[6][3][2];
				loadLevelData("/res/a2.bin", 2, 6);
				keepers = new cObject[2];
				ensureImageLoaded(15);
				// the keeper entry follows the last '%'
				String name = new String(homeSquadData.substring(homeSquadData.lastIndexOf('%') + 1, homeSquadData.length()));
				// Keepers start 60 and 30 units from their goal, in opposite directions for the
				// two sides, and their target is a copy of that start.
				keepers[0] = new cObject((byte)2, world.leftGoal.x - 60, world.leftGoal.y + 30, (byte)15);
				// The text after ';' in the keeper entry is parsed as a FloatInt. A keeper entry
				// with no ';' throws.
				keepers[0].init((byte)-1, (byte)0, (byte)1, name.substring(0, name.indexOf(";")), new FloatInt(name.substring(name.indexOf(";") + 1, name.length())));
				keepers[0].target = new Point2D(keepers[0].pos);
				focusObj = keepers[0];
				ensureImageLoaded(16);
				String name2 = new String(awaySquadData.substring(awaySquadData.lastIndexOf('%') + 1, awaySquadData.length()));
				keepers[1] = new cObject((byte)2, world.rightGoal.x + 60, world.rightGoal.y - 30, (byte)16);
				keepers[1].init((byte)-1, (byte)1, (byte)1, name2.substring(0, name2.indexOf(";")), new FloatInt(name2.substring(name2.indexOf(";") + 1, name2.length())));
				keepers[1].target = new Point2D(keepers[1].pos);
				goalB = keepers[1];
				System.gc();
				redrawFlag = true;
				break;
			}
			default:
				spriteCount = 0;
				spriteBox = new short[20][3];
				goalBoxes = new short[2][3];
				// 10000 and -1 mark both goal boxes as empty.
				goalBoxes[0][0] = 10000;
				goalBoxes[0][1] = -1;
				goalBoxes[0][2] = -1;
				goalBoxes[1][0] = 10000;
				goalBoxes[1][1] = -1;
				goalBoxes[1][2] = -1;
				needSort = false;
				leadPlayers = new cObject[2];
				leadPlayers[0] = itemPool[0];
				leadPlayers[0].captain = true;
				leadPlayers[1] = npcPool[0];
				leadPlayers[1].captain = true;
				point = new Point2D();
				clampCamera(leftHead.pos.x, leftHead.pos.y);
				posA = new Point2D();
				posB = new Point2D();
				dialogStep = 0;
				minutes = 0;
				seconds = 0;
				// The first half ends at half the length: 6 minutes gives halfLimit 3.
				halfLimit = (byte)(daysInRound >> 1);
				matchGoals = new byte[2];
				matchGoals[0] = 0;
				matchGoals[1] = 0;
				focusSide = 0;
				switch (gameType) {
				case 0:
				case 1:
					resetToState((byte)6);
					break;
				case 2:
					targetSeq = 0;
					penaltyRound = 0;
					resetToState((byte)17);
					break;
				}
				break;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawProgressBar(g, 6, 0, true, getText(4, 2, -1, -1));
				if (teamA != -1 && teamB != -1) {
					int rowH = drawTextButton(g, getText(6, teamA, -1, -1), 2, 1, 9, 1, 0x1D4264, 132, 20, 0, 20, false);
					drawText(g, getText(0, 12, -1, -1), 66, 40 + rowH, 2, 1);
					drawTextButton(g, getText(6, teamB, -1, -1), 2, 1, 9, 1, 0x1D4264, 132, 20, 0, 60, false);
				}
			}
			break;

		case 6: // teams walk onto the pitch
			// Until the camera is within 30 units of the centre, it follows the controlled player
			// and menuFlag is held at 0. The first frame near the centre then sees menuFlag 1 and
			// sets the line-up targets once.
			if (point.distanceTo(world.centre.x, world.centre.y) < 30) {
				clampCamera(world.centre.x, world.centre.y);
				if (menuFlag == 1) {
					for (int i = 0; i < 10; i++) {
						itemPool[i].target = world.formationPoint(0, 2, i);
						npcPool[i].target = world.formationPoint(1, 3, i);
					}
				}
				// Kick-off follows once no outfield player has any path left, or on a confirm key.
				boolean allPlaced = true;
				for (int i = 0; i < 10; i++) {
					if (itemPool[i].pathLength > 0) allPlaced = false;
					if (npcPool[i].pathLength > 0) allPlaced = false;
				}
				int key = popKey();
				if (allPlaced || key == 8 || key == 53 || key == -6) {
					focusSide = 0;
					playMusic(3, 1);
					resetToState((byte)9);
					return;
				}
			} else {
				menuFlag = 0;
				clampCamera(leftHead.pos.x, leftHead.pos.y);
				int key = popKey();
				if (key == 8 || key == 53 || key == -6) {
					focusSide = 0;
					playMusic(3, 1);
					resetToState((byte)9);
					return;
				}
			}
			ball.speedFactor = 20;
			hitCount = 0;
			eventCounter = 0;
			needSort = false;
			for (int i = 0; i < 10; i++) {
				itemPool[i].update(-1);
				npcPool[i].update(-1);
			}
			render(g);
			ball.draw(g);
			drawAll(g);
			break;

		case 8: { // play
			ballE = ball.update(-1);
			// Results route to restarts. 1 is the end and side bounds check, 2 and 5 lead to the
			// throw-in, 3 and 4 to goal kick or corner, and 6 and 7 to the goal state; 3, 4, 6 and
			// 7 do so only while ball.state is not 2.
			switch (ballE) {
			case 0:
				// A restart queued during play is taken on the next in-play frame: 1 leads to
				// state 10, any other non-zero value to state 11.
				if (pendingKick != 0) {
					if (pendingKick == 1) resetToState((byte)10);
					else resetToState((byte)11);
					pendingKick = 0;
					return;
				}
				posA.copy(ball.pos);
				animCounter += animStep;
				// Accumulated animStep makes one game second per 1000 and 60 seconds make a
				// minute. Reaching halfLimit ends the half; seconds are not reset on that path.
				if (animCounter > 1000) {
					animCounter = 0;
					seconds++;
					if (seconds > 59) {
						minutes++;
						if (minutes < halfLimit) {
							seconds = 0;
							break;
						}
						resetToState((byte)16);
						return;
					}
				}
				break;
			case 1: {
				posB.copy(ball.pos);
				int along = world.alongPitch(posB);
				// Beyond 447600 along the pitch the ball is over an end line. At the positive end,
				// focusSide 0 gives state 14 and 1 gives state 13; the negative end is the mirror.
				if (along > 447600) {
					if (focusSide == 0) {
						resetToState((byte)14);
						return;
					}
					resetToState((byte)13);
					return;
				}
				if (along < -447600) {
					if (focusSide == 1) {
						resetToState((byte)14);
						return;
					}
					resetToState((byte)13);
					return;
				}
				int across = world.acrossPitch(posB);
				// Within 252160 either way across the pitch the ball is still in; outside it a
				// throw-in follows.
				if (across >= -252160 && across <= 252160) break;
				resetToState((byte)12);
				return;
			}
			case 2:
			case 5:
				posB.copy(ball.pos);
				resetToState((byte)12);
				break;
			case 3:
				// While ball.state is 2 the ball stays in play, and only the last in-play position
				// is updated.
				if (ball.state != 2) {
					posB.copy(ball.pos);
					if (focusSide == 0) resetToState((byte)14);
					else resetToState((byte)13);
					break;
				}
				posA.copy(ball.pos);
				break;
			case 4:
				if (ball.state != 2) {
					posB.copy(ball.pos);
					if (focusSide == 1) resetToState((byte)14);
					else resetToState((byte)13);
					break;
				}
				posA.copy(ball.pos);
				break;
			case 6:
				if (ball.state != 2) {
					posB.copy(ball.pos);
					resetToState((byte)15);
					break;
				}
				posA.copy(ball.pos);
				break;
			case 7:
				if (ball.state != 2) {
					posB.copy(ball.pos);
					resetToState((byte)15);
					break;
				}
				posA.copy(ball.pos);
				break;
			}

			// With ball.state other than 0 the camera follows the attacker, which must then be
			// non-null.
			if (ball.state == 0) clampCamera(posA.x, posA.y);
			else clampCamera(attacker.pos.x, attacker.pos.y);

			// Every 500 ticks both goal boxes are set back to the empty mark.
			boxTimer += animStep;
			if (boxTimer > 500) {
				boxTimer = 0;
				goalBoxes[0][0] = 10000;
				goalBoxes[1][0] = 10000;
				needSort = false;
			}

			// A keeper moves only while the ball is beyond 223800 on its side, or while the keeper
			// is in state 4. On the frame the ball crosses that line, the keeper is put back on
			// its target and re-initialised with null name and value.
			if (world.ballX < -223800 || focusObj.state == 4) {
				if (world.prevBallX > -223800) {
					focusObj.pos.copy(focusObj.target);
					focusObj.init(focusObj.index, focusObj.team, focusObj.aiMode, null, null);
				}
				focusObj.update(lastKey);
			}
			if (world.ballX > 223800 || goalB.state == 4) {
				if (world.prevBallX < 223800) {
					goalB.pos.copy(goalB.target);
					goalB.init(goalB.index, goalB.team, goalB.aiMode, null, null);
				}
				goalB.update(lastKey);
			}

			for (int i = 0; i < 10; i++) {
				itemPool[i].update(lastKey);
				npcPool[i].update(lastKey);
			}

			needSort = true;
			render(g);
			// A ball higher than 15 is drawn after the players, so it shows above them.
			if (ball.height > 15) {
				drawAll(g);
				ball.draw(g);
			} else {
				ball.draw(g);
				drawAll(g);
			}
			drawText(g, minutes + " : " + seconds, 92, 2, 2, -1);
			// The score text and its width are cached, and kick-off clears matchSeries so they are
			// rebuilt after a goal. The away badge is placed after that width, at 16 + width + 18.
			if (matchSeries == null) {
				matchSeries = matchGoals[0] + "-" + matchGoals[1];
				textPixelH = (byte)textMetric(matchSeries, 7);
			}
			drawSprite(g, 20, 2, 2, teamA);
			drawSprite(g, 20, 16 + textPixelH + 18, 2, teamB);
			drawText(g, matchSeries, 26, 4, 2, -1);
			if (attacker == null) dialogStep = 0;
			if (dialogStep > 0) {
				int w = textMetric(playerNameText, 7);
				drawText(g, playerNameText, 130 - w, 168, 2, -1);
			}
			if (lastKey == -6) {
				setState((byte)12);
				clearKeys();
				return;
			}
			drawBottomLeftSprite(g);
			break;
		}

		case 9: // kick-off
			if (menuFlag == 1) {
				clearKeys();
				// A ball still carried from the last phase is dropped first. The carrier returns
				// to a facing taken from state % 8 (kind 2 objects to action 1) and loses control.
				if (attacker != null && attacker.carried != null) {
					attacker.carried = null;
					if (attacker.kind != 2) {
						attacker.lastAction = -1;
						attacker.setAction((byte)(attacker.state % 8));
					} else attacker.setAction((byte)1);
					attacker.hasControl = false;
					attacker = null;
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					// -10000 is the no-key value, as the checks on popKey show; it keeps the key
					// that led here from being read again.
					lastKey = -10000;
				}
				ball.pos.copy(world.centre);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				// Speed 0 holds the ball still while players are placed; it goes back to 20 after
				// the camera moves.
				ball.speedFactor = 0;
				setupKickoff(focusSide);
				frameCount = 0;
				clampCamera(ball.pos.x, ball.pos.y);
				ball.speedFactor = 20;
				hitCount = 0;
				eventCounter = 0;
				needSort = false;
				for (int i = 0; i < 10; i++) {
					itemPool[i].update(-1);
					byte side = Point2D.direction(itemPool[i].pos.x, itemPool[i].pos.y, ball.pos.x, ball.pos.y);
					// direction gives -1 when two positions coincide; 0 keeps a valid facing.
					if (side == -1) side = 0;
					itemPool[i].lastAction = -1;
					itemPool[i].setAction((byte)(0 + side));
					npcPool[i].update(-1);
					byte side2 = Point2D.direction(npcPool[i].pos.x, npcPool[i].pos.y, ball.pos.x, ball.pos.y);
					if (side2 == -1) side2 = 0;
					npcPool[i].lastAction = -1;
					npcPool[i].setAction((byte)(0 + side2));
				}
				if (playerSide == 0) leftHead = itemPool[0];
				else leftHead = npcPool[0];
				leftHead.aiMode = 0;
			} else {
				int key = popKey();
				if (key == 8 || key == -6 || key == 53) {
					clearKeys();
					lastKey = -10000;
					ball.speedFactor = 0;
					needSort = false;
					// Clearing matchSeries rebuilds the score text on the first play frame.
					matchSeries = null;
					resetToState((byte)8);
					return;
				}
			}
			// The overlay is drawn only on the entry frame, and only if that message is not
			// already the one on screen.
			if (menuFlag == 1 && !getText(0, 0, -1, -1).equals(teamText)) {
				render(g);
				ball.draw(g);
				drawAll(g);
				drawTextButton(g, getText(0, 0, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
			}
			break;

		case 10:
			switch (menuFlag) {
			case 1: {
				redrawFlag = true;
				pendingKick = 0;
				if (attacker != null && attacker.carried != null) {
					attacker.carried = null;
					attacker.lastAction = -1;
					attacker.setAction((byte)(attacker.state % 8));
					attacker.hasControl = false;
					attacker = null;
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
				}
				clampCamera(posB.x, posB.y);
				// && binds tighter than ||. The restart waits while the ball has an owner and is
				// in view, or while lastKey is not a confirm key. Waiting puts menuFlag back to 0,
				// so the next frame's increment re-enters this branch. The setup below runs only
				// on the frame this check fails.
				if (ball.owner != null && isInView(ball.pos) || lastKey != 8 && lastKey != -6 && lastKey != 53) {
					clearKeys();
					menuFlag = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						itemPool[i].delay = 500;
						itemPool[i].update(-1);
						npcPool[i].delay = 500;
						npcPool[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				// menuFlag 1 makes the next frame run case 2. Case 2 keeps itself at 1 until
				// attacker is null, then sets 2. The frame after that runs the default case until
				// the ball reports 0 and play resumes.
				menuFlag = 1;
				clampCamera(posB.x, posB.y);
				ball.speedFactor = 100;
				cObject pl = null;
				cObject en = null;
				switch (focusSide) {
				case 0:
					refreshItems((byte)-1, (byte)-1, true);
					// When side 0 takes the kick, its nearest outfield slot within 1000 moves onto
					// the ball, and an opponent stands 60 and 30 units away.
					pl = findNearestSlot((byte)-1, (byte)0, posB, 1000);
					pl.pos.copy(posB);
					pl.initPlayer(pl.index, (byte)0, (byte)1, "", null, teamALevel);
					pl.target = ball.pos;
					pl.setAction((byte)53);
					en = findNearestSlot((byte)-1, (byte)1, posB, 1000);
					en.pos.set(posB.x + 60, posB.y - 30);
					en.initPlayer(en.index, (byte)1, (byte)1, "", null, teamBLevel);
					ball.pos.copy(posB);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					// When the player's own side kicks, posB moves 40 and 20 units on and becomes
					// the blinking aim marker.
					if (playerSide == 0) {
						posB.x += 40;
						posB.y -= 20;
					}
					break;
				case 1:
					refreshItems((byte)-1, (byte)-1, true);
					pl = findNearestSlot((byte)-1, (byte)1, posB, 1000);
					pl.pos.copy(posB);
					pl.initPlayer(pl.index, (byte)1, (byte)1, "", null, teamBLevel);
					pl.target = ball.pos;
					pl.setAction((byte)52);
					en = findNearestSlot((byte)-1, (byte)0, posB, 1000);
					en.pos.set(posB.x - 60, posB.y + 30);
					en.initPlayer(en.index, (byte)0, (byte)1, "", null, teamALevel);
					ball.pos.copy(posB);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					if (playerSide == 1) {
						posB.x -= 40;
						posB.y += 20;
					}
					break;
				}
				linkObjects(pl.team, pl.index, en.team, en.index, true);
				break;
			}
			case 2:
				redrawFlag = true;
				menuFlag = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(lastKey);
					npcPool[i].delay = 500;
					npcPool[i].update(lastKey);
				}
				// Once the kick has left (attacker null), the camera jumps to the kicking side's
				// captain and the default stage follows.
				if (attacker == null) {
					menuFlag = 2;
					posB.copy(leadPlayers[focusSide].pos);
					clampCamera(posB.x, posB.y);
					redrawFlag = false;
					break;
				}
				clampCamera(posB.x, posB.y);
				break;
			default: {
				redrawFlag = true;
				clampCamera(posB.x, posB.y);
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].update(lastKey);
					npcPool[i].update(lastKey);
				}
				if (result == 0) {
					teamText = "";
					resetToState((byte)8);
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 4, -1, -1).equals(teamText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						playMusic(3, 1);
						drawTextButton(g, getText(0, 4, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					}
					break;
				case 1:
					render(g);
					if (focusSide == playerSide) {
						// blinking target marker
						Point2D pp = worldToScreen(posB.x + originX, posB.y + originY);
						g.setClip(pp.x - 10, pp.y - 5, 20, 10);
						// frameCount 0 and 1 swap the outer and inner colours, so the ring blinks.
						if (frameCount == 1) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(pp.x - 10, pp.y - 5, 20, 10, 0, 360);
						if (frameCount == 0) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(pp.x - 4, pp.y - 2, 8, 4, 0, 360);
					}
					ball.draw(g);
					drawAll(g);
					break;
				default:
					render(g);
					ball.draw(g);
					drawAll(g);
					break;
				}
			}
			break;

		case 11:
			if (runTurn(g, flush) == 1) resetToState((byte)8);
			break;

		case 12: // throw-in
			clampCamera(posB.x, posB.y);
			switch (menuFlag) {
			case 1: {
				redrawFlag = true;
				if (attacker != null && attacker.carried != null) {
					attacker.carried = null;
					attacker.lastAction = -1;
					attacker.setAction((byte)(attacker.state % 8));
					attacker.hasControl = false;
					attacker = null;
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					lastKey = -10000;
				}
				if (ball.owner != null && isInView(ball.pos) || lastKey != 8 && lastKey != -6 && lastKey != 53) {
					clearKeys();
					menuFlag = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						itemPool[i].delay = 500;
						itemPool[i].update(-1);
						npcPool[i].delay = 500;
						npcPool[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				menuFlag = 1;
				ball.pos.copy(posB);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				// The throw-in is taken by slot 9 of side (focusSide + 1) % 2: focusSide 1 uses
				// the home pool, focusSide 0 the away pool.
				switch ((focusSide + 1) % 2) {
				case 0: {
					cObject pl = itemPool[9];
					pl.pos.copy(posB);
					pl.initPlayer((byte)9, (byte)0, (byte)1, "", null, teamALevel);
					pl.target = ball.pos;
					refreshItems((byte)0, (byte)9, true);
					break;
				}
				case 1: {
					cObject pl = npcPool[9];
					pl.pos.copy(posB);
					pl.initPlayer((byte)9, (byte)1, (byte)1, "", null, teamBLevel);
					pl.target = ball.pos;
					refreshItems((byte)1, (byte)9, true);
					break;
				}
				}
				switch (focusSide) {
				case 0:
					itemPool[9].setAction(world.acrossPitch(posB) < 0 ? (byte)48 : (byte)49);
					break;
				case 1:
					npcPool[9].setAction(world.acrossPitch(posB) < 0 ? (byte)48 : (byte)49);
					break;
				}
				break;
			}
			case 2:
				redrawFlag = true;
				menuFlag = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(lastKey);
					npcPool[i].delay = 500;
					npcPool[i].update(lastKey);
				}
				if (attacker == null) menuFlag = 2;
				break;
			default: {
				redrawFlag = true;
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].update(lastKey);
					npcPool[i].update(lastKey);
				}
				if (result == 0) {
					teamText = "";
					resetToState((byte)8);
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 1, -1, -1).equals(teamText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						playMusic(3, 1);
						drawTextButton(g, getText(0, 1, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					}
					break;
				case 1: {
					render(g);
					Point2D p = null;
					switch (focusSide) {
					case 0: p = itemPool[9].pos; break;
					case 1: p = npcPool[9].pos; break;
					}
					// ball held above the thrower's head
					drawSpriteWithOffset(g, ball.spriteId, p.x, p.y - 30, ball.frame, ball.flip);
					drawAll(g);
					break;
				}
				default:
					render(g);
					ball.draw(g);
					drawAll(g);
					break;
				}
			}
			break;

		case 13: // corner kick
			switch (menuFlag) {
			case 1: {
				redrawFlag = true;
				if (attacker != null && attacker.carried != null) {
					attacker.carried = null;
					attacker.lastAction = -1;
					attacker.setAction((byte)(attacker.state % 8));
					attacker.hasControl = false;
					attacker = null;
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					lastKey = -10000;
				}
				clampCamera(posB.x, posB.y);
				if (ball.owner != null && isInView(ball.pos) || lastKey != 8 && lastKey != -6 && lastKey != 53) {
					clearKeys();
					menuFlag = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						itemPool[i].delay = 500;
						itemPool[i].update(-1);
						npcPool[i].delay = 500;
						npcPool[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				menuFlag = 1;
				int along;
				int dr;
				// At the positive end (along at least 447600), corner spots 8 and 9 are used,
				// otherwise 4 and 5. The across-pitch sign picks between the two, and the ball is
				// pushed 14 and 7 units further out.
				if ((along = world.alongPitch(posB)) >= 447600) {
					if (world.acrossPitch(posB) > 0) {
						dr = 50;
						posB.set(world.spotX[9], world.spotY[9]);
						posB.x += 14;
						posB.y += 7;
					} else {
						dr = 51;
						posB.set(world.spotX[8], world.spotY[8]);
						posB.x -= 14;
						posB.y -= 7;
					}
				} else if (world.acrossPitch(posB) > 0) {
					dr = 50;
					posB.set(world.spotX[5], world.spotY[5]);
					posB.x += 14;
					posB.y += 7;
				} else {
					dr = 51;
					posB.set(world.spotX[4], world.spotY[4]);
					posB.x -= 14;
					posB.y -= 7;
				}
				ball.pos.copy(posB);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				clampCamera(posB.x, posB.y);
				switch ((focusSide + 1) % 2) {
				case 0: {
					cObject pl = itemPool[9];
					pl.pos.copy(posB);
					pl.initPlayer((byte)9, (byte)0, (byte)1, "", null, teamALevel);
					pl.target = ball.pos;
					refreshItems((byte)0, (byte)9, true);
					break;
				}
				case 1: {
					cObject pl = npcPool[9];
					pl.pos.copy(posB);
					pl.initPlayer((byte)9, (byte)1, (byte)1, "", null, teamBLevel);
					pl.target = ball.pos;
					refreshItems((byte)1, (byte)9, true);
					break;
				}
				}
				switch (focusSide) {
				case 0:
					itemPool[9].setAction((byte)dr);
					if (playerSide == 0) itemPool[9].aiMode = 0;
					break;
				case 1:
					npcPool[9].setAction((byte)dr);
					if (playerSide == 1) npcPool[9].aiMode = 0;
					break;
				}
				// The aim point moves 56 units in from the corner spot. Which axis moves depends
				// on the end and on the action chosen.
				if (along >= 447600) {
					switch (dr) {
					case 50: posB.x -= 56; break;
					case 51: posB.y += 56; break;
					}
				} else {
					switch (dr) {
					case 50: posB.y -= 56; break;
					case 51: posB.x += 56; break;
					}
				}
				clampCamera(posB.x, posB.y);
				break;
			}
			case 2:
				redrawFlag = true;
				menuFlag = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(lastKey);
					npcPool[i].delay = 500;
					npcPool[i].update(lastKey);
				}
				if (attacker == null) {
					menuFlag = 2;
					posB.copy(leadPlayers[focusSide].pos);
					clampCamera(posB.x, posB.y);
					redrawFlag = false;
					break;
				}
				clampCamera(posB.x, posB.y);
				break;
			default: {
				redrawFlag = true;
				clampCamera(posB.x, posB.y);
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].update(lastKey);
					npcPool[i].update(lastKey);
				}
				if (result == 0) {
					teamText = "";
					resetToState((byte)8);
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 2, -1, -1).equals(teamText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						playMusic(3, 1);
						drawTextButton(g, getText(0, 2, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					}
					break;
				case 1:
					render(g);
					if (focusSide == playerSide) {
						// blinking target marker
						Point2D pp = worldToScreen(posB.x + originX, posB.y + originY);
						g.setClip(pp.x - 10, pp.y - 5, 20, 10);
						if (frameCount == 1) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(pp.x - 10, pp.y - 5, 20, 10, 0, 360);
						if (frameCount == 0) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(pp.x - 4, pp.y - 2, 8, 4, 0, 360);
					}
					ball.draw(g);
					drawAll(g);
					break;
				default:
					render(g);
					ball.draw(g);
					drawAll(g);
					break;
				}
			}
			break;

		case 14: // goal kick
			redrawFlag = true;
			if (attacker != null && attacker.carried != null) {
				attacker.carried = null;
				attacker.lastAction = -1;
				attacker.setAction((byte)(attacker.state % 8));
				attacker.hasControl = false;
				attacker = null;
				ball.setAction((byte)0);
				ball.speedFactor = 20;
				ball.owner = null;
				lastKey = -10000;
			}
			// The same wait as the other restarts, except that drawing happens inside this branch.
			// Setup then gives the ball to a keeper and returns to play in the same frame.
			if (ball.owner != null && isInView(ball.pos) || lastKey != 8 && lastKey != -6 && lastKey != 53) {
				clearKeys();
				menuFlag = 0;
				clampCamera(posB.x, posB.y);
				ball.update(-1);
				ball.speedFactor = 20;
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(-1);
					npcPool[i].delay = 500;
					npcPool[i].update(-1);
				}
				if (flush && redrawFlag) {
					redrawFlag = false;
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						drawAll(g);
						ball.draw(g);
						break;
					}
					if (!getText(0, 3, -1, -1).equals(teamText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						playMusic(3, 1);
						drawTextButton(g, getText(0, 3, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					}
				}
				break;
			}
			lastKey = -10000;
			menuFlag = 1;
			// The keeper of side (focusSide + 1) % 2 gets the ball and holds it.
			ball.pos.copy(keepers[(focusSide + 1) % 2].pos);
			ball.setMotion(ball.pos, new Point2D());
			ball.setAction((byte)0);
			ball.speedFactor = 0;
			keepers[(focusSide + 1) % 2].setHolding(true);
			teamText = "";
			resetToState((byte)8);
			return;

		case 15: // goal scored
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				if (attacker != null && attacker.carried != null) {
					attacker.carried = null;
					attacker.lastAction = -1;
					attacker.setAction((byte)(attacker.state % 8));
					attacker.hasControl = false;
					attacker = null;
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					lastKey = -10000;
				}
				clampCamera(posB.x, posB.y);
				// With the ball free and a confirm key, players get action 56 or 57 according to
				// the end that was scored at, and the ball goes to the centre spot.
				if (ball.owner == null && (lastKey == 8 || lastKey == -6 || lastKey == 53)) {
					lastKey = -10000;
					// A goal at positive x sets focusSide 0 here. The flip before kick-off makes
					// it 1, so side 1 kicks off. The other end works the reverse way.
					if (world.ballX > 0) {
						focusSide = 0;
						goalB.setAction((byte)1);
						for (int i = 0; i < 10; i++) {
							itemPool[i].setAction((byte)56);
							npcPool[i].setAction((byte)57);
						}
					} else {
						focusSide = 1;
						focusObj.setAction((byte)1);
						for (int i = 0; i < 10; i++) {
							itemPool[i].setAction((byte)57);
							npcPool[i].setAction((byte)56);
						}
					}
					ball.pos.copy(world.centre);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					menuFlag = 1;
					return;
				}
				clearKeys();
				menuFlag = 0;
				// A ball more than 512000 along the pitch loses its owner and gets speed 20.
				if (Math.abs(world.alongPitch(ball.pos)) > 512000) {
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					lastKey = -10000;
				}
				ball.update(-1);
				ball.speedFactor = 20;
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(-1);
					npcPool[i].delay = 500;
					npcPool[i].update(-1);
				}
				break;
			default:
				redrawFlag = true;
				// The camera pans 4 and 2 units per frame, against the sign of world.ballX.
				if (world.ballX > 0) {
					posB.x -= 4;
					posB.y += 2;
				} else {
					posB.x += 4;
					posB.y -= 2;
				}
				clampCamera(posB.x, posB.y);
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					itemPool[i].update(-1);
					npcPool[i].update(-1);
				}
				// Panning lasts while world.ballX is at least 20000 either way and no confirm key
				// is held. Kick-off then goes to the other focusSide.
				if (Math.abs(world.ballX) >= 20000 && lastKey != 8 && lastKey != 53 && lastKey != -6) break;
				teamText = "";
				focusSide = (byte)((focusSide + 1) % 2);
				playMusic(3, 1);
				resetToState((byte)9);
				return;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 8, -1, -1).equals(teamText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						drawTextButton(g, getText(0, 8, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						// The score is counted here, inside the drawing path, not in the update
						// above. The teamText check makes it count once per goal: teamText is set
						// to the goal text just below and cleared only just before kick-off. A
						// frame without flush or redrawFlag counts nothing.
						if (world.ballX > 0) {
							matchGoals[0] = (byte)(matchGoals[0] + 1);
						} else {
							matchGoals[1] = (byte)(matchGoals[1] + 1);
						}
						drawCounters(g, true, teamA, matchGoals[0], teamB, matchGoals[1]);
						teamText = getText(0, 8, -1, -1);
						playMusic(5, 1);
					}
					break;
				default:
					render(g);
					drawAll(g);
					break;
				}
			}
			break;

		case 16: // half time / full time
			if (menuFlag == 1) {
				redrawFlag = true;
				clearKeys();
				pendingKick = 0;
				playMusic(6, 1);
				// halfLimit equal to the full length means full time; at half time it still equals
				// half the length.
				if (halfLimit == daysInRound) {
					// A level score outside a knockout match leaves everyone facing the ball.
					// Otherwise winners get action 56 and the rest 57, so a knockout draw gives 57
					// to both sides.
					if (!knockoutMatch && matchGoals[1] == matchGoals[0]) {
						for (int i = 0; i < 10; i++) {
							itemPool[i].delay = 500;
							itemPool[i].update(-1);
							itemPool[i].lastAction = -1;
							itemPool[i].setAction((byte)(0 + Point2D.direction(itemPool[i].pos.x, itemPool[i].pos.y, ball.pos.x, ball.pos.y)));
							npcPool[i].delay = 500;
							npcPool[i].update(-1);
							npcPool[i].lastAction = -1;
							npcPool[i].setAction((byte)(0 + Point2D.direction(npcPool[i].pos.x, npcPool[i].pos.y, ball.pos.x, ball.pos.y)));
						}
					} else {
						for (int i = 0; i < 10; i++) {
							itemPool[i].lastAction = -1;
							itemPool[i].setAction(matchGoals[0] > matchGoals[1] ? (byte)56 : (byte)57);
							itemPool[i].anim = itemPool[i].defaultAnim;
							itemPool[i].delay = 500;
							itemPool[i].update(-1);
							npcPool[i].lastAction = -1;
							npcPool[i].setAction(matchGoals[0] < matchGoals[1] ? (byte)56 : (byte)57);
							npcPool[i].anim = npcPool[i].defaultAnim;
							npcPool[i].delay = 500;
							npcPool[i].update(-1);
						}
					}
				} else {
					for (int i = 0; i < 10; i++) {
						itemPool[i].delay = 500;
						itemPool[i].update(-1);
						itemPool[i].lastAction = -1;
						itemPool[i].setAction((byte)(0 + Point2D.direction(itemPool[i].pos.x, itemPool[i].pos.y, ball.pos.x, ball.pos.y)));
						npcPool[i].delay = 500;
						npcPool[i].update(-1);
						npcPool[i].lastAction = -1;
						npcPool[i].setAction((byte)(0 + Point2D.direction(npcPool[i].pos.x, npcPool[i].pos.y, ball.pos.x, ball.pos.y)));
					}
				}
			} else {
				// Result music plays only after full time and when soundMode is 0: track 7 when
				// side 1 leads, 8 otherwise.
				if (halfLimit != daysInRound >> 1 && soundMode == 0) {
					if (matchGoals[1] > matchGoals[0]) playMusic(7, 1);
					else playMusic(8, 1);
				}
				int key = popKey();
				if (key == 8 || key == -6 || key == 53) {
					// Second half: the clock restarts at half the length and runs to the full
					// length; for 6 minutes, from minute 3 to minute 6.
					if (halfLimit == daysInRound >> 1) {
						// second half
						seconds = 0;
						minutes = (byte)(daysInRound >> 1);
						halfLimit = daysInRound;
						swapSides();
						focusSide = 0;
						playMusic(3, 1);
						resetToState((byte)9);
						return;
					}
					seconds = 0;
					minutes = 0;
					switch (gameType) {
					case 0:
						resetToState((byte)20);
						// Set after resetToState: targetSeq -2 makes the fixtures screen record
						// this result instead of choosing the next opponent.
						targetSeq = -2;
						return;
					case 1:
						setState((byte)0);
						targetSeq = -2;
						break;
					}
					return;
				}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				if (!getText(0, halfLimit == daysInRound >> 1 ? 6 : 7, -1, -1).equals(teamText)) {
					render(g);
					ball.draw(g);
					drawAll(g);
					drawCounters(g, false, teamA, matchGoals[0], teamB, matchGoals[1]);
					drawTextButton(g, getText(0, halfLimit == daysInRound >> 1 ? 6 : 7, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
				}
			}
			break;

		case 17: // penalty shoot-out
			switch (targetSeq) {
			case 0:
				// Each shoot-out starts from a new table of 20 pairs of kicks, where -1 means not
				// taken. The table is dropped again when the shoot-out ends.
				if (penaltyResults == null) {
					penaltyResults = new byte[20][2];
					for (int i = 0; i < 20; i++) {
						penaltyResults[i][0] = -1;
						penaltyResults[i][1] = -1;
					}
				}
				// Sides are swapped before every kick, and the ball goes on the spot 14 and 7
				// units from the right goal.
				swapSides();
				setupKickoff((byte)-1);
				posB.set(world.rightGoal.x - 14, world.rightGoal.y + 7);
				ball.pos.copy(posB);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				ball.owner = null;
				clampCamera(posB.x, posB.y);
				ball.update(-1);
				ball.speedFactor = 20;
				needSort = false;
				for (int i = 0; i < 10; i++) {
					itemPool[i].delay = 500;
					itemPool[i].update(lastKey);
					npcPool[i].delay = 500;
					npcPool[i].update(lastKey);
				}
				focusSide = 0;
				targetSeq = 1;
				menuFlag = 0;
				clearKeys();
				break;

			case 1:
				if (runTurn(g, flush) == 1) {
					targetSeq = 2;
					menuCursor = 0;
					menuFlag = 0;
				}
				if (lastKey == -6) {
					setState((byte)12);
					clearKeys();
					return;
				}
				break;

			case 2: {
				// stepFrame's return becomes the kick outcome in menuCursor. Leaving 2 records 2,
				// a return of 1 records 1, and step 3 treats 2 as a goal.
				byte previous = menuCursor;
				menuCursor = (byte)stepFrame(g, flush);
				if (menuCursor != previous && previous == 2) {
					menuCursor = 2;
					targetSeq = 3;
					menuFlag = 0;
					return;
				}
				if (menuCursor == 1) {
					menuCursor = 1;
					targetSeq = 3;
					menuFlag = 0;
					return;
				}
				break;
			}

			case 3:
				if (menuFlag == 1) {
					clearKeys();
					// The shoot-out ends after an odd penaltyRound from the fifth pair on, when
					// the scores differ. penaltyRound / 2 > 3 first holds at 9 (9 / 2 = 4), not at
					// 7 (7 / 2 = 3).
					if (penaltyRound % 2 == 1 && penaltyRound / 2 > 3 && Math.abs(matchGoals[0] - matchGoals[1]) > 0) {
						String winner;
						if (matchGoals[0] < matchGoals[1]) winner = getText(6, teamB, -1, -1);
						else winner = getText(6, teamA, -1, -1);
						drawTextButton(g, getText(0, 10, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						drawTextButton(g, winner, 2, 1, 9, 0, 0x041933, 132, 20, 0, 20, false);
						drawCounters(g, false, teamA, matchGoals[0], teamB, matchGoals[1]);
						if (matchGoals[0] < matchGoals[1]) {
							playMusic(8, 1);
							break;
						}
						playMusic(7, 1);
						break;
					}
					if (menuCursor == 2) {
						drawTextButton(g, getText(0, 8, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						// Results are stored by pair and by kicker: penaltyRound 5 writes
						// penaltyResults[2][1].
						penaltyResults[penaltyRound / 2][penaltyRound % 2] = 1;
						matchGoals[0] = (byte)(matchGoals[0] + 1);
					} else {
						drawTextButton(g, getText(0, 9, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						penaltyResults[penaltyRound / 2][penaltyRound % 2] = 0;
					}
					// Odd kicks list teamA first, even kicks teamB first.
					if (penaltyRound % 2 != 0) {
						drawCounters(g, false, teamA, matchGoals[0], teamB, matchGoals[1]);
						break;
					}
					drawCounters(g, false, teamB, matchGoals[1], teamA, matchGoals[0]);
					break;
				}
				// The result stays on screen until a confirm key; then the next kick starts from
				// step 0.
				lastKey = popKey();
				if (lastKey != -6 && lastKey != 8 && lastKey != 53) break;
				if (penaltyRound % 2 == 1 && penaltyRound / 2 > 3 && Math.abs(matchGoals[0] - matchGoals[1]) > 0) {
					setState((byte)0);
					targetSeq = -2;
					for (int i = 0; i < 20; i++) {
						penaltyResults[i][0] = -1;
						penaltyResults[i][1] = -1;
					}
					penaltyResults = null;
					return;
				}
				penaltyRound++;
				targetSeq = 0;
				break;
			}
			break;

		case 18: { // end of the league
			byte rowNo = 0;
			switch (menuFlag) {
			case 1:
				ensureImageLoaded(24);
				ensureImageLoaded(20);
				for (int i = 0; i < 20; i++) {
					// rankingOrder holds leagueTeams indexes in ranked order, and index 0 is the
					// player's team, so rowNo becomes its final place, 0 being first. rowNo is a
					// local computed only on the entry frame, and the drawing below uses it in
					// that same frame.
					if (((Integer) rankingOrder.elementAt(i)).intValue() == 0) {
						rowNo = (byte)i;
						break;
					}
				}
				redrawFlag = true;
				break;
			default:
				switch (popKey()) {
				case -6:
				case 8:
				case 53:
					leagueRound = -1;
					setState((byte)0);
					targetSeq = -2;
					return;
				}
				break;
			}
			if (flush && redrawFlag) {
				redrawFlag = false;
				drawBackground(g);
				if (rowNo == 0) {
					drawSprite(g, 24, 66 - images[24].getWidth() / 2, 88 - images[24].getHeight() / 2, -1);
					drawSprite(g, 20, 58, 83, teamA);
					drawTextButton(g, getText(0, 17, 0, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
					drawTextButton(g, getText(6, leagueTeams[0], -1, -1), 0, 1, 9, 1, 0x1D4264, 132, 20, 0, 154, false);
					break;
				}
				drawTextButton(g, getText(6, leagueTeams[0], -1, -1), 0, 1, 9, 1, 0x1D4264, 132, 20, 0, 50, false);
				drawTextButton(g, getText(0, 16, -1, -1) + " " + (rowNo + 1), 2, 1, 9, 1, 0x1D4264, 132, 20, 0, 70, false);
				drawTextButton(g, getText(0, 18, -1, -1), 2, 1, 9, 1, 0x1D4264, 132, 20, 0, 90, false);
			}
			break;
		}

		case 19: { // league table
			int left = -1;
			int top = -1;
			short visibleRows = -1;
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
				redrawFlag = true;
				gameType = 0;
				ensureImageLoaded(2);
				ensureImageLoaded(19);
				ensureImageLoaded(11);
				ensureImageLoaded(9);
				ensureImageLoaded(10);
				ensureImageLoaded(32);
				if (leagueRound >= 0) teamA = leagueTeams[0];
				teamB = -1;
				teamALevel = -1;
				teamBLevel = -1;
				knockoutMatch = false;
				break;
			case 3:
				redrawFlag = true;
				if (targetSeq != -2) leagueRound++;
				targetSeq = 0;
				switch (leagueRound) {
				case 0: {
					int count = 0;
					if (newLeague) {
						// the player's team first, the others in random order
						leagueTeams = new byte[20];
						leagueTeams[0] = teamA;
						Vector v = new Vector();
						// Texts.quadTable must hold exactly 20 teams. The other 19 fill slots 1 to
						// 19, and more would overrun leagueTeams.
						for (int i = 0; i < Texts.quadTable.length; i++) {
							if (i != teamA) v.addElement(new Integer(i));
						}
						do {
							// Each pick is removed from the vector, so no team is drawn twice.
							byte pick = (byte)nextRandom(v.size());
							byte team = (byte)((Integer) v.elementAt(pick)).intValue();
							v.removeElementAt(pick);
							count++;
							leagueTeams[count] = team;
						} while (v.size() > 0);
						leagueTable = new byte[20][7];
						for (int i = 0; i < 20; i++) {
							for (int j = 0; j < 7; j++) leagueTable[i][j] = 0;
						}
					}
					break;
				}
				}
				break;
			case 4:
				// Records are written two per frame across stages 4 to 6, so the progress bar
				// keeps repainting.
				writeRecord(1);
				writeRecord(2);
				redrawFlag = true;
				break;
			case 5:
				writeRecord(3);
				writeRecord(4);
				redrawFlag = true;
				break;
			case 6: {
				writeRecord(5);
				writeRecord(6);
				buildRanking();
				left = 1;
				top = 4;
				// Counts the rows that fit in 132 pixels: fontHeight 12 gives 132 / 16 = 8.
				visibleRows = (short)(132 / (fontHeight + 4));
				scrollCol = 0;
				int ownRow = 0;
				for (int i = 0; i < 20; i++) {
					int index = ((Integer) rankingOrder.elementAt(i)).intValue();
					if (leagueTeams[index] == teamA) {
						ownRow = i;
						break;
					}
				}
				// Scrolls so the player's row sits near the middle: row 10 with 8 visible rows
				// gives 10 - 4 + 1 = 7. The limit 20 - visibleRows + 7 leaves room past the last
				// team for the seven legend lines drawn under the table.
				scrollRow = (byte)(ownRow - visibleRows / 2 + 1);
				if (scrollRow < 0) scrollRow = 0;
				if (20 - visibleRows > 0 && scrollRow >= 20 - visibleRows + 7) scrollRow = (byte)(20 - visibleRows + 7);
				if (20 - visibleRows <= 0) scrollRow = 0;
				newLeague = true;
				redrawFlag = true;
				break;
			}
			default: {
				int key = popKey();
				// left, top and visibleRows are locals and stay -1 unless this frame got a key or
				// passed stage 6. The drawing below uses them, so a redraw may only be requested
				// on a frame that sets them.
				if (key != -10000) {
					left = 1;
					top = 4;
					visibleRows = (short)(132 / (fontHeight + 4));
				}
				switch (key) {
				case -6:
				case 8:
				case 53:
					playMusic(2, 1);
					// After round 38, confirm leads to the end-of-league screen.
					if (leagueRound == 38) {
						resetToState((byte)18);
						return;
					}
					if (rankingOrder != null) rankingOrder.removeAllElements();
					try {
						rankingOrder = null;
					} catch (Exception ex) {
					}
					System.gc();
					// From round 1 on, confirm opens the league menu; in round 0 it goes straight
					// to the fixtures.
					if (leagueRound > 0) {
						resetToState((byte)21);
						return;
					}
					resetToState((byte)20);
					return;
				case 1:
				case 50:
					playMusic(1, 1);
					scrollRow--;
					if (scrollRow < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				case 2:
				case 52:
					playMusic(1, 1);
					scrollCol--;
					if (scrollCol < 0) scrollCol = 0;
					redrawFlag = true;
					break;
				case 5:
				case 54:
					playMusic(1, 1);
					scrollCol++;
					// scrollCol stays within 0 to 6, one step per stat column.
					if (scrollCol + 1 > 7) scrollCol--;
					redrawFlag = true;
					break;
				case 6:
				case 56:
					playMusic(1, 1);
					scrollRow++;
					if (scrollRow >= 20 - visibleRows + 7) scrollRow = (byte)(20 - visibleRows + 7);
					if (20 - visibleRows + 7 < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				}
				break;
			}
			}
			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					drawProgressBar(g, 6, 0, true, getText(4, 2, -1, -1));
					break;
				default: {
					drawBackground(g);
					g.setColor(0xFFFFFF);
					int tableWidth = 132 - left * 2;
					// With left 1 the table is 130 wide and colWidth is 130 / 9 = 14. Stat columns
					// therefore start at 117, so only the column at scrollCol fits; later ones
					// fall past the 132-pixel width.
					int colWidth = tableWidth / 9;
					int firstColX = tableWidth - 1 * colWidth + left;
					int shownRows = visibleRows;
					if (scrollRow + visibleRows > 20) {
						if (scrollRow < 20) shownRows = 20 - scrollRow;
						else shownRows = 0;
					}
					int tableHeight = shownRows * (fontHeight + 4) + 22;
					short tableTop = (short)(top + 0);
					g.setColor(0x1A5C7B);
					g.fillRect(originX + left, originY + tableTop, 132 - left * 2, tableHeight);
					g.setColor(0x7A7CBB);
					g.fillRect(originX + left, originY + tableTop, 132 - left * 2, 19);
					// row backgrounds: top four, next two and bottom three are highlighted
					short rowY = (short)(tableTop + 17 + 4);
					for (int i = scrollRow; i - scrollRow < visibleRows && i < 20; i++) {
						switch (i) {
						case 0:
						case 1:
						case 2:
						case 3:
							g.setColor(0x00BD49);
							g.fillRect(originX + left, originY + rowY - 1, 132 - left * 2, fontHeight + 4 + 1);
							break;
						case 4:
						case 5:
							g.setColor(0x6B6B00);
							g.fillRect(originX + left, originY + rowY, 132 - left * 2, fontHeight + 4);
							break;
						default:
							if (20 - i < 4) {
								g.setColor(0xFF0000);
								g.fillRect(originX + left, originY + rowY, 132 - left * 2, fontHeight + 4 + 1);
							}
							break;
						}
						rowY += fontHeight + 4;
					}
					g.setColor(0xFFFFFF);
					for (int i = 0; i < 1; i++) {
						g.drawLine(originX + firstColX + i * colWidth, originY + tableTop, originX + firstColX + i * colWidth, originY + tableTop + tableHeight);
					}
					g.drawRect(originX + left, originY + tableTop, 132 - left * 2, tableHeight);
					short headerY = (short)(tableTop + 6);
					drawText(g, getText(2, 4, 0, -1), left + 2, headerY, 2, -1);
					for (int i = scrollCol; i < 7; i++) {
						int col = i - scrollCol;
						// Column 0 shows field 6 under header 8; later columns show field i - 1
						// under headers from 2 on.
						if (scrollCol == 0 && i == 0) {
							drawText(g, getText(2, 4, 8, -1), firstColX + col * colWidth + colWidth / 2, headerY, 2, 1);
						} else {
							drawText(g, getText(2, 4, 2 + (i - 1), -1), firstColX + col * colWidth + colWidth / 2, headerY, 2, 1);
						}
					}
					short lineY = (short)(headerY + 13);
					g.drawLine(originX + left, originY + lineY, originX + 132 - left, originY + lineY);
					short entryY = (short)(lineY + 4);
					for (int i = scrollRow; i - scrollRow < visibleRows && i < 20; i++) {
						int index = ((Integer) rankingOrder.elementAt(i)).intValue();
						if (leagueTeams[index] == teamA) {
							g.setColor(0x000000);
							g.fillRect(originX + left, originY + entryY - 2, 132 - left * 2, fontHeight + 4);
							g.setColor(0xFFFFFF);
							g.drawRect(originX + left, originY + entryY - 2, 132 - left * 2, fontHeight + 4);
						}
						drawText(g, getText(6, leagueTeams[index], -1, -1), left + 2, entryY, 2, -1);
						for (int j = scrollCol; j < 7; j++) {
							int col = j - scrollCol;
							if (scrollCol == 0 && j == 0) {
								drawAlignedText(g, "" + leagueTable[index][6], firstColX + col * colWidth + colWidth / 2, entryY, 2, 1, colWidth);
							} else {
								drawAlignedText(g, "" + leagueTable[index][j - 1], firstColX + col * colWidth + colWidth / 2, entryY, 2, 1, colWidth);
							}
						}
						entryY += fontHeight + 4;
					}
					// column legend below the table when there is room
					int firstLegend = 0;
					int lastLegend = 0;
					// Legend lines use the rows left over below the table. With 8 visible rows at
					// scrollRow 15, five teams show and lastLegend is 8 - 5 = 3, giving legend
					// lines 0 to 2. When the spare rows reach visibleRows, the first legend lines
					// are skipped.
					if (scrollRow + visibleRows >= 20 && (lastLegend = visibleRows - (20 - scrollRow)) >= visibleRows) {
						firstLegend = lastLegend - visibleRows;
						lastLegend = visibleRows + firstLegend;
					}
					short legendY = (short)(entryY + 2);
					int legendEnd = lastLegend > 7 ? 7 : lastLegend;
					for (int i = firstLegend; i < legendEnd; i++) {
						drawText(g, getText(2, 4, 2 + i, -1) + ":" + getText(2, 4, 9 + i, -1), 2, legendY, 2, -1);
						legendY += fontHeight + 4;
					}
					if (scrollRow > 0) drawSprite(g, 32, 112, 156, 1);
					if (visibleRows < 20 && scrollRow < (byte)(20 - visibleRows + 7)) drawSprite(g, 32, 112, 166, 0);
					if (scrollCol > 0) drawSprite(g, 32, 102, 161, 3);
					if (scrollCol + 1 < 7) drawSprite(g, 32, 122, 161, 2);
					break;
				}
				}
			}
			break;
		}

		case 20: { // round fixtures
			int left = -1;
			int top = -1;
			short visibleRows = -1;
			switch (menuFlag) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
				redrawFlag = true;
				if (targetSeq == -2) {
					freeLevel(false, false);
				} else {
					gameType = 0;
					if (leagueRound < 38) {
						ensureImageLoaded(2);
						ensureImageLoaded(19);
						ensureImageLoaded(20);
						ensureImageLoaded(11);
					} else {
						ensureImageLoaded(2);
						ensureImageLoaded(20);
						ensureImageLoaded(24);
					}
				}
				ensureImageLoaded(32);
				knockoutMatch = false;
				break;
			case 3:
				redrawFlag = true;
				loadTextChunkIndex();
				// Rounds 19 to 37 read the fixture lists of rounds 0 to 18 again through
				// leagueRound % 19. Home and away are swapped when they are simulated and drawn.
				parseLinkTable(readTextChunk(leagueRound % 19), leagueRound);
				left = 1;
				top = 4;
				// Each fixture takes two text lines: fontHeight 12 gives 132 / 32 = 4 rows.
				visibleRows = (short)(132 / ((fontHeight + 4) * 2));
				if (targetSeq != -2) {
					// find the fixture of the player's team
					if (leagueRound % 2 == 0) {
						teamA = leagueTeams[0];
						teamALevel = Texts.quadTable[teamA][3];
						playerSide = 0;
						for (int i = 0; i < fixtures.length; i++) {
							if (fixtures[i][0] == 0) {
								teamB = leagueTeams[fixtures[i][1]];
								ownFixture = (byte)i;
								break;
							}
							if (fixtures[i][1] == 0) {
								teamB = leagueTeams[fixtures[i][0]];
								ownFixture = (byte)i;
								break;
							}
						}
						teamBLevel = Texts.quadTable[teamB][3];
					} else {
						teamB = leagueTeams[0];
						teamBLevel = Texts.quadTable[teamB][3];
						playerSide = 1;
						for (int i = 0; i < fixtures.length; i++) {
							if (fixtures[i][0] == 0) {
								teamA = leagueTeams[fixtures[i][1]];
								ownFixture = (byte)i;
								break;
							}
							if (fixtures[i][1] == 0) {
								teamA = leagueTeams[fixtures[i][0]];
								ownFixture = (byte)i;
								break;
							}
						}
						teamALevel = Texts.quadTable[teamA][3];
					}
				} else {
					// store the player's result, then simulate the other matches
					if (leagueRound < 19) {
						// The player's result is stored before the other fixtures are simulated.
						// Fields 2 and 3 are filled the other way round from round 19 on.
						if (fixtures[ownFixture][0] == 0) {
							byte opponent = fixtures[ownFixture][1];
							fixtures[ownFixture][2] = matchGoals[1];
							fixtures[ownFixture][3] = matchGoals[0];
							updatePhase3Result(matchGoals[1], matchGoals[0], 0, opponent);
						} else {
							byte opponent = fixtures[ownFixture][0];
							fixtures[ownFixture][2] = matchGoals[1];
							fixtures[ownFixture][3] = matchGoals[0];
							updatePhase3Result(matchGoals[1], matchGoals[0], opponent, 0);
						}
					} else if (fixtures[ownFixture][0] == 0) {
						byte opponent = fixtures[ownFixture][1];
						fixtures[ownFixture][3] = matchGoals[1];
						fixtures[ownFixture][2] = matchGoals[0];
						updatePhase3Result(matchGoals[1], matchGoals[0], 0, opponent);
					} else {
						byte opponent = fixtures[ownFixture][0];
						fixtures[ownFixture][3] = matchGoals[1];
						fixtures[ownFixture][2] = matchGoals[0];
						updatePhase3Result(matchGoals[1], matchGoals[0], opponent, 0);
					}
					for (int i = 0; i < fixtures.length; i++) {
						if (i != ownFixture) {
							if (leagueRound < 19) {
								// A team's goals come from nextRandom on the average of its first
								// three Texts.quadTable values; for example 3, 4 and 5 give
								// nextRandom(4).
								int h1 = (Texts.quadTable[leagueTeams[fixtures[i][0]]][0] + Texts.quadTable[leagueTeams[fixtures[i][0]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][0]]][2]) / 3;
								int h2 = (Texts.quadTable[leagueTeams[fixtures[i][1]]][0] + Texts.quadTable[leagueTeams[fixtures[i][1]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][1]]][2]) / 3;
								fixtures[i][2] = (byte)nextRandom(h1);
								fixtures[i][3] = (byte)nextRandom(h2);
								updatePhase3Result(fixtures[i][2], fixtures[i][3], fixtures[i][0], fixtures[i][1]);
							} else {
								int h1 = (Texts.quadTable[leagueTeams[fixtures[i][1]]][0] + Texts.quadTable[leagueTeams[fixtures[i][1]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][1]]][2]) / 3;
								int h2 = (Texts.quadTable[leagueTeams[fixtures[i][0]]][0] + Texts.quadTable[leagueTeams[fixtures[i][0]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][0]]][2]) / 3;
								fixtures[i][2] = (byte)nextRandom(h1);
								fixtures[i][3] = (byte)nextRandom(h2);
								updatePhase3Result(fixtures[i][2], fixtures[i][3], fixtures[i][1], fixtures[i][0]);
							}
						}
					}
				}
				// Centres the player's fixture, and stops scrolling once the last fixture reaches
				// the bottom row.
				scrollRow = (byte)(ownFixture - visibleRows / 2 + 1);
				if (scrollRow < 0) scrollRow = 0;
				if (fixtures.length - visibleRows > 0 && scrollRow >= fixtures.length - visibleRows) scrollRow = (byte)(fixtures.length - visibleRows);
				if (fixtures.length - visibleRows <= 0) scrollRow = 0;
				break;
			default: {
				int key = popKey();
				if (key != -10000) {
					left = 1;
					top = 4;
					visibleRows = (short)(132 / ((fontHeight + 4) * 2));
				}
				switch (key) {
				case -6:
				case 8:
				case 53:
					playMusic(2, 1);
					try {
						fixtures = null;
					} catch (Exception ex) {
					}
					try {
						roundData = null;
					} catch (Exception ex) {
					}
					System.gc();
					// After a recorded match, confirm returns to the table with targetSeq 0, so
					// the round advances. Otherwise it goes on to the level screen for the next
					// match.
					if (targetSeq == -2) {
						targetSeq = 0;
						resetToState((byte)19);
						return;
					}
					resetToState((byte)2);
					releaseImage(32);
					return;
				case 1:
				case 50:
					playMusic(1, 1);
					scrollRow--;
					if (scrollRow < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				case 6:
				case 56:
					playMusic(1, 1);
					scrollRow++;
					if (scrollRow >= fixtures.length - visibleRows) scrollRow = (byte)(fixtures.length - visibleRows);
					if (fixtures.length - visibleRows < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				}
				break;
			}
			}
			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (menuFlag) {
				case 1:
				case 2:
					drawProgressBar(g, 3, 0, true, getText(4, 2, -1, -1));
					break;
				default: {
					drawBackground(g);
					int shownRows = visibleRows;
					if (scrollRow + visibleRows > fixtures.length) {
						if (scrollRow < fixtures.length) shownRows = fixtures.length - scrollRow;
						else shownRows = 0;
					}
					int tableHeight = shownRows * ((fontHeight + 4) * 2) + 25;
					short tableTop = (short)(top + 0);
					g.setColor(0x1A5C7B);
					g.fillRect(originX + left, originY + tableTop, 132 - left * 2, tableHeight);
					g.setColor(0x7A7CBB);
					g.fillRect(originX + left, originY + tableTop, 132 - left * 2, 19);
					g.setColor(0xFFFFFF);
					g.drawRect(originX + left, originY + tableTop, 132 - left * 2, tableHeight);
					short headerY = (short)(tableTop + 6);
					drawText(g, getText(2, 4, 1, -1) + " " + (leagueRound + 1), 66, headerY, 0, 1);
					short lineY = (short)(headerY + 13);
					g.drawLine(originX + left, originY + lineY, originX + 132 - left, originY + lineY);
					short entryY = (short)(lineY + 4);
					for (short i = (short)scrollRow; i - scrollRow < visibleRows && i < fixtures.length; i++) {
						if (ownFixture == i) {
							g.setColor(0x000000);
							g.fillRect(originX + left, originY + entryY - 2, 132 - left * 2, fontHeight + 4 << 1);
							g.setColor(0xFFFFFF);
							g.drawRect(originX + left, originY + entryY - 2, 132 - left * 2, fontHeight + 4 << 1);
						}
						g.setColor(0xFFFFFF);
						g.drawLine(originX + left, originY + entryY - 2, originX + 132, originY + entryY - 2);
						if (leagueRound < 19) {
							// A score of -1 means the match is not played yet and is left out.
							drawText(g, getText(6, leagueTeams[fixtures[i][0]], -1, -1) + (fixtures[i][2] != -1 ? " " + fixtures[i][2] : ""), 4, entryY, 2, -1);
							drawText(g, (fixtures[i][3] != -1 ? fixtures[i][3] + " " : "") + getText(6, leagueTeams[fixtures[i][1]], -1, -1), 128, entryY + fontHeight + 3, 2, 2);
						} else {
							drawText(g, getText(6, leagueTeams[fixtures[i][1]], -1, -1) + (fixtures[i][2] != -1 ? " " + fixtures[i][2] : ""), 4, entryY, 2, -1);
							drawText(g, getText(6, leagueTeams[fixtures[i][0]], -1, -1) + (fixtures[i][3] != -1 ? " " + fixtures[i][3] : ""), 128, entryY + fontHeight + 3, 2, 2);
						}
						entryY += (fontHeight + 4) * 2;
					}
					if (scrollRow > 0) drawSprite(g, 32, 122, 156, 1);
					if (visibleRows < fixtures.length && scrollRow < (byte)(fixtures.length - visibleRows)) drawSprite(g, 32, 122, 166, 0);
					break;
				}
				}
			}
			break;
		}

		case 21: // league menu
			if (menuFlag == 1) {
				redrawFlag = true;
			} else {
				switch (popKey()) {
				case -6:
				case 8:
				case 53:
					playMusic(2, 1);
					redrawFlag = true;
					switch (menuCursor) {
					case 0:
						resetToState((byte)20);
						return;
					case 1:
						setState((byte)0);
						targetSeq = -2;
						return;
					case 2:
						setState((byte)10);
						break;
					}
					return;
				case 1:
				case 2:
				case 50:
				case 52:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 2;
					redrawFlag = true;
					break;
				case 5:
				case 6:
				case 54:
				case 56:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 2) menuCursor = 0;
					redrawFlag = true;
					break;
				}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				drawBackground(g);
				drawTextButton(g, getText(1, 5, -1, -1), 2, 1, 10, 0, 0x000000, 132, 17, 0, 0, true);
				drawSprite(g, 21, 0, 20, -1);
				int offset = 20 + (images[21] == null ? 38 : images[21].getHeight() / 2 - 30);
				int rowH = drawTextButton(g, "", 0, -1, 9, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, offset, false);
				drawText(g, getText(1, 0, -1, -1), 17, offset + rowH, 0, -1);
				if (menuCursor == 0) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 20;
				rowH = drawTextButton(g, "", 0, -1, 9, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, offset, false);
				drawText(g, getText(1, 3, 0, -1), 17, offset + rowH, 0, -1);
				if (menuCursor == 1) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				offset += 20;
				rowH = drawTextButton(g, "", 0, -1, 9, menuCursor == 2 ? 2 : 1, menuCursor == 2 ? 0x6B6B00 : 0x1D4264, 132, 20, 0, offset, false);
				drawText(g, getText(1, 4, 5, -1), 17, offset + rowH, 0, -1);
				if (menuCursor == 2) drawSprite(g, 3, 0, offset + 10 - 12, 5);
				int bottom = 20 + images[21].getHeight();
				drawSprite(g, 21, 0, bottom, -1);
				bottom += 20;
				drawWrappedText(g, getText(1, 6 + menuCursor, -1, -1), 20, bottom, 132, 2, 1);
			}
			break;
		}

		// soft key labels
		switch (mode) {
		case 1:
		case 3:
		case 4:
			if (menuFlag > 0) {
				drawMidLeftSprite(g);
				drawBottomRightSprite(g);
			}
			break;
		case 2:
			if (gameType != 0) {
				drawMidLeftSprite(g);
				drawBottomRightSprite(g);
			} else {
				drawMidLeftSprite(g);
			}
			break;
		case 6:
		case 9:
		case 15:
		case 16:
		case 18:
		case 21:
			drawMidLeftSprite(g);
			break;
		case 8:
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			// Restart states show the label only while waiting for confirm, at menuFlag 0.
			if (menuFlag == 0) drawMidLeftSprite(g);
			break;
		case 19:
			// Loading stages show no label: the table shows it from stage 6, the fixtures from
			// stage 3.
			if (menuFlag > 5) drawMidLeftSprite(g);
			break;
		case 20:
			if (menuFlag > 2) drawMidLeftSprite(g);
			break;
		}
	}
}
