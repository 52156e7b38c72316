package com.fenritix.anid.app.fingers.app.scan;

import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;

import app.fingerprint2.FingerMatcher;
import app.fingerprint2.FingerTemplate;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Serializable so it can travel in argument Bundles; every stored field type must be serializable
 * as well.
 */
public class ScanResult implements Serializable {
	/**
	 * Handed to FingerMatcher.match together with the match settings and sample ids.
	 */
	private boolean matched = false;
	private EncodedImage image;

	private FingerTemplate template;

	/**
	 * These Integers stay null until set, so readers must allow null for results that never
	 * reached extraction or matching.
	 */
	private Integer extractTime;
	private FingerScanFragment.Operation matchSettings;
	private List<UUID> sampleIds;

	private Integer matchTime;
	private Integer captureTime;
	private Integer quality;

	private Integer matchCount;
	private List<FingerMatcher.MatchCandidate> minutiae;

	/**
	 * Holds the scanner name at capture.
	 */
	private String message;
	/**
	 * Set only on failure: the no-image text, an exception message or the extraction error text.
	 */
	private String label;

	public List<FingerMatcher.MatchCandidate> getMinutiae() {
		return minutiae;
	}

	public String getLabel() {
		return label;
	}

	public Integer getCaptureTime() {
		return captureTime;
	}

	public EncodedImage getImage() {
		return image;
	}

	public Integer getExtractTime() {
		return extractTime;
	}

	public List<UUID> getSampleIds() {
		return sampleIds;
	}

	public Integer getMatchTime() {
		return matchTime;
	}

	public FingerScanFragment.Operation getMatchSettings() {
		return matchSettings;
	}

	public Integer getMatchCount() {
		return matchCount;
	}

	public String getMessage() {
		return message;
	}

	public Integer getQuality() {
		return quality;
	}

	public FingerTemplate getTemplate() {
		return template;
	}

	public boolean isMatched() {
		return matched;
	}

	public void setMinutiae(List<FingerMatcher.MatchCandidate> minutiae) {
		this.minutiae = minutiae;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCaptureTime(Integer captureTime) {
		this.captureTime = captureTime;
	}

	public void setImage(EncodedImage image) {
		this.image = image;
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	public void setExtractTime(Integer extractTime) {
		this.extractTime = extractTime;
	}

	public void setSampleIds(List<UUID> sampleIds) {
		this.sampleIds = sampleIds;
	}

	public void setMatchTime(Integer matchTime) {
		this.matchTime = matchTime;
	}

	public void setMatchSettings(
		FingerScanFragment.Operation matchSettings
    ) {
		this.matchSettings = matchSettings;
	}

	public void setMatchCount(Integer matchCount) {
		this.matchCount = matchCount;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	public void setTemplate(FingerTemplate template) {
		this.template = template;
	}
}
