/*
 * Lays out the main window as three labelled path fields, each with a Browse button, in a grid
 * above a ComparatorPanel, and exits the program when the window is closed. The getters read the
 * fields' trimmed text at the moment of the call, so they reflect whatever was typed or chosen
 * last.
 */
package quanovo.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The main window: the patent text (a Word file or a patent number), the PDF of the drawings and
 * the false-errors file, above the ComparatorPanel that holds the options and the results.
 */
public class MainFrame extends JFrame
{
    private JTextField patentBodyField = new JTextField(40);
    private JTextField patentFiguresField = new JTextField(40);
    private JTextField falseErrorsField = new JTextField(40);

    public MainFrame()
    {
        super("Quanovo");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel files = new JPanel(new GridBagLayout());
        // The row number becomes gridy, so each call puts its label, field and button on its own
        // grid row.
        addFileRow(files, 0, "Patent text (Word file or patent number):", patentBodyField);
        addFileRow(files, 1, "Drawings (PDF, may be left blank):", patentFiguresField);
        addFileRow(files, 2, "False errors file (optional):", falseErrorsField);

        getContentPane().add(files, BorderLayout.NORTH);
        getContentPane().add(new ComparatorPanel(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The field is final because the anonymous listener writes the chosen path into it.
     */
    private void addFileRow(JPanel panel, int row, String label, final JTextField field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), c);
        // Only the text field stretches with the window. Fill and weight are set just for it and
        // reset before the button is added, because the same constraints object is reused for all
        // three cells.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(field, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser starts in the working directory; cancelling leaves the field
                // unchanged.
                JFileChooser chooser = new JFileChooser(".");
                if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION)
                    field.setText(chooser.getSelectedFile().getPath());
            }
        });
        panel.add(browse, c);
    }

    public String getPatentBodyFileName()
    {
        return patentBodyField.getText().trim();
    }

    public String getPatentFiguresFileName()
    {
        return patentFiguresField.getText().trim();
    }

    /**
     * Null when no false-errors file is given.
     */
    public String getFalseErrorsFileName()
    {
        String name = falseErrorsField.getText().trim();
        return name.isEmpty() ? null : name;
    }
}
