import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable,PlayerListener
{

  static Liga  liga;
  
  static cGame cGameInstance;
  static byte  state;
  static byte  previous_state;
  static byte     mode;
  static byte     flag=0;
  static         Point2D point;

  static Random   random=null;
  static RecordStore rms=null;

  static int      key;


  static final byte[]     sizes={14,15,14,14,14,14,15,14,5,14,15,14,18,14,14,15,14,14,15,14,14,15,17,15,13,15,14,15,15,14,15,14,15,14,14,14,10,10,
                                     6,                                        12,                   12,          12,                        12};

  static Image frmtmpImg[];
  
  static int CF=0;
  static boolean g_redraw=true;
  static byte m_State=0;

  static byte g_selectedMenuIndex=0;

  static short MWX;
  static short MWY;

  //side controlled by the player
  static byte g_Dir=0;

  static byte g_team1;
  static byte g_team2;

  static byte AN=5;
  static byte BN=4;

  static cWorld  world=null;
  static cObject ball;
  static cObject activePlayer;
  static cObject[] kickTakers;
  static cObject[] teamAPlayers;
  static cObject[] teamBPlayers;
  static cObject keeperA;
  static cObject keeperB;
  static boolean aiThinking;
  static Point2D aimPoint,viewPoint;

  //side taking the kick
  static byte g_clan1;
  static byte g_toolbar;
  static byte[][] kickResults;
  static byte[] teamIds;
  //per team: [0] played, [1] won, [2] drawn, [3] lost, [4] goals for, [5] goals against, [6] points
  static byte[][] leagueTable;
  static String statusText="";
  static Vector ranking=null;

  //-----------------------------------------------------------
  //  adds one match result to the league table
  //
  //
  //-----------------------------------------------------------

  static final void addMatchResult(int homeGoals,int awayGoals,int home,int away)
  {
    // A win gives three points and a draw one point to each side. The columns are bytes, so a
    // total above 127 wraps to a negative value.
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

    // This is always true here, since both other outcomes have already returned.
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
    // Selection sort: each pass moves the best remaining team into ranking, so 20 teams take 190
    // comparisons. Ties on points, goal difference and goals go to the name that sorts first. Full
    // ties keep the lower index, because only a strictly greater name is replaced.
    ranking=new Vector<>();
    Vector vector=new Vector<>();

    // This assumes exactly 20 teams, so leagueTable and teamIds need at least 20 rows.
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
      String name=getText(6,teamIds[team],-1,-1);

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
          name=getText(6,teamIds[team],-1,-1);
        }
        else if(points==otherPoints)
        {
          // The bytes are promoted to int, so the subtraction itself cannot wrap.
          int diff=goalsFor-goalsAgainst;
          int otherDiff=leagueTable[other][4]-leagueTable[other][5];

          if(diff<otherDiff)
          {
            best=j;
            team=(byte)((Integer)vector.elementAt(best)).intValue();
            points=leagueTable[team][6];
            goalsFor=leagueTable[team][4];
            goalsAgainst=leagueTable[team][5];
            name=getText(6,teamIds[team],-1,-1);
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
              name=getText(6,teamIds[team],-1,-1);
            }
            else if(goalsFor==leagueTable[other][4])
            {
              String otherName=getText(6,teamIds[other],-1,-1);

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

      ranking.addElement(new Integer(team));
      vector.removeElementAt(best);
    }
  }

  static final int cycle(Graphics graphics,boolean repaint)
  {
    switch(m_State)
    {
      case 1:
              {

                // Every state sets g_redraw, so whenever repaint is true the scene is drawn every
                // frame.
                g_redraw=true;

                if(activePlayer!=null&&activePlayer.command!=null)
                {
                  activePlayer.command=null;
                  activePlayer.targetIndex=-1;
                  // This keeps the state modulo 8, e.g. 13 becomes 5.
                  activePlayer.setState((byte)(activePlayer.state%8));
                  activePlayer.active=false;
                  activePlayer=null;
                  ball.setState((byte)0);
                  ball.timer=20;
                  ball.owner=null;
                  // With key set to -10000 the exit test below is always true, so clearing a
                  // command always leaves to state 0.
                  key=-10000;
                }

                centerView(viewPoint.x,viewPoint.y);

                //leave when the ball is taken or no select key was pressed
                if(ball.owner!=null&&isInArea(ball.position)||key!=8&&key!=-6&&key!=53)
                {
                  clearKeys();
                  // State 0 runs through the default case from the next frame, until the ball
                  // update returns 0.
                  m_State=0;
                  ball.update(-1);
                  ball.timer=20;

                  for(int i=0;i<10;i++)
                  {
                    teamAPlayers[i].limit=500;
                    teamAPlayers[i].update(-1);
                    teamBPlayers[i].limit=500;
                    teamBPlayers[i].update(-1);
                  }

                  break;
                }

                if(mode==17)   playMusic(3, 1);

                // Consume the select key so the player updates do not act on it. -10000 matches no
                // key handled here.
                key=-10000;

                m_State=1;

                cObject slotObject=null;
                int i=0;

                // g_clan1 must be 0 or 1. Any other value leaves slotObject null, and it is
                // dereferenced after the switch.
                switch(g_clan1)
                {
                  case 0:
                          {
                            viewPoint.set(world.spotA.x-14,world.spotA.y+7);
                            ball.position.copyFrom(viewPoint);
                            ball.setMotion(ball.position,new Point2D());
                            ball.setState((byte)0);
                            ball.timer=0;

                            // Slots are rebuilt first, then the slot of the kicking side nearest
                            // the ball spot becomes the kick taker and is placed on the spot.
                            rebuildSlots((byte)-1,(byte)-1,false);
                            slotObject=findNearestSlot((byte)-1,(byte)0,viewPoint,1000);
                            slotObject.position.copyFrom(viewPoint);
                            slotObject.setup(slotObject.index,(byte)0,(byte)1,"",null,AN);
                            slotObject.target=ball.position;
                            slotObject.setState((byte)55);

                            keeperB.setState((byte)5);
                            keeperB.update(-1);

                            // The aim starts up to 40 units off the keeper's target on either
                            // side, on a 2:1 slope. Offset 20 aims 20 left and 10 up; offset -20
                            // aims 20 right and 10 down. The shift rounds toward negative
                            // infinity, so offset -7 moves y down by 4.
                            int offset=nextRandom(40);

                            if(nextRandom(2)<1) offset=-offset;

                            aimPoint.set(keeperB.target.x-offset,keeperB.target.y-(offset>>1));

                            viewPoint.set(keeperB.target.x+40,keeperB.target.y-20);

                            break;
                          }

                  case 1:
                          {
                            viewPoint.set(world.spotB.x+14,world.spotB.y-7);
                            ball.position.copyFrom(viewPoint);
                            ball.setMotion(ball.position,new Point2D());
                            ball.setState((byte)0);
                            ball.timer=0;

                            rebuildSlots((byte)-1,(byte)-1,false);
                            slotObject=findNearestSlot((byte)-1,(byte)1,viewPoint,1000);
                            slotObject.position.copyFrom(viewPoint);
                            slotObject.setup(slotObject.index,(byte)1,(byte)1,"",null,BN);
                            slotObject.target=ball.position;
                            slotObject.setState((byte)54);

                            keeperA.setState((byte)5);
                            keeperA.update(-1);

                            int offset=nextRandom(40);

                            if(nextRandom(2)<1) offset=-offset;

                            aimPoint.set(keeperA.target.x-offset,keeperA.target.y-(offset>>1));

                            viewPoint.set(keeperA.target.x-40,keeperA.target.y+20);

                            break;
                          }

                  default:
                      break;
                }

                centerView(viewPoint.x,viewPoint.y);

                rebuildSlots(slotObject.group,slotObject.index,false);

                break;
            }

        case 2:
            {
                g_redraw=true;

                // This drops back to state 1 next frame unless the ball has an owner. In that case
                // it stays in state 2 and the view follows that side's kick taker, so kickTakers
                // needs entries 0 and 1.
                m_State=1;
                ball.update(-1);

                if(g_clan1==g_Dir)  //the player's own side takes the kick
                {

                  // This moves the aim marker each frame along the same 2:1 slope. Clearing the
                  // low bit keeps the extra x exactly twice the extra y, e.g. g_toolbar 5 adds 14
                  // to x and 7 to y.
                  aimPoint.x+=10+(g_toolbar>>1<<1);
                  aimPoint.y+=5+(g_toolbar>>1);

                  // A keeper is updated only while the view is scrolled past plus or minus 223800
                  // or the keeper is in state 4.
                  if (world.scroll<-223800||keeperA.state==4)
                  {
                    keeperA.update(key);

                    // Once the marker passes 40 beyond the keeper's target it jumps back to 40
                    // before and 20 above it, so it keeps sweeping until the kick is taken.
                    if(aimPoint.x>keeperA.target.x+40)
                      aimPoint.set(keeperA.target.x-40,keeperA.target.y-20);

                    centerView(keeperA.target.x+10,keeperA.target.y);
                  }

                  if (world.scroll>223800||keeperB.state==4)
                  {
                    keeperB.update(key);

                    if(aimPoint.x>keeperB.target.x+40)
                      aimPoint.set(keeperB.target.x-40,keeperB.target.y-20);

                    centerView(keeperB.target.x-10,keeperB.target.y);
                  }

                }
                else
                {
                  if (world.scroll<-223800||keeperA.state==4)
                  {
                    aimPoint.set(keeperA.target.x,keeperA.target.y);
                    centerView(keeperA.target.x+10,keeperA.target.y);
                  }

                  if (world.scroll>223800||keeperB.state==4)
                  {
                      aimPoint.set(keeperB.target.x,keeperB.target.y);
                      centerView(keeperB.target.x-10,keeperB.target.y);
                  }
                }

                for(int i=0;i<10;i++)
                {
                  teamAPlayers[i].limit=500;
                  teamAPlayers[i].update(key);
                  teamBPlayers[i].limit=500;
                  teamBPlayers[i].update(key);
                }

                if(ball.owner!=null)
                {
                  m_State=2;

                  viewPoint.copyFrom(kickTakers[g_clan1].position);
                }

                break;
           }

           default:
             {

                g_redraw=true;

                centerView(viewPoint.x,viewPoint.y);

                byte result=ball.update(-1);

                if (world.scroll<-223800||keeperA.state==4)
                    keeperA.update(key);

                if (world.scroll>223800||keeperB.state==4)
                    keeperB.update(key);

                for(int i=0;i<10;i++)
                {
                  teamAPlayers[i].update(key);
                  teamBPlayers[i].update(key);
                }

                // A ball update of 0 ends the kick. cycle returns 1 and nothing is drawn on this
                // frame.
                if(result==0)
                {
                  statusText="";
                  return 1; //finished
                }

                break;
            }

        } //switch(m_State)

        if(repaint)
        {

          if(g_redraw)
          {

            g_redraw=false;

            switch(m_State)
            {
                case 0:
                  {
                    if(ball.owner!=null&&isInArea(ball.position))
                    {
                      drawBackground(graphics);
                      ball.draw(graphics);
                      drawAll(graphics);
                      break;
                    }

                    if(!getText(0, 5, -1, -1).equals(statusText))
                    {
                      drawBackground(graphics);
                      ball.draw(graphics);
                      drawAll(graphics);

                      if(mode==17) drawShootout(graphics);
                      else playMusic(3, 1);

                      drawHeader(graphics, getText(0, 5, -1, -1), 0, 1, 9, 0, 268595, 132, 20, 0, 0, false);
                    }

                  } break;

                case 1:
                  {
                    drawBackground(graphics);

                        if(g_clan1==g_Dir)
                        {
                          Point2D screenPoint=toScreen(viewPoint.x+MWX,viewPoint.y+MWY);

                          // Clip to the bounds of the spot ellipse. The full 132x176 window is
                          // restored before the aim marker is drawn.
                          graphics.setClip(screenPoint.x-10,screenPoint.y-5,20,10);

                          // CF swaps the outer and inner colours, so toggling it makes the spot
                          // marker flash.
                          if(CF==1)  graphics.setColor(0x000000);
                          else  graphics.setColor(0xffffff);

                          graphics.fillArc(screenPoint.x-10,screenPoint.y-5,20,10,0,360);

                          if(CF==0)  graphics.setColor(0x000000);
                          else graphics.setColor(0xffffff);

                          graphics.fillArc(screenPoint.x-4,screenPoint.y-2,8,4,0,360);

                        }

                        ball.draw(graphics);

                        drawAll(graphics);

                        if(g_clan1==g_Dir)
                        {
                          graphics.setClip(MWX,MWY,132,176);

                          graphics.setColor(0x000000);

                          Point2D screenPoint=toScreen(aimPoint.x+MWX,aimPoint.y+MWY);

                          graphics.fillRect(screenPoint.x-2,screenPoint.y-5,4,10);

                          graphics.setColor(0xffffff);

                          graphics.drawRect(screenPoint.x-2,screenPoint.y-5,4,10);

                        }
                       drawBottomLeftSprite(graphics);

                   break;
                 }


                 default:
                   {
                    drawBackground(graphics);
                    ball.draw(graphics);
                    drawAll(graphics);
                    drawBottomLeftSprite(graphics);

                    break;
                    }
                } //switch state

              } //if(g_redraw)
            } //if(repaint)

        return 0;

  } //function cycle(Graphics graphics)




  //-----------------------------------------------------------
  //  play loop
  //
  //
  //-----------------------------------------------------------

  static final int updatePlay(Graphics graphics,boolean repaint)
  {

    // Return 0 keeps play going; 1 and 2 end it. The keeper checks run after the ball check, so
    // they can replace a 2 with a 1.
    int temp0=0;


    switch(ball.update(-1))
    {
      case 0:
        {
          aimPoint.copyFrom(ball.position);
        } break;

      case 1:
      case 3:
      case 4:

         // Ball results 1, 3 and 4 end play unless the ball is held inside the area.
         if (!(ball.owner!=null&&isInArea(ball.position)))
            temp0 = 1;

         break;
      case 6:

         // Results 6 and 7 give 2 and play sound 5, except while the ball is in state 2.
         if(ball.state!=2)
          {
            temp0 = 2;

            playMusic(5, 1);
          }

         break;

      case 7:
         if(ball.state!=2)
          {
            temp0 = 2;
            playMusic(5, 1);
          }

         break;
      default:
         break;
    } //end of switch

    // Whenever the ball is not in state 0, activePlayer must be non-null.
    if (ball.state==0)
        centerView(aimPoint.x,aimPoint.y);
    else
        centerView(activePlayer.position.x,activePlayer.position.y);

    if (world.scroll<-223800||keeperA.state==4)
    {
        keeperA.update(key);

        // A keeper in state 0 while the ball is in state 2 ends play once its counter passes 500.
        if(ball.state==2&&keeperA.state==0)
          if (keeperA.counter>500) temp0 = 1;
    }

    if (world.scroll>223800||keeperB.state==4)
    {
        keeperB.update(key);

        if(ball.state==2&&keeperB.state==0)
          if (keeperB.counter>500) temp0 = 1;
    }

    // reset of variable at each loop
    aiThinking = false;

    for(int i=0;i<10;i++)
    {
        teamAPlayers[i].update(key);
        teamBPlayers[i].update(key);
    }

    drawBackground(graphics);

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

    return temp0;
  }

  //-----------------------------------------------------------
  //  shootout board: the kicks of both teams, five per page
  //
  //
  //-----------------------------------------------------------

  static final void drawShootout(Graphics graphics)
  {

    int left=MWX+4;
    int top=MWY+51-0-(frmtmpImg[27].getHeight()+1);
    int offsetX=0;
    int offsetY=0;

    graphics.setClip(MWX,MWY,132,176);

    graphics.setColor(0x000000);
    graphics.fillRect(left,top,124,85);

    graphics.setColor(0xffffff);
    graphics.drawRect(left,top,124,85);
    graphics.drawLine(left,top+42+0,left+124,top+42+0);

    if (g_toolbar%2==0)
    {
      drawText(graphics, getText(6, g_team1, -1, -1), left-MWX+2, top-MWY+42-7+1, 2, -1);
      drawText(graphics, getText(6, g_team2, -1, -1), left-MWX+2, top-MWY+85-7+1, 2, -1);
      drawImageFrame(graphics, 20, left-MWX+20-8, top-MWY+42-7-10-4, g_team1);
      drawImageFrame(graphics, 20, left-MWX+20-8, top-MWY+85-7-10-4, g_team2);
    }
    else
    {
      drawText(graphics, getText(6, g_team2, -1, -1), left-MWX+2, top-MWY+42-7+1, 2, -1);
      drawText(graphics, getText(6, g_team1, -1, -1), left-MWX+2, top-MWY+85-7+1, 2, -1);
      drawImageFrame(graphics, 20, left-MWX+20-8, top-MWY+42-7-10-4, g_team2);
      drawImageFrame(graphics, 20, left-MWX+20-8, top-MWY+85-7-10-4, g_team1);
    }

    graphics.setClip(MWX,MWY,132,176);

    int lastKick=0;
    int count=0;

    //first kick not taken yet
    for(int row=0;row<20;row++)
    {
        if(kickResults[row][0]==-1)
        {
            lastKick=row;
            break;
        }
    }

    // Step back from the first untaken kick to the last one taken. With six kicks taken the first
    // -1 is row 6, so lastKick is 5 and page 1 (rows 5 to 9) is shown. With none taken, or with no
    // -1 in all 20 rows, page 0 is shown.
    if(--lastKick<0) lastKick=0;

    int page=lastKick/5;

    int x=left+(frmtmpImg[20]!=null?44:5);

    // Each box is width/7 wide and boxes step by width/5. With image 20 that gives 11px boxes
    // every 16px, without it 17px boxes every 23px. Either way the fifth box stays inside the
    // 124px frame.
    int width=frmtmpImg[20]!=null?82:119;

    // This reads rows page*5 to page*5+4, so kickResults needs at least 20 rows. Column 0 always
    // fills the top row and column 1 the bottom row, whichever team the parity of g_toolbar puts
    // there. A -1 or any value other than 0 or 1 leaves an empty box.
    for(int row=page*5;row<page*5+5;row++)
    {
        switch(kickResults[row][0])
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

        switch(kickResults[row][1])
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

    drawFourthBottomLeftSprite(graphics);
}

  //-----------------------------------------------------------
  //  draws a bar of count cells, the first value cells filled
  //
  //
  //-----------------------------------------------------------

  static final void paintBar(Graphics graphics, int x, int y, int cellWidth, int height, int count, int value)
  {

      // The cell width is halved. With 14, cells step by 7px and each gets a 5px fill with a 1px
      // gap on each side. A value at or above count fills every cell; a value of 0 or below fills
      // none.
      int cell=cellWidth/2;

      graphics.setColor(0x000000);
      graphics.fillRect(MWX+x+4,MWY+y,cell*count,height);

      for(int i=0;i<count;i++)
      {

        if(value>i)
        {
          graphics.setColor(0xff0000);
          graphics.fillRect(MWX+x+i*cell+5,MWY+y+1,cell-2,height-2);

        }
        else
        {
          graphics.setColor(0x6b6b00);
          graphics.fillRect(MWX+x+i*cell+5,MWY+y+1,cell-2,height-2);
        }
      }
  }

  //-----------------------------------------------------------
  //  team choosing
  //
  //
  //-----------------------------------------------------------

    static final int selectTeam(Graphics graphics,boolean repaint)
  {
    if(m_State==1)
    {
          // m_State 1 is the entry frame: load image 33, ignoring any failure, and preselect the
          // team after g_team1, wrapping to 0.
          try { loadImg(33); }catch(Exception e){}

          //start next to the team already chosen
          if(g_team1==-1)
            g_selectedMenuIndex=0;
          else
          {
            g_selectedMenuIndex=(byte)(g_team1+1);

            if(g_selectedMenuIndex>=Texts.teamStats.length)
              g_selectedMenuIndex=0;

          }

          g_redraw=true;
    }
    else
    {

          // Key codes are MIDP game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) and number
          // keys ('2' 50, '4' 52, '5' 53, '6' 54, '8' 56).
          switch(popKey())
          {
            case -7:

                g_team1=-1;
                g_team2=-1;

                exitSelection();

                // Cancel returns -1, the same as an ordinary frame. Callers can tell them apart
                // only by g_team1 and g_team2 being reset and by exitSelection.
                return -1;

            case -6:
            case 8:
            case 53:

                playMusic(2, 1);

                m_State=0;

                return g_selectedMenuIndex;

            case 1:
            case 2:
            case 50:
            case 52:

                playMusic(1, 1);

                g_selectedMenuIndex--;

                // g_selectedMenuIndex is a byte, so Texts.teamStats.length must not exceed 127.
                if (g_selectedMenuIndex<0)
                  g_selectedMenuIndex=(byte)(Texts.teamStats.length-1);

                //skip the team already chosen
                if(g_team1==g_selectedMenuIndex)
                {
                    // A single extra step is enough, since only g_team1 is excluded. The wrap
                    // below covers stepping past index 0.
                    g_selectedMenuIndex--;
                }

                if(g_selectedMenuIndex<0)
                {
                g_selectedMenuIndex=(byte)(Texts.teamStats.length-1);
                }

                g_redraw=true;

                break;

            case 5:
            case 6:
            case 54:
            case 56:

                playMusic(1, 1);

                g_selectedMenuIndex++;

                if(g_selectedMenuIndex>=Texts.teamStats.length)
                g_selectedMenuIndex=0;

                if(g_team1==g_selectedMenuIndex)
                {
                  g_selectedMenuIndex++;
                }

                if(g_selectedMenuIndex>=Texts.teamStats.length)
                {
                  g_selectedMenuIndex=0;
                }

                g_redraw=true;

                break;

            default:
                break;
          }

    }//switch

      if(repaint&&g_redraw)
      {
        g_redraw=false;

        drawMenuBackground(graphics);

        int i=0;

        if(g_team1==-1)
            drawHeader(graphics, getText(2, 0, 0, -1), 2, 1, 9, 0, 268595, 132, 20, 0, 0, false);
        else
            drawHeader(graphics, getText(2, 0, 1, -1), 2, 1, 9, 0, 268595, 132, 20, 0, 0, false);

        int centerX=frmtmpImg[21].getWidth()>>1;

        frmtmpImg[21].getHeight();

        int i2=0;

        drawImageFrame(graphics, 21, 0, 20, -1);

        drawText(graphics, getText(6, g_selectedMenuIndex, -1, -1), 66, 21, 2, 1);

        drawImageFrame(graphics, 34, centerX-16, 41, g_selectedMenuIndex);

        int panelY=20+frmtmpImg[21].getHeight()+0+0;

        drawImageFrame(graphics, 21, 0, panelY, -1);

        // Rows sit at +17, +34 and +51, so the middle row falls on the vertical centre of the
        // panel.
        int rowY=panelY+(frmtmpImg[21].getHeight()/2-34);

        //widest label
        int labelWidth=textWidth(getText(2, 0, 2, -1),7);
        int width2=textWidth(getText(2, 0, 3, -1),7);
        if(labelWidth<width2) labelWidth=width2;

        int width3=textWidth(getText(2, 0, 4, -1),7);
        if(labelWidth<width3) labelWidth=width3;

        // Labels end 2px left of the centre and the bars start at the centre, so both columns line
        // up whatever the label widths.
        drawText(graphics, getText(2, 0, 2, -1), centerX-labelWidth-2,rowY+17,2,-1);
        drawText(graphics, getText(2, 0, 3, -1), centerX-labelWidth-2,rowY+34,2,-1);
        drawText(graphics, getText(2, 0, 4, -1), centerX-labelWidth-2,rowY+51,2,-1);

        //bars of the team's attributes
        paintBar(graphics,centerX,rowY+17-3,14,10,5,Texts.teamStats[g_selectedMenuIndex][0]);
        // The teamStats values are cell counts out of 5.
        paintBar(graphics,centerX,rowY+34-3,14,10,5,Texts.teamStats[g_selectedMenuIndex][1]);
        paintBar(graphics,centerX,rowY+51-3,14,10,5,Texts.teamStats[g_selectedMenuIndex][2]);

        }

        return -1;

   } //function int selectTeam(Graphics graphics,boolean repaint)

}  //class cGame
