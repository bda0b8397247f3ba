import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class cGame extends Canvas implements Runnable, PlayerListener {
  static Liga league;
  static cGame instance;
  static byte state;
  static byte prevState;
  static byte mode;
  static Random random = null;
  static boolean[] settings;
  static int counter;
  static Image[] images;
  static int value = 0;
  static boolean repaintEnabled = true;
  static Player player;
  static int currentTrack = -1;
  static boolean repaintNeeded = true;
  static byte menuPhase = 0;
  static byte menuCursor = 0;
  static short screenWidth = -1;
  static short screenHeight = -1;
  static short originX;
  static short originY;
  static short frameTime;
  static short animCounter;
  static short[] animation;
  static byte menuPage = -1;
  static byte linkMode = 0;
  static short bottomSpriteY = -1;
  static short bottomSpriteX = -1;
  static short midSpriteY = -1;
  static short midSpriteX = -1;
  static short rightSpriteY = -1;
  static short rightSpriteX = -1;
  static byte musicPlaying = 0;
  static short dialogTimer = 0;
  static short pendingEvent = -1;
  static short pendingArg = -1;
  static String statusText = "";

  /**
   * Draws a frame of the given image at a position relative to the screen origin,
   * clipped to the 132x176 play area.
   */
  static final void drawSprite(Graphics g, int id, int x, int y, int frame) {
    x += originX;
    y += originY;

    if (images[id] == null) {
      return;
    }

    switch (id) {
      case 0:
      case 1:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
        g.setClip(originX, originY, 132, 176);
        // This centers the image in the 132x176 area. For example, a 100x60 image lands at (x+16,
        // y+58).
        g.drawImage(images[id], x + (66 - (images[id].getWidth() >> 1)), y
            + (88 - (images[id].getHeight() >> 1)), 0);
        break;
      case 2: // background
        if (images[id] != null) {
          g.setClip(originX, originY, 132, 176);
          g.drawImage(images[id], x + (66 - (images[id].getWidth() >> 1)), y, 0);
        } else {
          drawBackground(g);
        }
        break;
      case 3: // arrows
        {
          int clipWidth = 25;
          int clipHeight = 25;
          int clipX = x;
          int clipY = y;

          // This shrinks the clip to where the cell overlaps the 132x176 play area, so nothing
          // spills outside it when the sprite sits at an edge.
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
          // The arrow sheet holds 25x25 cells, four per column: frame>>2 picks the column and
          // frame%4 the row. For example, frame 3 shifts the image up 75 px (column 0, row 3).
          g.drawImage(images[id], x - ((frame >> 2) * 25), y - ((frame % 4) * 25), 0);
        }
        break;
      case 9:
        {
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
          g.drawImage(images[id], imageX, y - (frame * 17), 0);
        }
        break;
      case 11:
        {
          int clipWidth = 80;
          // With frame -1 the whole 80x80 image is shown. Otherwise one 40 px tall strip is shown.
          int clipHeight = frame == -1 ? 80 : 40;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = 80 - (originX - clipX);
            clipX = originX;
          }

          if (clipY < originY) {
            // This subtracts from the current height, so it works for both the 80 and 40 px cases.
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
          // The sheet is five 56x35 cells wide. For example, frame 7 is column 2, row 1, so the
          // image shifts by (112, 35).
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
          // This is the same five-wide layout with 16x10 cells. For example, frame 7 shifts the
          // image by (32, 10).
          g.drawImage(images[id], x - ((frame % 5) * 16), y - ((frame / 5) * 10), 0);
        }
        break;
      case 25:
        {
          // animation: [0] frame, [1] frame count, [2] elapsed time,
          // [3] frame duration, [4] loops done, [5] loop count
          if (animation[4] < animation[5]) {
            animation[2] += frameTime;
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
          // Cells are 16x16 and stacked two per column. For example, frame 3 is column 1, row 1,
          // so the image shifts by (16, 16).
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
          // The sheet is five 33x39 cells wide. For example, frame 6 is column 1, row 1, so the
          // image shifts by (33, 39).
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
  static final void drawSpriteWithOffset(Graphics g, int id, int frame, int direction, Point2D imgSize, Point2D imgOffset) {
    Point2D pos = worldToScreen(frame, direction);
    pos.x += originX;
    pos.y += originY;

    int posX = pos.x - (imgSize.x >> 1);
    int imgWidth = imgSize.x;
    int posY = pos.y - (imgSize.y >> 1);
    int imgHeight = imgSize.y;

    if (images[id] == null) {
      return;
    }

    // The method draws nothing when the cell lies wholly outside the play area.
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
    // The image is placed from the unclipped position, so clipping never shifts it. imgOffset
    // picks the region of the sheet to show.
    g.drawImage(images[id], pos.x - (imgSize.x >> 1) - imgOffset.x, pos.y - (imgSize.y >> 1) - imgOffset.y, 0);
  }

  static final void drawClippedSprite(Graphics g, int id, int x, int y, int x2, int x3, int time) {
    x += originX;
    y += originY;

    switch (id) {
      case 6:
        {
          int clipWidth = x3;
          // When linkMode is non-zero the strip is 14 px tall and image 8 is used in place of
          // image 6.
          int clipHeight = 11 + (linkMode == 0 ? 0 : 3);
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = x3 - (originX - clipX);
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

          g.drawImage(images[(linkMode == 0) ? id : 8], x - time, y, 0);
        }
        break;
      case 7:
        {
          int clipWidth = x3;
          int clipHeight = 7;
          int clipX = x;
          int clipY = y;

          if (clipX < originX) {
            clipWidth = x3 - (originX - clipX);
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

          g.drawImage(images[id], x - time, y, 0);
        }

        break;
      default:
        break;
    }

    // This restores the full play-area clip for later draws.
    g.setClip(originX, originY, 132, 176);
  }

  static final void drawBackground(Graphics g) {
    // If images are not loaded yet, the screen is only filled with the plain color.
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

  static final void drawListMarker(Graphics g, int elementNum, int listHeight) {
    g.setClip(originX, originY, 132, 176);

    g.setColor(0x1A5C7B);

    // Row height is 176/listHeight in integer division. For example, with listHeight 8 each row is
    // 22 px, and element 2 starts at y 48 and fills down to y 175.
    g.fillRect(originX, originY + elementNum * (176 / listHeight) + 4, 131, 176
        - (elementNum * (176 / listHeight) + 5));

    g.setColor(0xFFFFFF);

    g.drawRect(originX, originY + elementNum * (176 / listHeight) + 4, 131, 176
        - (elementNum * (176 / listHeight) + 5));
  }

  static final void drawBottomLeftSprite(Graphics g) {
    try {
      // The position is computed on the first draw, with -1/-1 marking it as not computed yet. If
      // image 29 is missing, the exception is swallowed, nothing is drawn and the position stays
      // unset, so it is computed again on the next draw.
      if ((bottomSpriteY == -1) && (bottomSpriteX == -1)) {
        bottomSpriteY = (short) (176 - images[29].getHeight() - 1);
        bottomSpriteX = 1;
      }

      drawSprite(g, 29, bottomSpriteX, bottomSpriteY, -1);
    }
    catch (Exception e) {
    }
  }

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

  public final void hideNotify() {
    try {
      // The game pauses into state 12 only when it is hidden during state 11 in mode 8.
      if ((state != 11) || (cGame.mode != 8)) {
        return;
      }

      repaintNeeded = true;
      setState((byte) 12);
      clearKeys();
    }
    catch (Exception e) {
    }
  }

  public final void paint(Graphics g) {
    try {
      // Exceptions are swallowed here so a failing draw does not propagate out of the platform's
      // paint call.
      drawScreen(g, repaintEnabled);
    }
    catch (Exception e) {
    }
  }

  static final void loadMusic(int i) throws Exception {
    String s = "/res/s";

    s = s + i;
    s = s + ".mid";
    // For example, track 3 loads "/res/s3.mid". The class is used only to reach
    // getResourceAsStream with an absolute path.
    player = Manager.createPlayer("m".getClass().getResourceAsStream(s), "audio/midi");
    // Each track plays once. playerUpdate clears musicPlaying when it ends.
    player.setLoopCount(1);
    player.prefetch();
    player.addPlayerListener(instance);
  }

  static final void stopMusic(int j) throws Exception {
    if (player != null) {
      player.stop();
      player.close();
      player = null;
      // This asks for the closed player's memory to be reclaimed before the next track is loaded.
      System.gc();
    }
  }

  static final void playMusic(int i, int j) {
    try {
      // Music starts only when enabled in settings[0], and only if nothing is playing or the
      // current track is 0.
      if (((musicPlaying == 0) || (cGame.currentTrack == 0)) && settings[0]) {
        if (cGame.currentTrack != i) // a different track is asked for
        {
          stopMusic(-1);
          loadMusic(i);
        }
        else {
          player.stop();
        }

        player.start();
        cGame.currentTrack = i;
        musicPlaying = 1;
      }
    }
    catch (Exception e) {
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData) {
    // Clearing the flag lets the next playMusic call start a track again.
    if ((event == "stopped") || (event == "endOfMedia")) {
      musicPlaying = 0;
    }
  }

  static final void setState(byte newState) {
    repaintNeeded = true;
    // Only setState records the previous state. revertState leaves prevState unchanged, so calling
    // it twice stays on the same state.
    prevState = state;
    state = newState;
    menuPhase = 0;
    menuCursor = 0;
    animCounter = 0;

    // States -1 and 0 load no texts. A failed text load is ignored and leaves the new state in
    // place.
    if ((state != -1) && (state != 0)) {
      try {
        splitDynamicTexts(readTileMapString(state));
      }
      catch (Exception e) {
      }
    }
  }

  static final void revertState() {
    repaintNeeded = true;
    state = prevState;
    menuPhase = 0;
    menuCursor = 0;
    animCounter = 0;

    if ((state != -1) && (state != 0)) {
      try {
        splitDynamicTexts(readTileMapString(state));
      }
      catch (Exception e) {
      }
    }
  }

  static final void resetProgress() {
    dialogTimer = 0;
    pendingEvent = -1;
    pendingArg = -1;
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

    // The bar is set up on the first call after resetProgress, or whenever pendingArg is negative.
    // The step is 112/s. For example, s = 8 gives a step of 14. An s of 0 throws, and an s above
    // 112 gives a step of 0.
    if ((pendingArg == -1 && pendingEvent == -1) || (pendingArg < 0)) {
      dialogTimer = 0;
      pendingArg = 112; // 132 - 2 * 10
      pendingEvent = (short) (pendingArg / s);
    }

    if (entireScreen) {
      g.setColor(0x8AB9D0);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // In menu phase 1 of state 0 the label is drawn with the platform font, and menuPage is set to
    // 7.
    if ((state == 0) && (menuPhase == 1)) {
      menuPage = 7;
      g.setColor(0xFFFFFF);
      g.drawString(info, originX + 66 - 20, originY + 136, Graphics.TOP | Graphics.LEFT);
    }
    else {
      drawText(g, info, 66, 136, 0, 1);
    }

    g.setColor(0x1A5C7B);
    g.drawRect(10 + originX, 156 + originY, 112, 10);

    dialogTimer += pendingEvent;
    // The bar grows by one step per call, before drawing. For example, with a step of 14 the fill
    // is 11 px wide on the first call and 109 px after 8 calls, which fits inside the 112 px
    // frame.
    g.fillRect(12 + originX, 159 + originY, dialogTimer - 3, 5);
  }

  static final int drawTextButton(Graphics g, String s, int height, int align, int cardId, int charId, int alignColor, int buttonWidth, int buttonHeight, int buttonX,
                                  int buttonY, boolean showArrows) {
    int h;

    statusText = s;
    g.setClip(originX, originY, 132, 176);

    // This holds only when both height and charId are 0. linkMode is reset to 0 before returning,
    // so it is 1 only while this button is drawn.
    if (((height == 0) && (charId == height))) {
      linkMode = 1;
    }

    // Draw the button background
    if (images[cardId] != null) {
      drawSprite(g, cardId, buttonX, buttonY, charId);
    }
    else {
      g.setColor(alignColor);
      g.fillRect(originX + buttonX, originY + buttonY, buttonWidth, buttonHeight);
      g.setColor(0);
      g.drawRect(originX + buttonX, originY + buttonY, buttonWidth, buttonHeight);
    }

    // Vertical offset that centers the text in the button
    h = (buttonHeight - (7)) / 2;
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
        short arrowY = (short) ((buttonHeight) / 2);

        if ((buttonHeight % 2) == 1) {
          arrowY++;
        }

        // This centers the 25 px arrow cell on the button. For example, a 20 px button gives 10 -
        // 13 = -3.
        arrowY = (short) ((arrowY - 12) - 1);

        // Frames 3 and 2 pick the left and right arrow cells from the arrow sheet.
        drawSprite(g, 3, buttonX, buttonY + arrowY, 3);
        drawSprite(g, 3, buttonX + buttonWidth - 25, buttonY + arrowY, 2);
      }
    }

    if (s.length() > 0) {
      switch (align) {
        case 0:
          drawText(g, s, buttonX, buttonY + h, 2, align);
          break;

        case 1:
          drawText(g, s, (buttonX + buttonWidth) / 2, buttonY + h, 2, align);
          break;

        case 2:
          drawText(g, s, buttonX + buttonWidth, buttonY + h, 2, align);
          break;

        default:
          break;
      }
    }

    linkMode = 0;

    // The caller receives the vertical offset used to center the text.
    return h;
  }

  public static final void drawScreen(Graphics g, boolean canvasRepaint) throws Exception {
    switch (state) {
      // State 11 has its own drawing path. All other states share paintScreen.
      case 11:
        drawScreen2(g, canvasRepaint);
        break;
      default:
        paintScreen(g, canvasRepaint);
        break;
    }
  }
}
