/*
 * Collects the comparison options in Swing controls, each preset from a default QuanovoOptions. On
 * Compare, it turns their current values into a new QuanovoOptions and hands that, with this
 * panel, to Quanovo.startComparing. Results come back through importResults, which refills a
 * read-only four-column table. Nothing is read from the controls until Compare is pressed.
 */
package quanovo.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import quanovo.PatentError;
import quanovo.PdfMarginCheckMethod;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;

/**
 * The check's options, the Compare button and the table of the errors found.
 */
public class ComparatorPanel extends JPanel
{
    /**
     * Used only to seed the controls' initial values; later edits in the controls never write back
     * into it.
     */
    private QuanovoOptions defaults = new QuanovoOptions();
    private JCheckBox satisfyGenericsByParticulars = new JCheckBox("Satisfy generics by particulars", defaults.getSatisfyGenericsByParticulars());
    private JCheckBox parseDrawingNumbersInPreamble = new JCheckBox("Parse drawing numbers in preamble", defaults.getParseDrawingNumbersInPreamble());
    private JCheckBox satisfyParticularsByViews = new JCheckBox("Satisfy particulars by views", defaults.getSatisfyParticularsByViews());
    private JCheckBox checkDrawingsOrientations = new JCheckBox("Check drawings orientations", defaults.getCheckDrawingsOrientations());
    private JCheckBox checkFontSizes = new JCheckBox("Check font sizes", defaults.getCheckFontSizes());
    private JCheckBox checkSpacingRules = new JCheckBox("Check spacing rules", defaults.getCheckSpacingRules());
    private JPasswordField pdfPassword = new JPasswordField(defaults.getPDFPassword(), 12);
    private JTextField minFontHeight = new JTextField(Double.toString(defaults.getMinimumFontHeight()), 6);
    private JComboBox<PdfMarginCheckMethod> marginCheck = new JComboBox<PdfMarginCheckMethod>(PdfMarginCheckMethod.values());
    /**
     * Starts ticked when the default options already carry forbidden-text rules, while the file
     * field beside it starts empty.
     */
    private JCheckBox forbiddenText = new JCheckBox("Check forbidden text, rules file (optional):", !defaults.getForbiddenTextRules().isEmpty());
    private JTextField forbiddenTextFile = new JTextField(20);
    /**
     * Columns are the error tag, the type description, the representative id (shown as figure) and
     * the short description, in the order importResults fills them.
     */
    private DefaultTableModel results = new DefaultTableModel(new Object[] {"id", "type", "figure", "description"}, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };

    public ComparatorPanel()
    {
        super(new BorderLayout());

        // The combo box holds every PdfMarginCheckMethod value, and the default one is selected.
        marginCheck.setSelectedItem(defaults.getCheckPageMargins());
        marginCheck.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // Shows the first element of the method's description pair instead of the enum
                // name, so every value shown needs an entry in checkMethodDescription.
                String label = PdfMarginCheckMethod.checkMethodDescription.get(value).getFirst();
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });

        // Two columns and zero rows lets the grid add rows as needed: the ten cells fill five
        // rows, with the six checkboxes first.
        JPanel options = new JPanel(new GridLayout(0, 2, 5, 2));
        options.add(satisfyGenericsByParticulars);
        options.add(parseDrawingNumbersInPreamble);
        options.add(satisfyParticularsByViews);
        options.add(checkDrawingsOrientations);
        options.add(checkFontSizes);
        options.add(checkSpacingRules);
        options.add(labelled("PDF password:", pdfPassword));
        options.add(labelled("Minimum font height (inches):", minFontHeight));
        options.add(labelled("Margin check:", marginCheck));
        JPanel forbidden = new JPanel();
        forbidden.add(forbiddenText);
        forbidden.add(forbiddenTextFile);
        options.add(forbidden);

        JButton compare = new JButton("Compare");
        compare.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                compare();
            }
        });

        JPanel top = new JPanel(new BorderLayout());
        top.add(options, BorderLayout.CENTER);
        top.add(compare, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(results)), BorderLayout.CENTER);
    }

    /**
     * Wraps a caption and its control in one panel so they share a single grid cell.
     */
    private static JPanel labelled(String label, java.awt.Component component)
    {
        JPanel panel = new JPanel();
        panel.add(new JLabel(label));
        panel.add(component);
        return panel;
    }

    private void compare()
    {
        // A null from Quanovo.parseDouble stops here with a message, so no options are built and
        // no comparison starts.
        Double fontHeight = Quanovo.parseDouble(minFontHeight.getText().trim());
        if (fontHeight == null)
        {
            JOptionPane.showMessageDialog(this, "The minimum font height must be a number of inches");
            return;
        }
        // An empty rules path becomes null, so buildForbiddenTextRules gets no file rather than an
        // empty name; whether rules apply at all follows the checkbox.
        String rulesFile = forbiddenTextFile.getText().trim();
        // The arguments follow the constructor's positional order, not the on-screen order: the
        // password is fourth, and the spacing flag and margin method come last. Swapping two
        // boolean arguments here would still compile.
        QuanovoOptions options = new QuanovoOptions(
                satisfyGenericsByParticulars.isSelected(),
                parseDrawingNumbersInPreamble.isSelected(),
                satisfyParticularsByViews.isSelected(),
                new String(pdfPassword.getPassword()),
                fontHeight,
                checkDrawingsOrientations.isSelected(),
                checkFontSizes.isSelected(),
                QuanovoOptions.buildForbiddenTextRules(forbiddenText.isSelected(), rulesFile.isEmpty() ? null : new File(rulesFile)),
                checkSpacingRules.isSelected(),
                (PdfMarginCheckMethod) marginCheck.getSelectedItem());
        Quanovo.startComparing(this, options);
    }

    /**
     * Shows the errors in the table, replacing earlier results.
     */
    public void importResults(List<PatentError> errors)
    {
        // Clearing first means an empty list leaves an empty table instead of the previous
        // results.
        results.setRowCount(0);
        for (PatentError err : errors)
            results.addRow(new Object[] {err.getTag(), err.getType().getTypeDescription(), err.getRepresentativeId(), err.getShortDescription()});
    }
}
