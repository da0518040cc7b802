/*
 * Builds a table of the errors that lie on one page and belong to one feature group. The
 * constructor walks the error list twice with the same filter. The first pass only counts matches,
 * to size tErrors. The second pass fills one row per match with the representative id, the short
 * description and the position-dependent long description. The page comes from the first
 * LegendNumber of each error, and errors whose page cannot be read are left out.
 */
package melroZo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import quanovo.ErrorType;
import quanovo.InterDocumentError;
import quanovo.IntraDocumentError;
import quanovo.PatentError;
import quanovo.parsers.LegendNumber;

public class SinglePDFPageView {
    /**
     * One row per matching error, in list order, with three columns: id, short description and
     * long description. The array is empty when nothing matches.
     */
    Object [][] tErrors;
    String [] lDescription;

    /**
     * pageNR must parse as an int, but parseInt runs only after an error has passed the class,
     * type and page tests. So a non-numeric pageNR throws NumberFormatException only if some error
     * of the selected kind has a readable page. A feature value outside 1 to 4 gives an empty
     * table.
     */
    public SinglePDFPageView(List<PatentError> lpe, int feature, String pageNR) {
        // Next free row in tErrors; after the second pass it equals nritems.
        int i = 0;        
        Iterator<PatentError> iter = lpe.iterator();
        int nritems = 0;
        while (iter.hasNext()) {            
            PatentError pe = iter.next();
            ErrorType et = pe.getType();
            Collection<LegendNumber> lnCol = pe.getNumbers();
            Iterator<LegendNumber> lnIter = lnCol.iterator();
            // Every error in the list needs at least one LegendNumber, whatever the feature,
            // because next() throws NoSuchElementException on an empty collection.
            // InterDocumentError.init rejects empty collections, and IntraDocumentError always
            // returns exactly one number.
            LegendNumber ln = lnIter.next();       
            int pageNumber = -1;
            // Any RuntimeException while reading the position, such as one from a null position,
            // leaves pageNumber at -1. That value fails the pageNumber > -1 test below, so the
            // error is dropped instead of aborting the whole table.
            try {
                pageNumber = ln.getPosition().getPageNumber();
            } catch (RuntimeException e) {
                pageNumber = -1;
            }
            // Feature 1 takes inter-document errors for missing drawing or figure references.
            // Feature 2 takes intra-document errors of every type except those two and blacklisted
            // text. Feature 3 takes the page size, margin and line spacing subset of feature 2,
            // and feature 4 takes only blacklisted text. The same error can therefore appear under
            // both feature 2 and feature 3.
            switch (feature) {
                case 1:
                    if (pe instanceof InterDocumentError && (et == ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING || et == ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {
                        nritems++;
                    }
                    break;
                case 2:
                    if (pe instanceof IntraDocumentError && (et == ErrorType.ERROR_TYPE_UNDEFINED_TYPE ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES ||
                            et == ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE ||
                            et == ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION ||
                            et == ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA ||
                            et == ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER ||
                            et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY ||
                            et == ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE ||
                            et == ErrorType.ERROR_TYPE_SERIOUS_ERROR ||
                            et == ErrorType.ERROR_TYPE_MARGIN_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_LINE_SPACING ||
                            et == ErrorType.ERROR_TYPE_ABSTRACT) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {                        
                        nritems++;
                    }
                    break;
                case 3:
                    if (pe instanceof IntraDocumentError && (et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE ||
                            et == ErrorType.ERROR_TYPE_MARGIN_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_LINE_SPACING) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {
                        nritems++;
                    }
                    break;
                case 4:
                    if (pe instanceof IntraDocumentError && et == ErrorType.ERROR_TYPE_BLACKLIST_TEXT && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {
                        nritems++;
                    }
                    break;
                default:
                    break;
            }
        }
        
        // The array is sized from the count, so the second pass must apply exactly the same
        // conditions. A condition that matched more often there would overrun the array, and one
        // that matched less often would leave null rows. Example: for feature 3 with pageNR "4", a
        // margin error on page 4, a line spacing error on page 5 and a blacklist error on page 4
        // give nritems 1 and a single row.
        tErrors = new Object[nritems][3];
        // A fresh iterator restarts at the first element, because the one from the counting pass
        // is exhausted.
        iter = lpe.iterator();
        while (iter.hasNext()) {
            PatentError pe = iter.next();
            ErrorType et = pe.getType();
            Collection<LegendNumber> lnCol = pe.getNumbers();
            Iterator<LegendNumber> lnIter = lnCol.iterator();
            LegendNumber ln = lnIter.next();
            int pageNumber = -1;
            try {
                pageNumber = ln.getPosition().getPageNumber();
            } catch (RuntimeException e) {
                pageNumber = -1;
            }
            switch (feature) {
                case 1:
                    if (pe instanceof InterDocumentError && (et == ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING || et == ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {
                        tErrors[i][0] = pe.getRepresentativeId();
                        tErrors[i][1] = pe.getShortDescription();
                        // false selects the position-dependent form; for an IntraDocumentError
                        // this appends the number's context line.
                        tErrors[i][2] = pe.getLongDescription(false);
                        i++;                        
                    }
                    break;
                case 2:
                    if (pe instanceof IntraDocumentError && (et == ErrorType.ERROR_TYPE_UNDEFINED_TYPE ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES ||
                            et == ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE ||
                            et == ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION ||
                            et == ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA ||
                            et == ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER ||
                            et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY ||
                            et == ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY ||
                            et == ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE ||
                            et == ErrorType.ERROR_TYPE_SERIOUS_ERROR ||
                            et == ErrorType.ERROR_TYPE_MARGIN_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_LINE_SPACING ||
                            et == ErrorType.ERROR_TYPE_ABSTRACT) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {
                        tErrors[i][0] = pe.getRepresentativeId();
                        tErrors[i][1] = pe.getShortDescription();
                        tErrors[i][2] = pe.getLongDescription(false);
                        i++;
                    }                    
                    break;
                case 3:
                    if (pe instanceof IntraDocumentError && (et == ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE ||
                            et == ErrorType.ERROR_TYPE_MARGIN_EXCEEDED ||
                            et == ErrorType.ERROR_TYPE_LINE_SPACING) && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {   
                        tErrors[i][0] = pe.getRepresentativeId();
                        tErrors[i][1] = pe.getShortDescription();
                        tErrors[i][2] = pe.getLongDescription(false);
                        i++;
                    }                    
                    break;
                case 4:
                    if (pe instanceof IntraDocumentError && et == ErrorType.ERROR_TYPE_BLACKLIST_TEXT && pageNumber > -1 && Integer.parseInt(pageNR) == pageNumber) {                        
                        tErrors[i][0] = pe.getRepresentativeId();
                        tErrors[i][1] = pe.getShortDescription();
                        tErrors[i][2] = pe.getLongDescription(false);
                        i++;
                    }
                    break;
                default:
                    break;
            }
        }                                                
    }

    /**
     * @return the tErrors
     */
    public Object[][] gettErrors() {
        // Returns the internal array itself, so changes made by a caller show in later calls.
        return tErrors;
    }

    /**
     * @return the lDescription
     */
    public String[] getlDescription() {
        return lDescription;
    }
    
}
