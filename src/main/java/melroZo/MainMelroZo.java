/*
 * Shows a Swing window that lists patent-check errors read from a serialized error file, and lets
 * the operator filter them by error type or PDF page. Selecting a row shows its long description,
 * moves the Word interfacer to that error and, for errors found in drawings, opens or refreshes
 * the PDF page window. A shared list of ignored errors is loaded from IgnoreList.dat before the
 * frame is built and saved back on every change. Each entry is tied to the PDF and Word file
 * names, and matching entries are hidden from the table unless "Show Ignored Errors" is checked.
 * Every view rebuilds the table model, the sorter and the column setup, then strips ignored rows.
 */
package melroZo;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import quanovo.PatentError;
import quanovo.WordInterfacer;
import quanovo.parsers.LegendNumber;
import quanovo.parsers.PositionIdentifier;

/* GUI de Vizualizare Erori */
public class MainMelroZo extends JFrame implements ListSelectionListener {

	private JPanel contentPane;
	/**
	 * Each view replaces this table's model. Column 2 is shrunk to zero width, but it still holds
	 * the long description that selection, ignore and hide logic compare against.
	 */
	private static JTable table; 	// tabelul cu erorile
	private JTextArea txtLongDescription;
	JComboBox comboErrorType, comboPageNumber;
	/**
	 * Set by main before the frame is constructed, because the constructor reads it through
	 * readErrors.
	 */
	private static String importFile;	// locatia si numele fisierului cu erori
	/**
	 * Stays null when the error file cannot be read; the view builders then only show an import
	 * prompt.
	 */
	List<PatentError> lErrors;
	InterDocumentErrorViewer interViewer;
	IntraDocumentErrorViewer intraViewer;
	/**
	 * Copied from the selected row in valueChanged and reused by ShowFigureInPDF to build the PDF
	 * window parameters.
	 */
	private String selID, selDESC, selLONGDESC;
	JButton btnGoToFigure, btnIgnore;
	private static String pdfFile, wordFile;	// input files
	/**
	 * Set to -1 when the first number of the selected error has no readable position; only
	 * positive values are shown to the operator.
	 */
	private int pageNumber;		// PDF page number for selected error
	private PatentError currentSelectedError;	// the active selected error
	/**
	 * Static and shared with main, which loads it before the frame exists. Entries for other
	 * PDF/Word file pairs stay in the list and in the saved file, but they are never matched or
	 * shown here.
	 */
	private static List<IgnoredError> ignoredErrorList = new ArrayList<IgnoredError>();
	/**
	 * 1 selects the inter-document viewer and 2 to 4 the intra-document viewer; any other value
	 * leaves the table unpopulated.
	 */
	private static int feature;
	/**
	 * Flipped by the checkbox listener and read by every view builder to decide whether ignored
	 * rows are removed.
	 */
	private boolean viewIgnored = false;
	JMenuItem mntmRemoveIgnore;
	
	// initializat doar odata, populat pe parcurs
	static private DisplayPDFPage pdfPage = null;
	
	/**
	 * Assigned once at the end of the constructor, after the table has been populated.
	 */
	final WordInterfacer wordInterfacer;
	
	/**
	 * Replaced together with comparator each time the table model is replaced, because a
	 * TableRowSorter is bound to the model it was created with.
	 */
	static TableRowSorter<TableModel> sorter;
	static Comparator<String> comparator;
	
	// argumente:
	// - fisierul doc (cale & nume) 
	// - fisierul pdf (cale + nume)
	// - fisierul cu erori (cale + nume)
	// - identificator functionalitate (1-4)
	//
	// ruleaza vizualizatorul de erori la care operatorul va avea acces numai
	// pentru citire
	public static void main(String args[], DisplayPDFPage pdfP) {	
		// The system look and feel is set before any component is built; on failure the trace is
		// printed and the default look is kept.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		// With arguments present, four are required in the order Word file, PDF file, error file,
		// feature number, and args[3] must parse as an int. With no arguments, fixed sample paths
		// and feature 1 are used, and pdfPage keeps its previous static value.
		if (args.length > 0) {		//is "jar"
			wordFile = args[0];	// locatie + nume Word document
			pdfFile = args[1];		// locatie + nume PDF
			importFile = args[2];	// locatie + fisier cu erori
			feature = Integer.parseInt(args[3]);
			pdfPage = pdfP;
		} else {					//if "run"
			wordFile = "d:\\Work\\java\\PDF vs Doc. Check\\11\\SAMPLE-CASE-11-FINAL-.DOC";
			pdfFile = "d:\\Work\\java\\PDF vs Doc. Check\\11\\Drawings_SAMPLE11.pdf";
			importFile = "d:\\Work\\java\\Patenter_New\\Patenter\\errors.out";
			feature = 1;
		} 
				
		// The frame is built on the event dispatch thread. The ignore list is loaded first so that
		// the constructor's call to RemoveIgnoredErrors already sees it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// incarca lista cu erorile deja insusite de catre operator
					File f = new File("IgnoreList.dat");
					// When the file is absent, the list keeps its current contents, which is empty
					// on a first run.
					if (f.exists()){
						try (FileInputStream fi = new FileInputStream(f); ObjectInputStream oi = new ObjectInputStream(fi)) {
							ignoredErrorList = (List<IgnoredError>)oi.readObject();
						} catch (Exception e) {
							// an unreadable list is reported, and the viewer opens without it
							e.printStackTrace();
						}
					}
					
					// PEV.frm holds the open viewer; the window listener below resets it to null
					// when the operator closes the window.
					PEV.frm = new MainMelroZo();
					PEV.frm.setLocationRelativeTo(null);// Start centered
					// This replaces the EXIT_ON_CLOSE set in the constructor, so closing the
					// window disposes only this frame and the JVM keeps running.
					PEV.frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					PEV.frm.setVisible(true);
					PEV.frm.addWindowListener(new WindowAdapter(){
						public void windowClosing(WindowEvent windowEvent){
							PEV.frm = null;
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// antetul interfetei
	public MainMelroZo() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(PEV.class.getResource("/images/formicon.png"))); //$NON-NLS-1$
		
		setBackground(Color.WHITE);
		setResizable(false);
		// Overridden by main after construction; the value applies only to frames built some other
		// way.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 580, 747);
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		// meniuri
		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setIcon(null);
		// One listener, mAl, serves every menu item and tells them apart by their label text, so
		// renaming an item means changing the matching string in mAl.
		mntmExit.addActionListener(mAl);
		mnFile.add(mntmExit);
		
		JMenu mnIgnore = new JMenu("Ignored Errors");
		menuBar.add(mnIgnore);
		
		mntmRemoveIgnore = new JMenuItem("Remove ignored error");
		mntmRemoveIgnore.setIcon(null);
		// Enabled by valueChanged only while the selected error is found in the ignore list for
		// the current file pair.
		mntmRemoveIgnore.setEnabled(false);
		mntmRemoveIgnore.addActionListener(mAl);
		mnIgnore.add(mntmRemoveIgnore);
		
		JMenuItem mntmRemoveAllIgnore = new JMenuItem("Remove all ignored errors");
		mntmRemoveAllIgnore.setIcon(null);
		mntmRemoveAllIgnore.addActionListener(mAl);
		mnIgnore.add(mntmRemoveAllIgnore);		
				
		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);
		
		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.setIcon(null);
		mntmAbout.addActionListener(mAl);
		mnHelp.add(mntmAbout);

		contentPane = new JPanel();
		contentPane.setBackground(UIManager.getColor("info")); //$NON-NLS-1$
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		JLabel lblDescription = new JLabel("DESCRIPTION:");
		lblDescription.setFont(new Font("Trebuchet MS", Font.BOLD, 12)); //$NON-NLS-1$
		
		JScrollPane scrollPaneErrors = new JScrollPane();
		
		JScrollPane scrollPaneDescription = new JScrollPane();
		
		JLabel lblErrorList = new JLabel("ERRORS LIST");
		lblErrorList.setHorizontalAlignment(SwingConstants.CENTER);
		lblErrorList.setFont(new Font("Trebuchet MS", Font.BOLD, 16)); //$NON-NLS-1$
		
		btnGoToFigure = new JButton("");
		btnGoToFigure.setEnabled(false);
		btnGoToFigure.setIcon(new ImageIcon(MainMelroZo.class.getResource("/images/OpenPDF_button.png"))); //$NON-NLS-1$
		btnGoToFigure.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ShowFigureInPDF();
			}
		});
		// Kept hidden, but its enabled state still matters: valueChanged calls ShowFigureInPDF
		// directly whenever it enables this button.
		btnGoToFigure.setVisible(false);
		
		JLabel lblErrorType = new JLabel("Error Type:");
		
		comboErrorType = new JComboBox();
		comboErrorType.addActionListener(cmbETListener);
		
		JLabel lblPageNumber = new JLabel("PDF Page Number:");
		
		comboPageNumber = new JComboBox();
		comboPageNumber.addActionListener(cmbPNListener);

        btnIgnore = new JButton("");
        btnIgnore.setEnabled(false);
        btnIgnore.setIcon(new ImageIcon(MainMelroZo.class.getResource("/images/IgnoreError_button.png"))); // $NON-NLS-1$ //$NON-NLS-1$
        btnIgnore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				IgnoreError();
			}
		});
        
        JCheckBox chckbxShowIgnoredErrors = new JCheckBox("Show Ignored Errors");
        chckbxShowIgnoredErrors.setBackground(UIManager.getColor("info")); //$NON-NLS-1$
        // The flag is toggled rather than read from the checkbox; itemStateChanged fires once per
        // check or uncheck, so the two stay in step.
        chckbxShowIgnoredErrors.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent e){
        		viewIgnored = !viewIgnored;
        		if (viewIgnored)
        			AddIgnoredErrors();
        		else
        			RemoveIgnoredErrors(); 		
        	}        	
        });

		// Sizes are fixed pixel values, which fits the frame being set non-resizable above.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblDescription)
					.addContainerGap(479, Short.MAX_VALUE))
				.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
					.addGap(4)
					.addComponent(lblErrorType)
					.addGap(2)
					.addComponent(comboErrorType, GroupLayout.PREFERRED_SIZE, 327, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblPageNumber)
					.addPreferredGap(ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
					.addComponent(comboPageNumber, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
				.addGroup(gl_contentPane.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(btnIgnore, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(chckbxShowIgnoredErrors)
                    .addPreferredGap(ComponentPlacement.RELATED, 238, Short.MAX_VALUE)
                    .addComponent(btnGoToFigure, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)                    
                    .addContainerGap())
                .addGroup(gl_contentPane.createSequentialGroup()
					.addGap(124)
					.addComponent(lblErrorList, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
					.addGap(121))
                .addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(scrollPaneErrors, Alignment.LEADING)
                        .addComponent(scrollPaneDescription, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE))
                    .addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblErrorList)
					.addPreferredGap(ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblErrorType)
						.addComponent(comboErrorType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblPageNumber)
						.addComponent(comboPageNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addComponent(scrollPaneErrors, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(lblDescription)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPaneDescription, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(btnGoToFigure, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						    .addComponent(chckbxShowIgnoredErrors)
	                        .addComponent(btnIgnore)))
					.addContainerGap())

		);
		txtLongDescription = new JTextArea();
		txtLongDescription.setBackground(UIManager.getColor("window")); //$NON-NLS-1$
		txtLongDescription.setLineWrap(true);
		txtLongDescription.setWrapStyleWord(true);
		txtLongDescription.setEditable(false);
		scrollPaneDescription.setViewportView(txtLongDescription);
		
		table = new JTable();
		// Single selection lets valueChanged rely on getSelectedRow to name the one chosen row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		scrollPaneErrors.setViewportView(table);
		contentPane.setLayout(gl_contentPane);
		
		// readErrors must run after txtLongDescription exists, because it writes to it, and before
		// Feature1/Feature2, which read lErrors.
		readErrors();
		if (feature == 1){
			setTitle("Reference Numbers in Specification and Drawings ");
			Feature1();
		}
		else if (feature == 2){
			setTitle("Drawing Rules");
			Feature2();
		}
		else if (feature == 3){
			setTitle("Spec Rules");
			Feature2();
		}
		else if (feature == 4){
			setTitle("Language Rules");
			Feature2();
		}
		// Built only after the first view is in place. valueChanged calls seekTo on it for every
		// matched selection.
		wordInterfacer = new WordInterfacer(wordFile);

	}

	// populeaza interfata pentru Feature 1
	private void Feature1(){
		// This default prompt is replaced by the import message when the error file could not be
		// read.
		txtLongDescription.setText("Select error from the table above to see description.");
		if(lErrors == null){
			txtLongDescription.setText("Import errors file firs! (File->Open)");
		}else{
			// A new viewer is built from lErrors on every call, so calling Feature1 again is how a
			// filtered view returns to the full list.
			interViewer = new InterDocumentErrorViewer(lErrors, feature);
			comboErrorType.setModel(new DefaultComboBoxModel(interViewer.getErrorTypes()));
			comboPageNumber.setModel(new DefaultComboBoxModel(interViewer.getPageNumbers()));
			Object[][] o = interViewer.gettErrors();
			// Three read-only columns: representative ID, short description and long description.
			table.setModel(new DefaultTableModel(o, new String[] { "ID","Short Description","Long Description" }) {
				boolean[] columnEditables = new boolean[] {
						false, false, false
					};
				public boolean isCellEditable(int row, int column) {
					return columnEditables[column];
				}
			});
			table.getColumnModel().getColumn(0).setResizable(false);
			table.getColumnModel().getColumn(1).setResizable(false);
			// The ID column is pinned at 100 px. The long-description column is squeezed to 0 px,
			// so it is invisible yet still readable through getValueAt.
			table.getColumnModel().getColumn(0).setMinWidth(100);
			table.getColumnModel().getColumn(0).setMaxWidth(100);
			table.getColumnModel().getColumn(2).setMinWidth(0);
			table.getColumnModel().getColumn(2).setMaxWidth(0);
			// Sorting on the ID column uses RowCompare, so numeric IDs sort by value rather than
			// as text.
			sorter = new TableRowSorter<TableModel>(table.getModel());
			comparator = new Comparator<String>(){
				public int compare(String s2, String s1){
					return RowCompare(s2, s1);
				}
			};
			sorter.setComparator(0, comparator);
			table.setRowSorter(sorter);
	        // The previous selection belongs to the discarded model, so it is cleared.
	        currentSelectedError = null;
	        // Rows in the ignore list for this PDF/Word pair are removed from the fresh model
	        // unless the operator asked to see them.
	        if (!viewIgnored)
	        	RemoveIgnoredErrors();
		}
	}
	
	// populeaza interfata pentru Feature 2
	private void Feature2(){
		txtLongDescription.setText("Select error from the table above to see description.");
		if(lErrors == null){
			txtLongDescription.setText("Import errors file firs! (File->Open)");
		}else{
			// Same construction as Feature1, but with the intra-document viewer, which serves
			// features 2, 3 and 4.
			intraViewer = new IntraDocumentErrorViewer(lErrors, feature);
			comboErrorType.setModel(new DefaultComboBoxModel(intraViewer.getErrorTypes()));
			comboPageNumber.setModel(new DefaultComboBoxModel(intraViewer.getPageNumbers()));
			Object[][] o = intraViewer.gettErrors();
			table.setModel(new DefaultTableModel(o, new String[] { "ID","Short Description","Long Description" }) {
				boolean[] columnEditables = new boolean[] {
						false, false, false
					};
				public boolean isCellEditable(int row, int column) {
					return columnEditables[column];
				}
			});
			table.getColumnModel().getColumn(0).setResizable(false);
			table.getColumnModel().getColumn(1).setResizable(false);
			table.getColumnModel().getColumn(0).setMinWidth(100);
			table.getColumnModel().getColumn(0).setMaxWidth(100);
			table.getColumnModel().getColumn(2).setMinWidth(0);
			table.getColumnModel().getColumn(2).setMaxWidth(0);
			sorter = new TableRowSorter<TableModel>(table.getModel());
			comparator = new Comparator<String>(){
				public int compare(String s2, String s1){
					return RowCompare(s2, s1);
				}
			};
			sorter.setComparator(0, comparator);
			table.setRowSorter(sorter);
	        currentSelectedError = null;
	        if (!viewIgnored)
	        	RemoveIgnoredErrors();
		}
	}
	
	// evenimente meniu
	private ActionListener mAl = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Exit ends the whole JVM, unlike closing the window, which only disposes the frame.
			if(((JMenuItem)e.getSource()).getText().equals("Exit")){
				System.exit(0);
			}
			if(((JMenuItem)e.getSource()).getText().equals("About")){
				AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.setLocationRelativeTo(null);
				// Modal, so the viewer waits until the About dialog is closed.
				aboutDialog.setModal(true);
				aboutDialog.setVisible(true);
			}
			// Removes the first entry, for the current PDF/Word pair, whose ID, short description
			// and long description equal the selected error. The index counts every entry,
			// including other file pairs, so it matches the list position. The break is needed
			// because removing through the list invalidates the iterator.
			if(((JMenuItem)e.getSource()).getText().equals("Remove ignored error")){
 				// parcuge lista cu erorile ignorate
 				Iterator<IgnoredError> eiter = ignoredErrorList.iterator();
 				IgnoredError ie;
 				int index = 0;
 				while(eiter.hasNext()){
 					ie = eiter.next();
 					if (getFileName(pdfFile).equals(ie.getPDF()) && getFileName(wordFile).equals(ie.getDOC()))
 						// verifica daca e vorba de aceealasi eroare
 						if (ie.getPatentError().getRepresentativeId().equals(currentSelectedError.getRepresentativeId()) &&
 								ie.getPatentError().getShortDescription().equals(currentSelectedError.getShortDescription()) &&
 								ie.getPatentError().getLongDescription(false).equals(currentSelectedError.getLongDescription(false))){
 							ignoredErrorList.remove(index);
 							SaveIgnoreErrorList();
 							break;
 						}
 					index++;
 				}
			}
			// Only entries belonging to the current PDF/Word file names are deleted, and only
			// after the operator confirms with OK.
			if(((JMenuItem)e.getSource()).getText().equals("Remove all ignored errors")){
				// cere confirmarea de la user
				if (JOptionPane.showConfirmDialog(null, "The list with ignored errors will be permanently deleted! Are you sure?"
    					, "Remove all ignored errors", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
					// citeste cu fiecare eroare din lista de erori ignorate
					// verifica daca fisierul .doc si .pdf corespund cu cele rulate curent
					// daca da atunci marcheaza pozitia din lista 
					Integer[] delIndex = new Integer[ignoredErrorList.size()];
					// parcuge lista cu erorile ignorate
	 				Iterator<IgnoredError> eiter = ignoredErrorList.iterator();
	 				IgnoredError ie;
	 				int index = 0;
	 				while(eiter.hasNext()){
	 					ie = eiter.next();
	 					if (getFileName(pdfFile).equals(ie.getPDF()) && getFileName(wordFile).equals(ie.getDOC())){
	 						delIndex[index] = 1;
	 					}
	 					else{
	 						delIndex[index] = 0;
	 					}
	 					index++;
	 				}
	 				// sterge din biblioteca marcate anterior
	 				for(int i=delIndex.length-1; i >= 0; i--){
	 					// Removal runs from the highest index down so earlier marked positions
	 					// stay valid. For example, entries [current, other, current] give marks
	 					// [1,0,1]; index 2 and then index 0 are removed, leaving only the other
	 					// pair's entry.
	 					if(delIndex[i] == 1)
	 						ignoredErrorList.remove(i);
	 				}
	 				// The file is rewritten even when no entry matched.
	 				SaveIgnoreErrorList();
	 			}
					
			}
		}
	};

	// evenimente meniu combo
	int srcCmbET = 0, srcCmbPN = 0;
	/**
	 * srcCmbET and srcCmbPN stop the two combos from triggering each other. Choosing an error type
	 * sets srcCmbET to 1 while it resets the page combo to index 0. The page listener fires from
	 * that call, sees the flag and does nothing. The page listener below guards the type combo the
	 * same way.
	 */
	private ActionListener cmbETListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (srcCmbPN == 0){
				srcCmbET = 1;
				comboPageNumber.setSelectedIndex(0);
				srcCmbET = 0;
				// The "- View All Errors -" entry rebuilds the full view for the current feature;
				// any other entry filters lErrors by the selected type text.
				if("- View All Errors -".equals(((JComboBox)e.getSource()).getSelectedItem().toString())){
					if (feature == 1)
						Feature1();
					else if ((feature == 2)||(feature == 3)||(feature == 4))
						Feature2();
				}else{
					SingleErrTypeView singleErrTypeView = new SingleErrTypeView(lErrors,feature,((JComboBox)e.getSource()).getSelectedItem().toString());
					Object[][] o = singleErrTypeView.gettErrors();
					table.setModel(new DefaultTableModel(o, new String[] { "ID","Short Description","Long Description" }) {
						boolean[] columnEditables = new boolean[] {
								false, false, false
							};
						public boolean isCellEditable(int row, int column) {
							return columnEditables[column];
						}
					});
					// Same column widths and ID sorting as the full views, so filtered and
					// unfiltered tables look and sort alike.
					table.getColumnModel().getColumn(0).setResizable(false);
					table.getColumnModel().getColumn(1).setResizable(false);
					table.getColumnModel().getColumn(0).setMinWidth(100);
					table.getColumnModel().getColumn(0).setMaxWidth(100);
					table.getColumnModel().getColumn(2).setMinWidth(0);
					table.getColumnModel().getColumn(2).setMaxWidth(0);
					sorter = new TableRowSorter<TableModel>(table.getModel());
					comparator = new Comparator<String>(){
						public int compare(String s2, String s1){
							return RowCompare(s2, s1);
						}
					};
					sorter.setComparator(0, comparator);
					table.setRowSorter(sorter);
					// The filtered model is built from lErrors, so ignored rows must be stripped
					// again here.
					if (!viewIgnored)
			        	RemoveIgnoredErrors();
				}
			}
		}	
	};
 	/**
 	 * Mirror of the error-type listener: it resets the type combo under the srcCmbPN guard, then
 	 * shows all errors or only those on the chosen PDF page.
 	 */
 	private ActionListener cmbPNListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (srcCmbET == 0){
				srcCmbPN = 1;
				comboErrorType.setSelectedIndex(0);
				srcCmbPN = 0;
				// The "- all -" entry restores the full view; any other entry is passed as page
				// text to SinglePDFPageView.
				if("- all -".equals(((JComboBox)e.getSource()).getSelectedItem().toString())){
					if (feature == 1)
						Feature1();
					else if ((feature == 2)||(feature == 3)||(feature == 4))
						Feature2();
				}else{
					SinglePDFPageView singlePDFPageView = new SinglePDFPageView(lErrors, feature, ((JComboBox)e.getSource()).getSelectedItem().toString());
					Object[][] o = singlePDFPageView.gettErrors();
					table.setModel(new DefaultTableModel(o, new String[] { "ID","Short Description","Long Description" }) {
						boolean[] columnEditables = new boolean[] {
								false, false, false
							};
						public boolean isCellEditable(int row, int column) {
							return columnEditables[column];
						}
					});
					table.getColumnModel().getColumn(0).setResizable(false);
					table.getColumnModel().getColumn(1).setResizable(false);
					table.getColumnModel().getColumn(0).setMinWidth(100);
					table.getColumnModel().getColumn(0).setMaxWidth(100);
					table.getColumnModel().getColumn(2).setMinWidth(0);
					table.getColumnModel().getColumn(2).setMaxWidth(0);
					sorter = new TableRowSorter<TableModel>(table.getModel());
					comparator = new Comparator<String>(){
						public int compare(String s2, String s1){
							return RowCompare(s2, s1);
						}
					};
					sorter.setComparator(0, comparator);
					table.setRowSorter(sorter);
					if (!viewIgnored)
			        	RemoveIgnoredErrors();
				}
			}
		}	
	};
	
	// importa fisierul cu erori (lista de obiecte PatentError)
	private void readErrors(){
		// On any open, read or class-loading failure the trace is printed and errors stays null,
		// so lErrors ends up null.
		Object errors = null;
		try (FileInputStream fi = new FileInputStream(importFile); ObjectInputStream oi = new ObjectInputStream(fi)) {
			errors = oi.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		lErrors = (List<PatentError>) errors;
		// This message is overwritten straight away by the Feature1/Feature2 prompt.
		txtLongDescription.setText("Importing... Done!");
	}
	
	// tratare eveniment selectie de pe table
  public void valueChanged(ListSelectionEvent event) {
    // Both getSelectedRow and getValueAt work in view coordinates, so the row read stays correct
    // after sorting. A value of -1 means no selection, for example after the model has been
    // replaced.
    int sr = table.getSelectedRow();
    if (sr==-1){
    	txtLongDescription.setForeground(Color.BLACK);
		txtLongDescription.setText("Select error from the table above to see description.");
		btnGoToFigure.setEnabled(false);
		btnIgnore.setEnabled(false);
    }else{
    	//obtine ID-ul de pe randul selectat
    	selID = (String)table.getValueAt(sr, 0);
    	// The three visible and hidden cell values together identify the error, because the same
    	// ID can appear with different descriptions.
    	selDESC = (String)table.getValueAt(sr, 1);
    	selLONGDESC = (String)table.getValueAt(sr, 2);
    	
    	// cauta in vector descrierea erorii
    	Iterator<PatentError> iter = lErrors.iterator();
		PatentError pe;
		boolean found = false;
		// Linear search for the first error whose ID, short description and long description all
		// match. If nothing matches, the buttons and text keep their previous state.
		while(iter.hasNext() && !found){
			pe = iter.next();
			if(pe.getRepresentativeId().equals(selID) && pe.getShortDescription().equals(selDESC) && pe.getLongDescription(false).equals(selLONGDESC)){
				
				// Ia din lista de numere a erorii numarul pe pagina din PDF
				Collection<LegendNumber> lnCol = pe.getNumbers();
				Iterator<LegendNumber> lnIter = lnCol.iterator();
				// The page and source come from the error's first LegendNumber, so every listed
				// error must carry at least one number.
				LegendNumber ln = lnIter.next();
				try{
					// Any runtime failure while reading the position yields -1, which suppresses
					// the page suffix below.
					pageNumber = ln.getPosition().getPageNumber();
				} catch(RuntimeException ex){
					pageNumber = -1;
				}
				
				txtLongDescription.setForeground(Color.RED);
				txtLongDescription.setText(pe.getLongDescription(false));
				// A positive page is appended on its own line; page 3 gives the description
				// followed by "PDF page: 3".
				if(pageNumber>0)
					txtLongDescription.setText(txtLongDescription.getText()+"\nPDF page: "+Integer.toString(pageNumber));
				
				// este vorba despre erore din desene sau numai din spec?
				if (ln.getPosition().getSourceId()==PositionIdentifier.SOURCE_IMAGES_PDF){
					if (pdfPage != null){				// verifica daca avem o fereastra de vizualizare PDF deschisa, daca nu fereastra de vizualizare va deschisa
						// Parameter order is PDF path, ID, short description, long description,
						// page as text, the same order ShowFigureInPDF builds.
						String[] params = {pdfFile,selID,selDESC,selLONGDESC,Integer.toString(pageNumber)};
						pdfPage.showPage(params,pe);
						if(!pdfPage.isVisible())
							pdfPage.setVisible(true);
					}
					btnGoToFigure.setEnabled(true);
				}else{		// eroare apare numai in spec
					btnGoToFigure.setEnabled(false);
				}
		        currentSelectedError = pe;
				
				// verifica daca aceasta eroare a fost ignorata anterior
		        // si seteaza butoanele in consecinta
				Iterator<IgnoredError> eiter = ignoredErrorList.iterator();
				IgnoredError ie;
				boolean efound = false;
				// Scans the whole list without stopping; efound becomes true if any entry for this
				// file pair matches the selected error.
				while(eiter.hasNext()){
					ie = eiter.next();
					if (getFileName(pdfFile).equals(ie.getPDF()) && getFileName(wordFile).equals(ie.getDOC()))
						// verifica daca e vorba de aceealasi eroare
						if (ie.getPatentError().getRepresentativeId().equals(currentSelectedError.getRepresentativeId()) &&
								ie.getPatentError().getShortDescription().equals(currentSelectedError.getShortDescription()) &&
								ie.getPatentError().getLongDescription(false).equals(currentSelectedError.getLongDescription(false)))
							efound = true;
				}
				// The Ignore button and the "Remove ignored error" item are kept mutually
				// exclusive: exactly one of them is enabled for a matched selection.
				if (!efound){
					btnIgnore.setEnabled(true);
					mntmRemoveIgnore.setEnabled(false);
				}
				else{
					btnIgnore.setEnabled(false);
					mntmRemoveIgnore.setEnabled(true);
				}
				found = true;
				
				wordInterfacer.seekTo(currentSelectedError);
				
				// Drawing errors also bring the PDF window forward, or create it the first time.
				if(btnGoToFigure.isEnabled()){
					// deschide display-ul cu PDF pagina
					ShowFigureInPDF();
				}
			}
		}
    }  
  }
	
  // eveniment "GoToFigure button"
	protected void ShowFigureInPDF(){
		// Uses the row values and page stored by the last matched selection in valueChanged.
		String[] params = {pdfFile,selID,selDESC,selLONGDESC,Integer.toString(pageNumber)};
		// The first call creates the PDF window and also publishes it in PEV.pdfPage. Later calls
		// reuse it, show it again if hidden, restore it from a minimized state and raise it.
		if (pdfPage == null){
			pdfPage = new DisplayPDFPage(params,currentSelectedError);
			PEV.pdfPage = pdfPage;
		}
		else{
			pdfPage.showPage(params,currentSelectedError);
			if(!pdfPage.isVisible())
				pdfPage.setVisible(true);
			pdfPage.toFront();
			pdfPage.setExtendedState(JFrame.NORMAL);
		}
	}
	
	// eveniment "Ignore Error button"
	protected void IgnoreError(){
          	
 			// Only file names are stored, not full paths, so the same files opened from another
 			// folder match the same entries.
 			IgnoredError ie = new IgnoredError(getFileName(pdfFile), getFileName(wordFile), currentSelectedError);
 			ignoredErrorList.add(ie);
 			// The whole list is saved immediately after each addition.
 			SaveIgnoreErrorList();
		
 			// sterge elementul din lista de erori
 			int nrRows = table.getRowCount();
 			// Rows are matched in view order, and each index is converted to model order before
 			// removal because the sorter may have reordered rows. nrRows shrinks with each removal
 			// so the bound follows the table.
 			for(int i=0; i<nrRows; i++){
 				if(((String)table.getValueAt(i, 0)).equals(currentSelectedError.getRepresentativeId()) &&
 						((String)table.getValueAt(i, 1)).equals(currentSelectedError.getShortDescription()) &&
 						((String)table.getValueAt(i, 2)).equals(currentSelectedError.getLongDescription(false))){
 					((DefaultTableModel)table.getModel()).removeRow(table.convertRowIndexToModel(i));
 					nrRows--;
 				}
 			}
	}
	
	// salvare fisier cu erori ignorate IgnoreList.dat
	protected void SaveIgnoreErrorList(){
		 // Relative path, resolved against the working directory; main reads the same name.
		 File f = new File("IgnoreList.dat");
		 FileOutputStream fo;
			try {
				// Overwrites the file with the complete list, including entries for other file
				// pairs.
				fo = new FileOutputStream(f);
				ObjectOutputStream oa = new ObjectOutputStream(fo);
				oa.writeObject(ignoredErrorList);
				oa.flush();
				oa.close();
				fo.close();
			} catch (IOException e) {
				// A write failure is only logged; the in-memory list keeps the change.
				Logger.getLogger(MainMelroZo.class.getName()).log(Level.SEVERE, null, e);
			}
	}
	
	// extrage numele si extensia fisierului din cale
	protected String getFileName(String path){
		// Keeps the text after the last backslash; for example, "dir\\sub\\case.pdf" yields
		// "case.pdf". Forward slashes are not treated as separators.
		int sPos = 0;
		for(int i=0; i<path.length(); i++)
			if (path.charAt(i)=='\\')
				sPos = i;
		sPos++;
		return path.substring(sPos);
	}
	
	// scoate din vizualizare erorile ignorate
	protected void RemoveIgnoredErrors(){
		
		// parcuge lista cu erorile ignorate
		Iterator<IgnoredError> iter = ignoredErrorList.iterator();
		IgnoredError ie;
		// For every ignore entry of the current PDF/Word pair, each table row with the same ID,
		// short description and long description is removed from the model through the
		// view-to-model index conversion.
		while(iter.hasNext()){
			ie = iter.next();
			// verifica fisierul .doc si .pdf corespund
			if (getFileName(pdfFile).equals(ie.getPDF()) && getFileName(wordFile).equals(ie.getDOC())){
				// cauta elementele respctive in lista erorilor prezente de afisat
				for(int i=0; i<table.getRowCount(); i++){
					// verifica daca e vorba de aceealasi eroare
					if(((String)table.getValueAt(i, 0)).equals(ie.getPatentError().getRepresentativeId()) &&
							((String)table.getValueAt(i, 1)).equals(ie.getPatentError().getShortDescription()) &&
							((String)table.getValueAt(i, 2)).equals(ie.getPatentError().getLongDescription(false)))
						// daca a fost gasit in lista prezenta elimina linia corespunzatoare
	 					((DefaultTableModel)table.getModel()).removeRow(table.convertRowIndexToModel(i));
				}
			}
		}
	}
	
	
	// aduce din cache lista de erori afisata celei totale actualizata
	protected void AddIgnoredErrors(){
		// With both combos on their "all" entries, the full view is rebuilt. Otherwise the active
		// filter combo is re-selected at its own index. That fires its listener again, which
		// rebuilds the filtered model from lErrors; since viewIgnored is now true, the ignored
		// rows are not stripped.
		if("- View All Errors -".equals(comboErrorType.getSelectedItem().toString()) && 
				"- all -".equals(comboPageNumber.getSelectedItem().toString())){
			// Retrigereaza full view
			if (feature == 1)
				Feature1();
			else if ((feature == 2)||(feature == 3)||(feature == 4))
				Feature2();
		}else if("- all -".equals(comboPageNumber.getSelectedItem().toString())){
			//Daca view eroarea pe tip eroare sau pe tip eroare+numar adu din cache
			comboErrorType.setSelectedIndex(comboErrorType.getSelectedIndex());
		}else{
			// Re-selecting the page combo runs its listener, which also resets the error-type
			// combo to its first entry.
			comboPageNumber.setSelectedIndex(comboPageNumber.getSelectedIndex());
		}
	}
	   
	// Compararea pentru a ordona reprezentative id-urile
	static protected int RowCompare(String s2, String s1) {
		// Orders IDs for the sorter, with the first argument bound to s2. Each ID is classed as a
		// pure number (parses as int), a hybrid (leading digits followed by other text) or
		// unrecognized (no leading digit). The result puts numbers and hybrids in ascending order
		// of their leading value, and unrecognized IDs after them. For example, "9" sorts before
		// "10", and "abc" sorts after "5".
		int result = 0;
		int n1 = 0, n2 = 0;
		boolean s1n = false, s2n = false, s1hn = false, s2hn = false, s1nn = false, s2nn = false;
		try{
			n1 = Integer.parseInt(s1);
			s1n = true;	// daca nu a dat exceptions inseamna ca este numar pur
		}catch(NumberFormatException e){
			// Este numar nerecunoscut sau hibrid: verifica cu cat incepe
			String nr ="";
			// Collects the leading digit run; "12a" gives "12", while "a12" gives nothing and is
			// flagged unrecognized.
			for (int i=0; ((i<s1.length())&&(Character.isDigit(s1.charAt(i)))); i++){
				nr+=s1.charAt(i);
			}
			if (nr.length()>0){
				n1 = Integer.parseInt(nr);	// transforma in int
				s1hn = true;				// flag hibrid
			}else{
				s1nn = true;				// flag nerecunoscut
			}
		}
		try{
			n2 = Integer.parseInt(s2);
			s2n = true;
		}catch(NumberFormatException e){
			// Este numar nerecunoscut sau hibrid: verifica cu cat incepe
			String nr ="";
			for (int i=0; ((i<s2.length())&&(Character.isDigit(s2.charAt(i)))); i++){
				nr+=s2.charAt(i);
			}
			if (nr.length()>0){
				n2 = Integer.parseInt(nr);	// transforma in int
				s2hn = true;				// flag hibrid
			}else{
				s2nn = true;				// flag nerecunoscut
			}
		}
		// nr cu nr
		if ((s1n&&s2n)||(s1n&&s2hn)||(s2n&&s1hn)){
			if(n1 == n2)
				result = 0;
			if(n1 > n2)
				result = -1;
			if(n1 < n2)
				result = 1;
		}
		// hibrid cu hibrid
		if (s1hn&&s2hn){
			if(n1 > n2)
				result = -1;
			if(n1 < n2)
				result = 1;
			// Hybrids with the same leading value are ordered by the text after the digits: "12a"
			// against "12b" compares "a" with "b", giving a negative result, so "12a" comes first.
			// The digit count is taken from s1, which equals s2's because both values parsed the
			// same.
			if(n1 == n2){	// daca incep cu acelasi nr. comparea va fi facuta pe sufixul stringului
				int pos = 0;
				for(int i=0;(i<s1.length())&&(Character.isDigit(s1.charAt(i)));i++)
					pos++;
				result = s2.substring(pos).compareTo(s1.substring(pos));
			}
		}
		// nr/hibrid cu nerecunoscut
		if ((s1n&&s2nn)||(s1hn&&s2nn))
			result = 1;
		if ((s2n&&s1nn)||(s2hn&&s1nn))
			result = -1;
		// nerecunoscut cu nerecunoscut
		if (s1nn&&s2nn)
			result = s2.compareTo(s1);
		return result;
	}
}
