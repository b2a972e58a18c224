/*
 * Robolectric tests that drive MainActivity through its bars and buttons and then hand the start
 * intent it queued to MyForegroundService. They check the static state, the foreground
 * notification, the overlay window and the locks. Every test resets the shared statics first.
 * MyForegroundServiceTest uses the static helpers here too. launchAndStart must run before
 * startService, because startService takes the intent that Start queued.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.content.Context.WINDOW_SERVICE;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's statics outlive a test in Robolectric's class loader: start each test anew. */
    static void resetApp() {
        // The indices go back to 1, their declared value, so every bar starts at progress 0.
        MainActivity.adFlowDone = false;
        MainActivity.serviceState = 0;
        MainActivity.sizeIndex = 1;
        MainActivity.crosshairIndex = 1;
        MainActivity.colorIndex = 1;
        MainActivity.appContext = null;
        MyForegroundService.appClosed = false;
        // Clearing crosshairView makes refreshOverlay skip the service until a new overlay is
        // built.
        MyForegroundService.crosshairView = null;
    }

    /** Launches MainActivity and clicks Start with overlay permission, as a user does. */
    static MainActivity launchAndStart() {
        // Without this, start() opens the permission screen and queues no service intent, and
        // startService would then get null.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // performClick runs start() at once. Robolectric only records the service intent and does
        // not deliver it.
        activity.startButton.performClick();
        return activity;
    }

    /** Hands the intent that the app started to the service, as Android does. */
    static ServiceController<MyForegroundService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the recorded intent off the queue; a second call without a new Start returns null.
        Intent intent = shadowOf(app).getNextStartedService();
        // create runs before startCommand, in the same order Android calls onCreate and
        // onStartCommand; 1 is the start id of the first command.
        return Robolectric.buildService(MyForegroundService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Inflates the notification's RemoteViews into real views, so tests can read its texts and
     * click its buttons. The FrameLayout only serves as the parent that apply needs.
     */
    static View applied(Notification notification) {
        return notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    static java.util.List<View> overlayViews(MyForegroundService service) {
        // The window manager shadow lists the views added to it and drops removed ones, so this
        // list shows whether the overlay window is still up.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WINDOW_SERVICE));
        return windowManager.getViews();
    }

    static void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network. Tests that check the Wi-Fi lock call this before
        // starting.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() {
        resetApp();
    }

    @Test
    public void launchBindsViewsAndShowsIndices() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getApplicationContext(), MainActivity.appContext);
        assertEquals(0, activity.crosshairBar.getProgress());
        // Each maximum is one less than the top index: 14, 9 and 7 give crosshair 1-15, colour
        // 1-10 and size 1-8.
        assertEquals(14, activity.crosshairBar.getMax());
        assertEquals(9, activity.colorBar.getMax());
        assertEquals(7, activity.sizeBar.getMax());
        assertEquals(activity.findViewById(R.id.start_button), activity.startButton);
        assertEquals(activity.findViewById(R.id.hide_button), activity.hideButton);
    }

    @Test
    public void startWithoutPermissionOpensPermissionScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.startButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        // Without permission, no service is started and adFlowDone stays false.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertEquals(false, MainActivity.adFlowDone);
    }

    @Test
    public void startShowsNotificationAndCentredOverlay() {
        connectWifi();
        launchAndStart();
        assertEquals(1, MainActivity.serviceState);
        MyForegroundService service = startService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.radio_notification, notification.contentView.getLayoutId());
        View content = applied(notification);
        assertEquals("Service is Running",
                ((TextView) content.findViewById(R.id.textdetik)).getText().toString());
        assertEquals(View.VISIBLE,
                content.findViewById(R.id.ui_notification_progress_bar).getVisibility());

        // getRootView climbs from the crosshair image to the window's root, which is the view
        // added to the window manager.
        View overlay = MyForegroundService.crosshairView.getRootView();
        assertEquals(R.id.root_container, overlay.getId());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // A new overlay starts at offset 0,0; the drag test measures its moves from this point.
        assertEquals(0, params.x);
        assertEquals(0, params.y);
        assertTrue(overlayViews(service).contains(overlay));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // wifiLock is a private field, so it is read by reflection; renaming the field breaks this
        // line.
        assertTrue(ReflectionHelpers.<WifiManager.WifiLock>getField(service, "wifiLock").isHeld());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pickChangesCrosshairAndTimerAppliesItAgain() {
        MainActivity activity = launchAndStart();
        startService();
        // With the overlay present, each setProgress updates it at once. Progress 4, 2 and 2 give
        // crosshair 5, colour 3 and size 3, which the checks below read back as crosshair_e,
        // color3 and padding 50.
        activity.crosshairBar.setProgress(4);
        activity.colorBar.setProgress(2);
        activity.sizeBar.setProgress(2);

        assertEquals(R.drawable.crosshair_e,
                shadowOf(MyForegroundService.crosshairView.getDrawable()).getCreatedFromResId());
        // The tint is read by reflection from the drawable's constant state, because there is no
        // getter for it.
        ColorStateList tint = ReflectionHelpers.getField(
                MyForegroundService.crosshairView.getDrawable().getConstantState(), "mTint");
        assertEquals(activity.getColor(R.color.color3), tint.getDefaultColor());
        assertEquals(50, MyForegroundService.crosshairView.getPaddingTop());

        // Set directly, so neither the bar nor refreshOverlay is involved and only the service's
        // repeating update can apply it. Five seconds of main-looper time let that update run, and
        // size 8 gives padding 0.
        MainActivity.sizeIndex = 8;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, MyForegroundService.crosshairView.getPaddingLeft());
    }

    @Test
    public void hideHidesCrosshairAndStartShowsIt() {
        MainActivity activity = launchAndStart();
        startService();
        // Hide changes only visibility, so the same crosshairView is still there for the checks
        // after Start.
        activity.hideButton.performClick();
        assertEquals(0, MainActivity.serviceState);
        assertEquals(View.GONE, MyForegroundService.crosshairView.getVisibility());
        // The second Start passes the permission check again, and refreshOverlay shows the
        // existing view at once.
        activity.startButton.performClick();
        assertEquals(View.VISIBLE, MyForegroundService.crosshairView.getVisibility());
    }
}
