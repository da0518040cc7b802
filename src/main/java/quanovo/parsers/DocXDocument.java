/*
 * Loads a Word .docx package with docx4j and exposes its top-level body paragraphs, each paired
 * with its 1-based position among all body elements. Text, list numbering, line spacing and page
 * sizes are read on demand, per paragraph or per section. List numbers come from docx4j's
 * numbering Emulator and are memoized per paragraph instance in cache.
 * detectMainParagraphNumbering uses getNumberOf and hashNumber to pick the one list that looks
 * like bracketed paragraph numbering, then labels every paragraph with the latest number from that
 * list. The paragraph list is fixed at construction, so all later calls see the same order.
 */
package quanovo.parsers;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.docx4j.TextUtils;
import org.docx4j.model.listnumbering.Emulator;
import org.docx4j.model.structure.SectionWrapper;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.Document;
import org.docx4j.wml.P;
import org.docx4j.wml.RunDel;
import org.docx4j.wml.SectPr;

import quanovo.Quanovo;

/**
 * This class provides functionallity on top of a docX document
 *
 */
public class DocXDocument
{
    /**
     * The loaded package; every later query reads from its main document part or its document
     * model.
     */
    public final WordprocessingMLPackage doc; // This contains the parsed Docx Document
    /**
     * Top-level body paragraphs in document order, each paired with its 1-based position among all
     * body elements, so skipped tables still use up a number. Filled once by the constructor.
     */
    public final ArrayList<Pair<Integer,P>> paragraphs;

    /**
     * Replaces log4j's configuration with a root logger at ERROR level. It writes through a
     * console appender named A1 with a pattern layout, which keeps lower-level library output off
     * the console.
     */
    private static void configure_log4j() {
        // only let log4j report errors, to the console
        java.util.Properties props = new java.util.Properties();
        props.setProperty("log4j.rootLogger","ERROR, A1");
        props.setProperty("log4j.appender.A1","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.A1.layout","org.apache.log4j.PatternLayout");
        org.apache.log4j.PropertyConfigurator.configure(props);
    }

    static { // configure log4j only once
        configure_log4j();
    }

    /**
     * Loads the whole package eagerly; a failed load propagates as an exception before any field
     * is set.
     */
    public DocXDocument(File file) throws Exception {
        doc = WordprocessingMLPackage.load(file);
        paragraphs = getParagraphs(); // load paragraphs from the OpenXML document
    }

    public DocXDocument(InputStream file) throws Exception {
        doc = WordprocessingMLPackage.load(file);
        paragraphs = getParagraphs(); // load paragraphs from the OpenXML document
    }

    /**
     * Walks only the direct children of the document body, so paragraphs nested in tables or other
     * containers are not visited. Example: a body of paragraph, table, paragraph yields (1, first)
     * and (3, second), and the table's text is printed to standard error.
     */
    private ArrayList<Pair<Integer,P>> getParagraphs() {
        ArrayList<Pair<Integer,P>> res = new ArrayList<Pair<Integer,P>>();
        Document document = doc.getMainDocumentPart().getJaxbElement();

        List<Object> contents = document.getContent();
        Integer nr = 0;
        for (Object contItem : contents) {
            // Incremented before the type check, so numbering starts at 1 and counts non-paragraph
            // elements too.
            nr++;
            if (contItem instanceof P) {
                res.add(new Pair<Integer, P>(nr, (P)contItem)); // we're also counting the skipped tables
            }
            else
                System.err.format("alien of class %s, contents %s\n", contItem.getClass().getCanonicalName(), getDocXTextOf(contItem));
        }
        return res;
    }

    /**
     * Extracts all text below any docx4j object into a string. On failure it logs the stack trace
     * and returns a marker string instead of throwing, so callers always get text back.
     */
    public static String getDocXTextOf(Object o) {
        try {
            StringWriter wr=new StringWriter();
            TextUtils.extractText(o,wr);
            return wr.toString();
        }
        catch (Exception e) {
            System.err.println("an error has occured while trying to extract text");
            e.printStackTrace(System.err);
            return  "[extraction error]";
        }
    }

    /**
     * Builds the text from the paragraph's direct children, skipping deleted-run containers so
     * tracked deletions do not appear. The number prefix is computed on every call, which also
     * fills the numbering cache, but it is joined to the text only when the global flag is set.
     * For example, "[0012]" and "Body" give "[0012] Body".
     */
    public String getParagraphText(P paragraph) {
        // we have to exclude the del tags here as the do not belong to real paragraph
        StringBuilder res = new StringBuilder();
        List<Object> contents = paragraph.getContent();
        for (Object obj : contents) {
            if (obj instanceof RunDel) {
                continue;
            }
            String runText = getDocXTextOf(obj);
            res.append(runText);
        }
        String numberPrefix = getNumberStringOf(paragraph);
        if (Quanovo.embedParagraphNumberIntoParagraphText)
            return FigureListWordParser.glueParagraphNumberAndBody(numberPrefix,res.toString());
        return res.toString();
    }

    /**
     * Keyed by the paragraph instance itself. Null results are never stored, so unnumbered
     * paragraphs are re-examined on every call.
     */
    protected IdentityHashMap<P, Pair<Pair<String, String>, Emulator.ResultTriple>> cache = new IdentityHashMap<P, Pair<Pair<String,String>,Emulator.ResultTriple>>();

    /**
     * Returns null when the paragraph has no properties or no numbering properties, or lacks the
     * level or the list id. Otherwise the key pair is (numId, ilvl) as strings, and the second
     * part is the emulator's result. The pair is cached even when that result is null, so
     * Emulator.getNumber runs at most once per numbered paragraph instance.
     */
    public Pair<Pair<String, String>, Emulator.ResultTriple> getNumberOf(P paragraph) {
        if (cache.get(paragraph)==null) {
            if (paragraph.getPPr()==null)
                return null;
            // The paragraph style may be absent; in that case it is passed to the emulator as
            // null.
            String pStyleVal = null;
            if ( (paragraph.getPPr()!=null) && (paragraph.getPPr().getPStyle()!=null))
                pStyleVal= paragraph.getPPr().getPStyle().getVal();

            if (paragraph.getPPr().getNumPr() == null)
                return null;
            if (paragraph.getPPr().getNumPr().getIlvl() == null)
                return null;

            if (paragraph.getPPr().getNumPr().getNumId() == null)
                return null;
            String numId = paragraph.getPPr().getNumPr().getNumId().getVal().toString();
            String levelId = paragraph.getPPr().getNumPr().getIlvl().getVal().toString();


            Emulator.ResultTriple triple = Emulator.getNumber(doc, pStyleVal, numId, levelId);
            cache.put(paragraph, new Pair<Pair<String,String>, Emulator.ResultTriple>( new Pair<String,String>(numId,levelId), triple));
        }
        return cache.get(paragraph);
    }

    /**
     * Yields an empty string rather than null for a missing triple or number string, so results
     * can be concatenated and checked directly.
     */
    public static String getNumberStringOf(Emulator.ResultTriple triple) {
        if (triple == null)
            return "";
        if (triple.getNumString() == null)
            return "";
        return Quanovo.removeNonASCII(triple.getNumString());
    }

    /**
     * Empty for unnumbered paragraphs.
     */
    private String getNumberStringOf(P paragraph) {
        Pair<Pair<String, String>, Emulator.ResultTriple> res = getNumberOf(paragraph);
        if (res == null)
            return "";
        return getNumberStringOf(res.getSecond());
    }

    /**
     * Falls back to the caller's previous value whenever the properties, the spacing or its line
     * value are missing, so spacing carries over from paragraph to paragraph. The line value is
     * read in 240ths of a line: 360 gives 1.5, 480 gives 2.0, and 100 is mapped to 1.0.
     */
    public double getLineSpacing(P paragraph,double lastLineSpacing) {
        if (paragraph.getPPr()==null)
            return lastLineSpacing;
        if (paragraph.getPPr().getSpacing()==null)
            return lastLineSpacing;
        if (paragraph.getPPr().getSpacing().getLine()==null)
            return lastLineSpacing;

        int intSpacing = paragraph.getPPr().getSpacing().getLine().intValue();
        if (intSpacing == 100) // a spacing of 100 is treated as single spacing (240)
            intSpacing = 240;
        return intSpacing/240.0;
    }

    /**
     * Adds one width and height pair for each section that reports a page size, in the units
     * stored in the section's page size element. Sections without dimensions or a page size add
     * nothing. The caller owns the set, so results accumulate across calls.
     */
    public void fillPageDimensions(Set<PageDimensions> pageDimensions) throws Exception {
        List<SectionWrapper> sections = doc.getDocumentModel().getSections();
        for (SectionWrapper section : sections) {
            org.docx4j.model.structure.PageDimensions pageDim = section.getPageDimensions();
            if (pageDim!=null) {
                SectPr.PgSz pgSz = pageDim.getPgSz();
                if (pgSz != null)
                    pageDimensions.add(new PageDimensions(pgSz.getW().intValue(), pgSz.getH().intValue()));
            }
        }
    }

    /**
     * Builds the identity key of a numbering as "numId#ilvl"; for example, list 3 at level 0 gives
     * "3#0". The emulator result is ignored, so all paragraphs of one list level share a key. Null
     * means the paragraph has no usable numbering.
     */
    protected String hashNumber(Pair<Pair<String, String>, Emulator.ResultTriple> num) {
        if (num==null)
            return null;
        if (num.getFirst()==null)
            return null;
        if (num.getFirst().getFirst()==null)
            return null;
        if (num.getFirst().getSecond()==null)
            return null;
        return num.getFirst().getFirst() + "#" + num.getFirst().getSecond();
    }

    /**
     * Finds the numbering (numId and level) used most often for paragraph numbers of the form "[0123]",
     * and returns every paragraph together with its position and the most recent number of that main numbering
     * (null as long as no such numbered paragraph has been seen yet).
     */
    public List<Pair<Pair<String,Integer>, P>> detectMainParagraphNumbering() {
        // Kept parallel to paragraphs, including null entries, so the second pass can read it by
        // index instead of recomputing.
        ArrayList<Pair<Pair<String, String>, Emulator.ResultTriple>> numberings = new ArrayList<Pair<Pair<String,String>,Emulator.ResultTriple>>();

        HashMap<String, Integer> nrAppearances = new HashMap<String, Integer>();

        HashSet<String> blackList = new HashSet<String>(); // those are the numberings that do not look like a paragraph numbering, like "(1), (2), (3)" or "(a), (b), (c)", etc

        for (Pair<Integer,P> paraPair : paragraphs)
        {
            P para = paraPair.getSecond();

            Pair<Pair<String, String>, Emulator.ResultTriple> res = getNumberOf(para);
            numberings.add(res);

            if (res==null)
                continue;

            String entryNumberingHash = hashNumber(res);
            // A single paragraph whose number is not in the bracketed form, such as "(1)" or
            // "[12]", excludes its whole list level, however often that level occurs.
            if (!FigureListWordParser.isValidParagraphNumber(getNumberStringOf(res.getSecond())))
                blackList.add(entryNumberingHash);

            Integer nr = nrAppearances.get(entryNumberingHash);
            if (nr==null)
                nr = 0;

            nrAppearances.put(entryNumberingHash, nr+1);
        }

        // The strict comparison keeps the first maximum met, so HashMap iteration order decides
        // ties. If every key is blacklisted or nothing is numbered, maxHash stays empty, which no
        // "numId#ilvl" key can equal, so every paragraph later gets null.
        String maxHash = "";
        int maxHashValue = -1;
        for (String hashKey : nrAppearances.keySet()) {
            if (blackList.contains(hashKey)) // skip the blacklisted hashes
                continue;
            if (nrAppearances.get(hashKey)>maxHashValue) {
                maxHashValue = nrAppearances.get(hashKey);
                maxHash = hashKey;
            }
        }

        // Carries the latest main number forward. For paragraphs numbered [0001], unnumbered,
        // [0002] the labels are [0001], [0001], [0002], and paragraphs before the first main
        // number get null.
        String curParaNumber = null;
        ArrayList<Pair<Pair<String,Integer>, P>> res = new ArrayList<Pair<Pair<String,Integer>, P>>();

        int i = 0;
        for (Pair<Integer,P> paraPair : paragraphs) {
            Pair<Pair<String, String>, Emulator.ResultTriple> numbering = numberings.get(i);
            String hash = hashNumber(numbering);

            if ((hash!=null)&&(hash.equals(maxHash)))
                curParaNumber = getNumberStringOf(numbering.getSecond());

            res.add(new Pair<Pair<String,Integer>,P>(new Pair<String,Integer>(curParaNumber,paraPair.getFirst()), paraPair.getSecond()));

            i++;
        }

        return res;
    }

}
