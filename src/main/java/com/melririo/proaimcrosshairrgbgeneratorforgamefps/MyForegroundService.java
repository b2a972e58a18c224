/*
 * Runs a foreground service that keeps a notification with play, pause and stop buttons. If
 * MainActivity.adFlowDone is true when the service is created, it also draws a draggable overlay
 * window holding a crosshair image. updateCrosshair copies MainActivity's static indexes onto that
 * image, and a 5-second CountDownTimer created in buildNotification re-runs it while serviceState
 * is 1. onStartCommand maps the notification's intent actions to playerState, which
 * buildNotification uses to pick the player button's target, and it takes the CPU and Wi-Fi locks
 * that releasePlayer, stopPlayback and onDestroy drop. The static appClosed flag, set by
 * onTaskRemoved, makes later commands and the timer stop the service.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public class MyForegroundService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    private static ArrayList<String> pingList = new ArrayList<>();

    static {
        pingList.add("ping");
    }

    /**
     * Lets buildNotification start notifyTimer only once. The play action clears it so that the
     * next build starts a fresh timer.
     */
    boolean timerStarted = false;

    private final static String logTag = MyForegroundService.class.getSimpleName();
    private final Uri streamUri = Uri.parse("https://nfw.ria.ru/flv/audio.aspx?ID=75651129&type=mp3");
    private MediaPlayer mediaPlayer;
    /**
     * Reassigned to a new CountDownTimer on every buildNotification call, so it holds the timer
     * from the latest build. Pause, onDestroy and the timer itself cancel or restart through this
     * field.
     */
    public static CountDownTimer notifyTimer;
    /**
     * Read by buildNotification's switch. It is 0 after onCreate, 10 after pause or a player
     * error, 20 in onPrepared, and 30 after start or play.
     */
    private static int playerState = 0;
    private  PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private  NotificationManager notificationManager;

    /**
     * Both handlers are built with the looper of the thread that creates the service. stopHandler
     * carries the delayed stopRunnable, and stopPlayback clears it.
     */
    private final Handler stopHandler = new Handler();
    private Handler playbackHandler = new Handler();
    /**
     * Re-posts itself every 10 s. It uses id 20092019, the id passed to startForeground, so it
     * replaces the foreground notification instead of adding a second one.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            notificationManager.notify(20092019, buildNotification());
            playbackHandler.postDelayed(this, 10000);

        }
    };
    /**
     * Posted 20 s after a player error. It drops both locks and ends the foreground state and the
     * service.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            unlockWifi();
            unlockCpu();
            stopForeground(true);
            stopSelf();
        }
    };
    /**
     * Static so that the static updateCrosshair can reach it. It is set only in onCreate from the
     * overlay, so updateCrosshair needs that overlay to exist first.
     */
    public static ImageView crosshairView;

    private View floatingView;
    private WindowManager windowManager;
    /**
     * Keeps the last chosen padding in pixels. A sizeIndex outside 1 to 8 leaves the previous
     * value in place.
     */
    public static int crosshairPadding;
    /**
     * Grows by 100 for every non-null intent, by 5 more for start, and by 3 for a null intent. For
     * example, one start intent takes it from 1 to 106.
     */
    public static int commandCount = 1;
    /**
     * Static and set by onTaskRemoved. Once it is true, onStartCommand stops the service and the 5
     * s timer calls stopPlayback. Nothing in this class sets it back to false.
     */
    public static boolean appClosed;
    void refreshCrosshair(){

        // Guarded because onCreate builds the overlay and sets crosshairView only when adFlowDone
        // is true.
        if (MainActivity.adFlowDone) {
        updateCrosshair();
        }
    }

    public static void updateCrosshair() {
        // Applies four independent settings from MainActivity: visibility from serviceState,
        // padding from sizeIndex, image from crosshairIndex and tint from colorIndex. A value
        // outside a block's range leaves that property unchanged.
        if (MainActivity.serviceState == 1) {crosshairView.setVisibility(View.VISIBLE);}
        else{crosshairView.setVisibility(View.GONE);
        }

        // CROSSHAIR SIZE
        if (MainActivity.sizeIndex == 1) {
            // A higher sizeIndex gives less padding on all four sides. Index 1 gives 85 px and
            // index 8 gives 0; for example, index 4 gives 40 px.
            crosshairPadding = 85;
        }
        if (MainActivity.sizeIndex == 2) {
            crosshairPadding = 65;
        }
        if (MainActivity.sizeIndex == 3) {
            crosshairPadding = 50;
        }
        if (MainActivity.sizeIndex == 4) {
            crosshairPadding = 40;
        }
        if (MainActivity.sizeIndex == 5) {
            crosshairPadding = 30;
        }
        if (MainActivity.sizeIndex == 6) {
            crosshairPadding = 20;
        }
        if (MainActivity.sizeIndex == 7) {
            crosshairPadding = 10;
        }
        if (MainActivity.sizeIndex == 8) {
            crosshairPadding = 0;
        }
        crosshairView.setPadding(crosshairPadding, crosshairPadding, crosshairPadding, crosshairPadding);
        // end crosshair size

        // CHANGE IMAGE
        if (MainActivity.crosshairIndex == 1) {
            // Indexes 1 to 15 pick crosshair_a to crosshair_o in order; for example, 3 gives
            // crosshair_c.
            crosshairView.setImageResource(R.drawable.crosshair_a);

        }
        if (MainActivity.crosshairIndex == 2) {
            crosshairView.setImageResource(R.drawable.crosshair_b);
        }
        if (MainActivity.crosshairIndex == 3) {
            crosshairView.setImageResource(R.drawable.crosshair_c);
        }
        if (MainActivity.crosshairIndex == 4) {
            crosshairView.setImageResource(R.drawable.crosshair_d);
        }
        if (MainActivity.crosshairIndex == 5) {
            crosshairView.setImageResource(R.drawable.crosshair_e);
        }
        if (MainActivity.crosshairIndex == 6) {
            crosshairView.setImageResource(R.drawable.crosshair_f);
        }
        if (MainActivity.crosshairIndex == 7) {
            crosshairView.setImageResource(R.drawable.crosshair_g);
        }
        if (MainActivity.crosshairIndex == 8) {
            crosshairView.setImageResource(R.drawable.crosshair_h);
        }
        if (MainActivity.crosshairIndex == 9) {
            crosshairView.setImageResource(R.drawable.crosshair_i);
        }
        if (MainActivity.crosshairIndex == 10) {
            crosshairView.setImageResource(R.drawable.crosshair_j);
        }
        if (MainActivity.crosshairIndex == 11) {
            crosshairView.setImageResource(R.drawable.crosshair_k);
        }
        if (MainActivity.crosshairIndex == 12) {
            crosshairView.setImageResource(R.drawable.crosshair_l);
        }
        if (MainActivity.crosshairIndex == 13) {
            crosshairView.setImageResource(R.drawable.crosshair_m);
        }
        if (MainActivity.crosshairIndex == 14) {
            crosshairView.setImageResource(R.drawable.crosshair_n);
        }
        if (MainActivity.crosshairIndex == 15) {
            crosshairView.setImageResource(R.drawable.crosshair_o);
        }
        // end change image

        // CHANGE COLOR
        if (MainActivity.colorIndex == 1 ) {
            // Placed after the image step, so it tints the drawable the view has just been given.
            // colorIndex 1 to 10 picks color1 to color10, resolved through
            // MainActivity.appContext.
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color1));


        }
        if (MainActivity.colorIndex == 2) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color2));

        }
        if (MainActivity.colorIndex == 3) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color3));

        }
        if (MainActivity.colorIndex == 4) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color4));

        }
        if (MainActivity.colorIndex == 5) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color5));
        }
        if (MainActivity.colorIndex == 6) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color6));
        }
        if (MainActivity.colorIndex == 7) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color7));
        }
        if (MainActivity.colorIndex == 8) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color8));
        }
        if (MainActivity.colorIndex == 9) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color9));
        }
        if (MainActivity.colorIndex == 10) {
            Drawable newDrawable = DrawableCompat.wrap(crosshairView.getDrawable());
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(MainActivity.appContext,R.color.color10));

        }
        // end change color
    }

    void stopPlayback(){
        // Called from onTaskRemoved and from the timer once appClosed is set. It releases the
        // player and both locks, removes the overlay, drops any pending error stop, and ends the
        // service.
        Log.i(logTag, "Received Stop Intent");
        releasePlayer();
        unlockCpu();
        unlockWifi();

        if (MainActivity.adFlowDone) {
            if (floatingView != null) windowManager.removeView(floatingView);
            // Cleared so that onDestroy, which follows stopSelf, does not try to remove the same
            // view again.
            floatingView = null;
        }
        // A null token removes every pending callback, including a stopRunnable posted by onError,
        // so none can run after this stop.
        stopHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        stopSelf();
        Intent in = new Intent(getApplicationContext(), MyForegroundService.class);
        in.setAction("STARTDELETE");
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Set before stopPlayback so that the timer and any later onStartCommand see the app as
        // closed.
        appClosed = true;
        stopPlayback();
        super.onTaskRemoved(rootIntent);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "onCreate()");
        // A new service instance starts at 0. buildNotification's default branch then leaves the
        // player button without a click intent until a state is set.
        playerState = 0;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Without this flag the overlay is never built, and floatingView, windowManager and
        // crosshairView stay unset for this instance.
        if (MainActivity.adFlowDone) {
            floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

            // The window type is TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that.
            // Either way it needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE leaves
            // key input and focus with the app underneath.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.gravity = Gravity.CENTER;
            // With CENTER gravity, x and y are offsets from the screen center. The drag listener
            // edits this same params object.
            params.x = 0;
            params.y = 0;

            //Add the view to the window
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // windowManager is also used by stopPlayback, onDestroy and the drag handler, which
            // only run correctly after this assignment.
            windowManager.addView(floatingView, params);

            // Publishes the overlay's image view to the static field that updateCrosshair draws
            // on.
            crosshairView = floatingView.findViewById(R.id.logo);

            final View collapseView = floatingView.findViewById(R.id.collapse_view);
            final View expandedContainer = floatingView.findViewById(R.id.expanded_container);
            final TextView expandedTextView = floatingView.findViewById(R.id.expanded_text_view);

        /*
        Set onClickListener for the expand icon -
        while collapsed, onClick() hides the collapsedView and shows the expandedView
        */
            floatingView.findViewById(R.id.show_expanded_view_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only while the collapsed view is showing. It swaps to the expanded
                    // container and sets its text.
                    if (isCollapsed()) {
                        collapseView.setVisibility(View.GONE);
                        expandedContainer.setVisibility(View.VISIBLE);
                        expandedTextView.setText("ping ");
                    }
                }
            });

        /*
        Set the onClickListener for the expandedView's parent container
        It hides the expandedView and makes the collapsedView visible again
        */
            RelativeLayout relativeLayout = floatingView.findViewById(R.id.expanded_container);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any tap on the expanded container returns to the collapsed view.
                    collapseView.setVisibility(View.VISIBLE);
                    expandedContainer.setVisibility(View.GONE);
                }
            });

            ImageView exitButton = floatingView.findViewById(R.id.exit_button);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops without setting appClosed, so a later start command can bring the
                    // service back with a new overlay.
                    stopSelf();
                }
            });
            ImageView openButton = floatingView.findViewById(R.id.open_button);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyForegroundService.this, MainActivity.class);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK;
                    // without it the call throws. The service then stops.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf();
                }
            });

            // drag move
            LinearLayout KUMPULAN;
            KUMPULAN = floatingView.findViewById(R.id.KUMPULAN);

            View root_container = floatingView.findViewById(R.id.root_container);

            //Drag and move floating view using user's touch action.
            root_container.setOnTouchListener(new View.OnTouchListener() {
                private int startX, startY;
                private float touchX, touchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Records the window offsets and the raw screen touch point. Returning
                        // true is what makes the following MOVE and UP events reach this listener.
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            startX = params.x;
                            startY = params.y;
                            //get the touch location
                            touchX = motionEvent.getRawX();
                            touchY = motionEvent.getRawY();
                            return true;
                        // Consumes the release; the window stays where the last MOVE placed it.
                        case MotionEvent.ACTION_UP:
                            int Xdiff = (int) (motionEvent.getRawX() - touchX);
                            int Ydiff = (int) (motionEvent.getRawY() - touchY);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            params.x = startX + (int) (motionEvent.getRawX() - touchX);
                            params.y = startY + (int) (motionEvent.getRawY() - touchY);

                            //Update the layout with new X & Y coordinates
                            windowManager.updateViewLayout(floatingView, params);
                            return true;
                    }
                    return false;
                }
            });
        // end drag move
        }
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int
            extra) {
        // Frees the player and both locks, schedules stopRunnable for 20 s later, and shows state
        // 10 so that the button offers play.
        Log.d(logTag, "Player onError() what:" + what);
        releasePlayer();
        stopHandler.postDelayed(stopRunnable, 20000);
        playerState = 10;
        notificationManager.notify(20092019, buildNotification());
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service supports start commands only; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An appClosed service skips all command handling and falls through to the stop at the
        // end.
        if(!appClosed) {
            if (intent != null) {
                commandCount += 100;
                String action = intent.getAction();
                int actionCode = -1;

                // Maps the four notification actions to codes 0 to 3. Any other action leaves −1,
                // matches no branch and reaches the final stop.
                switch (action) {
                    case "music.action.start":
                        actionCode = 0;
                        break;
                    case "music.action.pause":
                        actionCode = 1;
                        break;
                    case "music.action.play":
                        actionCode = 2;
                        break;
                    case "music.action.stop":
                        actionCode = 3;
                        break;
                }

                if (actionCode == 0) {
                    commandCount += 5;
                    Log.i(logTag, "Received start Intent ");
                    // The state is set before startForeground so that the first notification shows
                    // the progress bar and a pause target. releasePlayer runs before the locks are
                    // taken because it drops them; taking the locks first would undo them at once.
                    playerState = 30;
                    startForeground(20092019, buildNotification());
                    releasePlayer();
                    lockWifi();
                    lockCpu();
                    return START_STICKY;
                }

                if (actionCode == 1) {
                    // Cancels the running 5 s refresh. The buildNotification call below creates a
                    // new timer but does not start it while timerStarted is still true, so
                    // refreshing stays paused until play.
                    notifyTimer.cancel();
                    playerState = 10;
                    notificationManager.notify(20092019, buildNotification());
                    Log.i(logTag, "Clicked Pause");
                    return START_STICKY;
                }

                if (actionCode == 2) {
                    // Clearing the flag makes the buildNotification call below start its new
                    // timer, which resumes the refresh that pause cancelled.
                    timerStarted = false;
                    playerState = 30;
                    notificationManager.notify(20092019, buildNotification());
                    Log.i(logTag, "Clicked Play");
                    lockWifi();
                    lockCpu();
                    return START_STICKY;
                }
                if (actionCode == 3) {
                    // Only logs; the stop itself happens after the branches.
                    Log.i(logTag, "Received Stop Intent");

                }

            } else {
                // A null intent is handled by stopping at once and returning START_NOT_STICKY, so
                // the system does not restart the service for it.
                stopForeground(true);
                stopSelf();
                commandCount += 3;
                return START_NOT_STICKY;
            }
        } else {
            Log.i(logTag, "Received Stop Intent");
        }

        // Reached for the stop action, an unmatched action, or an appClosed service.
        stopForeground(true);
        stopSelf();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay unless stopPlayback already did, ends the 5 s refresh and drops the
        // locks that a stop by the notification or overlay buttons leaves held.
        if (floatingView != null) windowManager.removeView(floatingView);
        if (notifyTimer != null) notifyTimer.cancel();
        unlockCpu();
        unlockWifi();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Moves to state 20 so that the button offers pause. The partial wake mode keeps the CPU
        // running during playback. notifyRunnable is posted with no delay and then repeats every
        // 10 s.
        Log.d(logTag, "Player onPrepared()");
        playerState = 20;
        notificationManager.notify(20092019, buildNotification());
        try {
            this.mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mediaPlayer.start();
        playbackHandler.postDelayed(notifyRunnable, 0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        Log.d(logTag, "Player onBufferingUpdate():" + i);

    }

    /**
     * Each call creates the channel if it is missing, wires the RemoteViews buttons for the
     * current playerState, and, as a side effect, replaces notifyTimer with a new timer that
     * starts only if timerStarted is false.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create notification channel
            String channelID = "foreground_channel_id";

            // A channel's settings are fixed by the system once it exists, so changes made here
            // only apply where the channel has not been created yet.
            if (notificationManager.getNotificationChannel(channelID) == null) {
                NotificationChannel channel = new NotificationChannel(channelID, "haha", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.enableLights(true);
                channel.setLightColor(Color.BLACK);
                channel.enableVibration(false);
                channel.setSound(null, null);

                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.setAction("music.action.main");
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingMainIntent = PendingIntent.getActivity(this, 0,
                mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(this, MyForegroundService.class);
        pauseIntent.setAction("music.action.pause");
        // All three service PendingIntents use request code 0, but their actions differ, so each
        // remains a separate PendingIntent and keeps its own action.
        PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0,
                pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Intent playIntent = new Intent(this, MyForegroundService.class);
        playIntent.setAction("music.action.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Intent stopIntent = new Intent(this, MyForegroundService.class);
        stopIntent.setAction("music.action.stop");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews notificationView = new RemoteViews(
                getPackageName(),
                R.layout.radio_notification
        );

        // The home button always sends the stop action, whatever the state.
        notificationView.setOnClickPendingIntent(R.id.ui_notification_home_button, pendingStopIntent);

        // State 10 hides the bar and sends play; 20 hides the bar and sends pause; 30 shows the
        // bar and sends pause. For 0 or any other value, neither is set.
        switch (playerState) {
            case 10:
                notificationView.setViewVisibility(R.id.ui_notification_progress_bar, View.INVISIBLE);
                notificationView.setOnClickPendingIntent(R.id.ui_notification_player_button,
                        pendingPlayIntent);
                break;
            case 20:
                notificationView.setViewVisibility(R.id.ui_notification_progress_bar, View.INVISIBLE);
                notificationView.setOnClickPendingIntent(R.id.ui_notification_player_button,
                        pendingPauseIntent);
                break;
            case 30:
                notificationView.setViewVisibility(R.id.ui_notification_progress_bar, View.VISIBLE);
                notificationView.setOnClickPendingIntent(R.id.ui_notification_player_button,
                        pendingPauseIntent);
                break;
            default:
                break;
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder = new NotificationCompat.Builder(this, "foreground_channel_id");
        } else {
            // The builder without a channel id is used only before API 26, which has no channels.
            builder = new NotificationCompat.Builder(this);
        }


        builder.setContent(notificationView);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setContentTitle("");
        // The same id is re-notified every 5 s and every 10 s, so this keeps each update from
        // alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingMainIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // Every five seconds: stop once the app is closed, otherwise refresh the crosshair and the notification
        notifyTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                try {
                    if (appClosed) {
                        stopPlayback();
                        notifyTimer.cancel();
                    } else {
                        if (MainActivity.serviceState == 1) {
                            refreshCrosshair();


                        }
                        // This buildNotification call assigns a new, unstarted timer to
                        // notifyTimer, because timerStarted is true. The start() on the next line
                        // therefore starts that new timer, and each cycle runs on a fresh object.
                        notificationManager.notify(20092019, buildNotification());
                        notifyTimer.start();
                    }
                }catch (Exception e){}

            }
        };
        if (!timerStarted){
            notifyTimer.start();
            timerStarted = true;
        }
        // The RemoteViews object was already passed to setContent, and build() runs afterwards, so
        // this text still appears in the notification.
        notificationView.setTextViewText(R.id.textdetik, "Service is Running");

        return builder.build();
    }

    private void releasePlayer() {
        // Resets before releasing. The field is cleared in finally so that the player reference is
        // dropped even if release throws. The locks are always released here, so callers that need
        // them must lock afterwards.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                Log.d(logTag, "Player destroyed");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer = null;
            }
        }
        unlockWifi();
        unlockCpu();
    }

    private void lockCpu() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Drops a lock still held from before a pause, so that it is not lost when replaced.
        unlockCpu();
        // A partial wake lock keeps the CPU running with the screen off. acquire() has no timeout,
        // so the lock is held until unlockCpu runs.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyForegroundService.class.getSimpleName());
        wakeLock.acquire();
        Log.d(logTag, "Player lockCPU()");
    }

    private void unlockCpu() {
        // The isHeld check and nulling the field make repeat calls do nothing, so every teardown
        // path can call this safely.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            Log.d(logTag, "Player unlockCPU()");
        }
    }

    private void lockWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The lock is taken only while Wi-Fi is connected. Otherwise the method changes nothing,
        // and any earlier lock stays held.
        if (wifi != null && wifi.isConnected()) {
            int wifiLockType;
            WifiManager wifiManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // High-performance mode is used from API 12; earlier versions get WIFI_MODE_FULL.
                // Both branches obtain the manager from the application context.
                wifiLockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            } else {
                wifiLockType = WifiManager.WIFI_MODE_FULL;
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            // Releases any earlier lock before the field is overwritten, so a repeated play does
            // not leave an orphaned held lock.
            unlockWifi();
            wifiLock = wifiManager.createWifiLock(wifiLockType, MyForegroundService.class.getSimpleName());
            wifiLock.acquire();
            Log.d(logTag, "Player lockWiFi()");
        }
    }

    private void unlockWifi() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
            Log.d(logTag, "Player unlockWiFi()");
        }
    }

    private boolean isCollapsed() {
        // Counts as collapsed when no overlay exists or when collapse_view is visible.
        return (floatingView == null) || (floatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE);
    }
}
