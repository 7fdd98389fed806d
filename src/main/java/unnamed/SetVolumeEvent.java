/*
 * Carries a volume level; StreamController passes it unchanged to setVolume.
 */
package unnamed;

public class SetVolumeEvent {
    private final int volume;

    public SetVolumeEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
