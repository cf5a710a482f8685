/*
 * Static helpers for copying streams to files, turning names into file-name-safe strings, and
 * reading file extensions. Sanitizing runs a per-character whitelist check that sanitize, isSafe
 * and sanitizeDefault all share.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies in 8192-byte chunks until read returns -1 and returns the number of bytes written;
	 * neither stream is closed here.
	 */
	public static int copy(OutputStream output, InputStream input) throws IOException {
	        byte[] buffer = new byte[8192];
	        int byteCount = 0;
	        while (true) {
	                int read = input.read(buffer);
	                if (read == -1) {
	                        break;
	                }
	                output.write(buffer, 0, read);
	                byteCount += read;

	        }
	        return byteCount;
	} 
	
	public static String sanitize(String preSanitized, char replacement) {
        if (isSafe(preSanitized)) return preSanitized;
        else {
            // Unsafe characters become the replacement, and every resulting '*' is then dropped.
            // With '_', "a/b?c" becomes "a_b_c"; with the '*' default, the unsafe characters
            // vanish and it becomes "abc".
            final StringBuilder builder = new StringBuilder();
            for (char c : preSanitized.toCharArray()) {
                    if (!isSafeChar(c)) {
                            c = replacement;
                    }
                    // filter out characters that are invalid for file names.
                    if (c != '*') builder.append(c);
            }
            return builder.toString();
        }
	} public static void copyToFile(final InputStream source, final File target)
	        throws IOException {

	        InputStream is;
	        // Byte-array streams are already in memory, so only other sources get a buffer
	        // wrapper.
	        if (source instanceof ByteArrayInputStream) {
	                is = source;
	        } else {
	                is = new BufferedInputStream(source);
	        }

	        OutputStream os = new FileOutputStream(target);
	        // Closes the file even if the copy fails; the source stream is left open for the
	        // caller.
	        try {
	                copy(os, is);
	        } finally {
	                os.close();
	        }
	} private static boolean isSafeChar(char c) {
	        boolean safe;
	        // Accepts any Unicode letter or digit, not only ASCII, plus the seven punctuation
	        // characters listed below.
	        if (Character.isLetterOrDigit(c)) safe = true;
	        else {
	                switch (c) {
	                case '+':
	                case '-':
	                case '.':
	                case '_':
	                case '\'':
	                case ' ':
	                case '~':
	                        safe = true;
	                        break;
	                default:
	                        safe = false;
	                }
	        }
	        return safe;
	}
	
	public static String getExtension(String name) {
		String extension = "";
		if (name != null) {
			// A dot at index 0 or at the end yields "", so ".cfg" and "a." have no extension, and
			// "x.tar.gz" gives "gz".
			int point = name.lastIndexOf('.');
			if ( point > 0 && point < name.length() - 1)
				extension = name.substring(point + 1);
		}
		return extension;
	} public static String sanitizeDefault(String preSanitized) {
	        // Passing '*' as the replacement means unsafe characters are removed rather than
	        // replaced.
	        return sanitize(preSanitized, '*');
	} public static boolean isSafe(String unknownString) {
        boolean safe = true;
        // Stops at the first unsafe character; an empty string counts as safe.
        for (int i = 0 , length = unknownString.length(); i < length; i ++) {
                if (!isSafeChar(unknownString.charAt(i))) {
                        safe = false;
                        break;
                }
        }
        return safe;
	}
}
