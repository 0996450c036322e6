/*
 * Starts the app, pauses it, then presses Exit after adding one address, one history entry and one
 * listing entry, and checks that each store's first record holds them. record opens a store
 * without creating it and reads one record's UTF string; the other tests use it too.
 */
package vpa.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vpa.a.Emulator.await;
import static vpa.a.Emulator.press;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Pause, then Exit: the listing, history and last address are saved and the MIDlet ends. */
class ExitTest {
    static String record(String store, int id) throws Exception {
        RecordReader reader = new RecordReader(RecordStore.openRecordStore(store, false));
        reader.load(id);
        return reader.readUTF();
    }

    @Test
    void exitSavesAndEnds() throws Exception {
        Emulator.start();
        await("the help text", () -> i.statusText.startsWith("Enter an address"));
        DataEntry.instance.pauseApp();
        assertEquals("Paused...", i.statusText);

        DataEntry.urlBox.setString("http://files.example/last.bin");
        DataEntry.historyList.append("http://files.example/1", null);
        DataEntry.instance.dwldListing.append("c/1.bin", null);
        press(DataEntry.urlBox, "Exit");
        // Exit has finished once the emulator's own launcher is the current MIDlet again.
        await("the emulator's own launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals("http://files.example/last.bin", record("LastURL", 1));
        assertEquals("http://files.example/1", record("HistoryURL", 1));
        assertEquals("c/1.bin", record("DwldListing", 1));
    }
}
