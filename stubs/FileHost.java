/*
 * Stand-in for the web that the download manager reaches, and for its @Trick server: serves the
 * files of a folder over HTTP (HEAD, GET, and POST alike, with a byte Range), and logs each request
 * on standard output.
 * Run: java stubs/FileHost.java PORT DIR (port 0 takes a free one; the first line gives it).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileHost {
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", FileHost::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().getRawPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                + " range=" + ex.getRequestHeaders().getFirst("Range") + " body=" + new String(body, "UTF-8"));
        File file = new File(dir, target);
        if (!file.isFile()) {
            // as the @Trick server, an address arrives as /host/path
            file = new File(dir, target.substring(target.indexOf('/', 1) + 1));
        }
        if (file.isFile()) {
            sendFile(ex, file);
        } else {
            send(ex, 404, "Not Found".getBytes("UTF-8"));
        }
    }

    /** Sends the file, or the part of it that a "bytes=FROM-" or "bytes=FROM-TO" Range asks for. */
    static void sendFile(HttpExchange ex, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, data);
            return;
        }
        String[] ends = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(ends[0]);
        int to = ends[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1]), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, 206, part);
    }

    static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(data);
            }
        }
    }
}
