package mivevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////////
/*
 *                      Data Form
 */
///////////////////////////////////////////////////////////

public final class DataForm {
    private int maxLineWidth; // Max standard line width

    //bar scrolling
    private int listBottom; // Bottom limit of panel
    private int lineHeight;  // Height of a scrolling line
    private int textX; // base x position for text drawing
    int textY; // base y position for text drawing
    private int titleY; // title y position for text drawing

    //Scrollingbar variable
    private int scrollBarX; // x coordinate of scroll bar
    private int scrollBarWidth;     // width of scroll bar
    private int scrollBarHeight;    // height of scroll bar

    //Screen Information
    private int lineCount;         // amount of lines in dataForm
    private int firstLine;         // number of the 1st visible line
    private int totalLines;        // total number of lines in dataForm
    private int lastVisibleLine;   // number of the last visible line
    int selectedIndex;
    int cursor;
    private String[] lines = { null, null, null, null, null };    // array of lines to display
    private String welcomeText = "Welcome"; // welcome text
    String titleText = " ";    // title string
    GameCanvas canvas;         // pointer to the actual canvas
    private Image boardImage;  // board image, loaded on demand
    private int textOffset;    // vertical offset of the centered title
    private int dragY;         // pointer y at which the text was last scrolled

    public DataForm(GameCanvas canvas) {
        this.canvas = canvas; // define the actual canvas
        maxLineWidth = 145;
        listBottom = 170;
        textX = 14 + 19; // base x position for text drawing
        lineHeight = 19; // height of a line
        scrollBarWidth = 6; // width of scroll bar
        // The bar is placed two bar widths from the right edge, for example at 228 on a 240 pixel
        // wide screen.
        scrollBarX = this.canvas.width - (scrollBarWidth << 1); // x coordinate of scroll bar

        textY = 105 + this.canvas.heightOffset / 2; // base y position for text drawing
        // The title sits one and a half font heights above the first line.
        titleY = textY - TextRenderer.fontHeight - TextRenderer.fontHeight / 2; // title y position for text drawing
        textOffset = 100;
    }

    /**
     * The image is loaded once. A failed load leaves it null, so the next call retries.
     */
    public final void loadBoard() {
        try {
            if (boardImage == null) {
                boardImage = Image.createImage("/board.png");
            }
        } catch (Exception e) {
        }
    }

    // Method to show text on screen in format
    //  - title
    //  - lines
    //  - scroll bar
    public final void paint(Graphics g) {
        // Any exception is swallowed, so the rest of the frame, including the scroll bar, is
        // skipped.
        try {
            switch (canvas.state) {
                case 1:
                case 4:
                    // draw screen title
                    TextRenderer.drawText(g, titleText, canvas.width / 2, canvas.heightOffset / 2 + textOffset, Graphics.HCENTER | Graphics.TOP, TextRenderer.fontHeight, 3);
                    break;

                default:
                    // draw screen title
                    TextRenderer.drawText(g, titleText, canvas.width / 2, titleY, Graphics.HCENTER | Graphics.TOP, TextRenderer.fontHeight, 3);
                    break;
            }

            int lineX = textX;
            int lineY = textY;
            int anchor = Graphics.TOP | Graphics.LEFT;

            switch (canvas.state) {
                case 1:
                case 4:
                    // lines are centered on screen
                    lineX = canvas.width / 2;
                    lineY = canvas.heightOffset / 2 + textOffset + TextRenderer.fontHeight * 2;
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;

                case 6:
                    lineX = canvas.width / 2;
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;

                default:
                    break;
            }

            // Lines are drawn while the next one still ends above textY + listBottom. Starting at
            // textY, offsets 0, 19, ... 133 pass and 152 fails (152 + 19 is not below 170), so at
            // most 8 lines show in the default layout.
            int i;
            // This is only zero before the first wrapText call, because wrapText always leaves at
            // least one line.
            if (lineCount == 0) { // if no lines has to be shown,
                // only display the welcome text
                TextRenderer.drawText(g, welcomeText, textX, lineY, Graphics.TOP | Graphics.LEFT, TextRenderer.fontHeight, 3);
                return;
            }

            // draw all visible lines from firstLine up to listBottom
            for (i = firstLine;
                    i < lineCount && (lineY + lineHeight < listBottom + textY);
                    ++i, // go down up to the listBottom of panel
                    lineY += lineHeight) // Next inter line point
            {
                // draw text line at (x,y)
                TextRenderer.drawText(g, lines[i], lineX, lineY, anchor, TextRenderer.fontHeight, 3);
            }

            // The loop exits one past the last drawn index, so this is exclusive. keyPressed
            // scrolls down only while totalLines exceeds it, so scrolling depends on a paint
            // having run after wrapText.
            lastVisibleLine = i; // Number of the last visible line

            // draw scroll bar
            if (totalLines > lastVisibleLine - firstLine) {
                // calculate scroll bar height
                scrollBarHeight = (lastVisibleLine - firstLine - 1) * lineHeight + TextRenderer.fontHeight;
                // round down to a multiple of the number of scroll positions
                scrollBarHeight = scrollBarHeight / (totalLines - (lastVisibleLine - firstLine) + 1) * (totalLines - (lastVisibleLine - firstLine) + 1);

                // draw scroll bar background
                g.setColor(120, 150, 110);
                g.fillRect(scrollBarX, textY, scrollBarWidth, scrollBarHeight);

                // draw scroll bar
                g.setColor(255, 255, 255);
                // The thumb is one step of the track: scrollBarHeight divided by the number of
                // scroll positions (totalLines minus visible lines plus one), offset by firstLine
                // steps. With 10 lines, 4 visible and a 70 pixel track there are 7 positions, so
                // the thumb is 10 high and sits at 60 when firstLine is 6. Because the track was
                // rounded down to a multiple of the positions, the last position ends exactly at
                // the track bottom.
                g.fillRect(scrollBarX, textY + scrollBarHeight / (totalLines - (lastVisibleLine - firstLine) + 1) * firstLine, scrollBarWidth, scrollBarHeight / (totalLines - (lastVisibleLine - firstLine) + 1));
            }
        } catch (Exception e) {
        }


    }

    //------method for define input text format------------------
    public final void wrapText(String s) {

        int wordStart = 0;
        int wordWidth = 0;
        int lineWidth = 0;

        // The limit includes textX, so it is 145 + 33 = 178 pixels, not 145.
        int maxWidth = maxLineWidth + textX;
        firstLine = 0;
        lineCount = 0;
        // Lines are always started as "" before += is used, since appending to null in Java yields
        // text beginning with "null".
        lines[0] = "";
        boolean lineHasWord = false;

        // convert the string into char array
        char[] charTable = (s + " ").toCharArray();

        //------The process input text, is divide by the word and free defined-----------------------
        for (int i = 0; i < charTable.length; i++) {
            //the last charchter of char array must be space as above s string

            //Calculate Width of word finish
            wordWidth += TextRenderer.charWidth(charTable[i], TextRenderer.fontHeight);

            //search caridge return and line feed as a character char array
            if (charTable[i] == '\r' || charTable[i] == '\n') {
                // The CR or LF character itself is left out of the line. A CRLF pair therefore
                // produces an extra empty line.
                lines[lineCount] += new String(charTable, wordStart, i - wordStart);
                ++lineCount;
                ensureCapacity(lineCount);
                // an empty line after a carriage return
                lines[lineCount] = "";
                lineWidth = 0;
                wordWidth = 0;
                wordStart = i + 1;
                // the fresh line holds no word yet
                lineHasWord = false;
            } else { //Can't search caridge return and line feed
                //search space as a character char array
                if (charTable[i] == ' ') {
                    // The trailing space stays in the line and is included in lineWidth.
                    lines[lineCount] += new String(charTable, wordStart, i - wordStart) + " ";
                    wordWidth = 0;
                    lineWidth = TextRenderer.stringWidth(lines[lineCount], TextRenderer.fontHeight);
                    wordStart = i + 1;
                    lineHasWord = true;
                } else { // Can't search caridge return and line feed and space
                    //-------------Check word length than max line width--------------
                    if (wordWidth + lineWidth > maxWidth) {
                        //In case the line already holds a whole word (lineHasWord = true),
                        //move the current word onto a new line.
                        if (lineHasWord) {
                            // Only the part of the word before character i moves to the new line.
                            // Character i starts the next segment through wordStart = i.
                            ++lineCount;
                            ensureCapacity(lineCount);
                            //Newly Create line
                            lines[lineCount] = new String(charTable, wordStart, i - wordStart);
                            lineHasWord = false;
                        } else {
                            //In case the word alone is wider than the line,
                            //break it here and continue on a new line
                            lines[lineCount] += new String(charTable, wordStart, i - wordStart);
                            // A word wider than a whole line is cut before character i, and the
                            // rest continues on the fresh line.
                            ++lineCount;
                            ensureCapacity(lineCount);
                            // new line
                            lines[lineCount] = "";
                        }
                        //Caculate width of last length character + width of character
                        wordWidth = TextRenderer.charWidth(charTable[i], TextRenderer.fontHeight);
                        //Total length of word in any line after check and seQurn
                        lineWidth = TextRenderer.stringWidth(lines[lineCount], TextRenderer.fontHeight);
                        wordStart = i;
                    }
                }
            }
        }
        // The space added to the input makes the last word go through the space branch, so the
        // final partial line is already stored and only needs counting. lineCount is never below 1
        // after this.
        ++lineCount;
        ensureCapacity(lineCount);
        totalLines = lineCount;
    }

    /**
     * Callers raise lineCount by exactly one before writing lines[lineCount], so the index can
     * only reach the length, never pass it. Growth is 5 slots at a time.
     */
    private void ensureCapacity(int index) {
        if (index == lines.length) {
            String[] tmp = new String[lines.length + 5];
            System.arraycopy(lines, 0, tmp, 0, lines.length);
            lines = null;
            lines = tmp;
            System.gc();
        }
    }

    // States 4, 5 and 6 ask for the menu track. State 1 never gets here, so nothing plays before
    // the sound question is answered.
    public final void update() {
        canvas.midlet.sound_play(2);
    }

    public final void pointerPressed(int x, int y) {
        dragY = y;
    }

    // Dragging the text a line's height up or down scrolls it one line, through the same bounds
    // as the arrow keys. One line at most per event, because those bounds are read from the last
    // paint.
    public final void pointerDragged(int x, int y) {
        if (dragY - y >= lineHeight) {
            keyPressed(-2);
            dragY -= lineHeight;
        } else if (y - dragY >= lineHeight) {
            keyPressed(-1);
            dragY += lineHeight;
        }
    }

    //------method keyPress for the keys of the text screens------------------
    public final void keyPressed(int k) {
        System.out.println("Dataform keyPressed  " + k);
        switch (k) {
            case -7:
                switch (canvas.state) {
                    case 1:
                        canvas.midlet.soundOn = false;
                        canvas.state = 2;
                        return;

                    default:
                        canvas.state = 3;
                        //Dispose image
                        boardImage = null;
                        System.gc();
                        return;
                }

            case -6:
            case -5:
                switch (canvas.state) {
                    case 1:
                        canvas.midlet.soundOn = true;
                        canvas.state = 2;
                        break;

                    case 4:
                        canvas.midlet.destroyApp(true);
                        return;

                    default:
                        break;
                }
                return;

            case -2: // scroll down
                if (totalLines > lastVisibleLine) {
                    firstLine++;
                    return;
                }
                break;

            case -1: // scroll up
                if (firstLine > 0) {
                    firstLine--;
                    return;
                }
                break;

            default:
                break;
        }



    }

}
