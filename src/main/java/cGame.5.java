import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener{
	static final byte[]
		LETTER_ADVANCE= {8,8,7,8,7,7,8,7,2,8,8,7,8,8,8,8,8,8,8,6,8,8,8,8,8,8,5,7,7,6,8,7,7,7,7,7,6,5,3,7,7,3,3,8,6};
	static Liga league;
	static cGame instance;
	static byte state;
	static byte mode;
	static byte flag=0; 
	static RecordStore recordStore=null;
   	static boolean repaintNeeded=true;
	static byte menuPhase=0;
	static byte menuCursor=0;
	static short animStep;
	static short animCounter;
	static byte [][] levelCounts;
	static byte [][][][] mapData;
	static short [][][][] mapHeights;
	static boolean mapLoaded=false;
	static byte mapIndex= -1;
	static byte playerSide=0;
	static byte[] itemCounts;
	static byte leftChoice;
	static byte playerDir;
	static byte defaultFrame=5;
	static byte idleFrame=4;
	static byte cursorX;
	static byte cursorY;
	static int hitCount=0;
	static int eventCounter=0;
	static cWorld world=null;
	static cObject ball;
	static cObject leftHead;
	static cObject grabbedObject;
	static cObject[] activePieces;
	static cObject[] itemPool;
	static cObject[] npcPool;
	static cObject[] edgeLabels;
	static cObject focusObject;
	static cObject goalB;
	static byte areaCount;
	static short[][] areaBounds;
	static short[][] areaLinks;
	static boolean aiThinking;
	static short aiTimer;
	static Point2D anchorA;
	static Point2D aimPoint;
	static byte facing;
	static byte[][] cacheTable;
	static byte levelIndex=-1;
	static byte[] rankList;
	static byte[][] teamStats;
	static byte[][] savedBufB;
	static String configA="";
	static String configB="";

	static final void drawCounters(Graphics g,boolean top,byte typeA,byte idA,byte typeB,byte idB)
	{
		
			drawTextButton(g,new StringBuffer().append(getText(6,typeA, -1, -1)).append(" ").append(idA).toString(),2,1,9,0,1917540, 132,20,0,132,false);
			drawTextButton(g,new StringBuffer().append(getText(6,typeB, -1, -1)).append(" ").append(idB).toString(),2, 1,9,0,1917540,132,20,0,154,false);
		
		drawMidLeftSprite(g);
	}
				

	/**
	 * Reads a level file into arrays that must already be allocated at [level][count][...].
	 * Layout: one skipped header byte, then count group sizes of one byte each, then per entry two
	 * readInt values kept as shorts and two bytes.
	 */
	static final void loadLevelData(String filename,int level,int count) throws IOException
	{
		InputStream inS=filename.getClass().getResourceAsStream(filename);
		// The first byte is read and discarded so the group sizes start at the second byte.
		inS.read();
		int n=0;
		for(int i=0;i<count;i++)
			levelCounts[level][i]=(byte)(inS.read()&255);
		for(int i=0;i<count;i++)
			for(int j=0;j<levelCounts[level][i];j++)
			{
               mapHeights[level][i][j][0]=(short)readInt(inS);
			   mapHeights[level][i][j][1]=(short)readInt(inS);
			   mapData[level][i][j][0]=(byte)(inS.read()&255);
			   mapData[level][i][j][1]=(byte)(inS.read()&255);
			}
		inS.close();
		inS=null;
	}

	static final void resetToState(byte newMode)
	{
		repaintNeeded=true;
		mode=newMode;
		menuPhase=0;
		menuCursor=0;
		animCounter=0;
	}
		
		
	/**
	 * legacyFlag resets per-match fields and freeAll also drops the league-level tables. Returns
	 * true, and runs the collector, only when a world or ball was actually released.
	 */
	static final boolean freeLevel(boolean freeAll,boolean legacyFlag)
	{
		boolean matToFree=false;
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
			levelCounts=(byte[][])null;
			mapData = (byte[][][][]) null;
			mapHeights = (short[][][][]) null;
		
		if(legacyFlag)
		{
			mapLoaded=false;
			mapIndex= -1;
			playerSide=0;
			itemCounts=null;
			leftChoice= -1;
			playerDir= -1;
			defaultFrame=5;	
			idleFrame=4;
			cursorX= -1;
			cursorY= -1;
			hitCount=0;	
			eventCounter=0;
		}
		if(freeAll)
		{
				levelIndex= -1;
				if(rankList!=null)
					rankList=null;
				if(teamStats!=null)
					teamStats=(byte[][])null;
				if(savedBufB!=null)
					savedBufB=(byte[][])null;
		}
		if(cacheTable!=null)
		{
			for(int i=0;i< 20;i++)
			{
				cacheTable[i][0]= -1;
				cacheTable[i][1]= -1;
			}
			cacheTable=(byte[][])null;
		}
				
				facing=0;

		if(world != null)
		{
			matToFree=true;
			world.release();
			try
			{
				world=null;
			}
			catch(Exception s){}
		}
		if(ball != null)
		{
			matToFree=true;
			ball.release();			
			try
			{
				ball=null;
			}
			catch(Exception s){}
		}
		
		if(activePieces != null)
		{
			leftHead=null;
			grabbedObject=null;
			for(int i=0;i< activePieces.length;i++)
			 activePieces[i]=null;
			try
			{
				activePieces=null;
			}
			catch(Exception s){}
		}
		if(itemPool != null)
		{
			for(int i=0;i<itemPool.length;i++)
			itemPool[i]=null;
			try
			{
				itemPool=null;
			}
			catch(Exception s){}
		}
		if(npcPool != null)
       {
      for(int i=0;i<npcPool.length;i++)
			npcPool[i]=null;
			try
			{
				npcPool=null;
			}
			catch(Exception s){}
		}
		// The edgeLabels array itself is kept; only its entries and the two goal references are
		// dropped.
		if(edgeLabels != null)
		{
			focusObject=null;
			goalB=null;
			for(int i=0;i<edgeLabels.length;i++)
			edgeLabels[i]=null;
		}
			
		areaBounds=(short[][])null;
		areaLinks=(short[][])null;
		anchorA=null;
		aimPoint=null;
		cacheTable=(byte[][])null;
		if(matToFree)
			System.gc();
		return(matToFree);
	}
		
	/**
	 * Returns the object in pool side (0 or 1) that lies strictly closer to target than bestDist,
	 * or null if none does or side is anything else. A negative excludeIdx skips nothing, since i
	 * runs 0..9.
	 */
	static final cObject findNearestSlot(byte excludeIdx,byte side,Point2D target,int bestDist)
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
				dist=itemPool[i].pos.distance(target.x,target.y);
				if(dist<minDist)
				{
					minDist=dist;
					result=itemPool[i];
				}
			}	
			return(result);
		case 1:
			for(int i=0;i<10;i++)
			{
				if(i==excludeIdx)
					continue;
				dist=npcPool[i].pos.distance(target.x,target.y);
				if(dist<minDist)
				{
					minDist=dist;
					result=npcPool[i];
				}
			}	
			return(result);			
		}
		return(result);
	}
		
	/**
	 * Every per-side pair is exchanged, so calling this twice restores the original state.
	 * playerSide toggles between 0 and 1. itemCounts needs at least two entries.
	 */
	static final void swapSides()
	{
		byte tmp=leftChoice;
		leftChoice=playerDir;
		playerDir=tmp;
		tmp=defaultFrame;
		defaultFrame=idleFrame;
		idleFrame=tmp;
		tmp=cursorX;
		cursorX=cursorY;
		cursorY=tmp;
		tmp=itemCounts[0];
		itemCounts[0]=itemCounts[1];
		itemCounts[1]=tmp;
		playerSide=(byte)((playerSide+1)%2);
		String tmpStr=new String(configA);
		configA=configB;
		configB=tmpStr;
		tmpStr=null;
		System.gc();
	}
		
	/**
	 * Each config is ten '%'-terminated "name;value" blocks followed by a trailing "name;value"
	 * for the edge label, e.g. "A;1%...%J;10%L;5". Fewer than ten blocks makes indexOf return -1
	 * and substring throw.
	 */
	static final void loadPanels(byte variant)
	{
		
		String clubList=new String(configA.substring(0,configA.lastIndexOf('%')+1));
		String playerList=new String(configB.substring(0,configB.lastIndexOf('%')+1));
		for(int i=0;i<10;i++)
		{
			String block=new String(clubList.substring(0,clubList.indexOf("%")));
			clubList=clubList.substring(clubList.indexOf("%")+1,clubList.length());
			// Variant 0 places starting positions on frames 2 and 3, any other variant on frames
			// 10 and 9. home always comes from the current defaultFrame and idleFrame.
			if(variant==0)
				itemPool[i].pos.set(world.slotPosition(0,2,i));
			else
				itemPool[i].pos.set(world.slotPosition(0,10,i));
			itemPool[i].setup((byte)i,(byte)0,(byte)1,block.substring(0,block.indexOf(";")),new FloatInt(block.substring(block.indexOf(";")+1,block.length())),defaultFrame);
			itemPool[i].kit=cursorX;
			itemPool[i].home=world.slotPosition(0,defaultFrame,i);
		
			block=new String(playerList.substring(0,playerList.indexOf("%")));
			playerList=playerList.substring(playerList.indexOf("%")+1,playerList.length());
			if(variant==0)
				npcPool[i].pos.set(world.slotPosition(1,3,i));
			else
				npcPool[i].pos.set(world.slotPosition(1,9,i));
			npcPool[i].setup((byte)i,(byte)1,(byte)1,block.substring(0,block.indexOf(";")),new FloatInt(block.substring(block.indexOf(";")+1,block.length())),idleFrame);
			npcPool[i].kit=cursorY;
			npcPool[i].home=world.slotPosition(1,idleFrame,i);
			block=null;
		}
		String labelA=new String(configA.substring(configA.lastIndexOf('%')+1,configA.length()));
		edgeLabels[0].setupLabel((byte)-1,(byte)0,(byte)1,labelA.substring(0,labelA.indexOf(";")),new FloatInt(labelA.substring(labelA.indexOf(";")+1,labelA.length())));
		
		String labelB=new String(configB.substring(configB.lastIndexOf('%')+1,configB.length()));
		edgeLabels[1].setupLabel((byte)-1,(byte)1,(byte)1,labelB.substring(0,labelB.indexOf(";")),new FloatInt(labelB.substring(labelB.indexOf(";")+1,labelB.length())));
		labelA=null;
		labelB=null;
		
		clubList=null;
		playerList=null;
		System.gc();		
	}
		
	/**
	 * The pool entry at skipIdx on excludeSide keeps its position and setup; every other entry is
	 * reset to its formation slot.
	 */
	static final void rebuildSlots(byte excludeSide,byte skipIdx,boolean parking)
	{
		if(parking)
			ball.computeOffset();
		else
			{
				// Without parking, the offsets are zeroed so slots land exactly on the formation
				// positions.
				hitCount=0;
				eventCounter=0;
			}
		for(int i=0;i<10;i++)
		{
			if(excludeSide!=0 || i!=skipIdx)
			{
				itemPool[i].pos.set(world.slotPosition(0,defaultFrame,i));
				itemPool[i].pos.x+=hitCount;
				itemPool[i].pos.y+=eventCounter;
				itemPool[i].setup((byte)i,(byte)0,(byte)1,"",null,defaultFrame);
				itemPool[i].home=world.slotPosition(0,defaultFrame,i);
			}
			if(excludeSide!=1 || i!=skipIdx)
			{
				npcPool[i].pos.set(world.slotPosition(1,idleFrame,i));
				npcPool[i].pos.x+=hitCount;
				npcPool[i].pos.y+=eventCounter;
				npcPool[i].setup((byte)i,(byte)1,(byte)1,"",null,idleFrame);
				npcPool[i].home=world.slotPosition(1,idleFrame,i);
			}
		}
		aiTimer=0;
		// Reset before stepping so the first pass starts from this value rather than from stale
		// state.
		areaLinks[0][0]=10000;
		areaLinks[1][0]=10000;
		aiThinking=false;
		// Two passes in this order: the first runs with aiThinking off and aiTimer 0, the second
		// with aiThinking on and the timer advanced by one animStep.
		for(int i=0;i<10;i++)
		{
			itemPool[i].step(-1);
			npcPool[i].step(-1);
		}
		aiThinking=true;
		aiTimer+=animStep;
		
		for(int i=0;i<10;i++)
		{
			itemPool[i].step(-1);
			npcPool[i].step(-1);
		}		
	}	

	/**
	 * Same as rebuildSlots but spares two entries, skipA on side keepA and skipB on side keepB.
	 * Any exception is swallowed.
	 */
	static final void rebuildSlotsExcept(byte keepA,byte skipA,byte keepB,byte skipB,boolean parking)
	{
		try
		{
			if(parking)
			ball.computeOffset();
		else
			{
				hitCount=0;
				eventCounter=0;
			}
		for(int i=0;i<10;i++)
		{
			if((keepA!=0 || i!=skipA) && (keepB!=0 || i!=skipB))
			{
				itemPool[i].pos.set(world.slotPosition(0,defaultFrame,i));
				itemPool[i].pos.x+=hitCount;
				itemPool[i].pos.y+=eventCounter;
				itemPool[i].setup((byte)i,(byte)0,(byte)1,"",null,defaultFrame);
				itemPool[i].home=world.slotPosition(0,defaultFrame,i);
			}
			if((keepA!=1 || i!=skipA) && (keepB!=1 || i!=skipB))
			{
				npcPool[i].pos.set(world.slotPosition(1,idleFrame,i));
				npcPool[i].pos.x+=hitCount;
				npcPool[i].pos.y+=eventCounter;
				npcPool[i].setup((byte)i,(byte)1,(byte)1,"",null,idleFrame);
				npcPool[i].home=world.slotPosition(1,idleFrame,i);
			}
		}
		aiTimer=0;
		areaLinks[0][0]=10000;
		areaLinks[1][0]=10000;
		aiThinking=false;
		for(int i=0;i<10;i++)
		{
			itemPool[i].step(-1);
			npcPool[i].step(-1);
		}
		aiThinking=true;
		aiTimer+=animStep;
		
		for(int i=0;i<10;i++)
		{
			itemPool[i].step(-1);
			npcPool[i].step(-1);
		}		
		}
		catch(Exception s){}
	}
		
	static final void renderWorld(Graphics g)
	{
		world.draw(g);
	}

	// Quicksort partition of the draw list by its sort key (column 1)
	static final int partitionDrawOrder(int lo,int hi)
	{
		// Rows are [pool index, sort key, side]; all three columns always move together. The first
		// row is the pivot.
		short pivotId=areaBounds[lo][0];
		short pivotKey=areaBounds[lo][1];
		short pivotSide=areaBounds[lo][2];
		int left=lo;
		int right=hi;
		while(true)
		{
			left++;
			// Clamps keep both scans inside 0..areaCount-1 on the shared table.
			if(left>=areaCount-1)
					left=areaCount-1;
			if(areaBounds[left][1] <= pivotKey && left!=areaCount-1)
				continue;
			do
			{
				right--;
				if(right<0)
						right=0;
			}
			while(areaBounds[right][1] > pivotKey && right!=0);
			if(left<right)
			{
				short swapId=areaBounds[right][0];
				short swapKey=areaBounds[right][1];
				short swapSide=areaBounds[right][2];
				areaBounds[right][0]=areaBounds[left][0];
				areaBounds[right][1]=areaBounds[left][1];
				areaBounds[right][2]=areaBounds[left][2];
				areaBounds[left][0]=swapId;
				areaBounds[left][1]=swapKey;
				areaBounds[left][2]=swapSide;
			}
			if(left>=right)
			{
				areaBounds[lo][0]=areaBounds[right][0];
				areaBounds[lo][1]=areaBounds[right][1];
				areaBounds[lo][2]=areaBounds[right][2];
				areaBounds[right][0]=pivotId;
				areaBounds[right][1]=pivotKey;
				areaBounds[right][2]=pivotSide;
				return right;
			}
		}
	}
		
	/**
	 * hi is exclusive: right starts at hi and pre-decrements, so the first probe is hi-1.
	 */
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
		// Ascending key order means lower keys are drawn first and higher keys paint over them.
		if(areaCount>1)
			quickSortDrawOrder(0,areaCount);
		for(int i=0;i<areaCount;i++)
		if(areaBounds[i][2]==0)
		itemPool[areaBounds[i][0]].draw(g);
		else
		npcPool[areaBounds[i][0]].draw(g);
		// Each goal is drawn when the scroll passes its threshold or its state is 4.
		if(world.scroll< -223800 || focusObject.state==4)
			focusObject.draw(g);
		if(world.scroll > 223800 || goalB.state==4)
			goalB.draw(g);
		// Drawn last so the overlay sits above everything else.
		world.drawOverlay(g);
	}
}
