/*
 * Starts app-wide services and turns iBeacon region entries into throttled messages, shown either
 * inside the app or as a system notification. On creation it initialises logging, image, beacon
 * and time libraries and builds the shared session and data managers. It then begins monitoring
 * one region per beacon UUID the session holds. When the session reports a new beacon list,
 * monitoring is torn down, the UUID lookup map is rebuilt and monitoring restarts, and region
 * entries are matched through that map. Each post is gated by a time window, a show limit and a
 * repeat delay kept per beacon in private preferences, and is routed by the process foreground
 * flag.
 */
package com.jalmevia.master;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.appevents.AppEventsLogger;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.google.gson.Gson;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.models.SFBeacon;
import com.jalmevia.master.models.SFBeaconNotificationLog;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.transport.SFDataManager;
import com.jalmevia.master.transport.SFSessionListener;
import com.jalmevia.master.transport.SFSessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.ResponseBody;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFApplication extends Application implements BootstrapNotifier, SFSessionListener,
            DefaultLifecycleObserver {

        private static final String TAG = SFApplication.class.getSimpleName();
        public static final int NOTIF_ID_NEARBY_BEACON = 827618;

        public static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"; //Apple iBeacon

        /**
         * Static so other components reach them through the getters; both are null until onCreate
         * has run.
         */
        private static SFSessionManager mSessionManager;
        private static SFDataManager mDataManager;
        /**
         * Process-wide foreground flag written by the lifecycle callbacks at the end of the class
         * and read when choosing between an in-app broadcast and a system notification.
         */
        private static boolean isInForeground = false;

        private BackgroundPowerSaver mBackgroundPowerSaver;
        /**
         * Current region monitor; null while scanning is stopped or when no beacon list exists.
         */
        private RegionBootstrap mRegionBootstrap;

        private boolean mHaveDetectedBeaconsSinceBoot = false;
        /**
         * Upper-cased beacon UUID to beacon, filled only by onBeaconListUpdated; until that runs,
         * region entries find no beacon and post nothing.
         */
        private HashMap<String, SFBeacon> beaconsMap = new HashMap<>();

        public void onCreate() {
            super.onCreate();
            // Track process-wide foreground/background state
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

            AppEventsLogger.activateApp(this);
            // isLoggable returns true for every priority and tag, so Logger output is never
            // filtered, in release builds too.
            Logger.addLogAdapter(new AndroidLogAdapter() {
                @Override
                public boolean isLoggable(int priority, String tag) {
                    return true;
                }
            });
            JodaTimeAndroid.init(this); // Initialize joda time

            BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

            KontaktSDK.initialize(getResources().getString(R.string.kontakt_io_api_key));
            // The channel id built here must equal the one given to the notification builder
            // later, since notifications on newer Android versions need an existing channel.
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                    BuildConfig.APPLICATION_ID + ".BEACON", NotificationManagerCompat.IMPORTANCE_HIGH).setName("Beacon messages").build());

            // The session manager must exist before startScanningForBeacons, which reads beacons
            // from it; registering this object lets it hear beacon-list and session changes.
            mSessionManager = new SFSessionManager(getApplicationContext());
            mSessionManager.registerListener(this);

            mDataManager = new SFDataManager(getApplicationContext());

            startScanningForBeacons();

            // simply constructing this class and holding a reference to it in your custom Application
            // class will automatically cause the BeaconLibrary to save battery whenever the application
            // is not visible.
            this.mBackgroundPowerSaver = new BackgroundPowerSaver(this);
        }

        public static SFSessionManager getSessionManager(){
            return mSessionManager;
        }

        public static SFDataManager getDataManager(){
            return mDataManager;
        }

        /**
         * Disables and drops the region bootstrap, ending monitoring; does nothing when no
         * bootstrap exists.
         */
        public void stopScanningForBeacons(){
            Log.d(TAG, "Stopping beacon listener");
            if (mRegionBootstrap != null) {
                mRegionBootstrap.disable();
                mRegionBootstrap = null;
            }
        }

        public void startScanningForBeacons(){
            Log.d(TAG, "Starting beacon listener");
            // Wake up the Beacon Manager
            BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
            // Parsers and regions are cleared first so repeated starts, as onBeaconListUpdated
            // does, do not pile up duplicate layouts or stale regions.
            beaconManager.getBeaconParsers().clear();
            beaconManager.getMonitoredRegions().clear();
            beaconManager.getRangedRegions().clear();
            // Register the iBeacon layout with the manager
            beaconManager.getBeaconParsers().add(
                    new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));

            // Turns on the beacon library's verbose logging for every build type.
            BeaconManager.setDebug(true);

            Log.d(TAG, "setting up background monitoring for beacons and power saving");

            // Relies on onCreate having built the session manager; a null list means nothing to
            // monitor, so any previous bootstrap is disabled instead.
            List<SFBeacon> beacons = getSessionManager().getBeacons();
            if(beacons != null){
                List<Region> regions = new ArrayList<>();
                for(SFBeacon beacon : beacons){
                    // The upper-cased UUID is both the region's unique id and its first
                    // identifier; the other identifiers are null, so any major and minor match.
                    // didEnterRegion upper-cases the id again, so it meets the same keys used in
                    // beaconsMap.
                    String buuid = beacon.getBuuid().toUpperCase();
                    Region region = new Region(buuid, Identifier.parse(buuid), null, null);
                    regions.add(region);
                }
                // RegionBootstrap monitors in the background and reports entries, exits and state
                // to the notifier callbacks below.
                mRegionBootstrap = new RegionBootstrap(this, regions);
            } else {
                stopScanningForBeacons();
            }
        }

        @Override
        public void didEnterRegion(Region region) {
            Log.d(TAG, "did enter region.");

            // Id1 is the UUID set when the region was built, upper-cased to match the keys of
            // beaconsMap; an entry whose UUID has no map entry is ignored.
            String buuid = region.getId1().toString().toUpperCase();
            SFBeacon beacon = beaconsMap.get(buuid);
            if (beacon != null) {
                postNotificationIfNeeded(beacon);
            }
        }

        @Override
        public void didExitRegion(Region region) {
            Log.d(TAG, "I no longer see a beacon.");
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
            // INSIDE comes from the notifier interface; any other state is logged along with its
            // number.
            Log.d(TAG, "Current region state is: " + (state == INSIDE ? "INSIDE" : ("OUTSIDE ("+state+")")));
        }

        @Override
        public void onNotificationBadgeUpdated(int count) {

        }

        @Override
        public void onUserLogIn() {

        }

        @Override
        public void onUserLogOut() {

        }

        @Override
        public void onBeaconListUpdated() {
            // Monitoring stops first so the old bootstrap is disabled before the map and the
            // regions are replaced.
            stopScanningForBeacons();
            if(beaconsMap == null){
                beaconsMap = new HashMap<>();
            }
            // Clearing drops beacons missing from the new list; a UUID repeated in the list keeps
            // its last beacon, since put overwrites.
            beaconsMap.clear();
            for(SFBeacon beacon : getSessionManager().getBeacons()){
                String uuid = beacon.getBuuid().toUpperCase();
                beaconsMap.put(uuid, beacon);
            }
            startScanningForBeacons();
        }

        @Override
        public void onUserSessionUpdated() {

        }

        /**
         * Decides whether a beacon message may be shown now and, if so, records the post and
         * delivers it. A missing limit field means no limit, but a beacon with neither start nor
         * end fails the date check and never posts.
         */
        private void postNotificationIfNeeded(SFBeacon beacon){
            Log.i("Sample", "SFBeacon ranged: "+ beacon.getBId());

            boolean hasStart = false;
            boolean hasEnd = false;
            boolean isDateValid = false;
            // Whole seconds since the epoch; the beacon's start, end and delay strings and the
            // stored last post date are all compared against this, so they are read as seconds.
            long currentTime = new Date().getTime()/1000;
            if(beacon.getMessageStart()!= null && beacon.getMessageStart().length() > 0){
                hasStart = true;
            }

            if(beacon.getMessageEnd()!= null && beacon.getMessageEnd().length() > 0){
                hasEnd = true;
            }

            // Bounds are exclusive: with start 1000 and end 2000, a current time of 1500 passes
            // while 1000 and 2000 both fail. A field that is not a number throws
            // NumberFormatException out of this method.
            if(hasStart && hasEnd){
                long startTime = Long.parseLong(beacon.getMessageStart());
                long endTime = Long.parseLong(beacon.getMessageEnd());
                if(currentTime > startTime && currentTime < endTime){
                    isDateValid = true;
                }
            } else if(hasStart){
                long startTime = Long.parseLong(beacon.getMessageStart());
                if(currentTime > startTime){
                    isDateValid = true;
                }
            } else if(hasEnd){
                long endTime = Long.parseLong(beacon.getMessageEnd());
                if(currentTime < endTime){
                    isDateValid = true;
                }
            }

            boolean isTotalTimesOkay = true;
            boolean isDelayRangeOkay = true;

            // The log is looked up by the beacon UUID as given, not upper-cased, matching the key
            // storeBeaconLog uses.
            SFBeaconNotificationLog storedBeacon = getStoredBeacon(getApplicationContext(), beacon.getBuuid());
            boolean isBeaconNewMessage = false;
            if(storedBeacon!= null && storedBeacon.getBeaconMessage() != null){
                // The text compare ignores case; a changed message skips the show-limit and delay
                // checks below and restarts the count.
                isBeaconNewMessage = !storedBeacon.getBeaconMessage().equalsIgnoreCase(beacon.getBmessage());
            }
            if(storedBeacon != null && !isBeaconNewMessage) {
                if(beacon.getMessageShowTotalTimes()!= null && beacon.getMessageShowTotalTimes().length() > 0){
                    // The limit counts posts of the same message: with a limit of 3 and a stored
                    // count of 3, the message is suppressed.
                    int totalShowTimes = Integer.parseInt(beacon.getMessageShowTotalTimes());
                    int currentShowTimes = storedBeacon.getPostCount();
                    if(currentShowTimes >= totalShowTimes){
                        isTotalTimesOkay = false;
                    }
                }

                isDelayRangeOkay = true;
                if(beacon.getMessageRepeatDelay()!= null && beacon.getMessageRepeatDelay().length() > 0){
                    long repeatRange = Long.parseLong(beacon.getMessageRepeatDelay());
                    long lastShowTime = storedBeacon.getLastPostDate();
                    // With a delay of 600, a last post at 1000 and a current time of 1500, the
                    // difference 500 is not above 600, so the message waits; at 1601 it may show
                    // again.
                    long timeDiff = currentTime - lastShowTime;
                    if(timeDiff > repeatRange){
                        isDelayRangeOkay = true;
                    } else {
                        isDelayRangeOkay = false;
                    }
                }

            }

            // All three gates must pass; the log is written only after they do, so a suppressed
            // attempt changes nothing stored.
            if(!isDateValid || !isTotalTimesOkay || !isDelayRangeOkay){
                return;
            }
            if(storedBeacon!= null){
                // The count carries on from the stored value; a changed message starts it again.
                int updatedCount = isBeaconNewMessage ? 1 : storedBeacon.getPostCount() + 1;
                storedBeacon.setBeaconUUID(beacon.getBuuid());
                storedBeacon.setBeaconMessage(beacon.getBmessage());
                storedBeacon.setLastPostDate(currentTime);
                storedBeacon.setPostCount(updatedCount);
            }  else {
                storedBeacon = new SFBeaconNotificationLog(beacon.getBuuid(), beacon.getBmessage(), currentTime, 1);
            }
            // The log is saved before delivery, so both the in-app path and the notification path
            // count as a post.
            storeBeaconLog(getApplicationContext(), storedBeacon);
            // In the foreground the message goes to in-app receivers through a local broadcast;
            // only the notification path reports the message to the server.
            if(isInForeground){ //If the user is in the app, just show the pop up
                broadcastShowBeaconMessage(beacon);
            } else {
                // Tapping the notification opens MainActivity with the beacon UUID in the buuid
                // extra.
                Intent pushIntent = new Intent(getBaseContext(), MainActivity.class).putExtra("buuid", beacon.getBuuid());
                PendingIntent piResult = PendingIntent.getActivity(getApplicationContext(), 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                final NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                String message = beacon.getBmessage();

                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                Notification notification =
                        new NotificationCompat.Builder(getApplicationContext(), BuildConfig.APPLICATION_ID + ".BEACON")
                                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                .setContentIntent(piResult)
                                .setContentText(message)
                                .setLargeIcon(largeIcon)
                                .setSmallIcon(R.drawable.android_transparent_notification)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setChannelId(BuildConfig.APPLICATION_ID + ".BEACON")
                                .build();
                // A random id from 0 to 999 lets several beacon notifications stand side by side
                // in the tray.
                mgr.notify(new Random().nextInt(1000), notification);

                trackBeaconMessage(beacon.getBId(), beacon.getBmessage());
            }
        }

        /**
         * Saves the log as Gson JSON under its beacon UUID; commit writes synchronously, so the
         * next getStoredBeacon sees it.
         */
        public void storeBeaconLog(Context context, SFBeaconNotificationLog beaconLog){
            Gson gson = new Gson();
            String jsonValue = gson.toJson(beaconLog);
            SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".beacon_preferences", MODE_PRIVATE).edit();
            editor.putString(beaconLog.getBeaconUUID(), jsonValue);
            editor.commit();
        }

        /**
         * Returns null when no entry exists for the UUID, because Gson yields null for a null
         * string.
         */
        public SFBeaconNotificationLog getStoredBeacon(Context context, String beaconUuid) {
            String beaconString = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".beacon_preferences", MODE_PRIVATE)
                    .getString(beaconUuid, null);
            Gson gson = new Gson();
            return gson.fromJson(beaconString, SFBeaconNotificationLog.class);
        }

        public void removeStoredBeaconLog(Context context, String beaconUuid){
            SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".beacon_preferences", MODE_PRIVATE).edit();
            editor.remove(beaconUuid);
            editor.commit();
        }

        /**
         * Removes every beacon log, resetting show counts and repeat delays for all beacons.
         */
        public void removeAllStoredBeaconLogs(Context context){
            SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".beacon_preferences", MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }

        /**
         * Sends the whole beacon as JSON in EXTRA_BEACON on an in-process broadcast; receivers
         * must register for the SHOW_BEACON_MESSAGE action built from the application id.
         */
        public void broadcastShowBeaconMessage(SFBeacon beacon){
            Gson gson = new Gson();
            String jsonValue = gson.toJson(beacon);
            Intent intent = new Intent(BuildConfig.APPLICATION_ID + ".SHOW_BEACON_MESSAGE");
            intent.putExtra("EXTRA_BEACON", jsonValue);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        private void trackBeaconMessage(String beaconId, String beaconMessage){
            // Reports a shown message to the server asynchronously; enqueue returns at once and
            // neither outcome changes local state, and failures are only logged.
            Call<ResponseBody> call = SFApiUtils.getSecureService(getApplicationContext())
                    .trackBeaconMessage(beaconId, beaconMessage);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.d("onResponse call", call.toString());
                    Logger.d("onResponse response", response.toString());

                    if(response.isSuccessful()){
                        // Errors while reading the body or building JSON are printed and otherwise
                        // ignored.
                        try {
                            String jsonString = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonString);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.d("onFailure call", call.toString());
                    Logger.d("onFailure response", t.toString());
                }
            });
        }

        /**
         * Cancels a notification by id, so it needs the exact id used when it was posted.
         */
        public static void clearNotification(Context context, int notifId){
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifId);
        }

    /**
     * ProcessLifecycleOwner reports resume when the first activity resumes and pause after the
     * last one pauses, with a short delay, so the flag follows the whole app rather than a single
     * screen.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
            isInForeground = true;
    }
    @Override
    public void onPause(LifecycleOwner owner) {
        isInForeground = false;
    }

    public static boolean isInForeground() {
            return isInForeground;
    }
}
