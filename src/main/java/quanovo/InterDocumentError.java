/*
 * Records an error tied to one or more LegendNumbers. The positions of the first two numbers
 * become sourceA and sourceB, which PatentError's equals and hashCode compare.
 */
package quanovo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quanovo.parsers.LegendNumber;

public class InterDocumentError extends PatentError
{
    //there must be a link to one or 2 elements in one of the 2 documents
    //so that problems which arise from this error may be solved
    //sources may be inside one document or another, or 2
    private String explanation;
    private List<LegendNumber> numbers;

    public InterDocumentError(Collection<LegendNumber> numbers, String explanation) {
        // Sources are passed as null because init fills them from the numbers. Without an explicit
        // type, the error keeps ERROR_TYPE_UNDEFINED_TYPE.
        super(ErrorType.ERROR_TYPE_UNDEFINED_TYPE, null, null);

        init(numbers, explanation);
    }

    public InterDocumentError(Collection<LegendNumber> numbers, String explanation, ErrorType errorType) {
        super(errorType, null, null);

        init(numbers, explanation);
    }

    protected final void init(Collection<LegendNumber> numbers, String explanation) {
        // Rejecting an empty collection guarantees that getRepresentativeId and any caller taking
        // the first number always find one.
        if (numbers.size() < 1) throw new IllegalArgumentException("InterDocumentError: at least 1 ref-number expected");
        // Copied so that later changes to the caller's collection do not alter this error.
        this.numbers = new ArrayList<>(numbers);
        sourceA = this.numbers.size() >= 1 ? this.numbers.get(0).getPosition() : null;
        sourceB = this.numbers.size() >= 2 ? this.numbers.get(1).getPosition() : null;
        this.explanation = explanation;
    }

    @Override
    public Collection<LegendNumber> getNumbers() {
        // Returns another copy, so callers cannot change the stored list.
        return new ArrayList<>(numbers);
    }

    @Override
    public String getRepresentativeId() {
        return numbers.get(0).getNumber();
    }

    @Override
    public String getLongDescription(boolean positionIndependent) {
        StringBuilder bld = new StringBuilder();
        bld.append(explanation);
        bld.append("\nThe context where the offending number appears is:\n");
        for (LegendNumber number : numbers) {
            bld.append        ("\t" + number.getDescription(positionIndependent) + "\n");
        }
        return bld.toString();
    }

    @Override
    public String getShortDescription() {
        return explanation;
    }

}
