/*
 * Runs a football game on a MIDP canvas, keeping all state in static fields. run repaints every 75
 * ms, paint calls drawScreen, and drawScreen advances by one frame either the menu screens in
 * drawMenuScreen or, in state 11, the match and league modes in drawGameScreen. keyPressed queues
 * up to four keys, which screens take with popKey, while lastKey holds the key currently down.
 * setState and setMode reset screenFrame, menuCursor and animCounter, so each screen runs its own
 * phase 1 on the next frame. Texts, squads and fixtures come from offset-indexed resource files,
 * and the league is saved to a record store by writeRecord steps 1 to 6 and read back by
 * readRecord.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * A Canvas that keeps all game state in static fields. drawGameScreen advances the current mode by
 * one frame.
 */
public class cGame extends Canvas implements Runnable, PlayerListener
{
	/**
	 * The MIDlet passed to the constructor; run calls its destroyApp once the loop sees state -1.
	 */
	static Liga liga;
	/**
	 * The canvas built by the constructor; loadMusic registers it as the listener of each new
	 * player, so playerUpdate runs on it.
	 */
	static cGame instance;
	/**
	 * The state in force before the last setState. revertState returns to it without changing it,
	 * so two reverts in a row land on the same screen.
	 */
	static byte prevState;
	/**
	 * A single flag. Index 0 decides in playMusic whether any track may start; the first-launch
	 * prompt and the options screen (state 6) write it. It stays null until initSave creates it.
	 */
	static boolean[] boolSettings;
	/**
	 * The key currently held: keyPressed sets it, and keyReleased and clearKeys reset it to
	 * -10000. Match modes read it every frame as held input, while the menus read queued presses
	 * through popKey.
	 */
	static int lastKey;
	/**
	 * Queue of pressed keys, oldest at index 0, at most four; popKey shifts it down as keys are
	 * taken.
	 */
	static int[] keys_buffer;
	/**
	 * Index of the newest queued key; -1 means the queue is empty.
	 */
	static int keys_last_pos;
	/**
	 * Glyph widths for metric type 4, indexed by glyphIndex.
	 */
	static final byte[] glyphWidths4 = {6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4,
			4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6};
	/**
	 * Glyph widths for metric type 5, indexed by glyphIndex like glyphWidths4.
	 */
	static final byte[] glyphWidths5 = {9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7,
			7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8};
	/**
	 * Glyph widths for metric type 6; charMetric indexes it by glyphIndexAlt and clamps indices
	 * above 39 to 39.
	 */
	static final byte[] glyphAdvances = {14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17,
			15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12};
	/**
	 * Image slots 0 to 39, created by initImages. Slot n is filled from /res/im<n>.png, except the
	 * kit slots 13 and 14, which hold recoloured sheets. A null slot draws nothing in drawSprite.
	 */
	static Image[] images;
	/**
	 * Alternates between 1 and 0 once per loop pass in run. The restart screens swap the colours
	 * of the spot marker on it, so the marker flashes.
	 */
	static int frameCount = 0;
	/**
	 * run requests a repaint only while this is true, and paint hands it to drawScreen as the
	 * flush flag that gates all drawing.
	 */
	static boolean doRepaint = true;
	/**
	 * -1 until initScreen runs; after that, the canvas size, raised to 132x176 when smaller.
	 */
	static short screenWidth = -1;
	static short screenHeight = -1;
	/**
	 * Left and top of the 132x176 play area centred on the screen. Every drawing helper adds them,
	 * so game code works in base layout coordinates.
	 */
	static short originX;
	static short originY;
	/**
	 * Culling box around the camera, 86 pixels to each side and 108 up and down. clampCamera sets
	 * it and isInView tests against it.
	 */
	static short screen_left;
	static short screen_top;
	static short screen_right;
	static short screen_bottom;
	/**
	 * Length in ms of the last run loop pass, never below 75: it is 75 when the pass finished
	 * early and the pass time otherwise. Animations, the match clock and the AI timer advance by
	 * it.
	 */
	static short animStep;
	/**
	 * Millisecond accumulator that setState and setMode reset; in play it collects animStep until
	 * a second of match clock has passed.
	 */
	static short animCounter;
	/**
	 * Frame counts per animation set and action, filled by loadAnimationTable. Mode 5 builds three
	 * sets and freeMatch drops them.
	 */
	static byte[][] actionFrameCounts;
	/**
	 * For each set, action and frame, two size bytes read by loadAnimationTable.
	 */
	static byte[][][][] frameSizes;
	/**
	 * For each set, action and frame, two offsets read by loadAnimationTable as four-byte values
	 * and stored as shorts.
	 */
	static short[][][][] frameOffsets;
	/**
	 * Image slot of the home kit: 13 after mode 5 loads it, -1 after freeMatch. swapSides
	 * exchanges it with teamBSprite.
	 */
	static byte teamASprite;
	static byte teamBSprite;
	/**
	 * Control scheme chosen in state 8 or mode 4; it is saved as record 1 and restored by
	 * readRecord.
	 */
	static boolean arcadeControl = true;
	static cObject ball;
	/**
	 * When true, league round 0 draws a new team order and zeroes the table. State 3 sets it true
	 * for a new league and false to continue, and the table screen sets it true again once the
	 * first table is built.
	 */
	static boolean newLeague;
	/**
	 * Number of entries in /res/tm.bin, read by loadTextIndex.
	 */
	static short tmEntryCount;
	/**
	 * Absolute byte offset of each tm.bin entry; an entry ends where the next one begins.
	 */
	static short[] tmEntryOffsets;
	/**
	 * Texts of the current screen, which setState splits from tm.bin entry number state; getText
	 * type 3 reads them by subIndex.
	 */
	static String[] entries;
	/**
	 * Number of squad entries in /res/p.bin.
	 */
	static short pEntryCount;
	static short[] pEntryOffsets;
	/**
	 * Number of calendar rounds in /res/c.bin.
	 */
	static short cEntryCount;
	static short[] cEntryOffsets;


    /**
     * Glyph widths for metric type 7, the type drawText, drawAlignedText and drawWrappedText use,
     * indexed by glyphIndexAlt. charMetricSum adds them up to find each glyph's place in image 7.
     */
    static final byte[] advanceWidths = {8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6};
  /**
   * Set when a screen's content changes. Screens draw only while both this flag and flush are
   * true, and they clear it as they draw. setState and setMode set it so every new screen draws
   * its first frame.
   */
  static boolean redrawFlag = true;
  /**
   * Selected row of the current screen, reset by setState and setMode. selectTeam uses it as the
   * team number on show, and the shoot-out keeps the last stepFrame result in it.
   */
  static byte menuCursor = 0;
  static short[] animation;
  /**
   * Set to 7 while the first state 0 loading bar is drawn.
   */
  static byte menuPage = -1;
  /**
   * 1 only while drawTextButton draws a button whose height and frame are both 0. During that time
   * drawClippedSprite uses image 8 and a 14-pixel cell for glyph image 6.
   */
  static byte linkMode = 0;
  /**
   * Corner position for image 29; -1 until drawBottomLeftSprite first measures the image.
   */
  static short bottomSpriteY = -1;
  static short bottomSpriteX = -1;
  /**
   * Corner position for image 27; -1 until drawMidLeftSprite first measures the image.
   */
  static short midSpriteY = -1;
  static short midSpriteX = -1;
  /**
   * Corner position for image 28; -1 until drawBottomRightSprite first measures the image.
   */
  static short rightSpriteY = -1;
  static short rightSpriteX = -1;
  /**
   * 1 after playMusic starts a track, 0 again when playerUpdate gets stopped or endOfMedia.
   * playMusic starts a new track only while this is 0 or track 0 is current.
   */
  static byte musicPlaying = 0;
  /**
   * Pixels of the progress bar already filled; each drawProgressBar call adds progressStep.
   */
  static short progressFill = 0;
  /**
   * Pixels added per draw. A value of -1 here and in progressWidth makes the next drawProgressBar
   * set the bar up again.
   */
  static short progressStep = -1;
  static short progressWidth = -1;
    /**
     * Screen id; each value selects one case in drawMenuScreen.
     */
    static byte state;
    /**
     * Sub-step selector shared by several screens. In state 0, a value of 0 picks the first-launch
     * path and anything else the reload path. In league modes 19 and 20, -2 marks a played match
     * still to be recorded. In mode 17 it steps a shoot-out kick through 0 to 3.
     */
    static byte targetSeq = 0;
    /**
     * Call counter for the current screen; see drawMenuScreen for the cap at 10.
     */
    static byte screenFrame = 0;
    /**
     * Read by the players' update. Play clears it before one pass every 500 ms and sets it after;
     * rebuildSlots runs one pass with it false and one with it true. State 0 also parks
     * boolSettings[0] in it while loading.
     */
    static boolean aiThinking;
    /**
     * -1 hides the second row in state 3.
     * -1 means no season in progress.
     */
    static byte leagueRound = -1;
	/**
	 * When false, a drawn match at full time makes the players face the ball instead of playing
	 * actions 56 and 57.
	 */
	static boolean knockoutMatch=false;
	/**
	 * Goals by side, [0] home and [1] away. swapSides exchanges them together with the teams, and
	 * the shoot-out adds its goals here too.
	 */
	static byte[] matchGoals;
	/**
	 * Team number of the home side, an index into Texts.quadTable and the team name table; -1
	 * while not yet chosen.
	 */
	static byte teamA;
	static byte teamB;
	/**
	 * Home formation. The formation screen maps values 4 to 8 to rows 0 to 4; mode 0 sets the pair
	 * to -1, and freeMatch resets it to 5 and 4.
	 */
	static byte teamAFormation=5;
	static byte teamBFormation=4;
	/**
	 * Offset added to every slot position by rebuildSlots and rebuildSlotsExcept. They zero it
	 * unless parking, in which case ball.computeOffset runs first.
	 */
	static int formationShiftX=0;
	static int formationShiftY=0;
	/**
	 * The player carrying the ball, or null when the ball is loose. The restart modes clear it,
	 * and the camera follows it while the ball is not in state 0.
	 */
	static cObject attacker;
	/**
	 * Player 0 of each side, marked captain in mode 5. Restarts move the view to
	 * captains[focusSide] once the kick is taken.
	 */
	static cObject[] captains;
	/**
	 * The two keepers, [0] home and [1] away, also reachable as keeperA and keeperB.
	 */
	static cObject[] keepers;
	/**
	 * Number of drawList rows in use this frame. drawGameScreen sets it to 0 at the start of every
	 * frame, and drawAll sorts and draws that many rows.
	 */
	static byte drawCount;
	/**
	 * Twenty rows of {player index, sort key, side}. drawAll sorts them by key and draws side 0
	 * rows from teamAPlayers and the rest from teamBPlayers.
	 */
	static short[][] drawList;
	/**
	 * One row per side. Column 0 starts at 10000 and goes back to 10000 on each AI reset; columns
	 * 1 and 2 start at -1.
	 */
	static short[][] chasers;
	/**
	 * Milliseconds since the last AI reset in play; once it passes 500 the chaser rows reset.
	 */
	static short aiTimer;
	/**
	 * Last spot of the ball in free play, which the camera follows; the penalty screens use it as
	 * the moving aim marker instead.
	 */
	static Point2D lastBallPoint;
	/**
	 * Spot where the current restart is taken. The restart modes keep the camera on it, and some
	 * move it on to serve as the aim marker.
	 */
	static Point2D restartPoint;
	/**
	 * League-level buffer that freeMatch drops when it frees the league.
	 */
	static byte[][] savedBufB;
	/**
	 * Squad text of the home side from joinEntries: ten '%'-separated name;value blocks, then a
	 * keeper block after the last '%'. swapSides exchanges it with awaySquadData.
	 */
	static String homeSquadData="";
	static String awaySquadData="";
	static byte mode; // current screen mode
	static Point2D camera_point; // camera position
	static Random random = null; // randomizer
	static RecordStore rms = null; // store for saving data
	static Player player; // MIDI player for background music
	static int currentTrack = -1; // currently playing music track
	/**
	 * Mode 3 sets it to 2, 4, 6 or 8 minutes, and initSave gives 6 by default. halfLimit starts at
	 * half of it.
	 */
	static byte matchLength; // match length chosen in the menu
	static byte halfLimit; // minute at which the current half ends
	/**
	 * Match clock. Play adds a second per 1000 ms of animStep, and the second half starts the
	 * minutes at half the match length.
	 */
	static byte minutes;
	static byte seconds;
	static byte gameType = -1; // 0 league, 1 single match, 2 penalties
	static String scoreText = null; // score text, rebuilt when null
	/**
	 * Pixel width of scoreText in metric type 7, cached with the text; the away badge is placed
	 * after it.
	 */
	static byte scoreTextWidth;
	static cWorld world = null; // active playfield
	/**
	 * Event code that ball.update returned in the last play frame.
	 */
	static byte ballEvent;
	static cObject controlledPlayer; // player under control
	static cObject teamAPlayers[]; // home players
	static cObject teamBPlayers[]; // away players
	static cObject keeperA; // home keeper
	static cObject keeperB; // away keeper
	/**
	 * Read when play sees ball event 0: 1 opens mode 10, any other non-zero value opens mode 11,
	 * and the flag is then cleared.
	 */
	static byte pendingKick = 0;
	/**
	 * Number of shoot-out kicks taken; kick k is stored at penaltyResults[k / 2][k % 2].
	 */
	static byte penaltyRound;
	/**
	 * Twenty pairs of kick results: 1 scored, 0 missed, -1 not taken.
	 */
	static byte[][] penaltyResults;
	/**
	 * Twenty team numbers; entry 0 is the player's team. leagueTable rows, fixtures and
	 * rankingOrder all hold positions in this array, not team numbers.
	 */
	static byte[] leagueTeams;
	/**
	 * 20 teams by 7 stats, indexed like leagueTeams.
	 */
	//per team: [0] played, [1] won, [2] drawn, [3] lost, [4] goals for, [5] goals against, [6] points
	static byte[][] leagueTable;
	/**
	 * Name shown at the bottom right of the play screen while showName is above 0.
	 */
	static String playerNameText;
	/**
	 * While above 0, play draws playerNameText; it is forced to 0 when no player carries the ball.
	 */
	static byte showName;
	/**
	 * Height of the small system font, -1 until initScreen. The league screens use fontHeight + 4
	 * as their row height.
	 */
	static byte fontHeight = -1;
	/**
	 * First visible row of the league table or the fixture list.
	 */
	static byte scrollRow = 0;
	/**
	 * First visible stat column of the league table, 0 to 6.
	 */
	static byte scrollCol = 0;
	/**
	 * Row of fixtures that holds the player's own match.
	 */
	static byte ownFixture;
	/**
	 * Dropped when the fixture screen is left.
	 */
	static short[] roundData;
	/**
	 * Ten rows per round: home and away positions in leagueTeams, then home and away goals, which
	 * are -1 until the match is played.
	 */
	static byte[][] fixtures;
	/**
	 * Mode 16 plays the result track after full time only while this is 0.
	 */
	static byte soundMode = 0;
	static String captionText = ""; // message currently shown
	/**
	 * Positions in leagueTeams in ranking order, best first, built by buildRanking; the table
	 * screen drops it when left.
	 */
	static Vector rankingOrder = null;
  




  



  //side controlled by the player
  static byte playerSide=0;



  //side taking the kick
  static byte focusSide;


	/**
	 * Seeds the random source from the current time, keeps the MIDlet and starts in state 0, whose
	 * first frames load the resources. Any exception here is ignored.
	 */
	public cGame(Liga m)
	{
		try{

			random = new Random(Calendar.getInstance().getTime().hashCode());

			liga = m;
			state = 0;

			instance = this;
		}
		catch(Exception ex){
		}
	}

	/**
	 * The body runs only once, while the -1 sentinels in screenWidth and screenHeight mark it as
	 * not yet done. It also creates the four-slot key buffer.
	 */
	final void initScreen(){
		if(screenWidth==-1 && screenHeight==-1) {

			// Room for four queued keys; -1 marks the queue empty.
			keys_buffer = new int[4];
			keys_last_pos = -1;

			// row height of the league layouts: the small system font that textWidth measures
			fontHeight = (byte) Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

			screenWidth = (short)getWidth();
			screenHeight = (short)getHeight();

			// never smaller than the 132x176 base layout
			if(screenWidth < 132 || screenHeight < 176) {
				// Both sides are reset together, so a 128x208 screen is also laid out as 132x176,
				// even though its height alone was enough.
				screenWidth = 132;
				screenHeight = 176;
			}

			//offsets
			originX = (short) ((screenWidth - 132)/2);
			// The play area is centred: a 176x220 screen gives offsets of 22 and 22. An odd
			// leftover rounds down, so a width of 133 gives 0.
			originY = (short) ((screenHeight - 176)/2);

			if(originX<0) originX = 0;
			if(originY<0) originY = 0;

		}
	}

	/**
	 * Loop of the game thread. Each pass asks for a repaint, toggles frameCount, sleeps to fill a
	 * 75 ms frame and records the frame length in animStep. It ends when state becomes -1, which
	 * the quit prompt sets, and then destroys the MIDlet.
	 */
	public final void run() {

		//INICIALIZA OS OFFSETS DO VIEWPORT
		initScreen();

		while (state != -1){

			long initTime = System.currentTimeMillis();

			// repaint only queues a paint request, which the system serves on its own thread, so
			// the time measured around it need not include the drawing itself.
			if(doRepaint)
				repaint();

			frameCount++;
			if(frameCount>1)
				frameCount = 0;

			long endTime = System.currentTimeMillis();

			long sleepTime = endTime - initTime;

			// Frames are paced to 75 ms. A frame that took 20 ms sleeps 55 ms, and animStep
			// becomes 75; a frame of 75 ms or more does not sleep.
			if(sleepTime < 75){
				sleepTime = 75 - sleepTime;
			}
			else sleepTime = 0;
			try
			{
				Thread.sleep(sleepTime);
			}

			catch (Exception ignore) {}

			// animStep covers the whole frame: 75 when the work took under 75 ms, otherwise the
			// work time, e.g. 90 for a 90 ms pass.
			animStep = (short) (sleepTime + (endTime - initTime));

		}

		try {
			liga.destroyApp(false);
		}
		catch(Exception ex){}
	}

	/**
	 * Returns a value from 0 to mod - 1. The shift pair clears the sign bit: -5 becomes
	 * 2147483643, which gives 3 for a mod of 10. A mod of 0 throws ArithmeticException.
	 */
	final static int nextRandom(int mod){
		return (random.nextInt() << 1 >>>1) % mod;
	}

	/**
	 * Centres the camera on (x,y), clamped to the world bounds axis by axis, then rebuilds the
	 * culling box from the clamped point. With the camera at (200,300) the box runs from 114 to
	 * 286 across and from 192 to 408 down. camera_point and world must already exist.
	 */
	final static void clampCamera(int x, int y){
		camera_point.set(x, y);

		if(x < world.minX)
			camera_point.x = world.minX;

		if(y < world.minY)
			camera_point.y = world.minY;

		if(x > world.maxX)
			camera_point.x = world.maxX;

		if(y > world.maxY)
			camera_point.y = world.maxY;

		// half screen plus a 20 pixel culling margin
		screen_left = (short)(camera_point.x - 66 - 20);
		screen_top = (short)(camera_point.y - 88 - 20);
		screen_right = (short)(camera_point.x + 66 + 20);
		screen_bottom = (short)(camera_point.y + 88 + 20);

	}

	/**
	 * The bounds are strict, so a point exactly on the edge of the culling box counts as outside.
	 */
	final static boolean isInView(Point2D point){

		if(screen_left < point.x && screen_top < point.y &&
				screen_right > point.x && screen_bottom > point.y)
			return true;

		return false;
	}

	/**
	 * Converts world coordinates to base layout coordinates in a new Point2D. With the camera at
	 * (200,300), (210,290) maps to (76,78). originX and originY are not added here.
	 */
	final static Point2D worldToScreen(Point2D point){

		Point2D screenPoint = new Point2D(point);

		screenPoint.x -= camera_point.x;
		screenPoint.y -= camera_point.y;

		screenPoint.x += 66;
		screenPoint.y += 88;

		return screenPoint;

	}

	/**
	 * Same shift as the Point2D form, for plain coordinates, returning a new Point2D. The spot
	 * markers add originX and originY to the world point first; because the mapping is a plain
	 * shift, that equals adding them afterwards.
	 */
	final static Point2D worldToScreen(int x, int y){

		Point2D screenPoint = new Point2D(x, y);

		screenPoint.x -= camera_point.x;
		screenPoint.y -= camera_point.y;

		screenPoint.x += 66;
		screenPoint.y += 88;

		return screenPoint;

	}

	/**
	 * Creates the defaults on the first call only: music flag off, arcade control and 6-minute
	 * matches. It then overlays whatever the store holds. readRecord stops at the first missing or
	 * bad record, so values read before that point stay and the rest keep their defaults. All
	 * errors are ignored.
	 */
	final static void initSave() {
		try {
			if(boolSettings == null) {
				boolSettings = new boolean[1];
				for(int i=0; i<boolSettings.length; i++) boolSettings[i] = false;
				arcadeControl = true;
				matchLength = 6;
			}

			openRecordStore();

			try {
				readRecord();
			}
			catch(Exception ex){}

			closeRecordStore();
		}
		catch(Exception ex){}
	}

	/**
	 * Opens the store named Ligab, creating it when missing; a failure leaves rms unchanged.
	 */
	final static void openRecordStore() throws Exception {

		try {
			rms = RecordStore.openRecordStore("Ligab", true);
		}
		catch (Exception e) { }
	}

	final static void closeRecordStore() throws Exception {

		try {
			rms.closeRecordStore();
		}
		catch (Exception rse) { }
	}

	/**
	 * A store created after deletion numbers its records from 1 again, which readRecord relies on.
	 * listRecordStores returns null when this suite has no stores, and in that case nothing is
	 * deleted.
	 */
	final static void clearRecordStore() throws Exception {

		try {
			if(RecordStore.listRecordStores() != null)
				RecordStore.deleteRecordStore("Ligab");
		}
		catch(Exception rse) { }
	}

	/**
	 * One save step; callers run steps 1 to 6 in order. Step 1 deletes and reopens the store, 2
	 * adds the control flag, 3 leagueRound, 4 the team order, 5 the table, and 6 closes the store.
	 * Records get ids in the order they are added, so steps 2 to 5 produce the ids 1 to 4 that
	 * readRecord reads. Step 0 writes nothing.
	 */
	final static void writeRecord(int record) throws Exception {

		String temp = "";

		switch(record) {
			case 0:
				break;

			case 1:
				clearRecordStore();
				openRecordStore();
				break;

			case 2:
				// Stored as the text 1 for arcade control and 0 otherwise.
				temp = ""+ (arcadeControl ? 1 : 0);
				byte [] data1 = temp.getBytes();
				rms.addRecord(data1, 0, data1.length);
				break;

			case 3:
				temp = ""+ leagueRound;
				byte [] data2 = temp.getBytes();
				rms.addRecord(data2, 0, data2.length);
				break;

			case 4:
				// Ranking and point records are written only when leagueRound is not -1. This matches
				// readRecord, which stops after record 2 in that case.
				if(leagueRound!=-1) {

					// Each team number is followed by ';', the last one included, e.g. 3;0;17;...
					// for 20 teams.
					for( int i = 0; i < 20; i++ )
						temp+= leagueTeams[ i ] + ";";

					byte [] data3 = temp.getBytes();
					rms.addRecord(data3, 0, data3.length);
				}
				break;

			case 5:

				if(leagueRound!=-1) {

					// All 140 values, row by row, each followed by ';'. Each takes at most five
					// characters, so the record holds at most 700 bytes.
					for( int i = 0; i < 20; i++ )
						for(int j=0; j < 7; j++ )
							temp+= leagueTable[ i ][ j ] + ";";

					byte [] data = temp.getBytes();
					rms.addRecord(data, 0, data.length);
				}

				break;

			case 6:
				closeRecordStore();
				break;
		}
	}

	/**
	 * Reads the save back in the order writeRecord added it: id 1 the control flag, id 2
	 * leagueRound and, for a league in progress, id 3 the team order and id 4 the table. Every
	 * record is text parsed with Integer.parseInt. getRecord throws for a missing id, and initSave
	 * catches it.
	 */
	final static void readRecord() throws Exception {

		// Large enough for the table record, which holds at most 140 values of five characters
		// each.
		byte[] buffer = new byte[1200];
		int byteNum = 0;

		byteNum = rms.getRecord(1, buffer, 0);
		String temporary = new String(buffer, 0, byteNum);

		// Any non-zero number means arcade control.
		arcadeControl = Integer.parseInt(temporary) != 0;

		byteNum = rms.getRecord(2, buffer, 0);
		temporary = new String(buffer, 0, byteNum);

		leagueRound = (byte)Integer.parseInt(temporary);

		// A value of -1 means no league: records 3 and 4 are not read, and leagueTeams and
		// leagueTable keep their current values.
		if(leagueRound!=-1) {

		String temp = null;

		byteNum = rms.getRecord(3, buffer, 0);
		temp = new String(buffer, 0, byteNum);

			leagueTeams = new byte[ 20 ];
			for( int i = 0; i < 20; i++ )	{

				// Parses the number up to the first ';', then cuts it off together with its
				// separator: 3;0;... gives 3 and leaves 0;....
				leagueTeams[ i ] = ( byte )Integer.parseInt( temp.substring( 0, temp.indexOf( ";" ) ) );

				if( i != 20 - 1 )
					temp = temp.substring( temp.indexOf( ";" ) + 1, temp.length() );
			}

			byteNum = rms.getRecord(4, buffer, 0);
			temp = new String(buffer, 0, byteNum);

			leagueTable = new byte[ 20 ][ 7 ];
			for( int i = 0; i < 20; i++ )
				for( int j = 0; j < 7; j++ ) {

					// Values come back row by row, the order writeRecord step 5 wrote them in.
					leagueTable[ i ][ j ] = ( byte )Integer.parseInt( temp.substring( 0, temp.indexOf( ";" ) ) );

					if( i != 20 )
						temp = temp.substring( temp.indexOf( ";" ) + 1, temp.length() );
				}
		}
	}

	/**
	 * The writeRecord step due when a state loads. State 0 loads before initSave has read the
	 * store, so nothing may be written there: step 0.
	 */
	final static int getRecordIndex(int loadingState) {
		return 0;
	}

	// -10000 stands for "no key"
	public static final int popKey() {
		// Returns the oldest queued key and shifts the rest down: a queue of [5,2] returns 5 and
		// leaves [2]. An empty queue returns -10000.
		if(keys_last_pos < 0)
			return -10000;

		int key = keys_buffer[0];
		for(int i = 0; i < keys_last_pos; i++)
			keys_buffer[i] = keys_buffer[i + 1];
		keys_last_pos--;
		return key;
	}

	/**
	 * Empties the queue and forgets the held key. Screens call it on entry so that presses meant
	 * for the previous screen are not taken as answers.
	 */
	public static final void clearKeys() {
		for(int i = 0; i < 4; i++)
			keys_buffer[i] = -10000;

		lastKey = -10000;
		keys_last_pos = -1;
	}

	// in modes 8 to 14 game actions are turned into the matching keypad digits
	public static final int gameActionToKey(int action) {
		// Outside modes 8 to 14 the action code itself comes back. This is why the menus compare
		// keys with UP, FIRE and the like, while the match modes compare them with KEY_NUM digits.
		if(mode >= 8 && mode <= 14) {
			switch(action) {
				case UP:
					return KEY_NUM2;
				case LEFT:
					return KEY_NUM4;
				case RIGHT:
					return KEY_NUM6;
				case DOWN:
					return KEY_NUM8;
				case FIRE:
					return KEY_NUM5;
			}
		}
		return action;
	}

	/**
	 * Normalises a key code and queues it. Codes below 35 are the soft, navigation and device
	 * keys, and they become -6, -7 or a game action. Codes 35 and up, which include '#', '*' and
	 * the digit keys, pass unchanged. The screens treat -6 as confirm and -7 as back.
	 */
	public final void keyPressed(int keyCode) {
		try {
			// soft keys and device specific codes are mapped to -6 / -7
			if(keyCode < 35) {
				switch(keyCode) {
					case -22:
					case 22:
						// A code of ±22 without a game action becomes -7, and ±21 without one
						// becomes -6. With an action, they become that action like any other key.
						if(getGameAction(keyCode) == 0) {
							keyCode = -7;
							break;
						}
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;

					case -21:
					case 21:
						if(getGameAction(keyCode) == 0) {
							keyCode = -6;
							break;
						}
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;

					case -7:
					case -6:
						break;

					case -4:
						// Codes -4 and -1 become game actions, except that FIRE turns -4 into -7
						// and -1 into -6.
						if(getGameAction(keyCode) == FIRE) {
							keyCode = -7;
							break;
						}
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;

					case -1:
						if(getGameAction(keyCode) == FIRE) {
							keyCode = -6;
							break;
						}
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;

					default:
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;
				}
			}

			// lastKey changes even when the queue is full.
			lastKey = keyCode;

			// A key is queued only while fewer than four keys wait; a fifth press is dropped.
			if(keys_last_pos < 3) {
				keys_last_pos++;
				keys_buffer[keys_last_pos] = keyCode;
			}
		}
		catch(Exception ex) { }
	}

	/**
	 * Only the held key is cleared; presses already queued stay for popKey.
	 */
	public final void keyReleased(int keyCode) {
		lastKey = -10000;
	}

	// reads the offset table at the start of /res/p.bin
	final static void loadSquadIndex() throws Exception {
		// The file starts with a four-byte big-endian count N, then N four-byte offsets counted
		// from the end of that table; adding N * 4 + 4 makes them absolute. With N = 20 the table
		// takes 84 bytes, so an offset of 0 becomes 84. Offsets are kept as shorts.
		InputStream is = "/res/p.bin".getClass().getResourceAsStream("/res/p.bin");

		pEntryCount = (short) readInt(is);
		pEntryOffsets = new short[pEntryCount];

		for(int i = 0; i < pEntryCount; i++)
			pEntryOffsets[i] = (short) (readInt(is) + pEntryCount * 4 + 4);

		is.close();
	}

	/**
	 * Returns squad entry index as UTF-8 text. The entry ends where the next one starts, so index
	 * must be at most pEntryCount - 2, and loadSquadIndex must have run first.
	 */
	final static String readSquadEntry(int index) throws Exception {
		InputStream is = "/res/p.bin".getClass().getResourceAsStream("/res/p.bin");
		is.skip(pEntryOffsets[index]);

		byte[] data = new byte[pEntryOffsets[index + 1] - pEntryOffsets[index]];
		is.read(data);
		is.close();

		return new String(data, "UTF-8");
	}

	// turns "a#b#c#" into "a%b%c"
	final static String joinEntries(String s) {
		// Text after the last '#' is dropped: indexOf returns -1, substring throws, and the catch
		// keeps the entries found so far, so a#b gives a. An empty string gives an empty result.
		String result = "";
		Vector vector = new Vector();

		try {
			for(; !s.equals(""); s = s.substring(s.indexOf("#") + "#".length(), s.length()))
				vector.addElement(new String(s.substring(0, s.indexOf("#"))));
		}
		catch(Exception ex) { }

		if(vector.size() > 0) {
			short size = (short) vector.size();

			for(int i = 0; i < size; i++) {
				result = result + (String) vector.elementAt(i);

				if(i != size - 1)
					result = result + "%";
			}
		}

		return result;
	}

	// reads the offset table at the start of /res/tm.bin
	final static void loadTextIndex() throws Exception {
		// Same layout as p.bin: a count, then offsets relative to the end of the offset table,
		// which are made absolute here.
		InputStream is = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");

		tmEntryCount = (short) readInt(is);
		tmEntryOffsets = new short[tmEntryCount];

		for(int i = 0; i < tmEntryCount; i++)
			tmEntryOffsets[i] = (short) (readInt(is) + tmEntryCount * 4 + 4);

		is.close();
	}

	/**
	 * Returns entry index as UTF-8 text, or an empty string when the entry has no bytes. setState
	 * passes the state number, so entry n holds the texts of state n, and state 0 reads entry 0.
	 */
	final static String readTextEntry(int index) throws Exception {
		InputStream is = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
		is.skip(tmEntryOffsets[index]);

		int length = tmEntryOffsets[index + 1] - tmEntryOffsets[index];

		if(length > 0) {
			byte[] data = new byte[length];
			is.read(data);
			is.close();

			return new String(data, "UTF-8");
		}

		is.close();
		return "";
	}

	// splits "a#b#c#" into entries
	final static void splitDynamicTexts(String s) {
		// Replaces entries with the '#'-terminated pieces of s, e.g. Title#Page#Page# gives three
		// entries; text after the last '#' is dropped. When s holds no '#', entries stays null,
		// and getText type 3 then returns an empty string.
		Vector vector = new Vector();

		try {
			for(; !s.equals(""); s = s.substring(s.indexOf("#") + "#".length(), s.length()))
				vector.addElement(new String(s.substring(0, s.indexOf("#"))));
		}
		catch(Exception ex) { }

		try {
			// The old array is dropped before the new one is built.
			entries = null;
			System.gc();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		if(vector.size() > 0) {
			short size = (short) vector.size();
			entries = new String[size];

			for(int i = 0; i < size; i++)
				entries[i] = new String((String) vector.elementAt(i));
		}
	}

	// reads the offset table at the start of /res/c.bin
	final static void loadCalendarIndex() throws Exception {
		// Same layout as p.bin; each entry holds one round's pairings.
		InputStream is = "/res/c.bin".getClass().getResourceAsStream("/res/c.bin");

		cEntryCount = (short) readInt(is);
		cEntryOffsets = new short[cEntryCount];

		for(int i = 0; i < cEntryCount; i++)
			cEntryOffsets[i] = (short) (readInt(is) + cEntryCount * 4 + 4);

		is.close();
	}

	/**
	 * Returns calendar round index decoded with the platform's default encoding; index must be at
	 * most cEntryCount - 2.
	 */
	final static String readCalendarRound(int index) throws Exception {
		InputStream is = "/res/c.bin".getClass().getResourceAsStream("/res/c.bin");
		is.skip(cEntryOffsets[index]);

		byte[] data = new byte[cEntryOffsets[index + 1] - cEntryOffsets[index]];
		is.read(data);
		is.close();

		return new String(data);
	}

	// parses "x,y#x,y#..." into pairs, swapped when index is 19 or more
	final static void parseFixtures(String s, int index) {
		// Each call builds ten new rows, and rows without a pair stay all 0. The numbers are
		// positions in leagueTeams. From index 19 on, each pair is stored the other way round, so
		// 3,7# in round 20 stores 7 then 3. A malformed pair or an eleventh pair stops parsing and
		// keeps the rows so far. Goals start at -1, meaning not played.
		fixtures = new byte[10][4];
		int row = 0;

		try {
			while(!s.equals("")) {
				String pair = new String(s.substring(0, s.indexOf("#")));

				byte first = (byte) Integer.parseInt(pair.substring(0, pair.indexOf(",")));
				byte second = (byte) Integer.parseInt(pair.substring(pair.indexOf(",") + 1, pair.length()));

				if(index < 19) {
					fixtures[row][0] = first;
					fixtures[row][1] = second;
				}
				else {
					fixtures[row][0] = second;
					fixtures[row][1] = first;
				}

				fixtures[row][2] = -1;
				fixtures[row][3] = -1;

				s = s.substring(s.indexOf("#") + "#".length(), s.length());
				row++;
			}
		}
		catch(Exception ex) { }
	}

	/**
	 * Picks a text by type: 0 match texts, 1 pause menu, 2 menu texts [index][subIndex], 3 the
	 * current screen's entries[subIndex], 4 system texts, 5 soft keys, 6 team names by team
	 * number. Byte arrays decode as UTF-8. An unknown type, a missing index or a null entries
	 * array gives an empty string.
	 */
	final static String getText(int type, int index, int subIndex, int unused) {
		String s = "";

		try {
			switch(type) {
				case 0:
					s = new String(Texts.matchTexts[index], "UTF-8");
					break;
				case 1:
					s = new String(Texts.pauseMenuTexts[index], "UTF-8");
					break;
				case 2:
					s = new String(Texts.menuTexts[index][subIndex], "UTF-8");
					break;
				case 3:
					if(entries != null)
						s = entries[subIndex];
					break;
				case 4:
					s = new String(Texts.systemTexts[index], "UTF-8");
					break;
				case 5:
					s = new String(Texts.softkeyTexts[index], "UTF-8");
					break;
				case 6:
					s = new String(Texts.teamNames[index], "UTF-8");
					break;
			}
		}
		catch(Exception ex) { }

		return s;
	}

	/**
	 * Number of texts on the current screen. States 5 and 9 use entry 0 as the title and entries 1
	 * to count - 1 as pages.
	 */
	final static byte getDynamicTextCount() {
		return (byte) entries.length;
	}

	/**
	 * Two bytes, big-endian, as a signed 16-bit value, e.g. 0xFF 0xFE gives -2.
	 */
	final static int readShort(InputStream is) throws IOException {
		return (short) ((is.read() << 8) | is.read());
	}

	/**
	 * Four bytes, big-endian. At the end of the stream every read returns -1, and so does the
	 * result.
	 */
	final static int readInt(InputStream is) throws IOException {
		return (is.read() << 24) | (is.read() << 16) | (is.read() << 8) | is.read();
	}

    /**
     * Glyph slot in the type 4 and 5 width tables: A to N at 0 to 13, Ñ at 14, O to Z moved up by
     * one to 15 to 26, then the listed punctuation and digits. Other characters use c - 65
     * directly. Those below 'A', such as '#' at -30, give a negative index, and charMetric then
     * returns 0.
     */
    static final int glyphIndex(char c) {
        int result;
        switch (c) {
            case ' ':
                result = 48;
                break;
            case '!':
                result = 47;
                break;
            case ',':
                result = 29;
                break;
            case '-':
                result = 43;
                break;
            case '.':
                result = 31;
                break;
            case '0':
                result = 42;
                break;
            case '1':
                result = 33;
                break;
            case '2':
                result = 34;
                break;
            case '3':
                result = 35;
                break;
            case '4':
                result = 36;
                break;
            case '5':
                result = 37;
                break;
            case '6':
                result = 38;
                break;
            case '7':
                result = 39;
                break;
            case '8':
                result = 40;
                break;
            case '9':
                result = 41;
                break;
            case ':':
                result = 32;
                break;
            case ';':
                result = 30;
                break;
            case '<':
                result = 27;
                break;
            case '>':
                result = 28;
                break;
            case '?':
                result = 45;
                break;
            case '\u00a1':
                result = 46;
                break;
            case '\u00bf':
                result = 44;
                break;
            case '\u00d1':
                result = 14;
                break;
            default:
                // For 'O', 79 - 65 = 14, which is past 13 and becomes 15.
                result = c - 65;
                // letters after N shift by one to leave room for the N with tilde
                if (result > 13) {
                    ++result;
                }
                break;
        }
        return result;
    }

    /**
     * Glyph slot in the type 6 and 7 tables and in image 7: A to Z at 0 to 25 with no gap, 1 to 9
     * at 26 to 34, 0 at 35 and Ñ at 36. Several marks share one glyph, e.g. ',', '.', '¡' and '¿'
     * all map to 41.
     */
    static final int glyphIndexAlt(char c) {
        int result;
        switch (c) {
            case ' ':
                result = 44;
                break;
            case '!':
                result = 38;
                break;
            case ',':
            case '.':
            case '\u00a1':
            case '\u00bf':
                result = 41;
                break;
            case '-':
                result = 43;
                break;
            case '0':
                result = 35;
                break;
            case '1':
                result = 26;
                break;
            case '2':
                result = 27;
                break;
            case '3':
                result = 28;
                break;
            case '4':
                result = 29;
                break;
            case '5':
                result = 30;
                break;
            case '6':
                result = 31;
                break;
            case '7':
                result = 32;
                break;
            case '8':
                result = 33;
                break;
            case '9':
                result = 34;
                break;
            case ':':
            case ';':
                result = 42;
                break;
            case '<':
                result = 39;
                break;
            case '>':
                result = 40;
                break;
            case '?':
                result = 37;
                break;
            case '\u00d1':
                result = 36;
                break;
            default:
                result = c - 65;
                break;
        }
        return result;
    }

    /**
     * Width in pixels of one character for metric types 4 to 7. An unknown type, or an index
     * outside the table, returns 0.
     */
    static final int charMetric(char c, int type) {
        int result = 0;
        try {
            switch (type) {
                case 4:
                    result = glyphWidths4[glyphIndex(c)];
                    break;
                case 5:
                    result = glyphWidths5[glyphIndex(c)];
                    break;
                case 6: {
                    byte v = (byte) glyphIndexAlt(c);
                    if (v > 39) {
                        v = 39;
                    }
                    result = glyphAdvances[v];
                    break;
                }
                case 7:
                    result = advanceWidths[glyphIndexAlt(c)];
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Left edge of a character's glyph inside its strip: the sum of the widths of every glyph
     * before it in glyphIndexAlt order. For 'C', slot 2, with type 7 that is entries 0 and 1 of
     * advanceWidths. Unknown types give 0.
     */
    static final int charMetricSum(char c, int type) {
        int sum = 0;
        int idx = glyphIndexAlt(c);
        switch (type) {
            case 4:
                for (int i = 0; i < idx; i++) sum += glyphWidths4[i];
                break;
            case 5:
                for (int i = 0; i < idx; i++) sum += glyphWidths5[i];
                break;
            case 6:
                for (int i = 0; i < idx; i++) sum += glyphAdvances[i];
                break;
            case 7:
                for (int i = 0; i < idx; i++) sum += advanceWidths[i];
                break;
            default:
                break;
        }
        return sum;
    }

    /**
     * Sum of charMetric over the text; an empty text gives 0.
     */
    static final int textMetric(String s, int type) {
        int total = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            total += charMetric(s.charAt(i), type);
        }
        return total;
    }

    /**
     * Width measured with the device's small system font rather than the glyph images, plus extra
     * pixels per character: three characters with extra 2 add 6.
     */
    static final int textWidth(String s, int extra) {
        int w = 0;
        int len = s.length();
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (int i = 0; i < len; i++) {
            w += f.charWidth(s.charAt(i)) + extra;
        }
        return w;
    }

    /**
     * Draws text from the type 7 glyph strip, image 7, inside a box boxWidth wide. Align 1 centres
     * the text on x, but text wider than the box moves left by half the box instead. Align 2 moves
     * left by boxWidth - textWidth, and any other align starts at x. For a 10-pixel text in a
     * 14-pixel box at x 60, align 1 starts at 56.
     */
    static final void drawAlignedText(Graphics g, String text, int x, int y, int scale, int align, int boxWidth) {
        int currentCharAdvance = 0;
        int textWidth = textMetric(text, 7);
        switch (align) {
            case 1: {
                if ((boxWidth >> 1) - (textWidth >> 1) < 0) {
                    x = x - ((boxWidth >> 1) - 1);
                } else {
                    x = x - ((textWidth >> 1) - 1);
                }
                break;
            }
            case 2:
                x = x - (boxWidth - textWidth);
                break;
        }
        int len = text.length();
        int px = x;
        for (int i = 0; i < len; i++) {
            currentCharAdvance = charMetric(text.charAt(i), 7);
            char c = text.charAt(i);
            // Spaces only advance the pen; nothing is drawn for them.
            if (c != ' ') {
                drawClippedSprite(g, 7, px, y, glyphIndexAlt(c), currentCharAdvance, charMetricSum(c, 7));
            }
            px += currentCharAdvance;
        }
    }

    /**
     * Draws text from the type 7 glyph strip in image 7: align 1 centres it on x, align 2 ends it
     * at x, and any other value starts it at x. Returns the left edge used, so a 30-pixel text
     * centred on 66 returns 51.
     */
    static final short drawText(Graphics g, String text, int x, int y, int fontStyle, int align) {
        int currentCharAdvance = 0;
        int textWidth = textMetric(text, 7);
        switch (align) {
            case 1:
                x -= textWidth >> 1;
                break;
            case 2:
                x -= textWidth;
                break;
        }
        int len = text.length();
        int px = x;
        for (int i = 0; i < len; i++) {
            currentCharAdvance = charMetric(text.charAt(i), 7);
            char c = text.charAt(i);
            if (c != ' ') {
                drawClippedSprite(g, 7, px, y, glyphIndexAlt(c), currentCharAdvance, charMetricSum(c, 7));
            }
            px += currentCharAdvance;
        }
        return (short) x;
    }

    /**
     * Word-wraps text into lines no wider than maxWidth - 6, measured in metric type 6 for
     * fontStyle 0 and type 7 for styles 1 and 2, and draws each line with drawText. It grows
     * current one character at a time. At each space it checks the width, and once the line is too
     * wide it draws the words up to the previous space (prev) and carries the rest over. Returns
     * the y below the last line. An empty text throws from charAt.
     */
    static final short drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int fontStyle, int align) {
        char[] word = new char[1];
        int metricType = 7;
        int lineHeight = 11;
        String current = "";
        String prev = "";

        switch (fontStyle) {
            case 0:
                metricType = 6;
                lineHeight = 11;
                break;
            case 1:
            case 2:
                metricType = 7;
                lineHeight = 7;
                break;
        }
        // With maxWidth 132, a line may be up to 126 pixels wide.
        int right = maxWidth - 6;
        switch (align) {
            case 1:
                // Centred text always centres on 66, the middle of the area, whatever x the caller
                // passed.
                x = 66;
                break;
        }
        // Rows are 14 pixels apart for style 0 and 10 for styles 1 and 2.
        lineHeight += 3;
        int i = 0;
        while (true) {
            // Width of the text before the newly read character is added.
            int w = textMetric(current, metricType);
            word[0] = text.charAt(i);
            i++;
            // The last character ends the text: whatever remains is drawn, split once at its last
            // space if it is too wide.
            if (i >= text.length()) {
                if (w > right) {
                    if (prev.length() > 0) {
                        drawText(g, prev, x, y, fontStyle, align);
                        y += lineHeight;
                        drawText(g, current.substring(prev.length() + 1) + word[0] + " ", x, y, fontStyle, align);
                    } else {
                        String line = current + word[0];
                        int sp = line.lastIndexOf(' ');
                        if (sp != -1) {
                            drawText(g, line.substring(0, sp), x, y, fontStyle, align);
                            y += lineHeight;
                            sp = line.lastIndexOf(' ');
                            drawText(g, line.substring(sp + 1, line.length()), x, y, fontStyle, align);
                        } else {
                            drawText(g, line, x, y, fontStyle, align);
                        }
                    }
                } else {
                    drawText(g, current + word[0], x, y, fontStyle, align);
                }
                y += lineHeight;
                break;
            }
            // Spaces are the only break points. The width of current, without the new space,
            // decides whether to break.
            if (word[0] == ' ') {
                int totalWidth = textMetric(current, metricType);
                if (totalWidth > right) {
                    if (prev.length() > 0) {
                        drawText(g, prev, x, y, fontStyle, align);
                        y += lineHeight;
                        // Keeps the words after prev, plus the space just read, as the start of
                        // the next line.
                        current = current.substring(prev.length() + 1) + " ";
                        prev = "";
                    } else {
                        if (current.lastIndexOf(' ') == -1) {
                            drawText(g, current, x, y, fontStyle, align);
                            y += lineHeight;
                            current = "";
                            prev = "";
                        } else {
                            drawText(g, current.substring(0, current.lastIndexOf(' ')), x, y, fontStyle, align);
                            y += lineHeight;
                            current = current.substring(current.lastIndexOf(' ') + 1, current.length()) + " ";
                            textWidth(current, 0);
                            prev = "";
                        }
                    }
                } else {
                    // No overflow yet: this break point is remembered and reading goes on.
                    prev = current;
                    current += " ";
                }
            } else {
                current += word[0];
            }
        }
        return (short) y;
    }

    /**
     * Creates forty empty slots; any images already held are dropped with the old array.
     */
    static final void initImages() throws Exception {
        images = new Image[40];
        for (int i = 0; i < 40; i++) {
            images[i] = null;
        }
    }

    /**
     * Slot n always loads /res/im<n>.png, e.g. slot 21 loads /res/im21.png; a missing file throws.
     */
    static final void loadImage(int imageIndex) throws Exception {
        images[imageIndex] = Image.createImage("/res/im" + imageIndex + ".png");
    }

    /**
     * Reads up to dataLen bytes of a PNG, finds the first chunk tag shown below, overwrites the
     * bytes right after it with the palette file's bytes, and decodes the result into slot
     * imageIndex. The PNG keeps its length; only as many bytes as the palette file holds are
     * replaced. Any failure leaves the slot as it was.
     */
    static final void loadImageWithPalette(int imageIndex, int dataLen, int paletteLen, String imagePath, String palettePath) {
        try {
            InputStream is = imagePath.getClass().getResourceAsStream(imagePath);
            byte[] imgData = new byte[dataLen];
            int rd = is.read(imgData);
            is.close();
            if (rd > 0) {
                is = palettePath.getClass().getResourceAsStream(palettePath);
                byte[] palData = new byte[paletteLen];
                int pr;
                if ((pr = is.read(palData)) > 0) {
                    // find the PLTE chunk tag and overwrite the palette bytes after it
                    int idx = 0;
                    while (idx < rd - 4 && (imgData[idx] != 80 || imgData[idx + 1] != 76 || imgData[idx + 2] != 84 || imgData[idx + 3] != 69)) {
                        ++idx;
                    }
                    idx += 4;
                    // Copies the palette bytes over the image bytes that follow the tag.
                    System.arraycopy(palData, 0, imgData, idx, pr);
                }
                is.close();
                images[imageIndex] = Image.createImage(imgData, 0, rd);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Kit images share /res/im13.png and differ only in palette. Mode 5 passes the team number, so
     * team 3 is coloured from /res/pt3.bin. At most 9850 image bytes and 77 palette bytes are
     * read.
     */
    static final void loadSpriteSheet(int imageIndex, int paletteIndex) throws Exception {
        loadImageWithPalette(imageIndex, 9850, 77, "/res/im13.png", "/res/pt" + paletteIndex + ".bin");
    }

    /**
     * Loads a slot once. Slots 4 and 5 are redirected to 6 and 7, and slots 26, 30, 31 and 33 are
     * not loaded through here. A failed load is printed and leaves the slot null, which drawSprite
     * skips.
     */
    static final void ensureImageLoaded(int imageIndex) throws Exception {
        if (imageIndex == 4) {
            imageIndex = 6;
        }

        if (imageIndex == 5) {
            imageIndex = 7;
        }

        if (imageIndex == 26) {
            return;
        }

        if (imageIndex == 30 || imageIndex == 31) {
            return;
        }

        if (imageIndex == 33) {
            return;
        }

        // A slot that is already loaded is kept.
        if (images[imageIndex] == null) {
            try {
                loadImage(imageIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    /**
     * Only a loaded slot is cleared, followed by a collection request.
     */
    static final void releaseImage(int imageIndex) {
        if (images[imageIndex] != null) {
            images[imageIndex] = null;
            System.gc();
        }
    }

  /**
   * Draws a frame of the given image at a position relative to the screen origin,
   * clipped to the 132x176 play area.
   */
  static final void drawSprite(Graphics g, int id, int x, int y, int frame) {
    // Positions are in base layout coordinates, so the origin offset is added once here.
    x += originX;
    y += originY;

    if (images[id] == null) {
      return;
    }

    // Each id has its own sheet layout. The cell cases clip to one cell and draw the sheet shifted
    // so that the wanted frame lands inside it. Unlisted ids draw nothing.
    switch (id) {
      case 0:
      case 1:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
        // These ids are centred in the area, and x and y shift the image away from the centre.
        g.setClip(originX, originY, 132, 176);
        g.drawImage(images[id], x + (66 - (images[id].getWidth() >> 1)), y
            + (88 - (images[id].getHeight() >> 1)), 0);
        break;
      case 2: // background
        if (images[id] != null) {
          g.setClip(originX, originY, 132, 176);
          // The background is centred horizontally, with its top at y.
          g.drawImage(images[id], x + (66 - (images[id].getWidth() >> 1)), y, 0);
        } else {
          drawBackground(g);
        }
        break;
      case 3: // arrows
        {
          // Arrow sheet of 25x25 cells: frame >> 2 picks the column and frame % 4 the row, so
          // frame 5 is column 1, row 1.
          int clipWidth = 25;
          int clipHeight = 25;
          int clipX = x;
          int clipY = y;

          // The four checks trim the cell rectangle to the play area; the same pattern repeats in
          // every cell case below.
          if (x < originX) {
            clipWidth = 25 - (originX - x);
            clipX = originX;
          }

          if (y < originY) {
            clipHeight = 25 - (originY - y);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          g.drawImage(images[id], x - ((frame >> 2) * 25), y - ((frame % 4) * 25), 0);
        }
        break;
      case 9:
        {
          // Rows 132 wide and 20 high, stacked vertically. drawTextButton picks row 1 for normal
          // rows, row 2 for the selected row and row 0 for titles.
          int imageX = x + (66 - (images[id].getWidth() >> 1));
          int clipWidth = 132;
          int clipHeight = 20;
          int clipX = imageX;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 132 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 20 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          g.drawImage(images[id], imageX, y - (frame * 20), 0);
        }
        break;
      case 10:
        {
          int imageX = x + (66 - (images[id].getWidth() >> 1));
          int clipWidth = 132;
          int clipHeight = 17;
          int clipX = imageX;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 132 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 17 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // Same as id 9, with 17-pixel rows.
          g.drawImage(images[id], imageX, y - (frame * 17), 0);
        }
        break;
      case 11:
        {
          int clipWidth = 80;
          // Frame -1 shows the top 80x80 of the image; other frames pick an 80x40 row.
          int clipHeight = frame == -1 ? 80 : 40;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 80 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight -= (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          if (frame == -1) {
            g.drawImage(images[id], x, y, 0);
          } else {
            g.drawImage(images[id], x, y - (frame * 40), 0);
          }
        }
        break;
      case 17:
      case 18:
      case 21:
      case 22:
      case 23:
      case 24:
      case 26:
        g.setClip(originX, originY, 132, 176);
        // These ids draw whole, with their top-left corner at x,y.
        g.drawImage(images[id], x, y, 0);
        break;
      case 19:
        {
          int clipHeight = 35;
          int clipWidth = 56;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 56 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 35 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 56x35 cells, five per row, so frame 7 is column 2, row 1. The formation screen passes
          // the team number as the frame.
          g.drawImage(images[id], x - ((frame % 5) * 56), y - ((frame / 5) * 35), 0);
        }
        break;
      case 20:
        {
          int clipHeight = 10;
          int clipWidth = 16;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 16 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 10 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 16x10 cells, five per row. The score bar and the league screens pick the badge by team
          // number.
          g.drawImage(images[id], x - ((frame % 5) * 16), y - ((frame / 5) * 10), 0);
        }
        break;
      case 25:
        {
          // animation: [0] frame, [1] frame count, [2] elapsed time,
          // [3] frame duration, [4] loops done, [5] loop count
          if (animation[4] < animation[5]) {
            animation[2] += animStep;
            if (animation[2] >= animation[3]) {
              animation[2] = 0;
              animation[0]++;
              if (animation[0] >= animation[1]) {
                animation[0] = 0;
                animation[4]++;
              }
            }
          }

          short frameX = animation[0];
          int clipWidth = 16;
          int clipHeight = 16;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 16 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 16 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 16x16 cells in two rows: frame >> 1 picks the column and frame % 2 the row, so frame 3
          // is column 1, row 1.
          g.drawImage(images[id], x - ((frameX >> 1) * 16), y - ((frameX % 2) * 16), 0);
        }
        break;
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
        g.setClip(originX, originY, 132, 176);
        g.drawImage(images[id], x, y, 0);
        break;
      case 32:
        {
          int clipWidth = 10;
          int clipHeight = 10;
          int clipX = x;
          int clipY = y;

          if (x < originX) {
            clipWidth = 10 - (originX - x);
            clipX = originX;
          }

          if (y < originY) {
            clipHeight = 10 - (originY - y);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 10x10 cells stacked vertically. The league screens draw frame 1 when rows lie above, 0
          // when rows lie below, 3 for columns to the left and 2 for columns to the right.
          g.drawImage(images[id], x, y - (frame * 10), 0);
        }
        break;
      case 33:
        {
          int clipWidth = 14;
          int clipHeight = 14;
          int clipX = x;
          int clipY = y;

          if (x < originX) {
            clipWidth = 14 - (originX - x);
            clipX = originX;
          }

          if (y < originY) {
            clipHeight = 14 - (originY - y);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 14x14 cells side by side.
          g.drawImage(images[id], x - (frame * 14), y, 0);
        }
        break;
      case 34:
        {
          int clipWidth = 33;
          int clipHeight = 39;
          int clipX = x;
          int clipY = y;

          if (x < originX) {
            clipWidth = 33 - (originX - x);
            clipX = originX;
          }

          if (y < originY) {
            clipHeight = 39 - (originY - y);
            clipY = originY;
          }

          if (clipX + clipWidth > 132 + originX) {
            clipWidth = 132 + originX - clipX;
          }

          if (clipY + clipHeight > 176 + originY) {
            clipHeight = 176 + originY - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);
          // 33x39 cells, five per row; the team picker passes the team number as the frame.
          g.drawImage(images[id], x - ((frame % 5) * 33), y - ((frame / 5) * 39), 0);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws a part of the given image centered on a cell position, clipped to the play area.
   */
  static final void drawSpriteWithOffset(Graphics g, int id, int x, int y, Point2D imgSize, Point2D imgOffset) {
    // World coordinates go through the camera, and an imgSize box is centred on the resulting
    // point. imgOffset is where the frame sits in the sheet, so drawing the sheet at the box
    // corner minus that offset shows just that frame inside the clip.
    Point2D pos = worldToScreen(x, y);
    pos.x += originX;
    pos.y += originY;

    int posX = pos.x - (imgSize.x >> 1);
    int imgWidth = imgSize.x;
    int posY = pos.y - (imgSize.y >> 1);
    int imgHeight = imgSize.y;

    if (images[id] == null) {
      return;
    }

    // Boxes wholly outside the area are skipped.
    if ((posX + imgWidth < originX) || (posX > originX + 132) || (posY + imgHeight < originY)
        || (posY > originY + 176)) {
      return;
    }

    if (posX < originX) {
      imgWidth = imgSize.x - (originX - posX);
      posX = originX;
    }

    if (posY < originY) {
      imgHeight = imgSize.y - (originY - posY);
      posY = originY;
    }

    if (posX + imgWidth > originX + 132) {
      imgWidth = originX + 132 - posX;
    }

    if (posY + imgHeight > originY + 176) {
      imgHeight = originY + 176 - posY;
    }

    g.setClip(posX, posY, imgWidth, imgHeight);
    g.drawImage(images[id], pos.x - (imgSize.x >> 1) - imgOffset.x, pos.y - (imgSize.y >> 1) - imgOffset.y, 0);
  }

  /**
   * Draws one glyph of a font strip: it clips to a cell width pixels wide at (x,y) and draws the
   * strip moved left by stripX, so only the glyph starting at stripX shows. Id 7 has 7-pixel rows;
   * id 6 has 11, or 14 using image 8 while linkMode is 1. Other ids draw nothing.
   */
  static final void drawClippedSprite(Graphics g, int id, int x, int y, int glyph, int width, int stripX) {
    x += originX;
    y += originY;

    switch (id) {
      case 6:
        {
          int clipWidth = width;
          int clipHeight = 11 + (linkMode == 0 ? 0 : 3);
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = width - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = (11 + (linkMode == 0 ? 0 : 3)) - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > originX + 132) {
            clipWidth = originX + 132 - clipX;
          }

          if (clipY + clipHeight > originY + 176) {
            clipHeight = originY + 176 - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          g.drawImage(images[(linkMode == 0) ? id : 8], x - stripX, y, 0);
        }
        break;
      case 7:
        {
          int clipWidth = width;
          int clipHeight = 7;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = width - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            clipHeight = 7 - (originY - clipY);
            clipY = originY;
          }

          if (clipX + clipWidth > originX + 132) {
            clipWidth = originX + 132 - clipX;
          }

          if (clipY + clipHeight > originY + 176) {
            clipHeight = originY + 176 - clipY;
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          g.drawImage(images[id], x - stripX, y, 0);
        }

        break;
      default:
        break;
    }

    // The clip goes back to the whole area so that later drawing is not cut to the glyph cell.
    g.setClip(originX, originY, 132, 176);
  }

  /**
   * Fills the whole screen, margins included, with the backdrop colour, then draws image 2 on top
   * when it is loaded.
   */
  static final void drawBackground(Graphics g) {
    if ((images == null) || (images[2] == null)) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0x8AB9D0);
      g.fillRect(0, 0, screenWidth, screenHeight);

      return;
    }

    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x8AB9D0);
    g.fillRect(0, 0, screenWidth, screenHeight);

    drawSprite(g, 2, 0, 0, 0);
  }

  /**
   * Draws a panel from row elementNum of a listHeight-row grid down to the bottom of the area.
   * With elementNum 2 and listHeight 10 the rows are 17 high, so the panel starts at 38 and is 137
   * high.
   */
  static final void drawListMarker(Graphics g, int elementNum, int listHeight) {
    g.setClip(originX, originY, 132, 176);

    g.setColor(0x1A5C7B);

    g.fillRect(originX, originY + elementNum * (176 / listHeight) + 4, 131, 176
        - (elementNum * (176 / listHeight) + 5));

    g.setColor(0xFFFFFF);

    g.drawRect(originX, originY + elementNum * (176 / listHeight) + 4, 131, 176
        - (elementNum * (176 / listHeight) + 5));
  }

  /**
   * The corner is measured once: bottom-left, one pixel in from both edges. While image 29 is
   * missing the measuring throws, the position stays -1, and the next call tries again.
   */
  static final void drawBottomLeftSprite(Graphics g) {
    try {
      if ((bottomSpriteY == -1) && (bottomSpriteX == -1)) {
        bottomSpriteY = (short) (176 - images[29].getHeight() - 1);
        bottomSpriteX = 1;
      }

      drawSprite(g, 29, bottomSpriteX, bottomSpriteY, -1);
    }
    catch (Exception e) {
    }
  }

  /**
   * Placed one pixel in from the bottom-left corner, like drawBottomLeftSprite, but using image
   * 27.
   */
  static final void drawMidLeftSprite(Graphics g) {
    try {
      if ((midSpriteY == -1) && (midSpriteX == -1)) {
        midSpriteY = (short) (176 - images[27].getHeight() - 1);
        midSpriteX = 1;
      }

      drawSprite(g, 27, midSpriteX, midSpriteY, -1);
    }
    catch (Exception e) {
    }
  }

  /**
   * Image 28 goes one pixel in from the bottom-right corner, measured once.
   */
  static final void drawBottomRightSprite(Graphics g) {
    try {
      if ((rightSpriteY == -1) && (rightSpriteX == -1)) {
        rightSpriteY = (short) (176 - images[28].getHeight() - 1);
        rightSpriteX = (short) (132 - images[28].getWidth() - 1);
      }

      drawSprite(g, 28, rightSpriteX, rightSpriteY, -1);
    }
    catch (Exception e) {
    }
  }

  /**
   * When the canvas is hidden during live play (state 11, mode 8), opens the pause menu and drops
   * queued keys; play then waits until that menu resumes it.
   */
  public final void hideNotify() {
    try {
      if ((state != 11) || (cGame.mode != 8)) {
        return;
      }

      redrawFlag = true;
      setState((byte) 12);
      clearKeys();
    }
    catch (Exception e) {
    }
  }

  /**
   * Exceptions are dropped, so a frame that throws is left half drawn, and the next repaint goes
   * on from the state it reached.
   */
  public final void paint(Graphics g) {
    try {
      drawScreen(g, doRepaint);
    }
    catch (Exception e) {
    }
  }

  /**
   * Creates a MIDI player for /res/s<track>.mid, set to play once and prefetched, with the canvas
   * as its listener.
   */
  static final void loadMusic(int track) throws Exception {
    String s = "/res/s" + track + ".mid";
    player = Manager.createPlayer("m".getClass().getResourceAsStream(s), "audio/midi");
    player.setLoopCount(1);
    player.prefetch();
    player.addPlayerListener(instance);
  }

  /**
   * Stops, closes and drops the current player; does nothing when there is none.
   */
  static final void stopMusic(int j) throws Exception {
    if (player != null) {
      player.stop();
      player.close();
      player = null;
      System.gc();
    }
  }

  static final void playMusic(int track, int j) {
    // Any failure, such as boolSettings still being null or a missing file, is ignored and leaves
    // musicPlaying unchanged.
    try {
      // Music starts only when enabled in boolSettings[0], and only if nothing is playing or the
      // current track is 0.
      if (((musicPlaying == 0) || (cGame.currentTrack == 0)) && boolSettings[0]) {
        if (cGame.currentTrack != track || player == null) // a different track, or a failed load
        {
          stopMusic(-1);
          loadMusic(track);
        }
        else {
          // The same track reuses the player already loaded instead of creating a new one.
          player.stop();
        }

        player.start();
        cGame.currentTrack = track;
        musicPlaying = 1;
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Clearing musicPlaying lets the next playMusic call start a track.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if ((event == "stopped") || (event == "endOfMedia")) {
      musicPlaying = 0;
    }
  }

  /**
   * Switches the menu state, keeping the old one for revertState, and resets the per-screen
   * counters so the new screen runs its phase 1 on the next frame. It then loads the new state's
   * texts from tm.bin entry number state; states 0 and -1 load none.
   */
  static final void setState(byte newState) {
    redrawFlag = true;
    prevState = state;
    state = newState;
    screenFrame = 0;
    menuCursor = 0;
    animCounter = 0;

    if ((state != -1) && (state != 0)) {
      try {
        splitDynamicTexts(readTextEntry(state));
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Returns to prevState with the same resets and text loading as setState. prevState itself is
   * kept, so going from 1 to 10 and reverting gives state 1 with prevState still 1.
   */
  static final void revertState() {
    redrawFlag = true;
    state = prevState;
    screenFrame = 0;
    menuCursor = 0;
    animCounter = 0;

    if ((state != -1) && (state != 0)) {
      try {
        splitDynamicTexts(readTextEntry(state));
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * The -1 pair makes the next drawProgressBar set the bar up afresh.
   */
  static final void resetProgress() {
    progressFill = 0;
    progressStep = -1;
    progressWidth = -1;
  }

  /**
   * progress bar
   *
   * @param s number of steps the bar is filled in
   * @param entireScreen
   * @param info
   */
  static final void drawProgressBar(Graphics g, int s, int l, boolean entireScreen, String info) {
    g.setClip(0, 0, screenWidth, screenHeight);

    // The bar is set up on the first call after resetProgress, or whenever progressWidth is negative.
    // The step is 112/s. For example, s = 8 gives a step of 14. An s of 0 throws, and an s above
    // 112 gives a step of 0.
    if ((progressWidth == -1 && progressStep == -1) || (progressWidth < 0)) {
      progressFill = 0;
      progressWidth = 112; // 132 - 2 * 10
      progressStep = (short) (progressWidth / s);
    }

    if (entireScreen) {
      g.setColor(0x8AB9D0);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // State 0's first phase draws the label with the device font; on the first launch the image
    // table does not exist yet at that point.
    if ((state == 0) && (screenFrame == 1)) {
      menuPage = 7;
      g.setColor(0xFFFFFF);
      g.drawString(info, originX + 66 - 20, originY + 136, Graphics.TOP | Graphics.LEFT);
    }
    else {
      drawText(g, info, 66, 136, 0, 1);
    }

    g.setColor(0x1A5C7B);
    g.drawRect(10 + originX, 156 + originY, 112, 10);

    // With s = 8 the fill grows by 14 per call, so after eight calls the bar is 109 pixels wide
    // inside the 112-pixel frame; further calls keep growing it.
    progressFill += progressStep;
    g.fillRect(12 + originX, 159 + originY, progressFill - 3, 5);
  }

  /**
   * Draws one bar at (buttonX, buttonY): image imageId in the given frame, or a rectangle in color
   * with a black border when that image is missing. It adds optional arrows at both ends, then s
   * aligned left, centre or right for align 0, 1 or 2. Returns the top offset h that centres
   * 7-pixel text in the bar, which callers add when placing their own text. s is also stored in
   * captionText.
   */
  static final int drawTextButton(Graphics g, String s, int height, int align, int imageId, int frame, int color, int buttonWidth, int buttonHeight, int buttonX,
                                  int buttonY, boolean showArrows) {
    int h;

    captionText = s;
    g.setClip(originX, originY, 132, 176);

    // This holds only when both height and frame are 0. linkMode is reset to 0 before returning,
    // so it is 1 only while this button is drawn.
    if (((height == 0) && (frame == height))) {
      linkMode = 1;
    }

    // Draw the button background
    if (images[imageId] != null) {
      drawSprite(g, imageId, buttonX, buttonY, frame);
    }
    else {
      g.setColor(color);
      g.fillRect(originX + buttonX, originY + buttonY, buttonWidth, buttonHeight);
      g.setColor(0);
      g.drawRect(originX + buttonX, originY + buttonY, buttonWidth, buttonHeight);
    }

    // Vertical offset that centers the text in the button
    h = (buttonHeight - (7)) / 2;
    // For a 20-pixel bar, h is 13 / 2 = 6 plus 1 for the odd remainder, giving 7; for a 17-pixel
    // bar it is 5.
    if (((buttonHeight - (7)) % 2) == 1) {
      h++;
    }

    // Draw arrows (if applicable)
    if (showArrows) {
      if (images[3] == null) {
        // Fallback mode - if there are no arrows in resources, draw these ones
        drawText(g, "<", buttonX + 4, buttonY + h, 2, -1);
        drawText(g, ">", buttonX + buttonWidth - 10, buttonY + h, 2, -1);
      }
      else {
        // Arrow cells are 25 high, so for a 20-pixel bar they start 3 pixels above its top: 10 -
        // 12 - 1.
        short arrowY = (short) ((buttonHeight) / 2);

        if ((buttonHeight % 2) == 1) {
          arrowY++;
        }

        arrowY = (short) ((arrowY - 12) - 1);

        drawSprite(g, 3, buttonX, buttonY + arrowY, 3);
        drawSprite(g, 3, buttonX + buttonWidth - 25, buttonY + arrowY, 2);
      }
    }

    // An empty s draws only the bar; the menu rows then draw their own text on it.
    if (s.length() > 0) {
      switch (align) {
        case 0:
          drawText(g, s, buttonX, buttonY + h, 2, align);
          break;

        case 1:
          drawText(g, s, buttonX + buttonWidth / 2, buttonY + h, 2, align);
          break;

        case 2:
          drawText(g, s, buttonX + buttonWidth, buttonY + h, 2, align);
          break;

        default:
          break;
      }
    }

    linkMode = 0;

    return h;
  }

  public static final void drawScreen(Graphics g, boolean canvasRepaint) throws Exception {
    switch (state) {
      // State 11 has its own drawing path. All other states share drawMenuScreen.
      case 11:
        drawGameScreen(g, canvasRepaint);
        break;
      default:
        drawMenuScreen(g, canvasRepaint);
        break;
    }
  }

    /**
     * Runs one step of the current screen per call and then draws it. Input and loading run on
     * every call; screen drawing happens only when flush is set and redrawFlag is true.
     * Every branch that calls setState returns at once, so nothing is drawn for the old state in
     * that call.
     */
    public static final void drawMenuScreen(Graphics g, boolean flush)
    throws Exception {
        // screenFrame counts calls since it was last cleared and stops at 10. Each screen treats
        // phase 1 as its first frame. State 0 uses phases 1 to 7 as one loading step per call, and
        // states 1 and 8 move screenFrame themselves.
        if (screenFrame < 10)
        {
            screenFrame += 1;
        }

        switch (state)
        {

            // targetSeq == 0 selects the first-launch path: splash images, pauses and the yes/no
            // prompt. Any other value, such as the -2 set from states 3 and 12, frees the level,
            // shows only progress bars and ends in state 1.
            case 0:
                switch (screenFrame)
                {
                    case 1:
                        // Each phase does one loading step, and the first phase restarts the
                        // progress bar.
                        resetProgress();
                        redrawFlag = true;
                        break;

                    case 2:
                        redrawFlag = true;
                        if (targetSeq == 0)
                        {
                            // The image table is built only on the first launch; the reload path
                            // keeps the images already held.
                            initImages();
                            ensureImageLoaded(5);
                        }
                        break;

                    case 3:
                        if (targetSeq == 0)
                        {
                            loadTextIndex();
                            // the first-start question reads state 0's texts; setState never loads them
                            splitDynamicTexts(readTextEntry(0));
                            writeRecord(getRecordIndex(state));
                        }
                        else freeMatch(true, true);

                        redrawFlag = true;
                        break;

                    case 4:
                        if (targetSeq == 0)
                        {
                            // The squad offset table is read once, on the first launch.
                            loadSquadIndex();
                        }

                        redrawFlag = true;
                        break;

                    case 5:
                        if (targetSeq == 0)
                        {
                            try
                            {
                                // The splash pauses block the whole frame, for 1 second here and 2
                                // seconds in the next phase.
                                Thread.sleep(1000L);
                            }
                            catch (Exception e) {}
                            ensureImageLoaded(0);
                            ensureImageLoaded(27);
                            ensureImageLoaded(28);
                            ensureImageLoaded(29);
                        }

                        // The arrow image is loaded on both paths, since the match loader releases
                        // it.
                        ensureImageLoaded(3);

                        if (targetSeq == 0)
                        {
                            ensureImageLoaded(9);
                            ensureImageLoaded(10);
                        }

                        redrawFlag = true;
                        break;

                    case 6:
                        if (targetSeq == 0)
                        {
                            try
                            {
                                Thread.sleep(2000L);
                            }
                            catch (Exception e) {}
                            releaseImage(0);
                            ensureImageLoaded(1);
                        }

                        if (boolSettings != null)
                        {
                            // boolSettings[0] is parked in aiThinking across initSave and put back
                            // in phase 7 on the reload path. On the first launch boolSettings is
                            // still null, so false is parked.
                            aiThinking = boolSettings[0];
                        }
                        else
                        {
                            aiThinking = false;
                        }

                        initSave();
                        redrawFlag = true;
                        break;

                    case 7:
                        redrawFlag = false;
                        if (!redrawFlag)
                        {
                            try
                            {
                                Thread.sleep(2000L);
                            }
                            catch (Exception e) {}

                            releaseImage(1);
                            ensureImageLoaded(2);

                            ensureImageLoaded(21);

                            // The prompt opens on row 1.
                            menuCursor = 1;

                            if (targetSeq != 0)
                            {
                                setState((byte) 1);

                                // The reload path goes straight to the main menu. targetSeq is
                                // cleared so that the next entry into state 0 takes the
                                // first-launch path again.
                                targetSeq = 0;

                                boolSettings[0] = aiThinking;
                                aiThinking = false;
                                return;
                            }

                            redrawFlag = true;
                        }
                        break;

                    default:
                        // On the first launch, phases from 8 on wait here for the prompt answer;
                        // the cap keeps screenFrame at 10.
                        switch (popKey())
                        {

                            case -6:
                            case FIRE:
                            case '5':
                                // Cursor 0 stores true in boolSettings[0] and cursor 1 stores
                                // false. Both then go to the main menu with targetSeq cleared.
                                if (menuCursor == 0)
                                {
                                    boolSettings[0] = true;
                                }
                                else
                                {
                                    boolSettings[0] = false;
                                }

                                setState((byte) 1);

                                targetSeq = 0;
                                return;

                            case UP:
                            case LEFT:
                            case '2':
                            case '4':
                                menuCursor = 0;
                                redrawFlag = true;
                                break;

                            case RIGHT:
                            case DOWN:
                            case '6':
                            case '8':
                                menuCursor = 1;
                                redrawFlag = true;
                                break;
                        }
                        break;
                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;
                    switch (screenFrame)
                    {

                        // Phases 1 to 4 always draw the progress bar in eight steps.
                        case 1:
                            drawProgressBar(g, 8, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        case 2:
                            drawProgressBar(g, 8, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        case 3:
                            // The test holds for any targetSeq, so both paths draw the bar in this
                            // phase.
                            if ((targetSeq == 0) || (targetSeq != 0))
                            {
                                drawProgressBar(g, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 4:
                            if ((targetSeq == 0) || (targetSeq != 0))
                            {
                                drawProgressBar(g, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 5:
                            if (targetSeq == 0)
                            {
                                g.setClip(0, 0,
                                        screenWidth, screenHeight);

                                // The first launch shows splash image 0 centred on white in phase
                                // 5, and image 1 on black in phase 6.
                                g.setColor(16777215);
                                g.fillRect(0, 0,
                                        screenWidth, screenHeight);
                                drawSprite(g, 0, 0, 0, 0);
                            }
                            else
                            {
                                drawProgressBar(g, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 6:
                            if (targetSeq == 0)
                            {
                                g.setClip(0, 0,
                                        screenWidth, screenHeight);
                                g.setColor(0);
                                g.fillRect(0, 0,
                                        screenWidth, screenHeight);
                                drawSprite(g, 1, 0, 0, 0);
                            }
                            else
                            {
                                drawProgressBar(g, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        default:
                            if (targetSeq == 0)
                            {
                                drawBackground(g);

                                // The title and the two row texts come from entries 0, 1 and 2 of
                                // the state 0 texts.
                                drawTextButton(g, getText(3, 0, 0, -1), 2, 1,
                                        9, 0, 268595, 132, 20, 0, 0, true);

                                drawSprite(g, 21, 0, 20, -1);

                                // Rows start at 20 + half the height of image 21 - 20. Without
                                // image 21 the first row is at 68 and the second at 88.
                                int i = 20 + ((images[21] == null ? 68 : images[21].getHeight() / 2) - 20);

                                int offset = drawTextButton(g, "", 0, 1, 9,
                                        menuCursor == 0 ? 2 : 1,
                                        menuCursor == 0 ? 7039744 : 1917540, 132, 20,
                                        0, i, false);

                                drawText(g, getText(3, 0, 1, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 0)
                                {
                                    // The cursor arrow is cell 5 of the arrow sheet, drawn 2
                                    // pixels above the selected row.
                                    drawSprite(g, 3, 0, i + 10 - 12, 5);
                                }

                                i += 20;

                                offset = drawTextButton(g, "", 0, 1, 9,
                                        menuCursor == 1 ? 2 : 1,
                                        menuCursor == 1 ? 7039744 : 1917540, 132, 20,
                                        0, i, false);

                                drawText(g, getText(3, 0, 2, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 1)
                                {
                                    drawSprite(g, 3, 0, i + 10 - 12, 5);
                                }
                            }
                            break;
                    }
                }
                break;

            case 1:
                if (screenFrame == 1)
                {
                    // Entering the main menu restarts track 0 and reloads the backdrop and the
                    // arrows.
                    playMusic(0, 1);

                    ensureImageLoaded(2);
                    ensureImageLoaded(3);

                    mode = 0;
                    menuCursor = 0;
                    redrawFlag = true;
                }
                else
                {
                    if (screenFrame >= 10)
                    {
                        // Once screenFrame reaches 10, the main menu keeps counting it up by one per
                        // call. screenFrame is a byte, so past 127 the count wraps to -128 and
                        // climbs back through the increment at the top of the method.
                        screenFrame += 1;
                    }
                    // From 80 on the menu is idle: each call redraws, the cursor ignores input,
                    // and any key drops the count back to 10. That key is consumed, and the next
                    // 70 calls take input again.
                    if (screenFrame >= 80)
                    {
                        redrawFlag = true;
                        if (screenFrame == 160)
                        {
                            playMusic(0, 1);
                        }
                        if (popKey() != -10000)
                        {
                            screenFrame = 10;
                        }
                    }
                    else
                    {
                        switch (popKey())
                        {

                            // Back opens the quit prompt.
                            case -7:
                                setState((byte) 10);
                                return;

                            // Rows 0 to 4 open states 2, 6, 5, 9 and 10.
                            case -6:
                            case FIRE:
                            case '5':
                                playMusic(2, 1);
                                switch (menuCursor)
                                {

                                    case 0:
                                        setState((byte) 2);
                                        return;

                                    case 1:
                                        setState((byte) 6);
                                        return;

                                    case 2:
                                        setState((byte) 5);
                                        return;

                                    case 3:
                                        setState((byte) 9);
                                        return;

                                    case 4:
                                        setState((byte) 10);
                                        return;
                                }

                                break;

                            case UP:
                            case LEFT:
                            case '2':
                            case '4':
                                playMusic(1, 1);
                                menuCursor -= 1;

                                if (menuCursor < 0)
                                {
                                    menuCursor = 4;
                                }

                                redrawFlag = true;
                                break;

                            case RIGHT:
                            case DOWN:
                            case '6':
                            case '8':
                                playMusic(1, 1);
                                menuCursor += 1;

                                if (menuCursor >= 5)
                                {
                                    menuCursor = 0;
                                }

                                redrawFlag = true;
                                break;
                        }
                    }
                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    drawTextButton(g, getText(3, 1, 0, -1), 0, 1, 9,
                            0, 268595, 132, 20, 0, 0, true);

                    drawSprite(g, 21, 0, 20, -1);

                    // Rows are 17 pixels apart, starting at 20 + half the height of image 21 - 42,
                    // or at 25 without the image.
                    int i = 20 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 42);

                    int offset = drawTextButton(g, "", 0, -1, 10,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(g, getText(3, 1, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(g, "", 0, -1, 10,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(g, getText(3, 1, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(g, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(g, "", 0, -1, 10,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(g, getText(3, 1, 3, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 2)
                    {
                        drawSprite(g, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(g, "", 0, -1, 10,
                            menuCursor == 3 ? 2 : 1,
                            menuCursor == 3 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(g, getText(3, 1, 4, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 3)
                    {
                        drawSprite(g, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(g, "", 0, -1, 10,
                            menuCursor == 4 ? 2 : 1,
                            menuCursor == 4 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(g, getText(3, 1, 5, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 4)
                    {
                        drawSprite(g, 3, 0, i + 8 - 12, 5);
                    }

                    // A missing image is taken as 136 high. A second copy of the sprite is drawn
                    // right below the first, and the description text starts 20 pixels below its
                    // top.
                    int infoTop = 20 + (images[21] == null ? 136 : images[21].getHeight()) + 0;
                    drawSprite(g, 21, 0, infoTop, -1);

                    infoTop += 20;
                    // The text under the rows describes the selected row, from entries 6 to 10.
                    drawWrappedText(g, getText(3, 1, 6 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 2:
                if (screenFrame == 1)
                {
                    // Entry phase: the cursor goes to the first row.
                    menuCursor = 0;
                    mode = 0;
                    redrawFlag = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 1);
                            return;

                        case -6:
                        case FIRE:
                        case '5':
                            playMusic(2, 1);
                            switch (menuCursor)
                            {

                                case 0:
                                    // gameType keeps the confirmed row, 0 to 2. Row 0 goes
                                    // on to state 3, and rows 1 and 2 go straight to state 11.
                                    gameType = menuCursor;
                                    setState((byte) 3);
                                    return;

                                case 1:
                                    gameType = menuCursor;
                                    setState((byte) 11);
                                    return;

                                case 2:
                                    gameType = menuCursor;
                                    setState((byte) 11);
                                    return;
                            }

                            break;

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 2;
                            }

                            redrawFlag = true;
                            break;

                        case RIGHT:
                        case DOWN:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor >= 3)
                            {
                                menuCursor = 0;
                            }

                            redrawFlag = true;
                            break;
                    }

                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    drawTextButton(g, getText(3, 2, 0, -1), 0, 1, 10,
                            0, 0, 132, 17, 0, 0, true);

                    drawSprite(g, 21, 0, 20, -1);

                    // Three rows, 20 pixels apart; without image 21 they start at 25.
                    int i = 20 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 30);

                    int offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 2, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 2, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 2, 3, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 2)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    int infoTop = 20 + (images[21] == null ? 136 : images[21].getHeight()) + 0;
                    drawSprite(g, 21, 0, infoTop, -1);

                    infoTop += 20;
                    // Entries 4 to 6 describe the three rows.
                    drawWrappedText(g, getText(3, 2, 4 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 3:
                switch (screenFrame)
                {
                    case 1:
                        // Phase 1 draws a two-step progress bar; the save is read on the next
                        // call.
                        resetProgress();
                        mode = 0;
                        redrawFlag = true;
                        break;

                    case 2:
                        // initSave() runs before leagueRound is read, so the choice of rows shown
                        // reflects the loaded save.
                        initSave();

                        // leagueRound == -1 means only row 0 is offered, so the cursor starts
                        // there.
                        if (leagueRound == -1)
                        {
                            menuCursor = 0;
                        }
                        else
                        {
                            menuCursor = 1;
                        }

                        redrawFlag = true;
                        break;

                    default:
                        switch (popKey())
                        {

                            case -7:
                                setState((byte) 1);
                                return;

                            case -6:
                            case FIRE:
                            case '5':
                                playMusic(2, 1);
                                // Row 0 clears leagueRound and sets newLeague to true. Row 1 keeps
                                // leagueRound and sets targetSeq to -2 and newLeague to false. Both
                                // go to state 11.
                                if (menuCursor == 0)
                                {
                                    leagueRound = -1;
                                    newLeague = true;
                                    setState((byte) 11);
                                    return;
                                }

                                // On row 1, -2 makes the league table skip its round increment, so
                                // a continued league reopens at the saved round.
                                targetSeq = -2;
                                newLeague = false;
                                setState((byte) 11);
                                return;

                            case UP:
                            case LEFT:
                            case '2':
                            case '4':
                                playMusic(1, 1);
                                if (leagueRound == -1)
                                {
                                    menuCursor = 0;
                                }
                                else
                                {
                                    menuCursor -= 1;

                                    if (menuCursor < 0)
                                    {
                                        menuCursor = 1;
                                    }
                                }

                                redrawFlag = true;
                                break;

                            case RIGHT:
                            case DOWN:
                            case '6':
                            case '8':
                                playMusic(1, 1);
                                if (leagueRound == -1)
                                {
                                    menuCursor = 0;
                                }
                                else
                                {
                                    menuCursor += 1;

                                    if (menuCursor > 1)
                                    {
                                        menuCursor = 0;
                                    }
                                }

                                redrawFlag = true;
                                break;
                        }
                        break;
                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;
                    switch (screenFrame)
                    {

                        case 1:
                            drawProgressBar(g, 2, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        default:
                        {
                            drawBackground(g);

                            drawTextButton(g, getText(3, 3, 0, -1), 2, 1,
                                    9, 0, 0, 132, 20, 0, 0, true);

                            drawSprite(g, 21, 0, 20, -1);

                            // Without image 21 the first row is at 68.
                            int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                            int offset = drawTextButton(g, "", 0, -1, 9,
                                    menuCursor == 0 ? 2 : 1,
                                    menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                                    i, false);

                            drawText(g, getText(3, 3, 1, -1), 66, i + offset, 0, 1);
                            if (menuCursor == 0)
                            {
                                drawSprite(g, 3, 0, i + 10 - 12, 5);
                            }

                            // The second row is drawn only when leagueRound is not -1, which
                            // matches the cursor rules above.
                            if (leagueRound != -1)
                            {
                                i += 20;
                                offset = drawTextButton(g, "", 0, -1, 9,
                                        menuCursor == 1 ? 2 : 1,
                                        menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                                        i, false);

                                drawText(g, getText(3, 3, 2, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 1)
                                {
                                    drawSprite(g, 3, 0, i + 10 - 12, 5);
                                }

                            }

                            int infoTop = 20 + (images[21] == null ? 136 : images[21].getHeight()) + 0;
                            drawSprite(g, 21, 0, infoTop, -1);

                            infoTop += 20;
                            // Entries 3 and 4 describe the rows.
                            drawWrappedText(g, getText(3, 3, 3 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                            break;
                        }
                    }
                }
                break;

            case 5:
                if (screenFrame == 1)
                {
                    // The entry phase only draws; paging starts on the next call.
                    redrawFlag = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            revertState();
                            return;

                        case -6:
                        case RIGHT:
                        case DOWN:
                        case FIRE:
                        case '5':
                        case '6':
                        case '8':
                            // Confirm and down both page forward.
                            menuCursor += 1;

                            if (menuCursor >= getDynamicTextCount() - 1)
                            {
                                playMusic(2, 1);
                                revertState();
                                return;
                            }

                            playMusic(1, 1);
                            redrawFlag = true;
                            break;

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 0;
                            }

                            redrawFlag = true;
                            break;
                    }

                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    int i = 0;

                    drawTextButton(g, getText(3, 5, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    i += 20;
                    // Text starts at 27 under image 21, or at 51 under a list panel without it.
                    if (images[21] != null)
                    {
                        drawSprite(g, 21, 0, 20, -1);
                        i += 7;
                    }
                    else
                    {
                        drawListMarker(g, 2, 10);
                        i = 51;
                    }

                    // Page texts are entries 1 onward. A page containing '&' is laid out in
                    // segments below; any other page is one wrapped text.
                    String str = getText(3, 5, menuCursor + 1, -1);
                    if (str.indexOf("&") == -1)
                    {
                        drawWrappedText(g, str, 20, i, 132, 2, 1);
                        break;
                    }

                    int j = i;

                    // Segments are "<dy>%<x>$<text>&"; an x of -1 means wrapped text
                    for (int k = str.indexOf("&"); k != -1; k = str.indexOf("&"))
                    {
                        // Each segment's dy is added to the running y before it is drawn. For
                        // "0%-1$Intro&4%30$Total&", "Intro" is wrapped at y i and "Total" is drawn
                        // at x 30, 4 pixels further down. Each '%' and '$' must come before its
                        // segment's '&'. A field that is not a number throws NumberFormatException
                        // out of drawMenuScreen.
                        j += Integer.parseInt(str.substring(0, str.indexOf("%")));

                        int m = Integer.parseInt(str.substring(str.indexOf("%") + 1, str.indexOf("$")));
                        if (m == -1)
                        {
                            // Wrapped segments continue from the y the wrap returns, so the next
                            // segment's dy counts from below the text.
                            j = drawWrappedText(g, str.substring(str.indexOf("$") + 1, k), 20, j, screenWidth, 2, 1);
                        }
                        else
                        {
                            drawText(g, str.substring(str.indexOf("$") + 1, k), m, j, 2, -1);
                            j += 8;
                        }

                        // k is the position of '&' in the current text, so this drops the segment
                        // just drawn together with its '&'.
                        str = str.substring(k + 1, str.length());
                    }
                }
                break;

            case 6:
                if (screenFrame == 1)
                {
                    redrawFlag = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            // Back returns to the main menu when no match is loaded (world is
                            // null), otherwise to the pause menu.
                            if (world == null)
                            {
                                setState((byte) 1);
                                return;
                            }

                            setState((byte) 12);
                            return;

                        case -6:
                        case FIRE:
                        case '5':
                            playMusic(2, 1);
                            // redrawFlag is set before the return, so the toggled value is
                            // drawn on the next call.
                            redrawFlag = true;
                            switch (menuCursor)
                            {

                                case 0:
                                    // Row 0 toggles the music flag in place; row 1 opens the
                                    // control screen.
                                    boolSettings[0] = !boolSettings[0];
                                    return;

                                case 1:
                                    setState((byte) 8);
                                    return;

                                default:
                                    return;
                            }

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 1;
                            }

                            redrawFlag = true;
                            break;

                        case RIGHT:
                        case DOWN:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor > 1)
                            {
                                menuCursor = 0;
                            }

                            redrawFlag = true;
                            break;
                    }

                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    drawTextButton(g, getText(3, 6, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    drawSprite(g, 21, 0, 20, -1);

                    int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                    int offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    // Row labels start at x 22. The music value is right-aligned at 128: entry 1
                    // when on, entry 2 when off.
                    drawText(g, getText(3, 6, 3, -1), 22, i + offset, 0, -1);

                    drawText(g, getText(3, 6, boolSettings[0] ? 1 : 2, -1), 128, i + offset, 2, 2);
                    if (menuCursor == 0)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 6, 5, -1), 22, i + offset, 0, -1);
                    if (menuCursor == 1)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    int infoTop = 20 + (images[21] == null ? 136 : images[21].getHeight()) + 0;
                    drawSprite(g, 21, 0, infoTop, -1);

                    infoTop += 20;
                    drawWrappedText(g, getText(3, 6, 7 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 8:
                if (screenFrame == 1)
                {
                    redrawFlag = true;
                    // The cursor opens on the current control setting: row 0 if arcade, row 1 if classical.
                    menuCursor = (byte) (arcadeControl ? 0 : 1);
                }
                else if (screenFrame == 2)
                {
                    // Stay on the selection screen until a choice is confirmed
                    screenFrame = 1;

                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 6);
                            return;

                        case -6:
                        case FIRE:
                        case '5':
                            playMusic(2, 1);
                            switch (menuCursor)
                            {

                                case 0:
                                    arcadeControl = true;
                                    break;

                                case 1:
                                    arcadeControl = false;
                                    break;
                            }

                            // screenFrame 2 makes the next call's increment reach 3, which runs
                            // save phases 3 to 5; the default case then returns to the options
                            // screen.
                            screenFrame = 2;
                            resetProgress();
                            return;

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 1;
                            }

                            redrawFlag = true;
                            break;

                        case RIGHT:
                        case DOWN:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor > 1)
                            {
                                menuCursor = 0;
                            }

                            redrawFlag = true;
                            break;
                    }

                }
                else
                {
                    redrawFlag = true;
                    switch (screenFrame)
                    {
                        case 3:
                            // The six save steps run two per call, in order, so the control choice
                            // and any league in progress are written.
                            writeRecord(1);
                            writeRecord(2);
                            break;

                        case 4:
                            writeRecord(3);
                            writeRecord(4);
                            break;

                        case 5:
                            writeRecord(5);

                            writeRecord(6);
                            break;

                        default:
                            setState((byte) 6);
                            return;
                    }
                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;
                    // Because of the reset above, screenFrame is 1 during every input frame, so this
                    // branch draws the selection screen. Phases 3 to 5 draw the progress bar
                    // instead.
                    if (screenFrame == 1)
                    {
                        drawBackground(g);

                        drawTextButton(g, getText(2, 3, 0, -1), 2, 1, 9,
                                0, 0, 132, 20, 0, 0, false);

                        drawSprite(g, 21, 0, 20, -1);

                        int i = 20 + (images[21] == null ? 0 : images[21].getHeight() / 2 - 20);

                        int offset = drawTextButton(g, "", 0, 1, 9,
                                menuCursor == 0 ? 2 : 1,
                                menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                                i, false);

                        drawText(g, getText(2, 3, 1, -1), 66, i + offset, 0, 1);
                        if (menuCursor == 0)
                        {
                            drawSprite(g, 3, 0, i + 10 - 12, 5);
                        }

                        i += 20;

                        offset = drawTextButton(g, "", 0, 1, 9,
                                menuCursor == 1 ? 2 : 1,
                                menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                                i, false);

                        drawText(g, getText(2, 3, 2, -1), 66, i + offset, 0, 1);
                        if (menuCursor == 1)
                        {
                            drawSprite(g, 3, 0, i + 10 - 12, 5);
                        }

                        if (images[21] == null)
                        {
                            drawListMarker(g, 4, 10);
                            drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85, 132, 2, 1);
                        }
                        else
                        {
                            int infoTop = 20 + images[21].getHeight() + 0;
                            drawSprite(g, 21, 0, infoTop, -1);

                            infoTop += 7;
                            drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, infoTop, 132, 2, 1);
                        }
                    }
                    else
                    {
                        // The save phases draw a four-step bar.
                        drawProgressBar(g, 4, 0, true, getText(4, 3, -1, -1));
                    }
                }
                break;

            case 9:
                if (screenFrame == 1)
                {
                    redrawFlag = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 1);
                            return;

                        case -6:
                        case RIGHT:
                        case DOWN:
                        case FIRE:
                        case '5':
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            // Same paging rule as state 5, but leaving returns to the main menu.
                            if (menuCursor >= getDynamicTextCount() - 1)
                            {
                                playMusic(2, 1);
                                setState((byte) 1);
                                return;
                            }

                            playMusic(1, 1);
                            redrawFlag = true;
                            break;

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 0;
                            }

                            redrawFlag = true;
                            break;
                    }

                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    int i = 0;

                    drawTextButton(g, getText(3, 9, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    i += 20;
                    if (images[21] != null)
                    {
                        drawSprite(g, 21, 0, 20, -1);
                        // Text starts at 40 under image 21, or at 51 under a list panel.
                        i += 20;
                    }
                    else
                    {
                        drawListMarker(g, 2, 10);
                        i = 51;
                    }

                    drawWrappedText(g, getText(3, 9, menuCursor + 1, -1), 20, i, 132, 2, 1);
                }
                break;

            case 10:
                if (screenFrame == 1)
                {
                    redrawFlag = true;
                    // Keys queued on the previous screen are dropped so that they cannot answer
                    // the prompt.
                    clearKeys();
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            revertState();
                            return;

                        case -6:
                        case FIRE:
                        case '5':
                            playMusic(2, 1);
                            // Row 0 sets state -1, which ends run's loop and with it the MIDlet.
                            if (menuCursor == 0)
                            {
                                setState((byte) -1);
                                return;
                            }
                            // Row 1 goes back to the screen the prompt was opened from.
                            revertState();
                            return;

                        case UP:
                        case LEFT:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor = 0;
                            redrawFlag = true;
                            break;

                        case RIGHT:
                        case DOWN:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor = 1;
                            redrawFlag = true;
                            break;
                    }

                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    drawTextButton(g, getText(3, 10, 0, -1), 2, 1,
                            9, 0, 268595, 132, 20, 0, 0, true);

                    drawSprite(g, 21, 0, 20, -1);

                    int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                    int offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 10, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(g, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(g, getText(3, 10, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(g, 3, 0, i + 10 - 12, 5);
                    }
                }
                break;

            case 12:
                // The pause menu has no entry phase: it reads a key on every call and shows one
                // bar with the selected row's text.
                switch (popKey())
                {

                    case -6:
                    case FIRE:
                    case '5':
                        playMusic(2, 1);
                        switch (menuCursor)
                        {

                            case 0:
                                redrawFlag = true;
                                // mode is left as it was, so the match continues where it paused.
                                setState((byte) 11);
                                clearKeys();
                                return;

                            case 1:
                                setState((byte) 6);
                                return;

                            case 2:
                                setState((byte) 5);
                                return;

                            case 3:
                                // targetSeq is set after setState, so state 0 takes the reload
                                // path and frees the match before the main menu.
                                setState((byte) 0);
                                targetSeq = -2;
                                return;

                            case 4:
                                setState((byte) 10);
                                return;
                        }

                        break;

                    case UP:
                    case LEFT:
                    case '2':
                    case '4':
                        redrawFlag = true;
                        menuCursor -= 1;

                        if (menuCursor < 0)
                        {
                            menuCursor = 4;
                        }

                        playMusic(1, 1);
                        break;

                    case RIGHT:
                    case DOWN:
                    case '6':
                    case '8':
                        redrawFlag = true;
                        menuCursor += 1;

                        if (menuCursor >= 5)
                        {
                            menuCursor = 0;
                        }

                        playMusic(1, 1);
                        break;
                }

                if ((flush) && (redrawFlag))
                {
                    redrawFlag = false;

                    drawBackground(g);

                    // Left and right change the pause text shown in the single bar at y 79, taken
                    // from the pause texts by cursor.
                    drawTextButton(g, getText(1, menuCursor, -1, -1), 2, 1,
                            9, 0, 268595, 132, 20, 0, 79, true);
                }

                break;
        }

        // This overlay pass is not gated by flush or redrawFlag, so it runs on every
        // call that reaches it. In state 0 it starts after phase 7, and state 7 gets no overlay.
        switch (state)
        {

            case 0:
                if (screenFrame > 7)
                {
                    drawMidLeftSprite(g);
                    return;
                }
                break;

            case 7:
                return;

            case 12:
                if (screenFrame > 0)
                {
                    drawMidLeftSprite(g);
                    return;
                }
                break;

            default:
                if (screenFrame > 0)
                {
                    drawMidLeftSprite(g);
                    drawBottomRightSprite(g);
                }
                break;
        }
    }

	static final void drawCounters(Graphics g,boolean top,byte leftTeam,byte leftGoals,byte rightTeam,byte rightGoals)
	{
		
			// Two score bars, at y 132 and 154, each showing a team name, a space and that team's
			// goals.
			drawTextButton(g,new StringBuffer().append(getText(6,leftTeam, -1, -1)).append(" ").append(leftGoals).toString(),2,1,9,0,1917540, 132,20,0,132,false);
			drawTextButton(g,new StringBuffer().append(getText(6,rightTeam, -1, -1)).append(" ").append(rightGoals).toString(),2, 1,9,0,1917540,132,20,0,154,false);
		
		drawMidLeftSprite(g);
	}
				

	/**
	 * Reads an animation table file into arrays that must already be allocated at [kind][actions][...].
	 * Layout: one skipped header byte, then a frame count byte per action, then per frame two
	 * readInt values kept as shorts and two bytes.
	 */
	static final void loadAnimationTable(String filename,int kind,int actions) throws IOException
	{
		InputStream inS=filename.getClass().getResourceAsStream(filename);
		// The first byte is read and discarded so the frame counts start at the second byte.
		inS.read();
		// One count per action. Each count must not exceed the frame size the caller allocated for
		// that set: 2 for set 0, 3 for sets 1 and 2.
		for(int i=0;i<actions;i++)
			actionFrameCounts[kind][i]=(byte)(inS.read()&255);
		for(int i=0;i<actions;i++)
			for(int j=0;j<actionFrameCounts[kind][i];j++)
			{
               frameOffsets[kind][i][j][0]=(short)readInt(inS);
			   frameOffsets[kind][i][j][1]=(short)readInt(inS);
			   frameSizes[kind][i][j][0]=(byte)(inS.read()&255);
			   frameSizes[kind][i][j][1]=(byte)(inS.read()&255);
			}
		inS.close();
		inS=null;
	}

	static final void setMode(byte newMode)
	{
		redrawFlag=true;
		mode=newMode;
		screenFrame=0;
		menuCursor=0;
		animCounter=0;
	}
		
		
	/**
	 * resetMatch resets per-match fields and freeLeague also drops the league-level tables. Returns
	 * true, and runs the collector, only when a world or ball was actually released.
	 */
	static final boolean freeMatch(boolean freeLeague,boolean resetMatch)
	{
		boolean released=false;
				releaseImage(24);
				releaseImage(20);
				releaseImage(11);
				releaseImage(12);
				releaseImage(13);
				releaseImage(14);
				releaseImage(15);
				releaseImage(16);
				releaseImage(17);
				releaseImage(18);
			actionFrameCounts=null;
			frameSizes = null;
			frameOffsets = null;
		
		if(resetMatch)
		{
			knockoutMatch=false;
			gameType= -1;
			playerSide=0;
			matchGoals=null;
			teamA= -1;
			teamB= -1;
			teamAFormation=5;	
			teamBFormation=4;
			teamASprite= -1;
			teamBSprite= -1;
			formationShiftX=0;	
			formationShiftY=0;
		}
		if(freeLeague)
		{
				leagueRound= -1;
				if(leagueTeams!=null)
					leagueTeams=null;
				if(leagueTable!=null)
					leagueTable=null;
				if(savedBufB!=null)
					savedBufB=null;
		}
		if(penaltyResults!=null)
		{
			for(int i=0;i< 20;i++)
			{
				penaltyResults[i][0]= -1;
				penaltyResults[i][1]= -1;
			}
			penaltyResults=null;
		}
				
				focusSide=0;

		if(world != null)
		{
			released=true;
			world.release();
			try
			{
				world=null;
			}
			catch(Exception s){}
		}
		if(ball != null)
		{
			released=true;
			ball.release();			
			try
			{
				ball=null;
			}
			catch(Exception s){}
		}
		
		if(captains != null)
		{
			controlledPlayer=null;
			attacker=null;
			for(int i=0;i< captains.length;i++)
			 captains[i]=null;
			try
			{
				captains=null;
			}
			catch(Exception s){}
		}
		if(teamAPlayers != null)
		{
			for(int i=0;i<teamAPlayers.length;i++)
			teamAPlayers[i]=null;
			try
			{
				teamAPlayers=null;
			}
			catch(Exception s){}
		}
		if(teamBPlayers != null)
       {
      for(int i=0;i<teamBPlayers.length;i++)
			teamBPlayers[i]=null;
			try
			{
				teamBPlayers=null;
			}
			catch(Exception s){}
		}
		// The keepers array itself is kept; only its entries and the two keeper references are
		// dropped.
		if(keepers != null)
		{
			keeperA=null;
			keeperB=null;
			for(int i=0;i<keepers.length;i++)
			keepers[i]=null;
		}
			
		drawList=null;
		chasers=null;
		lastBallPoint=null;
		restartPoint=null;
		penaltyResults=null;
		if(released)
			System.gc();
		return(released);
	}
		
	static final cObject findNearestPlayer(byte excludeIdx,byte side,Point2D target,int bestDist)
	{
		int dist;
		cObject result=null;
		int minDist=bestDist;
		switch(side)
		{
		case 0:
			for(int i=0;i<10;i++)
			{
				if(i==excludeIdx)
					continue;
				dist=teamAPlayers[i].pos.distanceTo(target.x,target.y);
				if(dist<minDist)
				{
					minDist=dist;
					result=teamAPlayers[i];
				}
			}	
			return(result);
		case 1:
			for(int i=0;i<10;i++)
			{
				if(i==excludeIdx)
					continue;
				dist=teamBPlayers[i].pos.distanceTo(target.x,target.y);
				if(dist<minDist)
				{
					minDist=dist;
					result=teamBPlayers[i];
				}
			}	
			return(result);			
		}
		return(result);
	}
		
	/**
	 * Every per-side pair is exchanged, so calling this twice restores the original state.
	 * playerSide toggles between 0 and 1. matchGoals needs at least two entries.
	 */
	static final void swapSides()
	{
		byte tmp=teamA;
		teamA=teamB;
		teamB=tmp;
		tmp=teamAFormation;
		teamAFormation=teamBFormation;
		teamBFormation=tmp;
		tmp=teamASprite;
		teamASprite=teamBSprite;
		teamBSprite=tmp;
		tmp=matchGoals[0];
		matchGoals[0]=matchGoals[1];
		matchGoals[1]=tmp;
		playerSide=(byte)((playerSide+1)%2);
		String tmpStr=new String(homeSquadData);
		homeSquadData=awaySquadData;
		awaySquadData=tmpStr;
		tmpStr=null;
		System.gc();
	}
		
	/**
	 * Each squad text is ten '%'-terminated "name;value" blocks followed by a trailing "name;value"
	 * for the keeper, e.g. "A;1%...%J;10%L;5". Fewer than ten blocks makes indexOf return -1
	 * and substring throw.
	 */
	static final void loadSquads(byte variant)
	{
		
		String squadA=new String(homeSquadData.substring(0,homeSquadData.lastIndexOf('%')+1));
		String squadB=new String(awaySquadData.substring(0,awaySquadData.lastIndexOf('%')+1));
		for(int i=0;i<10;i++)
		{
			String block=new String(squadA.substring(0,squadA.indexOf("%")));
			squadA=squadA.substring(squadA.indexOf("%")+1,squadA.length());
			// Variant 0 places starting positions on frames 2 and 3, any other variant on frames
			// 10 and 9. target always comes from the current teamAFormation and teamBFormation.
			if(variant==0)
				teamAPlayers[i].pos.copy(world.slotPosition(0,2,i));
			else
				teamAPlayers[i].pos.copy(world.slotPosition(0,10,i));
			teamAPlayers[i].initPlayer((byte)i,(byte)0,(byte)1,block.substring(0,block.indexOf(";")),new FloatInt(block.substring(block.indexOf(";")+1,block.length())),teamAFormation);
			teamAPlayers[i].spriteId=teamASprite;
			teamAPlayers[i].target=world.slotPosition(0,teamAFormation,i);
		
			block=new String(squadB.substring(0,squadB.indexOf("%")));
			squadB=squadB.substring(squadB.indexOf("%")+1,squadB.length());
			if(variant==0)
				teamBPlayers[i].pos.copy(world.slotPosition(1,3,i));
			else
				teamBPlayers[i].pos.copy(world.slotPosition(1,9,i));
			teamBPlayers[i].initPlayer((byte)i,(byte)1,(byte)1,block.substring(0,block.indexOf(";")),new FloatInt(block.substring(block.indexOf(";")+1,block.length())),teamBFormation);
			teamBPlayers[i].spriteId=teamBSprite;
			teamBPlayers[i].target=world.slotPosition(1,teamBFormation,i);
			block=null;
		}
		String keeperEntryA=new String(homeSquadData.substring(homeSquadData.lastIndexOf('%')+1,homeSquadData.length()));
		keepers[0].init((byte)-1,(byte)0,(byte)1,keeperEntryA.substring(0,keeperEntryA.indexOf(";")),new FloatInt(keeperEntryA.substring(keeperEntryA.indexOf(";")+1,keeperEntryA.length())));
		
		String keeperEntryB=new String(awaySquadData.substring(awaySquadData.lastIndexOf('%')+1,awaySquadData.length()));
		keepers[1].init((byte)-1,(byte)1,(byte)1,keeperEntryB.substring(0,keeperEntryB.indexOf(";")),new FloatInt(keeperEntryB.substring(keeperEntryB.indexOf(";")+1,keeperEntryB.length())));
		keeperEntryA=null;
		keeperEntryB=null;
		
		squadA=null;
		squadB=null;
		System.gc();		
	}
		
	/**
	 * Puts both squads in place with the names, values and kits that homeSquadData, awaySquadData,
	 * teamASprite and teamBSprite hold: on their slots for a kick-off by side 0 or 1, whose man 0 takes
	 * it, or waiting for a shoot-out kick (-1). The keepers go back to their goals.
	 */
	static final void setupKickoff(byte side)
	{
		loadSquads((byte)(side == -1 ? 1 : 0));
		for(int i=0;i<2;i++)
			keepers[i].pos.copy(keepers[i].target);
		if(side < 0)
			return;
		// kick-off: everyone on his slot, man 0 of the kicking side at the ball
		for(int i=0;i<10;i++)
		{
			teamAPlayers[i].pos.copy(teamAPlayers[i].target);
			teamBPlayers[i].pos.copy(teamBPlayers[i].target);
		}
		cObject taker=side==0?teamAPlayers[0]:teamBPlayers[0];
		taker.pos.set(ball.pos.x+(side==0?-8:8),ball.pos.y+(side==0?4:-4));
		taker.target=ball.pos;
		// mode 8 keeps the camera on lastBallPoint while the ball is held on its spot
		lastBallPoint.copy(ball.pos);
	}

	static final void rebuildSlots(byte excludeSide,byte skipIdx,boolean parking)
	{
		if(parking)
			ball.computeOffset();
		else
			{
				formationShiftX=0;
				formationShiftY=0;
			}
		for(int i=0;i<10;i++)
		{
			if(excludeSide!=0 || i!=skipIdx)
			{
				teamAPlayers[i].pos.copy(world.slotPosition(0,teamAFormation,i));
				teamAPlayers[i].pos.x+=formationShiftX;
				teamAPlayers[i].pos.y+=formationShiftY;
				teamAPlayers[i].initPlayer((byte)i,(byte)0,(byte)1,"",null,teamAFormation);
				teamAPlayers[i].target=world.slotPosition(0,teamAFormation,i);
			}
			if(excludeSide!=1 || i!=skipIdx)
			{
				teamBPlayers[i].pos.copy(world.slotPosition(1,teamBFormation,i));
				teamBPlayers[i].pos.x+=formationShiftX;
				teamBPlayers[i].pos.y+=formationShiftY;
				teamBPlayers[i].initPlayer((byte)i,(byte)1,(byte)1,"",null,teamBFormation);
				teamBPlayers[i].target=world.slotPosition(1,teamBFormation,i);
			}
		}
		aiTimer=0;
		chasers[0][0]=10000;
		chasers[1][0]=10000;
		aiThinking=false;
		for(int i=0;i<10;i++)
		{
			teamAPlayers[i].update(-1);
			teamBPlayers[i].update(-1);
		}
		aiThinking=true;
		aiTimer+=animStep;
		
		for(int i=0;i<10;i++)
		{
			teamAPlayers[i].update(-1);
			teamBPlayers[i].update(-1);
		}		
	}	

	static final void rebuildSlotsExcept(byte keepA,byte skipA,byte keepB,byte skipB,boolean parking)
	{
		try
		{
			if(parking)
			ball.computeOffset();
		else
			{
				formationShiftX=0;
				formationShiftY=0;
			}
		for(int i=0;i<10;i++)
		{
			if((keepA!=0 || i!=skipA) && (keepB!=0 || i!=skipB))
			{
				teamAPlayers[i].pos.copy(world.slotPosition(0,teamAFormation,i));
				teamAPlayers[i].pos.x+=formationShiftX;
				teamAPlayers[i].pos.y+=formationShiftY;
				teamAPlayers[i].initPlayer((byte)i,(byte)0,(byte)1,"",null,teamAFormation);
				teamAPlayers[i].target=world.slotPosition(0,teamAFormation,i);
			}
			if((keepA!=1 || i!=skipA) && (keepB!=1 || i!=skipB))
			{
				teamBPlayers[i].pos.copy(world.slotPosition(1,teamBFormation,i));
				teamBPlayers[i].pos.x+=formationShiftX;
				teamBPlayers[i].pos.y+=formationShiftY;
				teamBPlayers[i].initPlayer((byte)i,(byte)1,(byte)1,"",null,teamBFormation);
				teamBPlayers[i].target=world.slotPosition(1,teamBFormation,i);
			}
		}
		aiTimer=0;
		chasers[0][0]=10000;
		chasers[1][0]=10000;
		aiThinking=false;
		for(int i=0;i<10;i++)
		{
			teamAPlayers[i].update(-1);
			teamBPlayers[i].update(-1);
		}
		aiThinking=true;
		aiTimer+=animStep;
		
		for(int i=0;i<10;i++)
		{
			teamAPlayers[i].update(-1);
			teamBPlayers[i].update(-1);
		}		
		}
		catch(Exception s){}
	}
		
	static final void render(Graphics g)
	{
		world.draw(g);
	}

	// Quicksort partition of the draw list by its sort key (column 1)
	static final int partitionDrawOrder(int lo,int hi)
	{
		short pivotId=drawList[lo][0];
		short pivotKey=drawList[lo][1];
		short pivotSide=drawList[lo][2];
		int left=lo;
		int right=hi;
		while(true)
		{
			left++;
			// Clamps keep both scans inside 0..drawCount-1 on the shared table.
			if(left>=drawCount-1)
					left=drawCount-1;
			if(drawList[left][1] <= pivotKey && left!=drawCount-1)
				continue;
			do
			{
				right--;
				if(right<0)
						right=0;
			}
			while(drawList[right][1] > pivotKey && right!=0);
			if(left<right)
			{
				short swapId=drawList[right][0];
				short swapKey=drawList[right][1];
				short swapSide=drawList[right][2];
				drawList[right][0]=drawList[left][0];
				drawList[right][1]=drawList[left][1];
				drawList[right][2]=drawList[left][2];
				drawList[left][0]=swapId;
				drawList[left][1]=swapKey;
				drawList[left][2]=swapSide;
			}
			if(left>=right)
			{
				drawList[lo][0]=drawList[right][0];
				drawList[lo][1]=drawList[right][1];
				drawList[lo][2]=drawList[right][2];
				drawList[right][0]=pivotId;
				drawList[right][1]=pivotKey;
				drawList[right][2]=pivotSide;
				return right;
			}
		}
	}
		
	static final void quickSortDrawOrder(int lo,int hi)
	{
		if(lo<hi)
		{
			int pivot=partitionDrawOrder(lo,hi);
 			if(lo<pivot)
				quickSortDrawOrder(lo,pivot);
 			if(pivot+1<hi)
				quickSortDrawOrder(pivot+1,hi);
			
		}
	}
		
	static final void drawAll(Graphics g)
	{
		if(drawCount>1)
			quickSortDrawOrder(0,drawCount);
		for(int i=0;i<drawCount;i++)
		if(drawList[i][2]==0)
		teamAPlayers[drawList[i][0]].draw(g);
		else
		teamBPlayers[drawList[i][0]].draw(g);
		// Each keeper is drawn when ballAlong passes its threshold or its state is 4.
		if(world.ballAlong< -223800 || keeperA.state==4)
			keeperA.draw(g);
		if(world.ballAlong > 223800 || keeperB.state==4)
			keeperB.draw(g);
		world.drawOverlay(g);
	}

	public static final void drawGameScreen(Graphics g, boolean flush) throws Exception {
		// Every mode treats screenFrame 1 as its entry frame. The cap keeps the byte from wrapping
		// when a mode lasts long. The increment happens first, so code that sets screenFrame to 0 or
		// 1 chooses which case runs on the next frame.
		if (screenFrame < 10) screenFrame++;
		drawCount = 0;

		switch (mode) {
		case 0: // loading screen
			switch (screenFrame) {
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
				teamAFormation = -1;
				teamBFormation = -1;
				switch (gameType) {
				case 0:
					if (leagueRound == -1) {
						setMode((byte)1);
						break;
					}
					setMode((byte)19);
					break;
				default:
					setMode((byte)1);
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
				// selectTeam returns -1 until a team is picked. In a league only the player's team is
				// chosen; leagueRound -1 lets the table screen's increment reach round 0, where
				// the team order is drawn.
				teamA = (byte)selectTeam(g, flush);
				if (teamA != -1) {
					leagueRound = -1;
					setMode((byte)19);
					return;
				}
				break;
			default:
				if (teamA == -1) teamA = (byte)selectTeam(g, flush);
				if (teamB == -1) teamB = (byte)selectTeam(g, flush);
				if (teamA != -1 && teamB != -1) {
					switch (gameType) {
					case 1:
						setMode((byte)2);
						return;
					// Penalties take both formations from column 3 of Texts.quadTable and skip the
					// formation, length and option screens.
					case 2:
						teamAFormation = Texts.quadTable[teamA][3];
						teamBFormation = Texts.quadTable[teamB][3];
						setMode((byte)5);
						break;
					}
					return;
				}
				break;
			}
			break;

		case 2: // formation selection
			// On entry the team banners are shown. screenFrame is put back to 0 each frame, so this
			// branch repeats until a key is handled. Confirm sets screenFrame to 1, so the next frame
			// reaches case 2 and opens the formation list.
			if (screenFrame == 1) {
				screenFrame = 0;
				redrawFlag = true;
				// -6 is handled as confirm and -7 as back.
				switch (popKey()) {
				case -7: // back
					if (gameType != 0) {
						teamA = -1;
						teamB = -1;
						teamAFormation = -1;
						teamBFormation = -1;
						setMode((byte)1);
					}
					return;
				case -6:
				case FIRE:
				case KEY_NUM5:
					playMusic(2, 1);
					screenFrame = 1;
					return;
				}
			} else {
				switch (screenFrame) {
				case 2:
					redrawFlag = true;
					if (playerSide == 0) {
						// Formations 4 to 8 map to cursor 0 to 4, so formation 6 shows as cursor 2. A
						// formation of -1 falls back to the team's value in Texts.quadTable column 3.
						if (teamAFormation != -1) menuCursor = (byte)(teamAFormation - 4);
						else menuCursor = (byte)(Texts.quadTable[teamA][3] - 4);
					} else {
						if (teamBFormation != -1) menuCursor = (byte)(teamBFormation - 4);
						else menuCursor = (byte)(Texts.quadTable[teamB][3] - 4);
					}
					break;
				default:
					switch (popKey()) {
					case -7: // back
						if (gameType != 0) {
							teamA = -1;
							teamB = -1;
							teamAFormation = -1;
							teamBFormation = -1;
							setMode((byte)1);
						}
						return;
					case -6:
					case FIRE:
					case KEY_NUM5: // confirm
						playMusic(2, 1);
						// The inverse of the mapping above: cursor 2 stores formation 6. Only the
						// player's own side is set here.
						if (playerSide == 0) teamAFormation = (byte)(4 + menuCursor);
						else teamBFormation = (byte)(4 + menuCursor);
						setMode((byte)3);
						return;
					case UP:
					case LEFT:
					case KEY_NUM2: // up
					case KEY_NUM4:
						playMusic(1, 1);
						menuCursor--;
						if (menuCursor < 0) menuCursor = 4;
						redrawFlag = true;
						break;
					case RIGHT:
					case DOWN:
					case KEY_NUM6: // down
					case KEY_NUM8:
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
				if (screenFrame == 0) {
					// both team banners
					drawSprite(g, 19, 38, 35, teamA);
					drawSprite(g, 19, 38, 123, teamB);
					g.setClip(originX, originY, 132, 176);
					drawText(g, getText(6, teamA, -1, -1), 66, 17, 2, 1);
					drawText(g, getText(0, 12, -1, -1), 66, 88, 0, 1);
					drawText(g, getText(6, teamB, -1, -1), 66, 158, 2, 1);
					break;
				}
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
			switch (screenFrame) {
			case 1:
				redrawFlag = true;
				menuCursor = 1;
				break;
			default:
				switch (popKey()) {
				case -7: // back
					setMode((byte)2);
					// Set after setMode so the next frame's increment gives 2. The formation
					// screen then reopens its list and skips the team banners.
					screenFrame = 1;
					return;
				case -6:
				case FIRE:
				case KEY_NUM5: // confirm
					playMusic(2, 1);
					switch (menuCursor) {
					case 0: matchLength = 2; break;
					case 1: matchLength = 4; break;
					case 2: matchLength = 6; break;
					case 3: matchLength = 8; break;
					}
					setMode((byte)4);
					return;
				case UP:
				case LEFT:
				case KEY_NUM2: // up
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 3;
					redrawFlag = true;
					break;
				case RIGHT:
				case DOWN:
				case KEY_NUM8: // down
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
			switch (screenFrame) {
			case 1:
				redrawFlag = true;
				// Cursor 0 stands for arcadeControl true and 1 for false, both on entry and on confirm.
				menuCursor = (byte)(arcadeControl ? 0 : 1);
				break;
			default:
				switch (popKey()) {
				case -7: // back
					setMode((byte)3);
					return;
				case -6:
				case FIRE:
				case KEY_NUM5:
					playMusic(2, 1);
					switch (menuCursor) {
					case 0: arcadeControl = true; break;
					case 1: arcadeControl = false; break;
					}
					setMode((byte)5);
					return;
				case UP:
				case LEFT:
				case KEY_NUM2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 1;
					redrawFlag = true;
					break;
				case RIGHT:
				case DOWN:
				case KEY_NUM8:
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
			switch (screenFrame) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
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
				// to loadAnimationTable equals the array length allocated for that set.
				actionFrameCounts = new byte[3][];
				frameSizes = new byte[3][][][];
				frameOffsets = new short[3][][][];
				actionFrameCounts[0] = new byte[3];
				frameSizes[0] = new byte[3][2][2];
				frameOffsets[0] = new short[3][2][2];
				loadAnimationTable("/res/a0.bin", 0, 3);
				ensureImageLoaded(12);
				ball = new cObject((byte)0, world.spotX[1], world.spotY[1], (byte)12);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				redrawFlag = true;
				break;
			case 4: {
				actionFrameCounts[1] = new byte[58];
				frameSizes[1] = new byte[58][3][2];
				frameOffsets[1] = new short[58][3][2];
				loadAnimationTable("/res/a1.bin", 1, 58);
				loadSpriteSheet(13, teamA);
				teamASprite = 13;
				teamAPlayers = new cObject[10];
				homeSquadData = joinEntries(readSquadEntry(teamA));
				// one "name;...%" entry per outfield player
				String team = new String(homeSquadData.substring(0, homeSquadData.lastIndexOf('%') + 1));
				// Each pass cuts the first entry off team. Only the part before ';' becomes the
				// name, and every player gets the home formation.
				for (int i = 0; i < 10; i++) {
					Point2D p = world.slotPosition(0, 0, i);
					teamAPlayers[i] = new cObject((byte)1, p.x, p.y, (byte)13);
					String name = new String(team.substring(0, team.indexOf("%")));
					team = team.substring(team.indexOf("%") + 1, team.length());
					teamAPlayers[i].initPlayer((byte)i, (byte)0, (byte)1, name.substring(0, name.indexOf(";")), FloatInt.DEFAULT, teamAFormation);
					teamAPlayers[i].target = world.slotPosition(0, 1, i);
				}
				if (playerSide == 0) controlledPlayer = teamAPlayers[0];
				System.gc();
				redrawFlag = true;
				break;
			}
			case 5: {
				loadSpriteSheet(14, teamB);
				teamBSprite = 14;
				// Outside a league, the away formation is reset here to column 3 of Texts.quadTable.
				if (gameType != 0) teamBFormation = Texts.quadTable[teamB][3];
				teamBPlayers = new cObject[10];
				awaySquadData = joinEntries(readSquadEntry(teamB));
				String team = new String(awaySquadData.substring(0, awaySquadData.lastIndexOf('%') + 1));
				for (int i = 0; i < 10; i++) {
					Point2D p = world.slotPosition(1, 0, i);
					teamBPlayers[i] = new cObject((byte)1, p.x, p.y, (byte)14);
					String name = new String(team.substring(0, team.indexOf("%")));
					team = team.substring(team.indexOf("%") + 1, team.length());
					teamBPlayers[i].initPlayer((byte)i, (byte)1, (byte)1, name.substring(0, name.indexOf(";")), FloatInt.DEFAULT, teamBFormation);
					teamBPlayers[i].target = world.slotPosition(1, 1, i);
				}
				if (playerSide == 1) controlledPlayer = teamBPlayers[0];
				System.gc();
				redrawFlag = true;
				break;
			}
			case 6: {
				ensureImageLoaded(17);
				ensureImageLoaded(18);
				actionFrameCounts[2] = new byte[6];
				frameSizes[2] = new byte[6][3][2];
				frameOffsets[2] = new short[6][3][2];
				loadAnimationTable("/res/a2.bin", 2, 6);
				keepers = new cObject[2];
				ensureImageLoaded(15);
				// the keeper entry follows the last '%'
				String keeperEntryA = new String(homeSquadData.substring(homeSquadData.lastIndexOf('%') + 1, homeSquadData.length()));
				keepers[0] = new cObject((byte)2, world.leftGoal.x - 60, world.leftGoal.y + 30, (byte)15);
				keepers[0].init((byte)-1, (byte)0, (byte)1, keeperEntryA.substring(0, keeperEntryA.indexOf(";")), new FloatInt(keeperEntryA.substring(keeperEntryA.indexOf(";") + 1, keeperEntryA.length())));
				keepers[0].target = new Point2D(keepers[0].pos);
				keeperA = keepers[0];
				ensureImageLoaded(16);
				String keeperEntryB = new String(awaySquadData.substring(awaySquadData.lastIndexOf('%') + 1, awaySquadData.length()));
				keepers[1] = new cObject((byte)2, world.rightGoal.x + 60, world.rightGoal.y - 30, (byte)16);
				keepers[1].init((byte)-1, (byte)1, (byte)1, keeperEntryB.substring(0, keeperEntryB.indexOf(";")), new FloatInt(keeperEntryB.substring(keeperEntryB.indexOf(";") + 1, keeperEntryB.length())));
				keepers[1].target = new Point2D(keepers[1].pos);
				keeperB = keepers[1];
				System.gc();
				redrawFlag = true;
				break;
			}
			default:
				drawCount = 0;
				drawList = new short[20][3];
				chasers = new short[2][3];
				chasers[0][0] = 10000;
				chasers[0][1] = -1;
				chasers[0][2] = -1;
				chasers[1][0] = 10000;
				chasers[1][1] = -1;
				chasers[1][2] = -1;
				aiThinking = false;
				captains = new cObject[2];
				captains[0] = teamAPlayers[0];
				captains[0].captain = true;
				captains[1] = teamBPlayers[0];
				captains[1].captain = true;
				camera_point = new Point2D();
				clampCamera(controlledPlayer.pos.x, controlledPlayer.pos.y);
				lastBallPoint = new Point2D();
				restartPoint = new Point2D();
				showName = 0;
				minutes = 0;
				seconds = 0;
				halfLimit = (byte)(matchLength >> 1);
				matchGoals = new byte[2];
				matchGoals[0] = 0;
				matchGoals[1] = 0;
				focusSide = 0;
				switch (gameType) {
				case 0:
				case 1:
					setMode((byte)6);
					break;
				case 2:
					targetSeq = 0;
					penaltyRound = 0;
					setMode((byte)17);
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
			// and screenFrame is held at 0. The first frame near the centre then sees screenFrame 1 and
			// sets the line-up targets once.
			if (camera_point.distanceTo(world.centre.x, world.centre.y) < 30) {
				clampCamera(world.centre.x, world.centre.y);
				if (screenFrame == 1) {
					for (int i = 0; i < 10; i++) {
						teamAPlayers[i].target = world.slotPosition(0, 2, i);
						teamBPlayers[i].target = world.slotPosition(1, 3, i);
					}
				}
				boolean allPlaced = true;
				for (int i = 0; i < 10; i++) {
					if (teamAPlayers[i].pathLength > 0) allPlaced = false;
					if (teamBPlayers[i].pathLength > 0) allPlaced = false;
				}
				int key = popKey();
				if (allPlaced || key == FIRE || key == KEY_NUM5 || key == -6) {
					focusSide = 0;
					playMusic(3, 1);
					setMode((byte)9);
					return;
				}
			} else {
				screenFrame = 0;
				clampCamera(controlledPlayer.pos.x, controlledPlayer.pos.y);
				int key = popKey();
				if (key == FIRE || key == KEY_NUM5 || key == -6) {
					focusSide = 0;
					playMusic(3, 1);
					setMode((byte)9);
					return;
				}
			}
			ball.speedFactor = 20;
			formationShiftX = 0;
			formationShiftY = 0;
			aiThinking = false;
			for (int i = 0; i < 10; i++) {
				teamAPlayers[i].update(-1);
				teamBPlayers[i].update(-1);
			}
			render(g);
			ball.draw(g);
			drawAll(g);
			break;

		case 8: { // play
			ballEvent = ball.update(-1);
			switch (ballEvent) {
			case 0:
				if (pendingKick != 0) {
					if (pendingKick == 1) setMode((byte)10);
					else setMode((byte)11);
					pendingKick = 0;
					return;
				}
				lastBallPoint.copy(ball.pos);
				animCounter += animStep;
				if (animCounter > 1000) {
					animCounter = 0;
					seconds++;
					if (seconds > 59) {
						minutes++;
						if (minutes < halfLimit) {
							seconds = 0;
							break;
						}
						setMode((byte)16);
						return;
					}
				}
				break;
			case 1: {
				restartPoint.copy(ball.pos);
				int along = world.alongPitch(restartPoint);
				if (along > cWorld.END) {
					if (focusSide == 0) {
						setMode((byte)14);
						return;
					}
					setMode((byte)13);
					return;
				}
				if (along < -cWorld.END) {
					if (focusSide == 1) {
						setMode((byte)14);
						return;
					}
					setMode((byte)13);
					return;
				}
				int across = world.acrossPitch(restartPoint);
				if (across >= -cWorld.TOUCH && across <= cWorld.TOUCH) break;
				setMode((byte)12);
				return;
			}
			case 2:
			case 5:
				restartPoint.copy(ball.pos);
				setMode((byte)12);
				break;
			case 3:
				if (ball.state != 2) {
					restartPoint.copy(ball.pos);
					if (focusSide == 0) setMode((byte)14);
					else setMode((byte)13);
					break;
				}
				lastBallPoint.copy(ball.pos);
				break;
			case 4:
				if (ball.state != 2) {
					restartPoint.copy(ball.pos);
					if (focusSide == 1) setMode((byte)14);
					else setMode((byte)13);
					break;
				}
				lastBallPoint.copy(ball.pos);
				break;
			case 6:
				if (ball.state != 2) {
					restartPoint.copy(ball.pos);
					setMode((byte)15);
					break;
				}
				lastBallPoint.copy(ball.pos);
				break;
			case 7:
				if (ball.state != 2) {
					restartPoint.copy(ball.pos);
					setMode((byte)15);
					break;
				}
				lastBallPoint.copy(ball.pos);
				break;
			}

			if (ball.state == 0) clampCamera(lastBallPoint.x, lastBallPoint.y);
			else clampCamera(attacker.pos.x, attacker.pos.y);

			aiTimer += animStep;
			if (aiTimer > 500) {
				aiTimer = 0;
				chasers[0][0] = 10000;
				chasers[1][0] = 10000;
				aiThinking = false;
			}

			if (world.ballAlong < -223800 || keeperA.state == 4) {
				if (world.prevBallAlong > -223800) {
					keeperA.pos.copy(keeperA.target);
					keeperA.init(keeperA.index, keeperA.team, keeperA.aiMode, null, null);
				}
				keeperA.update(lastKey);
			}
			if (world.ballAlong > 223800 || keeperB.state == 4) {
				if (world.prevBallAlong < 223800) {
					keeperB.pos.copy(keeperB.target);
					keeperB.init(keeperB.index, keeperB.team, keeperB.aiMode, null, null);
				}
				keeperB.update(lastKey);
			}

			for (int i = 0; i < 10; i++) {
				teamAPlayers[i].update(lastKey);
				teamBPlayers[i].update(lastKey);
			}

			aiThinking = true;
			render(g);
			if (ball.height > 15) {
				drawAll(g);
				ball.draw(g);
			} else {
				ball.draw(g);
				drawAll(g);
			}
			drawText(g, minutes + " : " + seconds, 92, 2, 2, -1);
			// The score text and its width are cached, and kick-off clears scoreText so they are
			// rebuilt after a goal. The away badge is placed after that width, at 16 + width + 18.
			if (scoreText == null) {
				scoreText = matchGoals[0] + "-" + matchGoals[1];
				scoreTextWidth = (byte)textMetric(scoreText, 7);
			}
			drawSprite(g, 20, 2, 2, teamA);
			drawSprite(g, 20, 16 + scoreTextWidth + 18, 2, teamB);
			drawText(g, scoreText, 26, 4, 2, -1);
			if (attacker == null) showName = 0;
			if (showName > 0) {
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
			if (screenFrame == 1) {
				clearKeys();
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
					lastKey = -10000;
				}
				ball.pos.copy(world.centre);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				setupKickoff(focusSide);
				frameCount = 0;
				clampCamera(ball.pos.x, ball.pos.y);
				ball.speedFactor = 20;
				formationShiftX = 0;
				formationShiftY = 0;
				aiThinking = false;
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].update(-1);
					byte facingA = Point2D.direction(teamAPlayers[i].pos.x, teamAPlayers[i].pos.y, ball.pos.x, ball.pos.y);
					if (facingA == -1) facingA = 0;
					teamAPlayers[i].lastAction = -1;
					teamAPlayers[i].setAction((byte)(0 + facingA));
					teamBPlayers[i].update(-1);
					byte facingB = Point2D.direction(teamBPlayers[i].pos.x, teamBPlayers[i].pos.y, ball.pos.x, ball.pos.y);
					if (facingB == -1) facingB = 0;
					teamBPlayers[i].lastAction = -1;
					teamBPlayers[i].setAction((byte)(0 + facingB));
				}
				if (playerSide == 0) controlledPlayer = teamAPlayers[0];
				else controlledPlayer = teamBPlayers[0];
				controlledPlayer.aiMode = 0;
			} else {
				int key = popKey();
				if (key == FIRE || key == -6 || key == KEY_NUM5) {
					clearKeys();
					lastKey = -10000;
					ball.speedFactor = 0;
					aiThinking = false;
					// Clearing scoreText rebuilds the score text on the first play frame.
					scoreText = null;
					setMode((byte)8);
					return;
				}
			}
			if (screenFrame == 1 && !getText(0, 0, -1, -1).equals(captionText)) {
				render(g);
				ball.draw(g);
				drawAll(g);
				drawTextButton(g, getText(0, 0, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
			}
			break;

		case 10:
			switch (screenFrame) {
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
				clampCamera(restartPoint.x, restartPoint.y);
				// && binds tighter than ||. The restart waits while the ball has an owner and is
				// in view, or while lastKey is not a confirm key. Waiting puts screenFrame back to 0,
				// so the next frame's increment re-enters this branch. The setup below runs only
				// on the frame this check fails.
				if (ball.owner != null && isInView(ball.pos) || lastKey != FIRE && lastKey != -6 && lastKey != KEY_NUM5) {
					clearKeys();
					screenFrame = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						teamAPlayers[i].delay = 500;
						teamAPlayers[i].update(-1);
						teamBPlayers[i].delay = 500;
						teamBPlayers[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				// screenFrame 1 makes the next frame run case 2. Case 2 keeps itself at 1 until
				// attacker is null, then sets 2. The frame after that runs the default case until
				// the ball reports 0 and play resumes.
				screenFrame = 1;
				clampCamera(restartPoint.x, restartPoint.y);
				ball.speedFactor = 100;
				cObject taker = null;
				cObject opponent = null;
				switch (focusSide) {
				case 0:
					rebuildSlots((byte)-1, (byte)-1, true);
					taker = findNearestPlayer((byte)-1, (byte)0, restartPoint, 1000);
					taker.pos.copy(restartPoint);
					taker.initPlayer(taker.index, (byte)0, (byte)1, "", null, teamAFormation);
					taker.target = ball.pos;
					taker.setAction((byte)53);
					opponent = findNearestPlayer((byte)-1, (byte)1, restartPoint, 1000);
					opponent.pos.set(restartPoint.x + 60, restartPoint.y - 30);
					opponent.initPlayer(opponent.index, (byte)1, (byte)1, "", null, teamBFormation);
					ball.pos.copy(restartPoint);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					// When the player's own side kicks, restartPoint moves 40 and 20 units on and becomes
					// the blinking aim marker.
					if (playerSide == 0) {
						restartPoint.x += 40;
						restartPoint.y -= 20;
					}
					break;
				case 1:
					rebuildSlots((byte)-1, (byte)-1, true);
					taker = findNearestPlayer((byte)-1, (byte)1, restartPoint, 1000);
					taker.pos.copy(restartPoint);
					taker.initPlayer(taker.index, (byte)1, (byte)1, "", null, teamBFormation);
					taker.target = ball.pos;
					taker.setAction((byte)52);
					opponent = findNearestPlayer((byte)-1, (byte)0, restartPoint, 1000);
					opponent.pos.set(restartPoint.x - 60, restartPoint.y + 30);
					opponent.initPlayer(opponent.index, (byte)0, (byte)1, "", null, teamAFormation);
					ball.pos.copy(restartPoint);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					if (playerSide == 1) {
						restartPoint.x -= 40;
						restartPoint.y += 20;
					}
					break;
				}
				rebuildSlotsExcept(taker.team, taker.index, opponent.team, opponent.index, true);
				break;
			}
			case 2:
				redrawFlag = true;
				screenFrame = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(lastKey);
				}
				if (attacker == null) {
					screenFrame = 2;
					restartPoint.copy(captains[focusSide].pos);
					clampCamera(restartPoint.x, restartPoint.y);
					redrawFlag = false;
					break;
				}
				clampCamera(restartPoint.x, restartPoint.y);
				break;
			default: {
				redrawFlag = true;
				clampCamera(restartPoint.x, restartPoint.y);
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].update(lastKey);
				}
				if (result == 0) {
					captionText = "";
					setMode((byte)8);
					return;
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (screenFrame) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 4, -1, -1).equals(captionText)) {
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
						Point2D spot = worldToScreen(restartPoint.x + originX, restartPoint.y + originY);
						g.setClip(spot.x - 10, spot.y - 5, 20, 10);
						if (frameCount == 1) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(spot.x - 10, spot.y - 5, 20, 10, 0, 360);
						if (frameCount == 0) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(spot.x - 4, spot.y - 2, 8, 4, 0, 360);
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
			if (runTurn(g, flush) == 1) setMode((byte)8);
			break;

		case 12: // throw-in
			clampCamera(restartPoint.x, restartPoint.y);
			switch (screenFrame) {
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
				if (ball.owner != null && isInView(ball.pos) || lastKey != FIRE && lastKey != -6 && lastKey != KEY_NUM5) {
					clearKeys();
					screenFrame = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						teamAPlayers[i].delay = 500;
						teamAPlayers[i].update(-1);
						teamBPlayers[i].delay = 500;
						teamBPlayers[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				screenFrame = 1;
				ball.pos.copy(restartPoint);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				switch ((focusSide + 1) % 2) {
				case 0: {
					cObject thrower = teamAPlayers[9];
					thrower.pos.copy(restartPoint);
					thrower.initPlayer((byte)9, (byte)0, (byte)1, "", null, teamAFormation);
					thrower.target = ball.pos;
					rebuildSlots((byte)0, (byte)9, true);
					break;
				}
				case 1: {
					cObject thrower = teamBPlayers[9];
					thrower.pos.copy(restartPoint);
					thrower.initPlayer((byte)9, (byte)1, (byte)1, "", null, teamBFormation);
					thrower.target = ball.pos;
					rebuildSlots((byte)1, (byte)9, true);
					break;
				}
				}
				switch ((focusSide + 1) % 2) {
				case 0:
					teamAPlayers[9].setAction(world.acrossPitch(restartPoint) < 0 ? (byte)48 : (byte)49);
					break;
				case 1:
					teamBPlayers[9].setAction(world.acrossPitch(restartPoint) < 0 ? (byte)48 : (byte)49);
					break;
				}
				break;
			}
			case 2:
				redrawFlag = true;
				screenFrame = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(lastKey);
				}
				if (attacker == null) screenFrame = 2;
				break;
			default: {
				redrawFlag = true;
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].update(lastKey);
				}
				if (result == 0) {
					captionText = "";
					setMode((byte)8);
					return;
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (screenFrame) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 1, -1, -1).equals(captionText)) {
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
					// the thrower's side: taking the ball on the line made focusSide his
					switch (focusSide) {
					case 0: p = teamAPlayers[9].pos; break;
					case 1: p = teamBPlayers[9].pos; break;
					}
					// ball held above the thrower's head
					drawSpriteWithOffset(g, ball.spriteId, p.x, p.y - 30, ball.frameSize, ball.sheetOffset);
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
			switch (screenFrame) {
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
				clampCamera(restartPoint.x, restartPoint.y);
				if (ball.owner != null && isInView(ball.pos) || lastKey != FIRE && lastKey != -6 && lastKey != KEY_NUM5) {
					clearKeys();
					screenFrame = 0;
					ball.update(-1);
					ball.speedFactor = 20;
					for (int i = 0; i < 10; i++) {
						teamAPlayers[i].delay = 500;
						teamAPlayers[i].update(-1);
						teamBPlayers[i].delay = 500;
						teamBPlayers[i].update(-1);
					}
					break;
				}
				lastKey = -10000;
				screenFrame = 1;
				int along;
				int cornerAction;
				if ((along = world.alongPitch(restartPoint)) >= cWorld.END) {
					if (world.acrossPitch(restartPoint) > 0) {
						cornerAction = 50;
						restartPoint.set(world.spotX[9], world.spotY[9]);
						restartPoint.x += 14;
						restartPoint.y += 7;
					} else {
						cornerAction = 51;
						restartPoint.set(world.spotX[8], world.spotY[8]);
						restartPoint.x -= 14;
						restartPoint.y -= 7;
					}
				} else if (world.acrossPitch(restartPoint) > 0) {
					cornerAction = 50;
					restartPoint.set(world.spotX[5], world.spotY[5]);
					restartPoint.x += 14;
					restartPoint.y += 7;
				} else {
					cornerAction = 51;
					restartPoint.set(world.spotX[4], world.spotY[4]);
					restartPoint.x -= 14;
					restartPoint.y -= 7;
				}
				ball.pos.copy(restartPoint);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				clampCamera(restartPoint.x, restartPoint.y);
				switch ((focusSide + 1) % 2) {
				case 0: {
					cObject taker = teamAPlayers[9];
					taker.pos.copy(restartPoint);
					taker.initPlayer((byte)9, (byte)0, (byte)1, "", null, teamAFormation);
					taker.target = ball.pos;
					rebuildSlots((byte)0, (byte)9, true);
					break;
				}
				case 1: {
					cObject taker = teamBPlayers[9];
					taker.pos.copy(restartPoint);
					taker.initPlayer((byte)9, (byte)1, (byte)1, "", null, teamBFormation);
					taker.target = ball.pos;
					rebuildSlots((byte)1, (byte)9, true);
					break;
				}
				}
				switch ((focusSide + 1) % 2) {
				case 0:
					teamAPlayers[9].setAction((byte)cornerAction);
					if (playerSide == 0) teamAPlayers[9].aiMode = 0;
					break;
				case 1:
					teamBPlayers[9].setAction((byte)cornerAction);
					if (playerSide == 1) teamBPlayers[9].aiMode = 0;
					break;
				}
				if (along >= cWorld.END) {
					switch (cornerAction) {
					case 50: restartPoint.x -= 56; break;
					case 51: restartPoint.y += 56; break;
					}
				} else {
					switch (cornerAction) {
					case 50: restartPoint.y -= 56; break;
					case 51: restartPoint.x += 56; break;
					}
				}
				clampCamera(restartPoint.x, restartPoint.y);
				break;
			}
			case 2:
				redrawFlag = true;
				screenFrame = 1;
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(lastKey);
				}
				if (attacker == null) {
					screenFrame = 2;
					restartPoint.copy(captains[focusSide].pos);
					clampCamera(restartPoint.x, restartPoint.y);
					redrawFlag = false;
					break;
				}
				clampCamera(restartPoint.x, restartPoint.y);
				break;
			default: {
				redrawFlag = true;
				clampCamera(restartPoint.x, restartPoint.y);
				byte result = ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].update(lastKey);
				}
				if (result == 0) {
					captionText = "";
					setMode((byte)8);
					return;
				}
				break;
			}
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (screenFrame) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 2, -1, -1).equals(captionText)) {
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
						Point2D spot = worldToScreen(restartPoint.x + originX, restartPoint.y + originY);
						g.setClip(spot.x - 10, spot.y - 5, 20, 10);
						if (frameCount == 1) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(spot.x - 10, spot.y - 5, 20, 10, 0, 360);
						if (frameCount == 0) g.setColor(0x000000);
						else g.setColor(0xFFFFFF);
						g.fillArc(spot.x - 4, spot.y - 2, 8, 4, 0, 360);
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
			if (ball.owner != null && isInView(ball.pos) || lastKey != FIRE && lastKey != -6 && lastKey != KEY_NUM5) {
				clearKeys();
				screenFrame = 0;
				clampCamera(restartPoint.x, restartPoint.y);
				ball.update(-1);
				ball.speedFactor = 20;
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(-1);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(-1);
				}
				if (flush && redrawFlag) {
					redrawFlag = false;
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						drawAll(g);
						ball.draw(g);
						break;
					}
					if (!getText(0, 3, -1, -1).equals(captionText)) {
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
			screenFrame = 1;
			ball.pos.copy(keepers[(focusSide + 1) % 2].pos);
			ball.setMotion(ball.pos, new Point2D());
			ball.setAction((byte)0);
			ball.speedFactor = 0;
			keepers[(focusSide + 1) % 2].setHolding(true);
			captionText = "";
			setMode((byte)8);
			return;

		case 15: // goal scored
			switch (screenFrame) {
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
				clampCamera(restartPoint.x, restartPoint.y);
				if (ball.owner == null && (lastKey == FIRE || lastKey == -6 || lastKey == KEY_NUM5)) {
					lastKey = -10000;
					if (world.ballAlong > 0) {
						focusSide = 0;
						keeperB.setAction((byte)1);
						for (int i = 0; i < 10; i++) {
							teamAPlayers[i].setAction((byte)56);
							teamBPlayers[i].setAction((byte)57);
						}
					} else {
						focusSide = 1;
						keeperA.setAction((byte)1);
						for (int i = 0; i < 10; i++) {
							teamAPlayers[i].setAction((byte)57);
							teamBPlayers[i].setAction((byte)56);
						}
					}
					ball.pos.copy(world.centre);
					ball.setMotion(ball.pos, new Point2D());
					ball.setAction((byte)0);
					ball.speedFactor = 0;
					screenFrame = 1;
					return;
				}
				clearKeys();
				screenFrame = 0;
				if (Math.abs(world.alongPitch(ball.pos)) > 512000) {
					ball.setAction((byte)0);
					ball.speedFactor = 20;
					ball.owner = null;
					lastKey = -10000;
				}
				ball.update(-1);
				ball.speedFactor = 20;
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(-1);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(-1);
				}
				break;
			default:
				redrawFlag = true;
				// The camera pans 4 and 2 units per frame, against the sign of world.ballAlong.
				if (world.ballAlong > 0) {
					restartPoint.x -= 4;
					restartPoint.y += 2;
				} else {
					restartPoint.x += 4;
					restartPoint.y -= 2;
				}
				clampCamera(restartPoint.x, restartPoint.y);
				ball.update(-1);
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].update(-1);
					teamBPlayers[i].update(-1);
				}
				// Panning lasts while world.ballAlong is at least 20000 either way and no confirm key
				// is held. Kick-off then goes to the other focusSide.
				if (Math.abs(world.ballAlong) >= 20000 && lastKey != FIRE && lastKey != KEY_NUM5 && lastKey != -6) break;
				captionText = "";
				focusSide = (byte)((focusSide + 1) % 2);
				playMusic(3, 1);
				setMode((byte)9);
				return;
			}

			if (flush && redrawFlag) {
				redrawFlag = false;
				switch (screenFrame) {
				case 0:
					if (ball.owner != null && isInView(ball.pos)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						break;
					}
					if (!getText(0, 8, -1, -1).equals(captionText)) {
						render(g);
						ball.draw(g);
						drawAll(g);
						drawTextButton(g, getText(0, 8, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						// The score is counted here, inside the drawing path, not in the update
						// above. The captionText check makes it count once per goal: captionText is set
						// to the goal text just below and cleared only just before kick-off. A
						// frame without flush or redrawFlag counts nothing.
						if (world.ballAlong > 0) {
							matchGoals[0] = (byte)(matchGoals[0] + 1);
						} else {
							matchGoals[1] = (byte)(matchGoals[1] + 1);
						}
						drawCounters(g, true, teamA, matchGoals[0], teamB, matchGoals[1]);
						captionText = getText(0, 8, -1, -1);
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
			if (screenFrame == 1) {
				redrawFlag = true;
				clearKeys();
				pendingKick = 0;
				playMusic(6, 1);
				if (halfLimit == matchLength) {
					if (!knockoutMatch && matchGoals[1] == matchGoals[0]) {
						for (int i = 0; i < 10; i++) {
							teamAPlayers[i].delay = 500;
							teamAPlayers[i].update(-1);
							teamAPlayers[i].lastAction = -1;
							teamAPlayers[i].setAction((byte)(0 + Point2D.direction(teamAPlayers[i].pos.x, teamAPlayers[i].pos.y, ball.pos.x, ball.pos.y)));
							teamBPlayers[i].delay = 500;
							teamBPlayers[i].update(-1);
							teamBPlayers[i].lastAction = -1;
							teamBPlayers[i].setAction((byte)(0 + Point2D.direction(teamBPlayers[i].pos.x, teamBPlayers[i].pos.y, ball.pos.x, ball.pos.y)));
						}
					} else {
						for (int i = 0; i < 10; i++) {
							teamAPlayers[i].lastAction = -1;
							teamAPlayers[i].setAction(matchGoals[0] > matchGoals[1] ? (byte)56 : (byte)57);
							teamAPlayers[i].anim = teamAPlayers[i].defaultAnim;
							teamAPlayers[i].delay = 500;
							teamAPlayers[i].update(-1);
							teamBPlayers[i].lastAction = -1;
							teamBPlayers[i].setAction(matchGoals[0] < matchGoals[1] ? (byte)56 : (byte)57);
							teamBPlayers[i].anim = teamBPlayers[i].defaultAnim;
							teamBPlayers[i].delay = 500;
							teamBPlayers[i].update(-1);
						}
					}
				} else {
					for (int i = 0; i < 10; i++) {
						teamAPlayers[i].delay = 500;
						teamAPlayers[i].update(-1);
						teamAPlayers[i].lastAction = -1;
						teamAPlayers[i].setAction((byte)(0 + Point2D.direction(teamAPlayers[i].pos.x, teamAPlayers[i].pos.y, ball.pos.x, ball.pos.y)));
						teamBPlayers[i].delay = 500;
						teamBPlayers[i].update(-1);
						teamBPlayers[i].lastAction = -1;
						teamBPlayers[i].setAction((byte)(0 + Point2D.direction(teamBPlayers[i].pos.x, teamBPlayers[i].pos.y, ball.pos.x, ball.pos.y)));
					}
				}
			} else {
				if (halfLimit != matchLength >> 1 && soundMode == 0) {
					if (matchGoals[1] > matchGoals[0]) playMusic(7, 1);
					else playMusic(8, 1);
				}
				int key = popKey();
				if (key == FIRE || key == -6 || key == KEY_NUM5) {
					if (halfLimit == matchLength >> 1) {
						// second half
						seconds = 0;
						minutes = (byte)(matchLength >> 1);
						halfLimit = matchLength;
						swapSides();
						focusSide = 0;
						playMusic(3, 1);
						setMode((byte)9);
						return;
					}
					seconds = 0;
					minutes = 0;
					switch (gameType) {
					case 0:
						setMode((byte)20);
						// Set after setMode: targetSeq -2 makes the fixtures screen record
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
				if (!getText(0, halfLimit == matchLength >> 1 ? 6 : 7, -1, -1).equals(captionText)) {
					render(g);
					ball.draw(g);
					drawAll(g);
					drawCounters(g, false, teamA, matchGoals[0], teamB, matchGoals[1]);
					drawTextButton(g, getText(0, halfLimit == matchLength >> 1 ? 6 : 7, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
				}
			}
			break;

		case 17: // penalty shoot-out
			switch (targetSeq) {
			case 0:
				if (penaltyResults == null) {
					penaltyResults = new byte[20][2];
					for (int i = 0; i < 20; i++) {
						penaltyResults[i][0] = -1;
						penaltyResults[i][1] = -1;
					}
				}
				swapSides();
				setupKickoff((byte)-1);
				restartPoint.set(world.rightGoal.x - 14, world.rightGoal.y + 7);
				ball.pos.copy(restartPoint);
				ball.setMotion(ball.pos, new Point2D());
				ball.setAction((byte)0);
				ball.speedFactor = 0;
				ball.owner = null;
				clampCamera(restartPoint.x, restartPoint.y);
				ball.update(-1);
				ball.speedFactor = 20;
				aiThinking = false;
				for (int i = 0; i < 10; i++) {
					teamAPlayers[i].delay = 500;
					teamAPlayers[i].update(lastKey);
					teamBPlayers[i].delay = 500;
					teamBPlayers[i].update(lastKey);
				}
				focusSide = 0;
				targetSeq = 1;
				screenFrame = 0;
				clearKeys();
				break;

			case 1:
				if (runTurn(g, flush) == 1) {
					targetSeq = 2;
					menuCursor = 0;
					screenFrame = 0;
				}
				if (lastKey == -6) {
					setState((byte)12);
					clearKeys();
					return;
				}
				break;

			case 2: {
				byte previous = menuCursor;
				menuCursor = (byte)stepFrame(g, flush);
				if (menuCursor != previous && previous == 2) {
					menuCursor = 2;
					targetSeq = 3;
					screenFrame = 0;
					return;
				}
				if (menuCursor == 1) {
					menuCursor = 1;
					targetSeq = 3;
					screenFrame = 0;
					return;
				}
				break;
			}

			case 3:
				if (screenFrame == 1) {
					clearKeys();
					if (menuCursor == 2) {
						drawTextButton(g, getText(0, 8, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						penaltyResults[penaltyRound / 2][penaltyRound % 2] = 1;
						matchGoals[0] = (byte)(matchGoals[0] + 1);
					} else {
						drawTextButton(g, getText(0, 9, -1, -1), 0, 1, 9, 0, 0x041933, 132, 20, 0, 0, false);
						penaltyResults[penaltyRound / 2][penaltyRound % 2] = 0;
					}
					// The kick is recorded and counted before the end rule reads the score.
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
					if (penaltyRound % 2 != 0) {
						drawCounters(g, false, teamA, matchGoals[0], teamB, matchGoals[1]);
						break;
					}
					drawCounters(g, false, teamB, matchGoals[1], teamA, matchGoals[0]);
					break;
				}
				lastKey = popKey();
				if (lastKey != -6 && lastKey != FIRE && lastKey != KEY_NUM5) break;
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
			switch (screenFrame) {
			case 1:
				ensureImageLoaded(24);
				ensureImageLoaded(20);
				for (int i = 0; i < 20; i++) {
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
				case FIRE:
				case KEY_NUM5:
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
			switch (screenFrame) {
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
				// the match loader released the cursor arrows the league menus draw
				ensureImageLoaded(3);
				if (leagueRound >= 0) teamA = leagueTeams[0];
				teamB = -1;
				teamAFormation = -1;
				teamBFormation = -1;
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
						for (int i = 0; i < Texts.quadTable.length; i++) {
							if (i != teamA) v.addElement(new Integer(i));
						}
						do {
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
				if (key != -10000) {
					left = 1;
					top = 4;
					visibleRows = (short)(132 / (fontHeight + 4));
				}
				switch (key) {
				case -6:
				case FIRE:
				case KEY_NUM5:
					playMusic(2, 1);
					if (leagueRound == 38) {
						setMode((byte)18);
						return;
					}
					if (rankingOrder != null) rankingOrder.removeAllElements();
					try {
						rankingOrder = null;
					} catch (Exception ex) {
					}
					System.gc();
					if (leagueRound > 0) {
						setMode((byte)21);
						return;
					}
					setMode((byte)20);
					return;
				case UP:
				case KEY_NUM2:
					playMusic(1, 1);
					scrollRow--;
					if (scrollRow < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				case LEFT:
				case KEY_NUM4:
					playMusic(1, 1);
					scrollCol--;
					if (scrollCol < 0) scrollCol = 0;
					redrawFlag = true;
					break;
				case RIGHT:
				case KEY_NUM6:
					playMusic(1, 1);
					scrollCol++;
					if (scrollCol + 1 > 7) scrollCol--;
					redrawFlag = true;
					break;
				case DOWN:
				case KEY_NUM8:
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
				switch (screenFrame) {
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
			switch (screenFrame) {
			case 1:
				redrawFlag = true;
				resetProgress();
				break;
			case 2:
				redrawFlag = true;
				if (targetSeq == -2) {
					freeMatch(false, false);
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
				// after a match too: the match loader released the background
				ensureImageLoaded(2);
				knockoutMatch = false;
				break;
			case 3:
				redrawFlag = true;
				loadCalendarIndex();
				parseFixtures(readCalendarRound(leagueRound % 19), leagueRound);
				left = 1;
				top = 4;
				visibleRows = (short)(132 / ((fontHeight + 4) * 2));
				if (targetSeq != -2) {
					// find the fixture of the player's team
					if (leagueRound % 2 == 0) {
						teamA = leagueTeams[0];
						teamAFormation = Texts.quadTable[teamA][3];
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
						teamBFormation = Texts.quadTable[teamB][3];
					} else {
						teamB = leagueTeams[0];
						teamBFormation = Texts.quadTable[teamB][3];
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
						teamAFormation = Texts.quadTable[teamA][3];
					}
				} else {
					// store the player's result, then simulate the other matches
					if (leagueRound < 19) {
						if (fixtures[ownFixture][0] == 0) {
							byte opponent = fixtures[ownFixture][1];
							fixtures[ownFixture][2] = matchGoals[1];
							fixtures[ownFixture][3] = matchGoals[0];
							addMatchResult(matchGoals[1], matchGoals[0], 0, opponent);
						} else {
							byte opponent = fixtures[ownFixture][0];
							fixtures[ownFixture][2] = matchGoals[1];
							fixtures[ownFixture][3] = matchGoals[0];
							addMatchResult(matchGoals[1], matchGoals[0], opponent, 0);
						}
					} else if (fixtures[ownFixture][0] == 0) {
						byte opponent = fixtures[ownFixture][1];
						fixtures[ownFixture][3] = matchGoals[1];
						fixtures[ownFixture][2] = matchGoals[0];
						addMatchResult(matchGoals[1], matchGoals[0], 0, opponent);
					} else {
						byte opponent = fixtures[ownFixture][0];
						fixtures[ownFixture][3] = matchGoals[1];
						fixtures[ownFixture][2] = matchGoals[0];
						addMatchResult(matchGoals[1], matchGoals[0], opponent, 0);
					}
					for (int i = 0; i < fixtures.length; i++) {
						if (i != ownFixture) {
							if (leagueRound < 19) {
								int strengthA = (Texts.quadTable[leagueTeams[fixtures[i][0]]][0] + Texts.quadTable[leagueTeams[fixtures[i][0]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][0]]][2]) / 3;
								int strengthB = (Texts.quadTable[leagueTeams[fixtures[i][1]]][0] + Texts.quadTable[leagueTeams[fixtures[i][1]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][1]]][2]) / 3;
								fixtures[i][2] = (byte)nextRandom(strengthA);
								fixtures[i][3] = (byte)nextRandom(strengthB);
								addMatchResult(fixtures[i][2], fixtures[i][3], fixtures[i][0], fixtures[i][1]);
							} else {
								int strengthA = (Texts.quadTable[leagueTeams[fixtures[i][1]]][0] + Texts.quadTable[leagueTeams[fixtures[i][1]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][1]]][2]) / 3;
								int strengthB = (Texts.quadTable[leagueTeams[fixtures[i][0]]][0] + Texts.quadTable[leagueTeams[fixtures[i][0]]][1]
										+ Texts.quadTable[leagueTeams[fixtures[i][0]]][2]) / 3;
								fixtures[i][2] = (byte)nextRandom(strengthA);
								fixtures[i][3] = (byte)nextRandom(strengthB);
								addMatchResult(fixtures[i][2], fixtures[i][3], fixtures[i][1], fixtures[i][0]);
							}
						}
					}
				}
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
				case FIRE:
				case KEY_NUM5:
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
					// the round advances. Otherwise it goes on to the formation screen for the next
					// match.
					if (targetSeq == -2) {
						targetSeq = 0;
						setMode((byte)19);
						return;
					}
					setMode((byte)2);
					releaseImage(32);
					return;
				case UP:
				case KEY_NUM2:
					playMusic(1, 1);
					scrollRow--;
					if (scrollRow < 0) scrollRow = 0;
					redrawFlag = true;
					break;
				case DOWN:
				case KEY_NUM8:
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
				switch (screenFrame) {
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
							drawText(g, getText(6, leagueTeams[fixtures[i][0]], -1, -1) + (fixtures[i][2] != -1 ? " " + fixtures[i][2] : ""), 4, entryY, 2, -1);
							drawText(g, (fixtures[i][3] != -1 ? fixtures[i][3] + " " : "") + getText(6, leagueTeams[fixtures[i][1]], -1, -1), 128, entryY + fontHeight + 3, 2, 2);
						} else {
							drawText(g, getText(6, leagueTeams[fixtures[i][0]], -1, -1) + (fixtures[i][3] != -1 ? " " + fixtures[i][3] : ""), 4, entryY, 2, -1);
							drawText(g, (fixtures[i][2] != -1 ? fixtures[i][2] + " " : "") + getText(6, leagueTeams[fixtures[i][1]], -1, -1), 128, entryY + fontHeight + 3, 2, 2);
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
			if (screenFrame == 1) {
				redrawFlag = true;
			} else {
				switch (popKey()) {
				case -6:
				case FIRE:
				case KEY_NUM5:
					playMusic(2, 1);
					redrawFlag = true;
					switch (menuCursor) {
					case 0:
						setMode((byte)20);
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
				case UP:
				case LEFT:
				case KEY_NUM2:
				case KEY_NUM4:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0) menuCursor = 2;
					redrawFlag = true;
					break;
				case RIGHT:
				case DOWN:
				case KEY_NUM6:
				case KEY_NUM8:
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
				int bottom = 20 + (images[21] == null ? 136 : images[21].getHeight());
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
			if (screenFrame > 0) {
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
			// Restart states show the label only while waiting for confirm, at screenFrame 0.
			if (screenFrame == 0) drawMidLeftSprite(g);
			break;
		case 19:
			if (screenFrame > 5) drawMidLeftSprite(g);
			break;
		case 20:
			if (screenFrame > 2) drawMidLeftSprite(g);
			break;
		}
	}

  //-----------------------------------------------------------
  //  adds one match result to the league table
  //
  //
  //-----------------------------------------------------------

  static final void addMatchResult(int homeGoals,int awayGoals,int home,int away)
  {
    leagueTable[home][0]++;
    leagueTable[away][0]++;
    leagueTable[home][4]+=homeGoals;
    leagueTable[away][4]+=awayGoals;
    leagueTable[home][5]+=awayGoals;
    leagueTable[away][5]+=homeGoals;

    if(homeGoals>awayGoals)
    {
      leagueTable[home][6]+=3;
      leagueTable[home][1]++;
      leagueTable[away][3]++;
      return;
    }

    if(homeGoals<awayGoals)
    {
      leagueTable[away][6]+=3;
      leagueTable[home][3]++;
      leagueTable[away][1]++;
      return;
    }

    if(homeGoals==awayGoals)
    {
      leagueTable[home][6]++;
      leagueTable[away][6]++;
      leagueTable[home][2]++;
      leagueTable[away][2]++;
      return;
    }
  }

  //-----------------------------------------------------------
  //  sorts the teams by points, goal difference, goals scored and name
  //
  //
  //-----------------------------------------------------------

  static final void buildRanking()
  {
    // Selection sort: each pass moves the best remaining team into rankingOrder, so 20 teams take 190
    // comparisons. Ties on points, goal difference and goals go to the name that sorts first. Full
    // ties keep the lower index, because only a strictly greater name is replaced.
    rankingOrder=new Vector<>();
    Vector vector=new Vector<>();

    // This assumes exactly 20 teams, so leagueTable and leagueTeams need at least 20 rows.
    for(int i=0;i<20;i++)
    {
      vector.addElement(new Integer(i));
    }

    while(vector.size()>0)
    {
      int best=0;
      byte team=(byte)((Integer)vector.elementAt(0)).intValue();
      byte points=leagueTable[team][6];
      byte goalsFor=leagueTable[team][4];
      byte goalsAgainst=leagueTable[team][5];
      String name=getText(6,leagueTeams[team],-1,-1);

      for(int j=1;j<vector.size();j++)
      {
        int other=(Integer)vector.elementAt(j);
        byte otherPoints=leagueTable[other][6];

        if(points<otherPoints)
        {
          best=j;
          team=(byte)((Integer)vector.elementAt(best)).intValue();
          points=leagueTable[team][6];
          goalsFor=leagueTable[team][4];
          goalsAgainst=leagueTable[team][5];
          name=getText(6,leagueTeams[team],-1,-1);
        }
        else if(points==otherPoints)
        {
          int diff=goalsFor-goalsAgainst;
          int otherDiff=leagueTable[other][4]-leagueTable[other][5];

          if(diff<otherDiff)
          {
            best=j;
            team=(byte)((Integer)vector.elementAt(best)).intValue();
            points=leagueTable[team][6];
            goalsFor=leagueTable[team][4];
            goalsAgainst=leagueTable[team][5];
            name=getText(6,leagueTeams[team],-1,-1);
          }
          else if(diff==otherDiff)
          {
            if(goalsFor<leagueTable[other][4])
            {
              best=j;
              team=(byte)((Integer)vector.elementAt(best)).intValue();
              points=leagueTable[team][6];
              goalsFor=leagueTable[team][4];
              goalsAgainst=leagueTable[team][5];
              name=getText(6,leagueTeams[team],-1,-1);
            }
            else if(goalsFor==leagueTable[other][4])
            {
              String otherName=getText(6,leagueTeams[other],-1,-1);

              if(name.compareTo(otherName)>0)
              {
                best=j;
                team=(byte)((Integer)vector.elementAt(best)).intValue();
                points=leagueTable[team][6];
                goalsFor=leagueTable[team][4];
                goalsAgainst=leagueTable[team][5];
                name=new String(otherName);
              }
            }
          }
        }
      }

      rankingOrder.addElement(new Integer(team));
      vector.removeElementAt(best);
    }
  }

  static final int runTurn(Graphics graphics,boolean flush)
  {
    switch(screenFrame)
    {
      case 1:
              {

                // Every state sets redrawFlag, so whenever flush is true the scene is drawn every
                // frame.
                redrawFlag=true;

                if(attacker!=null&&attacker.carried!=null)
                {
                  attacker.carried=null;
                  attacker.lastAction=-1;
                  attacker.setAction((byte)(attacker.state%8));
                  attacker.hasControl=false;
                  attacker=null;
                  ball.setAction((byte)0);
                  ball.speedFactor=20;
                  ball.owner=null;
                  lastKey=-10000;
                }

                clampCamera(restartPoint.x,restartPoint.y);

                //leave when the ball is taken or no select key was pressed
                if(ball.owner!=null&&isInView(ball.pos)||lastKey!=FIRE&&lastKey!=-6&&lastKey!=KEY_NUM5)
                {
                  clearKeys();
                  screenFrame=0;
                  ball.update(-1);
                  ball.speedFactor=20;

                  for(int i=0;i<10;i++)
                  {
                    teamAPlayers[i].delay=500;
                    teamAPlayers[i].update(-1);
                    teamBPlayers[i].delay=500;
                    teamBPlayers[i].update(-1);
                  }

                  break;
                }

                if(mode==17)   playMusic(3, 1);

                lastKey=-10000;

                screenFrame=1;

                cObject taker=null;

                // focusSide must be 0 or 1. Any other value leaves taker null, and it is
                // dereferenced after the switch.
                switch(focusSide)
                {
                  case 0:
                          {
                            restartPoint.set(world.rightGoal.x-14,world.rightGoal.y+7);
                            ball.pos.copy(restartPoint);
                            ball.setMotion(ball.pos,new Point2D());
                            ball.setAction((byte)0);
                            ball.speedFactor=0;

                            rebuildSlots((byte)-1,(byte)-1,false);
                            taker=findNearestPlayer((byte)-1,(byte)0,restartPoint,1000);
                            taker.pos.copy(restartPoint);
                            taker.initPlayer(taker.index,(byte)0,(byte)1,"",null,teamAFormation);
                            taker.target=ball.pos;
                            taker.setAction((byte)55);

                            keeperB.setAction((byte)5);
                            keeperB.update(-1);

                            int offset=nextRandom(40);

                            if(nextRandom(2)<1) offset=-offset;

                            lastBallPoint.set(keeperB.target.x-offset,keeperB.target.y-(offset>>1));

                            restartPoint.set(keeperB.target.x+40,keeperB.target.y-20);

                            break;
                          }

                  case 1:
                          {
                            restartPoint.set(world.leftGoal.x+14,world.leftGoal.y-7);
                            ball.pos.copy(restartPoint);
                            ball.setMotion(ball.pos,new Point2D());
                            ball.setAction((byte)0);
                            ball.speedFactor=0;

                            rebuildSlots((byte)-1,(byte)-1,false);
                            taker=findNearestPlayer((byte)-1,(byte)1,restartPoint,1000);
                            taker.pos.copy(restartPoint);
                            taker.initPlayer(taker.index,(byte)1,(byte)1,"",null,teamBFormation);
                            taker.target=ball.pos;
                            taker.setAction((byte)54);

                            keeperA.setAction((byte)5);
                            keeperA.update(-1);

                            int offset=nextRandom(40);

                            if(nextRandom(2)<1) offset=-offset;

                            lastBallPoint.set(keeperA.target.x-offset,keeperA.target.y-(offset>>1));

                            restartPoint.set(keeperA.target.x-40,keeperA.target.y+20);

                            break;
                          }

                  default:
                      break;
                }

                clampCamera(restartPoint.x,restartPoint.y);

                rebuildSlots(taker.team,taker.index,false);

                break;
            }

        case 2:
            {
                redrawFlag=true;

                // This drops back to state 1 next frame unless the ball has an owner. In that case
                // it stays in state 2 and the view follows that side's kick taker, so captains
                // needs entries 0 and 1.
                screenFrame=1;
                ball.update(-1);

                if(focusSide==playerSide)  //the player's own side takes the kick
                {

                  // This moves the aim marker each frame along the same 2:1 slope. Clearing the
                  // low bit keeps the extra x exactly twice the extra y, e.g. penaltyRound 5 adds 14
                  // to x and 7 to y.
                  lastBallPoint.x+=10+(penaltyRound>>1<<1);
                  lastBallPoint.y+=5+(penaltyRound>>1);

                  // A keeper is updated only while ballAlong is past plus or minus 223800
                  // or the keeper is in state 4.
                  if (world.ballAlong<-223800||keeperA.state==4)
                  {
                    keeperA.update(lastKey);

                    if(lastBallPoint.x>keeperA.target.x+40)
                      lastBallPoint.set(keeperA.target.x-40,keeperA.target.y-20);

                    clampCamera(keeperA.target.x+10,keeperA.target.y);
                  }

                  if (world.ballAlong>223800||keeperB.state==4)
                  {
                    keeperB.update(lastKey);

                    if(lastBallPoint.x>keeperB.target.x+40)
                      lastBallPoint.set(keeperB.target.x-40,keeperB.target.y-20);

                    clampCamera(keeperB.target.x-10,keeperB.target.y);
                  }

                }
                else
                {
                  if (world.ballAlong<-223800||keeperA.state==4)
                  {
                    lastBallPoint.set(keeperA.target.x,keeperA.target.y);
                    clampCamera(keeperA.target.x+10,keeperA.target.y);
                  }

                  if (world.ballAlong>223800||keeperB.state==4)
                  {
                      lastBallPoint.set(keeperB.target.x,keeperB.target.y);
                      clampCamera(keeperB.target.x-10,keeperB.target.y);
                  }
                }

                for(int i=0;i<10;i++)
                {
                  teamAPlayers[i].delay=500;
                  teamAPlayers[i].update(lastKey);
                  teamBPlayers[i].delay=500;
                  teamBPlayers[i].update(lastKey);
                }

                if(ball.owner!=null)
                {
                  screenFrame=2;

                  restartPoint.copy(captains[focusSide].pos);
                }

                break;
           }

           default:
             {

                redrawFlag=true;

                clampCamera(restartPoint.x,restartPoint.y);

                byte result=ball.update(-1);

                if (world.ballAlong<-223800||keeperA.state==4)
                    keeperA.update(lastKey);

                if (world.ballAlong>223800||keeperB.state==4)
                    keeperB.update(lastKey);

                for(int i=0;i<10;i++)
                {
                  teamAPlayers[i].update(lastKey);
                  teamBPlayers[i].update(lastKey);
                }

                // A ball update of 0 ends the kick. runTurn returns 1 and nothing is drawn on this
                // frame.
                if(result==0)
                {
                  captionText="";
                  return 1; //finished
                }

                break;
            }

        } //switch(screenFrame)

        if(flush)
        {

          if(redrawFlag)
          {

            redrawFlag=false;

            switch(screenFrame)
            {
                case 0:
                  {
                    if(ball.owner!=null&&isInView(ball.pos))
                    {
                      render(graphics);
                      ball.draw(graphics);
                      drawAll(graphics);
                      break;
                    }

                    if(!getText(0, 5, -1, -1).equals(captionText))
                    {
                      render(graphics);
                      ball.draw(graphics);
                      drawAll(graphics);

                      if(mode==17) drawShootout(graphics);
                      else playMusic(3, 1);

                      drawTextButton(graphics, getText(0, 5, -1, -1), 0, 1, 9, 0, 268595, 132, 20, 0, 0, false);
                    }

                  } break;

                case 1:
                  {
                    render(graphics);

                        if(focusSide==playerSide)
                        {
                          Point2D screenPoint=worldToScreen(restartPoint.x+originX,restartPoint.y+originY);

                          graphics.setClip(screenPoint.x-10,screenPoint.y-5,20,10);

                          // frameCount swaps the outer and inner colours, so toggling it makes the spot
                          // marker flash.
                          if(frameCount==1)  graphics.setColor(0x000000);
                          else  graphics.setColor(0xffffff);

                          graphics.fillArc(screenPoint.x-10,screenPoint.y-5,20,10,0,360);

                          if(frameCount==0)  graphics.setColor(0x000000);
                          else graphics.setColor(0xffffff);

                          graphics.fillArc(screenPoint.x-4,screenPoint.y-2,8,4,0,360);

                        }

                        ball.draw(graphics);

                        drawAll(graphics);

                        if(focusSide==playerSide)
                        {
                          graphics.setClip(originX,originY,132,176);

                          graphics.setColor(0x000000);

                          Point2D screenPoint=worldToScreen(lastBallPoint.x+originX,lastBallPoint.y+originY);

                          graphics.fillRect(screenPoint.x-2,screenPoint.y-5,4,10);

                          graphics.setColor(0xffffff);

                          graphics.drawRect(screenPoint.x-2,screenPoint.y-5,4,10);

                        }
                       drawBottomLeftSprite(graphics);

                   break;
                 }


                 default:
                   {
                    render(graphics);
                    ball.draw(graphics);
                    drawAll(graphics);
                    drawBottomLeftSprite(graphics);

                    break;
                    }
                } //switch state

              } //if(redrawFlag)
            } //if(flush)

        return 0;

  } //function runTurn(Graphics graphics)




  //-----------------------------------------------------------
  //  play loop
  //
  //
  //-----------------------------------------------------------

  static final int stepFrame(Graphics graphics,boolean flush)
  {

    int result=0;


    switch(ball.update(-1))
    {
      case 0:
        {
          lastBallPoint.copy(ball.pos);
        } break;

      case 1:
      case 3:
      case 4:

         if (!(ball.owner!=null&&isInView(ball.pos)))
            result = 1;

         break;
      case 6:

         if(ball.state!=2)
          {
            result = 2;

            playMusic(5, 1);
          }

         break;

      case 7:
         if(ball.state!=2)
          {
            result = 2;
            playMusic(5, 1);
          }

         break;
      default:
         break;
    } //end of switch

    // Whenever the ball is not in state 0, attacker must be non-null.
    if (ball.state==0)
        clampCamera(lastBallPoint.x,lastBallPoint.y);
    else
        clampCamera(attacker.pos.x,attacker.pos.y);

    if (world.ballAlong<-223800||keeperA.state==4)
    {
        keeperA.update(lastKey);

        if(ball.state==2&&keeperA.state==0)
          if (keeperA.counter>500) result = 1;
    }

    if (world.ballAlong>223800||keeperB.state==4)
    {
        keeperB.update(lastKey);

        if(ball.state==2&&keeperB.state==0)
          if (keeperB.counter>500) result = 1;
    }

    // reset of variable at each loop
    aiThinking = false;

    for(int i=0;i<10;i++)
    {
        teamAPlayers[i].update(lastKey);
        teamBPlayers[i].update(lastKey);
    }

    render(graphics);

    //a high ball is drawn over the players
    if(ball.height>15)
    {
        drawAll(graphics);
        ball.draw(graphics);
    }
    else
    {
        ball.draw(graphics);
        drawAll(graphics);
    }

    return result;
  }

  //-----------------------------------------------------------
  //  shootout board: the kicks of both teams, five per page
  //
  //
  //-----------------------------------------------------------

  static final void drawShootout(Graphics graphics)
  {

    int left=originX+4;
    int top=originY+51-0-(images[27].getHeight()+1);

    graphics.setClip(originX,originY,132,176);

    graphics.setColor(0x000000);
    graphics.fillRect(left,top,124,85);

    graphics.setColor(0xffffff);
    graphics.drawRect(left,top,124,85);
    graphics.drawLine(left,top+42+0,left+124,top+42+0);

    if (penaltyRound%2==0)
    {
      drawText(graphics, getText(6, teamA, -1, -1), left-originX+2, top-originY+42-7+1, 2, -1);
      drawText(graphics, getText(6, teamB, -1, -1), left-originX+2, top-originY+85-7+1, 2, -1);
      drawSprite(graphics, 20, left-originX+20-8, top-originY+42-7-10-4, teamA);
      drawSprite(graphics, 20, left-originX+20-8, top-originY+85-7-10-4, teamB);
    }
    else
    {
      drawText(graphics, getText(6, teamB, -1, -1), left-originX+2, top-originY+42-7+1, 2, -1);
      drawText(graphics, getText(6, teamA, -1, -1), left-originX+2, top-originY+85-7+1, 2, -1);
      drawSprite(graphics, 20, left-originX+20-8, top-originY+42-7-10-4, teamB);
      drawSprite(graphics, 20, left-originX+20-8, top-originY+85-7-10-4, teamA);
    }

    graphics.setClip(originX,originY,132,176);

    int lastKick=0;

    //first kick not taken yet
    for(int row=0;row<20;row++)
    {
        if(penaltyResults[row][0]==-1)
        {
            lastKick=row;
            break;
        }
    }

    if(--lastKick<0) lastKick=0;

    int page=lastKick/5;

    int x=left+(images[20]!=null?44:5);

    int width=images[20]!=null?82:119;

    // This reads rows page*5 to page*5+4, so penaltyResults needs at least 20 rows. Column 0 always
    // fills the top row and column 1 the bottom row, whichever team the parity of penaltyRound puts
    // there. A -1 or any value other than 0 or 1 leaves an empty box.
    for(int row=page*5;row<page*5+5;row++)
    {
        switch(penaltyResults[row][0])
        {
    		case 0:
				graphics.setColor(0xff0000); //RED
				graphics.fillRect(x,top+10,width/7,21);
				break;
    		case 1:
				graphics.setColor(0xbd49);   //GREEN
				graphics.fillRect(x,top+10,width/7,21);
				break;
    		default:
				break;
        }

        graphics.setColor(0xffffff);
        graphics.drawRect(x,top+10,width/7,21);

        switch(penaltyResults[row][1])
        {
    		case 0:
				graphics.setColor(0xff0000); //RED
				graphics.fillRect(x,top+42+10,width/7,21);
				break;
    		case 1:
				graphics.setColor(0xbd49);   //GREEN
				graphics.fillRect(x,top+42+10,width/7,21);
				break;
    		default:
				break;
        }

        graphics.setColor(0xffffff);
        graphics.drawRect(x,top+42+10,width/7,21);

        x+=width/5;
    }

    drawMidLeftSprite(graphics);
}

  //-----------------------------------------------------------
  //  draws a bar of count cells, the first value cells filled
  //
  //
  //-----------------------------------------------------------

  static final void paintBar(Graphics graphics, int x, int y, int cellWidth, int height, int count, int value)
  {

      int cell=cellWidth/2;

      graphics.setColor(0x000000);
      graphics.fillRect(originX+x+4,originY+y,cell*count,height);

      for(int i=0;i<count;i++)
      {

        if(value>i)
        {
          graphics.setColor(0xff0000);
          graphics.fillRect(originX+x+i*cell+5,originY+y+1,cell-2,height-2);

        }
        else
        {
          graphics.setColor(0x6b6b00);
          graphics.fillRect(originX+x+i*cell+5,originY+y+1,cell-2,height-2);
        }
      }
  }

  //-----------------------------------------------------------
  //  team choosing
  //
  //
  //-----------------------------------------------------------

    // Back from team selection: the match set-up was entered from the play or league menu.
    static final void exitSelection()
    {
        revertState();
    }

    static final int selectTeam(Graphics graphics,boolean flush)
  {
    if(screenFrame==1)
    {
          // screenFrame 1 is the entry frame: load image 33, ignoring any failure, and preselect the
          // team after teamA, wrapping to 0.
          try { loadImage(33); }catch(Exception e){}

          //start next to the team already chosen
          if(teamA==-1)
            menuCursor=0;
          else
          {
            menuCursor=(byte)(teamA+1);

            if(menuCursor>=Texts.quadTable.length)
              menuCursor=0;

          }

          redrawFlag=true;
    }
    else
    {

          switch(popKey())
          {
            case -7:

                teamA=-1;
                teamB=-1;

                exitSelection();

                // Cancel returns -1, the same as an ordinary frame. Callers can tell them apart
                // only by teamA and teamB being reset and by exitSelection.
                return -1;

            case -6:
            case FIRE:
            case KEY_NUM5:

                playMusic(2, 1);

                screenFrame=0;

                return menuCursor;

            case UP:
            case LEFT:
            case KEY_NUM2:
            case KEY_NUM4:

                playMusic(1, 1);

                menuCursor--;

                // menuCursor is a byte, so Texts.quadTable.length must not exceed 127.
                if (menuCursor<0)
                  menuCursor=(byte)(Texts.quadTable.length-1);

                //skip the team already chosen
                if(teamA==menuCursor)
                {
                    // A single extra step is enough, since only teamA is excluded. The wrap
                    // below covers stepping past index 0.
                    menuCursor--;
                }

                if(menuCursor<0)
                {
                menuCursor=(byte)(Texts.quadTable.length-1);
                }

                redrawFlag=true;

                break;

            case RIGHT:
            case DOWN:
            case KEY_NUM6:
            case KEY_NUM8:

                playMusic(1, 1);

                menuCursor++;

                if(menuCursor>=Texts.quadTable.length)
                menuCursor=0;

                if(teamA==menuCursor)
                {
                  menuCursor++;
                }

                if(menuCursor>=Texts.quadTable.length)
                {
                  menuCursor=0;
                }

                redrawFlag=true;

                break;

            default:
                break;
          }

    }//switch

      if(flush&&redrawFlag)
      {
        redrawFlag=false;

        drawBackground(graphics);

        if(teamA==-1)
            drawTextButton(graphics, getText(2, 0, 0, -1), 2, 1, 9, 0, 268595, 132, 20, 0, 0, false);
        else
            drawTextButton(graphics, getText(2, 0, 1, -1), 2, 1, 9, 0, 268595, 132, 20, 0, 0, false);

        int centerX=images[21].getWidth()>>1;

        drawSprite(graphics, 21, 0, 20, -1);

        drawText(graphics, getText(6, menuCursor, -1, -1), 66, 21, 2, 1);

        drawSprite(graphics, 34, centerX-16, 41, menuCursor);

        int panelY=20+images[21].getHeight()+0+0;

        drawSprite(graphics, 21, 0, panelY, -1);

        int rowY=panelY+(images[21].getHeight()/2-34);

        //widest label
        int labelWidth=textMetric(getText(2, 0, 2, -1),7);
        int width2=textMetric(getText(2, 0, 3, -1),7);
        if(labelWidth<width2) labelWidth=width2;

        int width3=textMetric(getText(2, 0, 4, -1),7);
        if(labelWidth<width3) labelWidth=width3;

        drawText(graphics, getText(2, 0, 2, -1), centerX-labelWidth-2,rowY+17,2,-1);
        drawText(graphics, getText(2, 0, 3, -1), centerX-labelWidth-2,rowY+34,2,-1);
        drawText(graphics, getText(2, 0, 4, -1), centerX-labelWidth-2,rowY+51,2,-1);

        //bars of the team's attributes
        paintBar(graphics,centerX,rowY+17-3,14,10,5,Texts.quadTable[menuCursor][0]);
        // The Texts.quadTable values are cell counts out of 5.
        paintBar(graphics,centerX,rowY+34-3,14,10,5,Texts.quadTable[menuCursor][1]);
        paintBar(graphics,centerX,rowY+51-3,14,10,5,Texts.quadTable[menuCursor][2]);

        }

        return -1;

   }
}
