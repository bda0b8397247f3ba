import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener
{
	static Liga liga;
	static cGame instance;
	static byte state;
	static byte prevState;
	static byte mode;
	static byte subState = 0;
	static Point2D camera_point;
	static Random random = null;
	static RecordStore rms = null;
	static boolean[] flags;
	static int lastKey;
	static int[] keys_buffer;
	static int keys_last_pos;
	static final byte[] smallFontWidths = {6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4,
			4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6};
	static final byte[] mediumFontWidths = {9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7,
			7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8};
	static final byte[] narrowFontWidths = {8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6,
			8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6};
	static final byte[] bigFontWidths = {14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17,
			15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12};
	static Image[] images;
	static int frameCount = 0;
	static boolean doRepaint = true;
	static Player player;
	static int music_track_id = -1;
	static boolean musicEnabled = true;
	static byte fadeLevel = 0;
	static byte fadeStep = 0;
	static short screen_width = -1;
	static short screen_height = -1;
	static short offsetX;
	static short offsetY;
	static short screen_left;
	static short screen_top;
	static short screen_right;
	static short screen_bottom;
	static short deltaTime;
	static short animFrame;
	static byte[][] byteTable;
	static byte[][][][] frameData;
	static short[][][][] frameOffsets;
	static boolean paused = false;
	static byte nbrRounds;
	static byte selectedItem;
	static byte itemCount;
	static byte firstVisibleItem;
	static byte currentScreen = -1;
	static byte nextScreen = 0;
	static byte[] teamOrder;
	static String message = null;
	static byte homeScore;
	static byte awayScore;
	static byte period;
	static byte maxVisibleRows = 5;
	static byte maxVisibleColumns = 4;
	static byte cursorX;
	static byte cursorY;
	static boolean soundVolume = true;
	static int scrollX = 0;
	static int scrollY = 0;
	static cWorld world = null;
	static cObject ball;
	static byte ballOwner;
	static cObject homeKeeper;
	static cObject awayKeeper;
	static cObject[] homePlayers;
	static cObject[] awayPlayers;
	static cObject[] extraObjects;
	static cObject[] effectObjects;
	static cObject selectedPlayer;
	static cObject targetPlayer;
	static byte formation;
	static short[][] homePositions;
	static short[][] awayPositions;
	static boolean halfTime;
	static short matchTime;
	static Point2D targetPoint;
	static Point2D kickPoint;
	static byte kickType;
	static byte kickPower = 0;
	static byte kickDirection;
	static byte[][] leagueTable;
	static byte Row = -1;
	static byte[] ranking;
	static byte[][] totalPointsSaves;
	static byte[][] fixtures;
	static boolean leagueStarted;
	static String name;
	static byte roundIndex;
	static short[] playerIds;
	static byte selectedIndex = -1;
	static byte pageIndex = 0;
	static byte pageCount = 0;
	static byte textPage;
	static short tmEntryCount;
	static short[] tmEntryOffsets;
	static String[] entries;
	static short pEntryCount;
	static short[] pEntryOffsets;
	static String title = "";
	static String subtitle = "";
	static short cEntryCount;
	static short[] cEntryOffsets;
	static byte[][] matchPairs;
	static byte pairIndex = 0;
	static short pointerX = -1;
	static short pointerY = -1;
	static short dragStartX = -1;
	static short dragStartY = -1;
	static short dragEndX = -1;
	static short dragEndY = -1;
	static byte touchState = 0;
	static short touchTimer = 0;
	static short lastTouchX = -1;
	static short lastTouchY = -1;
	static String inputText = "";
	static Vector messageQueue = null;

	public cGame(Liga m)
	{
		try{

			Calendar calendar = Calendar.getInstance();
			Date currentTime = calendar.getTime();
			random = new Random(currentTime.hashCode());

			liga = m;
			state = 0;

			instance = this;
		}
		catch(Exception ex){
		}
	}

	/**
	 * The body runs only once, while the -1 sentinels in screen_width and screen_height mark it as
	 * not yet done. It also creates the four-slot key buffer.
	 */
	final void initScreen(){
		if(screen_width==-1 && screen_height==-1) {

			keys_buffer = new int[4];
			keys_last_pos = -1;

			screen_width = (short)getWidth();
			screen_height = (short)getHeight();

			// never smaller than the 132x176 base layout
			if(screen_width < 132 || screen_height < 176) {
				screen_width = 132;
				screen_height = 176;
			}

			//offsets
			offsetX = (short) ((screen_width - 132)/2);
			offsetY = (short) ((screen_height - 176)/2);

			if(offsetX<0) offsetX = 0;
			if(offsetY<0) offsetY = 0;

		}
	}

	public final void run() {

		//INICIALIZA OS OFFSETS DO VIEWPORT
		initScreen();

		while (state != -1){

			long initTime = System.currentTimeMillis();

			if(doRepaint)
				repaint();

			// frameCount only alternates between 0 and 1.
			frameCount++;
			if(frameCount>1)
				frameCount = 0;

			long endTime = System.currentTimeMillis();

			long sleepTime = endTime - initTime;

			// Frames are paced to 75 ms. A frame that took 20 ms sleeps 55 ms, and deltaTime
			// becomes 75.
			if(sleepTime < 75){
				sleepTime = 75 - sleepTime;
			}
			try
			{
				Thread.sleep(sleepTime);
			}

			catch (Exception ignore) {}

			deltaTime = (short) (sleepTime + (endTime - initTime));

		}

		try {
			liga.destroyApp(false);
		}
		catch(Exception ex){}
	}

	/**
	 * Shifting left then unsigned right by one clears the sign bit, so the result lies in 0..mod-1
	 * even when nextInt is negative. mod must be positive.
	 */
	final static int nextRandom(int mod){
		return (random.nextInt() << 1 >>>1) % mod;
	}

	/**
	 * Clamps the camera to the world bounds and rebuilds the culling rectangle around it. world
	 * and camera_point must already exist.
	 */
	final static void clampCamPos(int x, int y){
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
	 * Bounds are strict, so a point exactly on the culling edge counts as not visible.
	 */
	final static boolean isVisibleInCamera(Point2D point){

		if(screen_left < point.x && screen_top < point.y &&
				screen_right > point.x && screen_bottom > point.y)
			return true;

		return false;
	}

	/**
	 * Converts world coordinates to base layout coordinates in a new Point2D. With the camera at
	 * (200,300), (210,290) maps to (76,78). offsetX and offsetY are not added here.
	 */
	final static Point2D cameraPoint(Point2D point){

		Point2D final_point = new Point2D(point);

		int cam_x = camera_point.x;
		int cam_y = camera_point.y;

		final_point.x -= cam_x;
		final_point.y -= cam_y;

		final_point.x += 66;
		final_point.y += 88;

		return final_point;

	}

	final static Point2D cameraPoint(int x, int y){

		Point2D final_point = new Point2D(x, y);

		int cam_x = camera_point.x;
		int cam_y = camera_point.y;

		final_point.x -= cam_x;
		final_point.y -= cam_y;

		final_point.x += 66;
		final_point.y += 88;

		return final_point;

	}

	/**
	 * Defaults are set only on the first call. If reading fails part way, fields read before the
	 * failure keep the stored values and the rest keep the defaults.
	 */
	final static void initSave() {
		try {
			if(flags == null) {
				flags = new boolean[1];
				for(int i=0; i<flags.length; i++) flags[i] = false;
				soundVolume = true;
				nbrRounds = 6;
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

	final static void clearRecordStore() throws Exception {

		try {
			if(RecordStore.listRecordStores() != null)
				RecordStore.deleteRecordStore("Ligab");
		}
		catch(Exception rse) { }
	}

	/**
	 * readRecord expects record ids 1 to 4 in the order of steps 2 to 5. Step 1 deletes and
	 * reopens the store so the ids start again at 1.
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
				temp = ""+ (soundVolume ? 1 : 0);
				byte [] data1 = temp.getBytes();
				rms.addRecord(data1, 0, data1.length);
				break;

			case 3:
				temp = ""+ Row;
				byte [] data2 = temp.getBytes();
				rms.addRecord(data2, 0, data2.length);
				break;

			case 4:
				// Ranking and point records are written only when Row is not -1. This matches
				// readRecord, which stops after record 2 in that case.
				if(Row!=-1) {

					// Every value is followed by ";", the last one included, so the parser can
					// always cut at the next ";".
					for( int i = 0; i < 20; i++ )
						temp+= ranking[ i ] + ";";

					byte [] data3 = temp.getBytes();
					rms.addRecord(data3, 0, data3.length);
				}
				break;

			case 5:

				if(Row!=-1) {

					for( int i = 0; i < 20; i++ )
						for(int j=0; j < 7; j++ )
							temp+= totalPointsSaves[ i ][ j ] + ";";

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
	 * The 1200 byte buffer holds record 4 at its longest: 140 values of up to five characters,
	 * such as "-128;", make 700 bytes. Any missing record or parse exception leaves the remaining
	 * fields unread.
	 */
	final static void readRecord() throws Exception {

		byte[] buffer = new byte[1200];
		int byteNum = 0;

		byteNum = rms.getRecord(1, buffer, 0);
		String temporary = new String(buffer, 0, byteNum);

		soundVolume = Integer.parseInt(temporary) != 0;

		byteNum = rms.getRecord(2, buffer, 0);
		temporary = new String(buffer, 0, byteNum);

		Row = (byte)Integer.parseInt(temporary);

		if(Row!=-1) {

		String temp = null;

		byteNum = rms.getRecord(3, buffer, 0);
		temp = new String(buffer, 0, byteNum);

			ranking = new byte[ 20 ];
			for( int i = 0; i < 20; i++ )	{

				ranking[ i ] = ( byte )Integer.parseInt( temp.substring( 0, temp.indexOf( ";" ) ) );

				if( i != 20 - 1 )
					temp = temp.substring( temp.indexOf( ";" ) + 1, temp.length() );
			}

			byteNum = rms.getRecord(4, buffer, 0);
			temp = new String(buffer, 0, byteNum);

			totalPointsSaves = new byte[ 20 ][ 7 ];
			for( int i = 0; i < 20; i++ )
				for( int j = 0; j < 7; j++ ) {

					totalPointsSaves[ i ][ j ] = ( byte )Integer.parseInt( temp.substring( 0, temp.indexOf( ";" ) ) );

					if( i != 20 )
						temp = temp.substring( temp.indexOf( ";" ) + 1, temp.length() );
				}
		}
	}

	// -10000 stands for "no key"
	public static final int nextKey() {
		if(keys_last_pos < 0)
			return -10000;

		int key = keys_buffer[0];
		keys_last_pos--;
		return key;
	}

	public static final void clearKeys() {
		for(int i = 0; i < 4; i++)
			keys_buffer[i] = -10000;

		lastKey = -10000;
		keys_last_pos = 0;
	}

	// in modes 8 to 14 game actions are turned into the matching keypad digits
	public static final int gameActionToKey(int action) {
		// UP, LEFT, RIGHT, DOWN and FIRE become '2', '4', '6', '8' and '5'. Outside these modes,
		// and for other actions, the action number itself is returned.
		if(mode >= 8 && mode <= 14) {
			switch(action) {
				case 1:
					return 50;
				case 2:
					return 52;
				case 5:
					return 54;
				case 6:
					return 56;
				case 8:
					return 53;
			}
		}
		return action;
	}

	/**
	 * Codes 35 and above ('#', '*' and the digits) pass through unchanged. Lower codes become -6,
	 * -7 or a game action.
	 */
	public final void keyPressed(int keyCode) {
		try {
			// soft keys and device specific codes are mapped to -6 / -7
			if(keyCode < 35) {
				switch(keyCode) {
					case -22:
					case 22:
						// Codes 21 and 22 with no game action are read as the soft keys.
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
						// -4 and -1 that report FIRE are read as the soft keys.
						if(getGameAction(keyCode) == 8) {
							keyCode = -7;
							break;
						}
						keyCode = gameActionToKey(getGameAction(keyCode));
						break;

					case -1:
						if(getGameAction(keyCode) == 8) {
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

			lastKey = keyCode;

			// The buffer holds at most four keys. Presses beyond that are dropped from the buffer,
			// while lastKey still records them.
			if(keys_last_pos < 3) {
				keys_last_pos++;
				keys_buffer[keys_last_pos] = keyCode;
			}
		}
		catch(Exception ex) { }
	}

	/**
	 * Only the held key is cleared; buffered presses stay queued.
	 */
	public final void keyReleased(int keyCode) {
		lastKey = -10000;
	}

	// reads the offset table at the start of /res/p.bin
	final static void loadPIndex() throws Exception {
		InputStream is = "/res/p.bin".getClass().getResourceAsStream("/res/p.bin");

		// The file starts with an entry count and that many offsets relative to the end of this
		// header. Adding count*4+4 makes them absolute: with 3 entries the header is 16 bytes, so
		// relative offset 0 becomes 16.
		pEntryCount = (short) readInt(is);
		pEntryOffsets = new short[pEntryCount];

		// Offsets are kept as short, so positions must stay below 32768.
		for(int i = 0; i < pEntryCount; i++)
			pEntryOffsets[i] = (short) (readInt(is) + pEntryCount * 4 + 4);

		is.close();
	}

	/**
	 * The length comes from the next offset, so index must be below pEntryCount-1.
	 */
	final static String readPEntry(int index) throws Exception {
		InputStream is = "/res/p.bin".getClass().getResourceAsStream("/res/p.bin");
		is.skip(pEntryOffsets[index]);

		byte[] data = new byte[pEntryOffsets[index + 1] - pEntryOffsets[index]];
		is.read(data);
		is.close();

		return new String(data, "UTF-8");
	}

	// turns "a#b#c#" into "a%b%c"
	final static String joinEntries(String s) {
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
	final static void loadTmIndex() throws Exception {
		InputStream is = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");

		tmEntryCount = (short) readInt(is);
		tmEntryOffsets = new short[tmEntryCount];

		for(int i = 0; i < tmEntryCount; i++)
			tmEntryOffsets[i] = (short) (readInt(is) + tmEntryCount * 4 + 4);

		is.close();
	}

	final static String readTmEntry(int index) throws Exception {
		InputStream is = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
		is.skip(tmEntryOffsets[index]);

		int length = tmEntryOffsets[index + 1] - tmEntryOffsets[index];

		// A zero-length entry yields "".
		if(length > 0) {
			byte[] data = new byte[length];
			is.read(data);
			is.close();

			return new String(data, "UTF-8");
		}

		return "";
	}

	// splits "a#b#c#" into entries
	final static void splitEntries(String s) {
		Vector vector = new Vector();

		try {
			for(; !s.equals(""); s = s.substring(s.indexOf("#") + "#".length(), s.length()))
				vector.addElement(new String(s.substring(0, s.indexOf("#"))));
		}
		catch(Exception ex) { }

		try {
			entries = null;
			System.gc();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		// entries stays null when s holds no terminated piece. Empty pieces, as in "a##", become
		// empty strings.
		if(vector.size() > 0) {
			short size = (short) vector.size();
			entries = new String[size];

			for(int i = 0; i < size; i++)
				entries[i] = new String((String) vector.elementAt(i));
		}
	}

	// reads the offset table at the start of /res/c.bin
	final static void loadCIndex() throws Exception {
		InputStream is = "/res/c.bin".getClass().getResourceAsStream("/res/c.bin");

		cEntryCount = (short) readInt(is);
		cEntryOffsets = new short[cEntryCount];

		for(int i = 0; i < cEntryCount; i++)
			cEntryOffsets[i] = (short) (readInt(is) + cEntryCount * 4 + 4);

		is.close();
	}

	final static String readCEntry(int index) throws Exception {
		InputStream is = "/res/c.bin".getClass().getResourceAsStream("/res/c.bin");
		is.skip(cEntryOffsets[index]);

		byte[] data = new byte[cEntryOffsets[index + 1] - cEntryOffsets[index]];
		is.read(data);
		is.close();

		// Decoded with the platform default encoding, unlike the UTF-8 readers.
		return new String(data);
	}

	// parses "x,y#x,y#..." into pairs, swapped when index is 19 or more
	final static void parseMatchPairs(String s, int index) {
		// At most 10 pairs fit. An extra or malformed pair ends parsing, leaving later rows zero.
		// Columns 2 and 3 start at -1.
		matchPairs = new byte[10][4];
		int row = 0;

		try {
			while(!s.equals("")) {
				String pair = new String(s.substring(0, s.indexOf("#")));

				byte first = (byte) Integer.parseInt(pair.substring(0, pair.indexOf(",")));
				byte second = (byte) Integer.parseInt(pair.substring(pair.indexOf(",") + 1, pair.length()));

				if(index < 19) {
					matchPairs[row][0] = first;
					matchPairs[row][1] = second;
				}
				else {
					matchPairs[row][0] = second;
					matchPairs[row][1] = first;
				}

				matchPairs[row][2] = -1;
				matchPairs[row][3] = -1;

				s = s.substring(s.indexOf("#") + "#".length(), s.length());
				row++;
			}
		}
		catch(Exception ex) { }
	}

	/**
	 * Unknown types and out-of-range indexes give "". Type 3 reads entries by subIndex and ignores
	 * index.
	 */
	final static String getText(int type, int index, int subIndex, int unused) {
		String s = "";

		try {
			switch(type) {
				case 0:
					s = new String(Texts.commonTexts[index], "UTF-8");
					break;
				case 1:
					s = new String(Texts.teamNames[index], "UTF-8");
					break;
				case 2:
					s = new String(Texts.groupedTexts[index][subIndex], "UTF-8");
					break;
				case 3:
					if(entries != null)
						s = entries[subIndex];
					break;
				case 4:
					s = new String(Texts.menuTexts[index], "UTF-8");
					break;
				case 5:
					s = new String(Texts.helpTexts[index], "UTF-8");
					break;
				case 6:
					s = new String(Texts.extraTexts[index], "UTF-8");
					break;
			}
		}
		catch(Exception ex) { }

		return s;
	}

	final static byte getEntryCount() {
		return (byte) entries.length;
	}

	/**
	 * Big-endian 16 bits, sign-extended through the short cast.
	 */
	final static int readShort(InputStream is) throws IOException {
		return (short) ((is.read() << 8) | is.read());
	}

	/**
	 * Big-endian 32 bits.
	 */
	final static int readInt(InputStream is) throws IOException {
		return (is.read() << 24) | (is.read() << 16) | (is.read() << 8) | is.read();
	}
}
