/*
 * Stores page width and height in twips, gives value equality and hashing on both fields, and
 * converts them to inches for the getters and to centimetres for toString.
 */
package quanovo.parsers;

public class PageDimensions {
	protected int twipWidth;
	protected int twipHeight;
	public PageDimensions(int twipWidth, int twipHeight) {
		this.twipHeight = twipHeight;
		this.twipWidth = twipWidth;
	}
	@Override
	public int hashCode() {
		// The 7L multiplier makes the arithmetic run in long, so a large height cannot overflow
		// int before hashing.
		long z = twipHeight*7L+twipWidth;
		return Long.hashCode(z);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj==null) return false;
		if (getClass() != obj.getClass()) return false;
		PageDimensions other = (PageDimensions)obj;
		if (this.twipWidth != other.twipWidth) return false;
		if (this.twipHeight != other.twipHeight) return false;
		return true;
	}
	
	/**
	 * There are 20 twips per point and 72 points per inch, so 12240 twips gives 8.5 inches.
	 */
	public double getWidth() { return ((double)twipWidth)/20/72; }
	public double getHeight() { return ((double)twipHeight)/20/72; }
	
	@Override
	public String toString() {
		// Inches times 2.54 gives centimetres. The x label is the width and the y label is the
		// height.
		return String.format("{x: %.3f, y: %.3f}",getWidth()*2.54, getHeight()*2.54);
	}

	
}
