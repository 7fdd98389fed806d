package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * One media loaded on one or more devices.
 */
public interface StreamControl {
    List<Device2> getDevices();

    MediaInfo getMediaInfo();

    boolean isValid();
}
