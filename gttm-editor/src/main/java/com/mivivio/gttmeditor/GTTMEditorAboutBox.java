/*
 * Builds a non-resizable modal about dialog from the application's resource map: a bold title, the
 * description, the version and the vendor stacked in one column, and a Close button that disposes
 * the dialog. Every text comes from a resource key, so changing what is shown means editing those
 * resources rather than this code.
 */
package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.ResourceMap;

/**
 * Shows the program's title, version, vendor and description, taken from the Application.*
 * resources, and a Close button.
 */
public class GTTMEditorAboutBox extends javax.swing.JDialog {

    public GTTMEditorAboutBox(Frame parent) {
        super(parent);
        // The resource map belongs to the running application instance, so this dialog can only be
        // built once the application has started.
        ResourceMap resourceMap = InteractiveGTTMAnalyzer.getApplication().getContext().getResourceMap();
        setTitle("About " + resourceMap.getString("Application.title"));
        setName("aboutBox"); // NOI18N
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        JLabel titleLabel = new JLabel(resourceMap.getString("Application.title"));
        // Keeps the label's own style and adds bold, four points larger; a 12-point label font
        // becomes 16 points.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD,
            titleLabel.getFont().getSize() + 4));
        // Zero rows and one column stack the labels vertically, with 6 pixels between them.
        JPanel textPanel = new JPanel(new GridLayout(0, 1, 0, 6));
        textPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        textPanel.add(titleLabel);
        // Wrapping the description in html lets a JLabel render markup held in the resource text.
        textPanel.add(new JLabel("<html>" + resourceMap.getString("Application.description") + "</html>"));
        textPanel.add(new JLabel("Version: " + resourceMap.getString("Application.version")));
        textPanel.add(new JLabel("Vendor: " + resourceMap.getString("Application.vendor")));

        JButton closeButton = new JButton("Close");
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        getContentPane().add(textPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
        // Enter closes the dialog, like pressing Close.
        getRootPane().setDefaultButton(closeButton);
        pack();
    }
}
