package vpa.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** How resolveUrl routes an address through the @Trick server: once, never twice. */
class ResolveUrlTest {
    @Test
    void routesOnceThroughTheServer() {
        DataEntry.trickOn = true;
        DataEntry.trickServer = "127.0.0.1:8080/";
        assertEquals("http://127.0.0.1:8080/www.mediafire.com/?a.bin", DataEntry.resolveUrl("http://www.mediafire.com/?a.bin"));
        assertEquals("http://127.0.0.1:8080/www.4shared.com/a.bin", DataEntry.resolveUrl("www.4shared.com/a.bin"));
        assertEquals("http://127.0.0.1:8080/files.example/a.bin", DataEntry.resolveUrl("http://www.files.example/a.bin"));
        assertEquals("http://127.0.0.1:8080/files.example/a.bin", DataEntry.resolveUrl(" http://files.example/a.bin "));
        assertEquals("http://127.0.0.1:8080/files.example/a.bin", DataEntry.resolveUrl("www.files.example/a.bin"));
        assertEquals("http://127.0.0.1:8080/files.example/a%20b.bin", DataEntry.resolveUrl("files.example/a b.bin"));
        // An address already on the server is left as it is, not routed a second time.
        assertEquals("http://127.0.0.1:8080/a.bin", DataEntry.resolveUrl("http://127.0.0.1:8080/a.bin"));

        DataEntry.trickOn = false;
        assertEquals("http://www.mediafire.com/?a.bin", DataEntry.resolveUrl("www.mediafire.com/?a.bin"));
    }
}
