/*
 * Starts a loopback HTTP server on a free port, points the okgo.server system property at it and
 * uploads a small temp file through UpyunUploader, pumping the main looper until a callback
 * arrives. The handler keeps the raw multipart body, so the test can check both the URL handed to
 * onSuccess and the save-key and file parts the form carried.
 */
package swin.com.iapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An upload posts the file as a form to /upload on the okgo.server server; {code:200,url} is success. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpyunUploaderTest {

    @Test
    public void uploadPostsFileAndSaveKeyAndHandsBackTheUrl() throws Exception {
        final String[] form = new String[1];
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // The handler runs on the server's thread, so the body goes into a one-slot array that
            // the lambda can write and the test can read afterwards.
            form[0] = read(exchange.getRequestBody());
            byte[] out = "{\"code\":200,\"url\":\"http://cdn.example/a/b.mp3\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.setProperty("okgo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        File clip = File.createTempFile("clip", ".mp3");
        Files.write(clip.toPath(), "voice-bytes".getBytes(StandardCharsets.UTF_8));
        try {
            final List<String> urls = new ArrayList<>();
            new UpyunUploader().upload(clip.getPath(), "/upload/20240101/x.mp3", new UpyunUploader.UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    urls.add(url);
                }

                @Override
                public void onFailure() {
                    urls.add("failure");
                }
            });
            // Waits at most 500 rounds of 10 ms, about five seconds; idling the main looper runs
            // any callback posted there, which would otherwise never run under Robolectric.
            for (int i = 0; i < 500 && urls.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A failure would show as [failure] and a timeout as [], so only one onSuccess with
            // the server's URL passes.
            assertEquals("[http://cdn.example/a/b.mp3]", urls.toString());
            assertTrue(form[0].contains("name=\"save-key\"") && form[0].contains("/upload/20240101/x.mp3"));
            assertTrue(form[0].contains("name=\"file\"") && form[0].contains("voice-bytes"));
        } finally {
            // Cleared so that later tests do not send requests to this stopped server.
            System.clearProperty("okgo.server");
            server.stop(0);
            clip.delete();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
