/*
 * Keeps the user's crosshair, colour and size choice in static fields that MyForegroundService
 * reads, and starts or hides its overlay. onCreate binds the views, seeds the bars from the static
 * indices, and sends every bar change and button press to refreshOverlay, which pushes the choice
 * to an overlay that already exists. Start needs overlay permission first. With it, Start sets the
 * flags the service checks and sends it the start action.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

/**
 * The picker screen: crosshair 1-15, colour 1-10 and size 1-8, read by MyForegroundService from
 * the static indices below, and the Start and Hide buttons for the overlay.
 */
public class MainActivity extends Activity {

    /** Set by Start; MyForegroundService creates its overlay only when it is set. */
    public static boolean adFlowDone;
    /** 1 shows the crosshair, anything else hides it. */
    public static int serviceState;
    /**
     * The indices start at 1 and the bars at 0, so a bar at progress 4 means index 5. Because the
     * indices are static, they outlive the activity, and a recreated screen shows the last choice
     * again.
     */
    public static int sizeIndex = 1;
    public static int crosshairIndex = 1;
    public static int colorIndex = 1;
    /**
     * Set in every onCreate to the application context rather than the activity, so holding it
     * does not keep an activity alive.
     */
    public static Context appContext;

    /**
     * Filled in by ButterKnife.bind in onCreate and null before that call; the tests read these
     * fields directly.
     */
    SeekBar crosshairBar;
    SeekBar colorBar;
    SeekBar sizeBar;
    Button startButton;
    Button hideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because binding looks the views up in the layout just set,
        // and the lines below use them at once.
        ButterKnife.bind(this);
        appContext = getApplicationContext();

        // Each bar shows its index as progress + 1.
        crosshairBar.setProgress(crosshairIndex - 1);
        colorBar.setProgress(colorIndex - 1);
        sizeBar.setProgress(sizeIndex - 1);
        // One listener serves all three bars and tells them apart by identity. It is attached only
        // after the setProgress calls above, so restoring the bars does not call refreshOverlay.
        SeekBar.OnSeekBarChangeListener pick = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so a setProgress from code counts like a drag; for example,
                // setProgress(2) on the colour bar gives colorIndex 3.
                if (bar == crosshairBar) crosshairIndex = progress + 1;
                if (bar == colorBar) colorIndex = progress + 1;
                if (bar == sizeBar) sizeIndex = progress + 1;
                refreshOverlay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        crosshairBar.setOnSeekBarChangeListener(pick);
        colorBar.setOnSeekBarChangeListener(pick);
        sizeBar.setOnSeekBarChangeListener(pick);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide leaves the service and its overlay in place and only clears the state that
                // updateCrosshair reads.
                serviceState = 0;
                refreshOverlay();
            }
        });
    }

    /**
     * Without overlay permission, opens the system's permission screen for this app and starts
     * nothing.
     */
    void start() {
        if (!Settings.canDrawOverlays(this)) {
            // The package URI opens the permission page for this app instead of the list of all
            // apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
            return;
        }
        // Both flags are set before the service intent is sent, so the service finds them set when
        // it handles the start action.
        adFlowDone = true;
        serviceState = 1;
        // A removed task leaves appClosed set, which would make the new start only stop.
        MyForegroundService.appClosed = false;
        Intent intent = new Intent(this, MyForegroundService.class);
        intent.setAction("music.action.start");
        // With startForegroundService the service must call startForeground soon after it starts;
        // ContextCompat uses startService on platforms older than that call.
        ContextCompat.startForegroundService(this, intent);
        // On a second Start after Hide, this shows the existing overlay at once. On the first
        // Start there is no overlay yet, so nothing happens here.
        refreshOverlay();
    }

    /** Applies the choice at once when the overlay exists. */
    void refreshOverlay() {
        // crosshairView and updateCrosshair are static, so no binding to the service is needed.
        // The null check covers the time before an overlay has been built.
        if (MyForegroundService.crosshairView != null) {
            MyForegroundService.updateCrosshair();
        }
    }
}
