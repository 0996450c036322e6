/*
 * The fetch task behind Next on the URL box: asks the address for its status, then proposes the
 * file name at its end under the current root and shows the Options form.
 */
package vpa.a;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

public class FetchTask extends Form implements Runnable {
    private final String address;

    public FetchTask(String address) {
        super("Connecting...");
        this.address = address;
        append(address + "\n");
    }

    public void run() {
        try {
            HttpConnection hc = (HttpConnection) Connector.open(address);
            try {
                hc.setRequestMethod(HttpConnection.HEAD);
                append(hc.getResponseCode() + " " + hc.getResponseMessage());
            } finally {
                hc.close();
            }
            DataEntry.saveAsField.setString(DataEntry.currentRoot + address.substring(address.lastIndexOf('/') + 1));
            DataEntry.display.setCurrent(DataEntry.mainForm);
        } catch (Exception e) {
            // The alert goes in turn after the URL box, as the screen changes asked for before it
            // are made later: shown at once, it could be covered by one of them.
            DataEntry.display.setCurrent(DataEntry.urlBox);
            DataEntry.display.setCurrent(new Alert(null, e.toString(), null, AlertType.ERROR));
        }
    }
}
