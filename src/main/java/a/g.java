/*
 * One shared wrapper over the MIDlet's Display; every screen switch goes through it.
 */
package a;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class g {
    private static g shared;
    private final Display display;

    private g(Display display) {
        this.display = display;
    }

    public static g $a(MIDlet midlet) {
        if (shared == null) {
            shared = new g(Display.getDisplay(midlet));
        }
        return shared;
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    /**
     * Shows next with the alert over it. Both go in turn with the other screen changes, which the
     * display makes later: an alert shown at once could be covered by a change asked for before it.
     */
    public void setCurrent(Alert alert, Displayable next) {
        display.setCurrent(next);
        display.setCurrent(alert);
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }
}
