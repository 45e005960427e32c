package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The program's one Canvas: paints the window stack through Action.paintWindows and turns key, soft-key and pointer
 * events into the messages that Action.dispatchMessage reads from StreamSession's queue:
 * {0, key, game action}, {1} left soft key, {2} right soft key, {5, x, y} press,
 * {6, x, y, startX, startY} drag, {7, startX, startY, x, y, moved} release.
 */
public final class Screen extends Canvas implements CommandListener {

    private static boolean resized;

    private final Painter painter = new Painter();
    private Command left;
    private Command right;
    private int pressX;
    private int pressY;
    private boolean moved;

    public Screen(int width, int height) {
        setCommandListener(this);
        GlobalState.setScreenSize(width, height);
        WindowManager.layoutAll();
        GlobalState.setPendingScreen(this);
    }

    /** Called every tick: lays the windows out again after the display changed size. */
    public static final void refreshDisplay() {
        Screen screen;
        if (resized && (screen = GlobalState.getScreen()) != null) {
            resized = false;
            GlobalState.setScreenSize(screen.getWidth(), screen.getHeight());
            WindowManager.layoutAll();
            Action.redrawPending = true;
        }
    }

    /** Milliseconds the main loop sleeps between ticks. */
    public static final int frameDelay() {
        return 50;
    }

    public final void prepareShow() {
        Action.redrawPending = true;
    }

    /** Shows the top window's soft-key labels as the phone's soft keys. */
    public final void setScreen(String leftLabel, String rightLabel) {
        left = update(left, leftLabel, Command.SCREEN);
        right = update(right, rightLabel, Command.BACK);
    }

    private Command update(Command command, String label, int type) {
        if (command != null && command.getLabel().equals(label)) {
            return command;
        }
        if (command != null) {
            removeCommand(command);
        }
        if (label == null || label.length() == 0) {
            return null;
        }
        addCommand(command = new Command(label, type, 1));
        return command;
    }

    public final void commandAction(Command command, Displayable displayable) {
        StreamSession.postEvent(new int[] {command == left ? 1 : 2});
    }

    protected final void paint(Graphics g) {
        painter.graphics = g;
        Action.paintWindows(painter);
    }

    protected final void sizeChanged(int width, int height) {
        resized = true;
    }

    protected final void showNotify() {
        Action.redrawPending = true;
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            StreamSession.postEvent(new int[] {keyCode == -6 ? 1 : 2});
            return;
        }
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Throwable ignored) {}
        StreamSession.postEvent(new int[] {0, keyCode, gameAction});
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        moved = false;
        StreamSession.postEvent(new int[] {5, x, y});
    }

    protected final void pointerDragged(int x, int y) {
        moved |= Math.abs(x - pressX) > 8 || Math.abs(y - pressY) > 8;
        StreamSession.postEvent(new int[] {6, x, y, pressX, pressY});
    }

    protected final void pointerReleased(int x, int y) {
        StreamSession.postEvent(new int[] {7, pressX, pressY, x, y, moved ? 1 : 0});
    }
}
