/*
 * Holds one encoded fingerprint template with its UUID and usage count, and lazily derives the
 * decoded template and the matcher record from the raw bytes. The decoded forms and extra data are
 * transient, so after deserialization they are null and get rebuilt on first access. The data,
 * template, format, uuid and timesUsed fields do survive serialization.
 */
package app.fingerprint2;

import data.ExtraData;
import db.DecodedTemplate;
import db.FingerprintRecord;
import db.TemplateEncoder;

import java.io.Serializable;
import java.util.UUID;

/**
 * A stored fingerprint template together with its usage data.
 */
public class FingerTemplate implements Serializable {
	private byte[] data;
	private byte[] template;
	private transient ExtraData extra;
	private transient DecodedTemplate decoded;
	private transient FingerprintRecord fingerprint;

	public enum TemplateFormat {
		SOURCEAFIS_ISO,
	}
	private TemplateFormat format;

	private UUID uuid;
	private int timesUsed = 0;

	public FingerTemplate( byte[] data, TemplateFormat format ) {
		this.data = data;
		this.format = format;
		this.template = null;
		this.extra = null;
		this.decoded = null;
		this.fingerprint = null;
		this.uuid = null;
	}

	public byte[] getTemplate() {
		if( template == null ) {
			// The raw bytes serve as the template as they are, with no conversion for the single
			// SOURCEAFIS_ISO format.
			template = data;
		}

		return template;
	}

	public FingerprintRecord getFingerprint() {
		// Built from the decoded template once and then cached; if decoding gives null, the field
		// stays null and the next call tries again.
		if( fingerprint == null ) {
			DecodedTemplate template = getDecodedTemplate();
			if( template != null ) {
				fingerprint = new FingerprintRecord( template );
			}
		}

		return fingerprint;
	}

	public DecodedTemplate getDecodedTemplate() {
		if( decoded == null ) {
			// Decoding goes through getTemplate, so the first call here also fills the template
			// field.
			decoded = new TemplateEncoder().decode( getTemplate() );
		}

		return decoded;
	}

	public int getWidth() {
		return -1;
	}

	public byte[] getRawData() {
		return data;
	}

	public int getHeight() {
		return -1;
	}

	public int getQuality() {
		return -1;
	}

	public UUID getUuid() {
		return uuid;
	}

	public short getFlags() {
		return (short) -1;
	}

	public int getMinutiaCount() {
		// Both this and getMinutiaTotal count the decoded minutiae, so calling either one decodes
		// the template if that has not happened yet.
		return getDecodedTemplate().minutiae.size();
	}

	public int getMaxMinutiae() {
		return -1;
	}

	public int getMinutiaTotal() {
		return getDecodedTemplate().minutiae.size();
	}

	public int getTimesUsed() {
		return timesUsed;
	}

	public void setUuid( UUID uuid ) {
		this.uuid = uuid;
	}

	public void setTimesUsed( int timesUsed ) {
		this.timesUsed = timesUsed;
	}
}
