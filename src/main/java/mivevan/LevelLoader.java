package mivevan;

import java.io.InputStream;

/**
 * Reads a level's board from the resource /levels/N.txt: 12 lines of 12 cell codes, [row][col],
 * separated by spaces. 0 is empty, 12 to 15 targets, 16 the launcher, 17 to 20 moving pieces; any
 * other code is a static tile, which blocks the ball unless it is 22 to 25.
 */
public final class LevelLoader {
    private static final int SIZE = 12;

    /**
     * The board of the level, or null for a level with no data.
     */
    static byte[][] load(int level) {
        InputStream in = LevelLoader.class.getResourceAsStream("/levels/" + level + ".txt");
        if (in == null) {
            return null;
        }
        byte[][] board = new byte[SIZE][SIZE];
        try {
            int cell = 0;
            int value = -1;   // the number being read, -1 between numbers
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + (c - '0');
                } else if (value >= 0) {
                    board[cell / SIZE][cell % SIZE] = (byte) value;
                    cell++;
                    value = -1;
                }
            } while (c != -1);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return board;
    }
}
