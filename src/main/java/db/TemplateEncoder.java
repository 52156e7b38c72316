package db;

import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes and reads templates as ISO/IEC 19794-2:2005 finger minutiae records with one finger view
 * at 500 dpi (197 pixels per cm). ISO angles turn counterclockwise, the template's clockwise in
 * image coordinates, both in 1/256 turns.
 */
public class TemplateEncoder {
	private static final int PIXELS_PER_CM = 197;

	public byte[] encode(DecodedTemplate template) {
		int count = Math.min(template.minutiae.size(), 255);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBytes("FMR\0 20\0");
			out.writeInt(24 + 4 + 6 * count + 2);
			out.writeShort(0); // capture equipment
			out.writeShort(template.width);
			out.writeShort(template.height);
			out.writeShort(PIXELS_PER_CM);
			out.writeShort(PIXELS_PER_CM);
			out.writeByte(1); // finger views
			out.writeByte(0);
			out.writeByte(0); // finger position: unknown
			out.writeByte(0); // view number and impression type
			out.writeByte(0); // finger quality
			out.writeByte(count);
			for (int i = 0; i < count; i++) {
				Minutia minutia = template.minutiae.get(i);
				out.writeShort(minutia.type.ordinal() << 14 | minutia.position.x & 0x3FFF);
				out.writeShort(minutia.position.y & 0x3FFF);
				out.writeByte(-minutia.direction);
				out.writeByte(0); // minutia quality
			}
			out.writeShort(0); // extended data
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads the first finger view of the record.
	 */
	public DecodedTemplate decode(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data);
		if (in.getInt() != 0x464D5200) {
			throw new IllegalArgumentException("Not an ISO 19794-2 record");
		}
		in.position(14);
		DecodedTemplate template = new DecodedTemplate();
		template.width = in.getShort() & 0xFFFF;
		template.height = in.getShort() & 0xFFFF;
		in.position(27);
		int count = in.get() & 0xFF;
		for (int i = 0; i < count; i++) {
			int typeAndX = in.getShort() & 0xFFFF;
			int y = in.getShort() & 0x3FFF;
			byte angle = in.get();
			in.get();
			template.minutiae.add(new Minutia(new Point(typeAndX & 0x3FFF, y), (byte) -angle,
					MinutiaType.values()[typeAndX >> 14]));
		}
		return template;
	}
}
