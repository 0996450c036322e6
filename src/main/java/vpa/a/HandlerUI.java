/*
 * Starts the application and shows the Trick Menu: whether @Trick is on, its server, and the
 * address that resolveUrl makes of the URL box's text.
 */
package vpa.a;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HandlerUI implements CommandListener {
    private static HandlerUI instance;
    private Displayable openedFrom;

    public HandlerUI(HandlerUIIFace app) {
        instance = this;
        app.startPoint();
    }

    public static void showMe() {
        instance.openedFrom = DataEntry.display.getCurrent();
        Form menu = new Form("Trick Menu");
        menu.append("@Trick is " + (DataEntry.trickOn ? "on" : "off") + "\n");
        menu.append("@Trick Server: " + DataEntry.trickServer + "\n");
        menu.append("Address: " + DataEntry.resolveUrl(DataEntry.urlBox.getString()));
        menu.addCommand(new Command("Back", Command.BACK, 2));
        menu.setCommandListener(instance);
        DataEntry.display.setCurrent(menu);
    }

    public void commandAction(Command command, Displayable displayable) {
        DataEntry.display.setCurrent(openedFrom);
    }
}
