package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * The host of a content fragment: it shows a message about a started stream (then the ad step),
 * and the error of a lost device.
 */
public interface FragmentListener {

    void onAdRequired(String message, StreamToken token);

    void onContentError();
}
