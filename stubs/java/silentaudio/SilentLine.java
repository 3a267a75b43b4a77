/*
 * Stand-in for an audio device, used because this machine (and CI) has none.
 * What the silent SourceDataLine and Clip share: format, open state, controls and line events.
 */
package silentaudio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** Base of the silent lines. Subclasses guard their state with {@code synchronized (this)}. */
abstract class SilentLine implements DataLine {

    /** Line events go out in order on one daemon thread, never on the caller's, as with a real device. */
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "silentaudio-events");
            t.setDaemon(true);
            return t;
        }
    });

    /** 16-bit stereo at 44.1 kHz, used when a line is opened without a format. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    final SilentMixer mixer;
    private final Line.Info info;
    private final List<LineListener> listeners = new ArrayList<LineListener>();
    private final Control[] controls = {
        new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") { },
        new BooleanControl(BooleanControl.Type.MUTE, false) { },
        new FloatControl(FloatControl.Type.PAN, -1f, 1f, 1f / 64, -1, 0f, "") { },
    };

    AudioFormat format;
    boolean open;

    SilentLine(SilentMixer mixer, Class<? extends DataLine> lineClass, AudioFormat format) {
        this.mixer = mixer;
        this.format = format != null ? checked(format) : DEFAULT_FORMAT;
        this.info = new DataLine.Info(lineClass, this.format);
    }

    /** The format with its frame size and frame rate filled in; throws if the line cannot take it. */
    static AudioFormat checked(AudioFormat f) {
        if (f == null || !SilentMixer.isComplete(f)) {
            throw new IllegalArgumentException("Unsupported or incomplete format: " + f);
        }
        return new AudioFormat(f.getEncoding(), f.getSampleRate(), f.getSampleSizeInBits(), f.getChannels(),
                f.getSampleSizeInBits() / 8 * f.getChannels(), f.getSampleRate(), f.isBigEndian());
    }

    /** Frames elapsed in the given nanoseconds at this line's rate. */
    final long framesIn(long nanos) {
        return (long) (nanos / 1e9 * format.getFrameRate());
    }

    /** Nanoseconds the given frames take at this line's rate. */
    final long nanosFor(long frames) {
        return (long) (frames * 1e9 / format.getFrameRate());
    }

    /** Queues a line event for the listeners. */
    final void send(LineEvent.Type type, long position) {
        final LineEvent event = new LineEvent(this, type, position);
        final LineListener[] targets;
        synchronized (listeners) {
            targets = listeners.toArray(new LineListener[0]);
        }
        if (targets.length == 0) {
            return;
        }
        EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                for (LineListener l : targets) {
                    try {
                        l.update(event);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Marks the line open and tells the mixer and listeners; callers hold the lock. */
    final void opened() {
        open = true;
        mixer.lineOpened(this);
        send(LineEvent.Type.OPEN, getLongFramePosition());
    }

    /** Marks the line closed and tells the mixer and listeners; callers hold the lock. */
    final void closed() {
        open = false;
        mixer.lineClosed(this);
        send(LineEvent.Type.CLOSE, getLongFramePosition());
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / getFormat().getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Control[] getControls() {
        return controls.clone();
    }

    @Override
    public boolean isControlSupported(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Control getControl(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unsupported control type: " + type);
    }

    @Override
    public void addLineListener(LineListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
