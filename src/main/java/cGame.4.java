import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class cGame
extends Canvas
implements Runnable, PlayerListener {
    static Liga league;
    static cGame game;
    /**
     * Screen id; each value selects one case in paintScreen.
     */
    static byte state;
    static byte subState;
    static byte mode;
    /**
     * In state 0, 0 selects the first-launch path; -2 is set before re-entering loading.
     */
    static byte prevState = 0;
    static Point2D point;
    static Random random = null;
    static boolean[] boolSettings;
    static int[] intValues;
    static int intValue;
    static Image[] images;
    static int count = 0;
    static boolean repaintNeeded = true;
    /**
     * Call counter for the current screen; see paintScreen for the cap at 10.
     */
    static byte menuPhase = 0;
    static byte menuCursor = 0;
    static short screenWidth = -1;
    static short screenHeight = -1;
    static byte gameTypeChoice = -1;
    static boolean soundOn = true;
    static cWorld world = null;
    static boolean aiThinking;
    /**
     * -1 hides the second row in state 3.
     */
    static byte levelIndex = -1;
    static boolean hasSave;

    /**
     * Runs one step of the current screen per call and then draws it. Input and loading run on
     * every call; screen drawing happens only when paramBoolean is set and repaintNeeded is true.
     * Every branch that calls setState returns at once, so nothing is drawn for the old state in
     * that call.
     */
    public static final void paintScreen(Graphics paramGraphics, boolean paramBoolean)
    throws Exception {
        // menuPhase counts calls since it was last cleared and stops at 10. Each screen treats
        // phase 1 as its first frame. State 0 uses phases 1 to 7 as one loading step per call, and
        // states 1 and 8 move menuPhase themselves.
        if (menuPhase < 10)
        {
            menuPhase += 1;
        }

        switch (state)
        {

            // prevState == 0 selects the first-launch path: splash images, pauses and the yes/no
            // prompt. Any other value, such as the -2 set from states 3 and 12, frees the level,
            // shows only progress bars and ends in state 1.
            case 0:
                switch (menuPhase)
                {
                    case 1:
                        resetProgress();
                        repaintNeeded = true;
                        break;

                    case 2:
                        repaintNeeded = true;
                        if (prevState == 0)
                        {
                            initImages();
                            ensureImageLoaded(5);
                        }
                        break;

                    case 3:
                        if (prevState == 0)
                        {
                            loadTileMapIndex();
                            writeRecord(getRecordIndex(state));
                        }
                        else freeLevel(true, true);

                        repaintNeeded = true;
                        break;

                    case 4:
                        if (prevState == 0)
                        {
                            loadStringIndex();
                        }

                        repaintNeeded = true;
                        break;

                    case 5:
                        if (prevState == 0)
                        {
                            try
                            {
                                // Blocks the calling thread for 1 s before the first splash image
                                // is loaded and drawn in this same call.
                                Thread.sleep(1000L);
                            }
                            catch (Exception localException4) {}
                            ensureImageLoaded(0);
                            ensureImageLoaded(27);
                            ensureImageLoaded(28);
                            ensureImageLoaded(29);
                        }

                        ensureImageLoaded(3);

                        if (prevState == 0)
                        {
                            ensureImageLoaded(9);
                            ensureImageLoaded(10);
                        }

                        repaintNeeded = true;
                        break;

                    case 6:
                        if (prevState == 0)
                        {
                            try
                            {
                                // Blocks the calling thread for 2 s while the previous call's
                                // sprite 0 stays on screen. Only after that is image 0 released
                                // and image 1 loaded.
                                Thread.sleep(2000L);
                            }
                            catch (Exception localException5) {}
                            releaseImage(0);
                            ensureImageLoaded(1);
                        }

                        // Holds boolSettings[0] aside while initSave() runs. On the reload path,
                        // phase 7 writes it back and clears aiThinking. If boolSettings is still
                        // null at this point, false is kept.
                        if (boolSettings != null)
                        {
                            aiThinking = boolSettings[0];
                        }
                        else
                        {
                            aiThinking = false;
                        }

                        initSave();
                        repaintNeeded = true;
                        break;

                    case 7:
                        repaintNeeded = false;
                        if (!repaintNeeded)
                        {
                            try
                            {
                                // Keeps sprite 1, drawn on the previous call, on screen for 2 s
                                // before it is released.
                                Thread.sleep(2000L);
                            }
                            catch (Exception localException6) {}

                            releaseImage(1);
                            ensureImageLoaded(2);

                            ensureImageLoaded(21);

                            // The first-launch prompt opens with the second option highlighted.
                            menuCursor = 1;

                            if (prevState != 0)
                            {
                                setState((byte) 1);

                                // The reload path goes straight to the main menu. prevState is
                                // cleared so that the next entry into state 0 takes the
                                // first-launch path again.
                                prevState = 0;

                                boolSettings[0] = aiThinking;
                                aiThinking = false;
                                return;
                            }

                            repaintNeeded = true;
                        }
                        break;

                    default:
                        // popKey() mixes Canvas game actions (UP=1, LEFT=2, RIGHT=5, DOWN=6,
                        // FIRE=8) with keypad characters and the raw codes -6 and -7. Every screen
                        // treats -6, FIRE and '5' as confirm, UP/LEFT/'2'/'4' as previous, and
                        // RIGHT/DOWN/'6'/'8' as next.
                        switch (popKey())
                        {

                            case -6:
                            case 8:
                            case '5':
                                // Cursor 0 stores true in boolSettings[0] and cursor 1 stores
                                // false. Both then go to the main menu with prevState cleared.
                                if (menuCursor == 0)
                                {
                                    boolSettings[0] = true;
                                }
                                else
                                {
                                    boolSettings[0] = false;
                                }

                                setState((byte) 1);

                                prevState = 0;
                                return;

                            case 1:
                            case 2:
                            case '2':
                            case '4':
                                menuCursor = 0;
                                repaintNeeded = true;
                                break;

                            case 5:
                            case 6:
                            case '6':
                            case '8':
                                menuCursor = 1;
                                repaintNeeded = true;
                                break;
                        }
                        break;
                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;
                    switch (menuPhase)
                    {

                        case 1:
                            drawProgressBar(paramGraphics, 8, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        case 2:
                            drawProgressBar(paramGraphics, 8, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        case 3:
                            if ((prevState == 0) || (prevState != 0))
                            {
                                drawProgressBar(paramGraphics, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 4:
                            if ((prevState == 0) || (prevState != 0))
                            {
                                drawProgressBar(paramGraphics, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 5:
                            if (prevState == 0)
                            {
                                paramGraphics.setClip(0, 0,
                                        screenWidth, screenHeight);

                                paramGraphics.setColor(16777215);
                                paramGraphics.fillRect(0, 0,
                                        screenWidth, screenHeight);
                                drawSprite(paramGraphics, 0, 0, 0, 0);
                            }
                            else
                            {
                                drawProgressBar(paramGraphics, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        case 6:
                            if (prevState == 0)
                            {
                                paramGraphics.setClip(0, 0,
                                        screenWidth, screenHeight);
                                paramGraphics.setColor(0);
                                paramGraphics.fillRect(0, 0,
                                        screenWidth, screenHeight);
                                drawSprite(paramGraphics, 1, 0, 0, 0);
                            }
                            else
                            {
                                drawProgressBar(paramGraphics, 8, 0,
                                        true, getText(4, 2, -1, -1));
                            }
                            break;

                        default:
                            if (prevState == 0)
                            {
                                drawBackground(paramGraphics);

                                drawTextButton(paramGraphics, getText(3, 0, 0, -1), 2, 1,
                                        9, 0, 268595, 132, 20, 0, 0, true);

                                drawSprite(paramGraphics, 21, 0, 20, -1);

                                // The first row sits half the height of sprite 21 below y 20, less
                                // one row. A 136-pixel sprite gives 20 + 68 - 20 = 68. If the
                                // image is missing, the fallback of 68 gives the same y.
                                int i = 20 + ((images[21] == null ? 68 : images[21].getHeight() / 2) - 20);

                                // Rows are empty buttons with the label drawn separately. The
                                // returned offset is added to the row y to place the label.
                                // 7039744 colors the selected row and 1917540 the others.
                                int offset = drawTextButton(paramGraphics, "", 0, 1, 9,
                                        menuCursor == 0 ? 2 : 1,
                                        menuCursor == 0 ? 7039744 : 1917540, 132, 20,
                                        0, i, false);

                                drawText(paramGraphics, getText(3, 0, 1, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 0)
                                {
                                    // Places the marker sprite 12 pixels above the middle of the
                                    // 20-pixel row (i + 10).
                                    drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                                }

                                i += 20;

                                offset = drawTextButton(paramGraphics, "", 0, 1, 9,
                                        menuCursor == 1 ? 2 : 1,
                                        menuCursor == 1 ? 7039744 : 1917540, 132, 20,
                                        0, i, false);

                                drawText(paramGraphics, getText(3, 0, 2, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 1)
                                {
                                    drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                                }
                            }
                            break;
                    }
                }
                break;

            case 1:
                if (menuPhase == 1)
                {
                    playMusic(0, 1);

                    ensureImageLoaded(2);
                    ensureImageLoaded(3);

                    mode = 0;
                    menuCursor = 0;
                    repaintNeeded = true;
                }
                else
                {
                    if (menuPhase >= 10)
                    {
                        // Once menuPhase reaches 10, the main menu keeps counting it up by one per
                        // call. menuPhase is a byte, so past 127 the count wraps to -128 and
                        // climbs back through the increment at the top of the method.
                        menuPhase += 1;
                    }
                    if (menuPhase >= 80)
                    {
                        repaintNeeded = true;
                        if (menuPhase == 160)
                        {
                            playMusic(0, 1);
                        }
                        // -10000 is what popKey() returns when no key is waiting. From phase 80
                        // on, any key only resets the count to 10; the key is used up and does not
                        // move the cursor.
                        if (popKey() != -10000)
                        {
                            menuPhase = 10;
                        }
                    }
                    else
                    {
                        switch (popKey())
                        {

                            // Back on the main menu goes to state 10, the same target as row 4.
                            case -7:
                                setState((byte) 10);
                                return;

                            case -6:
                            case 8:
                            case '5':
                                playMusic(2, 1);
                                // Main menu rows map to states: row 0 to 2, row 1 to 6, row 2 to
                                // 5, row 3 to 9 and row 4 to 10.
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

                            case 1:
                            case 2:
                            case '2':
                            case '4':
                                playMusic(1, 1);
                                // The five rows, 0 to 4, wrap around in both directions.
                                menuCursor -= 1;

                                if (menuCursor < 0)
                                {
                                    menuCursor = 4;
                                }

                                repaintNeeded = true;
                                break;

                            case 5:
                            case 6:
                            case '6':
                            case '8':
                                playMusic(1, 1);
                                menuCursor += 1;

                                if (menuCursor >= 5)
                                {
                                    menuCursor = 0;
                                }

                                repaintNeeded = true;
                                break;
                        }
                    }
                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    drawTextButton(paramGraphics, getText(3, 1, 0, -1), 0, 1, 9,
                            0, 268595, 132, 20, 0, 0, true);

                    drawSprite(paramGraphics, 21, 0, 20, -1);

                    // Five rows of 17 pixels begin at 20 + h/2 - 42. A 136-pixel sprite gives rows
                    // at 46, 63, 80, 97 and 114. If the image is missing, the first row is at 25.
                    int i = 20 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 42);

                    int offset = drawTextButton(paramGraphics, "", 0, -1, 10,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 1, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 10,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 1, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 10,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 1, 3, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 2)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 10,
                            menuCursor == 3 ? 2 : 1,
                            menuCursor == 3 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 1, 4, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 3)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 8 - 12, 5);
                    }

                    i += 17;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 10,
                            menuCursor == 4 ? 2 : 1,
                            menuCursor == 4 ? 7039744 : 1917540, 132, 17, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 1, 5, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 4)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 8 - 12, 5);
                    }

                    // This needs images[21] to be non-null. A second copy of the sprite is drawn
                    // right below the first, and the description text starts 20 pixels below its
                    // top.
                    int infoTop = 20 + images[21].getHeight() + 0;
                    drawSprite(paramGraphics, 21, 0, infoTop, -1);

                    infoTop += 20;
                    // Texts 6 to 10 describe rows 0 to 4, one per cursor position.
                    drawWrappedText(paramGraphics, getText(3, 1, 6 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 2:
                if (menuPhase == 1)
                {
                    menuCursor = 0;
                    mode = 0;
                    repaintNeeded = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 1);
                            return;

                        case -6:
                        case 8:
                        case '5':
                            playMusic(2, 1);
                            switch (menuCursor)
                            {

                                case 0:
                                    // gameTypeChoice keeps the confirmed row, 0 to 2. Row 0 goes
                                    // on to state 3, and rows 1 and 2 go straight to state 11.
                                    gameTypeChoice = menuCursor;
                                    setState((byte) 3);
                                    return;

                                case 1:
                                    gameTypeChoice = menuCursor;
                                    setState((byte) 11);
                                    return;

                                case 2:
                                    gameTypeChoice = menuCursor;
                                    setState((byte) 11);
                                    return;
                            }

                            break;

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 2;
                            }

                            repaintNeeded = true;
                            break;

                        case 5:
                        case 6:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor >= 3)
                            {
                                menuCursor = 0;
                            }

                            repaintNeeded = true;
                            break;
                    }

                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    drawTextButton(paramGraphics, getText(3, 2, 0, -1), 0, 1, 10,
                            0, 0, 132, 17, 0, 0, true);

                    drawSprite(paramGraphics, 21, 0, 20, -1);

                    int i = 20 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 30);

                    int offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 2, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 2, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 2, 3, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 2)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    int infoTop = 20 + images[21].getHeight() + 0;
                    drawSprite(paramGraphics, 21, 0, infoTop, -1);

                    infoTop += 20;
                    // Texts 4 to 6 describe rows 0 to 2.
                    drawWrappedText(paramGraphics, getText(3, 2, 4 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 3:
                switch (menuPhase)
                {
                    case 1:
                        resetProgress();
                        mode = 0;
                        repaintNeeded = true;
                        break;

                    case 2:
                        // initSave() runs before levelIndex is read, so the choice of rows shown
                        // reflects the loaded save.
                        initSave();

                        // levelIndex == -1 means only row 0 is offered, so the cursor starts
                        // there.
                        if (levelIndex == -1)
                        {
                            menuCursor = 0;
                        }
                        else
                        {
                            menuCursor = 1;
                        }

                        repaintNeeded = true;
                        break;

                    default:
                        switch (popKey())
                        {

                            case -7:
                                setState((byte) 1);
                                return;

                            case -6:
                            case 8:
                            case '5':
                                playMusic(2, 1);
                                // Row 0 clears levelIndex and sets hasSave to true. Row 1 keeps
                                // levelIndex and sets prevState to -2 and hasSave to false. Both
                                // go to state 11.
                                if (menuCursor == 0)
                                {
                                    levelIndex = -1;
                                    hasSave = true;
                                    setState((byte) 11);
                                    return;
                                }

                                prevState = -2;
                                hasSave = false;
                                setState((byte) 11);
                                return;

                            case 1:
                            case 2:
                            case '2':
                            case '4':
                                playMusic(1, 1);
                                // With a single row the cursor is pinned to 0. Otherwise it wraps
                                // between 0 and 1.
                                if (levelIndex == -1)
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

                                repaintNeeded = true;
                                break;

                            case 5:
                            case 6:
                            case '6':
                            case '8':
                                playMusic(1, 1);
                                if (levelIndex == -1)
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

                                repaintNeeded = true;
                                break;
                        }
                        break;
                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;
                    switch (menuPhase)
                    {

                        case 1:
                            drawProgressBar(paramGraphics, 2, 0, true,
                                    getText(4, 2, -1, -1));
                            break;

                        default:
                        {
                            drawBackground(paramGraphics);

                            drawTextButton(paramGraphics, getText(3, 3, 0, -1), 2, 1,
                                    9, 0, 0, 132, 20, 0, 0, true);

                            drawSprite(paramGraphics, 21, 0, 20, -1);

                            int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                            int offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                                    menuCursor == 0 ? 2 : 1,
                                    menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                                    i, false);

                            drawText(paramGraphics, getText(3, 3, 1, -1), 66, i + offset, 0, 1);
                            if (menuCursor == 0)
                            {
                                drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                            }

                            // The second row is drawn only when levelIndex is not -1, which
                            // matches the cursor rules above.
                            if (levelIndex != -1)
                            {
                                i += 20;
                                offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                                        menuCursor == 1 ? 2 : 1,
                                        menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                                        i, false);

                                drawText(paramGraphics, getText(3, 3, 2, -1), 66, i + offset, 0, 1);
                                if (menuCursor == 1)
                                {
                                    drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                                }

                            }

                            int infoTop = 20 + images[21].getHeight() + 0;
                            drawSprite(paramGraphics, 21, 0, infoTop, -1);

                            infoTop += 20;
                            drawWrappedText(paramGraphics, getText(3, 3, 3 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                            break;
                        }
                    }
                }
                break;

            case 5:
                if (menuPhase == 1)
                {
                    repaintNeeded = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            revertState();
                            return;

                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case '5':
                        case '6':
                        case '8':
                            menuCursor += 1;

                            // menuCursor is the page number, and page p shows text p + 1, with
                            // text 0 as the title. With getDynamicTextCount() of 5, pages 0 to 3
                            // are shown, and moving forward from page 3 leaves through
                            // revertState().
                            if (menuCursor >= getDynamicTextCount() - 1)
                            {
                                playMusic(2, 1);
                                revertState();
                                return;
                            }

                            playMusic(1, 1);
                            repaintNeeded = true;
                            break;

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            // Going back stops at the first page instead of wrapping.
                            if (menuCursor < 0)
                            {
                                menuCursor = 0;
                            }

                            repaintNeeded = true;
                            break;
                    }

                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    int i = 0;

                    drawTextButton(paramGraphics, getText(3, 5, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    i += 20;
                    // With sprite 21 the text starts at y 27. Without it, a list marker is drawn
                    // and the text starts at y 51.
                    if (images[21] != null)
                    {
                        drawSprite(paramGraphics, 21, 0, 20, -1);
                        i += 7;
                    }
                    else
                    {
                        drawListMarker(paramGraphics, 2, 10);
                        i = 51;
                    }

                    String str = getText(3, 5, menuCursor + 1, -1);
                    // Text with no '&' is drawn as one wrapped block starting at y i.
                    if (str.indexOf("&") == -1)
                    {
                        drawWrappedText(paramGraphics, str, 20, i, 132, 2, 1);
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
                        // out of paintScreen.
                        j += Integer.parseInt(str.substring(0, str.indexOf("%")));

                        int m = Integer.parseInt(str.substring(str.indexOf("%") + 1, str.indexOf("$")));
                        if (m == -1)
                        {
                            // A wrapped segment sets the running y to the value drawWrappedText
                            // returns. A fixed-x segment moves it down 8 pixels.
                            j = drawWrappedText(paramGraphics, str.substring(str.indexOf("$") + 1, k), 20, j, screenWidth, 2, 1);
                        }
                        else
                        {
                            drawText(paramGraphics, str.substring(str.indexOf("$") + 1, k), m, j, 2, -1);
                            j += 8;
                        }

                        // Anything after the last '&' is never drawn.
                        str = str.substring(k + 1, str.length());
                    }
                }
                break;

            case 6:
                if (menuPhase == 1)
                {
                    repaintNeeded = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            // Back goes to state 12 when a world exists and to the main menu
                            // otherwise.
                            if (world == null)
                            {
                                setState((byte) 1);
                                return;
                            }

                            setState((byte) 12);
                            return;

                        case -6:
                        case 8:
                        case '5':
                            playMusic(2, 1);
                            // repaintNeeded is set before the return, so the toggled value is
                            // drawn on the next call.
                            repaintNeeded = true;
                            switch (menuCursor)
                            {

                                case 0:
                                    // Row 0 flips boolSettings[0] in place. Row 1 opens state 8.
                                    boolSettings[0] = !boolSettings[0];
                                    return;

                                case 1:
                                    setState((byte) 8);
                                    return;

                                default:
                                    return;
                            }

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 1;
                            }

                            repaintNeeded = true;
                            break;

                        case 5:
                        case 6:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor > 1)
                            {
                                menuCursor = 0;
                            }

                            repaintNeeded = true;
                            break;
                    }

                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    drawTextButton(paramGraphics, getText(3, 6, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    drawSprite(paramGraphics, 21, 0, 20, -1);

                    int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                    int offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 6, 3, -1), 22, i + offset, 0, -1);

                    // The value, text 1 for true and text 2 for false, is drawn at x 128 on the
                    // same row as the label at x 22.
                    drawText(paramGraphics, getText(3, 6, boolSettings[0] ? 1 : 2, -1), 128, i + offset, 2, 2);
                    if (menuCursor == 0)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 6, 5, -1), 22, i + offset, 0, -1);
                    if (menuCursor == 1)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    int infoTop = 20 + images[21].getHeight() + 0;
                    drawSprite(paramGraphics, 21, 0, infoTop, -1);

                    infoTop += 20;
                    drawWrappedText(paramGraphics, getText(3, 6, 7 + menuCursor, -1), 20, infoTop, 132, 2, 1);
                }
                break;

            case 8:
                if (menuPhase == 1)
                {
                    repaintNeeded = true;
                    // The cursor opens on the current sound setting: row 0 if on, row 1 if off.
                    menuCursor = (byte) (soundOn ? 0 : 1);
                }
                else if (menuPhase == 2)
                {
                    // Stay on the selection screen until a choice is confirmed
                    menuPhase = 1;

                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 6);
                            return;

                        case -6:
                        case 8:
                        case '5':
                            playMusic(2, 1);
                            switch (menuCursor)
                            {

                                case 0:
                                    soundOn = true;
                                    break;

                                case 1:
                                    soundOn = false;
                                    break;
                            }

                            // The next call raises this to phase 3. Phases 3, 4 and 5 then write
                            // records 1 to 6, two per call, and phase 6 falls to the default case
                            // and returns to state 6.
                            menuPhase = 2;
                            resetProgress();
                            return;

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 1;
                            }

                            repaintNeeded = true;
                            break;

                        case 5:
                        case 6:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            if (menuCursor > 1)
                            {
                                menuCursor = 0;
                            }

                            repaintNeeded = true;
                            break;
                    }

                }
                else
                {
                    repaintNeeded = true;
                    switch (menuPhase)
                    {
                        case 3:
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

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;
                    // Because of the reset above, menuPhase is 1 during every input frame, so this
                    // branch draws the selection screen. Phases 3 to 5 draw the progress bar
                    // instead.
                    if (menuPhase == 1)
                    {
                        drawBackground(paramGraphics);

                        drawTextButton(paramGraphics, getText(2, 3, 0, -1), 2, 1, 9,
                                0, 0, 132, 20, 0, 0, false);

                        drawSprite(paramGraphics, 21, 0, 20, -1);

                        int i = 20 + (images[21] == null ? 0 : images[21].getHeight() / 2 - 20);

                        int offset = drawTextButton(paramGraphics, "", 0, 1, 9,
                                menuCursor == 0 ? 2 : 1,
                                menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                                i, false);

                        drawText(paramGraphics, getText(2, 3, 1, -1), 66, i + offset, 0, 1);
                        if (menuCursor == 0)
                        {
                            drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                        }

                        i += 20;

                        offset = drawTextButton(paramGraphics, "", 0, 1, 9,
                                menuCursor == 1 ? 2 : 1,
                                menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                                i, false);

                        drawText(paramGraphics, getText(2, 3, 2, -1), 66, i + offset, 0, 1);
                        if (menuCursor == 1)
                        {
                            drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                        }

                        if (images[21] == null)
                        {
                            // Without sprite 21, the description goes at the fixed y 85.
                            drawListMarker(paramGraphics, 4, 10);
                            drawWrappedText(paramGraphics, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85, 132, 2, 1);
                        }
                        else
                        {
                            int infoTop = 20 + images[21].getHeight() + 0;
                            drawSprite(paramGraphics, 21, 0, infoTop, -1);

                            infoTop += 7;
                            drawWrappedText(paramGraphics, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, infoTop, 132, 2, 1);
                        }
                    }
                    else
                    {
                        // Shown while records are written in phases 3 to 5.
                        drawProgressBar(paramGraphics, 4, 0, true, getText(4, 3, -1, -1));
                    }
                }
                break;

            case 9:
                if (menuPhase == 1)
                {
                    repaintNeeded = true;
                }
                else
                {
                    switch (popKey())
                    {

                        case -7:
                            setState((byte) 1);
                            return;

                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case '5':
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor += 1;

                            // Same page rule as state 5, but the last page leads to the main menu
                            // instead of revertState().
                            if (menuCursor >= getDynamicTextCount() - 1)
                            {
                                playMusic(2, 1);
                                setState((byte) 1);
                                return;
                            }

                            playMusic(1, 1);
                            repaintNeeded = true;
                            break;

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor -= 1;

                            if (menuCursor < 0)
                            {
                                menuCursor = 0;
                            }

                            repaintNeeded = true;
                            break;
                    }

                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    int i = 0;

                    drawTextButton(paramGraphics, getText(3, 9, 0, -1), 0, 1, 9,
                            0, 0, 132, 20, 0, 0, true);

                    i += 20;
                    if (images[21] != null)
                    {
                        drawSprite(paramGraphics, 21, 0, 20, -1);
                        i += 20;
                    }
                    else
                    {
                        drawListMarker(paramGraphics, 2, 10);
                        i = 51;
                    }

                    drawWrappedText(paramGraphics, getText(3, 9, menuCursor + 1, -1), 20, i, 132, 2, 1);
                }
                break;

            case 10:
                if (menuPhase == 1)
                {
                    repaintNeeded = true;
                    // Empties the key queue on entry, so a key still waiting from the previous
                    // screen is not taken as the answer.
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
                        case 8:
                        case '5':
                            playMusic(2, 1);
                            // Only cursor 0 leads to state -1. Any other value goes back through
                            // revertState(), including a value left over from the previous screen.
                            if (menuCursor == 0)
                            {
                                setState((byte) -1);
                                return;
                            }
                            revertState();
                            return;

                        case 1:
                        case 2:
                        case '2':
                        case '4':
                            playMusic(1, 1);
                            menuCursor = 0;
                            repaintNeeded = true;
                            break;

                        case 5:
                        case 6:
                        case '6':
                        case '8':
                            playMusic(1, 1);
                            menuCursor = 1;
                            repaintNeeded = true;
                            break;
                    }

                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    drawTextButton(paramGraphics, getText(3, 10, 0, -1), 2, 1,
                            9, 0, 268595, 132, 20, 0, 0, true);

                    drawSprite(paramGraphics, 21, 0, 20, -1);

                    int i = 20 + (images[21] == null ? 48 : images[21].getHeight() / 2 - 20);

                    int offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 10, 1, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 0)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }

                    i += 20;

                    offset = drawTextButton(paramGraphics, "", 0, -1, 9,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 7039744 : 1917540, 132, 20, 0,
                            i, false);

                    drawText(paramGraphics, getText(3, 10, 2, -1), 66, i + offset, 0, 1);
                    if (menuCursor == 1)
                    {
                        drawSprite(paramGraphics, 3, 0, i + 10 - 12, 5);
                    }
                }
                break;

            case 12:
                // This screen has no entry phase, so input is read from its very first call.
                switch (popKey())
                {

                    case -6:
                    case 8:
                    case '5':
                        playMusic(2, 1);
                        switch (menuCursor)
                        {

                            case 0:
                                repaintNeeded = true;
                                setState((byte) 11);
                                // The key queue is emptied right after the switch to state 11, so
                                // the confirm key is not seen there.
                                clearKeys();
                                return;

                            case 1:
                                setState((byte) 6);
                                return;

                            case 2:
                                setState((byte) 5);
                                return;

                            case 3:
                                setState((byte) 0);
                                // This is assigned after setState(0), so state 0 sees -2 on its
                                // next calls and takes the reload path.
                                prevState = -2;
                                return;

                            case 4:
                                setState((byte) 10);
                                return;
                        }

                        break;

                    case 1:
                    case 2:
                    case '2':
                    case '4':
                        repaintNeeded = true;
                        menuCursor -= 1;

                        if (menuCursor < 0)
                        {
                            menuCursor = 4;
                        }

                        playMusic(1, 1);
                        break;

                    case 5:
                    case 6:
                    case '6':
                    case '8':
                        repaintNeeded = true;
                        menuCursor += 1;

                        if (menuCursor >= 5)
                        {
                            menuCursor = 0;
                        }

                        playMusic(1, 1);
                        break;
                }

                if ((paramBoolean) && (repaintNeeded))
                {
                    repaintNeeded = false;

                    drawBackground(paramGraphics);

                    // Only the caption for the current row is drawn, at y 79, and it changes as
                    // the cursor moves.
                    drawTextButton(paramGraphics, getText(1, menuCursor, -1, -1), 2, 1,
                            9, 0, 268595, 132, 20, 0, 79, true);
                }

                break;
        }

        // This overlay pass is not gated by paramBoolean or repaintNeeded, so it runs on every
        // call that reaches it. In state 0 it starts after phase 7, and state 7 gets no overlay.
        switch (state)
        {

            case 0:
                if (menuPhase > 7)
                {
                    drawMidLeftSprite(paramGraphics);
                    return;
                }
                break;

            case 7:
                return;

            case 12:
                if (menuPhase > 0)
                {
                    drawMidLeftSprite(paramGraphics);
                    return;
                }
                break;

            default:
                if (menuPhase > 0)
                {
                    drawMidLeftSprite(paramGraphics);
                    drawBottomRightSprite(paramGraphics);
                }
                break;
        }
    }
}
