package vpa.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

/** A start with no stores: the help text shows on the worker screen and the version is written. */
class FirstRunTest {
    @Test
    void firstRunShowsHelpAndWritesTheVersion() throws Exception {
        Emulator.start();
        Emulator.await("the help text", () -> Emulator.current() instanceof i && i.statusText.startsWith("Enter an address"));
        assertTrue(DataEntry.firstRun);
        assertEquals("http://downloader.example/", DataEntry.urlBox.getString());
        RecordReader settings = new RecordReader(RecordStore.openRecordStore("Settings", false));
        settings.load(1);
        assertEquals("1.0.0", settings.readUTF());
    }
}
