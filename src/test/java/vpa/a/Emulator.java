package vpa.a;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Starts DataEntry in the emulator behind its descriptor check, as DataEntry's own startApp does,
 * drives its commands, and runs the stand-in server of stubs/.
 */
public class Emulator {
    static Throwable refusal;
    static Runnable beforeStart;
    private static final CountDownLatch started = new CountDownLatch(1);

    /** Creates DataEntry in its own context and keeps the check's refusal, so the screens stay live. */
    public static class Launcher extends MIDlet {
        protected void startApp() {
            if (beforeStart != null) {
                beforeStart.run();
            }
            try {
                new DataEntry().startApp();
            } catch (Throwable e) {
                refusal = e;
            }
            started.countDown();
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static File root(String name) {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
    }

    static void start() throws Exception {
        for (String name : new String[] {"c", "e"}) {
            File root = root(name);
            root.mkdirs();
            for (File file : root.listFiles()) {
                file.delete();
            }
        }
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
                Launcher.class.getName(), "--propertiesjad", "src/main/jad/dloader.jad"});
        if (!started.await(30, TimeUnit.SECONDS)) {
            fail("the launcher did not start");
        }
    }

    /** Chooses the command labelled so on the screen, as a user would, through that screen's listener. */
    static void press(Displayable on, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(on)) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(on)).commandAction((Command) command, on);
                return;
            }
        }
        fail("no " + label + " on " + on.getTitle());
    }

    static Displayable current() {
        return DataEntry.display.getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int n = 0; n < 200; n++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        Displayable now = current();
        fail("timed out waiting for " + what + "; showing " + now + (now instanceof Alert ? ": " + ((Alert) now).getString() : now instanceof i ? ": " + i.statusText : ""));
    }

    static void shows(Displayable screen) throws InterruptedException {
        await("the screen " + screen.getTitle(), () -> current() == screen);
    }

    /** Waits for an alert that starts with text, and dismisses it as a user would. */
    static void dismissAlert(String text) throws Exception {
        await("an alert with " + text, () -> current() instanceof Alert && ((Alert) current()).getString().startsWith(text));
        press(current(), Alert.DISMISS_COMMAND.getLabel());
    }

    /** The Options form's fields: Save File As, Buffer Size, (Auto Resume), Cookies, Post, @ Trick Server. */
    static TextField field(int index) {
        return (TextField) DataEntry.mainForm.get(index);
    }

    /** Enters the address at Next, then chooses the command on the Options form with this file name. */
    static void fetch(String address, String saveAs, String command) throws Exception {
        DataEntry.url = address;
        DataEntry.urlBox.setString(address);
        field(0).setString(saveAs);
        DataEntry.display.setCurrent(DataEntry.mainForm);
        shows(DataEntry.mainForm);
        press(DataEntry.mainForm, command);
    }

    /** Waits for the listing to show saveAs, and gives the bytes saved there. */
    static byte[] downloaded(String saveAs) throws Exception {
        await("the listing with " + saveAs, () -> current() == DataEntry.instance.dwldListing
                && DataEntry.instance.dwldListing.getString(DataEntry.instance.dwldListing.size() - 1).equals(saveAs));
        return Files.readAllBytes(root(saveAs).toPath());
    }

    /** The stand-in server over dir on a free port of 127.0.0.1, with the request lines it logs. */
    static class Stub {
        final int port;
        final List<String> log = new CopyOnWriteArrayList<>();
        private final Process process;

        final File dir;

        Stub(File dir) throws Exception {
            this.dir = dir;
            dir.mkdirs();
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/FileHost.java", "0", dir.getPath()).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            port = Integer.parseInt(out.readLine().replace("listening on ", ""));
            Thread reader = new Thread(() -> out.lines().forEach(log::add));
            reader.setDaemon(true);
            reader.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + port + "/" + path;
        }

        /** Puts a file of size random bytes in the server's folder. */
        byte[] serve(String name, int size) throws Exception {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return data;
        }

        void stop() {
            process.destroy();
        }
    }
}
