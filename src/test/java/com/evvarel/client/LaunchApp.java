/*
 * Launches the app by its launcher intent under Robolectric against a backend run by hand, then
 * prints the screen it lands on. The test waits for the first activity to start another, builds
 * that activity from the started intent and prints the class name and three of its texts. It
 * reports when the main_date preference is still empty afterwards.
 */
package com.evvarel.client;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test run (its name matches no test pattern): launches the app from its launcher
 * activity against a backend replacement started by hand and prints the screen it reached.
 *   mvn -q test -Dtest=LaunchApp -Dbackend.baseurl=http://127.0.0.1:8080/svc/api
 * The location stand-in reports Beijing unless -Dlocation.latitude, -Dlocation.longitude,
 * -Dlocation.city and -Dlocation.citycode say otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Fails at once without the backend URL, since every request the app makes needs it.
        assertNotNull("give -Dbackend.baseurl=http://127.0.0.1:PORT/svc/api", System.getProperty("backend.baseurl"));
        where("latitude", "39.91");
        where("longitude", "116.40");
        where("city", "北京市");
        where("citycode", "131");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity first = start(launcher);
        // The launcher activity does not show the result itself; it starts another screen once its
        // work is done, so the test waits for that intent to appear.
        TestBackend.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Activity reached = start(shadowOf(first).getNextStartedActivity());
        System.out.println("reached " + reached.getClass().getName());
        TextView city = (TextView) reached.findViewById(R.id.btn_left);
        TextView weather = (TextView) reached.findViewById(R.id.center_txt);
        TextView word = (TextView) reached.findViewById(R.id.AlipayTitle);
        // The three views are printed only if the reached screen has all of them.
        if (city != null && weather != null && word != null) {
            System.out.println("city " + city.getText() + " | " + weather.getText() + " | " + word.getText());
        }
        // An empty main_date after the run is taken to mean no front page was stored from this
        // backend.
        if (App.getSharedPreferences().getString("main_date", "").isEmpty()) {
            System.out.println("no front page came from " + System.getProperty("backend.baseurl"));
        }
    }

    private static void where(String key, String value) {
        if (System.getProperty("location." + key) == null) {
            System.setProperty("location." + key, value);
        }
    }

    /**
     * Builds the class named by the intent's component and runs it through setup, which drives
     * create, start and resume.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
