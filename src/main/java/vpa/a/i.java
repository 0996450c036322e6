/*
 * The worker: one shared screen that paints its status text, and the Runnable behind every
 * worker thread, acting on DataEntry.instance.taskType.
 */
package vpa.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class i extends Canvas implements Runnable, CommandListener {
    private static final String ABOUT = "aED-Dloader /n Version /ver/ /n"
            + " A download manager: it saves files from the web on the phone's memory.";
    /**
     * Task 1 shows this on a first run and task 12 on request; the tests wait for its first words
     * to know that start-up has finished.
     */
    private static final String HELP = "Enter an address and choose Next. /n"
            + " On the Options form name the file to save, under one of the phone's roots,"
            + " then choose Download, or Fetch HTML Source to read the page. /n"
            + " @Trick fetches every address through the @Trick Server. /n Version /ver/";

    /**
     * Task 20 appends the name, then "&password=" and the password, unencoded, and passes the
     * whole address through resolveUrl before fetching it.
     */
    private static final String PREMIUM_LOGIN = "http://rapidshare.com/cgi-bin/premiumzone.cgi?login=";
    /**
     * For each host download task: the marker that stands just before the direct link on the
     * host's page, and how the page gives the link ("u" URL-encoded, "x" in hex, "" as it is). The
     * link ends at the next quote.
     */
    private static final String[][] HOSTS = {
        {"8", "<form id=\"ff\" action=\"", ""},
        {"24", "kNO = \"", ""},
        {"26", "<a id=\"dlLink\" href=\"", ""},
        {"28", "<a class=\"download\" href=\"", ""},
        {"30", "downloadlink=\"", "u"},
        {"32", "<form method=\"post\" action=\"", ""},
        {"34", "id=\"downloadlink\" hex=\"", "x"},
        {"36", "<a class=\"file\" href=\"", ""},
        {"38", "\"video_url\": \"", "u"},
    };

    /** The status text that the worker screen paints. */
    public static String statusText = "";
    /** The RS premium account name and password that task 20 sends. */
    public static String loginName;
    public static String loginPassword;
    /** The open HTTP and file connections. */
    public static HttpConnection httpConnection;
    /**
     * Static, so every worker thread shares them; each call of open replaces httpConnection, and
     * download replaces fileConnection.
     */
    public static FileConnection fileConnection;

    public i() {
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
    }

    /**
     * Hands the bytes back as a String, unchanged.
     */
    public static String Handler1(byte[] bytes) {
        return new String(bytes);
    }

    /**
     * The task is read once, when run starts. An exception from any task is caught below, and its
     * toString, such as "java.io.IOException: 404 Not Found", becomes the text on this screen.
     */
    public void run() {
        DataEntry app = DataEntry.instance;
        try {
            switch (app.taskType) {
                case 1:
                    DataEntry.listRoots();
                    // Task 1 polls every 100 ms until DataEntry.urlBox is set, so the box it
                    // shows, or that Back on the help returns to, exists.
                    while (DataEntry.urlBox == null) {
                        Thread.sleep(100);
                    }
                    if (DataEntry.firstRun) {
                        show(HELP);
                    } else {
                        DataEntry.display.setCurrent(DataEntry.urlBox);
                    }
                    break;
                case 2:
                    download(DataEntry.resolveUrl(DataEntry.url));
                    break;
                case 4:
                    // Task 4 runs the MIDlet's own destroyApp before notifyDestroyed tells the
                    // platform that it has ended.
                    app.destroyApp(true);
                    app.notifyDestroyed();
                    break;
                case 6:
                    app.showHtml(fetchText(DataEntry.resolveUrl(DataEntry.url), ""));
                    DataEntry.display.setCurrent(DataEntry.htmlBox);
                    break;
                case 8:
                // These tasks share one path; each number matches the first column of a HOSTS row.
                case 24:
                case 26:
                case 28:
                case 30:
                case 32:
                case 34:
                case 36:
                case 38:
                    hostDownload(app.taskType);
                    break;
                case 10:
                    show(ABOUT);
                    break;
                case 12:
                    show(HELP);
                    break;
                case 20:
                    // The reply's first line becomes the status and its second the note; a reply
                    // with no newline makes answer[1] throw, and the catch shows that text
                    // instead.
                    String[] answer = DataEntry.split(fetchText(DataEntry.resolveUrl(
                            PREMIUM_LOGIN + loginName + "&password=" + loginPassword), ""), "\n");
                    DataEntry.premiumStatus = answer[0];
                    DataEntry.premiumNote = answer[1];
                    DataEntry.accountName = loginName;
                    DataEntry.accountPassword = loginPassword;
                    DataEntry.savePremium();
                    show(DataEntry.premiumStatus);
                    break;
            }
        } catch (Exception e) {
            show(e.toString());
        }
    }

    /**
     * Saves what the address answers in file:/// + saveFileName; with Auto Resume on, a file that
     * is there already asks only for the rest, which is appended.
     */
    private void download(String address) throws IOException {
        String post = DataEntry.postField.getString();
        fileConnection = (FileConnection) Connector.open("file:///" + DataEntry.saveFileName);
        long done = 0;
        // A missing file is created and written from 0. An existing file with Auto Resume on
        // resumes at its size. An existing file without Auto Resume keeps done at 0, so truncate
        // below empties it.
        if (!fileConnection.exists()) {
            fileConnection.create();
        } else if (DataEntry.autoResume) {
            done = fileConnection.fileSize();
        }
        open(address, DataEntry.cookiesField.getString());
        if (done > 0) {
            // Example: 1500 bytes on disk send "Range: bytes=1500-", which asks for byte 1500 to
            // the end.
            httpConnection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        // Any Post text turns the request into a POST whose body is that text's bytes, written
        // before the response code is read.
        if (post.length() > 0) {
            httpConnection.setRequestMethod(HttpConnection.POST);
            OutputStream body = httpConnection.openOutputStream();
            body.write(post.getBytes());
            body.close();
        }
        int code = httpConnection.getResponseCode();
        if (code != HttpConnection.HTTP_OK && code != HttpConnection.HTTP_PARTIAL) {
            throw new IOException(code + " " + httpConnection.getResponseMessage());
        }
        // A 200 reply carries the whole file even when a range was asked for, so writing restarts
        // at 0.
        if (code == HttpConnection.HTTP_OK) {
            done = 0;
        }
        // This drops anything past done: after a 206 at 1500 the first 1500 bytes stay, and after
        // a 200 the file is emptied.
        fileConnection.truncate(done);
        InputStream in = httpConnection.openInputStream();
        OutputStream out = fileConnection.openOutputStream(done);
        // bufferSize counts kilobytes: 5 gives a 5120-byte buffer, 1 gives 1024.
        byte[] buffer = new byte[DataEntry.bufferSize * 1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            done += n;
            // The status text only repaints this screen without switching to it; the last text is
            // the total, as in "5000 bytes done".
            status(done + " bytes done");
        }
        out.close();
        in.close();
        httpConnection.close();
        fileConnection.close();
        DataEntry.instance.playAlert();
        DataEntry.instance.dwldListing.append(DataEntry.saveFileName, null);
        DataEntry.display.setCurrent(DataEntry.instance.dwldListing);
    }

    /**
     * Reads the host's page at the address entered, and downloads the direct link that follows
     * this task's marker; Rapidshare is asked with the stored premium account.
     */
    private void hostDownload(int task) throws IOException {
        String cookie = "";
        // Only task 8 sends a cookie, and only when an account is stored: name me and password pw
        // give "user=me-pw".
        if (task == 8 && DataEntry.accountName != null) {
            cookie = "user=" + DataEntry.accountName + "-" + DataEntry.accountPassword;
        }
        String page = fetchText(DataEntry.resolveUrl(DataEntry.url), cookie);
        for (int n = 0; n < HOSTS.length; n++) {
            if (Integer.parseInt(HOSTS[n][0]) == task) {
                int at = page.indexOf(HOSTS[n][1]);
                if (at == -1) {
                    throw new IOException("No download link on the page");
                }
                at += HOSTS[n][1].length();
                String link = page.substring(at, page.indexOf('"', at));
                // Rows marked "u" are URL-decoded and rows marked "x" are hex-decoded by
                // DataEntry; rows with "" keep the link as found.
                if (HOSTS[n][2].equals("u")) {
                    link = DataEntry.urlDecode(link);
                } else if (HOSTS[n][2].equals("x")) {
                    link = DataEntry.hexDecode(link);
                }
                download(DataEntry.resolveUrl(link));
            }
        }
    }

    /**
     * Opens the address as httpConnection, with a Cookie header when cookie has text.
     */
    private static void open(String address, String cookie) throws IOException {
        httpConnection = (HttpConnection) Connector.open(address);
        if (cookie.length() > 0) {
            httpConnection.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Reads the whole body one byte at a time until -1 and decodes it with the default encoding;
     * an empty body gives an empty string.
     */
    private static String fetchText(String address, String cookie) throws IOException {
        open(address, cookie);
        InputStream in = httpConnection.openInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            text.write(c);
        }
        in.close();
        httpConnection.close();
        return new String(text.toByteArray());
    }

    private void show(String status) {
        // show switches to this screen and then sets the text; status alone, as used during a
        // download, only repaints.
        DataEntry.display.setCurrent(this);
        status(status);
    }

    private void status(String status) {
        statusText = status;
        repaint();
    }

    /**
     * Clears to white, then draws the wrapped lines in black from the top, each one font height
     * below the last.
     */
    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        String[] lines = DataEntry.wrapText(statusText, getWidth(), font);
        for (int n = 0; n < lines.length; n++) {
            g.drawString(lines[n], 0, n * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Back always returns to the URL box, whichever screen led here.
        DataEntry.display.setCurrent(DataEntry.urlBox);
    }
}
