/*
 * Robolectric tests of MyForegroundService after a start done the way a user does it. setUp resets
 * the statics, reports Wi-Fi, clicks Start and delivers the intent, then keeps the overlay root
 * and both locks for later checks. Tests act through overlay touches and buttons, notification
 * buttons, or direct calls such as onTaskRemoved and onError. They then check either that the
 * service keeps running with the right notification, or that it stops itself and releases
 * everything once destroyed.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import static com.melririo.proaimcrosshairrgbgeneratorforgamefps.MainActivityTest.applied;
import static com.melririo.proaimcrosshairrgbgeneratorforgamefps.MainActivityTest.connectWifi;
import static com.melririo.proaimcrosshairrgbgeneratorforgamefps.MainActivityTest.launchAndStart;
import static com.melririo.proaimcrosshairrgbgeneratorforgamefps.MainActivityTest.overlayViews;
import static com.melririo.proaimcrosshairrgbgeneratorforgamefps.MainActivityTest.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyForegroundServiceTest {

    private Application app;
    private ServiceController<MyForegroundService> controller;
    private MyForegroundService service;
    private View overlay;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @Before
    public void setUp() {
        MainActivityTest.resetApp();
        app = RuntimeEnvironment.getApplication();
        connectWifi();
        launchAndStart();
        controller = startService();
        service = controller.get();
        overlay = MyForegroundService.crosshairView.getRootView();
        // Read right after the start, so this is the wake lock the service took then; the play
        // test compares a later lock against it.
        wakeLock = ShadowPowerManager.getLatestWakeLock();
        wifiLock = ReflectionHelpers.getField(service, "wifiLock");
    }

    /**
     * Moves the main looper's clock forward and runs the delayed posts that fall due, such as the
     * service's repeating timer.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification posted() {
        // Fetches the notification posted under the service's id, or null if none is posted.
        return shadowOf(notifications()).getNotification(20092019);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Clicks a button of the posted notification and hands the intent it sent to the service. */
    private Intent clickNotification(Notification notification, int id) {
        // The click fires the button's PendingIntent, which Robolectric only records. startCommand
        // then delivers it with start id 2, after the first command's 1.
        applied(notification).findViewById(id).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        controller.withIntent(sent).startCommand(0, 2);
        return sent;
    }

    /** Android destroys a service that stopped itself; the overlay, notification and locks go for good. */
    private void assertEndedForGood() {
        // stopSelf only marks the service as stopped here, so destroy is called to run onDestroy.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(wifiLock.isHeld());
        assertFalse(overlayViews(service).contains(overlay));
        // Six seconds outlast the five-second repeat, so a timer still running would post the
        // notification again and the count would not be 0.
        idle(6);
        assertEquals(0, shadowOf(notifications()).size());
    }

    private void touch(int action, float x, float y) {
        // Both events share one timestamp; only their coordinates matter to the dragging.
        long now = SystemClock.uptimeMillis();
        overlay.findViewById(R.id.root_container)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragMovesWindowByFingerOffset() {
        // Moving from 100,100 to 130,80 is +30 and -20, and the window's x and y move by exactly
        // that amount from 0,0.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 80);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(-20, params.y);
    }

    @Test
    public void expandThenCollapse() {
        View collapse = overlay.findViewById(R.id.collapse_view);
        View expanded = overlay.findViewById(R.id.expanded_container);
        overlay.findViewById(R.id.show_expanded_view_btn).performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, collapse.getVisibility());
        // The text is compared exactly, including the trailing space.
        assertEquals("ping ", ((TextView) overlay.findViewById(R.id.expanded_text_view)).getText().toString());
        // Clicking the expanded container itself collapses it again.
        expanded.performClick();
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(View.VISIBLE, collapse.getVisibility());
    }

    @Test
    public void exitButtonEndsService() {
        overlay.findViewById(R.id.exit_button).performClick();
        assertEndedForGood();
    }

    @Test
    public void openButtonOpensAppAndEndsService() {
        // The service starts MainActivity from a context that is not an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK, and then ends itself the way the exit button does.
        overlay.findViewById(R.id.open_button).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEndedForGood();
    }

    @Test
    public void homeButtonStopsService() {
        assertEquals("music.action.stop", clickNotification(posted(), R.id.ui_notification_home_button).getAction());
        assertEndedForGood();
    }

    @Test
    public void pauseStopsTimerAndPlayRestartsIt() {
        assertEquals("music.action.pause", clickNotification(posted(), R.id.ui_notification_player_button).getAction());
        // The paused notification is kept because its player button now sends play. The posted one
        // is cancelled so the idle can show whether anything posts it again.
        Notification paused = posted();
        notifications().cancelAll();
        idle(6);
        // Nothing was posted again in six seconds, so pause stopped the timer.
        assertEquals(0, shadowOf(notifications()).size());

        assertEquals("music.action.play", clickNotification(paused, R.id.ui_notification_player_button).getAction());
        View content = applied(posted());
        assertEquals(View.VISIBLE, content.findViewById(R.id.ui_notification_progress_bar).getVisibility());
        // Play takes a new wake lock rather than reusing the first one, and neither lock taken at
        // start is held afterwards.
        assertTrue(ShadowPowerManager.getLatestWakeLock() != wakeLock);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(wakeLock.isHeld());
        assertFalse(wifiLock.isHeld());
        notifications().cancelAll();
        idle(6);
        // One notification after the idle shows that the timer runs again and posts it.
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void taskRemovedReleasesLocksAndLaterCommandsOnlyStop() {
        // Called directly, as Android does when the user removes the task. It sets appClosed and
        // releases the overlay and wake lock before the service stops.
        service.onTaskRemoved(new Intent());
        assertTrue(MyForegroundService.appClosed);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(overlayViews(service).contains(overlay));
        assertEndedForGood();

        // appClosed is static and still true, and this intent skips MainActivity.start, which
        // would clear it. So a new service given the start action stops at once and never goes to
        // the foreground.
        Intent start = new Intent(app, MyForegroundService.class).setAction("music.action.start");
        ServiceController<MyForegroundService> later = Robolectric.buildService(MyForegroundService.class, start);
        later.create().startCommand(0, 3);
        assertTrue(shadowOf(later.get()).isStoppedBySelf());
        assertNull(shadowOf(later.get()).getLastForegroundNotification());
        later.destroy();
    }

    @Test
    public void nullIntentAndUnknownActionStop() {
        // A null intent is answered with START_NOT_STICKY and stopSelf.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second service instance is needed, because the first one has already stopped itself.
        ServiceController<MyForegroundService> other = Robolectric.buildService(MyForegroundService.class,
                new Intent(app, MyForegroundService.class).setAction("unknown")).create().startCommand(0, 3);
        assertTrue(shadowOf(other.get()).isStoppedBySelf());
        other.destroy();
    }

    @Test
    public void playerErrorShowsPlayAndStopsLater() {
        // After this error, the notification's player button sends play instead of pause.
        service.onError(null, 1, 0);
        applied(posted()).findViewById(R.id.ui_notification_player_button).performClick();
        assertEquals("music.action.play", shadowOf(app).getNextStartedService().getAction());
        // The service still runs after 19 seconds and has stopped after 20, so it stops more than
        // 19 and at most 20 seconds after the error.
        idle(19);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(1);
        assertEndedForGood();
    }
}
