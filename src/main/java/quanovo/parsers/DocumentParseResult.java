/*
 * Collects the outcome of parsing one source document: figure and drawing legend numbers grouped
 * by their number string, the generic numbers of the figures, an error list and the source name.
 * Adders update both the grouped maps and running counts. Readers get unmodifiable views or
 * filtered copies. containsFigure widens a lookup step by step according to the options.
 */
package quanovo.parsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quanovo.IntraDocumentError;
import quanovo.QuanovoOptions;

public class DocumentParseResult {
    /**
     * Maps each number string to every legend number added with it, in insertion order;
     * package-visible, as is errors.
     */
    Map<String, ArrayList <LegendNumber>> drawings;
    Map<String, ArrayList <LegendNumber>> figures;
    List<IntraDocumentError> errors;
    String srcName;
    /**
     * These counters go up on every add call, so they exceed the map sizes when a number occurs
     * more than once.
     */
    protected int nrFigures = 0;
    protected int nrDrawings = 0;

    public DocumentParseResult(String srcName) {
        drawings = new HashMap<String, ArrayList <LegendNumber>>();
        figures= new HashMap<String, ArrayList <LegendNumber>>();
        errors = new ArrayList<IntraDocumentError>();
        this.srcName = srcName;
    }

    public void addDrawing(LegendNumber drawing) {
        nrDrawings++;
        add(drawings, drawing);
    }

    /**
     * Holds the generic number reported by each added figure; containsFigure consults it.
     */
    private Set<String> generics = new HashSet<String>();

    public void addFigure(LegendNumber figure) {
        nrFigures++;
        add(figures, figure);

        generics.add(figure.getGenericNumber());
    }

    /**
     * Creates the list on first use of a number, so no key ever maps to an empty list.
     */
    private static void add(Map<String, ArrayList<LegendNumber>> map, LegendNumber item) {
        if (!map.containsKey(item.getNumber()))
            map.put(item.getNumber(), new ArrayList<LegendNumber>());
        map.get(item.getNumber()).add(item);
    }

    /**
     * Read-only view: later additions show through it, but callers cannot add or remove keys.
     */
    public Map<String, ArrayList<LegendNumber>> getDrawings() {
        return Collections.unmodifiableMap(drawings);
    }

    public Map<String, ArrayList<LegendNumber>> getFigures() {
        return Collections.unmodifiableMap(figures);
    }

    /**
     * Tries an exact match first, and each wider step is reached only when its option is enabled.
     * The view-stripped lookup also needs generic matching enabled, because a disabled first
     * option returns false before it.
     */
    public boolean containsFigure(String figureNr, QuanovoOptions options) {
        if (figures.containsKey(figureNr))
            return true;
        if (!options.getSatisfyGenericsByParticulars())
            return false;
        if (generics.contains(figureNr)) // if it was a generic, then yes, it was satisfied
            return true;
        if (!options.getSatisfyParticularsByViews())
            return false;
        return figures.containsKey(LegendNumber.stripViewNumber(figureNr)); // look the number up again without its view part
    }

    public Set<String> getGenerics() {
        return Collections.unmodifiableSet(generics);
    }

    public List<IntraDocumentError> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public String getSrcName() {
        return srcName;
    }

    public int getNrFigures() {
        return nrFigures;
    }

    public int getNrDrawings() {
        return nrDrawings;
    }

    /**
     * Returns the drawings whose position comes from the PDF images source and lies on the given
     * page; drawings without a position are skipped. Order follows the map's iteration, not the
     * numbers.
     */
    public ArrayList<LegendNumber> getDrawingsByPage(int page) {
        ArrayList<LegendNumber> res = new ArrayList<LegendNumber>();
        for (String s : drawings.keySet())
            for (LegendNumber ln : drawings.get(s)) {
                if (ln.getPosition() != null)
                if (ln.getPosition().getSourceId()==PositionIdentifier.SOURCE_IMAGES_PDF) {
                    if (ln.getPosition().getPageNumber() == page)
                        res.add(ln);
                }
            }
        return res;
    }

    /**
     * Applies the same filter as getDrawingsByPage, to figures.
     */
    public ArrayList<LegendNumber> getFiguresByPage(int page) {
        ArrayList<LegendNumber> res = new ArrayList<LegendNumber>();
        for (String s : figures.keySet())
            for (LegendNumber ln : figures.get(s)) {
                if (ln.getPosition() != null)
                    if (ln.getPosition().getSourceId()==PositionIdentifier.SOURCE_IMAGES_PDF) {
                        if (ln.getPosition().getPageNumber() == page)
                            res.add(ln);
                    }

            }
        return res;
    }
}
