/*
 * Stand-in for an audio device, used because this machine (and CI) has none.
 * A SourceDataLine that takes the data written to it and lets it play out into silence in real time.
 */
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.SourceDataLine;

/**
 * Written frames wait in a buffer of the opened size; while the line runs, the buffer empties at the
 * format's frame rate, so write blocks, drain waits and the frame position advances as on a device.
 */
class SilentSourceDataLine extends SilentLine implements SourceDataLine {

    private int bufferFrames;
    /** Frames written and not yet played. */
    private long queued;
    /** Frames played since the line was opened. */
    private long played;
    private boolean running;
    /** While running: the moment up to which playback has been accounted for. */
    private long clock;
    /** Counts stop, flush and close, which end a blocked write or drain. */
    private int breaks;

    SilentSourceDataLine(SilentMixer mixer, AudioFormat format) {
        super(mixer, SourceDataLine.class, format);
    }

    /** Plays the queued frames that real time has used up since the last call. */
    private void advance() {
        if (!running) {
            return;
        }
        long now = System.nanoTime();
        long elapsed = framesIn(now - clock);
        if (elapsed <= 0) {
            return;
        }
        clock += nanosFor(elapsed);
        long n = Math.min(elapsed, queued);
        queued -= n;
        played += n;
        notifyAll();
    }

    @Override
    public void open() {
        open(format);
    }

    @Override
    public void open(AudioFormat format) {
        AudioFormat f = checked(format);
        open(f, (int) (f.getFrameRate() / 2) * f.getFrameSize());
    }

    @Override
    public synchronized void open(AudioFormat format, int bufferSize) {
        AudioFormat f = checked(format);
        if (open) {
            if (f.matches(this.format)) {
                return;
            }
            throw new IllegalStateException("Line is already open with format " + this.format);
        }
        this.format = f;
        bufferFrames = Math.max(1, bufferSize / f.getFrameSize());
        queued = 0;
        played = 0;
        running = false;
        opened();
    }

    @Override
    public synchronized void close() {
        if (!open) {
            return;
        }
        advance();
        running = false;
        queued = 0;
        breaks++;
        notifyAll();
        closed();
    }

    @Override
    public synchronized void start() {
        if (!open || running) {
            return;
        }
        running = true;
        clock = System.nanoTime();
        notifyAll();
        send(LineEvent.Type.START, played);
    }

    @Override
    public synchronized void stop() {
        advance();
        breaks++;
        notifyAll();
        if (running) {
            running = false;
            send(LineEvent.Type.STOP, played);
        }
    }

    @Override
    public synchronized void flush() {
        advance();
        queued = 0;
        breaks++;
        notifyAll();
    }

    /** Waits until the queued frames have played; returns early if the line stops, flushes or closes. */
    @Override
    public synchronized void drain() {
        int b = breaks;
        advance();
        while (running && queued > 0 && b == breaks && waitFor(queued)) {
            advance();
        }
    }

    /**
     * Blocks until all the bytes are queued, or the line stops, flushes or closes; a line not yet
     * started keeps blocking once its buffer is full, until start (or one of those) comes.
     */
    @Override
    public synchronized int write(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("Length " + len + " is not a whole number of frames");
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException("off " + off + ", len " + len + ", array " + b.length);
        }
        int brk = breaks;
        long left = len / frameSize;
        while (open && left > 0 && brk == breaks) {
            advance();
            long n = Math.min(left, bufferFrames - queued);
            queued += n;
            left -= n;
            if (left > 0 && !waitFor(Math.max(1, bufferFrames / 4))) {
                break;
            }
        }
        return len - (int) left * frameSize;
    }

    /**
     * Waits about as long as the given frames take to play, or until notified; while stopped, until
     * notified. Returns false if the thread was interrupted.
     */
    private boolean waitFor(long frames) {
        try {
            if (running) {
                wait(nanosFor(frames) / 1000000 + 1);
            } else {
                wait();
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public synchronized int available() {
        advance();
        return open ? (int) (bufferFrames - queued) * format.getFrameSize() : 0;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferFrames * format.getFrameSize();
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return played;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        advance();
        return running && queued > 0;
    }
}
