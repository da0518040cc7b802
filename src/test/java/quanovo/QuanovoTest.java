package quanovo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuanovoTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static TreeSet<String> ids(List<PatentError> errors, ErrorType type)
    {
        TreeSet<String> res = new TreeSet<String>();
        for (PatentError err : errors) if (err.getType() == type) res.add(err.getRepresentativeId());
        return res;
    }

    @Test
    public void docxAgainstPdfReportsWhatIsMissingOnEitherSide() throws Exception
    {
        File docx = TestFiles.docx(tmp.newFile("patent.docx"), 480, TestFiles.PATENT);
        File pdf = TestFiles.drawings(tmp.newFile("drawings.pdf"));
        List<PatentError> errors = Quanovo.analyzeDocuments(docx.getPath(), pdf.getPath(), null, new QuanovoOptions());
        for (PatentError e : errors) System.out.println(e.getType() + " | " + e.getRepresentativeId() + " | " + e.getShortDescription());
        assertEquals("[104, 108]", ids(errors, ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING).toString());
        assertEquals("[3]", ids(errors, ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING).toString());
    }
}
