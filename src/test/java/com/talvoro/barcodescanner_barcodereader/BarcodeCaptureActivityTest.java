/*
 * Checks the scanner's hand-off under Robolectric: a frame with no barcodes starts nothing, and a
 * frame with one barcode starts FinalResult and finishes the scanner. The captured intent then
 * builds a real FinalResult to prove the Barcode extra arrives intact.
 */
package com.talvoro.barcodescanner_barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {
    @Test
    public void detectedBarcodeOpensTheResultScreenAndNoDetectionOpensNothing() {
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        SparseArray<Barcode> found = new SparseArray<>();
        // The same SparseArray is reused; here it is still empty, so receiveDetections returns
        // before building any intent.
        scanner.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // A TEXT barcode whose value is "hello" should come out under the Qr Code Text heading.
        found.put(7, FinalResultTest.barcode(Barcode.TEXT, "hello"));
        scanner.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertTrue(scanner.isFinishing());
        // Creating FinalResult from the intent the scanner built checks the extra's name and
        // content together.
        FinalResult screen = Robolectric.buildActivity(FinalResult.class, result).create().get();
        assertEquals("This is your Qr Code Text\nhello", FinalResultTest.shown(screen));
    }
}
