/*
 * Builds a small About window that reads Quanovo's build properties once, at construction, and
 * shows the build number and date in an HTML label above one OK button that disposes the window.
 */
package melroZo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import quanovo.Quanovo;

/**
 * Help - About: names the program and shows its build number and date.
 */
public class AboutDialog extends JDialog {

	public AboutDialog() {
		setTitle("About");
		Map<String, String> build = Quanovo.getBuildProperties();
		// When no build properties are available both values read "unknown"; a map without the key
		// gives null, which the label then shows as the text null.
		String buildNr = (build == null) ? "unknown" : build.get("build");
		String buildDate = (build == null) ? "unknown" : build.get("date");
		JLabel label = new JLabel("<html><b>Patent Error Viewer</b><br>Build " + buildNr + "<br>Built on " + buildDate + "</html>");
		label.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
		getContentPane().add(label, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
