/*
 * Builds the alerts that DataEntry shows.
 */
package vpa.a;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class c {
    public static Alert a(String title, String text, AlertType type) {
        return new Alert(title, text, null, type);
    }
}
