/*
 * Builds small Word and PDF fixture files for the parser tests. docx writes one paragraph per
 * string, all with the same line spacing, and pdf draws Helvetica strings page by page from
 * comma-separated specs. Each writer saves to the file it is given and returns that file, so a
 * call can sit directly inside a parse call.
 */
package quanovo;

import java.io.File;
import java.math.BigInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPrBase;

/**
 * Writes the small Word and PDF files that the tests check.
 */
public class TestFiles
{
    /**
     * The brief description names FIG. 1 and FIG. 2, and the detailed description uses reference
     * numbers 100, 102, 104 and 106.
     */
    public static final String[] PATENT = {
        "Lever device",
        "BRIEF DESCRIPTION OF THE DRAWINGS",
        "FIG. 1 is a front view of the device.",
        "FIG. 2 is a side view of the device.",
        "DETAILED DESCRIPTION",
        "As shown in FIG. 1, the device 100 has a lever 102 held by a spring 104.",
        "In FIG. 2 the lever 102 rests on a base 106.",
    };

    /** Writes a .docx of the given paragraphs, each with the given line spacing (240 = single). */
    public static File docx(File file, int spacing, String... paragraphs) throws Exception
    {
        WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
        ObjectFactory factory = new ObjectFactory();
        for (String text : paragraphs)
        {
            P p = pkg.getMainDocumentPart().createParagraphOfText(text);
            // Each paragraph gets its own new PPr and Spacing object. The line value is in 240ths
            // of a line, so 360 means 1.5 lines and 340 means about 1.42.
            p.setPPr(factory.createPPr());
            PPrBase.Spacing sp = factory.createPPrBaseSpacing();
            sp.setLine(BigInteger.valueOf(spacing));
            p.getPPr().setSpacing(sp);
            pkg.getMainDocumentPart().addObject(p);
        }
        // Writes the whole package to the file and replaces any earlier content, so one temporary
        // file can be written more than once.
        pkg.save(file);
        return file;
    }

    /**
     * Writes a PDF, one page per array; each entry is "x,y,size,angle,text" in points and degrees,
     * or "box,width,height" for a page that is not letter size.
     */
    public static File pdf(File file, String[]... pages) throws Exception
    {
        PDDocument doc = new PDDocument();
        for (String[] texts : pages)
        {
            // Every page starts at letter size, and a later "box" entry in the same array resizes
            // it.
            PDPage page = new PDPage(PDPage.PAGE_SIZE_LETTER);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            for (String t : texts)
            {
                // The limit of 5 keeps any commas in the text inside the fifth field. For example,
                // "1,2,3,0,a, b" draws "a, b".
                String[] f = t.split(",", 5);
                if (f[0].equals("box"))
                {
                    // For a box entry, f[1] is the width and f[2] the height in points, and no
                    // text is drawn. "box,500,500" gives a 500 by 500 point page.
                    page.setMediaBox(new PDRectangle(Float.parseFloat(f[1]), Float.parseFloat(f[2])));
                    continue;
                }
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, Float.parseFloat(f[2]));
                // Sets the text matrix to the angle, turned about (x, y). An angle of 90 makes the
                // text run upward from its start point.
                cs.setTextRotation(Math.toRadians(Double.parseDouble(f[3])), Float.parseFloat(f[0]), Float.parseFloat(f[1]));
                cs.drawString(f[4]);
                cs.endText();
            }
            // The stream must be closed before the next page's stream is opened and before the
            // document is saved.
            cs.close();
        }
        doc.save(file.getPath());
        doc.close();
        return file;
    }

    /** The drawings of PATENT: 104 is missing, 108 and FIG. 3 are extra. */
    public static File drawings(File file) throws Exception
    {
        // Figure labels are 24 pt and reference numbers 14 pt, so each label is the largest text
        // on its page.
        return pdf(file,
            new String[] {"250,400,24,0,FIG. 1", "150,600,14,0,100", "300,600,14,0,102"},
            new String[] {"250,400,24,0,FIG. 2", "150,600,14,0,106", "300,600,14,0,108"},
            new String[] {"250,400,24,0,FIG. 3"});
    }
}
