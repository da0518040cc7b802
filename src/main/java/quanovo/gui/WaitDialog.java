package quanovo.gui;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Shown while ComparerRunner compares the documents; the runner hides it when it is done.
 */
public class WaitDialog extends JDialog
{
    public WaitDialog(Frame owner, boolean modal)
    {
        super(owner, "Please wait", modal);
        JLabel label = new JLabel("Comparing the documents, please wait...");
        label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        getContentPane().add(label);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }
}
