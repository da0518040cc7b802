/*
 * Builds a three-column table of id, short description and long description for the errors in a
 * list that match one error type name and one view number. The name is mapped to an ErrorType
 * constant, then the list is walked twice: once to count matches so the array can be sized
 * exactly, once to fill it in list order. View 1 keeps InterDocumentError entries, views 2 to 4
 * keep IntraDocumentError entries, and any other view number yields an empty table.
 */
package melroZo;

import java.util.Iterator;
import java.util.List;

import quanovo.ErrorType;
import quanovo.InterDocumentError;
import quanovo.IntraDocumentError;
import quanovo.PatentError;

public class SingleErrTypeView {
	Object[][] tErrors;
	String[] lDescription;

	public SingleErrTypeView(List<PatentError> lpe, int feature, String errType) {
		PatentError pe;
		ErrorType et; // error type
		int i = 0;

		Iterator<PatentError> iter = lpe.iterator();
		int nritems =0;
		ErrorType currentErrorType = null;
		
		// A name not in this chain leaves currentErrorType null, and since types are compared by
		// identity only errors whose getType returns null then match.
		if ("UNDEFINED_TYPE".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_UNDEFINED_TYPE;
		else if ("FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES;
		else if ("NO_FIGURE_NUMBER_ON_PAGE".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE;
		else if ("NEGATIVE_LENGTH_ENUMERATION".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION;
		else if ("FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA;
		else if ("TEXT_FONT_TOO_SMALL".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL;
		else if ("FIGURE_NUMBER_EXCEEDED".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED;
		else if ("FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER;
		else if ("UNACCEPTABLE_PAGE_SIZE".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE;
		else if ("FIGURE_NUMBERS_ORIENTED_DIFFERENTLY".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY;
		else if ("DRAWING_NUMBER_ORIENTED_WRONGLY".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY;
		else if ("FIGURE_NUMBER_LOOKS_STRANGE".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE;
		else if ("SERIOUS_ERROR".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_SERIOUS_ERROR;
		else if ("MARGIN_EXCEEDED".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_MARGIN_EXCEEDED;
		else if ("LINE_SPACING".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_LINE_SPACING;
		else if ("ABSTRACT".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_ABSTRACT;
		else if ("DRAWING_REFERENCE_MISSING".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING;
		else if ("FIGURE_REFERENCE_MISSING".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING;
		else if ("BLACKLIST_TEXT".equals(errType)) currentErrorType = ErrorType.ERROR_TYPE_BLACKLIST_TEXT;
		
		while (iter.hasNext()) {
			pe = iter.next();
			et = pe.getType();
			// Example: view 3, name MARGIN_EXCEEDED, and a list of five errors of which two are
			// IntraDocumentError with that type gives nritems 2 and a 2 by 3 table.
			switch (feature) {
			case 1:
				if (pe instanceof InterDocumentError && et==currentErrorType)
					nritems++;
				break;
			case 2:

				if (pe instanceof IntraDocumentError && et==currentErrorType)
					nritems++;
				break;
			case 3:
				if (pe instanceof IntraDocumentError && et==currentErrorType)
					nritems++;
				break;
			case 4:
				if (pe instanceof IntraDocumentError && et==currentErrorType)
					nritems++;
				break;
			}
		}

		// The array is sized from the count, so the second switch must apply exactly the same
		// tests as the first; a looser test would index past the end, a stricter one would leave
		// null rows.
		tErrors = new Object[nritems][3];
		
		// A new iterator is needed because the first one is exhausted, and the list must not
		// change between the two passes.
		iter = lpe.iterator();
		
		while (iter.hasNext()) {
			pe = iter.next();
			et = pe.getType();
			switch (feature) {
			case 1:
				if (pe instanceof InterDocumentError && et==currentErrorType) {
					// Column 0 is the representative id, column 1 the short description, column 2
					// the long description from getLongDescription(false).
					tErrors[i][0] = pe.getRepresentativeId();
					tErrors[i][1] = pe.getShortDescription();
					tErrors[i][2] = pe.getLongDescription(false);
					i++;
				}
				break;
			case 2:

				if (pe instanceof IntraDocumentError && et==currentErrorType) {
					tErrors[i][0] = pe.getRepresentativeId();
					tErrors[i][1] = pe.getShortDescription();
					tErrors[i][2] = pe.getLongDescription(false);
					i++;
				}
				break;
			case 3:
				if (pe instanceof IntraDocumentError && et==currentErrorType) {
					tErrors[i][0] = pe.getRepresentativeId();
					tErrors[i][1] = pe.getShortDescription();
					tErrors[i][2] = pe.getLongDescription(false);
					i++;
				}
				break;
			case 4:
				if (pe instanceof IntraDocumentError && et==currentErrorType) {
					tErrors[i][0] = pe.getRepresentativeId();
					tErrors[i][1] = pe.getShortDescription();
					tErrors[i][2] = pe.getLongDescription(false);
					i++;
				}
				break;
			}
		}
	}
	

	/**
	 * Returns the internal array itself, so a caller that edits it changes this view's data.
	 */
	public Object[][] gettErrors() {
		return tErrors;
	}

	public String[] getlDescription() {
		return lDescription;
	}
}
