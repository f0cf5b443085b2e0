package alderix.sw.mines.controller;

import alderix.sw.mines.model.Board;
import alderix.sw.mines.model.Clue;
import alderix.sw.mines.view.IMainView;
import alderix.sw.mines.view.ISelectNameView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Acts on the commands that both views send: "MV_..." from the main window and "SNV_OK" from the
 * name window. It owns the chronometer and writes the records file, one tab-separated line per
 * saved win.
 */
public class Controller implements ActionListener {

    private final IMainView mainView;
    private final ISelectNameView selectNameView;
    private final Path recordsFile;

    private Board board;
    /**
     * Ticks once a second while the chronometer runs; seconds counts the ticks since the first
     * uncover of the board.
     */
    private final Timer chronometer = new Timer(1000, e -> tick());
    private int seconds;
    private boolean paused;

    /**
     * Registers this controller with both views. records is the plain text file the wins are
     * saved to.
     */
    public Controller(IMainView mainView, ISelectNameView selectNameView, Path records) {
        this.mainView = mainView;
        this.selectNameView = selectNameView;
        this.recordsFile = records;
        mainView.setController(this);
        selectNameView.setController(this);
    }

    /**
     * Starts a new random board horizontal cells wide and vertical cells high.
     */
    public void newGame(int horizontal, int vertical, int mines) {
        board = new Board(horizontal, vertical, mines);
        restart();
    }

    /**
     * Shows the current board from its start, with the chronometer stopped at 0.
     */
    private void restart() {
        chronometer.stop();
        paused = false;
        seconds = 0;
        mainView.setBoard(board);
        mainView.startView();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case "MV_NEW":
                newGame(mainView.getHorizontal(), mainView.getVertical(), mainView.getMines());
                break;
            case "MV_RESTART":
                restart();
                break;
            case "MV_START_CHRONO":
                chronometer.start();
                break;
            case "MV_CHRONO":
                if (paused) {
                    mainView.setReadOnly(false);
                    paused = false;
                    chronometer.start();
                } else {
                    pause();
                }
                break;
            case "MV_CHRONO_PAUSE":
                pause();
                break;
            case "MV_WIN":
                stop();
                selectNameView.setSavedNameSet(readSavedNames());
                selectNameView.startView();
                break;
            case "MV_LOST":
                stop();
                break;
            case "MV_SOLVE":
                mainView.solveBoard();
                break;
            case "MV_CLUE_WHITE_AREA":
                mainView.showClue(Clue.WHITE_AREA);
                break;
            case "MV_CLUE_A_NUMBER":
                mainView.showClue(Clue.NUMBER);
                break;
            case "MV_CLUE_A_FLAG":
                mainView.showClue(Clue.FLAG);
                break;
            case "SNV_OK":
                save();
                break;
            default:
        }
    }

    private void tick() {
        seconds++;
        mainView.updateChronometer(seconds / 60, seconds % 60);
    }

    /**
     * Pauses a running chronometer and hides the board. It does nothing otherwise.
     */
    private void pause() {
        if (chronometer.isRunning()) {
            chronometer.stop();
            paused = true;
            mainView.setReadOnly(true);
        }
    }

    /**
     * Ends the chronometer of a finished game, showing a paused board again.
     */
    private void stop() {
        chronometer.stop();
        if (paused) {
            paused = false;
            mainView.setReadOnly(false);
        }
    }

    /**
     * Appends the win to the records file unless the name is blank, then hides the name window.
     */
    private void save() {
        String name = selectNameView.getSelectedName();
        if (name.isBlank()) {
            return;
        }
        String line = String.join("\t", name,
                "" + mainView.getHorizontal(),
                "" + mainView.getVertical(),
                "" + mainView.getMines(),
                String.format("%02d:%02d", seconds / 60, seconds % 60),
                "" + mainView.getPrimaryClikNumber(),
                "" + mainView.getSecondaryClikNumber(),
                "" + mainView.getDiscoveredPrecentage());
        try {
            Files.writeString(recordsFile, line + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
        selectNameView.hideView();
    }

    /**
     * The distinct names of the records file, in their order. A missing file has none.
     */
    private List<String> readSavedNames() {
        List<String> names = new ArrayList<>();
        try {
            if (Files.exists(recordsFile)) {
                for (String line : Files.readAllLines(recordsFile)) {
                    String name = line.split("\t")[0];
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
        return names;
    }
}
