/*
 * Defines an abstract occlusion test and a shared NONE instance whose test always reports not
 * occluded.
 */
package app.grid;

public final class Occlusion {

	static ThreadLocal<String> scratch = new ThreadLocal<String>();
	
    public static final Occluder NONE = new NeverOccluder();

	private static class NeverOccluder extends Occluder {
		
		public boolean isOccluded() {
			return false;
		}
	}
	
	public static abstract class Occluder {
		public abstract boolean isOccluded();
	}

	
}
