import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener {
    static Liga liga;
    static cGame instance;
    static byte state;
    static byte subState;
    static Point2D position;
    static Random random = null;
    static RecordStore recordStore = null;

    static int count;

    /**
     * Indexed by glyphIndexAlt; its 45 entries cover every index returned for capitals and the
     * listed symbols.
     */
    static final byte[] advanceWidths = {8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6};
    static final byte[] glyphAdvances = {14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17, 15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12};
    static Image[] images;

    /**
     * Order of the type 4 and 5 tables: A–N at 0–13, Ñ at 14, O–Z at 15–26. Unlisted characters
     * below 'A' give a negative index.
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
     * Order of the type 6 and 7 strips: A–Z at 0–25 with no gap, 1–9 at 26–34, 0 at 35, Ñ at 36.
     * Some marks share a glyph: , . ¡ ¿ at 41 and : ; at 42.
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
     * Width of one character from the chosen table. An unknown type or an out-of-range index
     * yields 0 instead of throwing.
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
                    // Indexes above 39, such as space at 44, read entry 39.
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
     * Returns a glyph's x offset in its strip image, the summed widths of all glyphs before it.
     * For type 7, 'C' has index 2, giving 8 + 8 = 16. It always indexes with glyphIndexAlt,
     * whatever the type. A negative index yields 0, and one past the table end throws.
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

    static final int textMetric(String s, int type) {
        int total = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            total += charMetric(s.charAt(i), type);
        }
        return total;
    }

    static final int textWidth(String s, int extra) {
        int w = 0;
        int len = s.length();
        // Plain small system font; each character adds extra pixels.
        Font f = Font.getFont(0, 0, 8);
        for (int i = 0; i < len; i++) {
            w += f.charWidth(s.charAt(i)) + extra;
        }
        return w;
    }

    /**
     * Align 1 centres in boxWidth, falling back to half the box when the text is wider. Align 2
     * shifts left by the space the text leaves. Example: a box 100 wide with text 40 wide,
     * centred, moves x back by 19.
     */
    static final void drawAlignedText(Graphics g, String text, int x, int y, int scale, int align, int boxWidth) {
        int currentCharAdvance = 0;
        int textWidth = textMetric(text, 7);
        switch (align) {
            case 1: {
                int offset;
                if ((offset = (boxWidth >> 1) - (textWidth >> 1)) < 0) {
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
            if (c != ' ') {
                drawClippedSprite(g, 7, px, y, glyphIndexAlt(c), currentCharAdvance, charMetricSum(c, 7));
            }
            px += currentCharAdvance;
        }
    }

    /**
     * Always uses the type 7 strip, whatever fontStyle. Align 1 centres on x and 2 ends the text
     * at x. Spaces only advance. Returns the aligned start x cut to short.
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
     * Word-wraps text to maxWidth - 6 and returns the y below the last line. text must be
     * non-empty, because its first char is read before any length check.
     */
    static final short drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int fontStyle, int align) {
        char[] word = new char[1];
        int metricType = 7;
        int lineHeight = 11;
        String current = "";
        String prev = "";

        // Style 0 measures with type 6 and 11-pixel lines; styles 1 and 2 measure with type 7 and
        // 7-pixel lines. Three pixels of spacing are added after, but drawText always draws with
        // type 7.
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
        int right = maxWidth - 6;
        switch (align) {
            case 1:
                // Centred text uses a fixed x of 66, whatever x was passed.
                x = 66;
                break;
        }
        lineHeight += 3;
        int i = 0;
        while (true) {
            // Width is measured before the new character is added, so overflow is detected one
            // character late.
            int w = textMetric(current, metricType);
            word[0] = text.charAt(i);
            i++;
            // On the last character the remaining text is flushed, splitting once more if it
            // overflows.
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
            // A space ends a word. If the line so far overflows, the part up to the last fitting
            // space (prev) is drawn and the rest is carried to the next line.
            if (word[0] == ' ') {
                int totalWidth = textMetric(current, metricType);
                if (totalWidth > right) {
                    if (prev.length() > 0) {
                        drawText(g, prev, x, y, fontStyle, align);
                        y += lineHeight;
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
                    // prev keeps the longest prefix known to fit, ending before this space.
                    prev = current;
                    current += " ";
                }
            } else {
                current += word[0];
            }
        }
        return (short) y;
    }

    static final void initImages() throws Exception {
        // Forty slots, filled lazily and emptied by releaseImage.
        images = new Image[40];
        for (int i = 0; i < 40; i++) {
            images[i] = null;
        }
    }

    static final void loadImage(int imageIndex) throws Exception {
        // Slot n comes from "/res/im<n>.png", so slot 12 reads "/res/im12.png".
        images[imageIndex] = Image.createImage("/res/im" + imageIndex + ".png");
    }

    static final void loadImageWithPalette(int imageIndex, int dataLen, int paletteLen, String imagePath, String palettePath) {
        // Any exception, such as a missing resource, is swallowed and leaves images[imageIndex] as
        // it was.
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
                    // The scan stops at rd - 4 so the four-byte tag test never reads past the
                    // bytes actually read.
                    while (idx < rd - 4 && (imgData[idx] != 80 || imgData[idx + 1] != 76 || imgData[idx + 2] != 84 || imgData[idx + 3] != 69)) {
                        ++idx;
                    }
                    idx += 4;
                    // The pr palette bytes replace the chunk data in place; the length passed to
                    // createImage stays rd, so the picture keeps its size.
                    System.arraycopy(palData, 0, imgData, idx, pr);
                }
                images[imageIndex] = Image.createImage(imgData, 0, rd);
            }
        } catch (Exception e) {
        }
    }

    static final void loadSpriteSheet(int imageIndex, int paletteIndex) throws Exception {
        // Every sprite sheet is the same im13 picture recoloured with palette file
        // pt<paletteIndex>, for example paletteIndex 2 reads "/res/pt2.bin". The result goes in
        // slot imageIndex.
        loadImageWithPalette(imageIndex, 9850, 77, "/res/im13.png", "/res/pt" + paletteIndex + ".bin");
    }

    static final void ensureImageLoaded(int imageIndex) throws Exception {
        // Slots 4 and 5 load into 6 and 7 instead.
        if (imageIndex == 4) {
            imageIndex = 6;
        }

        if (imageIndex == 5) {
            imageIndex = 7;
        }

        // Slots 26, 30, 31 and 33 are never loaded here.
        if (imageIndex == 26) {
            return;
        }

        if (imageIndex == 30 || imageIndex == 31) {
            return;
        }

        if (imageIndex == 33) {
            return;
        }

        // Loads at most once. A failed load is printed and leaves the slot null, so the next call
        // tries again.
        if (images[imageIndex] == null) {
            try {
                loadImage(imageIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    static final void releaseImage(int imageIndex) {
        if (images[imageIndex] != null) {
            images[imageIndex] = null;
            // Collection is requested only when a picture was actually dropped.
            System.gc();
        }
    }
}
