package alderix.sw.mines.model;

/**
 * The clues a player can ask for, once each per board.
 */
public enum Clue {
    WHITE_AREA, NUMBER, FLAG
}
