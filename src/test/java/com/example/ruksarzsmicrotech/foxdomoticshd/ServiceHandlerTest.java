/*
 * Checks ServiceHandler.makeServiceCall against a local HTTP server whose handler echoes the
 * request's query string inside a JSON body. The call with argument 1 must return that body while
 * the server runs, and the same call must return null once the server has stopped.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ServiceHandlerTest {

    @Test
    public void getReturnsTheBodyAndNullOnceTheServerIsDown() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"Table\":[{\"q\":\"" + exchange.getRequestURI().getQuery() + "\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Home/AndroidHandlers/ListSSID.ashx?HomeId=4";
        try {
            // trim() makes the comparison ignore any whitespace around the returned text.
            assertEquals("{\"Table\":[{\"q\":\"HomeId=4\"}]}", new ServiceHandler().makeServiceCall(url, 1).trim());
        } finally {
            server.stop(0);
        }
        // This runs after stop(0) in the finally block, so the connection fails and the call must
        // return null instead of throwing.
        assertNull(new ServiceHandler().makeServiceCall(url, 1));
    }
}
