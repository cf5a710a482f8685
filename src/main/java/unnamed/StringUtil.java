package unnamed;

/**
 * StringBuffer convenience methods
 * 
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Scans backward from to down to from inclusive; both must be valid indexes of s.
	 */
	public static int lastIndexOf(String s,char ch,int from,int to){
		int ind=-1;
		for (int i=to;i>=from;i--){
			if (s.charAt(i)==ch){
				ind=i;break;
			}
		}
		return ind;
	}
	
	/**
	 * Returns the index of the first occurrence of <code>pattern</code> in
	 * <code>buffer</code> at or after <code>fromIndex</code>, or -1.
	 * 
	 * @param buffer
	 *            the buffer to search.
	 * @param pattern
	 *            the pattern to look for.
	 * @param fromIndex
	 *            the index to start from.
	 * @return the index of the pattern, or -1 if it was not found.
	 */
	public static int indexOf(StringBuffer buffer, String pattern, int fromIndex) {

		int theLength = buffer.length();
		int patternLength = pattern.length();

		if (fromIndex >= theLength) {
			// Matches String.indexOf: an empty pattern found at the end, otherwise -1.
			return patternLength == 0 ? theLength : -1;
		}

		if (fromIndex < 0) {
			fromIndex = 0;
		}

		if (patternLength == 0) {
			return fromIndex;
		}

		char firstChar = pattern.charAt(0);
		int max = theLength - patternLength;

		for (int i = fromIndex; i <= max; i++) {
			// Look for first character.
			if (buffer.charAt(i) != firstChar) {
				while (++i <= max && buffer.charAt(i) != firstChar)
					;
			}

			// Found first character, now look at the rest of pattern
			if (i <= max) {
				int j = i + 1;
				int end = j + patternLength - 1;
				for (int k = 1; j < end && buffer.charAt(j) == pattern
						.charAt(k); j++, k++)
					;

				if (j == end) {
					// Found whole pattern.
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Replaces all occurrences of <code>pattern</code> in <code>buffer</code>
	 * with <code>replacement</code>.
	 * 
	 * @param buffer
	 *            the buffer in which we will replace all occurrences of
	 *            <code>pattern</code> with <code>replacement</code>.
	 * @param pattern
	 *            the pattern to replace.
	 * @param replacement
	 *            the string to replace <code>pattern</code> with.
	 */
	public static void replaceAll(StringBuffer buffer, String pattern,
			String replacement) {
		int patternLen = pattern.length();

		if (patternLen == 0) {
			return;
		}

		int replacementLen = replacement.length();
		int pos = indexOf(buffer, pattern, 0);
		while (pos != -1) {
			buffer.delete(pos, pos + patternLen);
			buffer.insert(pos, replacement);
			// Resumes after the inserted text so a replacement containing the pattern is not
			// replaced again.
			pos = indexOf(buffer, pattern, pos + replacementLen);
		}
	}
}
