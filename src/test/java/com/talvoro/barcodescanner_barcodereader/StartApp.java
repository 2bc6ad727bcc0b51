/*
 * Runs the real launch path without a device. The package manager's launch intent picks the
 * launcher activity, launch() builds whatever class an intent names, and the scanner's own
 * receiveDetections makes the intent for the result screen, which is launched the same way. The
 * format property is looked up by reflection as the name of a Barcode constant, so -Dformat=URL
 * selects Barcode.URL. An unknown name makes getField throw NoSuchFieldException, and a missing
 * -Dformat makes it throw NullPointerException.
 */
package com.talvoro.barcodescanner_barcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (see the README), doing the phone's part: it launches the
 * launcher activity, hands it one detected barcode made of -Dformat and -Dvalue, and prints the
 * result screen and the intent its action button starts. The test suite leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to click.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context phone = RuntimeEnvironment.getApplication();
        Activity scanner = launch(phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName()));
        SparseArray<Barcode> found = new SparseArray<>();
        // getInt(null) works because the Barcode format constants are static fields.
        found.put(0, FinalResultTest.barcode(Barcode.class.getField(System.getProperty("format")).getInt(null),
                System.getProperty("value")));
        ((Detector.Processor<Barcode>) scanner).receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));

        Activity screen = launch(shadowOf(scanner).getNextStartedActivity());
        TextView action = screen.findViewById(R.id.searchCode);
        System.out.println("Screen: " + FinalResultTest.shown(screen));
        System.out.println("Button: " + action.getText());
        action.performClick();
        // Null when the button starts no activity, for example for a calendar event or for Wi-Fi,
        // which acts through WifiManager; the print line then throws.
        Intent started = shadowOf(screen).getNextStartedActivity();
        System.out.println("Starts: " + started.getAction() + " " + started.getDataString());
    }
}
