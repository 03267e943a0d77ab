/*
 * Deflates a byte array, or text encoded with a named charset, into one byte array using a default
 * Deflater. It drains output in 8 KB chunks until the deflater reports finished, and records the
 * total output length in a static field that each non-empty call resets. Null or empty input
 * yields null.
 */
package app.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public class Compressor {

	public static int compressedSize;

	/**
	 * Returns null without encoding when StringUtil.isEmpty reports the text empty; an unknown
	 * charset name throws UnsupportedEncodingException.
	 */
	public static byte[] compress(String text, String enc) throws UnsupportedEncodingException {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		return compress(text.getBytes(enc));
	}

	public static byte[] compress(byte[] inputBuf) {
		try {
			byte[] retBuf = null;
			if (inputBuf != null && inputBuf.length > 0) {
				Deflater compressor = new Deflater();
				compressor.setInput(inputBuf);
				// Marks the input complete; without it finished() would not turn true and the loop
				// below would not end.
				compressor.finish();
				byte[] encBuf = new byte[8192];
				compressedSize = 0;
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					// Each pass yields at most 8192 bytes, so 20000 bytes of output take three
					// passes: 8192, 8192 and 3616.
					while (!compressor.finished()) {
						int encSize = compressor.deflate(encBuf);
						compressedSize += encSize;
						baos.write(encBuf, 0, encSize);
					}
					compressor.end();
				} finally {
					if (baos != null) {
						baos.close();
					}
				}
				// Reading after close() works because closing a ByteArrayOutputStream has no
				// effect.
				retBuf = baos.toByteArray();
			}
			return retBuf;
		} catch (IOException e) {
			// close() declares IOException; it is passed on without being declared
			throw Compressor.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
