/*
 * Fills a subtitle language picker: each SubtitleEntry shows as a one-line row with its language
 * name, both closed and in the dropdown, and a parallel list lets callers find an entry's position
 * by file name.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends ArrayAdapter<SubtitleEntry> {
  /**
   * Holds the adapter's entries in the same order, so indexOfItem positions match getItem; only
   * addItems keeps the two in step.
   */
  private final List<SubtitleEntry> items = new ArrayList<>();

  public LanguageAdapter(Context context, int resource) {
    super(context, resource);
  }

  public void addItems(List<SubtitleEntry> items) {
    this.items.addAll(items);
    super.addAll(items);
  }

  /**
   * Returns the first entry whose file name matches ignoring case, or -1; with entries a.srt and
   * B.srt, "b.SRT" gives 1.
   */
  public int indexOfItem(String fname) {
    int idx = -1;
    for (int i = 0; i < items.size(); ++i) {
      if (items.get(i).getFileName().equalsIgnoreCase(fname)) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    // Inflates a row only when no recycled view is offered; a reused row keeps its old text if the
    // item is null.
    if (rowView == null) {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_item_one_line_txt, null);
    }

    SubtitleEntry item = getItem(position);

    if (item != null) {
      TextView tv = (TextView) rowView.findViewById(R.id.title);
      if (tv != null) {
        tv.setText(item.getLanguageName());
      }
    }

    return rowView;
  }

  @Override
  @NonNull
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    if (rowView == null) {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_item_one_line_txt, null);
    }

    SubtitleEntry item = getItem(position);

    if (item != null) {
      TextView tv = (TextView) rowView.findViewById(R.id.title);

      if (tv != null) {
        tv.setText(item.getLanguageName());
      }
    }

    return rowView;
  }
}
