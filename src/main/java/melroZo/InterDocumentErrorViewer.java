/*
 * Builds table data for a view of inter-document errors. It keeps only the InterDocumentError
 * entries in the given list whose type belongs to the chosen feature group, and turns them into
 * three arrays that the getters hand out. The constructor walks the list twice. The first pass
 * counts the matches and, for feature 1, gathers distinct type labels and page numbers. The second
 * pass fills one row per match. The type and page arrays each start with a catch-all entry, and
 * all work happens in the constructor.
 */
package melroZo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import quanovo.ErrorType;
import quanovo.InterDocumentError;
import quanovo.PatentError;
import quanovo.parsers.LegendNumber;

public class InterDocumentErrorViewer {


// variables

	Object[][] tErrors;

	String[] lDescription;

	/**
	 * Type labels for filtering: index 0 is the catch-all entry, then each distinct label in order
	 * of first appearance.
	 */
	String[] eTypes;

	/**
	 * Page numbers as decimal strings: index 0 is the catch-all entry, then distinct pages in
	 * ascending numeric order.
	 */
	String[] pNumbers;

//  Methods

	public InterDocumentErrorViewer(List<PatentError> lpe, int feature){
		// feature can be:
		// 1 = "References"
		// 2 = "Figure features"
		// 3 = "Page layout"
		// 4 = "Blacklist"
		int row = 0;

		//  deteced error types
		Iterator<PatentError> iter = lpe.iterator();
		// nritems fixes the row count of tErrors, so the filters in both passes must accept
		// exactly the same errors.
		int nritems = 0;
		int nrET = 0;
		// Scratch buffer with room for 50 distinct labels; only the first nrET slots are filled.
		String[] tmpET = new String[50];

		// deteced page numbers
		int nrP = 0;
		// Scratch buffer with room for 5000 distinct pages; only the first nrP slots are filled.
		String[] tmpPN = new String[5000];

		while(iter.hasNext()){
			PatentError pe = iter.next();
			ErrorType et = pe.getType();


			// A feature value with no case here, such as 3 or 4, matches nothing, which leaves
			// zero rows and only the catch-all entries.
			switch (feature) {
				case 1: {

					if (pe instanceof InterDocumentError)
					{
						if(et == ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING
							|| et == ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING) {
							nritems++;

							// add type
							boolean found = false;
							String currentET = "";
							// The label is the enum constant's name without its ERROR_TYPE_
							// prefix.
							if (et == ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING) {
								currentET =  "DRAWING_REFERENCE_MISSING";
							} else if (et == ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING) {
								currentET =  "FIGURE_REFERENCE_MISSING";
							}
							// A linear scan over the filled slots keeps each label once.
							for(int e=0; e<nrET; e++) {
								if (tmpET[e].equals(currentET)) {
									found = true;
								}
							}

							if (!found) {
								tmpET[nrET] = currentET;
								nrET++;
							}
							// add page number
							Collection<LegendNumber> lnCol = pe.getNumbers();
							Iterator<LegendNumber> lnIter = lnCol.iterator();
							// Only the first legend number of the error decides its page.
							LegendNumber ln = lnIter.next();
							int pageNumber = -1;
							// A RuntimeException from the position lookup leaves -1, and a
							// negative page adds no entry.
							try {
								pageNumber = ln.getPosition().getPageNumber();
							} catch (RuntimeException e) {
								pageNumber = -1;
							}
							boolean foundp = false;
							if (pageNumber > -1) {
								for(int p=0; p<nrP; p++) {
									if (tmpPN[p].equals(Integer.toString(pageNumber))) {
										foundp = true;
									}
								}

								if (!foundp) {
									tmpPN[nrP] = Integer.toString(pageNumber);
									nrP++;
								}
							}
						}
					}
				}
				break;

				case 2: {
					// Feature 2 only counts matches and adds no labels or pages, so both lists
					// keep just their catch-all entry.
					if (pe instanceof InterDocumentError)
					{
						if(et == ErrorType.ERROR_TYPE_UNDEFINED_TYPE
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES
							|| et == ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE
							|| et == ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION
							|| et == ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA
							|| et == ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER
							|| et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY
							|| et == ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE
							|| et == ErrorType.ERROR_TYPE_SERIOUS_ERROR
						) {
							nritems++;
						}
					}
				}
				break;
			}
		}

		// store element type
		eTypes = new String[nrET+1];
		eTypes[0] = "- View All Errors -";
		for (int j=0; j<nrET; j++) {
			eTypes[j+1] = tmpET[j];
		}

		// store page number
		pNumbers = new String[nrP+1];
		pNumbers[0] = "- all -";
		for (int j=0; j<nrP; j++) {
			pNumbers[j+1] = tmpPN[j];
		}

		// sort page numbers
		boolean changed = false;
		// Bubble sort by numeric value, because string order would put "12" before "3". For
		// example, "- all -", "12", "3", "7" becomes "- all -", "3", "7", "12" after one swapping
		// pass and one clean pass.
		do{
			changed = false;
			// Starting at 1 keeps the non-numeric entry at index 0 out of parseInt.
			for (int j=1; j<pNumbers.length-1; j++) {
				if (Integer.parseInt(pNumbers[j]) >  Integer.parseInt(pNumbers[j+1])) {
					String tmp = pNumbers[j];
					pNumbers[j] = pNumbers[j+1];
					pNumbers[j+1] = tmp;
					changed = true;
				}
			}
		} while (changed);

		// store info in tErrors
		tErrors = new Object[nritems][3];
		// The second pass restarts from the head of the list and repeats the first pass's filters.
		iter = lpe.iterator();

		while(iter.hasNext()){
			PatentError pe = iter.next();
			ErrorType et = pe.getType();

			switch (feature) {
				case 1: {
					if (pe instanceof InterDocumentError)
					{
						if(et == ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING
							|| et == ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING) {
							// Each row holds the representative id, the short description and the
							// long description fetched with false.
							tErrors[row][0] = pe.getRepresentativeId();
							tErrors[row][1] = pe.getShortDescription();
							tErrors[row][2] = pe.getLongDescription(false);
							row++;
						}
					}
				}
				break;
				case 2: {
					if (pe instanceof InterDocumentError)
					{
						if(et == ErrorType.ERROR_TYPE_UNDEFINED_TYPE
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES
							|| et == ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE
							|| et == ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION
							|| et == ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA
							|| et == ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER
							|| et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY
							|| et == ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY
							|| et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE
							|| et == ErrorType.ERROR_TYPE_SERIOUS_ERROR
						)
						{
							tErrors[row][0] = pe.getRepresentativeId();
							tErrors[row][1] = pe.getShortDescription();
							tErrors[row][2] = pe.getLongDescription(false);
							row++;
						}
					}
				}
				break;
			}
		}

	}

	// ******************* Getters **************************

	public Object[][] gettErrors() {
		return  tErrors;
	}

	public String[] getlDescription() {
		return lDescription;
	}


	public String[] getErrorTypes() {
		return eTypes;
	}

	public String[] getPageNumbers() {
		return pNumbers;
	}
}
