/*
 * Local HTTP server used in two ways: use() makes it the REST endpoint for a whole splash run,
 * while url() alone gives image links on it, as for banners. Its request handlers run on the
 * server's own threads and append to the two lists under the object's lock, which the tests then
 * read. Photo URLs in the REST answers point back at /photos/ on the same server, so a page
 * request leads to photo requests here.
 */
package com.eldalia.dragonphotowallpapers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' own HTTP server: any getPhotos request answers two photos of the page asked for, and
 * /photos/ serves a few bytes for any name without "missing"; the pages and photos asked for are
 * recorded.
 */
class PhotoServer {
    final List<String> pagesAsked = new ArrayList<>();
    final List<String> photosAsked = new ArrayList<>();
    private final HttpServer http;

    PhotoServer() throws IOException {
        // Port 0 asks the system for a free port on loopback only, and backlog 0 takes the system
        // default. url() reads the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/services/rest/", this::rest);
        http.createContext("/photos/", ex -> {
            synchronized (this) {
                photosAsked.add(ex.getRequestURI().getPath());
            }
            send(ex, ex.getRequestURI().getPath().contains("missing") ? 404 : 200, "jpeg bytes");
        });
        http.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Points FlickrHelper at this server. */
    PhotoServer use() {
        FlickrHelper.REST_URL = url("/services/rest/?");
        return this;
    }

    private void rest(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        // Pulls the digits after page=, so a query containing "&page=3" gives "3". If there is no
        // page parameter, replaceAll matches nothing and page holds the whole query.
        String page = query.replaceAll(".*[?&]page=(\\d+).*", "$1");
        // Requests other than getPhotos, such as a photoset list, get an empty list so the app
        // moves on.
        if (!query.contains("getPhotos")) {
            send(ex, 200, "jsonFlickrApi({\"photosets\":{\"photoset\":[]},\"stat\":\"ok\"})");
            return;
        }
        synchronized (this) {
            pagesAsked.add(page);
        }
        StringBuilder photos = new StringBuilder();
        for (int n = 1; n <= 2; n++) {
            // Ids follow p<page>_<n>, and url_o points at this server. Photo 2 of page 1 becomes
            // /photos/p1_2_abcdefghij_o.jpg, which StartTest expects.
            photos.append(n > 1 ? "," : "").append("{\"id\":\"p").append(page).append('_').append(n)
                    .append("\",\"secret\":\"abcdefghij\",\"server\":\"7\",\"farm\":3,\"title\":\"t\",\"url_o\":\"")
                    .append(url("/photos/p" + page + "_" + n + "_abcdefghij_o.jpg"))
                    .append("\",\"width_o\":\"640\",\"height_o\":\"480\"}");
        }
        send(ex, 200, "jsonFlickrApi({\"photoset\":{\"photo\":[" + photos + "]},\"stat\":\"ok\"})");
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        // The length header is the encoded byte count, not the character count. Closing the body
        // stream in try-with-resources completes the exchange.
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        http.stop(0);
    }
}
