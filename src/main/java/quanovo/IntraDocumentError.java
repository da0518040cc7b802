package quanovo;

import java.util.ArrayList;
import java.util.Collection;

import quanovo.parsers.LegendNumber;

/**
 * Intradocumental errors relate to errors inside a single document. They may find representants only
 * in this document. For example, a given figure may be defined 2 times in the document. This doesn't exclude
 * that for another reason, it may appear in 3 numbers in the other document.
 */
public class IntraDocumentError extends PatentError
{
    private LegendNumber number;
    private String explanation;
    private String title;

    public IntraDocumentError(LegendNumber number, String title, String explanation) {
        // sourceA is this number's position and sourceB is always null. getPosition is called
        // before init, so the number must be non-null.
        super(ErrorType.ERROR_TYPE_UNDEFINED_TYPE, number.getPosition(), null);

        init(number, title, explanation);
    }

    public IntraDocumentError(LegendNumber number, String title, String explanation, ErrorType errorType) {
        super(errorType, number.getPosition(), null);

        init(number, title, explanation);
    }

    protected final void init(LegendNumber number, String title, String explanation) {
        this.title = title;
        this.explanation = explanation;
        this.number = number;
    }

    @Override
    public Collection<LegendNumber> getNumbers() {
        ArrayList<LegendNumber> res = new ArrayList<LegendNumber>();
        // Always exactly one entry. The page viewer relies on this when it reads the first
        // element.
        res.add(number);
        return res;
    }

    @Override
    public String getLongDescription(boolean positionIndependent) {
        String res = title + "\n" + explanation;
        // With positionIndependent true the context line is left out, but the source line is still
        // appended.
        if (!positionIndependent)
            res += "\n\tcontext: " + number.toString();
        res += "\n[source: " + sourceA + "]";
        return res;
    }

    @Override
    public String getShortDescription() {
        return title;
    }

    @Override
    public String getRepresentativeId()
    {
            return number.getNumber();
    }

}
