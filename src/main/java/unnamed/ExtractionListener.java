/*
 * Receives the outcome of extracting media: the MediaInfo, or a failure with no detail.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface ExtractionListener {

    void onMediaExtracted(MediaInfo mediaInfo);

    void onExtractionFailed();
}
