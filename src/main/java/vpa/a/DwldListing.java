/*
 * The list of saved downloads, kept in record store "DwldListing", one name a record.
 */
package vpa.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public class DwldListing extends List implements CommandListener {
    private final TextBox back;
    private final Display display;

    /**
     * The list starts empty and is filled only when load is true, one entry per record, read as
     * ids 1 to getNumRecords. Any failure, such as no store on a first start, stops the load and
     * keeps what was appended before it.
     */
    public DwldListing(TextBox back, Display display, DataEntry app, boolean load) {
        super("Downloads", List.IMPLICIT);
        this.back = back;
        this.display = display;
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
        if (load) {
            try {
                // With create false a missing store throws, so nothing is appended.
                RecordStore rs = RecordStore.openRecordStore("DwldListing", false);
                RecordReader ds = new RecordReader(rs);
                for (int n = 1; n <= rs.getNumRecords(); n++) {
                    ds.load(n);
                    append(ds.readUTF(), null);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back is the only command added, and any command returns to the screen given as back.
     */
    public void commandAction(Command command, Displayable displayable) {
        display.setCurrent(back);
    }

    /**
     * Rewrites the store with the entries in list order.
     */
    public void SaveRms() {
        // Deleting first is needed because addRecord only appends: without it, entries since
        // removed would stay and the new records would follow the old ones.
        try { RecordStore.deleteRecordStore("DwldListing"); } catch (Exception e) { /* not yet present */ }
        try {
            RecordStore rs = RecordStore.openRecordStore("DwldListing", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            for (int n = 0; n < size(); n++) {
                // Each pass empties the buffer so that a record holds exactly one writeUTF, a
                // two-byte length and then the bytes, which is what RecordReader.readUTF reads
                // back.
                bas.reset();
                das.writeUTF(getString(n));
                das.flush();
                byte[] data = bas.toByteArray();
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
