/*
 * Builds a modal dialog with one check box per voice, and with renaming on a text field beside
 * each box, plus an optional extra check box. selectOnlyVoice and setSelectionCompulsory adjust
 * the boxes and must be called before showDialog, because showDialog blocks while the modal dialog
 * is open. OK checks the ticked voices, stores the map in choices and disposes. Cancel or closing
 * the window disposes without setting choices, so showDialog then returns null. getAdditonalOption
 * reports the extra box only after a successful OK.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Lets the user choose which voices to export, one check box per voice. In the plain export form
 * each chosen voice can be written under another id; showDialog returns old id to written id for
 * every ticked voice, or null when the dialog is cancelled or closed.
 */
public class ExportVoicesDialog extends javax.swing.JDialog {

    /**
     * Parallel to voiceCheckBoxes and, with renaming on, to idFields: index i in each list refers
     * to the same voice, which okButtonPressed and selectOnlyVoice rely on.
     */
    private Vector<String> voiceIds;
    private Vector<JCheckBox> voiceCheckBoxes = new Vector<JCheckBox>();
    /**
     * Filled only when renameIds is true and read only under that flag, so in the plain form it
     * stays empty.
     */
    private Vector<JTextField> idFields = new Vector<JTextField>();
    /**
     * Stays null when the additional option text is null or empty.
     */
    private JCheckBox additionalCheckBox;
    private boolean renameIds;
    /**
     * Set only by a successful OK; null means cancelled, closed or not yet confirmed.
     */
    private Hashtable<String, String> choices = null;

    public ExportVoicesDialog(Frame owner, Vector<String> voiceIds) {
        // Renaming is on and the extra option is the empty string, so this form shows id fields
        // and no extra check box.
        this(owner, voiceIds, true, "Export voices", "export ",
            "<html>Choose the voices to export, and the id each gets in the file.</html>", "");
    }

    /**
     * With renameIds false the ids are written unchanged. An empty additionalOption shows no
     * extra check box.
     */
    public ExportVoicesDialog(Frame owner, Vector<String> voiceIds, boolean renameIds, String title,
            String checkBoxPrefix, String htmlMessage, String additionalOption) {
        super(owner, title, true);
        this.voiceIds = voiceIds;
        this.renameIds = renameIds;
        setName("exportVoicesDialog"); // NOI18N
        // Closing through the window frame disposes without going through okButtonPressed, which
        // leaves choices null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Zero rows lets the grid grow with the voice count. With two columns each check box
        // shares a row with its id field, and the extra check box, added last, takes the next free
        // cell.
        JPanel voicesPanel = new JPanel(new GridLayout(0, renameIds ? 2 : 1, 5, 5));
        voicesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String id : voiceIds) {
            // Every voice starts ticked, so an untouched OK exports all voices.
            JCheckBox box = new JCheckBox(checkBoxPrefix + id, true);
            box.setName("voice " + id); // NOI18N
            voiceCheckBoxes.add(box);
            voicesPanel.add(box);
            if (renameIds) {
                JTextField field = new JTextField(id, 10);
                field.setName("id " + id); // NOI18N
                idFields.add(field);
                voicesPanel.add(field);
            }
        }
        if (additionalOption != null && additionalOption.length() > 0) {
            additionalCheckBox = new JCheckBox(additionalOption);
            additionalCheckBox.setName("additionalOption"); // NOI18N
            voicesPanel.add(additionalCheckBox);
        }

        JLabel messageLabel = new JLabel(htmlMessage);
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
     * Ticks the voice id and unticks every other one.
     */
    public void selectOnlyVoice(String id) {
        // The id is compared with each voice by equals, so an id that matches no voice, or null,
        // leaves every box unticked.
        for (int i = 0; i < voiceIds.size(); i++) {
            voiceCheckBoxes.elementAt(i).setSelected(voiceIds.elementAt(i).equals(id));
        }
    }

    /**
     * The voices ticked now stay ticked, so the selection can not be left empty.
     */
    public void setSelectionCompulsory() {
        // Only the boxes ticked now are disabled, so the user can still tick more voices but can
        // no longer untick these.
        for (JCheckBox box : voiceCheckBoxes) {
            if (box.isSelected())
                box.setEnabled(false);
        }
    }

    public boolean getAdditonalOption() {
        // Checking choices first makes a ticked extra box count only after OK; after Cancel this
        // returns false.
        return choices != null && additionalCheckBox != null && additionalCheckBox.isSelected();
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
        // Collects the written ids so that two ticked voices can not end up under the same id.
        Set<String> targets = new HashSet<String>();
        for (int i = 0; i < voiceIds.size(); i++) {
            if (!voiceCheckBoxes.elementAt(i).isSelected())
                continue;
            // With renaming the field text is trimmed, so " V2 " is written as "V2"; without
            // renaming the voice keeps its own id.
            String target = renameIds ? idFields.elementAt(i).getText().trim() : voiceIds.elementAt(i);
            // HashSet.add returns false for an id already taken. If "P1" and "P2" are both renamed
            // to "V", the second fails. The error is shown, the dialog stays open and choices
            // keeps its old value.
            if (target.length() == 0 || !targets.add(target)) {
                JOptionPane.showMessageDialog(this, "Each exported voice needs its own, non-empty id.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only ticked voices get an entry, so ticking none and pressing OK yields an empty,
            // non-null map.
            chosen.put(voiceIds.elementAt(i), target);
        }
        // Assigned only after every ticked voice has passed, so a failed check never leaves a
        // partial map visible to showDialog.
        choices = chosen;
        dispose();
    }
}
