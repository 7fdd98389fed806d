/*
 * Builds tutorial pages. Each page inflates a layout, loads its drawable with Picasso, and shows a
 * numbered step caption followed by the matching string resource. Arrays are paired by index.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.selrirex.streambels.R;

public class TutorialPagerAdapter extends PagerAdapter {
  @DrawableRes private final int[] imageResIds;
  @StringRes private final int[] textResIds;

  public TutorialPagerAdapter(@DrawableRes int[] imageResIds, @StringRes int[] textResIds) {
    this.imageResIds = imageResIds;
    this.textResIds = textResIds;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    // The page count follows the image array, so the text array must be at least as long or
    // instantiateItem goes out of bounds.
    return imageResIds.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.tutorial_page, null);
    ImageView img = (ImageView) ButterKnife.findById(pageView, R.id.tut_image);
    Picasso.with(container.getContext()).load(imageResIds[position]).into(img);

    TextView txt = (TextView) ButterKnife.findById(pageView, R.id.tut_text);
    // Step numbers start at 1, so position 0 shows "Step 1:". The label is bold, and the resource
    // text is parsed as HTML too.
    txt.setText(Html.fromHtml("<b>Step " + (position + 1) + ": </b> " +
        txt.getResources().getString(textResIds[position])));

    // Inserted at index 0 of the container. destroyItem removes the view by reference, so its
    // index does not matter there.
    container.addView(pageView, 0);
    return pageView;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
