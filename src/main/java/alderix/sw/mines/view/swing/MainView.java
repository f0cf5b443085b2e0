/*
 * Runs the Swing window of a mine-finding game. It has a toolbar (new, restart, clue,
 * chronometer), a grid of cell buttons rebuilt for each board, and a status row with the flag
 * count and discovered percentage. Game state lives in the buttons: a disabled button is an
 * uncovered cell, and a button whose text is the flag marker string is a flagged cell. Cell values
 * come from Board, where -1 is a mine, 0 is empty and 1 to 8 count neighbouring mines. Clicks run
 * through uncover, mark and uncoverSurrounding, which update the labels and send action commands
 * to the Controller. setController must come before any user event, and setBoard before anything
 * that reads board or jbBoardButtons.
 */
package alderix.sw.mines.view.swing;

import alderix.sw.mines.controller.Controller;
import alderix.sw.mines.model.Board;
import alderix.sw.mines.model.Clue;
import alderix.sw.mines.view.IMainView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * The controller drives this window through the IMainView methods and receives user actions as
 * ActionEvents whose commands start with "MV_".
 */
public class MainView extends javax.swing.JFrame implements IMainView {

    /**
     * Creates new form MainView
     */
    public MainView() {
        // This builds only the fixed widgets; the cell grid stays empty until setBoard fills
        // jpMain.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The popup holds the three clue items; jbClue shows it, and each item is disabled after
        // one use until setBoard enables them again.
        jpmClue = new javax.swing.JPopupMenu();
        jmiClue1 = new javax.swing.JMenuItem();
        jmiClue2 = new javax.swing.JMenuItem();
        jmiClue3 = new javax.swing.JMenuItem();
        jtbTop = new javax.swing.JToolBar();
        jbNew = new javax.swing.JButton();
        jbRestart = new javax.swing.JButton();
        jbClue = new javax.swing.JButton();
        jbChrono = new javax.swing.JButton();
        jpMain = new javax.swing.JPanel();
        jpBottom = new javax.swing.JPanel();
        jlFlag1 = new javax.swing.JLabel();
        jlFlag2 = new javax.swing.JLabel();
        jlFlag3 = new javax.swing.JLabel();
        jlFlag4 = new javax.swing.JLabel();
        jlDiscovered1 = new javax.swing.JLabel();
        jlDiscovered2 = new javax.swing.JLabel();
        jlPaused = new javax.swing.JLabel();

        jmiClue1.setText("Clue 1: White area");
        jmiClue1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiClue1ActionPerformed(evt);
            }
        });
        jpmClue.add(jmiClue1);

        jmiClue2.setText("Clue 2: A number");
        jmiClue2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiClue2ActionPerformed(evt);
            }
        });
        jpmClue.add(jmiClue2);

        jmiClue3.setText("Clue 3: A flag");
        jmiClue3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiClue3ActionPerformed(evt);
            }
        });
        jpmClue.add(jmiClue3);

        // Closing the window ends the application; startView sets this again after the look and
        // feel changes.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("I-SW Mines");
        setIconImage(new javax.swing.ImageIcon(
                getClass().getResource("/alderix/sw/mines/icon/isw-mines-96.png"))
                .getImage());
        // Losing window focus sends MV_CHRONO_PAUSE to the controller, so the timer pauses when
        // the user switches away.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }

            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        // Typed keys reach this frame-level listener because the toolbar and cell buttons are made
        // non-focusable, so they never take keyboard focus from the frame.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                formKeyTyped(evt);
            }
        });

        jtbTop.setRollover(true);

        // The HTML h3 markup enlarges the toolbar captions; updateChronometer uses the same
        // wrapper for the time.
        jbNew.setText("<html>\n<body>\n<h3>New</h3>\n</body>\n</html>");
        jbNew.setFocusable(false);
        jbNew.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbNew.setMargin(new java.awt.Insets(0, 10, 0, 10));
        jbNew.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jtbTop.add(jbNew);

        jbRestart.setText(
                "<html>\n<body>\n<h3>Restart</h3>\n</body>\n</html>");
        jbRestart.setFocusable(false);
        jbRestart.setHorizontalTextPosition(
                javax.swing.SwingConstants.CENTER);
        jbRestart.setMargin(new java.awt.Insets(0, 10, 0, 10));
        jbRestart.setVerticalTextPosition(
                javax.swing.SwingConstants.BOTTOM);
        jtbTop.add(jbRestart);

        jbClue.setText("<html> <body> <h3>Clue</h3> </body> </html>");
        // Attaching the popup also lets a right-click on the clue button open the menu, besides
        // the left-click handler below.
        jbClue.setComponentPopupMenu(jpmClue);
        jbClue.setFocusable(false);
        jbClue.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbClue.setMargin(new java.awt.Insets(0, 10, 0, 10));
        jbClue.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbClue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbClueActionPerformed(evt);
            }
        });
        jtbTop.add(jbClue);

        // The chronometer starts at 00:00 and updateChronometer rewrites it; its command MV_CHRONO
        // is set in setController.
        jbChrono.setText("<html> <body> <h3>00:00</h3> </body> </html>");
        jbChrono.setToolTipText("Pause / Resume");
        jbChrono.setComponentPopupMenu(jpmClue);
        jbChrono.setFocusable(false);
        jbChrono.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbChrono.setMargin(new java.awt.Insets(0, 10, 0, 10));
        jbChrono.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jtbTop.add(jbChrono);

        jpMain.setToolTipText("<html> <body> <h1>Paused</h1> </body> </html>");

        // This empty layout is only a placeholder with a minimum height; setBoard replaces it with
        // a GridLayout of cell buttons.
        javax.swing.GroupLayout jpMainLayout = new javax.swing.GroupLayout(
                jpMain);
        jpMain.setLayout(jpMainLayout);
        jpMainLayout.setHorizontalGroup(jpMainLayout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        jpMainLayout.setVerticalGroup(jpMainLayout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 59, Short.MAX_VALUE));

        jlFlag1.setText("Flags:");

        jlFlag2.setText("0");

        jlFlag3.setText("/");

        jlFlag4.setText("0");

        jlDiscovered1.setText("Discovered:");

        jlDiscovered2.setText("0%");

        // The paused label is hidden by startView and shown only while setReadOnly(true) is in
        // effect.
        jlPaused.setText("<html> <body> <b>Paused</b> </body> </html>");

        // The status row reads left to right as "Flags: n / total", then "Discovered: p%", then
        // the paused label, all on one baseline.
        javax.swing.GroupLayout jpBottomLayout = new javax.swing.GroupLayout(
                jpBottom);
        jpBottom.setLayout(jpBottomLayout);
        jpBottomLayout.setHorizontalGroup(jpBottomLayout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(
                        jpBottomLayout.createSequentialGroup().addContainerGap()
                                .addComponent(jlFlag1)
                                .addPreferredGap(
                                        javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlFlag2).addGap(0, 0, 0)
                                .addComponent(jlFlag3).addGap(0, 0, 0)
                                .addComponent(jlFlag4).addGap(18, 18, 18)
                                .addComponent(jlDiscovered1)
                                .addPreferredGap(
                                        javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlDiscovered2).addGap(18, 18, 18)
                                .addComponent(jlPaused,
                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(
                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));
        jpBottomLayout.setVerticalGroup(jpBottomLayout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                        jpBottomLayout.createSequentialGroup().addContainerGap()
                                .addGroup(jpBottomLayout.createParallelGroup(
                                        javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlFlag1)
                                        .addComponent(jlFlag2)
                                        .addComponent(jlFlag3)
                                        .addComponent(jlFlag4)
                                        .addComponent(jlDiscovered1)
                                        .addComponent(jlDiscovered2)
                                        .addComponent(jlPaused,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        // Toolbar, grid and status row stretch to full width; vertically only the grid takes extra
        // space.
        layout.setHorizontalGroup(layout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jtbTop, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                .addComponent(jpMain, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                .addComponent(jpBottom, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(layout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jtbTop,
                        javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(
                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpMain,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addPreferredGap(
                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpBottom,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)));

        // pack sizes the frame to the components built so far; setBoard packs again once the grid
        // exists.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The shortcuts are case-sensitive capitals, so lower-case keys fall to the default branch. N,
     * R, C and P press toolbar buttons through doClick, which fires the same listeners as a mouse
     * click. The S-O-L-V-E sequence walks cheatSOLVE from 0 to 4, and E at 4 sends MV_SOLVE. For
     * example, S, O, L, V, E sends it, while S, O, X, L, V, E does not, because X resets the state
     * to 0. An S always restarts the state at 1, so S, S, O, L, V, E also works.
     */
    private void formKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_formKeyTyped
        switch (evt.getKeyChar()) {
            case 'S':
                cheatSOLVE = 1;
                break;
            case 'O':
                cheatSOLVE = cheatSOLVE == 1 ? 2 : 0;
                break;
            case 'L':
                cheatSOLVE = cheatSOLVE == 2 ? 3 : 0;
                break;
            case 'V':
                cheatSOLVE = cheatSOLVE == 3 ? 4 : 0;
                break;
            case 'E':
                if (cheatSOLVE == 4) {
                    c.actionPerformed(new ActionEvent(this, 0, "MV_SOLVE"));
                }
                cheatSOLVE = 0;
                break;
            case 'N':
                cheatSOLVE = 0;
                jbNew.doClick();
                break;
            case 'R':
                cheatSOLVE = 0;
                jbRestart.doClick();
                break;
            case 'C':
                cheatSOLVE = 0;
                jbClue.doClick();
                break;
            case 'P':
                jbChrono.doClick();
                cheatSOLVE = 0;
                break;
            default:
                cheatSOLVE = 0;
        }
    }// GEN-LAST:event_formKeyTyped

    /**
     * This tracks progress through the typed S-O-L-V-E sequence; 0 means no progress and 4 means E
     * will trigger MV_SOLVE.
     */
    private int cheatSOLVE = 0;

    private void jbClueActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbClueActionPerformed
        // The popup opens beside the button's right edge, at the top.
        jpmClue.show(jbClue, jbClue.getSize().width, 0);
    }// GEN-LAST:event_jbClueActionPerformed

    private void jmiClue1ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jmiClue1ActionPerformed
        // Each clue item can be used once: it asks the controller for the clue, which comes back
        // through showClue, and then disables itself.
        c.actionPerformed(
                new ActionEvent(this, 0, "MV_CLUE_WHITE_AREA"));
        jmiClue1.setEnabled(false);
    }// GEN-LAST:event_jmiClue1ActionPerformed

    private void jmiClue2ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jmiClue2ActionPerformed
        c.actionPerformed(new ActionEvent(this, 0, "MV_CLUE_A_NUMBER"));
        jmiClue2.setEnabled(false);
    }// GEN-LAST:event_jmiClue2ActionPerformed

    private void jmiClue3ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jmiClue3ActionPerformed
        c.actionPerformed(new ActionEvent(this, 0, "MV_CLUE_A_FLAG"));
        jmiClue3.setEnabled(false);
    }// GEN-LAST:event_jmiClue3ActionPerformed

    private void formWindowLostFocus(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowLostFocus
        // The controller decides what pausing means here; regaining focus sends nothing, so
        // resuming is left to the chronometer button.
        c.actionPerformed(new ActionEvent(this, 0, "MV_CHRONO_PAUSE"));
    }// GEN-LAST:event_formWindowLostFocus

    private void formWindowGainedFocus(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowGainedFocus
    }// GEN-LAST:event_formWindowGainedFocus

    /**
     * A cell button's action command is "row x column", so "3x7" splits into row 3 and column 7
     * and uncovers that cell. A disabled, already uncovered button does not fire actions, so this
     * runs only for covered cells.
     */
    private void jbActionPerformed(java.awt.event.ActionEvent evt) {
        String[] s = evt.getActionCommand().split("x");
        int m = Integer.parseInt(s[0]);
        int n = Integer.parseInt(s[1]);
        uncover(m, n);
    }

    /**
     * The cell is read back from the button's action command, as in jbActionPerformed. The
     * left-click count includes releases on uncovered cells, where uncoverSurrounding may open the
     * neighbours; uncoverSurrounding acts only on uncovered buttons. A right release toggles a
     * flag through mark.
     */
    private void jbMouseReleased(java.awt.event.MouseEvent evt) {
        String[] s = ((JButton) evt.getComponent()).getActionCommand().split("x");
        int m = Integer.parseInt(s[0]);
        int n = Integer.parseInt(s[1]);
        if (evt.getButton() == MouseEvent.BUTTON1) {
            primaryClikNumber++;
            uncoverSurrounding(m, n);
        } else if (evt.getButton() == MouseEvent.BUTTON3) {
            secondaryClikNumber++;
            mark(m, n);
        }
    }

    /**
     * The controller is stored for the handlers that call c.actionPerformed directly, and is added
     * as the listener of the three toolbar buttons with their MV_ commands. Any cell, clue or
     * focus event before this call would find c unset.
     */
    @Override
    public void setController(Controller c) {
        this.c = c;

        jbNew.addActionListener(this.c);
        jbNew.setActionCommand("MV_NEW");
        jbRestart.addActionListener(this.c);
        jbRestart.setActionCommand("MV_RESTART");
        jbChrono.addActionListener(this.c);
        jbChrono.setActionCommand("MV_CHRONO");
    }

    @Override
    public void startView() {
        // Switching to Nimbus after the components exist needs updateComponentTreeUI to restyle
        // them. pack in finally resizes the frame to the new component sizes, and also runs when
        // the switch fails and only gets logged.
        if (!disableNimbus) {
            try {
                UIManager.setLookAndFeel(new NimbusLookAndFeel());
                SwingUtilities.updateComponentTreeUI(this);
                this.repaint();
            } catch (UnsupportedLookAndFeelException ex) {
                Logger.getLogger(MainView.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                this.pack();
            }
        }
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
        // The chronometer and click counters are reset only here, not in setBoard.
        updateChronometer(0, 0);
        primaryClikNumber = 0;
        secondaryClikNumber = 0;
        jlPaused.setVisible(false);
        // The toolbar is fixed in place so it cannot be dragged out of the frame.
        jtbTop.setFloatable(false);
        setVisible(true);
    }

    @Override
    public void hideView() {
    }

    /**
     * getHorizontal, getVertical and getMines read the current board, so they need setBoard to
     * have run first.
     */
    @Override
    public int getHorizontal() {
        return board.getWidth();
    }

    @Override
    public int getVertical() {
        return board.getHeight();
    }

    @Override
    public int getMines() {
        return board.getMines();
    }

    @Override
    public int getPrimaryClikNumber() {
        return primaryClikNumber;
    }

    @Override
    public int getSecondaryClikNumber() {
        return secondaryClikNumber;
    }

    /**
     * The percentage is parsed back from the status label by dropping its last character, so "37%"
     * gives 37. This relies on setBoard and uncover always writing a number followed by "%".
     */
    @Override
    public int getDiscoveredPrecentage() {
        return Integer.parseInt(jlDiscovered2
                .getText()
                .substring(0, jlDiscovered2.getText().length() - 1));
    }

    /**
     * Buttons are added row by row, which matches GridLayout's fill order, so jbBoardButtons[i][j]
     * appears at row i, column j of a height by width grid. The flag counter is reset and all
     * clues are enabled again for the new board.
     */
    @Override
    public void setBoard(Board b) {
        board = b;

        jpMain.removeAll();
        jpMain.setLayout(new GridLayout(b.getHeight(), b.getWidth()));
        initializeButtons();
        for (int i = 0; i < b.getHeight(); i++) {
            for (int j = 0; j < b.getWidth(); j++) {
                jpMain.add(jbBoardButtons[i][j]);
            }
        }

        jlFlag2.setText("0");
        jlFlag4.setText(b.getMines() + "");
        jlDiscovered2.setText("0%");
        jbClue.setEnabled(true);
        jmiClue1.setEnabled(true);
        jmiClue2.setEnabled(true);
        jmiClue3.setEnabled(true);

        // With the counter back at 0, this returns the flag labels to black in case the previous
        // board left them red.
        checkTotalFlagNumber();
        // pack resizes the frame to fit the new grid of fixed-size cells.
        pack();
    }

    /**
     * Clues are disabled first. Every mine cell gets the flag marker and every other cell is
     * uncovered. Each of those uncover calls still reports to the controller as in play, so
     * reaching the last safe cell sends MV_WIN. The flag counter is then set equal to the mine
     * total.
     */
    @Override
    public void solveBoard() {
        jbClue.setEnabled(false);
        jmiClue1.setEnabled(false);
        jmiClue2.setEnabled(false);
        jmiClue3.setEnabled(false);
        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                if (board.getValue(i, j) == -1) {
                    jbBoardButtons[i][j].setText("<html><body>&para;</body></html");
                } else {
                    if (jbBoardButtons[i][j].isEnabled()) { // a wrong flag would stop uncover
                        jbBoardButtons[i][j].setText(" ");
                    }
                    uncover(i, j);
                }
            }
        }
        // The displayed flag count now matches the mine total, so checkTotalFlagNumber would leave
        // the labels black.
        jlFlag2.setText(jlFlag4.getText());
    }

    /**
     * Minutes and seconds are zero-padded to two digits, so m=5, s=7 shows "05:07" and m=12, s=30
     * shows "12:30".
     */
    @Override
    public void updateChronometer(int m, int s) {
        String pre = "<html><body><h3>";
        String time = (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
        String post = "</h3></body></html>";
        jbChrono.setText(pre + time + post);
    }

    /**
     * Buttons are hidden rather than disabled because the disabled state means "uncovered".
     * Disabling them would make countDiscoveredCells, uncover and uncoverSurrounding treat covered
     * cells as discovered.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                jbBoardButtons[i][j].setVisible(!readOnly);
            }
        }
        jlPaused.setVisible(readOnly);
    }

    /**
     * Each Clue constant maps to one picker method; any other value does nothing.
     */
    @Override
    public void showClue(Clue clue) {
        switch (clue) {
            case WHITE_AREA:
                showClue1();
                break;
            case NUMBER:
                showClue2();
                break;
            case FLAG:
                showClue3();
                break;
            default:
        }
    }

    @Override
    public void setVersion(String version) {
    }

    /**
     * This must be called before startView to take effect, since startView is where Nimbus gets
     * applied.
     */
    @Override
    public void disableNimbus(boolean disableNimbus) {
        this.disableNimbus = disableNimbus;
    }

    /**
     * This is the board shown now; most methods read its size and cell values, so it must be set
     * before them.
     */
    private Board board;
    /**
     * Indexed [row][column] and rebuilt by each setBoard; each button's enabled state and text
     * carry the cell's covered or flagged state.
     */
    private JButton[][] jbBoardButtons;

    /**
     * Left and right releases on cell buttons are counted here; clue clicks made through doClick
     * or mark are not counted.
     */
    private int primaryClikNumber = 0;
    private int secondaryClikNumber = 0;
    private Controller c;

    private boolean disableNimbus;

    /**
     * This needs board already assigned, because the array and loops use its height and width.
     * Every cell button gets a fixed 40 by 35 size, so pack makes the window grow with the board.
     */
    private void initializeButtons() {

        Dimension d = new Dimension(40, 35);

        jbBoardButtons = new JButton[board.getHeight()][board.getWidth()];

        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {

                jbBoardButtons[i][j] = new JButton(" ");
                jbBoardButtons[i][j].setFocusable(false);
                jbBoardButtons[i][j].addActionListener(this::jbActionPerformed);
                // The command encodes the cell's position, so row 2, column 10 becomes "2x10"; the
                // handlers split on "x" to recover both indices.
                jbBoardButtons[i][j].setActionCommand("" + i + "x" + j);
                jbBoardButtons[i][j].addMouseListener(new java.awt.event.MouseAdapter() {
                    @Override
                    public void mouseReleased(java.awt.event.MouseEvent evt) {
                        jbMouseReleased(evt);
                    }
                });
                jbBoardButtons[i][j].setPreferredSize(d);
                jbBoardButtons[i][j].setMaximumSize(d);
                jbBoardButtons[i][j].setMinimumSize(d);

                jbBoardButtons[i][j].setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 11));
            }
        }
    }

    /**
     * Counts disabled buttons of non-mine cells, so an uncovered mine is not progress. On a fresh
     * board this is 0.
     */
    private int countDiscoveredCells() {
        // The whole grid is rescanned on each call, so each uncover costs height times width
        // checks.
        int discovered = 0;
        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                if (!jbBoardButtons[i][j].isEnabled() && board.getValue(i, j) != -1) {
                    discovered++;
                }
            }
        }
        return discovered;
    }

    /**
     * This uncovers one cell and, through the value switch, floods out from empty cells by
     * recursion. It also keeps the discovered percentage, the chronometer start and the win and
     * loss reports up to date.
     */
    private void uncover(int _m, int _n) {

        if (!jbBoardButtons[_m][_n].getText().equals("<html><body>&para;</body></html") // skip marked cells
                && jbBoardButtons[_m][_n].isEnabled() // skip already discovered cells
                ) {

            // The cell is disabled before any recursion, so when a neighbour's flood reaches back
            // to this cell it fails the isEnabled check and the recursion ends.
            jbBoardButtons[_m][_n].setEnabled(false);
            int discovered = countDiscoveredCells();
            // The first uncovered safe cell of a board starts the chronometer. Later uncovers see a
            // count above 1 and leave it running.
            if (discovered == 1) {
                c.actionPerformed(new ActionEvent(this, 0, "MV_START_CHRONO"));
            }

            // A win is declared when every non-mine cell is uncovered; a 9 by 9 board with 10
            // mines needs 71.
            if (discovered == board.getHeight() * board.getWidth() - board.getMines()) {
                c.actionPerformed(new ActionEvent(this, 0, "MV_WIN"));
            }
            // The float is truncated to an int, so 35 of 71 safe cells gives 49.29 and shows
            // "49%".
            float p = (float) discovered / (board.getHeight() * board.getWidth() - board.getMines()) * 100;
            jlDiscovered2.setText((int) p + "%");

            switch (board.getValue(_m, _n)) {

                // After a mine is hit, all mines are revealed. Order matters inside the loop: mine
                // cells get ":(" first, so the flag test after it matches only flags on non-mine
                // cells, and those are shown as "X". Disabling every cell then ends input on this
                // board.
                case -1:
                    for (int i = 0; i < board.getHeight(); i++) {
                        for (int j = 0; j < board.getWidth(); j++) {
                            if (board.getValue(i, j) == -1) {
                                jbBoardButtons[i][j].setText(":(");
                                jbBoardButtons[i][j].setForeground(Color.black);
                            }
                            if (jbBoardButtons[i][j].getText().equals("<html><body>&para;</body></html")) {
                                jbBoardButtons[i][j].setText("X");
                                jbBoardButtons[i][j].setForeground(Board.colorByValue(-2));
                            }
                            jbBoardButtons[i][j].setEnabled(false);
                        }
                    }
                    // The clues are closed before the controller hears MV_LOST.
                    jbClue.setEnabled(false);
                    jmiClue1.setEnabled(false);
                    jmiClue2.setEnabled(false);
                    jmiClue3.setEnabled(false);
                    c.actionPerformed(new ActionEvent(this, 0, "MV_LOST"));
                    break;

                // An empty cell opens its up-to-eight neighbours, clamped at the edges, so corner
                // (0,0) scans rows 0 to 1 and columns 0 to 1. The cell itself is already disabled
                // and is skipped, and flagged neighbours are refused by uncover's own check.
                case 0:
                    int m1 = Math.max(0, _m - 1);
                    int m2 = Math.min(board.getHeight() - 1, _m + 1);
                    int n1 = Math.max(0, _n - 1);
                    int n2 = Math.min(board.getWidth() - 1, _n + 1);
                    for (int _i = m1; _i <= m2; ++_i) {
                        for (int _j = n1; _j <= n2; ++_j) {
                            if (jbBoardButtons[_i][_j].isEnabled()) {
                                uncover(_i, _j);
                            }
                        }
                    }
                    break;

                // A count from 1 to 8 is written on the button in that number's colour.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    jbBoardButtons[_m][_n].setText("" + board.getValue(_m, _n));
                    jbBoardButtons[_m][_n].setForeground(Board.colorByValue(board.getValue(_m, _n)));
                    break;

                // Any other value is shown as plain text with no colour change.
                default:
                    jbBoardButtons[_m][_n].setText("" + board.getValue(_m, _n));
            }
        }
    }

    /**
     * Only covered cells can be flagged or unflagged. Afterwards, the uncovered neighbours are
     * recoloured and the total-flag warning is checked again.
     */
    private void mark(int _m, int _n) {

        if (jbBoardButtons[_m][_n].isEnabled()) {
            markUnmark(_m, _n);
            checkSurroundingFlagNumber(_m, _n);
            checkTotalFlagNumber();
        }
    }

    /**
     * The flag counter is kept only as the label's text, so it is parsed, changed by one and
     * written back on each toggle.
     */
    private void markUnmark(int _m, int _n) {

        if (jbBoardButtons[_m][_n].getText().equals("<html><body>&para;</body></html")) { // unmark
            jbBoardButtons[_m][_n].setText(" ");
            jlFlag2.setText("" + (Integer.parseInt(jlFlag2.getText()) - 1));
        } else { // mark
            jbBoardButtons[_m][_n].setText("<html><body>&para;</body></html");
            jlFlag2.setText("" + (Integer.parseInt(jlFlag2.getText()) + 1));
        }
    }

    /**
     * Each uncovered cell in the 3 by 3 block around the toggled cell is recoloured: the -2 colour
     * when its flagged neighbours outnumber its value, otherwise its normal number colour.
     */
    private void checkSurroundingFlagNumber(int _m, int _n) {
        int m1 = Math.max(0, _m - 1);
        int m2 = Math.min(board.getHeight() - 1, _m + 1);
        int n1 = Math.max(0, _n - 1);
        int n2 = Math.min(board.getWidth() - 1, _n + 1);

        for (int _i = m1; _i <= m2; ++_i) {
            for (int _j = n1; _j <= n2; ++_j) {
                if (!jbBoardButtons[_i][_j].isEnabled()) { // already discovered
                    if (surroundingFlagNumberExceeded(_i, _j)) {
                        jbBoardButtons[_i][_j].setForeground(Board.colorByValue(-2));
                    } else {
                        jbBoardButtons[_i][_j].setForeground(Board.colorByValue(board.getValue(_i, _j)));
                    }
                }
            }
        }
    }

    /**
     * Flagged cells among the up-to-eight neighbours are counted, leaving out the centre. For
     * example, a "2" with three flagged neighbours returns true, and an uncovered empty cell
     * returns true as soon as one neighbour is flagged.
     */
    private boolean surroundingFlagNumberExceeded(int _m, int _n) {
        int m1 = Math.max(0, _m - 1);
        int m2 = Math.min(board.getHeight() - 1, _m + 1);
        int n1 = Math.max(0, _n - 1);
        int n2 = Math.min(board.getWidth() - 1, _n + 1);

        int flags = 0;

        for (int _i = m1; _i <= m2; ++_i) {
            for (int _j = n1; _j <= n2; ++_j) {
                if ((_i != _m || _j != _n) && jbBoardButtons[_i][_j].getText().equals("<html><body>&para;</body></html")) {
                    flags++;
                }
            }
        }

        return flags > board.getValue(_m, _n);
    }

    /**
     * All four flag labels turn red while more flags are placed than the board has mines, such as
     * 11 of 10; otherwise they are black.
     */
    private void checkTotalFlagNumber() {
        if (Integer.parseInt(jlFlag2.getText()) > Integer.parseInt(jlFlag4.getText())) {
            jlFlag1.setForeground(Color.red);
            jlFlag2.setForeground(Color.red);
            jlFlag3.setForeground(Color.red);
            jlFlag4.setForeground(Color.red);
        } else {
            jlFlag1.setForeground(Color.black);
            jlFlag2.setForeground(Color.black);
            jlFlag3.setForeground(Color.black);
            jlFlag4.setForeground(Color.black);
        }
    }

    /**
     * This opens the covered neighbours of an uncovered number once its flagged neighbours match
     * it. For example, a "1" with exactly one flagged neighbour uncovers all its other covered
     * neighbours. If that flag is wrong, a mine is uncovered and the game is lost through uncover.
     * The centre is uncovered and carries no flag, so it never adds to the count.
     */
    private void uncoverSurrounding(int _m, int _n) {

        if (!jbBoardButtons[_m][_n].isEnabled()) { // ignore already discovered cells
            int number = board.getValue(_m, _n);

            if (number > 0) { // ignore mines and empty
                int m1 = Math.max(0, _m - 1);
                int m2 = Math.min(board.getHeight() - 1, _m + 1);
                int n1 = Math.max(0, _n - 1);
                int n2 = Math.min(board.getWidth() - 1, _n + 1);

                int marked = 0;

                for (int _i = m1; _i <= m2; ++_i) {
                    for (int _j = n1; _j <= n2; ++_j) {
                        if (jbBoardButtons[_i][_j].getText().equals("<html><body>&para;</body></html")) {
                            marked++;
                        }
                    }
                }

                if (number == marked) {
                    for (int _i = m1; _i <= m2; ++_i) {
                        for (int _j = n1; _j <= n2; ++_j) {
                            if (jbBoardButtons[_i][_j].isEnabled()) { // skip already discovered cells
                                uncover(_i, _j);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a random covered, unflagged empty cell and clicks it, which opens its whole empty
     * area through uncover. It does nothing when no such cell remains.
     */
    private void showClue1() {
        // Keys are assigned 0, 1, 2 and so on as matches are found, so a random key in that range
        // picks among the candidates with equal chance.
        Map<Integer, JButton> hm = new HashMap<>();

        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                if (jbBoardButtons[i][j].isEnabled() && board.getValue(i, j) == 0
                        && !jbBoardButtons[i][j].getText().equals("<html><body>&para;</body></html")) { // clicks leave marked cells alone
                    hm.put(hm.size(), jbBoardButtons[i][j]);
                }
            }
        }

        if (!hm.isEmpty()) {
            JButton jb = hm.get(ThreadLocalRandom.current().nextInt(0, hm.size()));
            // doClick on a still-enabled cell fires jbActionPerformed, so the clue goes through
            // the same uncover path as a user click.
            jb.doClick();
        }
    }

    /**
     * Picks a random covered, unflagged numbered cell and clicks it to reveal it. It does nothing
     * when none remain.
     */
    private void showClue2() {
        // Candidates are numbered cells that are still covered and unflagged, keyed in scan order.
        Map<Integer, JButton> hm = new HashMap<>();

        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                if (jbBoardButtons[i][j].isEnabled() && board.getValue(i, j) > 0
                        && !jbBoardButtons[i][j].getText().equals("<html><body>&para;</body></html")) { // clicks leave marked cells alone
                    hm.put(hm.size(), jbBoardButtons[i][j]);
                }
            }
        }

        if (!hm.isEmpty()) {
            JButton jb = hm.get(ThreadLocalRandom.current().nextInt(0, hm.size()));
            // The click uncovers just this numbered cell, since only value 0 starts a flood.
            jb.doClick();
        }
    }

    /**
     * Picks a random covered, unflagged mine and flags it through mark, so the flag counter and
     * neighbour colours update as for a right-click. Unlike a right-click, secondaryClikNumber is
     * not incremented. Nothing happens when every mine is already flagged.
     */
    private void showClue3() {
        Map<Integer, JButton> hm = new HashMap<>();

        for (int i = 0; i < board.getHeight(); i++) {
            for (int j = 0; j < board.getWidth(); j++) {
                if (jbBoardButtons[i][j].isEnabled()
                        && board.getValue(i, j) == -1
                        && !jbBoardButtons[i][j].getText().equals("<html><body>&para;</body></html")) { // ignores already marked mines
                    hm.put(hm.size(), jbBoardButtons[i][j]);
                }
            }
        }

        if (!hm.isEmpty()) {
            JButton jb = hm.get(ThreadLocalRandom.current().nextInt(0, hm.size()));

            // The chosen button's coordinates are recovered from its "row x column" action
            // command.
            String[] s = jb.getActionCommand().split("x");
            int _m = Integer.parseInt(s[0]);
            int _n = Integer.parseInt(s[1]);
            mark(_m, _n);
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jbChrono;
    private javax.swing.JButton jbClue;
    private javax.swing.JButton jbNew;
    private javax.swing.JButton jbRestart;
    private javax.swing.JLabel jlDiscovered1;
    /**
     * This holds the discovered percentage as text ending in "%", which getDiscoveredPrecentage
     * parses back.
     */
    private javax.swing.JLabel jlDiscovered2;
    private javax.swing.JLabel jlFlag1;
    /**
     * This holds the count of placed flags as text; markUnmark and checkTotalFlagNumber parse it
     * as a number.
     */
    private javax.swing.JLabel jlFlag2;
    private javax.swing.JLabel jlFlag3;
    /**
     * This holds the board's mine total as text, written by setBoard and compared against by
     * checkTotalFlagNumber.
     */
    private javax.swing.JLabel jlFlag4;
    /**
     * Visible only while setReadOnly(true) hides the grid.
     */
    private javax.swing.JLabel jlPaused;
    /**
     * The three clue items are disabled once used, on a loss and by solveBoard; setBoard enables
     * them again.
     */
    private javax.swing.JMenuItem jmiClue1;
    private javax.swing.JMenuItem jmiClue2;
    private javax.swing.JMenuItem jmiClue3;
    private javax.swing.JPanel jpBottom;
    /**
     * This hosts the cell grid, which setBoard empties and refills for each board.
     */
    private javax.swing.JPanel jpMain;
    private javax.swing.JPopupMenu jpmClue;
    private javax.swing.JToolBar jtbTop;
    // End of variables declaration//GEN-END:variables
}
