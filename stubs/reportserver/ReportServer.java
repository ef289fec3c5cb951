package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash-report server (stubs/): it answers POST /upload/savelog.asp on
 * 127.0.0.1 port 80, stores the uploaded multipart file under the name it came with in the given
 * folder, and answers 200; an upload it can't store gets 400 or 500, anything else 404 or 405.
 * Start: java stubs/reportserver/ReportServer.java [folder] (as root, for port 80).
 */
public class ReportServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static HttpServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/upload/savelog.asp", exchange -> {
            int status;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                try {
                    status = store(exchange, folder);
                } catch (IOException e) {
                    status = 500;
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Saves the first part that carries a file name; 400 when the body holds none. */
    private static int store(HttpExchange exchange, File folder) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return 400;
        }
        byte[] body = readAll(exchange.getRequestBody());
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1).trim();
        int part = text.indexOf(delimiter);
        while (part >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", part);
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                return 400;
            }
            Matcher name = FILENAME.matcher(text.substring(part, headersEnd));
            if (name.find()) {
                String fileName = new File(name.group(1)).getName();
                if (fileName.isEmpty() || fileName.startsWith(".")) {
                    return 400;
                }
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    out.write(body, headersEnd + 4, next - headersEnd - 4);
                }
                return 200;
            }
            part = text.indexOf(delimiter, next + 2);
        }
        return 400;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "reports");
        start(folder);
        System.out.println("ReportServer on http://127.0.0.1:80/upload/savelog.asp, storing in " + folder.getAbsolutePath());
    }
}
