package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Action;

/** The class the phone calls: starts the program once; it keeps running while paused. */
public final class Midlet extends MIDlet {

    private boolean started;

    protected final void startApp() {
        if (started) {
            return;
        }
        started = true;
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) {}
        };
        Action.start(this, probe.getWidth(), probe.getHeight());
    }

    protected final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        Action.stop();
        notifyDestroyed();
    }
}
