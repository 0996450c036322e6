/*
 * Tests the host download tasks and the RS premium login, with @Trick on and pointed at a local
 * file server, so each page and link address reaches that server as a path. The class shares one
 * emulator and server, set up once before all tests.
 */
package vpa.a;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vpa.a.Emulator.await;
import static vpa.a.Emulator.current;
import static vpa.a.Emulator.downloaded;
import static vpa.a.Emulator.fetch;
import static vpa.a.Emulator.field;
import static vpa.a.Emulator.press;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Host downloads and the RS premium login, with @Trick on and pointed at the stand-in server. */
class HostTest {
    static Emulator.Stub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new Emulator.Stub(new File("target/www-host"));
        Emulator.start();
        await("the help text", () -> i.statusText.startsWith("Enter an address"));
        // Field 5 is the @Trick Server; every address in this class is sent through it.
        field(5).setString("127.0.0.1:" + stub.port + "/");
        press(DataEntry.urlBox, "Turn on @Trick");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void eachHostGivesItsDirectLink() throws Exception {
        String[] addresses = {"http://rapidshare.com/files/1/h8.bin", "http://www.mediafire.com/?h24.bin",
            "http://www.4shared.com/file/h26.bin", "http://www.plunder.com/h28.bin", "http://www.ziddu.com/download/h30.bin",
            "http://load.to/?h32.bin", "http://www.megaupload.com/?d=h34.bin", "http://www.adrive.com/public/h36.bin",
            "http://www.youtube.com/watch?v=h38.bin"};
        for (int n = 0; n < addresses.length; n++) {
            // The file name runs from the last 'h' to the end, giving h8.bin through h38.bin, one
            // per address.
            String name = addresses[n].substring(addresses[n].lastIndexOf('h'));
            // Sizes 1000 to 1008 give each file different bytes, so a link that named the wrong
            // file would fail the compare.
            byte[] data = stub.serve(name, 1000 + n);
            fetch(addresses[n], "c/" + name, "Download");
            assertArrayEquals(data, downloaded("c/" + name), name);
        }
    }

    @Test
    void aPageWithoutTheMarkerShowsAnError() throws Exception {
        // A page under a host's path that lacks that host's marker makes hostDownload throw.
        Files.createDirectories(new File(stub.dir, "rapidshare.com/files/2").toPath());
        Files.write(new File(stub.dir, "rapidshare.com/files/2/plain.html").toPath(), "<html></html>".getBytes());
        fetch("http://rapidshare.com/files/2/plain.html", "c/plain.html", "Download");
        await("the error", () -> current() instanceof i && i.statusText.equals("java.io.IOException: No download link on the page"));
    }

    @Test
    void premiumLoginIsStoredAndSentToRapidshare() throws Exception {
        // Set directly so that the login request also goes to the server.
        DataEntry.trickServer = "127.0.0.1:" + stub.port + "/";
        press(DataEntry.mainForm, "RS Premium Account");
        await("the account form", () -> "RS Premium Account".equals(current().getTitle()));
        Form form = (Form) current();
        ((TextField) form.get(0)).setString("me");
        ((TextField) form.get(1)).setString("pw");
        press(form, "Next");
        await("the premium status", () -> current() instanceof i && i.statusText.equals("Premium account me: active"));
        assertEquals("Stand-in login: no password is checked", DataEntry.premiumNote);
        // The name and password are records 3 and 4 of PremiumAccount.
        assertEquals("me", ExitTest.record("PremiumAccount", 3));
        assertEquals("pw", ExitTest.record("PremiumAccount", 4));

        stub.serve("p.bin", 10);
        fetch("http://rapidshare.com/files/3/p.bin", "c/p.bin", "Download");
        downloaded("c/p.bin");
        // The stored account then goes with the host's page request as the cookie user=me-pw.
        assertTrue(stub.log.contains("GET /rapidshare.com/files/3/p.bin cookie=user=me-pw range=null body="), stub.log.toString());

        // Port 1 refuses the connection, so the login fails and its exception text is shown.
        DataEntry.trickServer = "127.0.0.1:1/";
        press(DataEntry.mainForm, "RS Premium Account");
        await("the account form", () -> "RS Premium Account".equals(current().getTitle()));
        press(current(), "Next");
        await("the failure", () -> i.statusText.startsWith("java.net.ConnectException"));
    }
}
