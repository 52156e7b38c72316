/*
 * Serializable carrier for one capture as it passes from the scanner thread through matching to
 * the screens. The scanner thread sets the image, scanner name, scanning time or an error. The
 * match thread adds extract and identify times, candidates, compare count and population. Match
 * settings, sample ids and the matched flag are inputs to the matcher. Timing and count fields are
 * Integer, so they stay null until the stage that fills them has run.
 */
package com.fenritix.anid.app.fingers.app.scan;

import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;

import app.fingerprint2.FingerMatcher;
import app.fingerprint2.FingerTemplate;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ScanResult implements Serializable {
	/**
	 * Passed to FingerMatcher.match as its third argument; false unless setMatched is called.
	 */
	private boolean matched = false;
	private EncodedImage image;

	private FingerTemplate template;

	/**
	 * Milliseconds spent matching, set by the match thread only after a successful extraction.
	 */
	private Integer identifyTime;
	private FingerScanFragment.Operation matchSettings;
	private List<UUID> sampleIds;

	/**
	 * Comparison count reported by the matcher.
	 */
	private Integer matchCompares;
	/**
	 * Milliseconds of template extraction, set whether extraction succeeded or not.
	 */
	private Integer extractTime;
	/**
	 * Milliseconds measured around the capture call, set on success, on a missing image and on an
	 * exception.
	 */
	private Integer scanningTime;

	/**
	 * Total reported by the matcher alongside the compare count.
	 */
	private Integer population;
	private List<FingerMatcher.MatchCandidate> candidates;

	private String scannerName;
	/**
	 * Set by the scanner thread when capture yields no image or throws, and by the match thread
	 * when extraction fails.
	 */
	private String errorMessage;

	public List<FingerMatcher.MatchCandidate> getCandidates() {
		return candidates;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Integer getExtractTime() {
		return extractTime;
	}

	public EncodedImage getImage() {
		return image;
	}

	public Integer getIdentifyTime() {
		return identifyTime;
	}

	public List<UUID> getSampleIds() {
		return sampleIds;
	}

	public Integer getMatchCompares() {
		return matchCompares;
	}

	public FingerScanFragment.Operation getMatchSettings() {
		return matchSettings;
	}

	public Integer getPopulation() {
		return population;
	}

	public String getScannerName() {
		return scannerName;
	}

	public Integer getScanningTime() {
		return scanningTime;
	}

	public FingerTemplate getTemplate() {
		return template;
	}

	public boolean isMatched() {
		return matched;
	}

	public void setCandidates(List<FingerMatcher.MatchCandidate> candidates) {
		this.candidates = candidates;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setExtractTime(Integer extractTime) {
		this.extractTime = extractTime;
	}

	public void setImage(EncodedImage image) {
		this.image = image;
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	public void setIdentifyTime(Integer identifyTime) {
		this.identifyTime = identifyTime;
	}

	public void setSampleIds(List<UUID> sampleIds) {
		this.sampleIds = sampleIds;
	}

	public void setMatchCompares(Integer matchCompares) {
		this.matchCompares = matchCompares;
	}

	public void setMatchSettings(
		FingerScanFragment.Operation matchSettings
    ) {
		this.matchSettings = matchSettings;
	}

	public void setPopulation(Integer population) {
		this.population = population;
	}

	public void setScannerName(String scannerName) {
		this.scannerName = scannerName;
	}

	public void setScanningTime(Integer scanningTime) {
		this.scanningTime = scanningTime;
	}

	public void setTemplate(FingerTemplate template) {
		this.template = template;
	}
}
