// Stand-in for the promo config servers (app-config.example, server.example): serves the files of one folder over HTTP.
package promoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

    /**
     * Serves dir on 127.0.0.1:port (0 picks a free port): GET /a/b answers dir/a/b, or 404 when it is
     * not a file inside dir.
     */
    public static HttpServer start(File dir, int port) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() && file.getCanonicalPath().startsWith(root)
                    ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** java stubs/promoserver/PromoServer.java PORT FOLDER */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[1]), Integer.parseInt(args[0]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
