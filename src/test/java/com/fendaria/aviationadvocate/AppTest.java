package com.fendaria.aviationadvocate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fendaria.aviationadvocate.ui.Login;
import com.fendaria.aviationadvocate.utils.Pref;
import com.sun.net.httpserver.HttpServer;
import com.zalbeto.dmsedit.DMSEdit;
import com.zalbeto.googlemap.network.RetrofitCalls;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the app runs behind the login gate (ShadowLib_Common), each screen is
 * started as the app starts it (P_LOGIN and P_PWD extras), and the stand-in server is at hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLib_Common.class)
public abstract class AppTest {

    protected HttpServer server;

    @Before
    public void resetApp() throws Exception {
        // Pref and FileProvider keep what they read first; each test has a new application with
        // its own folders.
        Pref.prefObj = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        System.clearProperty(RetrofitCalls.SERVER_PROPERTY);
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    protected void startServer(String dataDir) throws Exception {
        server = StubServer.start(0, Paths.get(dataDir));
        System.setProperty(RetrofitCalls.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantAll() {
        shadowOf(app()).grantPermissions(Login.PERMISSIONS_ALL);
    }

    protected static Intent intentFor(Class<? extends Activity> screen) {
        return new Intent(app(), screen).putExtra("P_LOGIN", "pilot").putExtra("P_PWD", "secret");
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(intentFor(screen), screen);
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    private static Intent lastStarted;

    /** Starts the activity that the last startActivity of from asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = lastStarted = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " but got " + intent, intent != null
                && screen.getName().equals(intent.getComponent().getClassName()));
        return start(intent, screen);
    }

    /** Hands the result that the finished screen set back to the one that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(lastStarted, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Picks the item of the popup menu shown last whose title starts with title. */
    protected static void pickPopup(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().startsWith(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** Clicks the item of the list dialog shown last whose text is text. */
    protected static void pickDialogItem(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog item " + text);
    }

    protected static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row at position, scrolled into the laid-out window. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types degrees, minutes and seconds into a coordinate field, as a user does. */
    protected static void typeCoordinate(DMSEdit dms, String degrees, String minutes, String seconds) {
        ArrayList<EditText> fields = new ArrayList<>();
        for (int i = 0; i < dms.getChildCount(); i++)
            if (dms.getChildAt(i) instanceof EditText) fields.add((EditText) dms.getChildAt(i));
        fields.get(0).setText(degrees);
        fields.get(1).setText(minutes);
        fields.get(2).setText(seconds);
        idle();
    }

    /** Taps each tile of a menu in turn; each starts its screen with the login extras handed on. */
    protected static void assertTilesStart(Activity menu, int listId, Class<?>... screens) {
        RecyclerView tiles = menu.findViewById(listId);
        assertEquals(screens.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            row(tiles, i).findViewById(R.id.btnAction).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("pilot", started.getStringExtra("P_LOGIN"));
            assertEquals("secret", started.getStringExtra("P_PWD"));
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
        idle();
    }
}
