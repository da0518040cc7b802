/*
 * Drives the viewer's Swing windows end to end. Each test builds the main window, runs
 * ComparerRunner synchronously, clicks through the launcher and page windows on the event thread,
 * and reads titles and page counts. The tests share static state in PEV (the open frame, the page
 * window and the options), so closeWindows resets it and deletes any new file left in the working
 * directory. Every UI step goes through onScreen, so assertions see the effects of a click and of
 * whatever that click posted.
 */
package melroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quanovo.ComparerRunner;
import quanovo.ErrorType;
import quanovo.InterDocumentError;
import quanovo.PatentError;
import quanovo.PdfMarginCheckMethod;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;
import quanovo.TestFiles;
import quanovo.gui.MainFrame;
import quanovo.gui.WaitDialog;
import quanovo.parsers.ForbiddenTextRule;
import quanovo.parsers.LegendNumber;
import quanovo.parsers.PositionIdentifier;

/** The viewer's windows; they need a display, so they run only where there is one. */
public class ViewerWindowsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the working directory's entries before the test. It stays null when the assumption
     * below skips the test, so closeWindows then has nothing to undo.
     */
    private Set<String> filesBefore;

    @Before
    public void needsADisplay()
    {
        // On a headless machine the test is skipped rather than failed, and the listing below is
        // never taken.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        filesBefore = new HashSet<String>(Arrays.asList(new File(".").list()));
    }

    @After
    public void closeWindows() throws Exception
    {
        if (filesBefore == null) return;
        // Disposes every frame, then resets PEV's static fields, so the next test starts with no
        // launcher, no page window and default options.
        onScreen(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
        PEV.frm = null;
        PEV.pdfPage = null;
        PEV.options = new QuanovoOptions();
        // Removes each top-level entry of the working directory that needsADisplay did not see.
        for (String name : new File(".").list()) if (!filesBefore.contains(name)) new File(name).delete();
    }

    /** Runs on the event thread and waits for it and for what it posts there. */
    static void onScreen(Runnable r) throws Exception
    {
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (InvocationTargetException e)
        {
            // Rethrows the task's own exception, so a test can catch, for example, a
            // RuntimeException thrown by a window's constructor.
            throw (Exception) e.getCause();
        }
        // This empty task runs after anything the first task queued with invokeLater, so those
        // effects are finished too.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /**
     * Walks the component tree depth-first, adding matches in layout order; check relies on this
     * order to get the first two text fields.
     */
    static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) all((Container) k, type, found);
        }
        return found;
    }

    static AbstractButton button(Container c, String textOrIcon)
    {
        for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<AbstractButton>()))
            if (b.getText().equals(textOrIcon) || (b.getIcon() != null && ((ImageIcon) b.getIcon()).getDescription().endsWith(textOrIcon))) return b;
        throw new AssertionError("no button " + textOrIcon);
    }

    static PEV shownLauncher()
    {
        // Returns the first visible PEV frame, or null when the check opened none.
        for (Frame f : Frame.getFrames()) if (f instanceof PEV && f.isShowing()) return (PEV) f;
        return null;
    }

    /** The main window's Compare, as ComparerRunner runs it, on the given files and password. */
    static ComparerRunner check(String word, String pdf, String password) throws Exception
    {
        onScreen(() -> {
            Quanovo.mainFrame = new MainFrame();
            List<JTextField> fields = all(Quanovo.mainFrame.getContentPane(), JTextField.class, new ArrayList<JTextField>());
            // By the order in which MainFrame adds them, the first field is the patent text and
            // the second the drawings.
            fields.get(0).setText(word);
            fields.get(1).setText(pdf);
        });
        QuanovoOptions options = new QuanovoOptions(true, true, true, password, 0.125, true, true, new ArrayList<ForbiddenTextRule>(), true, PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY);
        // run is called on the test thread, so the check finishes before the next line, and the
        // empty onScreen then flushes what it posted to the event thread.
        ComparerRunner runner = new ComparerRunner(new WaitDialog(Quanovo.mainFrame, true), null, options);
        runner.run();
        onScreen(() -> {});
        return runner;
    }

    /** Opens the references view of the launcher and selects the error of the given number. */
    static void select(String id) throws Exception
    {
        onScreen(() -> button(shownLauncher().getContentPane(), "feature-1.png").doClick());
        onScreen(() -> {
            JTable table = all(PEV.frm.getContentPane(), JTable.class, new ArrayList<JTable>()).get(0);
            // Selects the row whose column-0 id matches; the test then expects PEV.pdfPage to show
            // that error. If no row matches, nothing is selected.
            for (int i = 0; i < table.getRowCount(); i++) if (id.equals(table.getValueAt(i, 0))) table.setRowSelectionInterval(i, i);
        });
    }

    @Test
    public void aCheckOpensTheViewerOnItsOwnResults() throws Exception
    {
        String docx = TestFiles.docx(tmp.newFile("patent.docx"), 480, TestFiles.PATENT).getPath();
        File pdf = TestFiles.drawings(tmp.newFile("drawings.pdf"));
        // A missing Word file ends the run with an exception and opens no launcher.
        assertNotNull(check(tmp.getRoot() + "/missing.docx", pdf.getPath(), "").exception);
        assertNull(shownLauncher());

        PDDocument doc = PDDocument.load(pdf);
        // Re-saves the drawings with a user password, which check then passes through the options.
        doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
        doc.save(pdf.getPath());
        doc.close();
        assertNull(check(docx, pdf.getPath(), "secret").exception);
        select("108");
        assertEquals("Drawing 108", PEV.pdfPage.getTitle());
        assertEquals(3, PEV.pdfPage.allPages.size());

        String other = TestFiles.pdf(tmp.newFile("other.pdf"),
            new String[] {"100,700,24,0,FIG. 1", "400,100,14,0,100", "300,600,14,0,102"},
            new String[] {"100,700,24,0,FIG. 2", "450,150,14,0,110"}).getPath();
        // A second check on a two-page PDF must yield a page window holding that file's two pages,
        // not the first run's three.
        check(docx, other, "");
        select("110");
        assertEquals(2, PEV.pdfPage.allPages.size());
    }

    @Test
    public void pageWindowsKeepTheirOwnErrorAndFailOnAMissingFile() throws Exception
    {
        String pdf = TestFiles.drawings(tmp.newFile("drawings.pdf")).getPath();
        List<LegendNumber> twice = new ArrayList<LegendNumber>();
        // The same number 110 at the same spot on pages 1 and 2 gives one error with two
        // instances, so Next Instance has a second place to move to.
        for (int page = 1; page <= 2; page++) twice.add(new LegendNumber(new PositionIdentifier(page, new Rectangle(300, 190, 20, 12)), "110", "110"));
        PatentError onTwoPages = new InterDocumentError(twice, "Identifier <110> in PDF, but not in Word", ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING);
        PatentError onPage3 = new InterDocumentError(Arrays.asList(new LegendNumber(new PositionIdentifier(3, null), "FIG. 3", "3")), "Figure <3> in PDF, but not in Word", ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING);
        // A one-element array lets the lambda hand the window out of onScreen.
        DisplayPDFPage[] windows = new DisplayPDFPage[1];
        onScreen(() -> {
            // Two windows open together; the first must keep its own error's title after the
            // second is built.
            windows[0] = new DisplayPDFPage(new String[] {pdf, "110", "", "", "1"}, onTwoPages);
            new DisplayPDFPage(new String[] {pdf, "3", "", "", "3"}, onPage3);
        });
        onScreen(() -> button(windows[0].getJMenuBar(), "Next Instance").doClick());
        assertEquals("Drawing 110", windows[0].getTitle());

        try
        {
            onScreen(() -> new DisplayPDFPage(new String[] {tmp.getRoot() + "/missing.pdf", "3", "", "", "3"}, onPage3));
            fail("a missing file must fail");
        }
        catch (RuntimeException expected)
        {
            // onScreen rethrows the constructor's exception, and its cause must be the IOException
            // from reading the missing file.
            assertTrue(expected.toString(), expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void anUnreadableIgnoreListStillOpensTheViewer() throws Exception
    {
        File errors = tmp.newFile("errors.out");
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(errors));
        os.writeObject(new ArrayList<PatentError>());
        os.close();
        // IgnoreList.dat in the working directory is replaced with bytes that are not a serialized
        // list; any earlier copy is restored in finally.
        File ignoreList = new File("IgnoreList.dat"), kept = tmp.newFile();
        boolean had = ignoreList.exists();
        if (had) Files.copy(ignoreList.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try
        {
            Files.write(ignoreList.toPath(), "not a list".getBytes("UTF-8"));
            // Opens the viewer on an empty saved error list; the test only requires the frame to
            // show despite the unreadable ignore list.
            MainMelroZo.main(new String[] {"patent.docx", "drawings.pdf", errors.getPath(), "1"}, null);
            onScreen(() -> {});
            assertTrue(PEV.frm != null && PEV.frm.isShowing());
        }
        finally
        {
            if (had) Files.copy(kept.toPath(), ignoreList.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else ignoreList.delete();
        }
    }
}
