/*
 * Represents a 2D vector whose fields never change after construction. Every operation returns a
 * new Pair2D and leaves the receiver as it was.
 */
package quanovo.parsers;

public class Pair2D {
	private double x;
	private double y;
	 
	public Pair2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public double getX() { return x; }
	public double getY() { return y; }
	
	/**
	 * Rotates counterclockwise in standard axes. For example, (1, 0) rotated by 90 gives roughly
	 * (0, 1).
	 */
	public Pair2D rotate(double alphaDegrees) {
		double alpha = alphaDegrees*Math.PI/180;
		double xA = x*Math.cos(alpha)-y*Math.sin(alpha);
		double yA = y*Math.cos(alpha)+x*Math.sin(alpha);
		return new Pair2D(xA,yA);
	}
	
	public Pair2D minus(Pair2D other) {
		return new Pair2D(this.x-other.x,this.y-other.y);
	}
	public Pair2D plus(Pair2D other) {
		return new Pair2D(this.x+other.x,this.y+other.y);
	}

	public Pair2D scale(double k) {
		return new Pair2D(x*k,y*k);
	}
	@Override
	public String toString() {
		return String.format("{x: %.3f, y: %.3f}", x, y);
	}
	
}
