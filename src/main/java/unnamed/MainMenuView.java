package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * The device's main menu: its items and the screens they open.
 */
public interface MainMenuView extends PlayerView {

    void addItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener listener);

    void setDeviceIcon(@DrawableRes int iconRes);

    void showBrowser();

    void showVideos();

    void showPhotos();

    void showMusic();

    void showVideoList();

    void showPhotoList();
}
