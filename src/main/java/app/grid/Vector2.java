/*
 * Mutable pair of float components that Angles fills in place.
 */
package app.grid;

public final class Vector2 {
	
	public float vx, vy;
	
	public Vector2(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}
	
}
