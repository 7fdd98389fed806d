package unnamed;

/**
 * What a decoder reports of the audio it opened: sample rate, channels and bits per sample.
 */
public class AudioFormat {

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    public AudioFormat(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
