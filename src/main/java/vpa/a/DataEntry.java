/*
 * Runs a download-manager MIDlet whose setup builds a URL entry box, an options form, a history
 * list and a premium-account form, then loads their initial values from several record stores.
 * User commands are routed through commandAction, which mostly chooses a numeric taskType and
 * starts a fresh thread over the one shared workerTask, or starts a fetch task over the address
 * that resolveUrl rewrites. Settings, the last address and the history are written back to record
 * stores in a fixed record order that the private loaders read back by record number, so each
 * writer and its loader must change together. Static string helpers split, decode and wrap text
 * for the rest of the program.
 */
package vpa.a;

import a.t;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class DataEntry extends t implements CommandListener, HandlerUIIFace {
    /**
     * The MIDlet's Display, obtained once startPoint first runs; every screen switch in this class
     * goes through it.
     */
    public static Display display;

    // ── Fields ─────────────────────────────────────────────────────────────
    private static boolean started = false;
    /**
     * Set to true on first setup and never cleared in this class.
     */
    public static boolean running;
    /**
     * Version string read back from the "Settings" store by loadSettings(); an empty value or one
     * that differs from version marks a first run.
     */
    public static String savedVersion = "";
    /**
     * True when the stored version was missing or differed, which also makes startPoint rewrite
     * the stored version via saveSettings().
     */
    public static boolean firstRun;
    private FetchTask fetchTask;

    /**
     * Accumulates every file-system root as "'root', " text; canSaveTo searches it, so it stays
     * empty and refuses all names until listRoots has run.
     */
    public static String allowedRoots = "";
    public static String currentRoot;
    private static Enumeration roots;

    /**
     * Chosen before each new worker thread over workerTask is started; commandAction uses 1, 2, 4,
     * 6, 10, 12, 20 and the even values 8 to 38 for host-specific downloads.
     */
    public int taskType;

    public static String saveFileName = "";
    public static String url = "";
    public static boolean useCookies = false;
    public static boolean trickOn = false;
    public static boolean autoResume = true;
    public static String trickServer = "";
    /**
     * Accepted range is 1 to 10000; out-of-range or non-numeric input falls back to this default
     * of 5.
     */
    public static int bufferSize = 5;

    private String[] contentTypes;
    /**
     * True only if the media Manager lists "image/gif" among its supported content types.
     */
    public static boolean gifSupported;

    /**
     * Premium status, note, account name and password are persisted as records 1 to 4 of
     * "PremiumAccount", in this order.
     */
    public static String premiumStatus;
    public static String premiumNote;
    public static String accountName;
    public static String accountPassword;

    // ── UI forms ───────────────────────────────────────────────────────────
    public static Form mainForm;
    public static List historyList;
    public static TextBox urlBox;
    public static TextField cookiesField;
    public static TextField postField;
    public static TextBox htmlBox;
    public static TextField saveAsField;
    private static Form accountForm;
    private static TextField accountNameField;
    private static TextField passwordField;
    private static TextField bufferField;
    private static ChoiceGroup optionsGroup;
    private static TextField serverField;

    // ── Threads ────────────────────────────────────────────────────────────
    private Thread worker;

    // ── Commands ───────────────────────────────────────────────────────────
    private static Command exitCommand;
    private static Command backCommand;
    private static Command nextCommand;
    private static Command historyCommand;
    private static Command fetchHtmlCommand;
    private static Command downloadCommand;
    private static Command premiumCommand;
    private static Command removeCommand;
    private static Command clearCommand;
    private static Command aboutCommand;
    private static Command helpCommand;
    private static Command trickOffCommand;
    private static Command checkUpdatesCommand;
    private static Command trickOnCommand;
    /**
     * One Runnable shared by every worker thread, and also the screen shown while a task runs; the
     * constructor and destroyApp null it.
     */
    private static i workerTask;

    /**
     * Set by startPoint so static code and the check at the end of startPoint can reach the
     * running MIDlet.
     */
    public static DataEntry instance;
    public static String version;
    HandlerUI handlerUI;
    DwldListing dwldListing;

    // ── Constructor ────────────────────────────────────────────────────────
    public DataEntry() {
        // version is filled from the descriptor's "MIDlet-Version" entry; startPoint compares it
        // with savedVersion.
        super(-6, 0);
        version = getAppProperty("MIDlet-Version");
        i.httpConnection = null;
        i.fileConnection = null;
        workerTask = null;
        premiumStatus = null;
        premiumNote = null;
    }

    /**
     * The started flag limits the UI and store setup to the first call, while the descriptor check
     * after the guarded block runs on every call.
     */
    public void startPoint() {
        if (!started) {
            started = true;
            running = true;
            display = Display.getDisplay(this);
            instance = this;

            // The worker screen is shown and its thread started with taskType 1 before the rest of
            // the UI exists, so the user sees it during setup.
            workerTask = new i();
            display.setCurrent(workerTask);
            taskType = 1;
            worker = new Thread(workerTask);
            worker.start();

            // Create commands
            exitCommand          = new Command("Exit",               Command.EXIT, 2);
            backCommand          = new Command("Back",               Command.BACK, 2);
            nextCommand          = new Command("Next",               Command.OK, 1);
            historyCommand       = new Command("History",            Command.OK, 1);
            fetchHtmlCommand     = new Command("Fetch HTML Source",  Command.OK, 1);
            downloadCommand      = new Command("Download",           Command.OK, 1);
            premiumCommand       = new Command("RS Premium Account", Command.OK, 1);
            removeCommand        = new Command("Remove",             Command.OK, 1);
            clearCommand         = new Command("Clear",              Command.OK, 1);
            aboutCommand         = new Command("About",              Command.OK, 1);
            helpCommand          = new Command("Help",               Command.OK, 1);
            trickOffCommand      = new Command("Turn off @Trick",    Command.OK, 1);
            trickOnCommand       = new Command("Turn on @Trick",     Command.OK, 1);
            checkUpdatesCommand  = new Command("Check Updates",      Command.OK, 1);

            // The list must exist before loadHistory() runs because it appends stored history
            // entries to it.
            historyList = new List("Download History", List.IMPLICIT);
            historyList.addCommand(downloadCommand);
            historyList.addCommand(removeCommand);
            historyList.addCommand(clearCommand);
            historyList.addCommand(backCommand);
            historyList.setCommandListener(this);

            // Loads the last address and options, then history, premium data and the saved
            // version; the fields built below take their initial text from these loaded statics.
            loadLastUrl();
            loadHistory();
            loadPremium();
            loadSettings();

            // An empty or differing stored version both lead to firstRun and a rewrite of the
            // "Settings" store with the current version.
            if (savedVersion.equals("") || !savedVersion.equals(version)) {
                firstRun = true;
                saveSettings();
            } else {
                firstRun = false;
            }

            // Falls back to the default start address when the "LastURL" store was absent or held
            // an empty address.
            if (url == null) url = "http://downloader.example/";
            if (url.equals("")) url = "http://downloader.example/";
            if (saveFileName == null) saveFileName = "";
            if (trickServer == null || trickServer.length() == 0) trickServer = "";

            saveAsField   = new TextField("Save File As:", saveFileName, 100, TextField.ANY);
            cookiesField  = new TextField("Cookies", "", 255, TextField.ANY);
            postField     = new TextField("Post", "", 255, TextField.ANY);
            // The URL and NUMERIC constraints limit what the user can type; the buffer value is
            // still range-checked on use.
            serverField   = new TextField("@ Trick Server", trickServer, 32, TextField.URL);
            bufferField   = new TextField("Buffer Size (1 - 10000)", Integer.toString(bufferSize), 5, TextField.NUMERIC);

            // A MULTIPLE choice group with one "Auto Resume" box, preset from the loaded autoResume
            // flag.
            optionsGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"Auto Resume"}, new Image[]{loadImage("g")});
            optionsGroup.setSelectedFlags(new boolean[]{autoResume});

            mainForm = new Form("aED-Dloader");
            mainForm.addCommand(backCommand);
            mainForm.addCommand(downloadCommand);
            mainForm.addCommand(fetchHtmlCommand);
            mainForm.addCommand(premiumCommand);
            mainForm.addCommand(aboutCommand);
            mainForm.addCommand(helpCommand);
            mainForm.setCommandListener(this);
            mainForm.append(saveAsField);
            mainForm.append(bufferField);
            mainForm.append(optionsGroup);
            mainForm.append(cookiesField);
            mainForm.append(postField);
            mainForm.append(serverField);

            urlBox = new TextBox("Enter URL", url,
                    500, TextField.ANY);
            urlBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            urlBox.addCommand(exitCommand);
            urlBox.addCommand(nextCommand);
            urlBox.addCommand(clearCommand);
            urlBox.addCommand(historyCommand);
            // Only one of the two trick commands is on the URL box at a time; commandAction swaps
            // them when either is chosen.
            if (trickOn) {
                urlBox.addCommand(trickOffCommand);
            } else {
                urlBox.addCommand(trickOnCommand);
            }
            urlBox.addCommand(checkUpdatesCommand);
            // Two separate "Trick Menu" command objects are added; commandAction recognises them
            // by label because neither is kept in a field.
            mainForm.addCommand(new Command("Trick Menu", Command.ITEM, 2));
            urlBox.addCommand(new Command("Trick Menu", Command.ITEM, 2));
            urlBox.setCommandListener(this);

            dwldListing = new DwldListing(urlBox, Display.getDisplay(this), this, true);

            // Scans the platform content types once to set gifSupported.
            contentTypes = Manager.getSupportedContentTypes(null);
            boolean hasGif = false;
            for (int ci = 0; ci < contentTypes.length; ci++) {
                if (contentTypes[ci].equals("image/gif")) hasGif = true;
            }
            gifSupported = hasGif;
        }

        // Compares decoded values with the application descriptor and exits on a mismatch
        byte[] expectedKeyBytes = {97, 56, 60, 33, 54, 30, 52, 80, 86, 100, 95, 93, 114, 72, 65};
        // Both descriptor values must equal the decoded string; the second value is cut to the
        // decoded length first, and either mismatch ends the MIDlet.
        String expectedKey = i.Handler1(expectedKeyBytes);
        byte[] nameKeyBytes = {77, 60, 60, 89, 101, 98, 25, 61, 73, 109, 88};
        String nameKey = i.Handler1(nameKeyBytes);
        String retrievedKey   = instance.$e(nameKey, -6, 0);
        String retrievedKey1  = instance.$e(i.Handler1("M<<Yeb".getBytes()) + "-1", -6, 0)
                                    .substring(0, expectedKeyBytes.length);
        if (!expectedKey.equals(retrievedKey) || !expectedKey.equals(retrievedKey1)) {
            a.h.out.println(i.Handler1("P\\jNcg".getBytes()));
            instance.notifyDestroyed();
        }
    }

    /**
     * Sizes the box to the whole text first; if that fails, a 1024-character box holds a
     * 26-character prefix plus at most 998 characters, which is exactly 1024. The caller must
     * still make htmlBox current.
     */
    public final void showHtml(String html) {
        if (htmlBox == null) {
            htmlBox = new TextBox("HTML Codes", null, 1024, TextField.ANY);
        }
        try {
            htmlBox.setMaxSize(html.length());
            htmlBox.setString(html);
        } catch (Exception e) {
            htmlBox.setMaxSize(1024);
            htmlBox.setString("ERROR HEAPSIZE OVERFLOW : " + html.substring(0, Math.min(998, html.length())));
        }
        htmlBox.addCommand(backCommand);
        htmlBox.setCommandListener(this);
    }

    public void pauseApp() {
        // Only updates the status text in the shared worker class; no task is stopped here.
        i.statusText = "Paused...";
    }

    public void destroyApp(boolean unconditional) {
        // Persists the listing, history and last address before dropping the worker references,
        // since these values live only in memory until written.
        dwldListing.SaveRms();
        saveHistory();
        saveLastUrl();
        i.fileConnection = null;
        i.httpConnection = null;
        workerTask = null;
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command.getLabel()=="Trick Menu"){HandlerUI.showMe();return;}
        // The first if-chain and the second are evaluated one after the other; each command and
        // screen pair matches a branch in only one of them, so at most one action runs per call.
        try {
            if (command == checkUpdatesCommand) {
                display.setCurrent(new Alert(null,
                        "Please visit http://downloader.example for more info! Auto-update will be implemented soon!",
                        null, AlertType.ERROR));
            } else if (command == exitCommand && displayable == urlBox) {
                // Exit is not immediate: it runs taskType 4 on a new worker thread and shows the
                // worker screen.
                taskType = 4;
                worker = new Thread(workerTask);
                worker.start();
                display.setCurrent(workerTask);
            } else if (command == trickOnCommand) {
                urlBox.removeCommand(trickOnCommand);
                urlBox.addCommand(trickOffCommand);
                trickOn = true;
            } else if (command == premiumCommand) {
                showPremium();
            } else if (command == backCommand && displayable == accountForm) {
                display.setCurrent(mainForm);
                clearPremiumFields();
            } else if (command == clearCommand && displayable == accountForm) {
                display.setCurrent(mainForm);
                clearPremium();
            } else if (command == clearCommand && displayable == urlBox) {
                urlBox.setString("");
            } else if (command == nextCommand && displayable == accountForm) {
                // The entered name and password are copied into the worker class before the thread
                // starts, so the worker can read them.
                taskType = 20;
                worker = new Thread(workerTask);
                display.setCurrent(workerTask);
                i.loginName = accountNameField.getString();
                i.loginPassword = passwordField.getString();
                worker.start();
                worker.setPriority(Thread.MIN_PRIORITY);
            }

            if (command == trickOffCommand) {
                urlBox.removeCommand(trickOffCommand);
                urlBox.addCommand(trickOnCommand);
                trickOn = false;
            } else if (command == historyCommand) {
                display.setCurrent(historyList);
            } else if (command == clearCommand && displayable == historyList) {
                historyList.deleteAll();
            } else if (command == removeCommand) {
                removeSelectedHistory();
            } else if (command == downloadCommand && displayable == historyList) {
                // Copies the selected history entry into the URL box; the user still has to choose
                // Next, which stores it in url.
                if (historyList.size() > 0) {
                    int sel = historyList.getSelectedIndex();
                    urlBox.setString(historyList.getString(sel));
                }
                display.setCurrent(urlBox);
            } else if (command == nextCommand && displayable == urlBox) {
                // An empty address shows an error and returns to the URL box; otherwise a new
                // FetchTask fetches the rewritten address on its own thread and is shown as the
                // current screen.
                url = urlBox.getString();
                if (url.equals("")) {
                    display.setCurrent(new Alert(null, "Please Enter a valid URL!", null, AlertType.ERROR), urlBox);
                } else {
                    fetchTask = new FetchTask(resolveUrl(url));
                    Thread fetchThread = new Thread(fetchTask);
                    display.setCurrent(fetchTask);
                    fetchThread.start();
                }
            } else if (command == backCommand && (displayable == mainForm || displayable == historyList || displayable == htmlBox)) {
                display.setCurrent(urlBox);
            } else if ((command == fetchHtmlCommand || command == downloadCommand) && displayable == mainForm) {
                // Form values are read in order and bufferSize is parsed last, so a
                // NumberFormatException keeps the other values and only resets the buffer to 5;
                // "0" parses but fails the range check below and also becomes 5.
                try {
                    saveFileName = saveAsField.getString();
                    autoResume   = optionsGroup.isSelected(0);
                    trickServer  = serverField.getString();
                    bufferSize   = Integer.parseInt(bufferField.getString());
                } catch (NumberFormatException nfe) {
                    bufferSize = 5;
                    bufferField.setString(Integer.toString(bufferSize));
                }
                if (bufferSize > 10000 || bufferSize < 1) {
                    bufferSize = 5;
                    bufferField.setString(Integer.toString(bufferSize));
                }
                // An empty filename is refused first; otherwise the name must start with a known
                // root, and only then is the address added to history and saved.
                if (saveFileName.equals("")) {
                    display.setCurrent(new Alert(null, "Please Enter a valid filename!", null, AlertType.ERROR));
                } else if (canSaveTo(saveFileName.toLowerCase())) {
                    addHistory(urlBox.getString());
                    saveLastUrl();
                    if (command == downloadCommand) {
                        // The download task number comes from the address stored at Next, not the
                        // current box text: the first matching host pattern picks an even code
                        // from 8 to 38, and any other address uses 2.
                        if      (url.indexOf("rapidshare.com/files/") != -1) taskType = 8;
                        else if (url.indexOf("www.mediafire.com/")    != -1) taskType = 24;
                        else if (url.indexOf("www.4shared.com/")      != -1) taskType = 26;
                        else if (url.indexOf("www.plunder.com/")      != -1) taskType = 28;
                        else if (url.indexOf("www.ziddu.com/")        != -1) taskType = 30;
                        else if (url.indexOf("load.to/?")             != -1) taskType = 32;
                        else if (url.indexOf("megaupload.com/?")      != -1) taskType = 34;
                        else if (url.indexOf("adrive.com/")           != -1) taskType = 36;
                        else if (url.indexOf("youtube.com/")          != -1) taskType = 38;
                        else taskType = 2;
                    } else if (command == fetchHtmlCommand) {
                        taskType = 6;
                    }
                    worker = new Thread(workerTask);
                    display.setCurrent(workerTask);
                    worker.start();
                    worker.setPriority(Thread.MIN_PRIORITY);
                } else {
                    display.setCurrent(new Alert(null,
                            "You can only save in " + allowedRoots + " just try what works  for you!",
                            null, AlertType.ERROR));
                }
            } else if (command == aboutCommand) {
                taskType = 10;
                worker = new Thread(workerTask);
                worker.start();
                display.setCurrent(workerTask);
            } else if (command == helpCommand) {
                taskType = 12;
                worker = new Thread(workerTask);
                worker.start();
                display.setCurrent(workerTask);
            }
        } catch (Exception e) {
            // Any exception from a branch is shown as an alert with its text instead of ending the
            // MIDlet.
            display.setCurrent(new Alert(null, "Error Key:" + e.toString(), null, AlertType.ERROR));
        }
    }

    /**
     * Writes one value per record so record IDs 1 to 4 line up with what loadPremium() reads; the
     * buffer is reset between values so each record holds only its own value.
     */
    public static void savePremium() {
        RecordStore rs = null;
        try { RecordStore.deleteRecordStore("PremiumAccount"); } catch (Exception e) { /* not yet present – fine */ }
        try {
            rs = RecordStore.openRecordStore("PremiumAccount", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            das.writeUTF(premiumStatus);      das.flush();
            byte[] data = bas.toByteArray(); rs.addRecord(data, 0, data.length); bas.reset();
            das.writeUTF(premiumNote);        das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeUTF(i.loginName);        das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeUTF(i.loginPassword);    das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Seven records in a fixed order: address, filename, three flags, trick server, buffer size;
     * loadLastUrl() reads them back by IDs 1 to 7 with matching types.
     */
    public static void saveLastUrl() {
        RecordStore rs = null;
        try { RecordStore.deleteRecordStore("LastURL"); } catch (Exception e) { /* not yet present – fine */ }
        try {
            rs = RecordStore.openRecordStore("LastURL", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            das.writeUTF(urlBox.getString()); das.flush();
            byte[] data = bas.toByteArray(); rs.addRecord(data, 0, data.length); bas.reset();
            das.writeUTF(saveFileName);       das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeBoolean(useCookies);     das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeBoolean(trickOn);        das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeBoolean(autoResume);     das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeUTF(trickServer);        das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length); bas.reset();
            das.writeInt(bufferSize);         das.flush();
            data = bas.toByteArray();         rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * The buffer is reset at the start of each pass so every record holds one entry; record order
     * follows list order, which loadHistory() restores.
     */
    public static void saveHistory() {
        RecordStore rs = null;
        try { RecordStore.deleteRecordStore("HistoryURL"); } catch (Exception e) { /* not yet present – fine */ }
        try {
            rs = RecordStore.openRecordStore("HistoryURL", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            for (int i = 0; i < historyList.size(); i++) {
                bas.reset();
                das.writeUTF(historyList.getString(i)); das.flush();
                byte[] data = bas.toByteArray(); rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Reads records 1 to 4 of "PremiumAccount" into the premium statics; a missing store or record
     * leaves the remaining values as they were.
     */
    private static void loadPremium() {
        try {
            RecordStore rs = RecordStore.openRecordStore("PremiumAccount", false);
            RecordReader ds = new RecordReader(rs);
            ds.load(1);
            premiumStatus  = ds.readUTF();
            ds.load(2);
            premiumNote    = ds.readUTF();
            ds.load(3);
            accountName    = ds.readUTF();
            ds.load(4);
            accountPassword = ds.readUTF();
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Record IDs and value types must match saveLastUrl; record 7 is the int buffer size. Any
     * failure stops reading and keeps the defaults for the values not yet read.
     */
    private static void loadLastUrl() {
        try {
            RecordStore rs = RecordStore.openRecordStore("LastURL", false);
            RecordReader ds = new RecordReader(rs);
            ds.load(1); url         = ds.readUTF();
            ds.load(2); saveFileName = ds.readUTF();
            ds.load(3); useCookies   = ds.readBoolean();
            ds.load(4); trickOn      = ds.readBoolean();
            ds.load(5); autoResume   = ds.readBoolean();
            ds.load(6); trickServer  = ds.readUTF();
            ds.load(7); bufferSize   = ds.readInt();
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Stores the current version as the single record that loadSettings() reads back.
     */
    private static void saveSettings() {
        RecordStore rs = null;
        try { RecordStore.deleteRecordStore("Settings"); } catch (Exception e) { /* not yet present – fine */ }
        try {
            rs = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            das.writeUTF(version); das.flush();
            byte[] data = bas.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Leaves savedVersion empty when the store is missing, which startPoint treats as a first run.
     */
    private static void loadSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Settings", false);
            RecordReader ds = new RecordReader(rs);
            ds.load(1);
            savedVersion = ds.readUTF();
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * The counter is raised before each read, so records 1 through getNumRecords are appended in
     * order to historyList, which must already exist.
     */
    private static void loadHistory() {
        try {
            RecordStore rs = RecordStore.openRecordStore("HistoryURL", false);
            RecordReader ds = new RecordReader(rs);
            for (int i = 0; i < rs.getNumRecords(); ) {
                i++;
                ds.load(i);
                historyList.append(ds.readUTF(), null);
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Expects an even-length string of hex pairs, each at most 7F since Byte.parseByte is used;
     * "4142" gives "AB". Null gives null.
     */
    public static String hexDecode(String s) {
        if (s != null) {
            StringBuffer sb = new StringBuffer();
            for (int n = 0; n < s.length(); n += 2) {
                sb.append((char) Byte.parseByte(s.substring(n, n + 2), 16));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Replaces each "%XX" with one character and copies other text as is; "a%20b" gives "a b".
     * Plus signs stay unchanged and each pair must be at most 7F.
     */
    public static String urlDecode(String s) {
        if (s != null) {
            StringBuffer sb = new StringBuffer();
            for (int pos = s.indexOf('%'); pos != -1; pos = s.indexOf('%')) {
                String prefix = s.substring(0, pos);
                String hex    = s.substring(pos + 1, pos + 3);
                String rest   = s.substring(pos + 3, s.length());
                sb.append(prefix).append((char) Byte.parseByte(hex, 16));
                s = rest;
            }
            sb.append(s);
            return sb.toString();
        }
        return null;
    }

    /**
     * Loads "/res/" plus the name, so "g" becomes "/res/g"; returns null when loading throws an
     * IOException.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/res/" + name);
        } catch (IOException e) {
        }
        return img;
    }

    /**
     * Appends the address only if no entry has exactly the same text, so history holds no
     * duplicates.
     */
    private static void addHistory(String url) {
        int foundAt = -1;
        for (int idx = 0; idx < historyList.size() && foundAt == -1; idx++) {
            if (historyList.getString(idx).equals(url)) foundAt = idx;
        }
        if (foundAt == -1) historyList.append(url, null);
    }

    /**
     * Does nothing on an empty list; otherwise deletes the highlighted entry.
     */
    private static void removeSelectedHistory() {
        if (historyList.size() > 0) {
            int sel = historyList.getSelectedIndex();
            historyList.delete(sel);
        }
    }

    /**
     * Builds a new account form on each call, prefilled from the loaded account name and password,
     * and shows it.
     */
    private void showPremium() {
        clearPremiumFields();
        accountNameField = new TextField("Account name:", accountName, 100, TextField.ANY);
        passwordField    = new TextField("Password:", accountPassword, 100, TextField.ANY);
        accountNameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        accountForm = new Form("RS Premium Account");
        accountForm.append(accountNameField);
        accountForm.append(passwordField);
        accountForm.addCommand(backCommand);
        accountForm.addCommand(nextCommand);
        accountForm.addCommand(clearCommand);
        accountForm.setCommandListener(this);
        display.setCurrent(accountForm);
    }

    private static void clearPremiumFields() {
        accountNameField = null;
        passwordField    = null;
        accountForm      = null;
    }

    /**
     * Deletes the stored premium data, ignoring a missing store, then clears both the form
     * references and the in-memory values.
     */
    public static void clearPremium() {
        try {
            RecordStore.deleteRecordStore("PremiumAccount");
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
        clearPremiumFields();
        premiumStatus = null;
        premiumNote   = null;
        accountName   = null;
        accountPassword = null;
    }

    /**
     * Each call appends every root again; on a permission or other error, the message is put in
     * the worker status text and allowedRoots keeps what was added so far.
     */
    public static void listRoots() {
        try {
            roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                currentRoot  = (String) roots.nextElement();
                allowedRoots = allowedRoots + "'" + currentRoot + "', ";
            }
        } catch (SecurityException e) {
            i.statusText = "Security settings error! - " + e.toString()
                    + " [For N70 users it can be found in Tools>AppManager>Suite Settings]"
                    + " [For other phones just highlight the icon and select Options>Permissions]"
                    + " Make sure to set them to Ask Everytime!";
        } catch (Exception e) {
            i.statusText = "Unknown error or your phone is not JSR75 compliant! - " + e.toString();
        }
    }

    /**
     * Accepts only names longer than three characters whose first two characters occur in the
     * lowercase root list; with root "E:/" listed, "e:/a.mp3" gives prefix "e:" and passes.
     */
    private static boolean canSaveTo(String name) {
        try {
            if (name.length() > 3) {
                String prefix = name.substring(0, 2);
                return allowedRoots.toLowerCase().indexOf(prefix) != -1;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static String resolveUrl(String u) {
        String result = u.trim();

        // Addresses that already contain the server are left alone, so a rewritten address is not
        // rewritten again.
        if (trickOn && result.toLowerCase().indexOf(trickServer) == -1) {
            // host-specific re-routing
            if (result.toLowerCase().startsWith("http://www.mediafire.com/")   ||
                result.toLowerCase().startsWith("http://www.4shared.com/")     ||
                result.toLowerCase().startsWith("http://www.plunder.com/")     ||
                result.toLowerCase().startsWith("http://www.ziddu.com/")       ||
                result.toLowerCase().startsWith("http://www.mobilemo.com/")    ||
                result.toLowerCase().startsWith("http://www.adrive.com/")) {
                result = trickServer + result.substring(7);
            // otherwise mirrored hosts given without http:// keep their www.
            } else if (result.toLowerCase().startsWith("www.mediafire.com/")  ||
                result.toLowerCase().startsWith("www.4shared.com/")    ||
                result.toLowerCase().startsWith("www.plunder.com/")    ||
                result.toLowerCase().startsWith("www.ziddu.com/")      ||
                result.toLowerCase().startsWith("www.adrive.com/")) {
                result = trickServer + result;
            } else if (result.toLowerCase().startsWith("http://www.")) {
                result = trickServer + result.substring(11);
            } else if (result.toLowerCase().startsWith("http://")) {
                result = trickServer + result.substring(7);
            } else if (result.toLowerCase().startsWith("www.")) {
                result = trickServer + result.substring(4);
            } else {
                result = trickServer + result;
            }
        }
        if (!result.toLowerCase().startsWith("http://")) {
            result = "http://" + result;
        }
        return encodeSpaces(result);
    }

    /**
     * Only spaces are changed, each to "%20"; "a b" becomes "a%20b", and null is returned
     * unchanged.
     */
    public static String encodeSpaces(String s) {
        String result = s;
        StringBuffer sb = new StringBuffer();
        if (result != null) {
            for (int n = 0; n <= result.length() - 1; n++) {
                String ch = result.substring(n, n + 1);
                if (ch.equals(" ")) sb.append("%20");
                else                sb.append(ch);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Splits on the whole separator string; "a,b,,c" with "," gives "a", "b", "", "c", while a
     * trailing separator adds no empty last part. A null input ends in the catch and yields an
     * empty array.
     */
    public static String[] split(String s, String signs) {
        String[] parts = new String[0];
        try {
            String remaining = s;
            int sep;
            while (true) {
                sep = remaining.indexOf(signs);
                String token = (sep < 0) ? remaining : remaining.substring(0, sep);
                String[] temp = new String[parts.length + 1];
                for (int n = 0; n < parts.length; n++) temp[n] = parts[n];
                temp[temp.length - 1] = token;
                parts = temp;
                // When no separator is left, sep is -1 and the rest is taken from index sep plus
                // the separator length; the sep check then ends the loop.
                remaining = remaining.substring(sep + signs.length(), remaining.length());
                if (remaining.length() <= 0) break;
                if (sep < 0) break;
            }
        } catch (Exception e) {
        }
        return parts;
    }

    /**
     * Copies the array into a larger one; the n extra slots are null, which wrapText fills before
     * use.
     */
    public static String[] growArray(String[] arr, int n) {
        String[] temp = new String[arr.length + n];
        for (int i = 0; i < arr.length; i++) {
            temp[i] = arr[i];
        }
        return temp;
    }

    /**
     * Returns true once the tune has started playing; the player is not kept, so it cannot be
     * stopped from here, and closes itself at the end of the tune.
     */
    public final boolean playAlert() {
        boolean result = false;
        try {
            InputStream in = getClass().getResourceAsStream("/res/alert.mid");
            Player player  = Manager.createPlayer(in, "audio/midi");
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player p, String event, Object data) {
                    if (END_OF_MEDIA.equals(event)) {
                        p.close();
                    }
                }
            });
            player.start();
            result = true;
        } catch (IOException e) {
        } catch (MediaException e) {
        }
        return result;
    }

    /**
     * Greedy word wrap into lines narrower than width minus a hyphen's width; the token "/n"
     * forces a new line and "/ver/" is replaced by version. Any exception yields a single "Error
     * Reading Data!" line.
     */
    public static String[] wrapText(String string, int width, Font font) {
        String[] out = new String[1];
        try {
            String s = string;
            if (s == null) s = "aED-Dloader";
            int maxWidth = width - font.stringWidth("-");
            int sep = 0;
            s = s.trim();
            String[] words = split(s, " ");
            for (int w = 0; w < words.length; w++) {
                if (words[w].equals("/ver/")) words[w] = version;
                // New slots from growArray start as null and are set to empty text before
                // concatenating.
                if (out[sep] == null) out[sep] = "";
                String combined = out[sep].equals("") ? words[w]
                                                      : out[sep] + " " + words[w];
                if (words[w].equals("/n")) {
                    out = growArray(out, 1);
                    sep++;
                } else if (font.stringWidth(words[w]) > maxWidth) {
                    // split an over-long word into pieces that fit the width
                    do {
                        int sub = 1;
                        String tok;
                        do {
                            tok = words[w].substring(0, words[w].length() - sub);
                            sub++;
                        } while (font.stringWidth(tok) > maxWidth);
                        if (out[sep] != null && !out[sep].equals("")) { out = growArray(out, 1); sep++; }
                        out[sep] = tok;
                        out = growArray(out, 1); sep++;
                        words[w] = words[w].substring(tok.length());
                    } while (font.stringWidth(words[w]) > maxWidth);
                    out[sep] = words[w];
                } else if (font.stringWidth(combined) < maxWidth) {
                    out[sep] = combined;
                } else {
                    out = growArray(out, 1); sep++;
                    out[sep] = words[w];
                }
            }
        } catch (Exception e) {
            out = new String[1];
            out[0] = "Error Reading Data!";
        }
        return out;
    }

    public void startApp() {
        // The HandlerUI runs startPoint at once.
        handlerUI = new HandlerUI(this);
    }
}
