/*
 * Reads a Word file from disk and turns it into (position, text) pairs for the inherited trunk
 * tests. The file-name ending chooses the .docx path through DocXDocument or the .doc path through
 * WordDocument. Both paths also feed each paragraph's text and line spacing into the inherited
 * line-spacing check and collect page sizes into the inherited pageDimensions set. For .docx,
 * positions carry the main bracketed paragraph number from detectMainParagraphNumbering together
 * with the body position. The result is the inherited res, returned after the stream is closed.
 */
package quanovo.parsers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.hwpf.usermodel.Paragraph;
import org.docx4j.wml.P;

import quanovo.ErrorType;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;

public class FigureListWordParser extends PatentTextParser {

    protected String fname;

    protected FigureListWordParser(String fname, QuanovoOptions options) {
        super("Word", options);
        this.fname = fname;
    }

    /**
     * Failures are logged as a serious error against an unidentified position instead of being
     * thrown, so parsing goes on without page sizes.
     */
    protected void getPageDimensions(WordDocument doc) {
        try {
            doc.fillPageDimensions(pageDimensions);
        }
        catch (Exception e) {
            LegendNumber legendNumber = new LegendNumber(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD),e.getMessage(),e.toString());
            logError(legendNumber,ErrorType.ERROR_TYPE_SERIOUS_ERROR,"Could not compute WordDocument page dimensions","Could not compute page the page dimensions of the Word Document. This is either a bug or a corrupt document");
        }
    }

    protected void getPageDimensions(DocXDocument document) {
        try {
            document.fillPageDimensions(pageDimensions);
        }
        catch (Exception e) {
            LegendNumber legendNumber = new LegendNumber(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD),e.getMessage(),e.toString());
            logError(legendNumber,ErrorType.ERROR_TYPE_SERIOUS_ERROR,"Could not compute WordDocument page dimensions","Could not compute page the page dimensions of the Word Document. This is either a bug or a corrupt document");
        }
    }

    /**
     * Spacing comes in 240ths of a line, so 480 gives 2.0, and a negative value keeps
     * lastLineSpacing. Each paragraph is checked with its WordDocument id and Word-internal
     * number.
     */
    protected void checkLineSpacing(WordDocument doc) {
        for (Pair<String,Pair<Integer,Paragraph>> paraPair : doc.getParagraphsWithIds()) {
            Paragraph para = paraPair.getSecond().getSecond();
            String paraId = paraPair.getFirst();
            Integer paraNumber = paraPair.getSecond().getFirst(); // this is the Word-internal numbering of the paragraph.
            double lineSpacing = lastLineSpacing;

            PositionIdentifier position = new PositionIdentifier(paraId, paraNumber);

            int spacingInt = doc.getSpacing(para);
            if (spacingInt>=0)
                lineSpacing = spacingInt/240.0;

            String paraText = doc.getParaText(para);
            checkLineSpacing(paraText,lineSpacing,position);
        }
        checkLineSpacing("",-1,null); // flush the last title that would not be tested otherwise since it is not followed by a paragraph
    }

    /**
     * Optional leading zeros, then a nonzero digit, then any digits. "0012", "0100" and "0105"
     * match; "0000" does not.
     */
    public static Pattern paragraph_number_pattern = Pattern.compile("0*[1-9][0-9]*");


    /**
     * We assume the paragraph number to be embedded into square brackets ( "[...]" ) are at least 4 digits long!
     */
    public static boolean isValidParagraphNumber(String str) {
        // Examples: "[0012]" passes; "[12]" fails on length; "[0000]" fails the pattern; "(0012)"
        // fails on the brackets.
        if (str==null)
            return false;
        if (!str.startsWith("["))
            return false;
        if (!str.endsWith("]"))
            return false;
        String remainder = str.substring(1, str.length()-1);
        if (!Quanovo.isInteger(remainder))
            return false;
        if (remainder.length()<4)
            return false;

        return paragraph_number_pattern.matcher(remainder).matches();
    }

    /**
     * The text stored in paras is trimmed, while the line-spacing check sees it untrimmed, with
     * the number prefix already glued on when the global flag is set. Page dimensions are read
     * only after all paragraphs.
     */
    protected void processDocX(InputStream fis, ArrayList<Pair<PositionIdentifier, String>> paras) throws Exception {
        DocXDocument document = new DocXDocument(fis);

        List<Pair<Pair<String, Integer>, P>> paragraphs = document.detectMainParagraphNumbering();
        for (Pair<Pair<String, Integer>, P> para : paragraphs) {
            P paragraph = para.getSecond();

            // handle the line spacing here
            double lineSpacing = document.getLineSpacing(paragraph,lastLineSpacing);

            String paraText = document.getParagraphText(paragraph);
            // The position's id is the current main paragraph number, which is null before the
            // first one, and its number is the body position.
            PositionIdentifier position = new PositionIdentifier(para.getFirst().getFirst(), para.getFirst().getSecond());

            paras.add( new Pair<PositionIdentifier, String>(position, paraText.trim()));
            checkLineSpacing(paraText,lineSpacing,position);
        }
        checkLineSpacing("",0,null); // flush the last title that would not be tested otherwise since it is not followed by a paragraph

        getPageDimensions(document);
    }

    /**
     * Page sizes and all line-spacing checks run first, in their own pass through the paragraphs.
     * The text pairs are built afterwards and are not trimmed.
     */
    protected void processDoc(InputStream fis, ArrayList<Pair<PositionIdentifier, String>> paras) throws Exception {
        WordDocument doc = new WordDocument(fis);

        getPageDimensions(doc);
        checkLineSpacing(doc);

        for (Pair<String,Pair<Integer,Paragraph>> paragraph : doc.getParagraphsWithIds()) {
            PositionIdentifier pid = new PositionIdentifier(paragraph.getFirst(), paragraph.getSecond().getFirst());
            String paraText = doc.getParaText(paragraph.getSecond().getSecond());
            paras.add(new Pair<PositionIdentifier, String>(pid, paraText));
        }
    }

    protected InputStream getInputStream() throws Exception {
        return new FileInputStream(fname);
    }

    /**
     * A name ending in neither suffix leaves paras empty, yet the trunk tests still run on it.
     */
    protected DocumentParseResult parse() throws Exception {
        InputStream fis = null;
        try {
            fis = getInputStream();

            ArrayList<Pair<PositionIdentifier, String>> paras = new ArrayList<Pair<PositionIdentifier, String>>();

            if (fname.toLowerCase().endsWith("docx"))
                processDocX(fis,paras);
            else if (fname.toLowerCase().endsWith("doc"))
                processDoc(fis,paras);

            runTrunkTests(paras);
        }
        finally {
            // The stream is closed even when processing throws.
            if (fis!=null)
                fis.close();
        }
        return res;
    }

    /**
     * Parses the given Word document.
     */
    public static DocumentParseResult parseDoc(String fname, QuanovoOptions options) throws Exception {
        return new FigureListWordParser(fname, options).parse();
    }

    /**
     * Examples: (null, " Body ") gives "Body"; ("[0012]", "Body") gives "[0012] Body"; ("[0012]",
     * "  ") gives "[0012]". paraBody must not be null.
     */
    public static String glueParagraphNumberAndBody(String paraNumber, String paraBody) {
        if ((paraNumber==null) || (paraNumber.length()<=0))
            return paraBody.trim();
        if (paraBody.trim().length()>0)
            return paraNumber.trim()+" "+paraBody.trim(); // add a space so that this is not considered as a trunk but as a paragraph number
        return paraNumber.trim();
    }

}
