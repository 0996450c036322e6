/*
 * Stand-in for the web that the download manager reaches, for its @Trick server, for the file
 * hosts' pages and for the RS premium login: serves the files of a folder over HTTP (HEAD, GET, and
 * POST alike, with a byte Range), and logs each request on standard output. Routed through it, an
 * address of a file host (/host/path) gets a page with the direct link to the file of the folder
 * named at the path's end; the premium login takes any name and password.
 * Run: java stubs/FileHost.java PORT DIR (port 0 takes a free one; the first line gives it).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

public class FileHost {
    static File dir;
    /** Each host: the marker before the direct link on its page, and the link's encoding. */
    static final String[][] HOSTS = {
        {"rapidshare.com", "<form id=\"ff\" action=\"", ""},
        {"mediafire.com", "kNO = \"", ""},
        {"4shared.com", "<a id=\"dlLink\" href=\"", ""},
        {"plunder.com", "<a class=\"download\" href=\"", ""},
        {"ziddu.com", "downloadlink=\"", "u"},
        {"load.to", "<form method=\"post\" action=\"", ""},
        {"megaupload.com", "id=\"downloadlink\" hex=\"", "x"},
        {"adrive.com", "<a class=\"file\" href=\"", ""},
        {"youtube.com", "\"video_url\": \"", "u"},
    };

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
        String host = target.substring(1, Math.max(1, target.indexOf('/', 1)));
        if (target.endsWith("/premiumzone.cgi")) {
            String login = ex.getRequestURI().getQuery().split("&")[0].substring("login=".length());
            send(ex, 200, ("Premium account " + login + ": active\nStand-in login: no password is checked").getBytes("UTF-8"));
            return;
        }
        for (String[] page : HOSTS) {
            if (!file.isFile() && host.endsWith(page[0])) {
                String uri = ex.getRequestURI().toString();
                String name = uri.substring(Math.max(uri.lastIndexOf('/'), Math.max(uri.lastIndexOf('?'), uri.lastIndexOf('='))) + 1);
                String link = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + name;
                if (page[2].equals("u")) {
                    link = URLEncoder.encode(link, "UTF-8");
                } else if (page[2].equals("x")) {
                    link = String.format("%x", new BigInteger(1, link.getBytes("UTF-8")));
                }
                send(ex, 200, ("<html><body>" + page[1] + link + "\"></body></html>").getBytes("UTF-8"));
                return;
            }
        }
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
