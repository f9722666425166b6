/*
 * Counts text width, treating every non-ASCII char as double width.
 */
package pri.zxw.library.tool;

public class StatisticalCharsTool {

	/** length in half-width units: an ASCII char counts 1, any other (Chinese, full-width) 2 */
	public static int getSemiangleCount(CharSequence text) {
		if (text == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			// Example: "ab中" gives 1 + 1 + 2 = 4.
			count += text.charAt(i) < 128 ? 1 : 2;
		}
		return count;
	}
}
