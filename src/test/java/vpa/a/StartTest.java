/*
 * Fills every record store before the emulator starts the application, then checks that startup
 * reads each value back into DataEntry's fields and lists. The writes run through beforeStart, so
 * the stores already hold records when startup opens them. Startup also runs a check that refuses.
 * The test expects the Emulator to keep that refusal as a NullPointerException thrown inside
 * DataEntry, with the URL box shown afterwards.
 */
package vpa.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

/** A start with every store already written: the values come back, the URL box shows, the check refuses. */
class StartTest {
    /**
     * Writes one record per value, in order, into the named store, creating the store if it is
     * absent. Strings go through writeUTF, booleans through writeBoolean, and anything else is
     * cast to Integer, so a value of another type fails. Any failure is rethrown unchecked so that
     * the lambda can call this without declaring exceptions.
     */
    static void store(String name, Object... values) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            for (Object value : values) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                if (value instanceof String) out.writeUTF((String) value);
                else if (value instanceof Boolean) out.writeBoolean((Boolean) value);
                else out.writeInt((Integer) value);
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void startReadsTheStoresBackAndEndsAtTheCheck() throws Exception {
        Emulator.beforeStart = () -> {
            // Record order is address, save-as name, three flags, server and buffer size; the
            // asserts below read the flags as cookies on, @Trick on, auto-resume off.
            store("LastURL", "http://files.example/a.bin", "e/a.bin", true, true, false, "127.0.0.1:1/", 7);
            store("HistoryURL", "http://files.example/a.bin", "http://files.example/b.bin");
            store("PremiumAccount", "Premium", "Note", "name", "secret");
            store("Settings", "1.0.0");
            store("DwldListing", "e/old.bin");
        };
        Emulator.start();

        assertInstanceOf(NullPointerException.class, Emulator.refusal);
        // The top stack frame must belong to DataEntry, so the exception was raised in its own
        // code rather than inside a library call.
        assertEquals("vpa.a.DataEntry", Emulator.refusal.getStackTrace()[0].getClassName());
        Emulator.await("the URL box", () -> Emulator.current() == DataEntry.urlBox);
        assertFalse(DataEntry.firstRun);
        // allowedRoots holds roots in single quotes, and both c/ and e/ must be listed.
        assertTrue(DataEntry.allowedRoots.contains("'c/'") && DataEntry.allowedRoots.contains("'e/'"), DataEntry.allowedRoots);
        assertEquals("http://files.example/a.bin", DataEntry.urlBox.getString());
        assertEquals("e/a.bin", DataEntry.saveAsField.getString());
        assertTrue(DataEntry.useCookies && DataEntry.trickOn && !DataEntry.autoResume);
        assertEquals("127.0.0.1:1/", DataEntry.trickServer);
        assertEquals(7, DataEntry.bufferSize);
        assertEquals(2, DataEntry.historyList.size());
        assertEquals("http://files.example/b.bin", DataEntry.historyList.getString(1));
        assertEquals("Premium Note name secret", DataEntry.premiumStatus + " " + DataEntry.premiumNote + " "
                + DataEntry.accountName + " " + DataEntry.accountPassword);
        // The single DwldListing record becomes the only entry of the listing.
        assertEquals(1, DataEntry.instance.dwldListing.size());
        assertEquals("e/old.bin", DataEntry.instance.dwldListing.getString(0));
    }
}
