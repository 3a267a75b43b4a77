/*
 * Stand-in for an audio device, used because this machine (and CI) has none.
 * A Clip that keeps only the length of its data and plays it into silence in real time.
 */
package silentaudio;

import java.io.IOException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * The position moves through the clip at the format's frame rate while it runs, following the loop
 * points and loop count; a watcher thread stops the clip (STOP event) when it reaches its end.
 */
class SilentClip extends SilentLine implements Clip {

    private int length;
    /** Frame position in the clip; while running, as of {@link #clock}. */
    private long position;
    private int loopStart;
    /** Last frame of the loop, inclusive; -1 for the clip's last frame. */
    private int loopEnd = -1;
    /** Loops still to go back to the loop start: 0 none, LOOP_CONTINUOUSLY for ever. */
    private int loopsLeft;
    private boolean running;
    private long clock;
    /** Counts starts and stops, so a watcher left from an earlier start knows to quit. */
    private int session;

    SilentClip(SilentMixer mixer) {
        super(mixer, Clip.class, null);
    }

    @Override
    public void open() {
        throw new IllegalArgumentException("A clip opens with its data: open(AudioInputStream) or open(format, data, ...)");
    }

    @Override
    public void open(AudioInputStream stream) throws IOException {
        AudioFormat f = checked(stream.getFormat());
        byte[] buf = new byte[8192];
        long bytes = 0;
        for (int n; (n = stream.read(buf)) > 0; ) {
            bytes += n;
        }
        open(f, (int) (bytes / f.getFrameSize()));
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        AudioFormat f = checked(format);
        if (bufferSize % f.getFrameSize() != 0) {
            throw new IllegalArgumentException("Buffer size " + bufferSize + " is not a whole number of frames");
        }
        if (offset < 0 || bufferSize < 0 || offset + bufferSize > data.length) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + ", size " + bufferSize + ", array " + data.length);
        }
        open(f, bufferSize / f.getFrameSize());
    }

    private synchronized void open(AudioFormat f, int frames) {
        if (open) {
            throw new IllegalStateException("Clip is already open");
        }
        format = f;
        length = frames;
        position = 0;
        loopStart = 0;
        loopEnd = -1;
        loopsLeft = 0;
        running = false;
        opened();
    }

    /** Inclusive last frame of the loop. */
    private int lastLoopFrame() {
        return loopEnd < 0 ? length - 1 : loopEnd;
    }

    /** Moves the position on by the real time since the last call; stops the clip at its end. */
    private void advance() {
        if (!running) {
            return;
        }
        long now = System.nanoTime();
        long e = framesIn(now - clock);
        if (e <= 0) {
            return;
        }
        clock += nanosFor(e);
        int last = lastLoopFrame();
        while (e > 0 && running) {
            if (loopsLeft != 0 && position <= last && length > 0) {
                long toLoopEnd = last + 1 - position;
                if (e < toLoopEnd) {
                    position += e;
                    break;
                }
                e -= toLoopEnd;
                position = loopStart;
                long span = last + 1 - loopStart;
                if (loopsLeft == LOOP_CONTINUOUSLY) {
                    e %= span;
                } else {
                    loopsLeft--;
                    long laps = Math.min(e / span, loopsLeft);
                    e -= laps * span;
                    loopsLeft -= laps;
                }
            } else if (e < length - position) {
                position += e;
                break;
            } else {
                position = length;
                running = false;
                session++;
                notifyAll();
                send(LineEvent.Type.STOP, position);
            }
        }
    }

    /** Frames until the clip ends by itself, or -1 if it loops for ever. */
    private long framesToEnd() {
        int last = lastLoopFrame();
        if (loopsLeft == 0 || position > last || length == 0) {
            return length - position;
        }
        if (loopsLeft == LOOP_CONTINUOUSLY) {
            return -1;
        }
        return (last + 1 - position) + (long) (loopsLeft - 1) * (last + 1 - loopStart) + (length - loopStart);
    }

    /** Starts playback and the watcher that ends it; callers hold the lock. */
    private void play() {
        running = true;
        clock = System.nanoTime();
        final int mine = ++session;
        send(LineEvent.Type.START, position);
        Thread watcher = new Thread("silentaudio-clip") {
            @Override
            public void run() {
                synchronized (SilentClip.this) {
                    while (running && session == mine) {
                        advance();
                        if (running && !pause(framesToEnd())) {
                            return;
                        }
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Waits about as long as the frames take to play (for ever if negative), or until notified. */
    private boolean pause(long frames) {
        try {
            wait(frames < 0 ? 0 : nanosFor(frames) / 1000000 + 1);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            play();
        }
    }

    @Override
    public synchronized void loop(int count) {
        if (!open) {
            return;
        }
        advance();
        loopsLeft = count < 0 ? LOOP_CONTINUOUSLY : count;
        if (running) {
            notifyAll();
        } else {
            play();
        }
    }

    /** Stops at the current position; a loop in progress is cleared. */
    @Override
    public synchronized void stop() {
        if (!running) {
            return;
        }
        advance();
        loopsLeft = 0;
        if (running) {
            running = false;
            session++;
            notifyAll();
            send(LineEvent.Type.STOP, position);
        }
    }

    @Override
    public synchronized void close() {
        if (!open) {
            return;
        }
        advance();
        running = false;
        session++;
        notifyAll();
        closed();
    }

    /** Waits until the clip has played to its end, or stops or closes. */
    @Override
    public synchronized void drain() {
        advance();
        while (running && pause(framesToEnd())) {
            advance();
        }
    }

    /** A clip keeps all its data, so there is nothing queued to throw away. */
    @Override
    public void flush() {
    }

    @Override
    public synchronized void setFramePosition(int frames) {
        advance();
        position = Math.max(0, Math.min(frames, length));
        clock = System.nanoTime();
        notifyAll();
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * getFormat().getFrameRate() / 1e6));
    }

    @Override
    public synchronized void setLoopPoints(int start, int end) {
        int last = end < 0 ? length - 1 : end;
        if (start < 0 || end < -1 || end >= length || start > Math.max(last, 0)) {
            throw new IllegalArgumentException("Invalid loop points " + start + ".." + end + " for " + length + " frames");
        }
        advance();
        loopStart = start;
        loopEnd = end;
        notifyAll();
    }

    @Override
    public synchronized int getFrameLength() {
        return open ? length : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public synchronized long getMicrosecondLength() {
        return open ? (long) (length * 1e6 / format.getFrameRate()) : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return position;
    }

    @Override
    public synchronized int getBufferSize() {
        return length * format.getFrameSize();
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public synchronized boolean isRunning() {
        advance();
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return isRunning();
    }
}
