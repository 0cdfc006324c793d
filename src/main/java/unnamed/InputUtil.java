/*
 * Small text helpers: a length cap for an EditText, an emptiness test and a file-name extractor.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputUtil {

	public static void limitInputLength(final Context context, EditText editText, final int maxLength, final String errorTip) {
		InputFilter filter = new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Resulting length is current minus replaced plus inserted, e.g. 8 - 2 + 3 = 9
                // fits 10; returning "" rejects the whole insertion.
                if (dest.length() - (dend - dstart) + (end - start) > maxLength) {
                    return "";
                } else {
                    return null; 
                }
            }
        };
		editText.setFilters(new InputFilter[] {filter});
	}
	
	public static boolean isEmpty(CharSequence str) { 
		// "null".equals matches only a String, not another CharSequence holding that text.
		return str == null || str.length() == 0 || "null".equals(str); 
	} 
	
	public static String getFileNameFromPath(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/')+1);
	}
	
}
