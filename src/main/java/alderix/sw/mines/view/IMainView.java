package alderix.sw.mines.view;

import alderix.sw.mines.controller.Controller;
import alderix.sw.mines.model.Board;
import alderix.sw.mines.model.Clue;

/**
 * The main window as the controller sees it: the board, the toolbar, the chronometer and the
 * clues.
 */
public interface IMainView {

    void setController(Controller c);

    void startView();

    void hideView();

    int getHorizontal();

    int getVertical();

    int getMines();

    int getPrimaryClikNumber();

    int getSecondaryClikNumber();

    int getDiscoveredPrecentage();

    void setBoard(Board b);

    void solveBoard();

    void updateChronometer(int m, int s);

    void setReadOnly(boolean readOnly);

    void showClue(Clue clue);

    void setVersion(String version);

    void disableNimbus(boolean disableNimbus);
}
