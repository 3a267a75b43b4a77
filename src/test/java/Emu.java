import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Starts Shamun in MicroEmulator as the program is started (its MIDlet class loader, so the game's
 * classes are the emulator's copies) and reaches the game's fields and methods by reflection.
 */
class Emu {

    static MIDlet midlet;
    static Canvas canvas;

    static Canvas start() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "Shamun"});
        for (int i = 0; i < 300 && (midlet = org.microemu.MIDletBridge.getCurrentMIDlet()) == null; i++)
            Thread.sleep(100);
        for (int i = 0; i < 300 && (canvas = (Canvas) Display.getDisplay(midlet).getCurrent()) == null; i++)
            Thread.sleep(100);
        return canvas;
    }

    static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static Object get(String name) throws Exception {
        return get(canvas, name);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static int num(String name) throws Exception {
        return num(canvas, name);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                // Method.invoke would, from the 16th call on, define an accessor class through the
                // MIDlet class loader, which fails (IllegalAccessError); a method handle does not.
                try {
                    return MethodHandles.lookup().unreflect(m).bindTo(o).invokeWithArguments(args);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new Exception(t);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses and releases a key as the emulator does, then waits for the game to take it. */
    static void press(int key) throws Exception {
        for (int i = 0; i < 100 && num("keyCode") != 9999; i++)
            Thread.sleep(20);
        call(canvas, "keyPressed", key);
        Thread.sleep(40);
        call(canvas, "keyReleased", key);
        for (int i = 0; i < 100 && num("keyCode") != 9999; i++)
            Thread.sleep(20);
        Thread.sleep(250);
    }

    /** A key through the emulator's display, as a handset's keypad sends it between paints; waits till it is taken. */
    static void key(int k) throws Exception {
        key(k, 250);
    }

    /** The same, then settle ms for what the key started. */
    static void key(int k, long settle) throws Exception {
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int i = 0; i < 100 && num("keyCode") != 9999; i++)
            Thread.sleep(20);
        d.keyPressed(k);
        Thread.sleep(40);
        d.keyReleased(k);
        for (int i = 0; i < 100 && num("keyCode") != 9999; i++)
            Thread.sleep(20);
        Thread.sleep(settle);
    }

    /** Starts the program, turns sound off at its prompt and goes on from the title to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        org.junit.Assert.assertEquals(1, waitState(20000, 1));
        key(-7);
        org.junit.Assert.assertEquals(2, waitState(20000, 2));
        key(-5);
        org.junit.Assert.assertEquals(3, waitState(10000, 3));
        set(canvas, "pauseDelay", 100);
    }

    /** From the start: a new game in the first slot, its opening skipped (#) until the field shows. */
    static void newGame() throws Exception {
        toMainMenu();
        key(-5);
        waitState(3000, 5);
        key(-5);
        waitState(3000, 4);
        for (int i = 0; i < 600 && !onField(); i++) {
            if (num("screenState") == 4 || num("screenState") == 13) key(35);
            else Thread.sleep(100);
        }
    }

    /** The field shows and stays: updateState sets 10 for a moment before it picks a scene (11). */
    static boolean onField() throws Exception {
        if (num("screenState") != 10)
            return false;
        Thread.sleep(300);
        return num("screenState") == 10;
    }

    /** Waits until the screen state is one of the given values; returns the state reached. */
    static int waitState(long ms, int... states) throws Exception {
        long end = System.currentTimeMillis() + ms;
        int s;
        do {
            s = num("screenState");
            for (int want : states)
                if (s == want)
                    return s;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return s;
    }

    /** Paints the canvas onto an offscreen image, as the emulator's display does. */
    static Image paint() throws Exception {
        Image im = Image.createImage(canvas.getWidth(), canvas.getHeight());
        call(canvas, "paint", im.getGraphics());
        return im;
    }
}
