package alderix.sw.mines;

import alderix.sw.mines.controller.Controller;
import alderix.sw.mines.view.swing.MainView;
import alderix.sw.mines.view.swing.SelectNameView;

import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * Starts the game: both windows, the controller and a first 9x9 board with 10 mines. Wins are
 * saved to isw-mines-records.txt in the user's home directory. The argument --disable-nimbus keeps
 * the default look and feel.
 */
public class Main {

    public static void main(String[] args) {
        boolean disableNimbus = Arrays.asList(args).contains("--disable-nimbus");
        SwingUtilities.invokeLater(() -> {
            MainView mainView = new MainView();
            SelectNameView selectNameView = new SelectNameView();
            mainView.disableNimbus(disableNimbus);
            selectNameView.disableNimbus(disableNimbus);
            Controller controller = new Controller(mainView, selectNameView,
                    Path.of(System.getProperty("user.home"), "isw-mines-records.txt"));
            controller.newGame(9, 9, 10);
        });
    }
}
