/*
 * Shows a launcher window from which one of four error views is opened for a word document, a PDF
 * and an imported error file. main picks the look and feel, takes the three paths from its
 * arguments or falls back to fixed local paths, and builds the frame on the Swing event thread.
 * Each active button packs the three paths and its view number into an argument array and passes
 * it, with the shared pdfPage, to MainMelroZo.main. The paths and the frm and pdfPage handles are
 * static, so every button and every launch share them.
 */
package melroZo;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import quanovo.Quanovo;
import quanovo.QuanovoOptions;

/**
 * Launcher window that shows the parse result and one button per error view. Each active button
 * opens MainMelroZo with the same three files plus a view number from 1 to 4.
 */
public class PEV extends JFrame {

	private JPanel contentPane;
	/**
	 * Only importFile has a start value; pdfFile and wordFile stay null until main runs, so a PEV
	 * built without main passes null paths to every view.
	 */
	private static String pdfFile, wordFile, importFile = "errors.out";
	/**
	 * Every MainMelroZo.main call receives this as is. It is set from outside, and main drops it
	 * when new results arrive.
	 */
	public static DisplayPDFPage pdfPage = null;
	/**
	 * When a button is clicked and this holds a frame, that frame is disposed and the field set to
	 * null before the new view opens; nothing in this class stores a frame here.
	 */
	public static MainMelroZo frm = null;
	/**
	 * The options of the check whose results are shown; the page window opens the PDF with their
	 * password. A viewer started on its own uses the default options.
	 */
	public static QuanovoOptions options = new QuanovoOptions();
	
	/**
	 * Expects either no arguments or at least three, in the order word file, PDF file, import
	 * file; any non-empty array is read up to index 2.
	 */
	public static void main(String args[]) {
		
		try {
			  // Every look-and-feel failure is caught and ignored, so the window then keeps the
			  // default look and feel.
			  UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
			  //it is ok to use windows theme proper for your system.
		}  catch (ClassNotFoundException e1) {
		} catch (InstantiationException e1) {
		} catch (IllegalAccessException e1) {
		} catch (UnsupportedLookAndFeelException e1) {
		}
		
		// A null array and an empty array both take the fixed-path branch below.
		if(!(args==null||args.length==0)){
			wordFile = args[0];
			pdfFile = args[1];
			importFile = args[2];
		}
		else
		{
			// Used only when no arguments are given; these three values then feed every button's
			// argument array unchanged.
			pdfFile = "d:\\Work\\java\\PDF vs Doc. Check\\11\\Drawings_CLIENTA11.pdf"; 
			wordFile = "d:\\Work\\java\\PDF vs Doc. Check\\11\\DC2DOCS1-#1133442-v4-116727-291525_-(ClientA-11-US)-FINAL-.DOC";
			importFile = "d:\\Work\\java\\Patenter_New\\Patenter\\errors.out";
		}
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				PEV frame = null;
				// New results: a page window left from an earlier check holds that check's PDF.
				if (pdfPage != null) {
					pdfPage.dispose();
					pdfPage = null;
				}
				// Any exception while building or showing the frame is swallowed, so the window
				// simply does not appear.
				try {
					frame = new PEV();
					// Runs after the constructor set EXIT_ON_CLOSE, and the later call wins, so
					// closing a launcher opened through main disposes only this window instead of
					// ending the JVM.
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					// Centres the window on the screen, replacing the 100,100 position from
					// setBounds while keeping its 723 by 426 size.
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public PEV() {
		// Icon and button images are loaded from the classpath root under /images.
		setIconImage(Toolkit.getDefaultToolkit().getImage(PEV.class.getResource("/images/formicon.png")));
		setTitle("Patent Error Viewer");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 723, 426);
		contentPane = new JPanel();
		// The panel takes its colour from the look-and-feel defaults, so it follows whichever look
		// and feel main managed to set.
		contentPane.setBackground(UIManager.getColor("Button.disabledShadow"));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));

		setContentPane(contentPane);
		
		JButton btnReferenceNumbers = new JButton("");
		btnReferenceNumbers.setIcon(new ImageIcon(PEV.class.getResource("/images/feature-1.png")));
		btnReferenceNumbers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The order word, PDF, import, view number matches the order main reads its own
				// arguments, so MainMelroZo gets the same layout either way; this button asks for
				// view 1.
				String args[] = {wordFile,pdfFile,importFile,"1"};
				if(PEV.frm==null)
					 MainMelroZo.main(args,pdfPage);
				else {
					// Disposing first means a click replaces the recorded view window instead of
					// opening a second one next to it.
					PEV.frm.dispose();
					PEV.frm = null;
					MainMelroZo.main(args,pdfPage);
				}
			}
		});
		
		JButton btnDrawingRules = new JButton("");
		btnDrawingRules.setIcon(new ImageIcon(PEV.class.getResource("/images/feature-2.png")));
		btnDrawingRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Same flow as the first button, with view number 2.
				String args[] = {wordFile,pdfFile,importFile, "2"};
				if(PEV.frm==null)
					 MainMelroZo.main(args,pdfPage);
				else {
					PEV.frm.dispose();
					PEV.frm = null;
					MainMelroZo.main(args,pdfPage);
				}
			}
		});
		
		JLabel lblRibbon = new JLabel("");
		lblRibbon.setIcon(new ImageIcon(PEV.class.getResource("/images/ribbon_scaled.png")));
		
		JLabel lblParseResult = new JLabel("");
		lblParseResult.setFont(new Font("Tahoma", Font.BOLD, 14));
		// Read once at construction, so later changes to Quanovo.ParseResult do not update the
		// label.
		lblParseResult.setText(Quanovo.ParseResult);
		
		JLabel lblChooseErrorsTo = new JLabel("CHOOSE ERRORS TO VIEW:");
		lblChooseErrorsTo.setFont(new Font("Trebuchet MS", Font.PLAIN, 12));
		
		JButton btnSpecRules = new JButton("");
		btnSpecRules.setEnabled(true);
		btnSpecRules.setIcon(new ImageIcon(PEV.class.getResource("/images/feature-3.png")));
		btnSpecRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same flow as the first button, with view number 3.
				String args[] = {wordFile,pdfFile,importFile,"3"};
				if(PEV.frm==null)
					 MainMelroZo.main(args,pdfPage);
				else {
					PEV.frm.dispose();
					PEV.frm = null;
					MainMelroZo.main(args,pdfPage);
				}
			}
		});
		
		JButton btnLanguageRules = new JButton("");
		btnLanguageRules.setIcon(new ImageIcon(PEV.class.getResource("/images/feature-4.png")));
		btnLanguageRules.setEnabled(true);
		btnLanguageRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same flow as the first button, with view number 4.
				String args[] = {wordFile,pdfFile,importFile,"4"};
				if(PEV.frm==null)
					 MainMelroZo.main(args,pdfPage);
				else {
					PEV.frm.dispose();
					PEV.frm = null;
					MainMelroZo.main(args,pdfPage);
				}
			}
		});
		
		// The six buttons from here on are disabled and get no listener, so they only fill the
		// grid beside the four active buttons.
		JButton btnNewFeature1 = new JButton("");
		btnNewFeature1.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature1.setEnabled(false);
		
		JButton btnNewFeature2 = new JButton("");
		btnNewFeature2.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature2.setEnabled(false);
		
		JButton btnNewFeature3 = new JButton("");
		btnNewFeature3.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature3.setEnabled(false);
		
		JButton btnNewFeature4 = new JButton("");
		btnNewFeature4.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature4.setEnabled(false);
		
		JButton btnNewFeature5 = new JButton("");
		btnNewFeature5.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature5.setEnabled(false);
		
		JButton btnNewFeature6 = new JButton("");
		btnNewFeature6.setIcon(new ImageIcon(PEV.class.getResource("/images/new_feature.png")));
		btnNewFeature6.setEnabled(false);
		// Horizontally there are two columns, each 333 wide where sizes are fixed: left holds the
		// label, the four active buttons and placeholder 1, right holds placeholders 2, 3, 4, 6
		// and 5, with an 18 gap between columns; the ribbon and the 616-wide result label form the
		// top row.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(lblChooseErrorsTo)
								.addComponent(btnNewFeature1, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
								.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING, false)
									.addComponent(btnSpecRules, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(btnLanguageRules, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)))
							.addGap(18)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(btnNewFeature2, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnNewFeature3, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnNewFeature4, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnNewFeature6, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnNewFeature5, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)))
						.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_contentPane.createSequentialGroup()
								.addComponent(lblRibbon)
								.addGap(18)
								.addComponent(lblParseResult, GroupLayout.PREFERRED_SIZE, 616, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(btnDrawingRules, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnReferenceNumbers, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
					.addContainerGap())
		);
		// Vertically the left run (label, reference, drawing, spec) and the right run
		// (placeholders 2 to 4) are both trailing-aligned, so placeholder 4 ends level with the
		// spec button; the language button and placeholder 1 then sit beside placeholders 6 and 5.
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(lblRibbon)
						.addComponent(lblParseResult))
					.addGap(19)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
							.addComponent(lblChooseErrorsTo)
							.addGap(18)
							.addComponent(btnReferenceNumbers, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnDrawingRules, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnSpecRules, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
						.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
							.addComponent(btnNewFeature2, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addGap(6)
							.addComponent(btnNewFeature3, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addGap(6)
							.addComponent(btnNewFeature4, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(btnLanguageRules, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnNewFeature1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(btnNewFeature6, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addGap(6)
							.addComponent(btnNewFeature5, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// The layout is installed only after both groups are complete, since GroupLayout places
		// exactly the components named in its groups.
		contentPane.setLayout(gl_contentPane);
		
	}
}
