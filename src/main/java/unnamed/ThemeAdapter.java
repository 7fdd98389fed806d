/*
 * Feeds a list or grid from the application's static theme arrays. getCount and getItem read the
 * theme names, and getView shows the name with the icon resource of the same position above it.
 * Names and icons are indexed by the same position, so the icon array must be at least as long as
 * the name array or getView throws.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrirex.streambels.StreambelsApplication;

/**
 * The themes of the old version: each its picture above its name.
 */
public class ThemeAdapter extends BaseAdapter {
    private final Context context;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return StreambelsApplication.getThemeNames().length;
    }

    @Override
    public Object getItem(int position) {
        return StreambelsApplication.getThemeNames()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(StreambelsApplication.getThemeNames()[position]);
        // The slots are left, top, right, bottom, so only the top slot gets the icon, which puts
        // it above the text.
        view.setCompoundDrawablesWithIntrinsicBounds(0, StreambelsApplication.getThemeIcons()[position], 0, 0);
        return view;
    }
}
