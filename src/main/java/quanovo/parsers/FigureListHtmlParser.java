/*
 * Fetches a patent page over HTTP and cuts out the title, abstract, claims and description between
 * HTML comment markers, turning them into one list of text lines. Each section's lines are wrapped
 * in a root element and parsed as XML, and its text is taken from an XPath node. check then pairs
 * each line with an unidentified main-word position, runs the inherited trunk tests and returns
 * the inherited result. A missing marker, or a repeated begin marker, stops parsing with an
 * exception.
 */
package quanovo.parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import quanovo.QuanovoOptions;
import quanovo.XMLGlobals;

public class FigureListHtmlParser extends PatentTextParser {

    private String url;

    protected FigureListHtmlParser(String url, QuanovoOptions options) {
        super("Html", options);
        this.url = url;
    }

    /**
     * Lines are already trimmed when stored, so an exact string match is enough.
     */
    protected boolean filtersMatch(String line, String filter) {
        return line.equals(filter);
    }

    /**
     * Requires the filter to match exactly one line at or after startPos; zero or several matches
     * throw, which keeps section boundaries unambiguous.
     */
    protected int find(ArrayList<String> lines, String filter, int startPos) {
        ArrayList<Integer> foundPositions = new ArrayList<Integer>();

        for (int i = startPos; i<lines.size(); i++)
            if (filtersMatch(lines.get(i), filter))
                foundPositions.add(i);

        switch (foundPositions.size()) {
            case 0:
                throw new RuntimeException("line not found in html: "+filter);

            case 1:
                return foundPositions.get(0);

            default:
                throw new RuntimeException("multiple results found in html: "+filter);
        }
    }

    /**
     * Unlike find, stops at the first match and accepts later duplicates.
     */
    protected int findFirst(ArrayList<String> lines, String filter, int startPos) {
        for (int i = startPos; i<lines.size(); i++)
            if (filtersMatch(lines.get(i), filter))
                return i;

        throw new RuntimeException("line not found in html: "+filter);
    }

    /**
     * The begin marker must be unique in the page. The end is the first match at least endCounter
     * lines after it, so with 3 the two lines right after the begin marker are never taken as the
     * end. Only the lines strictly between the markers are wrapped in a root element.
     */
    protected Document buildXML(ArrayList<String> lines, String beg, String end, int endCounter) {
        int begPos = find(lines, beg,0);
        int endPos = findFirst(lines, end,begPos+endCounter);

        StringBuilder bld = new StringBuilder();
        bld.append("<root>\n");

        for (int i = begPos+1; i<endPos; i++) {
            // The chained replacements add a line break after every "</p>" and "<h>", so the text
            // content later splits into one line per paragraph. Any literal "</zzz>" in the input
            // also becomes "</p>".
            bld.append(lines.get(i).replace("</p>","</zzz>\n").replace("</zzz>","</p>").replace("<h>","</zzz>\n").replace("</zzz>","<h>"));
            bld.append("\n");
        }

        bld.append("</root>\n");

        return XMLGlobals.createNewXML(bld.toString());
    }

    /**
     * Takes the first node matching the XPath and returns its trimmed text, including the text of
     * all its descendants.
     */
    protected String selectContents(Document doc, String xpath) {
        Node node = XMLGlobals.selectNode(doc.getDocumentElement(), xpath);
        return node.getTextContent().trim();
    }

    /**
     * Raw trimmed lines of the page; parseHtml appends to it.
     */
    ArrayList<String> lines = new ArrayList<String>();

    protected ArrayList<String> parseHtml(InputStream is, String encoding) throws IOException {
        BufferedReader rdr = new BufferedReader(new InputStreamReader(is, encoding));

        String line;

        while ((line = rdr.readLine()) != null) {
            line = line.trim();
            lines.add(line);
        }

        String titleText = selectContents(buildXML(lines,"<!--\tTITLE  -->","<!--\tDocument Type   -->",0),"//font/*");
        String abstractText = selectContents(buildXML(lines,"<!--\tAbstract  -->","<div class=\"disp_doc2\">",3),"//div[@class='disp_elm_text']");

        String claimsText = selectContents(buildXML(lines,"<!--\tClaims  -->","<!--\tDescription  -->",0),"//div[@class='disp_elm_text']");
        String descriptionText = selectContents(buildXML(lines,"<!--\tDescription  -->","<br clear=\"all\"/><br/>",0),"//div[@class='disp_elm_text']");

        // The order is title, "Abstract", abstract lines, "Claims", claims lines, then description
        // lines with no heading of their own.
        ArrayList<String> text = new ArrayList<String>();

        text.add(titleText); // nr 0
        text.add("Abstract"); // nr 1
        text.addAll(Arrays.asList(abstractText.split("\n")));
        text.add("Claims"); // nr n+2
        text.addAll(Arrays.asList(claimsText.split("\n")));
        text.addAll(Arrays.asList(descriptionText.split("\n")));


        return text;
    }

    /**
     * Response code -1, which HttpURLConnection returns when the reply is not valid HTTP, is
     * handled like a success. Any other code throws with the response message.
     */
    protected ArrayList<String> parseHttp(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        huc.setRequestMethod("GET");
        huc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
        huc.setRequestProperty("Accept-Charset", "utf-8");
        huc.connect();

        switch (huc.getResponseCode()) {
            case -1:
            case HttpURLConnection.HTTP_OK:
                try {
                    // The charset comes from the content type header, else UTF-8; the content
                    // encoding header names a compression such as gzip, not a charset.
                    String encoding = "UTF-8";

                    String contentType = huc.getContentType();
                    // Example: "text/html; charset=ISO-8859-1" has no semicolon after the charset,
                    // so indexOf gives -1, Math.min gives -1 and ending becomes the full length,
                    // leaving "ISO-8859-1".
                    int iof = (contentType == null) ? -1 : contentType.indexOf("charset=");
                    if (iof >= 0) { // ah is there a charset at the end
                        int ending = Math.min(contentType.length(), contentType.indexOf(';', iof+1));
                        if (ending == -1)
                            ending = contentType.length();
                        encoding = contentType.substring(iof+8, ending).trim();
                    }
                    return parseHtml(huc.getInputStream(), encoding);
                }
                finally {
                    // Runs after parseHtml has read the whole stream, and also when parsing
                    // throws.
                    huc.disconnect();
                }

            default:
                throw new RuntimeException("could not fetch document, response is: "+huc.getResponseMessage());
        }
    }

    public DocumentParseResult check() {
        try {
            ArrayList<String> bareParas = parseHttp(url);

            // convert ArrayList<String> into ArrayList<Pair<PositionIdentifier, String>>
            ArrayList<Pair<PositionIdentifier, String>> paras = new ArrayList<Pair<PositionIdentifier, String>>();
            for (String paraText : bareParas)
                paras.add(new Pair<PositionIdentifier, String>(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD), paraText));


            runTrunkTests(paras);

            return res;
        }
        catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the patent text found at the given url.
     */
    public static DocumentParseResult parse(String url, QuanovoOptions options) throws Exception {
        // Creates a fresh parser for each call, since each instance keeps its own lines and
        // result.
        FigureListHtmlParser parser = new FigureListHtmlParser(url, options);
        return parser.check();
    }

}
