package poyo;

import java.io.InputStream;

public class StreamUtil {

	/**
	 * Has no body; calling it has no effect.
	 */
	static void noop() {
	}

	// Reads the given number of bytes into the given buffer from the given
	// stream, then closes it. Errors are ignored.
	static void readStream(InputStream is, byte[] buf, int length) {
		try {
			// One read may deliver fewer bytes than asked for, so it is repeated until the buffer
			// is full or the stream ends.
			for (int n = 0, count; n < length && (count = is.read(buf, n, length - n)) > 0; n += count) {
			}
		}
		catch (Exception e) {}
		try {
			is.close();
		}
		catch (Exception e) {}
	}
}
