/*
 * Stand-in for Instagram's server, which can't be reached here. It serves the post files that a
 * user or test writes under its folder (system property instagram.root, default stubs/instagram)
 * over HTTP on this machine only (localhost, port instagram.port, default 8765):
 *   p/CODE.json   answers /p/CODE/?__a=1 (the post JSON)
 *   p/CODE.html   answers /p/CODE/       (the post page carrying window._sharedData)
 *   media/NAME    answers /media/NAME    (the pictures and videos that the posts name)
 * Anything else gets a 404. The app's DefaultHttpClient requests to www.instagram.com are handed
 * here by Robolectric's FakeHttp; images and videos are fetched from here directly. The phone's
 * media framework (Robolectric's shadows) is told the facts that a served post states of its
 * videos: their width, height and duration.
 */
package stubs;

import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.httpclient.FakeHttp;
import org.robolectric.shadows.httpclient.HttpEntityStub;
import org.robolectric.shadows.httpclient.TestHttpResponse;
import org.robolectric.shadows.util.DataSource;

public class InstagramServer {
    public static final File ROOT = new File(System.getProperty("instagram.root", "stubs/instagram"));
    public static final int PORT = Integer.getInteger("instagram.port", 8765);

    /** Starts the server once a JVM, and hands this test's instagram.com requests to it. */
    public static void start() throws IOException {
        // The flag is JVM-wide: each Robolectric sandbox loads this class anew.
        if (System.getProperty("instagram.started") == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", exchange -> {
                File file = fileFor(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            System.setProperty("instagram.started", "true");
        }
        FakeHttp.getFakeHttpLayer().addHttpResponseRule(new HttpEntityStub.ResponseRule() {
            private String path;

            @Override
            public boolean matches(HttpRequest request) {
                URL url = toUrl(request.getRequestLine().getUri());
                path = url.getFile();
                return url.getHost().endsWith("instagram.com");
            }

            @Override
            public HttpResponse getResponse() throws IOException {
                return forward(path);
            }
        });
    }

    private static File fileFor(String path, String query) {
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("p")) {
            return new File(ROOT, "p/" + parts[2] + ("__a=1".equals(query) ? ".json" : ".html"));
        }
        if (parts.length == 3 && parts[1].equals("media")) {
            return new File(ROOT, "media/" + parts[2]);
        }
        return new File(ROOT, "missing");
    }

    private static URL toUrl(String uri) {
        try {
            return new URL(uri);
        } catch (IOException e) {
            throw new IllegalArgumentException(uri, e);
        }
    }

    private static HttpResponse forward(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
        int status = connection.getResponseCode();
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        in.close();
        if (status == 200) tellMediaFramework(body.toString(StandardCharsets.UTF_8));
        return new TestHttpResponse(status, body.toByteArray());
    }

    /** Registers every video that the post names, found anywhere in its JSON. */
    private static void tellMediaFramework(String document) {
        int begin = document.indexOf('{');
        int end = document.lastIndexOf('}');
        if (begin < 0 || end < begin) return;
        try {
            walk(new JSONObject(document.substring(begin, end + 1)));
        } catch (Exception e) {
            // Not JSON: the app finds no post in it either.
        }
    }

    private static void walk(Object node) throws Exception {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) walk(array.get(i));
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has("video_url") && object.has("dimensions")) {
                String url = object.getString("video_url");
                JSONObject dimensions = object.getJSONObject("dimensions");
                DataSource source = DataSource.toDataSource(url);
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, dimensions.getString("width"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, dimensions.getString("height"));
                int millis = (int) (object.optDouble("video_duration", 1) * 1000);
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) walk(object.get(keys.next()));
        }
    }
}
