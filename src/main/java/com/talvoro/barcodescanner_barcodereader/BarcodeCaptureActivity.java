/*
 * Scans barcodes from the camera and opens FinalResult for the first one found. onCreate makes the
 * SurfaceView the whole screen and builds a BarcodeDetector whose processor is this activity. It
 * wraps the detector in a CameraSource that starts when the surface is created and stops when the
 * surface is destroyed. startCamera must see the CAMERA permission before it starts anything;
 * otherwise onRequestPermissionsResult calls it again after a grant. Frames flow from the camera
 * to the detector to receiveDetections, which hands off once and finishes; onDestroy then releases
 * the camera source.
 */
package com.talvoro.barcodescanner_barcodereader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * The scanner, and the app's launcher. It shows the camera preview, feeds it through a CameraSource
 * to a BarcodeDetector, and hands the first barcode found to FinalResult in the "Barcode" extra.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements Detector.Processor<Barcode> {
    /**
     * onRequestPermissionsResult never compares this code, so any permission result whose first
     * entry is granted calls startCamera again.
     */
    private static final int CAMERA_REQUEST = 124;
    SurfaceView cameraView;
    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera can only draw into a surface that already exists, so starting waits for
        // surfaceCreated rather than happening here.
        cameraView = new SurfaceView(this);
        setContentView(cameraView);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        // Routes every frame's results to receiveDetections, on the detector's thread rather than
        // the main one.
        detector.setProcessor(this);
        // Built once here and shared by the surface callback, startCamera and onDestroy, so it
        // must exist before the callback is added.
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview whenever the surface goes away; surfaceCreated starts it again
                // when the surface comes back.
                cameraSource.stop();
            }
        });
    }

    /** Starts the preview with the CAMERA permission; without it, asks for it and waits. */
    void startCamera() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST);
            // Nothing starts yet; the camera starts from onRequestPermissionsResult once the user
            // grants the permission.
            return;
        }
        try {
            cameraSource.start(cameraView.getHolder());
        } catch (IOException e) {
            Log.e("BarcodeCapture", "Could not start the camera", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android passes empty arrays when the request is interrupted, so the length check keeps
        // that case from indexing out of bounds.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
    }

    /** Called by the detector for each frame; the first barcode found opens the result screen. */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Frames keep arriving until the activity is torn down, so without isFinishing a second
        // detection after finish() would open FinalResult again.
        if (barcodes.size() == 0 || isFinishing())
            return;
        Intent intent = new Intent(this, FinalResult.class);
        // SparseArray keeps its keys sorted, so valueAt(0) is the barcode with the lowest key;
        // with keys 3 and 7 it sends key 3.
        intent.putExtra("Barcode", barcodes.valueAt(0));
        startActivity(intent);
        // Finishing drops the scanner from the back stack; FinalResult starts a new scanner itself
        // when Back is pressed.
        finish();
    }

    @Override
    public void release() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }
}
