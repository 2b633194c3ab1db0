import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts PatternManMIDlet in MicroEmulator with no window and a memory record store, then holds
 * the GameScreen's own frame loop and runs its frames from the test: each frame dispatches the
 * keys, updates the state and paints, in the order GameScreen.run does.
 */
final class Game {
    static GameScreen screen;
    private static Image canvas;

    private Game() {
    }

    static GameScreen start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PatternManMIDlet"});
        while (PatternManMIDlet.instance == null || get(PatternManMIDlet.instance, "screen") == null) {
            Thread.sleep(20);
        }
        screen = (GameScreen) get(PatternManMIDlet.instance, "screen");
        // The loop's next sleep lasts for ever, so only the test runs frames from here on.
        set(screen, "frameDelayMs", Long.valueOf(Long.MAX_VALUE / 2));
        Thread.sleep(300);
        canvas = Image.createImage(240, 320);
        return screen;
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            call(screen, "dispatchKeys");
            call(screen, "updateState");
            screen.paint(canvas.getGraphics());
        }
    }

    /** A key held for one frame and released on the next. */
    static void press(int key) throws Exception {
        screen.keyPressed(key);
        frames(1);
        screen.keyReleased(key);
        frames(1);
    }

    /** Runs frames until the state is reached, failing after limit frames. */
    static void until(int state, int limit) throws Exception {
        for (int i = 0; i < limit && screen.state != state; i++) {
            frames(1);
        }
        if (screen.state != state) {
            throw new AssertionError("state " + screen.state + " instead of " + state);
        }
    }

    /** Holds the right key until the state is reached, then lets it go. */
    static void walkRightUntil(int state) throws Exception {
        screen.keyPressed(54);
        until(state, 20);
        screen.keyReleased(54);
        frames(1);
    }

    /** Unlocks the weapon and presses 9 until the change effect has made it the active one. */
    static void switchTo(Player2 player, int weapon) throws Exception {
        player.unlocked[weapon - 1] = true;
        for (int i = 0; i < 4 && player.activeWeapon != weapon; i++) {
            press(57);
            frames(8);
        }
        if (player.activeWeapon != weapon) {
            throw new AssertionError("weapon " + player.activeWeapon + " instead of " + weapon);
        }
    }

    /** From the splash to the main menu. */
    static void toMenu() throws Exception {
        until(1, 100);
        press(-5);
        until(2, 5);
    }

    /** From the main menu, a new game to the first frame of play in level 1. */
    static Player2 newGame() throws Exception {
        toMenu();
        press(-5);
        until(5, 60);
        frames(1);
        return player();
    }

    static Player2 player() throws Exception {
        return (Player2) get(screen, "player");
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /** Calls a method of GameScreen (or of the target's class) by its name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
