/*
 * The MIDlet base that DataEntry extends: its two int arguments pass through unused.
 */
package a;

import javax.microedition.midlet.MIDlet;

public abstract class t extends MIDlet {
    public t(int i, int j) {
    }

    /**
     * The descriptor's value for key, or null when it has none.
     */
    public String $e(String key, int i, int j) {
        return getAppProperty(key);
    }
}
