package imaging;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

/**
 * Converts an inverted ByteBuffer to a byte[][] array.
 */
public final class InvertedBuffers {
    /**
     * Returns the bit-inverted pixel data as a 2D byte array of the given
     * dimensions, buffering words at a time for speed when the column count is a
     * multiple of 4 or 8.
     */
    public static byte[][] readInverted(final ByteBuffer buffer, final int rows, final int cols) {
        final byte[][] result = new byte[rows][cols];

        // The word paths read from the buffer's current position. Bytes keep their order only when
        // the buffer is big-endian, the order ByteBuffer.wrap gives the row views. Inverting a
        // whole word inverts each of its bytes.
        if (cols % 8 == 0) {
            final int usigcrowwordLength = cols / 8;
            final LongBuffer byteBuffer = buffer.asLongBuffer();

            for (int i = 0; i < rows; i++) {
                final LongBuffer bb = ByteBuffer.wrap(result[i]).asLongBuffer();

                for (int x = 0; x < usigcrowwordLength; x++) {
                    bb.put(~byteBuffer.get());
                }
            }
        } else if (cols % 4 == 0) {
            final int usigcrowwordLength = cols / 4;
            final IntBuffer byteBuffer = buffer.asIntBuffer();

            for (int i = 0; i < rows; i++) {
                final IntBuffer bb = ByteBuffer.wrap(result[i]).asIntBuffer();

                for (int x = 0; x < usigcrowwordLength; x++) {
                    bb.put(~byteBuffer.get());
                }
            }
        } else {
            if (buffer.isDirect()) {
                ((Buffer) buffer).rewind();
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < cols; x++) {
                        // As unsigned bytes, ~ maps v to 255 - v: 0x10 becomes 0xEF.
                        result[y][x] = (byte) ~buffer.get();
                    }
                }
            } else {
                // Heap buffers are read from array index 0, whatever their position or array
                // offset.
                final byte[] pixelBuffer = buffer.array();
                int i = 0;

                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < cols; x++) {
                        result[y][x] = (byte) ~pixelBuffer[i++];
                    }
                }
            }
        }

        return result;
    }
}
