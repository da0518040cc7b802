/*
 * Records where extracted content came from: either a Word paragraph (paragraph id plus a
 * paragraph number) or a PDF page with a bounding box. The source id fixed at construction decides
 * which fields mean anything, and each accessor for the other source's fields throws
 * RuntimeException instead of returning an unset value. Unknown specifics are marked by page -1 or
 * a null paragraph id.
 */
package quanovo.parsers;

import java.awt.Rectangle;
import java.io.Serializable;

public class PositionIdentifier implements Serializable {
	public static final int SOURCE_MAIN_WORD = 1;
	public static final int SOURCE_IMAGES_PDF = 2;
	/**
	 * Holds one of the two SOURCE_ constants; createUnidentifiedPosition accepts any int, but
	 * toString, isSpecificsKnown and every source-specific getter throw for other values.
	 */
	private int sourceId;
	//SOURCE_IMAGES_PDF
	private int pageNr;
	//SOURCE_MAIN_WORD
	private String paragraphId;
	private Integer wordParaNumber;
	//SOURCE_IMAGES_PDF
	private Rectangle boundingBox;
	
	public PositionIdentifier(int pageNr, Rectangle boundingBox) {
		this(SOURCE_IMAGES_PDF, pageNr, null, boundingBox);
	}
	
	/**
	 * Word positions get page -1 and no box; wordParaNumber is set after delegating because the
	 * protected constructor takes no such argument.
	 */
	public PositionIdentifier(String paragraphId, Integer wordParaNumber){
		this(SOURCE_MAIN_WORD, -1, paragraphId, null);
		this.wordParaNumber = wordParaNumber;
	}
	
	protected PositionIdentifier(int src, int pageNr, String paragraphId, Rectangle boundingBox) {
		sourceId = src;
		this.pageNr = pageNr;
		this.paragraphId = paragraphId;
		this.boundingBox = boundingBox;
	}
	
	/**
	 * Both specifics are left unset, so isSpecificsKnown is false for either known source.
	 */
	public static PositionIdentifier createUnidentifiedPosition(int src){
		return new PositionIdentifier(src, -1, null, null);
	}
	
	public String toString() {
		switch(sourceId) {
		case SOURCE_MAIN_WORD:
			return "paragraph " + (paragraphId == null ? "unknown" : paragraphId);
		case SOURCE_IMAGES_PDF:
			// Only pages above 0 print as numbers, while isSpecificsKnown already counts page 0 as
			// known.
			return "PDF page " + (pageNr > 0 ? Integer.toString(pageNr) : "unknown");
		default:
			throw new RuntimeException("unknown position source identifier");
		}
	}

	public int getSourceId() {
		return sourceId;
	}
	
	/**
	 * Compares only the kind of source, not the location within it.
	 */
	public boolean equalSources(PositionIdentifier other){
		return getSourceId() == other.getSourceId();
	}

	public int getPageNumber(){
		switch(sourceId) {
		case SOURCE_IMAGES_PDF:
			return pageNr;
		default:
			throw new RuntimeException("requested page nr for a doc without paging: " + sourceId);
		}
	}
	
	public String getParagraphId(){
		switch(sourceId) {
		case SOURCE_MAIN_WORD:
			return paragraphId;
		default:
			throw new RuntimeException("requested para id for an unsupported doc format");
		}
	}
	
	public boolean isSpecificsKnown() {
		switch(sourceId) {
		case SOURCE_MAIN_WORD:
			return paragraphId != null;
		case SOURCE_IMAGES_PDF:
			return pageNr >= 0;
		default:
			throw new RuntimeException("unknown src: " + sourceId);
		}
	}
	
	public Integer getWordParaNumber() {
		switch(sourceId) {
		case SOURCE_MAIN_WORD:
			return wordParaNumber;
		default:
			throw new RuntimeException("illegal src id for wpn: " + sourceId);
		}
	}
	
	public Rectangle getBoundingBox() {
		switch(sourceId) {
		case SOURCE_IMAGES_PDF:
			return boundingBox;
		default:
			throw new RuntimeException("illegal src id for gbb: " + sourceId);
		}
	}
}
