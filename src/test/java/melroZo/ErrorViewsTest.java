/*
 * Runs one analysis through the melroZo error views and checks each view's rows, its error-type
 * filter list and its page filter list. A patent text with an extra sentence is compared against
 * ten generated drawing pages. The integer passed to a view picks an error group: the expected
 * values tie 1 to missing references, 2 to drawing rules, 3 to line spacing and 4 to forbidden
 * wording.
 */
package melroZo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quanovo.PatentError;
import quanovo.PdfMarginCheckMethod;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;
import quanovo.TestFiles;

public class ErrorViewsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins one column of every row, each followed by a semicolon, so rows 108 and 3 give
     * "108;3;"; an empty table gives an empty string.
     */
    static String column(Object[][] rows, int col)
    {
        StringBuilder res = new StringBuilder();
        for (Object[] row : rows) res.append(row[col]).append(';');
        return res.toString();
    }

    @Test
    public void eachViewListsItsRowsTypesAndPages() throws Exception
    {
        // Copies PATENT one slot longer, so the appended sentence supplies the word "must" seen in
        // view 4 while the shared array stays unchanged.
        String[] text = Arrays.copyOf(TestFiles.PATENT, TestFiles.PATENT.length + 1);
        text[text.length - 1] = "The spring must hold.";
        File docx = TestFiles.docx(new File(tmp.getRoot(), "patent.docx"), 240, text);
        // Page i is pages[i - 1], so this loop gives pages 3 to 9 only a figure label.
        String[][] pages = new String[10][];
        for (int i = 3; i <= 9; i++) pages[i - 1] = new String[] {"250,400,24,0,FIG. " + i};
        pages[0] = new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100", "300,600,14,0,102", "300,650,14,0,104"};
        // Page 2 also carries the text "note" that view 2 flags as too small a font. Page 10 holds
        // only "note", which gives its missing-figure-number error.
        pages[1] = new String[] {"250,400,24,0,FIG. 2", "150,600,14,0,106", "300,600,14,0,108", "300,300,4,0,note"};
        pages[9] = new String[] {"250,400,24,0,note"};
        File pdf = TestFiles.pdf(new File(tmp.getRoot(), "drawings.pdf"), pages);
        QuanovoOptions options = new QuanovoOptions(true, true, true, "", 0.125, true, true,
            QuanovoOptions.buildForbiddenTextRules(true, null), true, PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY);
        List<PatentError> errors = Quanovo.analyzeDocuments(docx.getPath(), pdf.getPath(), null, options);

        InterDocumentErrorViewer references = new InterDocumentErrorViewer(errors, 1);
        assertEquals("108;3;4;5;6;7;8;9;", column(references.gettErrors(), 0));
        assertEquals("[- View All Errors -, DRAWING_REFERENCE_MISSING, FIGURE_REFERENCE_MISSING]", Arrays.toString(references.getErrorTypes()));
        assertEquals("[- all -, 2, 3, 4, 5, 6, 7, 8, 9]", Arrays.toString(references.getPageNumbers()));
        IntraDocumentErrorViewer drawingRules = new IntraDocumentErrorViewer(errors, 2);
        assertEquals("note;page    10;", column(drawingRules.gettErrors(), 0));
        assertEquals("[- View All Errors -, TEXT_FONT_TOO_SMALL, NO_FIGURE_NUMBER_ON_PAGE]", Arrays.toString(drawingRules.getErrorTypes()));
        assertEquals("[- all -, 2, 10]", Arrays.toString(drawingRules.getPageNumbers()));
        IntraDocumentErrorViewer specRules = new IntraDocumentErrorViewer(errors, 3);
        // Only the count is checked for the line-spacing rows.
        assertEquals(8, specRules.gettErrors().length);
        assertEquals("[- View All Errors -, LINE_SPACING]", Arrays.toString(specRules.getErrorTypes()));
        assertEquals("must;", column(new IntraDocumentErrorViewer(errors, 4).gettErrors(), 0));
        assertEquals("page    10;", column(new SingleErrTypeView(errors, 2, "NO_FIGURE_NUMBER_ON_PAGE").gettErrors(), 0));
        assertEquals("108;", column(new SinglePDFPageView(errors, 1, "2").gettErrors(), 0));
        assertEquals("The text 'note' is written with a too small font;", column(new SinglePDFPageView(errors, 2, "2").gettErrors(), 1));
    }
}
