/*
 * Drives the real Swing views through the Controller as a player would: doClick for clicks, mouse
 * releases dispatched to cell buttons, and typed keys handed straight to the main window's key
 * listeners. Each case starts on a fresh 9x9 board with 10 mines, reads the dealt board and
 * private widgets by reflection, and checks what the views show. Most steps run inside edt, so a
 * whole game often fits in one event-thread task and the one-second chronometer never ticks there.
 */
package alderix.sw.mines.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alderix.sw.mines.model.Board;
import alderix.sw.mines.view.swing.MainView;
import alderix.sw.mines.view.swing.SelectNameView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the real views joined to the controller as Main joins them, on the Swing event thread.
 * The board the controller dealt is read from the main view, so that cells can be chosen.
 */
public class ControllerTest {

    private static final String FLAG = "<html><body>&para;</body></html";

    @TempDir
    Path dir;
    private Path records;
    private MainView mainView;
    private SelectNameView selectNameView;
    private Controller controller;

    @BeforeEach
    public void start() throws Exception {
        // The file is only named here; cases that need earlier records write it themselves, and
        // one case checks that it was never created.
        records = dir.resolve("records.txt");
        edt(() -> {
            mainView = new MainView();
            selectNameView = new SelectNameView();
            controller = new Controller(mainView, selectNameView, records);
            controller.newGame(9, 9, 10);
        });
    }

    @AfterEach
    public void stop() throws Exception {
        edt(() -> {
            mainView.dispose();
            selectNameView.dispose();
        });
    }

    @Test
    public void uncoverShowsTheNumberOrOpensTheAreaAndStartsTheChrono() throws Exception {
        int[] number = find(v -> v > 0);
        int[] empty = find(v -> v == 0);
        edt(() -> {
            // Before any uncover the chronometer is not running, so the chrono button has nothing
            // to pause.
            assertFalse(paused(), "the chrono button pauses nothing before the first uncover");
            button(number).doClick();
            assertEquals("" + value(number), button(number).getText());
            assertEquals(Board.colorByValue(value(number)), button(number).getForeground());
            // One cell of 81 is 1.23 percent, shown as 1%.
            assertEquals("1%", label("jlDiscovered2").getText());
            button(empty).doClick();
            for (int[] cell : neighbours(empty)) {
                assertFalse(button(cell).isEnabled());
            }
            assertTrue(paused(), "the first uncover started the chrono");
        });
    }

    @Test
    public void flagsToggleAndCountAndShowExcess() throws Exception {
        // A 1 is picked so that two flags around it are already too many.
        int[] number = find(v -> v == 1);
        edt(() -> {
            mouse(number[0], number[1], MouseEvent.BUTTON3);
            assertEquals(FLAG, button(number).getText());
            assertEquals("1", label("jlFlag2").getText());
            mouse(number[0], number[1], MouseEvent.BUTTON3);
            assertEquals(" ", button(number).getText());
            assertEquals("0", label("jlFlag2").getText());

            button(number).doClick();
            List<int[]> around = neighbours(number);
            mouse(around.get(0)[0], around.get(0)[1], MouseEvent.BUTTON3);
            mouse(around.get(1)[0], around.get(1)[1], MouseEvent.BUTTON3);
            // Two flags around a 1 exceed its value, so its number is expected to take the error
            // colour of value -2.
            assertEquals(Board.colorByValue(-2), button(number).getForeground());

            // Right-clicks cells from the last one backwards until 11 flags stand, one more than
            // the 10 mines, which should turn the flag counter red.
            for (int i = 80; !label("jlFlag2").getText().equals("11"); i--) {
                mouse(i / 9, i % 9, MouseEvent.BUTTON3);
            }
            assertEquals(Color.red, label("jlFlag1").getForeground());
        });
    }

    @Test
    public void aNumberWithItsFlagsOpensItsNeighbours() throws Exception {
        int[] number = find(v -> v > 0);
        edt(() -> {
            button(number).doClick();
            for (int[] cell : neighbours(number)) {
                // Only the mines around the number are flagged, so its flag count matches its
                // value.
                if (value(cell) == -1) {
                    mouse(cell[0], cell[1], MouseEvent.BUTTON3);
                }
            }
            // A left release on the uncovered number with all its flags placed is expected to open
            // every neighbour that is not a mine.
            mouse(number[0], number[1], MouseEvent.BUTTON1);
            for (int[] cell : neighbours(number)) {
                assertTrue(value(cell) == -1 || !button(cell).isEnabled());
            }
        });
    }

    @Test
    public void uncoveringAMineLoses() throws Exception {
        int[] mine = find(v -> v == -1);
        int[] safe = find(v -> v >= 0);
        edt(() -> {
            // A flag keeps its cell covered when clicked, so uncoverAll leaves this safe cell shut
            // and the game unwon until the mine is hit.
            mouse(safe[0], safe[1], MouseEvent.BUTTON3);
            uncoverAll();
            button(mine).doClick();
            assertFalse(selectNameView.isVisible(), "the last safe cell was still covered");
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    assertFalse(button(new int[] {i, j}).isEnabled());
                    if (board().getValue(i, j) == -1) {
                        assertEquals(":(", button(new int[] {i, j}).getText());
                    }
                }
            }
            // The wrong flag on the safe cell is expected to show X once the game is lost.
            assertEquals("X", button(safe).getText());
            assertFalse(((JButton) get(mainView, "jbClue")).isEnabled());
            assertFalse(paused(), "the chrono stopped");
        });
    }

    @Test
    public void winningOpensTheNameWindowAndOkSavesTheLine() throws Exception {
        // An earlier record must stay first, with the new line appended after it.
        Files.writeString(records, "Alice\t9\t9\t10\t01:00\t9\t9\t100\n");
        int[] mine = find(v -> v == -1);
        edt(() -> {
            // Flagging the mine leaves it covered while uncoverAll opens every safe cell, which
            // wins.
            mouse(mine[0], mine[1], MouseEvent.BUTTON3);
            uncoverAll();
            assertTrue(selectNameView.isVisible());
            assertFalse(paused(), "the chrono stopped");

            nameField().setText("Bob");
            ((JButton) get(selectNameView, "jbOK")).doClick();
            assertFalse(selectNameView.isVisible());
        });
        // Fields follow Controller.save. The time is 00:00 because the game ran inside one
        // event-thread task, and the one secondary click is the right release on the mine.
        assertEquals(List.of("Alice\t9\t9\t10\t01:00\t9\t9\t100", "Bob\t9\t9\t10\t00:00\t0\t1\t100"),
                Files.readAllLines(records));
    }

    @Test
    public void aBlankNameSavesNothingAndKeepsTheWindow() throws Exception {
        edt(() -> {
            uncoverAll();
            nameField().setText("  ");
            // postActionEvent notifies the field's action listeners; a blank name makes
            // Controller.save return early, so no file appears and the window stays.
            nameField().postActionEvent();
            assertTrue(selectNameView.isVisible());
        });
        assertFalse(Files.exists(records));
    }

    @Test
    public void savedNamesAreOfferedForCompletion() throws Exception {
        // Typing A is expected to complete to Alice, the first saved name in file order starting
        // with A, ahead of Albert.
        Files.writeString(records, "Bob\t9\t9\t10\t01:00\t9\t9\t100\nAlice\t9\t9\t10\t01:00\t9\t9\t100\n"
                + "Albert\t9\t9\t10\t01:00\t9\t9\t100\n");
        edt(() -> {
            uncoverAll();
            nameField().setText("");
            // replaceSelection inserts one character at the end of the empty field, the only kind
            // of edit Autocomplete completes.
            nameField().replaceSelection("A");
        });
        // Autocomplete inserts its completion with invokeLater, so the result is only visible in a
        // later event-thread task.
        edt(() -> {
            assertEquals("Alice", nameField().getText());
            assertEquals("lice", nameField().getSelectedText());
            // Runs the action bound to TAB directly; it should accept the completion, dropping the
            // selection and leaving the caret after the 5 letters of Alice.
            nameField().getActionMap().get(nameField().getInputMap().get(KeyStroke.getKeyStroke("TAB")))
                    .actionPerformed(new ActionEvent(nameField(), 0, null));
            assertNull(nameField().getSelectedText());
            assertEquals(5, nameField().getCaretPosition());
            nameField().setText("");
            nameField().replaceSelection("Z");
        });
        // Checked in a later task so any queued completion would already have run; no saved name
        // starts with Z.
        edt(() -> assertEquals("Z", nameField().getText()));
    }

    @Test
    public void newGameDealsAnotherBoardOfTheSameSize() throws Exception {
        Board first = board();
        edt(() -> {
            button(find(v -> v > 0)).doClick();
            key('N');
            // Typed N is expected to deal a new Board object with the size and mine count read
            // from the view.
            assertNotSame(first, board());
            assertEquals(List.of(9, 9, 10), List.of(board().getWidth(), board().getHeight(), board().getMines()));
            assertEquals("0%", label("jlDiscovered2").getText());
            assertFalse(paused(), "the chrono stopped");
        });
    }

    @Test
    public void restartShowsTheSameBoardAgain() throws Exception {
        Board first = board();
        edt(() -> {
            button(find(v -> v > 0)).doClick();
            // A flag placed before R lets the restart show that the flag counter and the secondary
            // click count go back to 0.
            mouse(0, 0, MouseEvent.BUTTON3);
            key('R');
            assertSame(first, board());
            assertTrue(button(find(v -> v > 0)).isEnabled());
            assertEquals("0", label("jlFlag2").getText());
            assertEquals(0, mainView.getSecondaryClikNumber());
            assertFalse(paused(), "the chrono stopped");
        });
    }

    @Test
    public void chronoCountsPausesOnFocusLossAndResumes() throws Exception {
        edt(() -> button(find(v -> v > 0)).doClick());
        // Sleeping off the event thread lets the 1000 ms timer fire once but not twice, so the
        // chrono reads 00:01.
        Thread.sleep(1300);
        edt(() -> {
            assertEquals("<html><body><h3>00:01</h3></body></html>", chrono().getText());
            controller.actionPerformed(new ActionEvent(mainView, 0, "MV_CHRONO_PAUSE"));
            // The second pause finds the chronometer stopped and, as Controller.pause does,
            // changes nothing.
            controller.actionPerformed(new ActionEvent(mainView, 0, "MV_CHRONO_PAUSE"));
            assertTrue(label("jlPaused").isVisible());
            assertFalse(button(new int[] {0, 0}).isVisible());
        });
        Thread.sleep(1300);
        edt(() -> {
            // Still 00:01 after another 1.3 seconds, since the paused chronometer did not tick.
            assertEquals("<html><body><h3>00:01</h3></body></html>", chrono().getText());
            key('P');
            assertFalse(label("jlPaused").isVisible());
            assertTrue(button(new int[] {0, 0}).isVisible());
        });
    }

    @Test
    public void eachClueActsOncePerBoard() throws Exception {
        edt(() -> {
            // jmiClue2 is expected to uncover exactly one numbered cell and nothing else, 1 of 81
            // cells or 1%.
            clue("jmiClue2");
            assertEquals("1%", label("jlDiscovered2").getText());
            assertEquals(1, count(cell -> value(cell) > 0 && !button(cell).isEnabled()));
            clue("jmiClue1");
            assertTrue(count(cell -> value(cell) == 0 && !button(cell).isEnabled()) > 0);
            clue("jmiClue3");
            // jmiClue3 is expected to flag exactly one mine, raising the flag counter to 1.
            assertEquals(1, count(cell -> value(cell) == -1 && button(cell).getText().equals(FLAG)));
            assertEquals("1", label("jlFlag2").getText());
        });
    }

    @Test
    public void solveUncoversEverythingAndWins() throws Exception {
        int[] safe = find(v -> v >= 0);
        edt(() -> {
            // The wrong flag on a safe cell checks that solving still uncovers that cell.
            mouse(safe[0], safe[1], MouseEvent.BUTTON3);
            for (char ch : "SOLVE".toCharArray()) {
                key(ch);
            }
            for (int i = 0; i < 81; i++) {
                int[] cell = {i / 9, i % 9};
                // After solving, each mine should show a flag and each other cell be uncovered,
                // which counts as a win.
                assertTrue(value(cell) == -1 ? button(cell).getText().equals(FLAG) : !button(cell).isEnabled());
            }
            assertTrue(selectNameView.isVisible());
        });
    }

    /**
     * Clicks a clue menu item, which is used up.
     */
    private void clue(String item) {
        ((AbstractButton) get(mainView, item)).doClick();
        assertFalse(((AbstractButton) get(mainView, item)).isEnabled());
    }

    private int count(Predicate<int[]> rule) {
        int cells = 0;
        for (int i = 0; i < 81; i++) {
            // Cell index i is row i/9, column i%9; for example 40 is row 4, column 4.
            cells += rule.test(new int[] {i / 9, i % 9}) ? 1 : 0;
        }
        return cells;
    }

    private void uncoverAll() {
        for (int i = 0; i < 81; i++) {
            if (value(new int[] {i / 9, i % 9}) != -1) {
                button(new int[] {i / 9, i % 9}).doClick();
            }
        }
    }

    /**
     * True when the chrono button paused the game; a paused game is resumed again.
     */
    private boolean paused() {
        // A click on a stopped chronometer shows no paused label, so the label tells whether it
        // was running.
        chrono().doClick();
        boolean paused = label("jlPaused").isVisible();
        if (paused) {
            chrono().doClick();
        }
        return paused;
    }

    /**
     * The first cell, row by row, whose value keeps the rule, or null.
     */
    private int[] find(IntPredicate rule) {
        for (int i = 0; i < 81; i++) {
            if (rule.test(board().getValue(i / 9, i % 9))) {
                return new int[] {i / 9, i % 9};
            }
        }
        return null;
    }

    /**
     * The up to 8 cells around cell.
     */
    private List<int[]> neighbours(int[] cell) {
        List<int[]> around = new ArrayList<>();
        // Rows and columns are clamped to 0..8 of the 9x9 board, so a corner gets 3 cells and an
        // edge cell 5.
        for (int i = Math.max(0, cell[0] - 1); i <= Math.min(8, cell[0] + 1); i++) {
            for (int j = Math.max(0, cell[1] - 1); j <= Math.min(8, cell[1] + 1); j++) {
                if (i != cell[0] || j != cell[1]) {
                    around.add(new int[] {i, j});
                }
            }
        }
        return around;
    }

    private void mouse(int row, int column, int button) {
        JButton jb = button(new int[] {row, column});
        // A release with click count 1 at (5,5) and the given mouse button; dispatchEvent runs the
        // button's listeners within the current task.
        jb.dispatchEvent(new MouseEvent(jb, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, button));
    }

    private void key(char ch) {
        for (KeyListener listener : mainView.getKeyListeners()) {
            // Calls keyTyped on each listener directly instead of posting the event, so the key
            // takes effect within the current task.
            listener.keyTyped(new KeyEvent(mainView, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    private Board board() {
        return (Board) get(mainView, "board");
    }

    private int value(int[] cell) {
        return board().getValue(cell[0], cell[1]);
    }

    private JButton button(int[] cell) {
        return ((JButton[][]) get(mainView, "jbBoardButtons"))[cell[0]][cell[1]];
    }

    private JButton chrono() {
        return (JButton) get(mainView, "jbChrono");
    }

    private JLabel label(String name) {
        return (JLabel) get(mainView, name);
    }

    private JTextField nameField() {
        return (JTextField) get(selectNameView, "jtfSelectName");
    }

    private static Object get(Object view, String name) {
        try {
            // Private widgets and the board are read by field name, so renaming one in MainView or
            // SelectNameView fails here with IllegalStateException.
            Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step on the Swing event thread and rethrows what it threw.
     */
    private static void edt(Step step) throws Exception {
        Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        // Rethrowing the step's own Exception or Error lets a failed assertion reach JUnit as
        // itself rather than wrapped by invokeAndWait.
        if (thrown[0] instanceof Exception) {
            throw (Exception) thrown[0];
        } else if (thrown[0] != null) {
            throw (Error) thrown[0];
        }
    }
}
