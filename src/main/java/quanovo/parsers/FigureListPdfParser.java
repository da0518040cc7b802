/*
 * Checks a patent-drawing PDF page by page and collects figure numbers, drawing numbers and rule
 * violations into one DocumentParseResult. A PDFTextStripper feeds every glyph to processChar,
 * which groups glyphs into lines by direction and spacing; endCurrentLine then tries each finished
 * line as a figure number and, failing that, as drawing numbers. Per-page state (font-size
 * extremes, orientation maps, stored glyph lines) is reset by initPageCounters and read by the
 * page checks that parse runs after each page's stream. Page-size and duplicate-figure errors are
 * gathered across all pages and reported once at the end.
 */
package quanovo.parsers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

import quanovo.ErrorType;
import quanovo.IntraDocumentError;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;
import quanovo.PdfMarginCheckMethod;

public class FigureListPdfParser {
	/**
	 * Entry point: each call builds a fresh instance, because the parser keeps per-document and
	 * per-page state in fields.
	 */
	static public DocumentParseResult parsePdf(String fName, QuanovoOptions options) throws Exception {
		return new FigureListPdfParser(fName, options).parse();
	}
	
	protected FigureListPdfParser(String fName, QuanovoOptions options) {
		this.fName = fName;
		this.options = options;
		res = new DocumentParseResult("PDF");
	}

	/**
	 * PDF user space has 72 units per inch, so dividing coordinates and heights by this value
	 * gives inches.
	 */
	protected double dpi = 72;
	protected DocumentParseResult res;
	private String fName;
	private int pageNr;

	QuanovoOptions options;

	/**
	 * These sentinels lie far from any real value, so the first glyph of a document always differs
	 * in direction from lastAlpha and opens a new line.
	 */
	private double lastAlpha = -9999.9;
	private Pair2D lastTextEnd = new Pair2D(-99999,-99999);
	private double lastTextHeight = -9999.9;

	protected int _page_rotation = 0;
	
	/**
	 * Holds the smallest figure-number text height on the page; the huge start value means no
	 * figure number has been seen, which checkFontSizes and parse test with a 99999 threshold.
	 */
	protected double figureFontSize = 9.99999999999E10;
	/**
	 * Holds the largest drawing-number text height on the page; -1 means none seen.
	 */
	protected double drawingFontSize = -1.0;

	protected double maxFontSizeOnPage = -1.0;
	protected String maxFontTxtOnPage = null;
	
	protected String maxDrawingText = null;
	
	/**
	 * Starts from Double.MAX_VALUE, so an empty argument list returns that value; getMin(3.0, 1.5)
	 * returns 1.5.
	 */
	public static double getMin(Double ...vals) {
		double res = Double.MAX_VALUE;
		for(double val : vals) {
			res = Math.min(res, val);
		}
		return res;
	}
	
	public static double getMax(Double ...vals) {
		// Starts from -Double.MAX_VALUE / 2 rather than the true minimum, so an empty call returns
		// that value and any input below it is ignored.
		double res = -Double.MAX_VALUE / 2;
		for(double val : vals) {
			res = Math.max(res, val);
		}
		return res;
	}
	
	/**
	 * Builds the box covering both glyphs in page-rotated coordinates; if either glyph is null the
	 * identifier carries only the page number. Glyphs whose directions differ by more than 0.01
	 * degrees are rejected with a RuntimeException.
	 */
	public static PositionIdentifier buildPositionIdentifier(int pageNumber, int pageRot, PositionedOrientedText startChar, PositionedOrientedText endChar) {
		Rectangle bbox = null;
		if(startChar != null && endChar != null) {
			if(Math.abs(startChar.getDir() - endChar.getDir()) > 0.01) {
				throw new RuntimeException("start and end char have different orientations");
			}
			Rectangle char1Rect = startChar.getBoundingBox(pageRot);
			Rectangle char2Rect = endChar.getBoundingBox(pageRot);
			double minX = Math.min(char1Rect.getMinX(), char2Rect.getMinX());
			double minY = Math.min(char1Rect.getMinY(), char2Rect.getMinY());
			double maxX = Math.max(char1Rect.getMaxX(), char2Rect.getMaxX());
			double maxY = Math.max(char1Rect.getMaxY(), char2Rect.getMaxY());
			bbox = new Rectangle((int)minX, (int)minY, (int)(maxX - minX), (int)(maxY - minY));
		}
		
		return new PositionIdentifier(pageNumber, bbox);
	}
	
	/**
	 * Runs right after a line ended, so lastTextHeight is still the height of that line's last
	 * glyph and the figure and drawing counts taken before endCurrentLine reveal what the line
	 * added.
	 */
	protected void checkTextSizes(String line, PositionedOrientedText endChar, int oldNrFigures, int oldNrDrawings) {

		// A null line comes from endCurrentLine holding back a lone figure prefix; heights of 1 or
		// less are ignored.
		if((line == null) || (line.length() <= 0) || !(lastTextHeight > 1)) return;
		
		// Heights are compared in inches; the 0.01 slack keeps text exactly at the minimum from
		// being flagged.
		if(lastTextHeight / dpi < options.getMinimumFontHeight() - 0.01) {
			logError(new LegendNumber(buildPositionIdentifier(pageNr, _page_rotation, currentLineBegin, endChar), line, line), 
					ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL,
					"The text '" + line + "' is written with a too small font", 
					String.format("The text '%s' has a letter height of %.2f in, while the min allowed is %.2f", 
							line, lastTextHeight / dpi, options.getMinimumFontHeight()));
		}
		
		// A line that added a figure lowers the figure font size; any other line raises the page's
		// largest-text record and, on a tie, remembers its text for the error message.
		if(res.getNrFigures() != oldNrFigures) {
			figureFontSize = Math.min(figureFontSize, lastTextHeight);			
		} else {
			maxFontSizeOnPage = Math.max(maxFontSizeOnPage, lastTextHeight);
			if(Quanovo.equalFloats(maxFontSizeOnPage, lastTextHeight)) {
				maxFontTxtOnPage = line;
			}
		}
		if(res.getNrDrawings() != oldNrDrawings) {
			drawingFontSize = Math.max(drawingFontSize, lastTextHeight);
			if(Quanovo.equalFloats(drawingFontSize, lastTextHeight)) {
				maxDrawingText = line;
			}
		}
	}

	protected Map<Integer, Set<String>> figuresDirections = new TreeMap<Integer, Set<String>>();
	protected Map<Integer, Set<String>> drawingsDirections = new TreeMap<Integer, Set<String>>();
	
	/**
	 * Directions are truncated to whole degrees, so 89.7 and 89.2 both land in key 89; a line is
	 * recorded only where it raised the drawing or figure count.
	 */
	protected void saveDrawingNumbersOrientations(String line, int oldNrFigures, int oldNrDrawings, double dir) {
		int dirAsInt = (int)dir;
		if(oldNrDrawings != res.getNrDrawings()) {
			if(!drawingsDirections.containsKey(dirAsInt))
				drawingsDirections.put(dirAsInt, new TreeSet<String>());
			drawingsDirections.get(dirAsInt).add(line);
		}
		
		if(oldNrFigures != res.getNrFigures()) {
			if(!figuresDirections.containsKey(dirAsInt))
				figuresDirections.put(dirAsInt, new TreeSet<String>());
			figuresDirections.get(dirAsInt).add(line);
		} 
	}	
	
	protected LegendNumber buildPageErrLegendNumber(String text) {
		return buildPageErrLegendNumber(text, false);
	}
	
	/**
	 * Page-level errors carry no bounding box; for non-drawings the key text is the page number
	 * padded to five characters with blanks, while the shown description stays "page N".
	 */
	protected LegendNumber buildPageErrLegendNumber(String text, boolean isDrawing) {
		if(!isDrawing) {
			return new LegendNumber(new PositionIdentifier(pageNr, null), text, "page " + Quanovo.ensureMinLength(pageNr, 5, ' ')).overrideDescription("page " + pageNr);
		} else {
			return new LegendNumber(new PositionIdentifier(pageNr, null), text, text).overrideDescription("page " + pageNr);
		}
	}
	
	/**
	 * Only one figure direction is allowed per page; if there are several, one error naming all
	 * figures is logged and the drawing comparison is skipped.
	 */
	protected void checkFiguresDrawingsOrientations() {

		if(figuresDirections.size() > 1) {
			LegendNumber legendNumber = buildPageErrLegendNumber(Quanovo.implode(res.getFigures().keySet()));
			logError(legendNumber, 
					ErrorType.ERROR_TYPE_FIGURE_NUMBERS_ORIENTED_DIFFERENTLY, 
					"Some figure numbers do not share direction - sheet must be rotated to read them", 
					"Page " + pageNr + " has figure numbers with different orientations: " + Quanovo.implode(figuresDirections.keySet()));
			return;
		}
		
		if(figuresDirections.isEmpty()) {
			return;
		}
		
		// With exactly one figure direction, every drawing direction different from it is
		// reported, one error per direction listing all its identifiers.
		int figureDirection = figuresDirections.keySet().iterator().next();
		
		for(int drawDir : drawingsDirections.keySet()) {
			if(drawDir != figureDirection) {
				LegendNumber legendNumber = buildPageErrLegendNumber(Quanovo.implode(drawingsDirections.get(drawDir)), true);
				logError(legendNumber, ErrorType.ERROR_TYPE_DRAWING_NUMBER_ORIENTED_WRONGLY,
						"Identifier(s) have wrong orientation",
						"Identifier(s) " + Quanovo.implode(drawingsDirections.get(drawDir)) + " on page " + pageNr +" have an orientation of " 
								+ drawDir + ", which is different from the figure-number " +
								"orientation of " + figureDirection);
			}
		}
	}
	
	PositionedOrientedText currentLineBegin = null;
	PositionedOrientedText currentProcessedChar = null;
	
	/**
	 * Groups glyphs into lines. The offset from the previous glyph's end is rotated into the
	 * text's own direction; a direction change, a sideways shift over half a blank width, a
	 * forward gap over three blank widths or a backward step over 0.3 blank widths ends the line.
	 * With blank width 10, a gap of 8 inserts a space, 35 starts a new line, and -5 starts a new
	 * line.
	 */
	protected void processChar(PositionedOrientedText text) {		
		double spaceWidth = text.getBlankWidth();
		double dir = text.getDir() - _page_rotation;
		
		boolean currentLineEnds = false;
		
		if(Math.abs(dir - lastAlpha) > 0.01) {
			// rotation changed - current line ends in any case
			currentLineEnds = true;
		} else {
			Pair2D delta = (new Pair2D(text.getX(), text.getY())).minus(lastTextEnd).rotate(-dir).scale(-1);
			if(Math.abs(delta.getY()) > text.getBlankWidth() / 2) {
				// y displacement - current line ends in any case
				currentLineEnds = true;
			} else {
				if(delta.getX() > 3 * spaceWidth) {
					// big displacement - current line ends in any case
					currentLineEnds = true;
				} else {
					if(delta.getX() > 0.7 * spaceWidth) {
						// xdisplacement - space needs to be inserted
						processString(" ");
					} else if(delta.getX() < -0.3 * spaceWidth) {
						// big negative x displacement  - current line ends in any case
						currentLineEnds = true;
					}
				}
			}
		}
		
		// The counts are read before endCurrentLine because identifying numbers in the ended line
		// changes them; the comparison shows what the line contributed.
		if(currentLineEnds) {
			int oldNrFigures = res.getNrFigures();
			int oldNrDrawings = res.getNrDrawings();
			String line = endCurrentLine();
			if(options.getCheckFontSizes()) {
				checkTextSizes(line, currentProcessedChar, oldNrFigures, oldNrDrawings);
			}
			// lastAlpha is still the direction of the line that just ended, which is the one the
			// recorded text belongs to.
			saveDrawingNumbersOrientations(line, oldNrFigures, oldNrDrawings, lastAlpha);
			
			// Set only after the ended line was processed, since figure and drawing boxes built
			// during endCurrentLine span currentLineBegin to currentProcessedChar of the old line.
			currentLineBegin = text;
		}
		
		processString(text.getCharacter());
		
		
		// Projects the glyph's width along its direction from its origin, giving the point where
		// the next glyph of the same line is expected.
		lastTextEnd = new Pair2D(text.getTextWidth(_page_rotation), 0).rotate(-dir).plus(new Pair2D(text.getX(), text.getY()));
		lastAlpha = dir;
		lastTextHeight = text.getHeight();
		
		currentProcessedChar = text;
		currentLineChars.add(text);
	}
	
	protected void logError(LegendNumber figure, ErrorType errorType, String title, String explanation) {
		res.errors.add(new IntraDocumentError(figure, title, explanation, errorType));
	}
	
	/**
	 * Maps a formatted "width x height" string in centimetres to the pages having it, so
	 * checkPagesSizes reports each odd size once.
	 */
	Map<String, List<Integer>> wrongSizedPages = new TreeMap<String, List<Integer>>();
	
	/**
	 * Page dimensions arrive in inches and are converted to centimetres with the long side as
	 * width, so orientation does not matter. A 612 x 792 point page gives 8.5 x 11 inches, or
	 * 27.94 x 21.59 cm, matching the US Letter pair; the other pair is A4.
	 */
	protected boolean checkPageSize(double pageWidth, double pageHeight) {
		double realWidth = Math.max(pageWidth, pageHeight) * 2.54;
		double realHeight = Math.min(pageWidth, pageHeight) * 2.54;
		
		boolean isFirst = Quanovo.equalFloats(realWidth, 29.7, options.getPageDimensionsTolerance()) && Quanovo.equalFloats(realHeight, 21.0, options.getPageDimensionsTolerance());
		boolean isSecond = Quanovo.equalFloats(realWidth, 27.9, options.getPageDimensionsTolerance()) && Quanovo.equalFloats(realHeight, 21.6, options.getPageDimensionsTolerance());
		
		if((isFirst)||(isSecond)) {
			return true;
		} else {
			String id = String.format("%.2fx%.2f", realWidth, realHeight);
			
			if(!wrongSizedPages.containsKey(id)) {
				wrongSizedPages.put(id, new ArrayList<Integer>());
			}
			wrongSizedPages.get(id).add(pageNr);
			return false;
		}
	}
	
	/**
	 * Only the first problem is reported: text larger than the smallest figure number, otherwise a
	 * drawing number larger than it.
	 */
	protected void checkFontSizes() {
		if(figureFontSize >= 99999.0) {
			// no figure number found - don't do checks
			return; 
		} 
		if(maxFontSizeOnPage > figureFontSize) {
			LegendNumber nr = buildPageErrLegendNumber("page " + pageNr);
			logError(nr, 
					ErrorType.ERROR_TYPE_TEXT_FONT_TOO_SMALL,
					"Figure number font size exceeded by an another text: " + maxFontTxtOnPage,
					"A text block is bigger than the text defining a Figure number: " + maxFontTxtOnPage);
			return;
		}
		if(drawingFontSize > figureFontSize) {
			LegendNumber nr = buildPageErrLegendNumber("page " + pageNr);
			logError(nr, 
					ErrorType.ERROR_TYPE_FIGURE_NUMBER_EXCEEDED_BY_DRAWING_NUMBER,
					"Figure number font size exceeded by a drawing number text: " + maxDrawingText,
					"A text block is bigger than the text defining a Figure number: " + maxDrawingText);
			return;
		}
	}
	
	/**
	 * Clears only per-page data; figures, errors and wrongSizedPages in res accumulate over the
	 * whole document.
	 */
	protected void initPageCounters() {
		figureFontSize = 9.99999999999E10;
		drawingFontSize = -1.0;
		maxFontSizeOnPage = -1.0;
		maxFontTxtOnPage = null;
		maxDrawingText = null;
		figuresDirections.clear();
		drawingsDirections.clear();
		currentPageCharLines.clear();
	}
	
	/**
	 * The explanation lists every page defining the figure, joined by ", " with the trailing
	 * separator cut off; the error is anchored at the first definition.
	 */
	protected void checkDoublyDefinedFigures() {
		Map<String, ArrayList<LegendNumber>> figures = res.getFigures();
		for(String figureNr : figures.keySet()) {
			if(figures.get(figureNr).size() > 1) {
				String title = "Figure " + figureNr + " defined multiple times in PDF";
				String explanation = "Figure " + figureNr + " has been defined in pages: ";
				for(LegendNumber nr : figures.get(figureNr)) {
					explanation += nr.getPosition().getPageNumber() + ", ";
				}
				explanation =  explanation.substring(0, explanation.length() - 2);
				res.errors.add(new IntraDocumentError(figures.get(figureNr).get(0), 
											  title, 
											  explanation, 
											  ErrorType.ERROR_TYPE_FIGURE_NUMBER_DEFINED_MULTIPLE_TIMES));
			}
		}
	}
	
	protected void checkPagesSizes() {
		if(wrongSizedPages.size() > 0) {
			for(String pageDim : wrongSizedPages.keySet()) {
				LegendNumber number = new LegendNumber(new PositionIdentifier(wrongSizedPages.get(pageDim).get(0), null), "Dimension " + pageDim + " is unacceptable", "page size " + pageDim);
				StringBuilder txt = new StringBuilder();
				for(Integer pgNr : wrongSizedPages.get(pageDim)) {
					txt.append("\tpage having this dimension: " + pgNr);
					txt.append("\n");
				}
				logError(number, 
						 ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE, 
						 "Page dimension " + pageDim + " cm is unacceptable", 
						 "Pages having an unacceptable dimension of " + pageDim + ": \n" + txt.toString());
			}
		}
	}
	
	
	/**
	 * Masks away alpha and treats every colour other than pure white as ink; coordinates outside
	 * the image count as blank, so strips running past the edge are safe to scan.
	 */
	protected boolean isDrawnPixel(int[][] imgMatrix, int x, int y) {
		if(imgMatrix.length == 0) {
			return false;
		}
		if((x < 0)||(x>=imgMatrix[0].length))
			return false;
		if((y < 0)||(y>=imgMatrix.length))
			return false;
		
		int value = imgMatrix[y][x] ;	
		value &= 0x00FFFFFF;
		
		return value != 0x00FFFFFF;
	}
	
	/**
	 * Scans the inclusive rectangle row by row and stops at the first inked pixel.
	 */
	protected boolean checkRect(int[][] imgMatrix, int x1, int y1, int x2, int y2) {
		for(int y = y1; y <= y2; y++)
			for(int x = x1; x <= x2; x++) {
				if(isDrawnPixel(imgMatrix, x, y)) return true;
			}
		return false;
	}
	
	/**
	 * Fills each box with the given colour; alpha values in the colour let the rendered page show
	 * through.
	 */
	protected void circleLegendNumbers(Graphics2D g, List<LegendNumber> numbers, Color color) {
		g.setColor(color);
		for(LegendNumber ln : numbers) {
			Rectangle bbox = ln.getPosition().getBoundingBox();
			if(bbox != null) {
				g.fillRect((int)bbox.getX(), (int)bbox.getY(), 
						   (int)bbox.getWidth(), (int)bbox.getHeight());
			}
		}
	}
	
	/**
	 * Glyphs of the line being built; endCurrentLine replaces the list with a new one after its
	 * trimmed copy is stored in currentPageCharLines for the text-only margin check.
	 */
	protected ArrayList<PositionedOrientedText> currentLineChars = new ArrayList<PositionedOrientedText>();
	protected ArrayList<ArrayList<PositionedOrientedText>> currentPageCharLines = new ArrayList<ArrayList<PositionedOrientedText>>();
	
	/**
	 * An empty list gives a zero-size rectangle, which check_page_margin_text skips because it
	 * needs positive width and height.
	 */
	protected Rectangle getBBox(List<PositionedOrientedText> items) {
		if(items.isEmpty()) {
			return new Rectangle(0,0,0,0);
		}
		
		double minX = Float.MAX_VALUE;
		double minY = Float.MAX_VALUE;
		double maxX = -Float.MAX_VALUE / 2;
		double maxY = -Float.MAX_VALUE / 2;
		
		for(PositionedOrientedText txt : items) {
			Rectangle bbx = txt.getBoundingBox(_page_rotation, false);
			minX = Math.min(minX, bbx.getMinX());
			minY = Math.min(minY, bbx.getMinY());
			maxX = Math.max(maxX, bbx.getMaxX());
			maxY = Math.max(maxY, bbx.getMaxY());
		}
		
		return new Rectangle((int)minX, (int)minY, (int)(maxX-minX), (int)(maxY-minY));
	}
	
	/**
	 * The margins are converted to points with dpi and measured from the media box's lower-left
	 * corner.
	 */
	protected Rectangle buildAcceptableBox(PDPage page, double inchesTop, double inchesBottom, double inchesLeft, double inchesRight) {
		return new Rectangle(
				(int)(page.findMediaBox().getLowerLeftX() + inchesLeft * dpi),           // x
				(int)(page.findMediaBox().getLowerLeftY() + inchesTop * dpi),            // y
				(int)(page.findMediaBox().getWidth() - (inchesLeft + inchesRight) * dpi), // width
				(int)(page.findMediaBox().getHeight() - (inchesTop + inchesBottom) * dpi) // height
				);
	}

	/**
	 * Each stored line whose box is not fully inside the allowed area gets its own error,
	 * positioned on that line.
	 */
	protected void check_page_margin_text(PDPage page, int usedDPI, 
			double inchesTop, double inchesBottom, double inchesLeft, double inchesRight,
			boolean pageSizeOk) {
		Rectangle acceptableBox = buildAcceptableBox(page, inchesTop, inchesBottom, inchesLeft, inchesRight);
		for(ArrayList<PositionedOrientedText> textLine : currentPageCharLines) {
			String lineText = (extractString(textLine)).trim();
			Rectangle linebbox = getBBox(textLine);
			if((!lineText.isEmpty()) && (linebbox.getWidth() > 0) && (linebbox.getHeight() > 0)) { // FIXME this won't check space-characters
				if(!acceptableBox.contains(linebbox)) {
					PositionIdentifier pid = new PositionIdentifier(pageNr, linebbox);
					LegendNumber number = new LegendNumber(pid, lineText, lineText);
					String explanationText = "content on page " + pageNr + " exceeds margins" +
							" the USPTO margins (1 inch to the left, 0.75 the other parts)";
					if(!pageSizeOk) {
						explanationText += "\n\tWARNING: page size is not ok, so error is partly irrelevant";
					}
					logError(number, 
							ErrorType.ERROR_TYPE_MARGIN_EXCEEDED, 
							"text on page " + Integer.toString(pageNr) + " exceeds margins", 
							explanationText);
				}
			}
		}
	}
	
	/**
	 * Renders the page and looks for ink along the four margin lines only, each scanned as a strip
	 * three pixels wide; content lying wholly inside the margin band without touching a line is
	 * not seen.
	 */
	protected void check_page_margin_all(PDPage page, int usedDPI, 
										 double inchesTop, double inchesBottom, double inchesLeft, double inchesRight,
										 boolean pageSizeOk) {
		PrintStream oldErr = System.err;
		try {
			// Output the renderer writes to System.err is swallowed; the finally block restores
			// the stream even if rendering throws.
			System.setErr(new PrintStream(new ByteArrayOutputStream())); // temporary redirect logs
			
			BufferedImage img = page.convertToImage(BufferedImage.TYPE_INT_RGB, usedDPI);
			
			System.setErr(oldErr);
			
			// getRGB returns pixels row by row, so copying in y-then-x order rebuilds the rows; a
			// length mismatch means the copy went wrong.
			int[] imgLiniar = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			int[][] imgMatrix = new int[img.getHeight()][img.getWidth()];
			int pos = 0;
			for(int y = 0; y < imgMatrix.length; y++) {
				for(int x = 0; x < imgMatrix[0].length; x++) {
					imgMatrix[y][x] = imgLiniar[pos++];
				}
			}
			if(pos != imgLiniar.length) {
				throw new RuntimeException("BUG while extracting pixel info from page " + pageNr);
			}

			// Margin lines in pixels: at 72 dpi a 1-inch left margin gives x1 = 72 and a 0.75-inch
			// right margin on a 612-pixel-wide image gives x2 = 612 - 54 = 558.
			int x1 = (int)(inchesLeft * usedDPI);
			int y1 = (int)(inchesTop * usedDPI);
			int x2 = img.getWidth() - (int)(inchesRight * usedDPI);
			int y2 = img.getHeight() - (int)(inchesBottom * usedDPI);

			boolean violation = 
					checkRect(imgMatrix, x1-1, y1-1, x1+1, y2+1) ||
					checkRect(imgMatrix, x2-1, y1-1, x2+1, y2+1) ||
					checkRect(imgMatrix, x1-1, y1-1, x2+1, y1+1) ||
					checkRect(imgMatrix, x1-1, y2-1, x2+1, y2+1);


			if(violation) {
				LegendNumber nr = buildPageErrLegendNumber("page " + pageNr);
				String explanationText = "content on page " + pageNr + " exceeds margins" +
						" the USPTO margins (1 inch to the left, 0.75 the other parts)";
				if(!pageSizeOk) {
					explanationText += "\n\tWARNING: page size is not ok, so error is partly irrelevant";
				}
				logError(nr, 
					 	 ErrorType.ERROR_TYPE_MARGIN_EXCEEDED,
					 	 "content exceeds margins on page " + pageNr, 
					 	 explanationText);
			}
			
			// Writes the rendered page as "<pageNr>.png" in the working directory, with the
			// allowed area dashed in blue and drawing and figure boxes shaded red and green.
			if(options.getOutputDebugPages()) {
				Graphics2D g = (Graphics2D)img.getGraphics();
				
				float[] dash1 = {10};
				BasicStroke dashed = new BasicStroke(1.0f, 
	                                                 BasicStroke.CAP_BUTT, 
	                                                 BasicStroke.JOIN_MITER, 
	                                                 10, 
	                                                 dash1, 
	                                                 0.0f);
				
				g.setStroke(dashed);
				g.setColor(Color.blue);
				g.drawRect(x1, y1, x2-x1, y2-y1);
				
				circleLegendNumbers(g, res.getDrawingsByPage(pageNr), new Color(255, 180, 180, 80));
				circleLegendNumbers(g, res.getFiguresByPage(pageNr), new Color(180, 255, 180, 80));
				
				ImageIO.write(img, "png", new File(pageNr + ".png"));
			}
		} catch (IOException e) {
			System.out.append("IO exception @page " + pageNr);
			e.printStackTrace();
			logMarginCheckFailure(e);
		} catch (Exception e) {
			System.out.println("huge exception @page " + pageNr);
			e.printStackTrace();
			logMarginCheckFailure(e);
		} finally {
			System.setErr(oldErr);
		}

	}
	
	private void logMarginCheckFailure(Exception e) {
		logError(buildPageErrLegendNumber("page " + pageNr), ErrorType.ERROR_TYPE_SERIOUS_ERROR,
				"margins of page " + pageNr + " could not be checked",
				"page " + pageNr + " could not be checked for margins: " + e);
	}
	
	/**
	 * Every side gets 0.75 inch, and the side that is left when the page is shown upright gets 1
	 * inch, chosen by the page's rotation; other rotations are reported and leave the page
	 * unchecked.
	 */
	protected void checkPageMargins(PDPage page, boolean pageSizeOk) {
		int usedDPI = (int)dpi; 
		
		double inchesTop = 0.75;
		double inchesBottom = 0.75;
		double inchesLeft = 0.75;
		double inchesRight = 0.75;
		
		
		switch(page.findRotation()) {
		case 0: inchesLeft = 1; break;
		case 90: inchesBottom = 1; break;
		case 180: inchesRight = 1; break;
		case 270: inchesTop = 1; break;
		default:
			LegendNumber nr = buildPageErrLegendNumber("page " + pageNr);
			logError(nr, ErrorType.ERROR_TYPE_SERIOUS_ERROR, 
					"unsupported page rotation on page " + page.findRotation(),
					"page " + pageNr + " has an unsupported rotation: " + page.findRotation() + 
					"; margin detection will not work on this page");
			return;
		}

		 
		switch(options.getCheckPageMargins()) {
		case PMCM_CHECK_ALL:	
			check_page_margin_all(page, usedDPI, inchesTop, inchesBottom, inchesLeft, inchesRight, pageSizeOk);
			break;
		case PMCM_CHECK_TEXT_ONLY:	
			check_page_margin_text(page, usedDPI, inchesTop, inchesBottom, inchesLeft, inchesRight, pageSizeOk);
			break;
		case PMCM_DO_NOT_CHECK: // do not check
		}
	}
	
	protected String extractString(List<PositionedOrientedText> items) {
		StringBuilder sb = new StringBuilder();
		for(PositionedOrientedText pot: items)
			sb.append(pot.getCharacter());
		return sb.toString();
		
	}

	/**
	 * Loads and decrypts the file, runs the page loop and closes the document.
	 */
	protected DocumentParseResult parse() throws Exception {
		PDDocument document = loadDocument(fName);
		DocumentParseResult res = parse(document);
		document.close();
		return res;
	}
	
	protected DocumentParseResult parse(PDDocument document) throws Exception {
		try {
			List allPages = document.getDocumentCatalog().getAllPages();
			// Every glyph the stripper positions is routed into processChar instead of the
			// stripper's own text output.
			PDFTextStripper stripper = new PDFTextStripper() {
				protected void processTextPosition(TextPosition text) {
					processChar(new PdfOrientedText(text));
				}
			};
			stripper.setSortByPosition( true );
			for (int i = 0; i < allPages.size(); i++) {
				PDPage page = (PDPage)allPages.get(i);
				double pageWidth = page.findMediaBox().getWidth() / dpi;
				double pageHeight = page.findMediaBox().getHeight() / dpi;
				
				// The reset and the page number and rotation must be in place before the stream
				// runs, since processChar and the number parsers read them.
				initPageCounters();
				pageNr = i + 1;
				_page_rotation = page.findRotation();
				
				PDStream contents = page.getContents();

				stripper.processStream(page, page.findResources(), contents.getStream());
				
				// Pushing one synthetic blank through processChar sends the pending line through
				// the same end-of-line checks as any other; endCurrentLine then flushes whatever
				// that blank began.
				processChar(new HardcodedOrientedText(" ", 343267.99, 443294.0, 432.0, 4328.9, 1654651.55, -1));
				
				endCurrentLine();

				// The size check runs before the margin check so margin errors can warn that an
				// odd page size makes them partly irrelevant.
				boolean pageSizeOk = checkPageSize(pageWidth, pageHeight);

				if(options.getCheckPageMargins() != PdfMarginCheckMethod.PMCM_DO_NOT_CHECK) {
					checkPageMargins(page, pageSizeOk);
				}
				
				// A page whose figure font size is still the start value produced no figure
				// number.
				if(figureFontSize >= 99999.0) {
					LegendNumber nr = buildPageErrLegendNumber("page " + pageNr);
					logError(nr, 
							 ErrorType.ERROR_TYPE_NO_FIGURE_NUMBER_ON_PAGE,
							 "No figure defined on page " + pageNr, 
							 "No figure has been defined on page " + pageNr);
				} else {
					if(options.getCheckFontSizes()) {
						checkFontSizes();
					}
				}
				
				if(options.getCheckDrawingsOrientations()) {
					checkFiguresDrawingsOrientations();
				}
			}
			
			checkPagesSizes();
			checkDoublyDefinedFigures();
		} finally {
			document.close();
		}
		return res;
	}
	
	/**
	 * Holds a line that was only a figure prefix so it can be joined with the next line, covering
	 * prefixes and numbers split across lines.
	 */
	protected String previousLastLineStart = null;
		
	/**
	 * Trims leading and trailing white glyphs from the line being built and stores the rest as one
	 * line of the page.
	 */
	protected void pumpTrimmedPositionedCharacters() {
		// store the current line's characters without leading and trailing white characters
		if(currentLineChars.isEmpty()) return;
		
		int start = 0;
		int end = currentLineChars.size() - 1;
		
		while( (start <= end) && (currentLineChars.get(start).isWhiteChar() )) {
			start++;
		}
		
		while( (end >= start) && (currentLineChars.get(end).isWhiteChar() )) {
			end--;
		}
		
		if((start == end)&&(currentLineChars.get(start).isWhiteChar()))
			return; // blank string
		
		ArrayList<PositionedOrientedText> trimmed = new ArrayList<PositionedOrientedText>(currentLineChars.subList(start, end+1));
		
		currentPageCharLines.add(trimmed);
	}
	
	/**
	 * Must run before the line buffers are cleared; it also handles the figure-prefix join, so the
	 * returned line may combine two physical lines.
	 */
	protected String endCurrentLine() {

		pumpTrimmedPositionedCharacters();
		
		currentLineChars = new ArrayList<PositionedOrientedText>();
	
		String line = currentLine.toString().trim();

		// see if this is a FIGURE statement
		if(LegendNumber.isFigureStart(line)) {
			previousLastLineStart = line;
			currentLine.delete(0, currentLine.length());
			return null;
		}
		
		if(previousLastLineStart != null) {
			line = previousLastLineStart + " " + line;
			previousLastLineStart = null;
		}
		processLine(line);
		currentLine.delete(0, currentLine.length());
		return line;
	}
	
	/**
	 * Text separated by three blanks is split and each part parsed alone when both parts begin
	 * with a word passing isFigureStart but the whole left part does not, so two figure labels on
	 * one row are both found.
	 */
	private void processLine(String line) {
		line = line.trim();
		
		int pos = line.indexOf("   ");
		if(pos != -1) {
			if(!LegendNumber.isFigureStart(line.substring(0, pos).trim())) {
				String s1 = line.substring(0, pos).trim();
				String s2 = line.substring(pos+1).trim();
				
				if(LegendNumber.isFigureStart((Quanovo.splitWords(s1))[0]) && LegendNumber.isFigureStart((Quanovo.splitWords(s2))[0])) {
					processLine(line.substring(0, pos));
					processLine(line.substring(pos+1));
					return;
				}
			}
		}
		
		// Runs of blanks are collapsed repeatedly until single, so "a    b" becomes "a b".
		while (line.indexOf("  ") >= 0) {
			line = line.replace("  ", " ");
		}
		
		// Drawing numbers are sought only when the line is not taken as a figure number.
		extractedLineCallback(line);
		if(!identifyFigureNumber(line)) {
			identifyDrawingNumber(line);
		}
	}
	
	protected void extractedLineCallback(String line) {
		// for eventual reimpl.
	}
	
	/**
	 * For lengths 8 and 10, the halves are split when their first two or three characters agree:
	 * "10121014" compares "10" with "10" and is parsed as "1012" and "1014". The second half is
	 * parsed only if the first succeeds.
	 */
	private boolean identifyDrawingNumber(String line) {
		// a line may consist of two equally long drawing numbers written without a gap
		for(int potentialLength = 4; potentialLength <= 5; potentialLength++) {
			if(line.length() == 2 * potentialLength) {
				if(line.substring(0, potentialLength - 2).equals(line.substring(potentialLength, 2 * potentialLength - 2))) {
					return identifyDrawingNumber(line.substring(0, potentialLength)) &&
						   identifyDrawingNumber(line.substring(potentialLength, 2 * potentialLength));
				}
			}
		}
		
		String[] tokens = Quanovo.splitWords(line);
		
		// The last token passing isDrawingNumberWithDot sets the expected length; every token of
		// that length that also passes is added, with nearby tokens as its context.
		int drawingNrPos = -1;
		for(int i = 0; i < tokens.length; i++) {
			if(LegendNumber.isDrawingNumberWithDot(tokens[i])) {
				drawingNrPos = i;
			}
		}
		
		if(drawingNrPos >= 0) {
			for(int i = 0; i < tokens.length; i++) {
				if((tokens[i].length() == tokens[drawingNrPos].length()) && 
				   (LegendNumber.isDrawingNumberWithDot(tokens[i]))) {
					res.addDrawing(new LegendNumber(buildPositionIdentifier(pageNr, _page_rotation, currentLineBegin, currentProcessedChar), 
							                        Quanovo.generateVicinity(tokens, i), LegendNumber.correctDrawingNumberWithDot(tokens[i])));
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * The first word must pass isFigureStart and the second, after corrections allowing a trailing
	 * ":", ";" or ".", must pass isFigureNumber. If not, a "looks strange" error is logged and
	 * false is returned, so the line is then tried for drawing numbers.
	 */
	private boolean identifyFigureNumber(String text) {
		text = text.trim();
		String[] words = Quanovo.splitWords(text);
		
		// "Fig.3" and "Fig . 3" are rewritten to "Fig. 3" and parsed again; a lone "Fig." is not.
		if((words.length == 1) && (words[0].toLowerCase().startsWith("fig.")) && (words[0].length() > 4)) {
			return identifyFigureNumber("Fig. " + words[0].substring(4));
		}
		
		if((words.length == 3) && (words[0].toLowerCase().equals("fig")) && (words[1].equals("."))) {
			return identifyFigureNumber("Fig. " + words[2]);
		}
		
		if(words.length < 2) return false;
		
		String firstWord = words[0];
		
		final String figureNumberSuffices = ":;.";
		
		if(LegendNumber.isFigureStart(firstWord)) {
			String secondWord = LegendNumber.correctDrawingNumberWithDot(words[1], figureNumberSuffices);
			
			if(!LegendNumber.isFigureNumber(secondWord)) {
				LegendNumber number = new LegendNumber(buildPositionIdentifier(pageNr, _page_rotation, currentLineBegin, currentProcessedChar), text, text);
				String title = "Figure number looks strange: " + (words.length >= 3 ? (words[1] + " " + words[2]) : words[1]);
				String explanation = "A figure-number prefix is not followed by a legit figure number: typo?";
				res.errors.add(new IntraDocumentError(number, title, explanation, ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE));
				return false;
			}
			
			String figureNumber = secondWord;
			
			// With exactly three words, the second and third are joined and kept when the joined
			// form passes isFigureNumber, so a number split by a blank is read as one.
			if((words.length == 3)) {
				String doubleFigureNumber = words[1] + LegendNumber.correctDrawingNumberWithDot(words[2], figureNumberSuffices);
				if(LegendNumber.isFigureNumber(doubleFigureNumber)) {
					figureNumber = doubleFigureNumber;
				}
			}
			
			figureNumber = LegendNumber.correctDrawingNumberWithDot(figureNumber);
			
			res.addFigure(new LegendNumber(buildPositionIdentifier(pageNr, _page_rotation, currentLineBegin, currentProcessedChar), text, figureNumber));
			return true;
		}
		
		return false;
	}
	
	private StringBuffer currentLine = new StringBuffer();
	
	/**
	 * A single control character, such as a tab, becomes a blank so word splitting treats it as a
	 * separator.
	 */
	protected void processString(String value) {
		if(value.length() == 1 && value.charAt(0) < 32) {
			currentLine.append(' ');
		} else {
			currentLine.append(value);	
		}
	}
	
	/**
	 * Encrypted files are decrypted with the password from the options; a wrong password or crypto
	 * failure closes the document and is rethrown as a RuntimeException.
	 */
	private PDDocument loadDocument(String fName) throws Exception {
		PDDocument document = PDDocument.load(fName);
		if( document.isEncrypted() )
		{
	        try {
	            document.decrypt( options.getPDFPassword() );
	        }
	        catch( InvalidPasswordException | CryptographyException e ) {
	            document.close();
	            throw new RuntimeException("Error: Document is encrypted with a password.", e);
			}
	    }
		return document;
	}
}
