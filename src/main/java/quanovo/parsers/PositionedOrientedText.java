/*
 * Abstract positioned text piece whose subclasses supply raw measurements; from them this class
 * derives debug strings, a HardcodedOrientedText snapshot, an axis-aligned bounding box and a
 * whitespace test. Methods taking pageRotation measure width and angle relative to the page's own
 * rotation, so the same piece can give different widths on differently rotated pages.
 */
package quanovo.parsers;

import java.awt.Rectangle;

/**
 * Abstract piece of text with a position, a direction and dimensions.
 */
public abstract class PositionedOrientedText{
	public abstract float getX();
	public abstract float getY();
	/** measured counter-clockwise. E.g. direction of 90 means that text is rotated counter-clockwise 90 degrees from the horizontal.*/
	public abstract float getDir();
	public abstract String getCharacter();
	public abstract double getBlankWidth();
	public abstract double getTextWidth(double pageRotation);
	/** get height of the text. */
	public abstract float getHeight();
	
	public String represent(double pageRotation){ return String.format("[%s: (%.2f, %.2f), alpha: %.2f, width: %.2f, %.2f]", getCharacter(), getX(), getY(), getDir(), getTextWidth(pageRotation), getBlankWidth()); }
	/**
	 * Emits a Java statement rebuilding this piece; blank width precedes text width here, as in
	 * copy's constructor call, unlike represent.
	 */
	public String representAsJava(double pageRotation){ return String.format("letters.add(new HardcodedOrientedText(\"%s\", %.2f, %.2f, %.2f, %.2f, %.2f, %.2f));", getCharacter(), getX(), getY(), getDir(), getBlankWidth(), getTextWidth(pageRotation), getHeight()); }
	/**
	 * Reads every measurement once at the given rotation into a HardcodedOrientedText.
	 */
	public static PositionedOrientedText copy(PositionedOrientedText orig, double pageRotation){ return new HardcodedOrientedText(orig.getCharacter(), orig.getX(), orig.getY(), orig.getDir(), orig.getBlankWidth(), orig.getTextWidth(pageRotation), orig.getHeight()); }
	
	public Rectangle getBoundingBox(double pageRotation){ return getBoundingBox(pageRotation, true); }
	/** by convention we say that Y axis is oriented downwards from (0,0)*/
	public Rectangle getBoundingBox(double pageRotation, boolean addPadding){
		float startX = getX(), startY = getY();
		// Angle relative to the page, converted to radians.
		double alpha = (getDir()-pageRotation)*Math.PI/180.0;
		double tWidth = getTextWidth(pageRotation); 
		// The far corner is the (width, height) vector rotated by alpha. E.g. start (100,200),
		// width 10, height 12, alpha 0: end (110,188); padding 4 yields Rectangle(96,184,18,20).
		float endX = startX + (float)(tWidth*Math.cos(alpha)-getHeight()*Math.sin(alpha));
		float endY = startY - (float)(tWidth*Math.sin(alpha)+getHeight()*Math.cos(alpha));
		float padding = addPadding?getHeight()/3:0;
		float minX = Math.min(startX, endX)-padding;
		float minY = Math.min(startY, endY)-padding;
		float maxX = Math.max(startX, endX)+padding;
		float maxY = Math.max(startY, endY)+padding;
		// Int casts truncate toward zero, so fractional edges are dropped.
		return new Rectangle((int)minX, (int)minY, (int)(maxX-minX), (int)(maxY-minY));
	}
	public boolean isWhiteChar(){ 
		// Multi-character strings never count as white; an empty string does, as does a single
		// char at or below space.
		if(getCharacter().length() > 1) return false; 
		if(getCharacter().length() == 0) return true;
		return getCharacter().charAt(0) <= ' ';
	}
}
