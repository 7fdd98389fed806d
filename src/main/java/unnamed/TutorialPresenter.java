/*
 * Maps a TutorialType to the Android resources for a tutorial screen. getTutorialResources reads
 * the type's image and instruction typed arrays and returns their resource ids as a pair of int
 * arrays. getTutorialTitleRes returns the matching title string id. Both switch over the same six
 * types.
 */
package unnamed;

import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.streambels.R;

public class TutorialPresenter {

    private final AllConnectApplication application;
    private final TutorialType tutorialType;

    public TutorialPresenter(TutorialType tutorialType, AllConnectApplication application) {
        this.tutorialType = tutorialType;
        this.application = application;
    }

    public Pair<int[], int[]> getTutorialResources() {
        TypedArray images;
        TypedArray instructions;

        Logger.debug("Tutorial activity, type is %s", tutorialType);

        // Each of the six current types has its own array pair; default returns null.
        switch (tutorialType) {
            case QUEUE:
                images = application.getResources().obtainTypedArray(R.array.queue_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.queue_tutorial_texts);
                break;
            case FILE_BROWSER:
                images = application.getResources().obtainTypedArray(R.array.file_browser_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.file_browser_tutorial_texts);
                break;
            case YOUTUBE:
                images = application.getResources().obtainTypedArray(R.array.youtube_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.youtube_tutorial_texts);
                break;
            case VIMEO:
                images = application.getResources().obtainTypedArray(R.array.vimeo_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.vimeo_tutorial_texts);
                break;
            case TED:
                images = application.getResources().obtainTypedArray(R.array.ted_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.ted_tutorial_texts);
                break;
            case APP:
                images = application.getResources().obtainTypedArray(R.array.app_tutorial_images);
                instructions = application.getResources().obtainTypedArray(R.array.app_tutorial_texts);
                break;
            default:
                return null;
        }

        // The loop runs over the image count, so the text array needs at least as many entries.
        // Example: 4 images and 5 texts leave strings[4] at 0, while 5 images and 4 texts throw at
        // i = 4.
        final int[] imagesResources = new int[images.length()];
        final int[] strings = new int[instructions.length()];

        for (int i = 0; i < imagesResources.length; i++) {
            // An entry that is not a resource reference yields 0.
            imagesResources[i] = images.getResourceId(i, 0);
            strings[i] = instructions.getResourceId(i, 0);
        }

        // Both arrays are recycled once their ids are copied out, and they must not be read after
        // this.
        images.recycle();
        instructions.recycle();

        return new Pair<>(imagesResources, strings);
    }

    @StringRes
    public int getTutorialTitleRes() {
        // A null tutorialType throws a NullPointerException at the switch.
        switch (tutorialType) {
            case QUEUE:
                return R.string.queue_tutorial_title;
            case FILE_BROWSER:
                return R.string.file_browser_tutorial_title;
            case YOUTUBE:
                return R.string.youtube_tutorial_title;
            case TED:
                return R.string.ted_tutorial_title;
            case APP:
                return R.string.app_tutorial_title;
            case VIMEO:
                return R.string.vimeo_tutorial_title;
        }

        // 0 is never a valid Android resource id, so callers can treat it as no title.
        return 0;
    }

    public enum TutorialType{
        QUEUE, FILE_BROWSER, YOUTUBE, VIMEO, TED, APP
    }
}
