package com.callazo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Local stand-in for the two servers the app talks to: the library server (GET /library, the
 * listing computed from a folder of folios, and GET /previews/<id>.png, each folio's preview.png)
 * and the sign-in server (POST /signin, a token for any non-empty user and password, 401 otherwise).
 *
 * Run: java -cp <test classes> com.callazo.stubs.StubServer <port> <folios dir>
 * (for example 8080 stubs/server/folios).
 */
public class StubServer
{
    private final File _foliosDir;
    private HttpServer _server;

    public StubServer(File foliosDir)
    {
        _foliosDir = foliosDir;
    }

    public static void main(String[] args) throws IOException
    {
        int port = new StubServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Stub server on http://localhost:" + port + "/library and /signin");
    }

    /**
     * @param port the port, 0 for a free one
     * @return the port listened on
     */
    public int start(int port) throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/library", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                answerLibrary(exchange);
            }
        });
        _server.createContext("/previews/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String name = exchange.getRequestURI().getPath().substring("/previews/".length());
                File folioDir = findFolios().get(name.replaceFirst("\\.png$", ""));
                File preview = folioDir == null ? null : new File(folioDir, "preview.png");
                if (preview == null || !preview.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
                else {
                    send(exchange, 200, "image/png", Files.readAllBytes(preview.toPath()));
                }
            }
        });
        _server.createContext("/signin", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                answerSignIn(exchange);
            }
        });
        _server.start();
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
    }

    private void answerLibrary(HttpExchange exchange) throws IOException
    {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        long newest = 0;
        StringBuilder folios = new StringBuilder();
        for (Map.Entry<String, File> folio : findFolios().entrySet()) {
            Element root = readFolioXml(folio.getValue());
            newest = Math.max(newest, newestFileTime(folio.getValue()));
            if (folios.length() > 0) {
                folios.append(',');
            }
            folios.append("{\"id\":").append(quote(folio.getKey()))
                    .append(",\"title\":").append(quote(root.getAttribute("title")))
                    .append(",\"description\":").append(quote(root.getAttribute("description")))
                    // Folio.xml carries no version: every folio is served at version 1.
                    .append(",\"version\":1")
                    .append(",\"previewUrl\":").append(quote(host + "/previews/" + folio.getKey() + ".png"))
                    .append('}');
        }
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(newest).atOffset(ZoneOffset.UTC));
        String body = "{\"lastModified\":" + quote(lastModified) + ",\"folios\":[" + folios + "]}";
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        send(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }

    private void answerSignIn(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String user = form.get("user");
        String password = form.get("password");
        if (!"POST".equals(exchange.getRequestMethod()) || user == null || user.isEmpty() || password == null || password.isEmpty()) {
            send(exchange, 401, "text/plain", "refused".getBytes("UTF-8"));
            return;
        }
        String body = "{\"token\":" + quote(UUID.randomUUID().toString()) + ",\"userName\":" + quote(user) + "}";
        send(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }

    /**
     * Folio id -> folder, for each subfolder that holds a Folio.xml.
     */
    private Map<String, File> findFolios() throws IOException
    {
        Map<String, File> folios = new TreeMap<String, File>();
        File[] dirs = _foliosDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(dir, "Folio.xml").isFile()) {
                    folios.put(readFolioXml(dir).getAttribute("id"), dir);
                }
            }
        }
        return folios;
    }

    private static Element readFolioXml(File folioDir) throws IOException
    {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folioDir, "Folio.xml")).getDocumentElement();
        }
        catch (Exception e) {
            throw new IOException("Unreadable Folio.xml in " + folioDir, e);
        }
    }

    private static long newestFileTime(File file)
    {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, newestFileTime(child));
            }
        }
        return newest;
    }

    private static String quote(String value)
    {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
