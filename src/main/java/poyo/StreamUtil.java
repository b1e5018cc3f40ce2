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
			is.read(buf, 0, length);
			is.close();
		}
		catch (Exception e) {}
	}
}
