/*
 * Checks FigureListPdfParser.parsePdf against PDFs that TestFiles.pdf writes into a temporary
 * folder for each test. Each test describes its pages as text specs and parses them with options
 * that differ only in password and margin method. It then compares the error short descriptions,
 * filtered by ErrorType, or the key sets of the figure and drawing maps, with expected strings.
 */
package quanovo.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quanovo.ErrorType;
import quanovo.IntraDocumentError;
import quanovo.PdfMarginCheckMethod;
import quanovo.QuanovoOptions;
import quanovo.TestFiles;

public class FigureListPdfParserTest
{
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so every newFile call
     * gives a distinct empty file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the password and the margin check method vary between tests. All other constructor
     * arguments are the same fixed values every time.
     */
    static QuanovoOptions options(String password, PdfMarginCheckMethod margins)
    {
        return new QuanovoOptions(true, true, true, password, 0.125, true, true, new ArrayList<ForbiddenTextRule>(), true, margins);
    }

    DocumentParseResult parse(QuanovoOptions options, String[]... pages) throws Exception
    {
        return FigureListPdfParser.parsePdf(TestFiles.pdf(tmp.newFile(), pages).getPath(), options);
    }

    /**
     * Keeps the order in which the parser reported the errors. When none match, the list prints as
     * "[]".
     */
    static List<String> titles(DocumentParseResult res, ErrorType type)
    {
        List<String> titles = new ArrayList<String>();
        for (IntraDocumentError err : res.getErrors()) if (err.getType() == type) titles.add(err.getShortDescription());
        return titles;
    }

    @Test
    public void pageRules() throws Exception
    {
        // The pages, in order, should trigger these errors. Page 1 is 500 pt square, and 500 / 72
        // * 2.54 gives 17.64 cm, which is a size error. FIG. 1 repeats on page 2. Page 3 has only
        // a number and no figure. On page 4, "note" is 4 pt and 102 starts at x = 10, outside the
        // margin. On page 5, 104 at 30 pt is larger than the 12 pt FIG. 5. On page 6, FIG. 7 is
        // turned 90 degrees against FIG. 6.
        DocumentParseResult res = parse(options("", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY),
            new String[] {"box,500,500", "250,250,24,0,FIG. 1"},
            new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100"},
            new String[] {"250,400,14,0,100"},
            new String[] {"250,400,24,0,FIG. 4", "150,600,4,0,note", "10,600,14,0,102"},
            new String[] {"250,400,12,0,FIG. 5", "150,600,30,0,104"},
            new String[] {"250,400,24,0,FIG. 6", "300,600,24,90,FIG. 7"});
        assertEquals("[Page dimension 17.64x17.64 cm is unacceptable]", titles(res, ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE).toString());
        assertEquals("[Figure 1 defined multiple times in PDF]", titles(res, ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES).toString());
        assertEquals("[No figure defined on page 3]", titles(res, ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE).toString());
        assertEquals("[The text 'note' is written with a too small font, Figure number font size exceeded by an another text: 104]",
            titles(res, ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL).toString());
        assertEquals("[text on page 4 exceeds margins]", titles(res, ErrorType.ERROR_TYPE_MARGIN_EXCEEDED).toString());
        assertEquals(1, titles(res, ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY).size());
        // Figure 1 appears once despite its two pages, and page 3 adds no figure.
        assertEquals("[1, 4, 5, 6, 7]", res.getFigures().keySet().toString());
    }

    @Test
    public void loneFigurePrefixOnThePagesLastLine() throws Exception
    {
        // A bare "FIG." with no number at the foot of the page (y = 100) must add neither a figure
        // nor a drawing.
        DocumentParseResult res = parse(options("", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY),
            new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100", "250,100,24,0,FIG."});
        assertEquals("[1] [100]", res.getFigures().keySet() + " " + res.getDrawings().keySet());
    }

    @Test
    public void drawingNumberTurnedAwayFromItsFigure() throws Exception
    {
        // The number 100 is rotated 90 degrees while its figure label stays upright.
        DocumentParseResult res = parse(options("", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY),
            new String[] {"250,400,24,0,FIG. 1", "300,600,14,90,100"});
        assertEquals("[Identifier(s) have wrong orientation]", titles(res, ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY).toString());
    }

    @Test
    public void marginsAreNotCheckedWhenSwitchedOff() throws Exception
    {
        // The same x = 10 text that breaks the margin on page 4 of pageRules gives no margin error
        // when checking is off.
        DocumentParseResult res = parse(options("", PdfMarginCheckMethod.PMCM_DO_NOT_CHECK),
            new String[] {"250,400,24,0,FIG. 1", "10,600,14,0,102"});
        assertEquals("[]", titles(res, ErrorType.ERROR_TYPE_MARGIN_EXCEEDED).toString());
    }

    @Test
    public void encryptedPdfIsReadWithThePasswordFromTheOptions() throws Exception
    {
        File pdf = TestFiles.pdf(tmp.newFile(), new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100"});
        PDDocument doc = PDDocument.load(pdf);
        // Sets the user password to "secret", then saves the encrypted file over the plain one, so
        // the parser can only read it with that password.
        doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
        doc.save(pdf.getPath());
        doc.close();
        DocumentParseResult res = FigureListPdfParser.parsePdf(pdf.getPath(), options("secret", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY));
        assertEquals("[1] [100]", res.getFigures().keySet() + " " + res.getDrawings().keySet());
        try
        {
            // Any exception counts as a pass, so the test does not tie itself to one exception
            // type.
            FigureListPdfParser.parsePdf(pdf.getPath(), options("wrong", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY));
            fail("a wrong password must fail");
        }
        catch (Exception expected)
        {
        }
    }
}
