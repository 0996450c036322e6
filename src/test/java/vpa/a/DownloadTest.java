/*
 * Tests the Options form's Download and Fetch HTML Source commands end to end against a local file
 * server run from stubs/FileHost.java. One emulator and one server serve the whole class. Each
 * test sets the address and file name through Emulator.fetch, presses a command, then waits on the
 * screen and status text that the worker thread changes. Because static state persists between
 * tests, plainOptions clears the Cookies, Post and server fields and turns @Trick off before each
 * test.
 */
package vpa.a;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vpa.a.Emulator.await;
import static vpa.a.Emulator.current;
import static vpa.a.Emulator.dismissAlert;
import static vpa.a.Emulator.downloaded;
import static vpa.a.Emulator.fetch;
import static vpa.a.Emulator.field;
import static vpa.a.Emulator.press;
import static vpa.a.Emulator.shows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Download and Fetch HTML Source from the Options form, against the stand-in server. */
class DownloadTest {
    static Emulator.Stub stub;
    /**
     * Files written here are what the server answers for stub.url(name).
     */
    static File www = new File("target/www-download");

    @BeforeAll
    static void start() throws Exception {
        stub = new Emulator.Stub(www);
        Emulator.start();
        // The help text appears only after task 1 has seen urlBox set, so the box exists before
        // any test uses it.
        await("the help text", () -> i.statusText.startsWith("Enter an address"));
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @BeforeEach
    void plainOptions() {
        // Field 3 is Cookies, 4 is Post and 5 is the @Trick Server, as Emulator.field lists them,
        // so no test inherits another's cookie, body or server.
        field(3).setString("");
        field(4).setString("");
        field(5).setString("");
        if (DataEntry.trickOn) {
            DataEntry.trickOn = false;
        }
    }

    @Test
    void optionsFormRefusesBadNamesAndResetsTheBuffer() throws Exception {
        int history = DataEntry.historyList.size();
        // An empty buffer size is refused with an alert and reset to 5, both in bufferSize and in
        // the field.
        field(1).setString("");
        fetch(stub.url("none.bin"), "", "Download");
        dismissAlert("Please Enter a valid filename!");
        assertEquals(5, DataEntry.bufferSize);
        assertEquals("5", field(1).getString());

        field(1).setString("0");
        // q/ is not one of the roots, so this name is refused whatever the command; neither
        // refusal adds to the history, which the count checks.
        fetch(stub.url("none.bin"), "q/none.bin", "Fetch HTML Source");
        dismissAlert("You can only save in 'c/', 'e/'");
        assertEquals("5", field(1).getString());
        assertEquals(history, DataEntry.historyList.size());
    }

    @Test
    void downloadSavesFilesByteForByte() throws Exception {
        byte[] a = stub.serve("a.bin", 5000);
        byte[] b = stub.serve("b.bin", 3000);
        // A 1 KB buffer makes the 5000 bytes take several reads, and the last status shows the
        // total.
        field(1).setString("1");
        fetch(stub.url("a.bin"), "c/a.bin", "Download");
        assertArrayEquals(a, downloaded("c/a.bin"));
        assertEquals("5000 bytes done", i.statusText);
        assertEquals(1, DataEntry.bufferSize);
        assertEquals(stub.url("a.bin"), DataEntry.historyList.getString(DataEntry.historyList.size() - 1));
        // The address is also stored as the first record of LastURL.
        assertEquals(stub.url("a.bin"), ExitTest.record("LastURL", 1));

        field(3).setString("session=42");
        field(4).setString("name=value");
        fetch(stub.url("b.bin"), "e/b.bin", "Download");
        assertArrayEquals(b, downloaded("e/b.bin"));
        // The server logs each request as method, path, cookie, range and body; the Post text is
        // what turns this request into a POST.
        assertTrue(stub.log.contains("POST /b.bin cookie=session=42 range=null body=name=value"), stub.log.toString());
    }

    @Test
    void autoResumeAsksOnlyForTheRest() throws Exception {
        byte[] data = stub.serve("r.bin", 4000);
        // The first 1500 bytes are put on disk beforehand; with Auto Resume on, as this test
        // expects, only the rest is asked for.
        Files.write(new File(Emulator.root("c"), "r.bin").toPath(), Arrays.copyOf(data, 1500));
        fetch(stub.url("r.bin"), "c/r.bin", "Download");
        assertArrayEquals(data, downloaded("c/r.bin"));
        assertTrue(stub.log.contains("GET /r.bin cookie=null range=bytes=1500- body="), stub.log.toString());
    }

    @Test
    void aFailedDownloadShowsItsMessage() throws Exception {
        fetch(stub.url("missing.bin"), "c/missing.bin", "Download");
        // The server's 404 reaches the worker screen as the exception's text.
        await("the failure", () -> i.statusText.equals("java.io.IOException: 404 Not Found"));
    }

    @Test
    void fetchHtmlSourceShowsThePage() throws Exception {
        Files.write(new File(www, "empty.html").toPath(), new byte[0]);
        // Clearing htmlBox lets the wait see the box this fetch makes; an empty page must still
        // open it.
        DataEntry.htmlBox = null;
        fetch(stub.url("empty.html"), "c/empty.html", "Fetch HTML Source");
        await("the HTML Codes box", () -> DataEntry.htmlBox != null && current() == DataEntry.htmlBox);
        press(DataEntry.htmlBox, "Back");
        shows(DataEntry.urlBox);

        Files.write(new File(www, "page.html").toPath(), "<html>page</html>".getBytes());
        fetch(stub.url("page.html"), "c/page.html", "Fetch HTML Source");
        await("the HTML Codes box", () -> DataEntry.htmlBox != null && current() == DataEntry.htmlBox);
        assertEquals("<html>page</html>", DataEntry.htmlBox.getString());
        press(DataEntry.htmlBox, "Back");
        shows(DataEntry.urlBox);
    }

    @Test
    void trickRoutesNextDownloadAndFetchThroughTheServer() throws Exception {
        byte[] data = stub.serve("t.bin", 2000);
        Files.write(new File(www, "t.html").toPath(), "<html>t</html>".getBytes());
        assertEquals("@ Trick Server", field(5).getLabel());
        field(5).setString("127.0.0.1:" + stub.port + "/");
        press(DataEntry.urlBox, "Turn on @Trick");

        fetch("http://www.files.example/t.html", "c/t.html", "Fetch HTML Source");
        await("the HTML Codes box", () -> DataEntry.htmlBox != null && current() == DataEntry.htmlBox);
        assertEquals("<html>t</html>", DataEntry.htmlBox.getString());

        DataEntry.urlBox.setString("http://www.files.example/t.bin");
        press(DataEntry.urlBox, "Next");
        await("the proposed name", () -> DataEntry.saveAsField.getString().equals(DataEntry.currentRoot + "t.bin"));
        assertTrue(stub.log.contains("HEAD /files.example/t.bin cookie=null range=null body="), stub.log.toString());

        fetch("http://www.files.example/t.bin", "c/t.bin", "Download");
        assertArrayEquals(data, downloaded("c/t.bin"));
        // Turned off through its command, as it was turned on.
        press(DataEntry.urlBox, "Turn off @Trick");
    }
}
