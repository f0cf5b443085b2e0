package alderix.sw.mines.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A board of mines. Cells are indexed [row][column]. A value of -1 is a mine; any other value is
 * the number of mines among the cell's up to 8 neighbours.
 */
public class Board {

    private final int width;
    private final int height;
    private final int mines;
    private final int[][] values;

    /**
     * Creates a board horizontal cells wide and vertical cells high, with mines mines placed at
     * distinct random cells.
     */
    public Board(int horizontal, int vertical, int mines) {
        this.width = horizontal;
        this.height = vertical;
        this.mines = mines;
        this.values = new int[vertical][horizontal];

        List<Integer> cells = new ArrayList<>();
        for (int k = 0; k < horizontal * vertical; k++) {
            cells.add(k);
        }
        Collections.shuffle(cells);
        for (int k = 0; k < mines; k++) {
            values[cells.get(k) / horizontal][cells.get(k) % horizontal] = -1;
        }

        // Each mine adds one to every neighbour that is not a mine itself.
        for (int i = 0; i < vertical; i++) {
            for (int j = 0; j < horizontal; j++) {
                if (values[i][j] == -1) {
                    for (int _i = Math.max(0, i - 1); _i <= Math.min(vertical - 1, i + 1); _i++) {
                        for (int _j = Math.max(0, j - 1); _j <= Math.min(horizontal - 1, j + 1); _j++) {
                            if (values[_i][_j] != -1) {
                                values[_i][_j]++;
                            }
                        }
                    }
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMines() {
        return mines;
    }

    public int getValue(int row, int column) {
        return values[row][column];
    }

    /**
     * The foreground of a cell showing value. Each number from 1 to 8 has its own colour, -2 (a
     * wrong flag or a number with too many flags around it) an error colour, anything else black.
     */
    public static Color colorByValue(int value) {
        switch (value) {
            case 1:
                return Color.blue;
            case 2:
                return new Color(0, 128, 0);
            case 3:
                return Color.red;
            case 4:
                return new Color(0, 0, 128);
            case 5:
                return new Color(128, 0, 0);
            case 6:
                return new Color(0, 128, 128);
            case 7:
                return new Color(128, 0, 128);
            case 8:
                return Color.gray;
            case -2:
                return new Color(255, 102, 0);
            default:
                return Color.black;
        }
    }
}
