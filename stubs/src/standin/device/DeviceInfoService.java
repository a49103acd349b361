package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

/*
 * Stand-in for the printer's REST device-information service (GET /rws/property/deviceInfo), on
 * loopback. It answers {"device_description":{"serial_number":..}}. start() points the app's REST
 * wrapper at it (system property gespage.device.rest).
 */
public class DeviceInfoService {
    private final HttpServer server;

    private DeviceInfoService(HttpServer server) {
        this.server = server;
    }

    /** Starts the service for a device with this serial number on a free loopback port. */
    public static DeviceInfoService start(final String serialNumber) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rws/property/deviceInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = ("{\"device_description\":{\"serial_number\":\"" + serialNumber + "\"}}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        System.setProperty("gespage.device.rest", "http://127.0.0.1:" + server.getAddress().getPort());
        return new DeviceInfoService(server);
    }

    public void stop() {
        server.stop(0);
    }
}
