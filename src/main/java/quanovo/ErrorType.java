package quanovo;

//The types of errors which can be found
public enum ErrorType {
    /**
     * The error type has not been specified.
     */
    ERROR_TYPE_UNDEFINED_TYPE,
    /**
     * a text appears in a too small font size
     */
    ERROR_TYPE_TEXT_FONT_TOO_SMALL,
    /**
     * a text on the page is bigger than a number of type "figure number" which appears on the same
     * page
     */
    ERROR_TYPE_FIGURE_NUMBER_EXCEEDED,
    /**
     * a number of type "drawing number" is bigger than a number of type "figure number" which appears on the
     * same page
     */
    ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER,
    /**
     * a figure number appears more times than it should in the PDF file
     */
    ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES,

    /**
     * a suspect page size found
     */
    ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE,
    /**
     * page doesn't contain any figure number on it
     */
    ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE,
    /**
     * Two or more figure numbers on the same page have different orientation, requiring the sheet to be rotated
     * to read them.
     */
    ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY,

    /**
     * A drawing number on a page is oriented differently to the figure number.
     */
    ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY,
    /**
     * A figure-number prefix is not followed by a legit figure number: either a typo or an unsupported
     * figure-number format.
     */
    ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE,
    /**
     * a figure number which appears in the main text, but not in the brief description area
     */
    ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA,
    /**
     * a figure enumeration (e.g. Fig7-Fig6) which starts with a higher number than it ends with.
     */
    ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION,
    /**
     * A serious error which is likely to make the whole check go wrong.
     */
    ERROR_TYPE_SERIOUS_ERROR,
    /**
     * A number specified as characteristic to a drawing is referenced by one of the 2 documents, but does not appear in
     * the other
     */
    ERROR_TYPE_DRAWING_REFERENCE_MISSING,
    /**
     * A number specified as characteristic to a figure is referenced by one of the 2 documents, but does not appear in
     * the other
     */
    ERROR_TYPE_FIGURE_REFERENCE_MISSING,
    /**
     * The (1.0, 0.75, 0.75, 0.75) margins are exceeded
     */
    ERROR_TYPE_MARGIN_EXCEEDED,
    /**
     * Line spacing is less than the minimum 1.5
     */
    ERROR_TYPE_LINE_SPACING,
    /**
     * An error relating to the abstract's contents
     */
    ERROR_TYPE_ABSTRACT,
    /**
     * Text which is forbidden or unrecommended in a patent application
     */
    ERROR_TYPE_BLACKLIST_TEXT
;
    
    /**
     * Returns the text shown to the user for this type. Errors written to errors.out carry their
     * type, which Java serializes by name, so renaming a constant makes older files unreadable.
     * The page filters in the viewer name constants one by one, so a new type shows up there only
     * once it is added to a filter.
     */
    public String getTypeDescription() {
        ErrorType type = this;
        switch(type) {
            case ERROR_TYPE_TEXT_FONT_TOO_SMALL:
                return "A text appears in a too small font size";
            case ERROR_TYPE_UNDEFINED_TYPE:
                return "(undefined type)";
            case ERROR_TYPE_FIGURE_NUMBER_EXCEEDED:
                return "Figure number font size exceeded by an another text";
            case ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER:
                return "Figure number font size exceeded by a drawing number text";
            case ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES:
                return "A figure has been defined multiple times in the PDF file";
            case ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE:
                return "Page dimensions are unacceptable";
            case ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE:
                return "No figure has been defined on a page";
            case ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY:
                return "At least 2 figure numbers on the same page have different orientations, requiring sheet rotation to read";
            case ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY:
                return "A drawing number is differently oriented to the figure number, requiring sheet rotation to read";
            case ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE:
                return "A figure-number prefix is not followed by a legit figure number: typo or unsupported figure-number-format";
            case ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA:
                return "A figure number appears in mainarea, but does not appear in the BriefDescription area";
            case ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION:
                return "A figures enumeration starts with a higher number than it ends with";
            case ERROR_TYPE_SERIOUS_ERROR:
                return "A serious error which is likely to result in the whole checking application to go wrong";
            case ERROR_TYPE_DRAWING_REFERENCE_MISSING:
                return "A drawing number is referenced in one document, but missing in the other";
            case ERROR_TYPE_FIGURE_REFERENCE_MISSING:
                return "A figure number is referenced in one document, but missing in the other";
            case ERROR_TYPE_MARGIN_EXCEEDED:
                // These margin figures are display text only and should stay in step with the
                // ERROR_TYPE_MARGIN_EXCEEDED doc comment. The check itself is not made here.
                return "Content exceeds the (1.0, 0.75, 0.75, 0.75) margins";
            case ERROR_TYPE_LINE_SPACING:
                return "Line spacing is less than the required minimum of 1.5";
            case ERROR_TYPE_ABSTRACT:
                return "something is wrong with the abstract (too long, too short, wrongly placed etc";
            case ERROR_TYPE_BLACKLIST_TEXT:
                return "text which is forbidden or unrecommended for appearance in a patent application text";
            
            // Reached only by a constant without its own case. The constant name is appended so
            // the type can still be identified, e.g. "(no description): " followed by the name.
            default:
                return String.format("(no description): %s", type.toString());
        }

    }
}
