/*
 * Runs Quanovo.analyzeDocuments on generated or bundled Word files and generated drawings, then
 * checks the errors it returns by type and representative id. The ids helper reduces a result to a
 * sorted set of the ids of one type, so assertions compare its string form regardless of order or
 * duplicates. Further tests cover the false-errors file, the CSV export, forbidden-text rules, the
 * effect of options, the saved-errors printer, the build properties and the Word seek call.
 */
package quanovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quanovo.parsers.ForbiddenTextRule;
import quanovo.parsers.LegendNumber;
import quanovo.parsers.PositionIdentifier;

public class QuanovoTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static TreeSet<String> ids(List<PatentError> errors, ErrorType type)
    {
        TreeSet<String> res = new TreeSet<String>();
        // TreeSet sorts ids as strings, so "110" would come before "12"; expected strings must be
        // written in that order.
        for (PatentError err : errors) if (err.getType() == type) res.add(err.getRepresentativeId());
        return res;
    }

    public File file(String suffix) throws Exception
    {
        // Gives unique names inside the rule's folder, so repeated calls in one test never
        // collide, and all of the files are deleted afterwards.
        return File.createTempFile("test", suffix, tmp.getRoot());
    }

    /** The check of PATENT (as .docx, with the given line spacing) against its drawings. */
    public List<PatentError> check(int spacing, boolean withPdf, String falseErrors, QuanovoOptions options) throws Exception
    {
        File docx = TestFiles.docx(file(".docx"), spacing, TestFiles.PATENT);
        // Without drawings a blank path is passed, and textOnlyCheck expects only
        // IntraDocumentErrors from such a run.
        String pdf = withPdf ? TestFiles.drawings(file(".pdf")).getPath() : " ";
        return Quanovo.analyzeDocuments(docx.getPath(), pdf, falseErrors, options);
    }

    static void assertMissingOnEitherSide(List<PatentError> errors)
    {
        // The same ids, 104 and 108 among drawing numbers and 3 among figures, must come from both
        // the .docx and the Word 97 file.
        assertEquals("[104, 108]", ids(errors, ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING).toString());
        assertEquals("[3]", ids(errors, ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING).toString());
    }

    @Test
    public void docxAgainstPdfReportsWhatIsMissingOnEitherSide() throws Exception
    {
        assertMissingOnEitherSide(check(480, true, null, new QuanovoOptions()));
    }

    @Test
    public void word97DocAgainstPdfReportsTheSame() throws Exception
    {
        File doc = new File(getClass().getResource("/patent.doc").toURI());
        File pdf = TestFiles.drawings(file(".pdf"));
        assertMissingOnEitherSide(Quanovo.analyzeDocuments(doc.getPath(), pdf.getPath(), null, new QuanovoOptions()));
    }

    @Test
    public void numberedParagraphsOfWordFilesAreNamedByTheirNumbers() throws Exception
    {
        // numbered.docx numbers its paragraphs from [0105] on; numbered.doc from [0001] on, in a
        // list whose id differs from its override index, as Word writes them.
        File pdf = TestFiles.drawings(file(".pdf"));
        for (String[] doc : new String[][] {{"/numbered.docx", "[0110]"}, {"/numbered.doc", "[0006]"}})
        {
            String word = new File(getClass().getResource(doc[0]).toURI()).getPath(), missing = "";
            for (PatentError err : Quanovo.analyzeDocuments(word, pdf.getPath(), null, new QuanovoOptions()))
                if (err.getRepresentativeId().equals("104")) missing += err.getLongDescription(false);
            // The long description of the error for 104 must name its paragraph by the Word list
            // number, which differs between the two files.
            assertTrue(missing, missing.contains("104 {device 100 has a lever 102 held by a spring 104.} (paragraph " + doc[1] + ")"));
        }
    }

    @Test
    public void textOnlyCheckGivesOnlyTheTextsOwnErrors() throws Exception
    {
        List<PatentError> errors = check(240, false, null, new QuanovoOptions());
        assertFalse(errors.isEmpty());
        for (PatentError err : errors) assertTrue(err.toString(), err instanceof IntraDocumentError);
    }

    @Test
    public void falseErrorsFileRemovesExactlyTheListedError() throws Exception
    {
        List<PatentError> all = check(480, true, null, new QuanovoOptions());
        PatentError ignored = all.get(0);
        File falseErrors = tmp.newFile();
        FileWriter wr = new FileWriter(falseErrors);
        // The hash sits between a comment line and a malformed line, with a trailing comment of
        // its own, so the reader must skip both lines and still accept this one.
        wr.write("# known false errors\n" + ignored.getPatentErrorHash() + "  # " + ignored.getRepresentativeId() + "\nnot a hash\n");
        wr.close();
        List<PatentError> filtered = check(480, true, falseErrors.getPath(), new QuanovoOptions());
        // Exactly one error fewer, and none left with the ignored hash.
        assertEquals(all.size() - 1, filtered.size());
        for (PatentError err : filtered) assertFalse(err.getPatentErrorHash().equals(ignored.getPatentErrorHash()));
    }

    @Test
    public void showErrorsWritesOneQuotedRowPerError() throws Exception
    {
        LegendNumber nr = new LegendNumber(new PositionIdentifier("[0001]", 1), "the lever", "102");
        List<PatentError> errors = new ArrayList<PatentError>();
        errors.add(new IntraDocumentError(nr, "say \"102\"", "explained", ErrorType.ERROR_TYPE_BLACKLIST_TEXT));
        File csv = tmp.newFile();
        Quanovo.showErrors(errors, csv);
        // Every field is quoted and inner quotes are doubled, as in CSV; the long description
        // keeps its newlines and tab inside its quotes.
        String expected = "\"err id\",\"err type\",\"trigger figure\",\"short description\",\"hash\",\"long description\"\n"
            + "\"1\",\"ERROR_TYPE_BLACKLIST_TEXT\",\"102\",\"say \"\"102\"\"\",\"" + errors.get(0).getPatentErrorHash() + "\",\""
            + "say \"\"102\"\"\nexplained\n\tcontext: 102 {the lever} (paragraph [0001])\n[source: paragraph [0001]]\"\n";
        assertEquals(expected, new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
    }

    @Test
    public void forbiddenWordingFromEmbeddedRulesAndRulesFile() throws Exception
    {
        File rules = tmp.newFile();
        FileWriter wr = new FileWriter(rules);
        wr.write("trigger,replacement,reason,explanation,white list,black list\n"
            + "spring,coil,Vague,Say which spring,,\n"
            + "rests,lies,Vague,Say how it rests,,the lever 102 rests on a base\n");
        wr.close();
        // The text contains "must", "spring" and "rests". "must" is reported only through the
        // embedded rules and "spring" through the file's first rule, while the "rests" rule, whose
        // last column holds the wording around it, gives no error.
        File docx = TestFiles.docx(file(".docx"), 480, "The lever must move.", "As shown, the spring 104 pulls.", "In FIG. 2 the lever 102 rests on a base 106.");
        QuanovoOptions on = new QuanovoOptions(true, true, true, "", 0.125, true, true, QuanovoOptions.buildForbiddenTextRules(true, rules), true, PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY);
        assertEquals("[must, spring]", ids(Quanovo.analyzeDocuments(docx.getPath(), "", null, on), ErrorType.ERROR_TYPE_BLACKLIST_TEXT).toString());
        QuanovoOptions off = new QuanovoOptions(true, true, true, "", 0.125, true, true, QuanovoOptions.buildForbiddenTextRules(false, rules), true, PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY);
        // With the checkbox off, neither the embedded nor the file rules apply, even though the
        // file is given.
        assertEquals("[]", ids(Quanovo.analyzeDocuments(docx.getPath(), "", null, off), ErrorType.ERROR_TYPE_BLACKLIST_TEXT).toString());
    }

    @Test
    public void optionsChangeTheResult() throws Exception
    {
        // Differs from the other explicit options in this file only in the first flag and the
        // spacing flag.
        QuanovoOptions strict = new QuanovoOptions(false, true, true, "", 0.125, true, true, new ArrayList<ForbiddenTextRule>(), false, PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY);
        File docx = TestFiles.docx(file(".docx"), 240, "BRIEF DESCRIPTION OF THE DRAWINGS", "FIG. 1 is a view.", "DETAILED DESCRIPTION", "In FIG. 1 the lever 102 moves.");
        File pdf = TestFiles.pdf(file(".pdf"), new String[] {"150,400,24,0,FIG. 1A", "350,400,24,0,FIG. 1B", "150,600,14,0,102"});
        List<PatentError> byDefault = Quanovo.analyzeDocuments(docx.getPath(), pdf.getPath(), null, new QuanovoOptions());
        assertEquals("[1A, 1B]", ids(byDefault, ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING).toString());
        assertFalse(ids(byDefault, ErrorType.ERROR_TYPE_LINE_SPACING).isEmpty());
        List<PatentError> changed = Quanovo.analyzeDocuments(docx.getPath(), pdf.getPath(), null, strict);
        // With the first option off, the text's FIG. 1 is no longer satisfied by the drawing's 1A
        // and 1B, so 1 joins the missing figures. The spacing errors disappear once the spacing
        // check is off.
        assertEquals("[1, 1A, 1B]", ids(changed, ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING).toString());
        assertEquals("[]", ids(changed, ErrorType.ERROR_TYPE_LINE_SPACING).toString());
    }

    @Test
    public void patentErrorDisplayPrintsTheSavedErrors() throws Exception
    {
        List<PatentError> errors = check(480, true, null, new QuanovoOptions());
        // The test relies on PatentErrorDisplay.main reading errors.out from the working directory
        // when given no arguments; the file is deleted in finally.
        File out = new File("errors.out");
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(out));
        os.writeObject(errors);
        os.close();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8, and System.out is restored even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            PatentErrorDisplay.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
            out.delete();
        }
        assertTrue(printed.toString("UTF-8").contains("Identifier <104> in Word, but not in PDF"));
    }

    @Test
    public void aboutShowsTheBuildNumberAndDate()
    {
        assertEquals("1.0", Quanovo.getBuildProperties().get("build"));
        // The date must read as a four-digit year, month and day followed by hour and minute.
        assertTrue(Quanovo.getBuildProperties().get("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void seekToInWordIsWindowsOnly() throws Exception
    {
        PatentError err = check(480, true, null, new QuanovoOptions()).get(0);
        // seekTo must return true on Windows and false anywhere else.
        assertEquals(Quanovo.runningInWindows(), new WordInterfacer("patent.docx").seekTo(err));
    }
}
