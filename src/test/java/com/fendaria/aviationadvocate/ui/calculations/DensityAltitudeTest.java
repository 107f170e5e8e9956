/*
 * Checks the density altitude screen fed by simulated location fixes and a local stub server that
 * serves weather, place and elevation data. Permissions are granted before each test; fix pushes a
 * location into the shadow LocationManager and idles; startWithGps picks GPS, checks the choice is
 * stored and that the screen is waiting for a location.
 */
package com.fendaria.aviationadvocate.ui.calculations;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DensityAltitudeTest extends AppTest {

    @Before
    public void allow() {
        grantAll();
    }

    /**
     * A null altitude leaves the Location without one, the case the elevation lookup test needs.
     */
    private static void fix(double lat, double lon, Double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        if (altitude != null) location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static DensityAltitude startWithGps() {
        DensityAltitude screen = start(DensityAltitude.class);
        click(screen, R.id.rbGPS);
        assertEquals("GPS", Pref.init(screen).getString(Pref.P_PROVIDER, ""));
        assertEquals(screen.getString(R.string.msg_loading_location), text(screen, R.id.tvTitle));
        return screen;
    }

    @Test
    public void gpsFixGivesWeatherElevationAndDensityAltitude() throws Exception {
        startServer("stubs/server/data");
        DensityAltitude screen = startWithGps();
        // 1609 m becomes 1609 × 3.28084 ≈ 5278.87 ft, stored in P_ELE and shown rounded as 5279′.
        fix(39.7392, -104.9903, 1609.0);
        waitFor(() -> text(screen, R.id.tvTitle).equals("Denver, CO"));
        Pref pref = Pref.init(screen);
        assertEquals("39.7392", pref.getString(Pref.P_LAT, ""));
        assertEquals(5278.87, Double.parseDouble(pref.getString(Pref.P_ELE, "")), 0.01);
        assertEquals("5 \u00B0C", text(screen, R.id.tvTemperature));
        assertEquals("Sunny", text(screen, R.id.tvTemperatureDesc));
        assertEquals("5279\u2032", text(screen, R.id.tvElevation));
        // The density altitude here sits 70 ft above the 5279 ft elevation.
        assertEquals("5349\u2032", text(screen, R.id.tvDensityAltitude));
        assertTrue(text(screen, R.id.tvTime).matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));

        // The weather icon is cached under a fixed name and must equal the served file byte for
        // byte; the shown drawable is then 52 pixels wide.
        File icon = new File(screen.getCacheDir(), "yahoo_32.gif");
        waitFor(icon::exists);
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/files/a/i/us/we/52/32.gif")), Files.readAllBytes(icon.toPath()));
        ImageView shown = screen.findViewById(R.id.imgWheather);
        waitFor(() -> shown.getDrawable().getIntrinsicWidth() == 52);

        // Read again within two minutes: the weather of the last reading is shown, the server is not asked.
        click(screen, R.id.btnActivityActions);
        assertEquals(screen.getString(R.string.msg_loading_location), text(screen, R.id.tvTitle));
        // The new fix still updates the elevation: 920 m × 3.28084 ≈ 3018 ft, while the title
        // keeps the earlier place.
        fix(12.9716, 77.5946, 920.0);
        assertEquals("Denver, CO", text(screen, R.id.tvTitle));
        assertEquals("3018\u2032", text(screen, R.id.tvElevation));
    }

    @Test
    public void fixWithoutAltitudeLooksTheElevationUp() throws Exception {
        // The temp folder gets only these three CSV files and nothing else.
        Path data = Files.createTempDirectory("stubdata");
        for (String file : new String[]{"weather.csv", "zones.csv", "elevations.csv"})
            Files.copy(Path.of("stubs/server/data", file), data.resolve(file));
        startServer(data.toString());
        DensityAltitude screen = startWithGps();
        fix(12.9716, 77.5946, null);
        waitFor(() -> text(screen, R.id.tvElevation).equals("3018\u2032"));
        assertEquals("Bengaluru, KA", text(screen, R.id.tvTitle));
        // The looked-up elevation is stored in P_ALT in metres, while the screen shows it in feet:
        // 920 m gives 3018′.
        assertEquals("920.0", Pref.init(screen).getString(Pref.P_ALT, ""));
        // No icons in this data: the placeholder shows.
        ImageView icon = screen.findViewById(R.id.imgWheather);
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_wheather);
    }

    @Test
    public void fixBelowSeaLevelStillShowsTheWeather() throws Exception {
        startServer("stubs/server/data");
        DensityAltitude screen = startWithGps();
        // A fix 3 m below sea level, about −9.8 ft.
        fix(51.5074, -0.1278, -3.0);
        waitFor(() -> text(screen, R.id.tvTitle).equals("London, ENG"));
        assertEquals("7 \u00B0C", text(screen, R.id.tvTemperature));
        // Even with a negative elevation the weather is shown, and the density altitude reads 0′.
        assertEquals("0\u2032", text(screen, R.id.tvDensityAltitude));
    }

    @Test
    public void googleChoiceIsStoredAndStartsTheFusedProvider() {
        // GPS is stored first, so the click has to overwrite it with GOOGLE.
        Pref.init(app()).setString(Pref.P_PROVIDER, "GPS");
        DensityAltitude screen = start(DensityAltitude.class);
        click(screen, R.id.rbGoogle);
        assertEquals("GOOGLE", Pref.init(screen).getString(Pref.P_PROVIDER, ""));
        // No server is started here, so only the stored choice and the waiting title are checked.
        assertEquals(screen.getString(R.string.msg_loading_location), text(screen, R.id.tvTitle));
    }
}
