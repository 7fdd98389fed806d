/*
 * Android InputFilter for the tag field: drops every inserted character that is not a letter or
 * digit, except a '#' typed at the very start.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;

/**
 * Lets a tag hold letters and digits only, after its leading "#".
 */
public class TagInputFilter implements InputFilter {

    public TagInputFilter(EnterTagDialog dialog) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // '#' is kept only as the first inserted character at position 0, so pasting "#a#b" at
            // the start keeps "#ab".
            if (Character.isLetterOrDigit(c) || (c == '#' && dstart == 0 && i == start)) {
                kept.append(c);
            }
        }
        // Null means the insertion is kept unchanged; any dropped character makes the filtered
        // text replace it.
        return kept.length() == end - start ? null : kept;
    }
}
