/*
 * On a tap, the tapped position becomes the application's theme index and is stored under
 * "ThemeIndex" in the private preferences file before the activity finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrirex.streambels.StreambelsApplication;

/**
 * Makes the chosen theme the current one, keeps it as "ThemeIndex" and closes the picker.
 */
public class ThemeClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;

    public ThemeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StreambelsApplication.setThemeIndex(position);
        // commit writes synchronously, so the choice is stored before finish closes the picker.
        activity.getSharedPreferences("com.selrirex.streambels", Context.MODE_PRIVATE).edit()
                .putInt("ThemeIndex", position).commit();
        activity.finish();
    }
}
