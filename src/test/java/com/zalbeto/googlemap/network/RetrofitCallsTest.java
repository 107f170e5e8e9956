package com.zalbeto.googlemap.network;

import android.os.Looper;

import com.fendaria.aviationadvocate.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RetrofitCallsTest extends AppTest {

    @Test
    public void theSettingSendsEveryRequestToTheServerOnThisMachine() throws Exception {
        startServer("stubs/server/data");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        // The expected elevation of 11 comes from the server's elevations data, where the point
        // nearest 51.5,-0.12 answers.
        RetrofitCalls.getJSON("https://maps.googleapis.com/maps/api/elevation/json?locations=51.5,-0.12&key=k", (success, json) -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper() && success);
            answer.set(json);
        });
        waitFor(() -> answer.get() != null);
        assertTrue(onMain.get());
        assertEquals(11, answer.get().getJSONArray("results").getJSONObject(0).getInt("elevation"));

        File dest = new File(app().getCacheDir(), "icon.gif");
        AtomicLong progress = new AtomicLong();
        AtomicBoolean done = new AtomicBoolean();
        RetrofitCalls.downloadUrl("http://l.yimg.com/a/i/us/we/52/26.gif", dest, new OnResponseDownload() {
            @Override
            public void onResponse(boolean success, File file) {
                done.set(success && file == dest);
            }

            @Override
            public void onProgress(long read, long total) {
                // Progress is recorded as the total only when read equals total and as -1
                // otherwise, so the length check below shows that the last progress call covered
                // the whole file.
                progress.set(read == total ? total : -1);
            }
        });
        waitFor(done::get);
        // The server serves this URL path from under data/files, so the downloaded bytes must
        // match that file exactly.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/files/a/i/us/we/52/26.gif")), Files.readAllBytes(dest.toPath()));
        assertEquals(dest.length(), progress.get());
    }

    @Test
    public void failuresAnswerOnTheMainThreadAndKeepTheFile() throws Exception {
        startServer("stubs/server/data");
        File dest = new File(app().getCacheDir(), "kept.gif");
        // A one-byte file is written first so the test can see that a failed download leaves it as
        // it was.
        Files.write(dest.toPath(), new byte[]{9});
        AtomicReference<String> result = new AtomicReference<>();
        // There is no 99.gif under the server's files, so the server answers 404.
        RetrofitCalls.downloadUrl("http://l.yimg.com/a/i/us/we/52/99.gif", dest, new OnResponseDownload() {
            @Override
            public void onResponse(boolean success, File file) {
                result.set(success + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onProgress(long read, long total) {
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("false true", result.get());
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(dest.toPath()));

        // With the server stopped, the next getJSON cannot connect and must fail.
        server.stop(0);
        AtomicReference<String> json = new AtomicReference<>();
        RetrofitCalls.getJSON("https://maps.googleapis.com/maps/api/timezone/json?location=1,1", (success, body) ->
                json.set(success + " " + body + " " + (Looper.myLooper() == Looper.getMainLooper())));
        waitFor(() -> json.get() != null);
        assertEquals("false null true", json.get());
        server = null;
    }
}
