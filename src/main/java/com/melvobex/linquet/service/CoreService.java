/*
 * Runs as a sticky foreground service that keeps a shared in-memory registry of Bluetooth tags
 * keyed by MAC address and tracks the phone's position through LocationManager. It passes tag and
 * location changes on to LocationDataStore, to LinquetApiClient and to the UI through
 * LinquetActivity messages and broadcasts. onCreate wires everything up: it loads the tags,
 * restarts location updates, schedules two repeating timers, shows the ongoing notification and
 * registers the receivers that call back into the static helpers here. Most state is static, so
 * receivers, timer tasks and helper threads reach it without a service reference. Static
 * synchronized methods share the class lock, while the few instance synchronized ones lock the
 * service object. Location helpers need startLocationUpdates to have set locationManager first.
 */
package com.melvobex.linquet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.R;
import com.melvobex.linquet.SplashActivity;
import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.activity.GlobleSettingsActivity;
import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.HotPoint;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;
import com.melvobex.linquet.util.LinquetApplication;
import com.melvobex.linquet.util.NetworkUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

public class CoreService extends Service {
    /**
     * Action strings for the broadcasts this service sends and listens for. onCreate registers
     * receivers for most of them, so a sender must use these exact values to reach the service.
     */
    public static String alarmingAction = "com.melvobex.linquet.service.ALARMING";
    public static String changedSettingAction = "com.melvobex.linquet.service.CHANGEDSETTING";
    public static String sendGpsLocationAction = "com.melvobex.linquet.service.SENDGPSLOCATION";
    public static String networkProviderAction = "com.melvobex.linquet.service.NETWORKPROVIDER";
    public static String gpsProviderAction = "com.melvobex.linquet.service.GPSPROVIDER";
    public static String proximityAlertAction = "com.melvobex.linquet.service.ProximityAlert";
    public static String lowBatteryAction = "com.melvobex.linquet.service.LOWBATTERY";
    public static String batteryVoltageAction = "com.melvobex.linquet.service.BATTERYVOLTAGE";

    public static String addNewTagAction = "com.melvobex.linquet.service.ADDNEWTAG";
    public static String updateTagAction = "com.melvobex.linquet.service.UPDATETAG";
    public static String removeTagAction = "com.melvobex.linquet.service.REMOVETAG";
    public static String updatePhoneOkAction = "com.melvobex.linquet.service.UPDATEPHONEOK";
    public static String changePhoneLocationOkAction = "com.melvobex.linquet.service.CHANGEPHONELOCATIONOK";
    public static String changePhoneLocationFailAction = "com.melvobex.linquet.service.CHANGEPHONELOCATIONFAIL";
    public static String changeTagLocationOkAction = "com.melvobex.linquet.service.CHANGETAGLOCATIONOK";
    public static String changeTagLocationFailAction = "com.melvobex.linquet.service.CHANGETAGLOCATIONFAIL";
    public static String renewTagDirOkAction = "com.melvobex.linquet.service.RENEWTAGDIROK";
    public static String renewTagDirFailAction = "com.melvobex.linquet.service.RENEWTAGDIRFAIL";
    public static String recheckBatteryLevelAction = "com.melvobex.linquet.service.RECHECKBATTERYLEVEL";
    public static String shutdownCryAction = "com.melvobex.linquet.service.SHUTDOWNCRY";

	/**
	 * Registry of known tags keyed by MAC. It is filled from LocationDataStore only when empty
	 * (onCreate, getTags, getTagValues) and is shared by every helper and thread here. Entries
	 * flagged with markNeedsUpdate stay in the map and are skipped by the loops.
	 */
	static Map<String,Tag> tagMap = new HashMap<String,Tag>();
	/**
	 * Raw map of HotPoint objects keyed by the string form of their store id. getHotPointMap
	 * refills it, and setHotPointMap may replace it with any map or with null.
	 */
	static Map hotPointMap = new HashMap();
	/**
	 * US symbols keep the decimal separator a dot whatever the device locale, with six fixed
	 * decimals; for example 12.3456789 formats as "12.345679" and 5 as "5.000000".
	 */
	public static final DecimalFormat coordFormat = new DecimalFormat("#0.000000", new DecimalFormatSymbols(Locale.US));
	public static int retryCount = 0;
	/**
	 * Repeating location timer. onCreate cancels and replaces it, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private static Timer syncTimer = new Timer();

    private static Timer spareTimer = new Timer();
    /**
     * Runs ScanTimerTask every 30 seconds. cancelBatteryTimer cancels it, sets it to null and also
     * resets retryCount.
     */
    private static Timer batteryTimer = new Timer();

    private static String pendingKey = null;

    static long idleSince = 0;
    /**
     * Time of the last markActivity call in epoch milliseconds, or 0 once cleared.
     * checkLocationTimeout measures only while it is above 0.
     */
    static long lastUpdateTime = 0;
    /**
     * Best fix chosen so far by refreshLastLocation. The position helpers read it to build
     * GpsLocation records and HotPoints.
     */
    public static Location lastLocation = null;
    public static int retryTotal = 0;
    /**
     * Mode codes for syncTagByMode: 0 deletes, 1 adds, 2 sends name and icon, 3 sends status and 4
     * sends location.
     */
    static int syncDelete = 0;
    static int syncAdd = 1;
    static int syncDetails = 2;
    static int syncStatus = 3;
    static int syncLocation = 4;
    /**
     * Counts fixes accepted by refreshLastLocation. In fast tracking the fourth one fires
     * networkProviderAction and the count resets to 0; checkLocationTimeout also resets it.
     */
    private static int fixCount = 0;
    private static boolean trackingEnabled = true;
    static String phoneBattery = "0";
	
    /**
     * Set by startLocationUpdates when it requests updates with zero interval and zero distance.
     * refreshLastLocation checks it before sending the network provider broadcast.
     */
    public static boolean fastTracking = false;
    private static boolean sendingEnabled = true;
    /**
     * Voltage limit for isBatteryLow: a reading at or below it counts as low.
     */
    static double batteryThreshold = 3.612;
    /**
     * Set to the running service in onCreate.
     */
    public static CoreService instance = null;
    static boolean initialized = true;
    static HotPoint lastSavedPoint = null;
    public static boolean alarmFlag = false;
    static boolean skipNextLocate = false;
    static int lowBatteryLevel = 29;
    static boolean powerSaving = false;
	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;
	
	static int batteryLevel = 0;
    static int legacyScanCount = 0;

    /**
     * Set on each startLocationUpdates call. refreshLastLocation and setHotPointMap use it
     * directly, so that call must have run first.
     */
    static LocationManager locationManager;
    static PendingIntent proximityIntent;
	/**
	 * startLocationUpdates creates and registers a listener only when this is null, and
	 * stopLocationUpdates removes it and sets it to null. A stop is therefore needed before a
	 * fresh request takes effect.
	 */
	private static LocationChangeListener locationListener;
	private static String temporaryPassword;
	boolean pauseFlag = false;
	int stateCode = 1;
	
    /**
     * The receivers are created with the service, so onCreate registers and onDestroy unregisters
     * the same objects.
     */
    private final IBinder binder = new ServiceBinder(this);
    private final BroadcastReceiver bluetoothReceiver = new BluetoothEventReceiver(this);
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private final BroadcastReceiver commandReceiver = new CommandReceiver(this);
    private final BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
    private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private final BroadcastReceiver providerReceiver = new ToggleReceiver(this);
    private final BroadcastReceiver proximityReceiver = new ProximityReceiver(this);

    static boolean legacyMode = false;

    private static LinquetApiClient cachedFinder = null;

    public void onCreate() {
        super.onCreate();
        instance = this;

        // Tags are read from the store only when the registry is empty. A registry already filled
        // earlier in the same process is kept as it is.
        if(tagMap.size() <= 0) {
            List tags = LocationDataStore.getAllTags(this);
            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                tagMap.put(tag.getMac(), tag);
            }
        }

        // Stopping first clears any listener left from a previous instance. startLocationUpdates
        // does nothing while locationListener is non-null, so without this step the immediate
        // request would be skipped.
        stopLocationUpdates(this);
        startLocationUpdates(this, true);

        // A single receiver handles Bluetooth connection, disconnection, adapter state and bond
        // state changes.
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        
        cancelBatteryTimer();
        batteryTimer = new Timer();
        // The first run is immediate (delay 0), then it repeats every 30000 ms, that is every 30
        // seconds.
        batteryTimer.scheduleAtFixedRate(new ScanTimerTask(this), 0, 30000);

        cancelSyncTimer();
        syncTimer = new Timer();
        // Location mode "1" runs LocationUpdateTask every 1740000 ms (29 minutes); any other mode
        // runs LastKnownLocationTask every 1800000 ms (30 minutes). Both start at once.
        if ("1".equals(AppPrefs.getLocationMode(this))) {
            syncTimer.scheduleAtFixedRate(new LocationUpdateTask(this), 0, 1740000);
        } else {
            syncTimer.scheduleAtFixedRate(new LastKnownLocationTask(this), 0, 1800000);
        }

        // Tapping the ongoing notification opens SplashActivity as a launcher entry in a new task,
        // resetting the task when needed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        Notification baseNotification = new Notification();

        RemoteViews contentView = null;
        // The release string selects one of two notification layouts. Both receive the same icon,
        // title and text below.
        if ("4.1.1".equals(Build.VERSION.RELEASE) || "4.0.3".equals(Build.VERSION.RELEASE) ||
                "4.2.1".equals(Build.VERSION.RELEASE) || "4.2.2".equals(Build.VERSION.RELEASE)) {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_1);
        } else {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        }
        contentView.setImageViewResource(R.id.image, R.drawable.icon);
        contentView.setTextViewText(R.id.title, "Linquet");
        contentView.setTextViewText(R.id.text, "Select to open Linquet.");

        baseNotification.contentView = contentView;
        baseNotification.contentIntent = contentIntent;
        baseNotification.icon = R.drawable.icon;
        baseNotification.when = System.currentTimeMillis();
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed. startForeground with id
        // 1 ties it to this service, which makes the system less likely to stop the service.
        baseNotification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(1, baseNotification);

        // Every app-level command action registered from here down, from tag add and update
        // through battery voltage and shutdown, is routed to commandReceiver.
        IntentFilter registerTagFilter = new IntentFilter();
        registerTagFilter.addAction(CoreService.addNewTagAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter.addAction(CoreService.updateTagAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.changedSettingAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.removeTagAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.sendGpsLocationAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter.addAction(CoreService.lowBatteryAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.changeTagLocationFailAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.changeTagLocationOkAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.renewTagDirFailAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.renewTagDirOkAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.changePhoneLocationFailAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.changePhoneLocationOkAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.updatePhoneOkAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.recheckBatteryLevelAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.batteryVoltageAction);
        registerReceiver(commandReceiver, registerTagFilter);

        registerTagFilter = new IntentFilter(CoreService.shutdownCryAction);
        registerReceiver(commandReceiver, registerTagFilter);

        // Connectivity changes, headset plugging and system battery changes each get their own
        // receiver. ACTION_BATTERY_CHANGED is sticky, so batteryReceiver gets the current battery
        // state as soon as it is registered.
        IntentFilter connectionIntentFilter = new IntentFilter();
        connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectionIntentFilter);

        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetIntentFilter);

        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryIntentFilter);

        // networkProviderAction and gpsProviderAction are broadcast by the location and removal
        // helpers here and handled by providerReceiver.
        IntentFilter providerIntentFilter = new IntentFilter();
        providerIntentFilter.addAction(CoreService.networkProviderAction);
        registerReceiver(providerReceiver, providerIntentFilter);

        providerIntentFilter.addAction(CoreService.gpsProviderAction);
        registerReceiver(providerReceiver, providerIntentFilter);

        IntentFilter proximityIntentFilter = new IntentFilter(CoreService.proximityAlertAction);
        registerReceiver(proximityReceiver, proximityIntentFilter);

        // Call state changes go to CallStateListener until onDestroy switches it to LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
 
	/**
	 * Returns the ServiceBinder built with this service, so clients that bind reach this instance.
	 */
	public IBinder onBind(Intent intent) {
		return binder;
    }

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Reverses onCreate: it drops the foreground notification, stops both timers and location
     * updates, unregisters every receiver and stops the call listener. The static registry and
     * lastLocation stay in memory for a later instance.
     */
    public void onDestroy() {
        super.onDestroy();
        
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        cancelBatteryTimer();
        cancelSyncTimer();
        stopLocationUpdates(this);

        if(bluetoothReceiver != null)
            unregisterReceiver(bluetoothReceiver);
        if(connectivityReceiver != null)
        	unregisterReceiver(connectivityReceiver);
        if(commandReceiver != null)
            unregisterReceiver(commandReceiver);
        if(headsetReceiver != null)
        	unregisterReceiver(headsetReceiver);
        if(batteryReceiver != null)
        	unregisterReceiver(batteryReceiver);
        if(providerReceiver != null)
        	unregisterReceiver(providerReceiver);
        if(proximityReceiver != null)
            unregisterReceiver(proximityReceiver);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
    }

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed. The restart may
	 * arrive with a null intent, and the intent is not read here.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

    /**
     * Cancels the timer but keeps the reference; onCreate replaces it with a new Timer.
     */
    private static void cancelSyncTimer() {
        if(syncTimer != null)
            syncTimer.cancel();

    }

    /**
     * Whenever the battery timer stops, retryCount also goes back to 0.
     */
    private static void cancelBatteryTimer() {
        retryCount = 0;

        if(batteryTimer != null)
        {
            batteryTimer.cancel();
            batteryTimer = null;
        }

    }

    /**
     * Starts a ConnectionWatchThread bound to this service and the given MAC.
     */
    final synchronized void startTagSync(String mac)
    {
        ConnectionWatchThread watchThread = new ConnectionWatchThread(this, mac);
        watchThread.start();
    }

    final synchronized void startTagPoll(String mac)
    {
        DeviceCheckThread checkThread = new DeviceCheckThread(this, mac);
        checkThread.start();
    }

    /**
     * Starts the 90-second timeout clock that checkLocationTimeout reads.
     */
    static synchronized void markActivity()
    {
        lastUpdateTime = System.currentTimeMillis();
    }

    static synchronized void clearActivity()
    {
        // With lastUpdateTime at 0, checkLocationTimeout does nothing.
        lastUpdateTime = 0;
    }

    static boolean isReady()
    {
        if(!powerSaving)
        {
        }

        return true;
    }

    static void startTagStatusThread(Context context, String mac, int mode)
    {
        (new DeviceRetryThread(mac, context, mode)).start();
    }

    static void startLocationCheck(CoreService service, Context context)
    {
        (new DeviceStateThread(service, context)).start();
    }

    /**
     * Unless some tag is upgrading, this brings LinquetActivity to the front and sends it message
     * 7 with the tag's MAC. The low battery notification is shown in both cases. The 100 ms pause
     * sits between starting the activity and sending the message.
     */
    static void handleLowBattery(CoreService service, Context context, Tag tag)
    {
        if(!isAnyTagUpgrading(context)) {
            Intent intent = new Intent(context, LinquetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            LinquetActivity.sendMessage(7, tag.getMac());
        }
        service.showLowBatteryNotification(context);
    }

    /**
     * "N/A" means there is no voltage yet, so the tag is not low. Otherwise the string is parsed:
     * "3.600" gives 3.6, which is at or below 3.612 and so low, while "3.700" is not. A string
     * that is neither "N/A" nor a number throws NumberFormatException.
     */
    static boolean isBatteryLow(Tag tag)
    {
        boolean low = false;
        if(!tag.getBatteryVoltage().equals("N/A")) {
            double voltage = Double.valueOf(tag.getBatteryVoltage());
            if(batteryThreshold >= voltage)
                low = true;
        }
        return low;
    }

    static void startBatteryCheck(CoreService service, Context context)
    {
        (new VendorCheckThread(service, context)).start();
    }

    static void startTagScan(Context context)
    {
        (new PeriodicRetryThread(context)).start();
    }

    static void startTagAlert(Context context, String mac)
    {
        (new DeviceAlertThread(mac, context)).start();
    }

    static void markSkipNextLocate()
    {
        skipNextLocate = true;
    }

    /**
     * In either power mode, the settings thread starts only when batteryLevel is non-zero.
     */
    static void applyPowerSettings(Context context)
    {
        if(powerSaving) {
            if(batteryLevel != 0)
                startSyncThread(context);
        }
        else if(batteryLevel != 0)
            startSyncThread(context);
    }

    /**
     * A case-sensitive substring test: it returns true when Build.MANUFACTURER occurs anywhere in
     * the given string, so a comma-separated list of names can be passed.
     */
    static boolean isManufacturer(String manufacturers)
    {
        String manufacturer = Build.MANUFACTURER;
        boolean found;
        if(manufacturers.indexOf(manufacturer) == -1) {
            System.out.println(manufacturers.indexOf(manufacturer));
            found = false;
        }
        else {
            System.out.println(manufacturer.indexOf(manufacturers));
            found = true;
        }
        return found;
    }

    // True when some tag that is neither being removed nor upgraded has no live connection
    static boolean hasDisconnectedTag()
    {
        if(tagMap.size() > 0) {
            Iterator iterator = tagMap.values().iterator();
            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                if(!tag.isNeedsUpdate() && !TagController.isUpgrading(tag) && isTagMissing(tag))
                    return true;
            }
        }
        return false;
    }

    /**
     * A plain lookup that returns null for an unknown MAC. Unlike the command helpers below, it
     * adds no placeholder.
     */
    public static synchronized Tag findTag(String mac)
    {
        Tag tag = tagMap.get(mac);
        return tag;
    }

    /**
     * Empties the registry; the next getTags or getTagValues call reloads it from the store.
     */
    public static void clearTags()
    {
        if(tagMap.size() > 0)
            tagMap.clear();
    }

    /**
     * Counts connected tags (worker present, not flagged for update) in map iteration order and
     * marks each one past the first max as over limit. With max 2 and three such tags, the first
     * two get false and the third gets true; HashMap order decides which one is third. Skipped
     * tags keep their previous flag.
     */
    public static synchronized void updateTagVisibility(int max) {
        int count = 0;

        if(tagMap.size() <= 0)
            return;

        Iterator iterator = tagMap.values().iterator();
        while (iterator.hasNext()) {
            Tag tag = (Tag)iterator.next();
            if(tag.isNeedsUpdate()) continue;
            if(tag.getWorker() == null) continue;

            count++;
            tag.setOverLimit(count > max);
        }
    }

    /**
     * Sends one server request chosen by mode through a fresh LinquetApiClient, then pauses 120 ms
     * while holding the class lock. Consecutive calls from a loop are therefore at least 120 ms
     * apart. Unknown modes send nothing but still pause.
     */
    public static synchronized void syncTagByMode(int mode, Tag tag, Context context) {
        LinquetApiClient finder = new LinquetApiClient(context);

        switch (mode) {
            case 0:
                finder.deleteTag(tag.getMac());
                break;
            case 1:
                finder.addTag(tag);
                break;
            case 2:
                finder.sendTagNameAndIcon(tag.getMac(), tag.getName(), tag.getIconName());
                break;
            // A tag with no worker sends status "0" and a tag with a live socket sends "1". A tag
            // whose worker has no socket, or one flagged for update, sends no status.
            case 3:
                if(tag.getWorker() == null && !tag.isNeedsUpdate())
                    finder.updateTag(tag, "0");

                if(tag.getWorker() != null && tag.getWorker().getSocket() != null && !tag.isNeedsUpdate())
                    finder.updateTag(tag, "1");

                break;
            case 4:
                finder.sendTagLocation(context, tag);
                break;
            default:
                break;
        }

        try {
            Thread.sleep(120);
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Does nothing when no listener is registered. Otherwise it removes the listener from every
     * provider and clears the field, so the next startLocationUpdates registers a new one.
     */
    public static void stopLocationUpdates(Context context) {
        LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationListener != null) {
            locationMgr.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Adds or replaces the tag under its MAC, writes it to the store, then notifies the activity
     * with message 3.
     */
    public static synchronized void registerTag(Context context, Tag tag)
    {
        tagMap.put(tag.getMac(), tag);

        LocationDataStore.updateTag(context, tag);

        LinquetActivity.sendMessage(3, tag.getMac());
    }

    /**
     * Flags the tag with markNeedsUpdate first, so the loops skip it. If it has a worker, the tag
     * is silenced, its signal reset and unlink sent; after a 500 ms wait, alarm off is sent. Then
     * the store row and the hot point keyed by the MAC are deleted, gpsProviderAction is broadcast
     * and the server is asked to delete the tag. The entry itself stays in tagMap. An unknown MAC
     * returns at once.
     */
    public static void removeTag(Context context, String mac) {
        Tag tag = tagMap.get(mac);
        if (tag == null)
            return;

        tag.markNeedsUpdate();
        if(tag.getWorker() != null) {
            tag.setAlarming(false);
            tag.resetSignal();

            unlinkTag(tag.getMac());

            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
            }

            clearTagAlert(tag.getMac());
        }
        AlarmPopup.alarmActive = true;

        LocationDataStore.deleteTag(context, tag);
        deleteTagRecord(context, mac);

        Intent intent = new Intent();
        intent.setAction(CoreService.gpsProviderAction);
        context.sendBroadcast(intent);

        LinquetApiClient finder = new LinquetApiClient(context);
        finder.deleteTag(tag.getMac());
    }

    /**
     * Creates a tag not yet on the server and stamps it as seen now. Only a positive row id from
     * insertTag puts it in the registry and starts DeviceSaveThread, then DeviceLookupThread, each
     * after a 100 ms pause. A failed insert leaves nothing behind. If a sleep is interrupted, the
     * thread after it is not started.
     */
    public static synchronized void addNewTag(Context context, String mac, String name)
    {
        Tag tag = new Tag();
        tag.setMac(mac);
        tag.setName(name);
        tag.setAddedToServer(false);
        tag.setLastSeen(System.currentTimeMillis());
        long res = LocationDataStore.insertTag(context, tag);
        if(res > 0) {
            tag.setId(res);
            tagMap.put(tag.getMac(), tag);

            try
            {
                Thread.sleep(100);
                (new DeviceSaveThread(context, tag)).start();
            }
            catch (InterruptedException e) {
            }

            try
            {
                Thread.sleep(100);
                (new DeviceLookupThread(context, mac)).start();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Saves the phone's latest fix as a record for the MAC when it is more than 20 seconds newer
     * than the last saved record for the same device id, and optionally sends it. For example,
     * with a last fix time of 100000, a new fix at 119000 is 19000 ms newer and nothing is saved.
     * A new fix at 121000 is 21000 ms newer and a record is written.
     */
    public static synchronized void updateTagLocation(Context context, String mac, boolean sync) {
        GpsLocation tagLocation = buildTagRecord(context, mac);
        long deviceId = getDeviceId(mac);

        // buildTagRecord fills the fields only when refreshLastLocation accepted a fix and the MAC
        // resolves to an id of 0 or more. This check stops records left unfilled.
        if(tagLocation == null || tagLocation.getFixTime() == null || tagLocation.getGpsLatitude() == null) {
            return;
        }

        long currentTime = Long.parseLong(tagLocation.getFixTime());
        GpsLocation lastRecord = new GpsLocation();
        lastRecord = LocationDataStore.getLatestLocation(context, deviceId);
        // With no earlier record the baseline is 0, so the first epoch-time fix passes the
        // 20-second check.
        long lastUpdate = lastRecord != null ? Long.parseLong(lastRecord.getFixTime()) : 0;

        if(currentTime - lastUpdate > 1000 * 20) {
            long id = LocationDataStore.saveGpsLocation(context, tagLocation);
            tagLocation.setId(id);

            if(sync) {
                LinquetApiClient finder = new LinquetApiClient(context);
                // A device id above 0 is a registered tag and is sent with its MAC. An id of 0 is
                // the phone and is sent with a null MAC.
                if(deviceId > 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), tagLocation, mac, "1");
                else if(deviceId == 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), tagLocation, null, "1");
            }
        }
    }

    /**
     * A non-null map replaces the shared hot point map and starts NearestDeviceThread. null clears
     * the map, removes any proximity alert through the static locationManager and broadcasts
     * networkProviderAction; getHotPointMap later creates a new map.
     */
    public static void setHotPointMap(Context context, Map map)
    {
        hotPointMap = map;

        if(map != null)
        {
            (new NearestDeviceThread(context)).start();
        }
        else
        {
            if(proximityIntent != null)
            {
                locationManager.removeProximityAlert(proximityIntent);
                proximityIntent = null;
            }
            Intent intent = new Intent();
            intent.setAction(CoreService.networkProviderAction);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Registers locationListener according to the saved location mode, only when none is
     * registered. Mode "1" without immediate asks for network updates at most every 900000 ms (15
     * minutes) and 25 m. Mode "1" with immediate asks for network updates as fast as possible,
     * adds GPS when getNetworkState returns 0 and GPS is enabled, and starts the timeout clock
     * through markActivity. Mode "2" uses 1800000 ms (30 minutes) and 25 m, or fast network
     * updates when immediate. Any other mode creates the listener but requests nothing.
     */
    public static void startLocationUpdates(Context context, boolean immediate) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try
        {
            if(locationListener == null) {
                locationListener = new LocationChangeListener(context);
                if("1".equals(AppPrefs.getLocationMode(context))) {
                    if(!immediate) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                900000,
                                25, locationListener);
                    }
                    else {
                        // refreshLastLocation reads this to send networkProviderAction after every
                        // fourth accepted fix.
                        fastTracking = true;

                        if(NetworkUtils.getNetworkState(context) != 0)
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                        else {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        }

                        markActivity();
                    }
                }
                else if("2".equals(AppPrefs.getLocationMode(context))) {
                    if(!immediate) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                1800000,
                                25, locationListener);
                    }
                    else {
                        fastTracking = true;
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // No updates were requested: the next call tries again.
            locationListener = null;
        }
    }

    /**
     * Stores the value as the tag's retry count; processTagsMode passes its non-zero mode here.
     */
    private static synchronized void setTagStatus(String mac, int status)
    {
        Tag tag = tagMap.get(mac);
        if(tag != null) {
            tag.setRetryTimes(status);
            tagMap.put(mac, tag);
        }
    }

    /**
     * Starts a ModeSwitchThread with the given flag.
     */
    public static void startRefresh(boolean forceReview){
    	ModeSwitchThread mode = new ModeSwitchThread(forceReview);
    	mode.start();
    }

    /**
     * Decides whether location should replace currentBestLocation, and any fix beats none. A fix
     * more than 2 minutes newer wins, and one more than 2 minutes older loses. Within that window
     * it wins when it is more accurate, when it is newer and not less accurate, or when it is
     * newer, from the same provider and at most 200 m less accurate. For example, a fix 60 s newer
     * and 150 m worse from the same provider gives true; the same fix from a different provider
     * gives false.
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        boolean isBetter = true;

        if(currentBestLocation != null) {
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > 1000 * 120;
            boolean isSignificantlyOlder = timeDelta < -120000;
            boolean isNewer = timeDelta > 0;

            if(!isSignificantlyNewer) {
                if(isSignificantlyOlder)
                    isBetter = false;
                else {
                    // The cast to int truncates, so accuracies less than 1 m apart count as equal.
                    // For example, 10.4 against 10.0 gives 0, neither more nor less accurate.
                    int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    String provider = location.getProvider();
                    String bestProvider = currentBestLocation.getProvider();
                    boolean isSameProvider = provider == null ? bestProvider == null : provider.equals(bestProvider);
                    if(isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isSameProvider)
                        isBetter = true;
                    else
                        isBetter = false;
                }

            }
        }
        return isBetter;
    }

	/**
	 * Resolves a MAC to a device id: the tag's store id when registered, 0 for the phone's own MAC
	 * and -1 otherwise. Callers use 0 or more to decide whether to record a fix, and 0 to send it
	 * as the phone.
	 */
	public static synchronized long getDeviceId(String mac)
	{
		long time = 0L;
		Tag tag = findTag(mac);
        if(tag != null)
    		time = tag.getId();
        else
        	if(mac.equals(LinquetApplication.getPhoneMac()))
        		time = 0L;
        	else
        		time = -1L;
		
		return time;
	}

    public static synchronized void disableTracking()
    {
        trackingEnabled = false;
    }

    /**
     * Runs a maintenance pass over every tag. A tag without a live socket that is idle, not
     * flagged and under 35 retries gets fetchTagData on a new thread; the connecting flag is set
     * and cleared only around starting that thread, while reconnecting stays set. A connected tag
     * gets a battery request when its battery is unknown or it is alerted; otherwise it gets a
     * version request while its firmware version is 0. A connected, flagged tag that is not
     * upgrading is removed, its worker is terminated and cleared, and the activity gets message 2.
     */
    public static void processTags(Context context) {
        if(getTags(context).size() <= 0)
            return;

        Iterator iterator = getTags(context).values().iterator();
        while (iterator.hasNext()) {
            Tag tag = (Tag)iterator.next();
            if(tag.getWorker() == null || tag.getWorker().getSocket() == null) {
                if(!tag.isConnecting() && !tag.isBusy() && !tag.isNeedsUpdate() && tag.getRetryTimes() < 35) {
                    tag.setConnecting(true);
                    tag.setReconnecting(true);

                    CoreService.fetchTagData(context, tag.getMac());

                    tag.setConnecting(false);
                    // retryTotal counts every fetch this pass starts, across all tags.
                    retryTotal++;
                }

                continue;
            }

            if(tag.getBattery().equals("N/A") || tag.isAlerted())
                requestTagBattery(tag.getMac());
            else {
                if(tag.getFirmwareVersion() == 0)
                    CoreService.requestTagVersion(tag.getMac());
            }

            if(tag.isNeedsUpdate() && !TagController.isUpgrading(tag)) {
                CoreService.removeTag(context, tag.getMac());
                if(tag.getWorker() != null) tag.getWorker().terminate();

                tag.setWorker(null);
                LinquetActivity.sendMessage(2, tag.getMac());
            }
        }

    }

    /**
     * Applies only to idle tags that have no worker and are not flagged. Mode 0 resets the retry
     * count, and any other mode writes the mode itself. For example, mode 35 puts the tag at the
     * retry limit that processTags checks, so processTags stops fetching it.
     */
    static synchronized void processTagsMode(Context context, int mode)
    {
        if(getTags(context).size() <= 0)
            return;

        Iterator iterator = getTags(context).values().iterator();
        while (iterator.hasNext()) {
            Tag tag = (Tag)iterator.next();
            if ((tag.getWorker() == null) && !tag.isConnecting() && !tag.isBusy() && !tag.isNeedsUpdate()) {
                if (mode == 0)
                    resetTagStatus(tag.getMac());
                else
                    setTagStatus(tag.getMac(), mode);
            }
        }
    }

    public static synchronized void sendTagSettings(Context context, Tag tag) {
        LinquetApiClient finder = new LinquetApiClient(context);
        finder.sendAlarmSettings(tag);
    }

    /**
     * Starts a DeviceRegisterThread for the given id; processTags passes a MAC here.
     */
    public static void fetchTagData(Context context, String deviceId) {
        (new DeviceRegisterThread(deviceId, context)).start();
    }

    /**
     * Stores the flag, starts SettingsApplyThread and refreshes the settings screen.
     */
    public static void setPowerSaving(Context context, boolean value) {
    	powerSaving = value;

        startSyncThread(context);
        GlobleSettingsActivity.refresh();
    }

	/**
	 * Returns the live shared map, not a copy, and loads it from the store when empty. If the
	 * store is empty too, every call queries it again.
	 */
	public static synchronized Map<String,Tag> getTags(Context context) {
		if(tagMap.size() <= 0) {
			List tags = LocationDataStore.getAllTags(context);
			Iterator iterator = tags.iterator();
			while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                tagMap.put(tag.getMac(), tag);
            }
		}
		return tagMap;
	}

    public static synchronized void enableTracking()
    {
    	trackingEnabled = true;
    }

    public static synchronized void pushTag(Context context, Tag tag) {
        LinquetApiClient finder = new LinquetApiClient(context);
        finder.sendTagLocation(context, tag);
    }

    /**
     * The lookup has no null check, so the MAC must be registered. An upgrade starts through the
     * worker unless one is already running.
     */
    public static synchronized void startTagUpgrade(Context context, String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag.getWorker() != null && !TagController.isUpgrading(tag) && tag.getWorker() != null)
            tag.getWorker().startUpgrade(context);
    }

    /**
     * An unknown MAC gets a blank placeholder Tag in the registry. With no worker it triggers
     * nothing, and it stays in the map afterwards. The command helpers below use the same pattern.
     */
    public static synchronized void startTagAlarm(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag == null)
        {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null)
            TagController.startAlarm(tag);
    }

    /**
     * A tag counts as missing when it has no worker or its worker has no socket.
     */
    static synchronized boolean isTagMissing(Tag tag)
    {
        if(tag.getWorker() == null || tag.getWorker().getSocket() == null)
            return true;
        else
            return false;
    }

    public static synchronized boolean isTrackingEnabled()
    {
        return trackingEnabled;
    }

    /**
     * Uses the same lazy load as getTags but returns the map's live values view.
     */
    public static synchronized Collection getTagValues(Context context) {
        if(tagMap.size() <= 0) {
            List tags = LocationDataStore.getAllTags(context);

            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                tagMap.put(tag.getMac(), tag);
            }
        }
        return tagMap.values();
    }
    
    /**
     * Works like updateTagLocation but always syncs. If no usable fix was built and nothing has
     * been saved for this device yet, it falls back to lastLocation so the device gets a first
     * record. For example, on a first call for the phone where refreshLastLocation rejects the fix
     * but lastLocation is set, lastUpdate is 0. The fields of lastLocation are then copied in,
     * saved and sent with a null MAC.
     */
    public static synchronized void saveTagPosition(Context context, String mac) {
        GpsLocation gpsLocation = buildTagRecord(context, mac);
        long deviceId = getDeviceId(mac);

        long id = 0L;
        GpsLocation lastRecord = new GpsLocation();
        lastRecord = LocationDataStore.getLatestLocation(context, deviceId);
        // A missing earlier record gives a baseline of 0, which also enables the fallback branch
        // below.
        long lastUpdate = lastRecord != null ? Long.parseLong(lastRecord.getFixTime()) : 0;

        if(gpsLocation != null && gpsLocation.getFixTime() != null && gpsLocation.getGpsLatitude() != null) {
            long currentTime = Long.parseLong(gpsLocation.getFixTime());
            if((currentTime - lastUpdate) > 1000 * 20) {
                id = LocationDataStore.saveGpsLocation(context, gpsLocation);
                gpsLocation.setId(id);

                LinquetApiClient finder = new LinquetApiClient(context);
                if(deviceId > 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, mac, "1");
                else if(deviceId == 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, null, "1");
            }
        }
        else if(lastUpdate == 0 && lastLocation != null) {
            // Uses the short standard-time display name of the device time zone, in the default
            // locale.
            String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
            long pointTime = getDeviceId(mac);
            if(pointTime >= 0) {
                gpsLocation.setDeviceId(pointTime);
                gpsLocation.setGpsLongitude(CoreService.coordFormat.format(lastLocation.getLongitude()));
                gpsLocation.setGpsLatitude(CoreService.coordFormat.format(lastLocation.getLatitude()));
                gpsLocation.setGpsAltitude(CoreService.coordFormat.format(lastLocation.getAltitude()));
                gpsLocation.setGpsAccuracy(String.valueOf(lastLocation.getAccuracy()));
                gpsLocation.setGpsBearing(String.valueOf(lastLocation.getBearing()));
                gpsLocation.setGpsSpeed(String.valueOf(lastLocation.getSpeed()));
                gpsLocation.setGpsProvider(lastLocation.getProvider());
                gpsLocation.setFixTime(String.valueOf(lastLocation.getTime()));
                gpsLocation.setTimezone(tz);
                gpsLocation.setDevicemacaddress(mac);

                id = LocationDataStore.saveGpsLocation(context, gpsLocation);
                gpsLocation.setId(id);

                LinquetApiClient finder = new LinquetApiClient(context);
                if(deviceId > 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, mac, "1");
                else if(deviceId == 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, null, "1");
            }
        }
    }

    /**
     * Uses the same placeholder pattern as startTagAlarm and stops the alarm through TagController
     * when the tag has a worker.
     */
    public static synchronized void stopTagAlarm(String mac) {
		Tag tag = tagMap.get(mac);
		if(tag == null)
		{
			tag = new Tag();
			tagMap.put(mac, tag);
		}
		if(tag.getWorker() != null)
			TagController.stopAlarm(tag);
	}

    /**
     * Merges the pending battery reading into the stored one. Stored 80 and pending 60 give
     * (3*60+80)/4 = 65; stored 60 and pending 80 give (2*60+80)/3 = 66.67, truncated to 66. Equal
     * readings give 0 and leave the stored battery unchanged, and pending resets to "N/A" either
     * way. A tag with either reading "N/A" comes back untouched.
     */
    synchronized Tag averageBatteryLevel(Tag tag)
    {
        if(tag != null && !tag.getBattery().equals("N/A") && !tag.getPendingBattery().equals("N/A")) {
            int avg = 0;
            double x = 0;
            double y = 0;
            double storedLevel = Double.valueOf(tag.getBattery());
            double newLevel = Double.valueOf(tag.getPendingBattery());
            // Blend the two readings, weighted toward the lower one
            if(storedLevel - newLevel > 0) {
                x += storedLevel;
                y += newLevel;
                avg = (int)((3 * y + x) / 4);
            }
            else if(storedLevel - newLevel < 0) {
                x += storedLevel;
                y += newLevel;
                avg = (int)((2 * x + y) / 3);
            }
            
            if(avg != 0)
            	tag.setBattery(String.valueOf(avg));
            
            tag.setPendingBattery("N/A");
        }
        return tag;
    }

	public static synchronized String getPhoneBattery() {
		return (phoneBattery);
	}

    /**
     * Clears skipNextLocate, pushes pending data to the server, then records and sends the phone's
     * position through saveTagPosition.
     */
    public static synchronized void resetSyncState(Context context)
    {
        skipNextLocate = false;

        LinquetApiClient finder = new LinquetApiClient(context);
        finder.syncPendingData(context);

        saveTagPosition(context, AppPrefs.getPhoneMac(context));
    }

    /**
     * Saves and sends lastLocation for the MAC without the 20-second check and without refreshing
     * the fix. Nothing happens when there is no fix yet or the MAC resolves to -1.
     */
    public static synchronized void saveCurrentPosition(Context context, String mac)
    {
        GpsLocation gpsLocation = new GpsLocation();
        if(lastLocation != null)
        {
            String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
            long pointTime = getDeviceId(mac);
            if(pointTime >= 0) {
                gpsLocation.setDeviceId(pointTime);
                gpsLocation.setGpsLongitude(CoreService.coordFormat.format(lastLocation.getLongitude()));
                gpsLocation.setGpsLatitude(CoreService.coordFormat.format(lastLocation.getLatitude()));
                gpsLocation.setGpsAltitude(CoreService.coordFormat.format(lastLocation.getAltitude()));
                gpsLocation.setGpsAccuracy(String.valueOf(lastLocation.getAccuracy()));
                gpsLocation.setGpsBearing(String.valueOf(lastLocation.getBearing()));
                gpsLocation.setGpsSpeed(String.valueOf(lastLocation.getSpeed()));
                gpsLocation.setGpsProvider(lastLocation.getProvider());
                gpsLocation.setFixTime(String.valueOf(lastLocation.getTime()));
                gpsLocation.setTimezone(tz);
                gpsLocation.setDevicemacaddress(mac);

                long id = LocationDataStore.saveGpsLocation(context, gpsLocation);
                gpsLocation.setId(id);

                LinquetApiClient finder = new LinquetApiClient(context);
                // pointTime is at least 0 here, so a non-zero value means a registered tag and 0
                // means the phone.
                if(pointTime != 0)
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, mac, "1");
                else
                    finder.sendLocation(AppPrefs.getPhoneMac(context), gpsLocation, null, "1");
            }
        }
    }

    public static synchronized void setTagSilentMode(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag == null) {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null)
            TagController.setSilentMode(tag);
    }

    public static synchronized void setTagLongAlarmMode(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag == null) {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null)
            TagController.setLongAlarmMode(tag);
    }

    public static synchronized boolean isSendingEnabled()
    {
        return sendingEnabled;
    }

    /**
     * Chooses the best of the stored fix and the two providers' last known fixes and reports
     * whether lastLocation changed. It needs locationManager set by startLocationUpdates. Each
     * accepted fix counts toward fixCount.
     */
    public static boolean refreshLastLocation(Context context) {
        boolean flag = false;
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With no fix yet, the network fix is taken, else the GPS one.
        if(lastLocation == null)
            lastLocation = netLocation != null ? netLocation : gpsLocation;

        // netLocation is kept only when it beats lastLocation. When lastLocation was just seeded
        // from netLocation, the fix is compared with itself: the time and accuracy deltas are 0,
        // so it is not better and is dropped. The first call then returns true only if the GPS fix
        // beats it.
        if(netLocation == null || lastLocation == null || !isBetterLocation(netLocation, lastLocation))
            netLocation = null;

        // A GPS fix that beats lastLocation is kept. When a network candidate also survived, the
        // GPS fix replaces it only if it beats that candidate too.
        if(gpsLocation != null && lastLocation != null && isBetterLocation(gpsLocation, lastLocation))
        {
            if(netLocation != null)
            {
                if(isBetterLocation(gpsLocation, netLocation))
                    netLocation = gpsLocation;
            }
            else
                netLocation = gpsLocation;
        }

        if(netLocation != null) {
            lastLocation = netLocation;

            fixCount++;
            // With fastTracking on, accepted fixes 1 to 3 only count. The fourth makes fixCount 4,
            // sends the broadcast and resets the count to 0.
            if(fastTracking && fixCount > 3)
            {
                Intent intent = new Intent();
                intent.setAction(CoreService.networkProviderAction);
                context.sendBroadcast(intent);

                fixCount = 0;
            }
            flag = true;
        }

        return flag;
    }
	
	public static synchronized String getTemporaryPassword()
	{
		return temporaryPassword;
	}

    public static synchronized void setTagShortAlarmMode(String mac)
	{
		Tag tag = tagMap.get(mac);
		if(tag == null)
		{
			tag = new Tag();
			tagMap.put(mac, tag);
		}
		if(tag.getWorker() != null)
			TagController.setShortAlarmMode(tag);
	}

    /**
     * Stops at the first connected tag that is upgrading; tags without a socket are not checked.
     */
    public static synchronized boolean isAnyTagUpgrading(Context context)
    {
        boolean flag = false;

        if(getTags(context).size() > 0) {
			Iterator iterator = getTags(context).values().iterator();
			while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                if(tag.getWorker() != null && tag.getWorker().getSocket() != null) {
                    flag = TagController.isUpgrading(tag);

                    if(flag)
                        break;
                }
            }
        }
        return flag;
    }

    /**
     * Rebuilds the shared map from the store on every call, keyed by String.valueOf(id). It
     * returns the shared instance itself, so holders of an earlier result see it cleared and
     * refilled.
     */
    public static synchronized Map getHotPointMap(Context context) {
        if(hotPointMap != null && hotPointMap.size() > 0)
            hotPointMap.clear();
        // setHotPointMap(null) leaves no map to fill.
        if(hotPointMap == null)
            hotPointMap = new HashMap();

        List hps = LocationDataStore.getAllHotPoints(context);
        if(hps != null && hps.size() > 0) {
            Iterator iterator = hps.iterator();
            while (iterator.hasNext()) {
                HotPoint hp = (HotPoint)iterator.next();
                hotPointMap.put(String.valueOf(hp.getId()), hp);
            }
        }
        return hotPointMap;
    }

    /**
     * Asks the worker for a battery reading unless an upgrade is running. An unknown MAC gets a
     * placeholder, as in startTagAlarm.
     */
    public static synchronized void requestTagBattery(String mac) {
        Tag tag = tagMap.get(mac);
        if(tag == null)
        {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null && !TagController.isUpgrading(tag) && tag.getWorker() != null) {
            tag.getWorker().requestBattery();
        }
    }

    public static boolean isLegacyDevice()
    {
        boolean flag = false;

        return flag;
    }

    /**
     * Uses the same pattern to request the battery voltage reading.
     */
    public static synchronized void requestTagBatteryVoltage(String mac) {
        Tag tag = tagMap.get(mac);
        if(tag == null) {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null && !TagController.isUpgrading(tag) && tag.getWorker() != null)
            tag.getWorker().requestBatteryVoltage();
    }

    /**
     * Uses the same pattern to request the firmware version; processTags calls it while the
     * version is 0.
     */
    public static synchronized void requestTagVersion(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag == null) {
            tag = new Tag();
            tagMap.put(mac, tag);
        }
        if(tag.getWorker() != null && !TagController.isUpgrading(tag) && tag.getWorker() != null)
            tag.getWorker().requestVersion();
    }

    /**
     * Marks a registered tag as lost. An unknown MAC is ignored and gets no placeholder.
     */
    public static synchronized void setTagFlag(String mac)
    {
        Tag tag = findTag(mac);
        if(tag != null) {
            tag.setLost(true);
            tagMap.put(mac, tag);
        }
    }

    /**
     * Does nothing while AlarmPopup reports a popup. Otherwise it sends an explicit broadcast to
     * the Alarming class with alarmingAction and the MAC under "mac_address".
     */
    static synchronized void sendAlarmBroadcast(Context context, String mac)
    {
        if(!AlarmPopup.isPopupActive())
        {
            Intent intent = new Intent(context, Alarming.class);
            intent.setAction(CoreService.alarmingAction);
            intent.putExtra("mac_address", mac);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * A null value is ignored, so this can replace the stored password but never clear it.
     */
    public static synchronized void setTemporaryPassword(String password) {
    	if (password != null)
    		temporaryPassword = password;
    }

    /**
     * Always returns a record, never null. Its fields are filled only when refreshLastLocation
     * accepted a new fix and the MAC resolves to 0 or more; otherwise it stays empty and callers
     * stop at their fix time or latitude check.
     */
    private static synchronized GpsLocation buildTagRecord(Context context, String mac)
    {
        GpsLocation deviceLocation = new GpsLocation();
        // refreshLastLocation returns true only when lastLocation changed, so repeated calls with
        // no new fix give empty records.
        if(refreshLastLocation(context))
        {
            if(lastLocation == null)
                return deviceLocation;

            String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
            long pointTime = getDeviceId(mac);
            if(pointTime >= 0) {
                deviceLocation.setDeviceId(pointTime);
                deviceLocation.setGpsLongitude(CoreService.coordFormat.format(lastLocation.getLongitude()));
                deviceLocation.setGpsLatitude(CoreService.coordFormat.format(lastLocation.getLatitude()));
                deviceLocation.setGpsAltitude(CoreService.coordFormat.format(lastLocation.getAltitude()));
                deviceLocation.setGpsAccuracy(String.valueOf(lastLocation.getAccuracy()));
                deviceLocation.setGpsBearing(String.valueOf(lastLocation.getBearing()));
                deviceLocation.setGpsSpeed(String.valueOf(lastLocation.getSpeed()));
                deviceLocation.setGpsProvider(lastLocation.getProvider());
                deviceLocation.setFixTime(String.valueOf(lastLocation.getTime()));
                deviceLocation.setTimezone(tz);
                deviceLocation.setDevicemacaddress(mac);
            }
        }

        return deviceLocation;
    }

    /**
     * Fires networkProviderAction when more than 90000 ms (90 seconds) have passed since
     * markActivity. A mark at 1000000 checked at 1091000 fires; checked at 1089000 it does not.
     * lastUpdateTime is not reset here, so later checks keep firing until markActivity or
     * clearActivity runs.
     */
    static synchronized void checkLocationTimeout(Context context) {
        if(lastUpdateTime > 0) {
            long lastUpdateTimeout = System.currentTimeMillis() - lastUpdateTime;

            if(lastUpdateTimeout > 90000) {
                Intent intent = new Intent();
                intent.setAction(CoreService.networkProviderAction);
                context.sendBroadcast(intent);

                fixCount = 0;
            }
        }
    }

    /**
     * Sets the retry count to 0, so processTags may fetch the tag again.
     */
    public static synchronized void resetTagStatus(String mac) {
        Tag tag = tagMap.get(mac);
        if(tag != null) {
            tag.setRetryTimes(0);
            tagMap.put(mac, tag);
        }
    }

    /**
     * Records the time of the call in idleSince.
     */
    static void markIdle()
    {
        idleSince = System.currentTimeMillis();
    }

    /**
     * Drops the connection of every connected tag: its worker is terminated, closed and cleared,
     * it is stamped as seen now, the upgrade is reported failed and message 2 is sent. Only the
     * first such tag in map order, and only when isReady allows, is set alarming and raises the
     * alarm broadcast. Every one gets its position saved on a TagPositionSaveThread.
     */
    static synchronized void restartAlarms(Context context) {
        if(getTags(context).size() > 0) {
            Iterator iterator = getTags(context).values().iterator();
            boolean atLeastOneActive = false;

            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                if(tag.getWorker() == null || tag.getWorker().getSocket() == null) continue;
                tag.getWorker().terminate();
                tag.getWorker().close();

                tag.setWorker(null);

                tag.setLastSeen(System.currentTimeMillis());

                TagController.reportUpgradeFailed(tag);
                LinquetActivity.sendMessage(2, tag.getMac());

                if(!atLeastOneActive && isReady()) {
                    atLeastOneActive = true;
                    tag.setAlarming(true);
                    tag.setLastSeen(System.currentTimeMillis());
                    sendAlarmBroadcast(context, tag.getMac());
                }

                CoreService.sendTagLocation(context, tag.getMac());
            }
        }
    }

    /**
     * Saves the position for the id on a new TagPositionSaveThread, off the caller's thread.
     */
    static void sendTagLocation(Context context, String deviceId) {
		(new TagPositionSaveThread(context, deviceId)).start();
	}

    /**
     * Replaces notification 2, which is separate from the foreground notification with id 1, with
     * a low battery alert. The alert cancels itself when tapped and opens LinquetActivity.
     * Vibration and lights are always on; sound is on only outside night hours.
     */
    final synchronized void showLowBatteryNotification(Context context)
    {
        NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notifyManager.cancel(2);
        Notification notification = new Notification();
        notification.tickerText = "Linquet";
        notification.when = System.currentTimeMillis();
        Time now = new Time();
        now.setToNow();
        int hours = now.hour;

        // No sound at night
        boolean isNight = hours >= 22 || hours <= 6;
        // Night covers hours 22 and 23 plus 0 through 6, so sound returns at 7:00 and hour 6 is
        // still silent.
        if(!isNight)
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The vibration pattern alternates off and on durations in milliseconds: no delay, 100 on,
        // 200 off, 300 on.
        notification.vibrate = new long[]{
                0L, 100L, 200L, 300L
        };

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        // The green LED blinks 500 ms on and 1000 ms off.
        notification.ledOnMS = 500;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.icon = R.drawable.tag_battery;
        notification.setLatestEventInfo(context, "Your Linquet has low battery", "Select to open Linquet",
                PendingIntent.getActivity(this, 2, new Intent(this, LinquetActivity.class), 0x00000000));

        notifyManager.notify(2, notification);
    }

    /**
     * Stores lastLocation as a new HotPoint tied to pointMac, with coordinates to four decimals
     * (12.345678 gives "12.3457"), a radius of "75", and status and attribute 1. lastSavedPoint is
     * set only when the insert returns a positive id. With no fix, nothing is saved.
     */
    private static synchronized void saveLocationPoint(Context context, String pointMac)
    {
        HotPoint hotPoint = new HotPoint();
        DecimalFormat df = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));
        if(lastLocation != null)
        {
            hotPoint.setPointLongitude(df.format(lastLocation.getLongitude()));
            hotPoint.setPointLatitude(df.format(lastLocation.getLatitude()));
            hotPoint.setPointAltitude(df.format(lastLocation.getAltitude()));
            hotPoint.setPointAccuracy(df.format(lastLocation.getAccuracy()));
            hotPoint.setPointName("PointD");
            hotPoint.setPointRadius("75");
            hotPoint.setPointIconName("");
            hotPoint.setPointNotification("");
            hotPoint.setPointAddress(pointMac);
            hotPoint.setPointAttribute(1);
            hotPoint.setPointStatus(1);
            long id = LocationDataStore.insertHotPoint(context, hotPoint);
            if(id > 0)
            {
                hotPoint.setId(id);
                lastSavedPoint = hotPoint;
            }
        }
    }

    private static void startSyncThread(Context context) {
        (new SettingsApplyThread(context)).start();
    }

    /**
     * Saves a hot point at the current fix for the MAC.
     */
    static synchronized void saveLocationFor(Context context, String mac)
    {
        saveLocationPoint(context, mac);
    }

    /**
     * removeTag calls this with a registered MAC, so the lookup is non-null there. Alarm off is
     * sent only over a live socket and outside an upgrade.
     */
    private static synchronized void clearTagAlert(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag.getWorker() == null || tag.getWorker().getSocket() == null)
            return;
        if(!TagController.isUpgrading(tag) && tag.getWorker() != null)
            tag.getWorker().sendAlarmOff();
    }

    /**
     * Starts a StartupThread with this service and the context.
     */
    synchronized void startBackgroundSync(Context context)
    {
        StartupThread startup = new StartupThread(this, context);
        startup.start();
    }

    /**
     * Deletes the hot point stored under the given id string; removeTag passes the tag's MAC. A
     * null id is ignored.
     */
    static synchronized void deleteTagRecord(Context context, String deviceId)
    {
        if(deviceId == null) return;
        LocationDataStore.deleteHotPoint(context, deviceId);
    }

    /**
     * Uses the same guards as clearTagAlert but sends unlink instead.
     */
    private static synchronized void unlinkTag(String mac)
    {
        Tag tag = tagMap.get(mac);
        if(tag.getWorker() == null || tag.getWorker().getSocket() == null)
            return;
        if(!TagController.isUpgrading(tag) && tag.getWorker() != null)
            tag.getWorker().sendUnlink();
    }

    /**
     * Broadcasts gpsProviderAction, then tears down only the tag with this MAC, and only if it has
     * a live socket. Its worker is terminated, closed and cleared, it is stamped as seen now, the
     * upgrade is reported failed and message 2 is sent. The alarm is raised when isReady allows,
     * and its position is saved on a thread. A tag without a socket gets only the broadcast.
     */
    static synchronized void reportTagRemoved(Context context, String mac) {
        Intent intent = new Intent();
        intent.setAction(CoreService.gpsProviderAction);
        context.sendBroadcast(intent);

        if(getTags(context).size() > 0) {
            Iterator iterator = getTags(context).values().iterator();
            boolean atLeastOneActive = false;

            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                if(tag.getWorker() == null || tag.getWorker().getSocket() == null) continue;
                if(tag.getMac().equals(mac))
                {
                    tag.getWorker().terminate();
                    tag.getWorker().close();

                    tag.setWorker(null);
                    tag.setLastSeen(System.currentTimeMillis());

                    TagController.reportUpgradeFailed(tag);
                    LinquetActivity.sendMessage(2, tag.getMac());

                    if(!atLeastOneActive && CoreService.isReady())
                    {
                        atLeastOneActive = true;
                        tag.setAlarming(true);
                        tag.setLastSeen(System.currentTimeMillis());
                        sendAlarmBroadcast(context, tag.getMac());
                    }

                    CoreService.sendTagLocation(context, tag.getMac());
                }
            }
        }
    }
}
