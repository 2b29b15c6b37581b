/*
 * Holds a circular byte window and writes its unflushed span to out, wrapping writePos to zero
 * once it reaches windowSize.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowBuffer {

	public OutputStream out;

	public byte[] buffer;

	public int windowSize = 0;

	public int writePos;

	public int flushPos;

	public final void close() throws IOException {
		flush();
		out = null;
	}

	public final void flush() throws IOException {
		final int size = writePos - flushPos;

		if (size == 0) {
			return;
		}

		out.write(buffer, flushPos, size);

		if (writePos >= windowSize) {
			writePos = 0;
		}

		flushPos = writePos;
	}

	// Reads a byte from the circular window, counting back from the write position.
	public final byte byteAt(final int distance) {
		// Distance 0 is the last byte written; with windowSize 8, writePos 1 and distance 2, pos
		// is -2, which wraps to 6.
		int pos = (writePos - distance) - 1;

		if (pos < 0) {
			pos += windowSize;
		}

		return buffer[pos];
	}

}
