package alderix.sw.mines.view.swing;

import alderix.sw.mines.controller.Controller;
import alderix.sw.mines.view.ISelectNameView;
import alderix.sw.mines.view.swing.utils.Autocomplete;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Swing window that asks the player for a name. OK and Enter in the text field both send the
 * command "SNV_OK" to the controller, which then reads the typed text through getSelectedName.
 * Cancel only hides the window.
 */
public class SelectNameView extends JFrame implements ISelectNameView {

    /**
     * Action key used to accept the current autocomplete suggestion.
     */
    private static final String COMMIT_ACTION = "commit";
    /**
     * Completion listener currently attached to the text field's document. It is kept so that a
     * later setSavedNameSet can detach it before attaching a new one; otherwise both would react
     * to every edit.
     */
    Autocomplete autoComplete;
    /**
     * When true, startView keeps the current look and feel instead of switching to Nimbus. It is
     * false by default, so disableNimbus must be called before startView to have any effect.
     */
    private boolean disableNimbus;

    /**
     * Creates new form SelectNameView
     */
    public SelectNameView() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpSelectName = new JPanel();
        jlSelectName = new JLabel();
        jtfSelectName = new JTextField();
        jpBottom = new JPanel();
        jbOK = new JButton();
        jbCancel = new JButton();

        // Closing from the title bar does nothing, so the window goes away only through Cancel or
        // the controller calling hideView.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("I-SW Mines");
        setIconImage(new ImageIcon(getClass().getResource("/alderix/sw/mines/icon/isw-mines-96.png")).getImage());
        setResizable(false);

        jlSelectName.setText("Select your name:");

        // Twenty columns set the field's preferred width, and the PREFERRED_SIZE bounds in the
        // layout below fix it at that width.
        jtfSelectName.setColumns(20);

        GroupLayout jpSelectNameLayout = new GroupLayout(jpSelectName);
        jpSelectName.setLayout(jpSelectNameLayout);
        jpSelectNameLayout.setHorizontalGroup(
                jpSelectNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpSelectNameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpSelectNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jlSelectName)
                .addComponent(jtfSelectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jpSelectNameLayout.setVerticalGroup(
                jpSelectNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpSelectNameLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlSelectName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfSelectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jbOK.setText("OK");

        jbCancel.setText("Cancel");
        // Only Cancel is wired here. OK and the text field get their listener later, in
        // setController.
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });

        GroupLayout jpBottomLayout = new GroupLayout(jpBottom);
        jpBottom.setLayout(jpBottomLayout);
        // The leading gap can grow to Short.MAX_VALUE, which pushes the buttons to the right edge
        // with Cancel placed before OK.
        jpBottomLayout.setHorizontalGroup(
                jpBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpBottomLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jbCancel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbOK)
                .addContainerGap())
        );
        jpBottomLayout.setVerticalGroup(
                jpBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpBottomLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpBottomLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jbOK)
                .addComponent(jbCancel))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both panels stretch to the full width of the content pane.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jpSelectName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jpBottom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jpSelectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpBottom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes computed above. Because the frame is not
        // resizable, this stays its size unless startView packs again.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jbCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelActionPerformed
        setVisible(false);
    }//GEN-LAST:event_jbCancelActionPerformed

    @Override
    public void setController(Controller c) {
        // The controller is added as a listener rather than replacing one, so each call to
        // setController registers it once more on both sources.
        jbOK.addActionListener(c);
        // Both sources share one command, so the controller treats a click on OK and Enter in the
        // field the same way.
        jbOK.setActionCommand("SNV_OK");
        jtfSelectName.addActionListener(c);
        jtfSelectName.setActionCommand("SNV_OK");
    }

    @Override
    public void startView() {
        if (!disableNimbus) {
            try {
                // UIManager sets the look and feel for the whole application.
                // updateComponentTreeUI then restyles this frame, which was already built under
                // the old look.
                UIManager.setLookAndFeel(new NimbusLookAndFeel());
                SwingUtilities.updateComponentTreeUI(this);
                this.repaint();
            } catch (UnsupportedLookAndFeelException ex) {
                // If Nimbus is unsupported, the failure is only logged and the frame keeps its
                // existing look.
                Logger.getLogger(SelectNameView.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // The frame is packed again on both paths because a different look and feel can
                // change preferred sizes.
                pack();
            }
        }
        // Passing null centres the window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void hideView() {
        setVisible(false);
    }

    @Override
    public String getSelectedName() {
        // Returns the field's text as it is, so it may be empty.
        return jtfSelectName.getText();
    }

    @Override
    public void setSavedNameSet(List<String> names) {
        // Turning off focus traversal keys stops TAB from moving focus away, so the TAB binding
        // below can reach the commit action.
        jtfSelectName.setFocusTraversalKeysEnabled(false);
        // Detaching the old listener lets this method be called again with a new list of names
        // without stacking listeners.
        if (autoComplete != null) {
            jtfSelectName.getDocument().removeDocumentListener(autoComplete);
        }
        autoComplete = new Autocomplete(jtfSelectName, names);
        jtfSelectName.getDocument().addDocumentListener(autoComplete);
        jtfSelectName.getInputMap().put(KeyStroke.getKeyStroke("TAB"), COMMIT_ACTION);
        // CommitAction is an inner class, so it is created through this Autocomplete instance and
        // acts on it. TAB is bound only in the field's focused input map.
        jtfSelectName.getActionMap().put(COMMIT_ACTION, autoComplete.new CommitAction());

    }

    @Override
    public void setVersion(String version) {
    }

    @Override
    public void disableNimbus(boolean disableNimbus) {
        // Only stores the flag; it is read when startView runs.
        this.disableNimbus = disableNimbus;
    }

    private JButton jbCancel;
    private JButton jbOK;
    private JLabel jlSelectName;
    private JPanel jpBottom;
    private JPanel jpSelectName;
    private JTextField jtfSelectName;
}
