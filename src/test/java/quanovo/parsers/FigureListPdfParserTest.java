package quanovo.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static QuanovoOptions options(String password, PdfMarginCheckMethod margins)
    {
        return new QuanovoOptions(true, true, true, password, 0.125, true, true, new ArrayList<ForbiddenTextRule>(), true, margins);
    }

    DocumentParseResult parse(QuanovoOptions options, String[]... pages) throws Exception
    {
        File pdf = TestFiles.pdf(tmp.newFile(), pages);
        return FigureListPdfParser.parsePdf(pdf.getPath(), options);
    }

    static List<String> titles(DocumentParseResult res, ErrorType type)
    {
        List<String> titles = new ArrayList<String>();
        for (IntraDocumentError err : res.getErrors()) if (err.getType() == type) titles.add(err.getShortDescription());
        return titles;
    }

    static void dump(DocumentParseResult res)
    {
        for (IntraDocumentError err : res.getErrors()) System.out.println(err.getType() + " | " + err.getRepresentativeId() + " | " + err.getShortDescription());
        System.out.println(res.getFigures().keySet() + " " + res.getDrawings().keySet());
    }

    @Test
    public void pageRules() throws Exception
    {
        DocumentParseResult res = parse(options("", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY),
            new String[] {"box,500,500", "250,250,24,0,FIG. 1"},
            new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100"},
            new String[] {"250,400,14,0,100"},
            new String[] {"250,400,24,0,FIG. 4", "150,600,4,0,note", "10,600,14,0,102"},
            new String[] {"250,400,12,0,FIG. 5", "150,600,30,0,104"},
            new String[] {"250,400,24,0,FIG. 6", "300,600,24,90,FIG. 7"});
        dump(res);
    }

    @Test
    public void encryptedPdfIsReadWithThePasswordFromTheOptions() throws Exception
    {
        File pdf = TestFiles.pdf(tmp.newFile(), new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100"});
        PDDocument doc = PDDocument.load(pdf);
        doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
        doc.save(pdf.getPath());
        doc.close();
        dump(FigureListPdfParser.parsePdf(pdf.getPath(), options("secret", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY)));
        try { FigureListPdfParser.parsePdf(pdf.getPath(), options("wrong", PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY)); } catch (Exception e) { e.printStackTrace(); }
    }
}
