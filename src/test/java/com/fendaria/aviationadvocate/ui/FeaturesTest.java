/*
 * Drives the Features home screen: its grid of tool tiles, sharing the database file through the
 * app's content provider, the update check against a local stub server, and the receiver that
 * reacts to a finished download. The update tests share checkForUpdate, which copies the stub data
 * to a temp folder, rewrites its version file with the version and download name each test needs,
 * serves that copy, presses the update item and waits until the app stores the served version.
 */
package com.fendaria.aviationadvocate.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.receivers.DownloadCompleted;
import com.fendaria.aviationadvocate.ui.aircrafts.Aircrafts;
import com.fendaria.aviationadvocate.ui.calculations.DensityAltitude;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;
import com.fendaria.aviationadvocate.ui.convertions.TimeConversionsList;
import com.fendaria.aviationadvocate.ui.convertions.UnitConversionsList;
import com.fendaria.aviationadvocate.ui.planning.Plan;
import com.fendaria.aviationadvocate.ui.waypoints.Waypoints;
import com.fendaria.aviationadvocate.utils.Pref;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeaturesTest extends AppTest {

    /**
     * The two OptionsList classes are fully qualified because they share a simple name in
     * different packages; Aircrafts comes first, matching the first tile whose label is checked.
     */
    private static final Class<?>[] TOOLS = {Aircrafts.class, Waypoints.class, Checklist.class, DensityAltitude.class,
            UnitConversionsList.class, TimeConversionsList.class, Plan.class,
            com.fendaria.aviationadvocate.ui.climb_descent.OptionsList.class,
            com.fendaria.aviationadvocate.ui.enroute.OptionsList.class};

    @Test
    public void eachTileStartsItsTool() {
        Features features = start(Features.class);
        RecyclerView list = features.findViewById(R.id.rvFeatures);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(features.getString(R.string.label_aircraft), ((Button) row(list, 0).findViewById(R.id.btnAction)).getText().toString());
        assertTilesStart(features, R.id.rvFeatures, TOOLS);
    }

    @Test
    public void sendDataSharesACopyOfTheDatabase() throws Exception {
        Features features = start(Features.class);
        ((BottomNavigationView) features.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_send_data);
        idle();
        Intent share = shadowOf(features).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.fendaria.aviationadvocate.provider", uri.getAuthority());
        // Without the read grant the app receiving the share could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy sits in the external cache dir under a fixed name; both its bytes and the bytes
        // read back through the URI must equal the live database file.
        File copy = new File(features.getExternalCacheDir(), "data.aviation.pilot");
        assertTrue(uri.getPath().endsWith("data.aviation.pilot"));
        byte[] database = Files.readAllBytes(features.getDatabasePath("aviation_advocate.db").toPath());
        assertArrayEquals(database, Files.readAllBytes(copy.toPath()));
        try (InputStream shared = features.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(database, shared.readAllBytes());
        }
    }

    private Features checkForUpdate(int version, String download) throws Exception {
        // A temp copy lets each test rewrite the version file without touching the stub server's
        // own files.
        Path data = Files.createTempDirectory("stubdata");
        copy(Path.of("stubs/server/data"), data);
        Files.writeString(data.resolve("downloads/pilot-advocate-version.json"),
                "{\"version\": " + version + ", \"filename\": \"pilot-advocate.apk\", \"filename_download\": \"" + download + "\"}");
        startServer(data.toString());
        Features features = start(Features.class);
        ((BottomNavigationView) features.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_update_app);
        // The check finishes asynchronously; APP_VERSION turning into the served value marks that
        // it has run.
        waitFor(() -> Pref.init(features).getInt("APP_VERSION", 0) == version);
        return features;
    }

    /**
     * Files.walk visits a directory before its entries, so each folder is created before files are
     * copied into it; Files.copy throws if a target file already exists.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (var walk = Files.walk(from)) {
            // The cast lets the stream feed a for-each loop while try-with-resources still closes
            // it.
            for (Path p : (Iterable<Path>) walk::iterator) {
                // The relative path is turned into a string before resolving, so it works even
                // when the two paths belong to different file systems.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
    }

    @Test
    public void noNewerVersionMeansLatest() throws Exception {
        Features features = checkForUpdate(58, "pilot-advocate-download.apk");
        assertEquals("You are using the latest version", ShadowToast.getTextOfLatestToast());
        // The default true makes this pass only if false was actually stored, not if the key is
        // missing.
        assertTrue(!Pref.init(features).getBoolean("APP_UPDATE", true));
        assertEquals("pilot-advocate.apk", Pref.init(features).getString("APP_NEW_FILE_APK", ""));
        assertEquals("pilot-advocate-download.apk", Pref.init(features).getString("APP_NEW_FILE_DOWNLOAD", ""));
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
        Features features = checkForUpdate(59, "pilot-advocate-download.apk");
        // The default false makes this pass only if true was actually stored.
        assertTrue(Pref.init(features).getBoolean("APP_UPDATE", false));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Update Available...", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt starts the download; both the file and the installer intent appear
        // later, hence the wait.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The local file has this fixed name whatever filename_download the server gave.
        File apk = new File(features.getExternalCacheDir(), "pilot_advocate.apk");
        waitFor(() -> apk.length() > 0 && shadowOf(features).peekNextStartedActivity() != null);
        Intent install = shadowOf(features).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fendaria.aviationadvocate.provider", install.getData().getAuthority());
        // The saved file must equal the served filename_download byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/downloads/pilot-advocate-download.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadOpensTheDownloadPage() throws Exception {
        // missing.apk is absent from the stub data, so the download fails; the browser then gets
        // the URL built from filename, and no file is left in the cache.
        Features features = checkForUpdate(60, "missing.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(features).peekNextStartedActivity() != null);
        Intent browser = shadowOf(features).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().endsWith("/downloads/pilot-advocate.apk"));
        assertTrue(!new File(features.getExternalCacheDir(), "pilot_advocate.apk").exists());
    }

    @Test
    public void downloadCompletedOpensTheInstallerForItsDownloadOnly() {
        Context context = app();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow manager only records the request; the URL is not fetched and its status is
        // set by hand below.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("https://updates.example/downloads/pilot-advocate.apk")));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The receiver compares each broadcast id with this stored id: id + 1 starts nothing, and
        // only the matching id opens the installer.
        Pref.init(context).setLong("extra_download_id", id);

        new DownloadCompleted().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(app()).getNextStartedActivity());

        new DownloadCompleted().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer URI names the fixed pilot_advocate.apk under the provider's download path,
        // not the file name from the request.
        assertEquals("content://com.fendaria.aviationadvocate.provider/download/pilot_advocate.apk", install.getData().toString());
    }
}
