package unnamed;

import java.util.HashSet;
import java.util.Set;

public class LocalDevice implements Device {
	/**
	 * The same mutable set is returned on every call, so a caller's changes persist.
	 */
	private final Set<MediaType> supportedTypes = new HashSet<MediaType>(){
        {
            add(MediaType.AUDIO);
            add(MediaType.VIDEO);
            add(MediaType.IMAGE);
        }
    };

	@Override
	public boolean isConnected() {
		// the local device is always connected
		return true;
	}

	@Override
	public String getDeviceId() {
		return "LOCAL_DEVICE_ID";
	}

	@Override
	public String getDeviceName() {
		return "Local Device";
	}

	@Override
	public void setPassword(String password) {

	}

	@Override
	public DeviceType getStreamInfo() {
		// Returns null, so callers must check before use.
		return null;
	}

	@Override
    public boolean isRemote() {
        return false;
    }

	@Override
	public String getIpAddress() {
		// Returns an empty string rather than null.
		return "";
	}

	@Override
	public Set<MediaType> getSupportedMediaTypes() {
		return supportedTypes;
	}

}
