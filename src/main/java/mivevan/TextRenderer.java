package mivevan;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws all the game's text in one MIDP font. The size arguments are the callers' fontHeight, the
 * height of that font, so widths measured here match what drawText draws.
 */
public final class TextRenderer {
    static int unit;        // text size the layout asks for, in pixels (set by GameCanvas)
    static int fontHeight;  // height of the chosen font, set by init
    private static Font font;
    // Colours by number; the screens draw in 3, white.
    private static final int[] COLOURS = { 0x000000, 0xFF0000, 0xFFFF00, 0xFFFFFF };

    /**
     * Picks the font for unit: the small system font below 12 pixels, the medium one otherwise.
     */
    static void init() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, unit < 12 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor, int size, int colour) {
        g.setFont(font);
        g.setColor(COLOURS[colour]);
        g.drawString(text, x, y, anchor);
    }

    static int charWidth(char c, int size) {
        return font.charWidth(c);
    }

    static int stringWidth(String text, int size) {
        return font.stringWidth(text);
    }
}
