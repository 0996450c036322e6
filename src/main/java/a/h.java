/*
 * Thin calls between the MIDlet and MIDP: output, commands, record stores, images and resources.
 * The two int arguments pass through unused.
 */
package a;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class h {
    public static PrintStream out = System.out;

    /**
     * The first chance at each command; the program gives it none of its own, so it never handles
     * one.
     */
    public static boolean $a(MIDlet midlet, Command command, Displayable displayable) {
        return false;
    }

    public static RecordStore $a(String name, boolean create, int i, int j) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void $d(String name, int i, int j) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    /**
     * Null when the image can't be read.
     */
    public static Image $c(String name, int i, int j) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream $a(Class cls, String name, int i, int j) {
        return cls.getResourceAsStream(name);
    }
}
