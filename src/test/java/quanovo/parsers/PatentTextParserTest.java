/*
 * Tests PatentTextParser's checks by passing paragraph lists straight to runTrunkTests, and its
 * line-spacing check by running FigureListWordParser.parseDoc on generated docx files. Each error
 * is compared as its short description joined to the second line of its long description.
 */
package quanovo.parsers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import quanovo.ErrorType;
import quanovo.IntraDocumentError;
import quanovo.QuanovoOptions;
import quanovo.TestFiles;

public class PatentTextParserTest
{
    static DocumentParseResult parse(String... paragraphs) throws Exception
    {
        // An empty anonymous subclass is created, and its res field holds what the checks found
        // after runTrunkTests.
        PatentTextParser parser = new PatentTextParser("Word", new QuanovoOptions()) {};
        List<Pair<PositionIdentifier, String>> paras = new ArrayList<Pair<PositionIdentifier, String>>();
        // Paragraph i gets the label "[000" + i + "]" and position i; for example, i = 2 gives
        // "[0002]".
        for (int i = 0; i < paragraphs.length; i++) paras.add(new Pair<PositionIdentifier, String>(new PositionIdentifier("[000" + i + "]", i), paragraphs[i]));
        parser.runTrunkTests(paras);
        return parser.res;
    }

    static List<String> titles(DocumentParseResult res, ErrorType type)
    {
        List<String> titles = new ArrayList<String>();
        // Takes the line at index 1 of the long description, so every matched error needs at least
        // two lines there, or the split indexing throws.
        for (IntraDocumentError err : res.getErrors()) if (err.getType() == type) titles.add(err.getShortDescription() + " / " + err.getLongDescription(true).split("\n")[1]);
        return titles;
    }

    /**
     * Returns n copies of "word " with a trailing space; for example, words(2) is "word word ".
     */
    static String words(int n)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) text.append("word ");
        return text.toString();
    }

    @Test
    public void figureListsOfTheBriefDescription() throws Exception
    {
        // The ranges 3A-3C and 1-2 and the list "4 and 5" expand into single figures. The reversed
        // range 8-6 gives an error and adds neither 6 nor 8. FIG. 7 appears only in the detailed
        // description. The TreeSet sorts the keys as strings, so the expected order does not
        // depend on the map's own order.
        DocumentParseResult res = parse(
            "BRIEF DESCRIPTION OF THE DRAWINGS",
            "FIGS. 3A-3C are views of the lever.",
            "FIGS. 1-2 are plans.",
            "FIGS. 4 and 5 are sections.",
            "FIGS. 8-6 are details.",
            "DETAILED DESCRIPTION",
            "As FIG. 7 shows, the lever 102 turns.");
        assertEquals("[1, 2, 3A, 3B, 3C, 4, 5, 7]", new TreeSet<String>(res.getFigures().keySet()).toString());
        assertEquals("[negative-length enumeration: 8-6 / The figures enumeration starts with a higher number than it ends with]",
            titles(res, ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION).toString());
        assertEquals(1, titles(res, ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA).size());
        // Only the number 102 in the detailed description is recorded as a drawing.
        assertEquals("[102]", res.getDrawings().keySet().toString());
    }

    @Test
    public void abstractLengthAndPlace() throws Exception
    {
        // The expected messages put the allowed abstract length at 50 to 150 words inclusive. That
        // is why 49 and 151 fail while 60 does not.
        assertEquals("[Abstract is too short / The abstract has 49 words, while the minimum acceptable is 50]",
            titles(parse("Abstract", words(49)), ErrorType.ERROR_TYPE_ABSTRACT).toString());
        assertEquals("[Abstract is too long / The abstract has 151 words, while the maximum acceptable is 150]",
            titles(parse("Abstract", words(151)), ErrorType.ERROR_TYPE_ABSTRACT).toString());
        // Sixty words pass the length check, but with no description before it the abstract is
        // reported as misplaced.
        assertEquals("[Abstract is wrongly placed / The abstract should follow the description]",
            titles(parse("Abstract", words(60)), ErrorType.ERROR_TYPE_ABSTRACT).toString());
        // When a description comes first and the abstract has 60 words, no abstract error at all
        // is expected.
        assertEquals("[]", titles(parse("BRIEF DESCRIPTION OF THE DRAWINGS", "FIG. 1 is a view.", "DETAILED DESCRIPTION",
            "The lever turns.", "Abstract", words(60)), ErrorType.ERROR_TYPE_ABSTRACT).toString());
    }

    @Test
    public void lineSpacingOfAWordFile() throws Exception
    {
        // The same temporary file is written twice below, and it is deleted when the JVM exits.
        File docx = File.createTempFile("spacing", ".docx");
        docx.deleteOnExit();
        // 360 / 240 gives exactly 1.5, which meets the minimum, so the full patent text passes.
        TestFiles.docx(docx, 360, TestFiles.PATENT);
        assertEquals("[]", titles(FigureListWordParser.parseDoc(docx.getPath(), new QuanovoOptions()), ErrorType.ERROR_TYPE_LINE_SPACING).toString());
        // 340 / 240 is 1.4167, reported as 1.42. That gives one error per paragraph, in document
        // order.
        TestFiles.docx(docx, 340, "Lever device", "BRIEF DESCRIPTION OF THE DRAWINGS");
        assertEquals("[Text spacing too low: 1.42 / Line spacing has to be at least 1.5, while the text 'Lever device' has 1.42, "
            + "Text spacing too low: 1.42 / Line spacing has to be at least 1.5, while the text 'BRIEF DESCRIPTION OF THE DRAWINGS' has 1.42]",
            titles(FigureListWordParser.parseDoc(docx.getPath(), new QuanovoOptions()), ErrorType.ERROR_TYPE_LINE_SPACING).toString());
    }
}
