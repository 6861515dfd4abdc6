package com.zalratra.makeuptransformation.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the look-alike server, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers GET /lookalike/public/country/color/gender/faceN.png with a 200 x 200 PNG it draws, one
 * skin-tone oval on a plain background whose width follows from the path, and 404 for any other
 * path. The app reaches it through the JVM's http.proxyHost and http.proxyPort (see point()).
 */
public class LookalikeServer {
    private static final Pattern FACE = Pattern.compile("/lookalike/public/[^/]+/\\d+/\\d+/face(\\d+)\\.png");
    private final HttpServer mServer;

    public LookalikeServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = FACE.matcher(path);
            byte[] body = matcher.matches() ? drawFace(60 + Math.floorMod(path.hashCode(), 80)) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** Points the JVM's HTTP proxy at this server, so the app's fixed host reaches it. */
    public LookalikeServer point() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    static byte[] drawFace(int ovalWidth) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                double dx = (x - 100) / (ovalWidth / 2.0), dy = (y - 100) / 70.0;
                image.setRGB(x, y, dx * dx + dy * dy <= 1 ? 0xE0AC90 : 0x3050A0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
