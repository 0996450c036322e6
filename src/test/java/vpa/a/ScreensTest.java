/*
 * Drives one started DataEntry through its screens by pressing commands and waiting on the
 * emulated display, then checks the fields, lists, record stores and alerts that each command
 * changes. Every test shares the one running instance and the static fields of DataEntry, so
 * values set in one test stay for the next. A file server over target/www is started before the
 * emulator and stopped after all tests.
 */
package vpa.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vpa.a.Emulator.await;
import static vpa.a.Emulator.current;
import static vpa.a.Emulator.dismissAlert;
import static vpa.a.Emulator.press;
import static vpa.a.Emulator.shows;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The screens of one running DataEntry, driven through their commands. */
class ScreensTest {
    /**
     * Serves the files of target/www; stub.url gives the address of a file in that folder.
     */
    static Emulator.Stub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new Emulator.Stub(new File("target/www"));
        // The three-byte song.mp3 is the file that the Next test fetches, and its name becomes the
        // proposed save-as name.
        Files.write(new File("target/www/song.mp3").toPath(), new byte[] {1, 2, 3});
        Emulator.start();
        // Waiting for the help text makes every test begin only after startup has drawn its first
        // screen.
        await("the help text", () -> i.statusText.startsWith("Enter an address"));
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * Flattens a screen to one string: for an i screen, statusText wrapped at width 1000 and
     * joined with spaces; for anything else, the texts of the Form's items cast to StringItem.
     */
    static String shown(Displayable screen) {
        if (screen instanceof i) {
            return String.join(" ", DataEntry.wrapText(i.statusText, 1000, Font.getDefaultFont()));
        }
        StringBuilder text = new StringBuilder();
        // Items are joined with nothing between them, so any line breaks in an expected text come
        // from the items themselves.
        for (int n = 0; n < ((Form) screen).size(); n++) {
            text.append(((StringItem) ((Form) screen).get(n)).getText());
        }
        return text.toString();
    }

    @Test
    void nextFetchesTheAddressAndProposesAFileName() throws Exception {
        // An empty address is refused with an alert, and the URL box stays current.
        DataEntry.urlBox.setString("");
        press(DataEntry.urlBox, "Next");
        dismissAlert("Please Enter a valid URL!");
        shows(DataEntry.urlBox);

        // A reachable file: Next fetches it, and the save-as name becomes currentRoot followed by
        // the last path segment, here song.mp3.
        DataEntry.urlBox.setString(stub.url("song.mp3"));
        press(DataEntry.urlBox, "Next");
        await("the Options form", () -> current() == DataEntry.mainForm);
        assertEquals(DataEntry.currentRoot + "song.mp3", DataEntry.saveAsField.getString());

        // Binding port 0 and closing the socket yields a port with nothing listening, so the
        // connection is refused and the exception's class name appears in the alert.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        DataEntry.urlBox.setString("http://127.0.0.1:" + closed + "/song.mp3");
        press(DataEntry.urlBox, "Next");
        dismissAlert("java.net.ConnectException");
        shows(DataEntry.urlBox);
    }

    @Test
    void historyCopiesRemovesAndClears() throws Exception {
        press(DataEntry.urlBox, "History");
        shows(DataEntry.historyList);
        // The two entries are appended to the list directly; selecting index 1 and pressing
        // Download copies that address into the URL box.
        DataEntry.historyList.append("http://files.example/1", null);
        DataEntry.historyList.append("http://files.example/2", null);
        DataEntry.historyList.setSelectedIndex(1, true);
        press(DataEntry.historyList, "Download");
        assertEquals("http://files.example/2", DataEntry.urlBox.getString());
        shows(DataEntry.urlBox);

        // Removing index 0 moves the second entry to index 0, and Clear then empties the list.
        DataEntry.historyList.setSelectedIndex(0, true);
        press(DataEntry.historyList, "Remove");
        assertEquals("http://files.example/2", DataEntry.historyList.getString(0));
        press(DataEntry.historyList, "Clear");
        assertEquals(0, DataEntry.historyList.size());
        press(DataEntry.historyList, "Back");
        shows(DataEntry.urlBox);
    }

    @Test
    void trickCommandsSwapAndTheMenuShowsTheRoute() throws Exception {
        // The server is fixed after the command so that the routed address shown by the Trick Menu
        // is known in advance.
        press(DataEntry.urlBox, "Turn on @Trick");
        assertTrue(DataEntry.trickOn);
        DataEntry.trickServer = "127.0.0.1:8080/";
        DataEntry.urlBox.setString("http://www.files.example/a.bin");
        DataEntry.display.setCurrent(DataEntry.mainForm);
        shows(DataEntry.mainForm);
        press(DataEntry.mainForm, "Trick Menu");
        await("the Trick Menu", () -> "Trick Menu".equals(current().getTitle()));
        assertEquals("@Trick is on\n@Trick Server: 127.0.0.1:8080/\nAddress: http://127.0.0.1:8080/files.example/a.bin", shown(current()));
        press(current(), "Back");
        shows(DataEntry.mainForm);

        // Pressing off, on and off again shows that each command flips the flag, and it leaves
        // trickOn false for the tests that follow.
        press(DataEntry.urlBox, "Turn off @Trick");
        assertFalse(DataEntry.trickOn);
        press(DataEntry.urlBox, "Turn on @Trick");
        assertTrue(DataEntry.trickOn);
        press(DataEntry.urlBox, "Turn off @Trick");
    }

    @Test
    void premiumFormIsPrefilledAndClearDeletesTheAccount() throws Exception {
        // The account is set on both DataEntry and i and written by savePremium, so the form opens
        // with name and password in its first two text fields.
        DataEntry.premiumStatus = "Premium";
        DataEntry.premiumNote = "Note";
        i.loginName = DataEntry.accountName = "name";
        i.loginPassword = DataEntry.accountPassword = "secret";
        DataEntry.savePremium();
        press(DataEntry.mainForm, "RS Premium Account");
        await("the account form", () -> "RS Premium Account".equals(current().getTitle()));
        Form form = (Form) current();
        assertEquals("name secret", ((TextField) form.get(0)).getString() + " " + ((TextField) form.get(1)).getString());
        press(form, "Back");
        shows(DataEntry.mainForm);

        press(DataEntry.mainForm, "RS Premium Account");
        await("the account form", () -> "RS Premium Account".equals(current().getTitle()));
        // Clear returns to the main form, sets accountName to null and deletes the whole
        // PremiumAccount record store.
        press(current(), "Clear");
        shows(DataEntry.mainForm);
        assertNull(DataEntry.accountName);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("PremiumAccount"));
    }

    @Test
    void aboutHelpAndCheckUpdates() throws Exception {
        press(DataEntry.mainForm, "About");
        // The version string is checked inside the about text and at the very end of the help
        // text.
        await("the about text", () -> current() instanceof i && i.statusText.startsWith("aED-Dloader"));
        assertTrue(shown(current()).contains("Version 1.0.0"), shown(current()));
        press(DataEntry.mainForm, "Help");
        await("the help text", () -> current() instanceof i && i.statusText.startsWith("Enter an address"));
        assertTrue(shown(current()).endsWith("Version 1.0.0"), shown(current()));
        press(current(), "Back");
        shows(DataEntry.urlBox);

        // Check Updates answers with an alert that dismissAlert matches against "Please visit".
        press(DataEntry.urlBox, "Check Updates");
        dismissAlert("Please visit");
    }

    @Test
    void downloadListingBackShowsTheUrlBox() throws Exception {
        // The listing is reached through DataEntry.instance; it is shown directly, and Back from
        // it returns to the URL box.
        DataEntry.display.setCurrent(DataEntry.instance.dwldListing);
        shows(DataEntry.instance.dwldListing);
        press(DataEntry.instance.dwldListing, "Back");
        shows(DataEntry.urlBox);
    }
}
