/*
 * Starts the whole program as a user would and checks its first board. user.home points at a
 * temporary folder so the records file lands there, and the check runs on the Swing event thread
 * after the start-up task that main posts.
 */
package alderix.sw.mines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import alderix.sw.mines.view.swing.MainView;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest {

    @Test
    public void startsOnANineByNineBoardWithTenMines(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        Main.main(new String[0]);
        // The event queue runs tasks in order, so the windows built in main's invokeLater task
        // exist by the time this one runs.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainView && frame.isVisible()) {
                    MainView mainView = (MainView) frame;
                    assertEquals(List.of(9, 9, 10),
                            List.of(mainView.getHorizontal(), mainView.getVertical(), mainView.getMines()));
                    mainView.dispose();
                    return;
                }
            }
            fail("no main window");
        });
    }
}
