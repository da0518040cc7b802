/*
 * Stand-in for the patent website that Quanovo fetches a patent number from (the real site can't
 * be reached here). Run with `java stubs/PatentSite.java [port] [pages folder]` (defaults 8089 and
 * stubs/pages): it answers GET /<number>.html with pages/<number>.html, and 404 for a number it
 * doesn't have. Point Quanovo at it with -Dquanovo.patentSite=http://localhost:<port>/
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PatentSite
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path pages = Paths.get(args.length > 1 ? args[1] : "stubs/pages");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            Path page = pages.resolve(name);
            boolean found = name.matches("\\d+\\.html") && Files.isRegularFile(page);
            byte[] body = found ? Files.readAllBytes(page) : ("no patent " + name + "\n").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        System.out.println("patent site stand-in serving " + pages.toAbsolutePath() + " on http://localhost:" + port + "/");
    }
}
