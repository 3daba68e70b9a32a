/*
 * Builds a modal dialog with one row per part found in the file, mapping it to a voice of the
 * editor. With newVoices each row has a text field proposing an id not yet in use; otherwise each
 * row has a combo box of existing voices headed by DO_NOT_IMPORT. OK checks the choices against
 * the current voices and against each other, stores the map in choices and disposes. Cancel or
 * closing leaves choices null, which showDialog returns.
 */
package com.mivivio.gttmeditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Maps the parts of a file to the editor's voices. For MusicXML (newVoices true) every part
 * becomes a new voice whose id the user may edit; for GPR and MPR each part goes to an existing
 * voice or is left out. A file without parts is listed as the part "". showDialog returns file id
 * to voice id, or null when the dialog is cancelled or closed.
 */
public class ImportVoicesDialog extends javax.swing.JDialog {

    /**
     * The first combo item. Rows left on it are skipped on OK and get no entry in the result.
     */
    static final String DO_NOT_IMPORT = "do not import";

    private Vector<String> voicesInFile;
    private Voices voices;
    private boolean newVoices;
    /**
     * Holds a JTextField per part with newVoices, a JComboBox otherwise, in the order of
     * voicesInFile; okButtonPressed casts by that same flag.
     */
    private Vector<JComponent> voiceFields = new Vector<JComponent>();
    private Hashtable<String, String> choices = null;

    public ImportVoicesDialog(Frame owner, Vector<String> voicesInFile, Voices voices, boolean newVoices) {
        super(owner, "Import voices", true);
        // Copied so that adding the "" entry below never changes the caller's vector.
        this.voicesInFile = new Vector<String>(voicesInFile);
        if (this.voicesInFile.isEmpty())
            this.voicesInFile.add("");
        this.voices = voices;
        this.newVoices = newVoices;
        setName("importVoicesDialog"); // NOI18N
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        Vector<String> existing = voices.getIdVector();
        // Holds existing ids plus every id proposed so far, so no two proposals in one dialog
        // repeat.
        Set<String> taken = new HashSet<String>(existing);
        JPanel voicesPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        voicesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String fileId : this.voicesInFile) {
            voicesPanel.add(new JLabel(fileId.length() == 0 ? "data in file" : "part " + fileId));
            JComponent field;
            if (newVoices) {
                // Tries the part id, then appends a counter from 2. Part "P1" with voice "P1"
                // present becomes "P1-2", or "P1-3" if that is taken too. For the part "" the
                // series is "P1", "P2", "P3".
                String proposed = fileId.length() == 0 ? "P1" : fileId;
                for (int n = 2; taken.contains(proposed); n++)
                    proposed = (fileId.length() == 0 ? "P" : fileId + "-") + n;
                taken.add(proposed);
                field = new JTextField(proposed, 10);
            } else {
                Vector<String> items = new Vector<String>(existing);
                // A fresh copy per row, so inserting DO_NOT_IMPORT does not change the existing
                // list.
                items.add(0, DO_NOT_IMPORT);
                JComboBox combo = new JComboBox(items);
                // A voice with the part's own id is chosen first, then the edit voice, then the
                // default voice. With neither, the combo keeps its first item, DO_NOT_IMPORT.
                Voices.Voice preselected = voices.getEditVoice() != null ? voices.getEditVoice() : voices.getDefaultVoice();
                if (existing.contains(fileId))
                    combo.setSelectedItem(fileId);
                else if (preselected != null)
                    combo.setSelectedItem(preselected.getId());
                field = combo;
            }
            field.setName("voice " + fileId); // NOI18N
            voiceFields.add(field);
            voicesPanel.add(field);
        }

        JLabel messageLabel = new JLabel(newVoices
            ? "<html>Each part of the file is added as a new voice with this id.</html>"
            : "<html>Choose the voice that takes each part of the file.</html>");
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JButton okButton = new JButton("OK");
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonPressed();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(messageLabel, BorderLayout.PAGE_START);
        getContentPane().add(voicesPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Blocks until the dialog closes.
     */
    public Hashtable<String, String> showDialog() {
        setVisible(true);
        return choices;
    }

    private void okButtonPressed() {
        Hashtable<String, String> chosen = new Hashtable<String, String>();
        Set<String> targets = new HashSet<String>();
        // Read again at OK, so the check uses the voices as they are now.
        Vector<String> existing = voices.getIdVector();
        for (int i = 0; i < voicesInFile.size(); i++) {
            String target;
            if (newVoices) {
                target = ((JTextField) voiceFields.elementAt(i)).getText().trim();
                // A new voice may not reuse an existing id. Clashes between two new ids are caught
                // by the shared check below.
                if (target.length() == 0 || existing.contains(target)) {
                    JOptionPane.showMessageDialog(this, "Each new voice needs a new, non-empty id.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                target = (String) ((JComboBox) voiceFields.elementAt(i)).getSelectedItem();
                // Skipped parts add nothing to targets, so any number of rows may stay on
                // DO_NOT_IMPORT; if all do, the result is an empty, non-null map.
                if (DO_NOT_IMPORT.equals(target))
                    continue;
            }
            // Covers both modes: two new ids equal after trimming, or two parts sent to the same
            // existing voice. The dialog stays open and choices is unchanged.
            if (!targets.add(target)) {
                JOptionPane.showMessageDialog(this, "Two parts can not go to the same voice.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            chosen.put(voicesInFile.elementAt(i), target);
        }
        // Set only after every row passed, so a failed check never leaves a partial map.
        choices = chosen;
        dispose();
    }
}
