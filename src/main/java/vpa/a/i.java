/*
 * The worker: one shared screen that paints its status text, and the Runnable behind every
 * worker thread, acting on DataEntry.instance.taskType.
 */
package vpa.a;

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
    private static final String HELP = "Enter an address and choose Next. /n"
            + " On the Options form name the file to save, under one of the phone's roots,"
            + " then choose Download, or Fetch HTML Source to read the page. /n"
            + " @Trick fetches every address through the @Trick Server. /n Version /ver/";

    /** The status text that the worker screen paints. */
    public static String g_2 = "";
    /** The RS premium account name and password that task 20 sends. */
    public static String k_2;
    public static String j_2;
    /** The open HTTP and file connections. */
    public static HttpConnection a_4;
    public static FileConnection a_5;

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

    public void run() {
        DataEntry app = DataEntry.instance;
        try {
            switch (app.taskType) {
                case 1:
                    DataEntry.listRoots();
                    while (DataEntry.urlBox == null) {
                        Thread.sleep(100);
                    }
                    if (DataEntry.firstRun) {
                        show(HELP);
                    } else {
                        DataEntry.display.setCurrent(DataEntry.urlBox);
                    }
                    break;
                case 4:
                    app.destroyApp(true);
                    app.notifyDestroyed();
                    break;
                case 10:
                    show(ABOUT);
                    break;
                case 12:
                    show(HELP);
                    break;
            }
        } catch (Exception e) {
            show(e.toString());
        }
    }

    private void show(String status) {
        DataEntry.display.setCurrent(this);
        status(status);
    }

    private void status(String status) {
        g_2 = status;
        repaint();
    }

    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        String[] lines = DataEntry.wrapText(g_2, getWidth(), font);
        for (int n = 0; n < lines.length; n++) {
            g.drawString(lines[n], 0, n * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        DataEntry.display.setCurrent(DataEntry.urlBox);
    }
}
