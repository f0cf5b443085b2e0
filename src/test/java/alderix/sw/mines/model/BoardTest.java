/*
 * Checks Board against an independent count: a 7-wide, 5-high board with 12 mines must hold
 * exactly 12 mines, every other cell must equal its neighbouring mines, and the error colour must
 * differ from all eight number colours.
 */
package alderix.sw.mines.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class BoardTest {

    @Test
    public void minesAreExactAndNumbersCountNeighbouringMines() {
        Board board = new Board(7, 5, 12);
        int mines = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 7; j++) {
                if (board.getValue(i, j) == -1) {
                    mines++;
                    continue;
                }
                int around = 0;
                // Unlike Board, the loop visits the cell itself and filters bounds by hand; the
                // cell is never a mine here, so it adds nothing.
                for (int _i = i - 1; _i <= i + 1; _i++) {
                    for (int _j = j - 1; _j <= j + 1; _j++) {
                        if (_i >= 0 && _i < 5 && _j >= 0 && _j < 7 && board.getValue(_i, _j) == -1) {
                            around++;
                        }
                    }
                }
                assertEquals(around, board.getValue(i, j), "cell " + i + "x" + j);
            }
        }
        assertEquals(12, mines);
    }

    @Test
    public void errorColourDiffersFromEveryNumber() {
        for (int value = 1; value <= 8; value++) {
            assertNotEquals(Board.colorByValue(-2), Board.colorByValue(value));
        }
    }
}
