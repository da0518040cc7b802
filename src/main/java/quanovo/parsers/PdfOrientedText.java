/*
 * Wraps a PDFBox TextPosition as a PositionedOrientedText, passing position, direction, glyph and
 * height straight through and substituting fallback widths when the library reports widths of 0.05
 * or less.
 */
package quanovo.parsers;

import org.apache.pdfbox.util.TextPosition;

public class PdfOrientedText extends PositionedOrientedText{
	protected TextPosition text;
	public PdfOrientedText(TextPosition text){
		this.text = text;
	}
	public float getX(){ return text.getX(); }
	public float getY(){ return text.getY(); }
	public float getDir(){ return text.getDir(); }
	public String getCharacter(){ return text.getCharacter(); }
	public double getBlankWidth(){ 
		try{ 
			double z = Math.abs(text.getWidthOfSpace()); 
			// A space width of 0.05 or less is replaced by 0.22 of the font size, e.g. 10 pt gives
			// 2.2; any exception gives 1.0.
			if(Math.abs(z) > 0.05) return z;
			return Math.abs(text.getFontSizeInPt()*0.22); 
		} catch(Exception e){ return 1.0; } }
	public double getTextWidth(double pageRotation){ 
		// Text within 0.05 degrees of the page rotation uses its plain width; other text uses the
		// direction-adjusted width, or 1.3 blank widths when that is near zero.
		if(Math.abs(text.getDir() - pageRotation) <= 0.05) return text.getWidth(); 
		else{ 
			double z = text.getWidthDirAdj();
			if(Math.abs(z) > 0.05) return z;
			return 1.3*getBlankWidth(); 
		} 
	}
	@Override
	public float getHeight() {
		return Math.max(text.getHeight(), text.getHeightDir());
	}
}
