/*
 * Stand-in for an audio device, used because this machine (and CI) has none.
 * The mixer hands out SourceDataLines and Clips for any PCM format; they keep time but make no sound.
 */
package silentaudio;

import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/** A mixer with no target lines and any number of silent source lines. */
public class SilentMixer implements Mixer {

    private static final int[] SAMPLE_SIZES = { 8, 16, 24, 32 };

    private static final Mixer.Info INFO = new Mixer.Info("Silent Mixer", "stand-in",
            "Plays into silence; for machines without an audio device", "1.0") { };

    private final List<Line> openLines = new ArrayList<Line>();
    private final List<LineListener> listeners = new ArrayList<LineListener>();
    private boolean open;

    /** Whether a line of this mixer can take the format; NOT_SPECIFIED fields are accepted. */
    static boolean isSupported(AudioFormat f) {
        AudioFormat.Encoding e = f.getEncoding();
        if (!AudioFormat.Encoding.PCM_SIGNED.equals(e) && !AudioFormat.Encoding.PCM_UNSIGNED.equals(e)) {
            return false;
        }
        int bits = f.getSampleSizeInBits();
        int channels = f.getChannels();
        if (bits != AudioSystem.NOT_SPECIFIED && (bits <= 0 || bits > 32 || bits % 8 != 0)) {
            return false;
        }
        if (channels != AudioSystem.NOT_SPECIFIED && channels < 1) {
            return false;
        }
        return bits == AudioSystem.NOT_SPECIFIED || channels == AudioSystem.NOT_SPECIFIED
                || f.getFrameSize() == AudioSystem.NOT_SPECIFIED || f.getFrameSize() == bits / 8 * channels;
    }

    /** Whether the format can be opened: supported and with its rate, size and channels given. */
    static boolean isComplete(AudioFormat f) {
        return isSupported(f) && f.getSampleRate() > 0 && f.getSampleSizeInBits() > 0 && f.getChannels() > 0;
    }

    /** The formats the lines list: each PCM encoding, sample size and byte order, any rate and channels. */
    private static AudioFormat[] formats() {
        List<AudioFormat> list = new ArrayList<AudioFormat>();
        AudioFormat.Encoding[] encodings = { AudioFormat.Encoding.PCM_SIGNED, AudioFormat.Encoding.PCM_UNSIGNED };
        for (AudioFormat.Encoding e : encodings) {
            for (int bits : SAMPLE_SIZES) {
                list.add(new AudioFormat(e, AudioSystem.NOT_SPECIFIED, bits, AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
                if (bits > 8) {
                    list.add(new AudioFormat(e, AudioSystem.NOT_SPECIFIED, bits, AudioSystem.NOT_SPECIFIED,
                            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true));
                }
            }
        }
        return list.toArray(new AudioFormat[0]);
    }

    private static final Line.Info[] SOURCE_INFOS = {
        new DataLine.Info(SourceDataLine.class, formats(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED),
        new DataLine.Info(Clip.class, formats(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED),
    };

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return SOURCE_INFOS.clone();
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        List<Line.Info> list = new ArrayList<Line.Info>();
        for (Line.Info ours : SOURCE_INFOS) {
            if (info.getLineClass().isAssignableFrom(ours.getLineClass())) {
                list.add(ours);
            }
        }
        return list.toArray(new Line.Info[0]);
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    /** Any line a SourceDataLine or a Clip can stand for, with supported formats; buffer sizes are free. */
    @Override
    public boolean isLineSupported(Line.Info info) {
        Class<?> c = info.getLineClass();
        if (!c.isAssignableFrom(SourceDataLine.class) && !c.isAssignableFrom(Clip.class)) {
            return false;
        }
        if (info instanceof DataLine.Info) {
            for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                if (!isSupported(f)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("Line not supported: " + info);
        }
        AudioFormat format = null;
        if (info instanceof DataLine.Info) {
            for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                if (isComplete(f)) {
                    format = f;
                    break;
                }
            }
        }
        if (info.getLineClass().isAssignableFrom(SourceDataLine.class)) {
            return new SilentSourceDataLine(this, format);
        }
        return new SilentClip(this);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        synchronized (openLines) {
            return openLines.toArray(new Line[0]);
        }
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    void lineOpened(Line line) {
        synchronized (openLines) {
            openLines.add(line);
        }
    }

    void lineClosed(Line line) {
        synchronized (openLines) {
            openLines.remove(line);
        }
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    // The mixer as a line of its own: it opens and closes, and has no controls.

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        // Only sets the flag, so listeners added to the mixer get no OPEN event, unlike the Java
        // Sound Line contract, where opening a line dispatches an OPEN event to its listeners.
        open = true;
    }

    @Override
    public void close() {
        // Only clears the flag, with no CLOSE event for listeners; the Line contract has closing
        // dispatch a CLOSE event to the line's listeners.
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        // The listener is kept but nothing in this stub ever calls it, whereas a line under the
        // Java Sound contract notifies its listeners of its open, close, start and stop events.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
