/*
 * Describes this device itself as a media target: it is always connected and never remote, has a
 * fixed id and name, and supports audio, video and image, while isDeviceReady returns false.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class LocalDevice implements Device2 {
	/**
	 * Filled by an instance initializer in an anonymous HashSet subclass; getMediaTypes returns
	 * this same mutable set, so a caller's changes show in every later call.
	 */
	private final Set<MediaType2> supportedTypes = new HashSet<MediaType2>(){
        {
            add(MediaType2.AUDIO);
            add(MediaType2.VIDEO);
            add(MediaType2.IMAGE);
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
	public DeviceType getDeviceType() {
		return null;
	}

    public boolean isRemote() {
        return false;
    }

	public String getIpAddress() {
		return "";
	}

	@Override
	public Set<MediaType2> getMediaTypes() {
		return supportedTypes;
	}

	@Override
	public boolean isDeviceReady() {
		return false;
	}

	@Override
	public String getManufacturer() {
		return null;
	}

}
