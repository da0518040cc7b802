/*
 * Holds one text item whose placement values are fixed at construction, narrowing each double to
 * float, and serves them through the PositionedOrientedText getters.
 */
package quanovo.parsers;

public class HardcodedOrientedText extends PositionedOrientedText  {
	protected String ch;
	protected float x;
	protected float y;
	protected float dir;
	protected float blankWidth;
	protected float width;
	protected float height;

	public HardcodedOrientedText(String ch, double x, double y, double dir, double blankWidth, double width, double height) {
		this.ch = ch;
		this.x = (float)x;
		this.y = (float)y;
		this.dir = (float)dir;
		this.blankWidth = (float)blankWidth;
		this.width = (float)width;
		this.height = (float)height;
		
	}
	
	/**
	 * Callers that have no height get 0.
	 */
	public HardcodedOrientedText(String ch, double x, double y, double dir, double blankWidth, double width) {
		this(ch,x,y,dir,blankWidth,width,0);
		
	}


	@Override
	public float getX() {
		return x;
	}


	@Override
	public float getY() {
		return y;
	}


	@Override
	public float getDir() {
		return dir;
	}


	@Override
	public String getCharacter() {
		return ch;
	}


	@Override
	public double getBlankWidth() {
		return blankWidth;
	}


	@Override
	public double getTextWidth(double pageRotation) {
		return width;
	}


	@Override
	public float getHeight() {
		return height;
	}
}
