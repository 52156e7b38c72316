/*
 * Gives public access to fingerprint work: each static method forwards to FingerMatchEngine, which
 * extracts templates from scans, searches the stored templates, and scores one template against
 * another. MatchResult and MatchCandidate carry a search outcome back to callers as serializable
 * values.
 */
package app.fingerprint2;

import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Access point for fingerprint template extraction and matching.
 * On a call to match, the template is compared to the stored BRecords and
 * a list of matches sorted by closeness of match is returned.
 */
public final class FingerMatcher {
	public static boolean extractTemplate( ScanResult scanResult ) {
		return FingerMatchEngine.extractTemplate( scanResult );
	}

	public static MatchResult match( FingerTemplate image, FingerScanFragment.Operation flag, boolean offeredFinger, List<UUID> need ) {
		return FingerMatchEngine.match( image, flag, offeredFinger, need );
	}

	public static float score( FingerTemplate i1, FingerTemplate i2 ) {
		return FingerMatchEngine.score( i1, i2 );
	}

	public static class MatchCandidate implements Serializable {
		private final FingerPrintPojo pojo;
		private final float score;

		public MatchCandidate( FingerPrintPojo pojo, float score ) {
			this.pojo = pojo;
			// Rounds to one decimal place, for example 17.94 becomes 179.4, then 179, then 17.9,
			// and 13.26 becomes 13.3.
			this.score = Math.round( score * 10.0f ) / 10.0f;
		}

		public FingerPrintPojo getPojo() {
			return pojo;
		}

		public float getScore() {
			return score;
		}
	}

	public static class MatchResult implements Serializable {
		/**
		 * Set through setCount after construction; the constructor argument only sizes the
		 * candidate list and leaves this at zero.
		 */
		private int count;
		private List<MatchCandidate> candidates;
		/**
		 * The engine sets this to the number of templates searched, which is after the optional
		 * UUID filter.
		 */
		private int total;

		public MatchResult( int count ) {
			this.candidates = new ArrayList<>( count );
		}

		public int getCount() {
			return count;
		}

		public List<MatchCandidate> getCandidates() {
			return candidates;
		}

		public int getTotal() {
			return total;
		}

		public void setCount( int count ) {
			this.count = count;
		}

		public void setTotal( int total ) {
			this.total = total;
		}
	}
}
