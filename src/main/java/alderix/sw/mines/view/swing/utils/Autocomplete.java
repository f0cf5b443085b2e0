package alderix.sw.mines.view.swing.utils;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Completes the text of a field with the first of the given names that it starts. The rest of the
 * name is offered selected after the caret, so that typing on replaces it, and CommitAction
 * accepts it.
 */
public class Autocomplete implements DocumentListener {

    private final JTextField textField;
    private final List<String> names;
    /**
     * True while a completion is offered, from its insertion until the next edit or its commit.
     */
    private boolean completing;

    public Autocomplete(JTextField textField, List<String> names) {
        this.textField = textField;
        this.names = names;
    }

    /**
     * A single character typed at the end of the field looks for a name to complete. The document
     * cannot be changed during its own notification, so the completion is inserted later.
     */
    @Override
    public void insertUpdate(DocumentEvent ev) {
        completing = false;
        String text = textField.getText();
        if (ev.getLength() != 1 || ev.getOffset() + 1 != text.length()) {
            return;
        }
        for (String name : names) {
            if (name.startsWith(text) && name.length() > text.length()) {
                SwingUtilities.invokeLater(() -> complete(name, text));
                return;
            }
        }
    }

    @Override
    public void removeUpdate(DocumentEvent ev) {
        completing = false;
    }

    @Override
    public void changedUpdate(DocumentEvent ev) {
    }

    /**
     * Puts the rest of name after text and selects it, leaving the caret after text. Nothing is
     * offered when the field no longer holds text, as when a key was typed in the meantime.
     */
    private void complete(String name, String text) {
        if (!textField.getText().equals(text)) {
            return;
        }
        try {
            textField.getDocument().insertString(text.length(), name.substring(text.length()), null);
            textField.setCaretPosition(name.length());
            textField.moveCaretPosition(text.length());
            completing = true;
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Accepts an offered completion: the selection goes and the caret stands at the end of the
     * text. Without one the text stays as it is.
     */
    public class CommitAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent ev) {
            if (completing) {
                completing = false;
                textField.setCaretPosition(textField.getText().length());
            }
        }
    }
}
