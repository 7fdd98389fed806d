package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * Receives a loaded directory, then its status: 1 loaded, 2 failed, 3 cancelled.
 */
public interface DirectoryCallback {

    void onDirectoryLoaded(DirectoryInfo directory);

    void onDirectoryStatus(int status);
}
