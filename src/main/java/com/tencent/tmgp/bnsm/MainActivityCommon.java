/*
 * Hosts the Unity player as the game's Android activity and offers public device, storage and
 * system queries that return plain strings, numbers or hand-built JSON text. Touch, key and
 * generic motion input is swallowed until UnityInitComplete sets the static unityInitCompleteCheck
 * flag. The same flag decides whether log text is echoed back into Unity. onCreate resets that
 * flag, records the start time, starts MainService when it is not running, rebinds handlerMain to
 * the main looper and launches a CRSThread that resends stored crash reports. GetPackageSize waits
 * one second for LoadPackageSize's asynchronous callback to write the volatile TotalPkgSize.
 */
package com.tencent.tmgp.bnsm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;

public class MainActivityCommon extends UnityPlayerActivity {

    /**
     * Tag used for every logcat line written by this class and its inner thread.
     */
    public static final String TAG = "BSC_MAIN_COMMON";
    /**
     * Static, so every instance shares it. While it is false, all the input overrides below
     * consume events and UnityEcho drops messages. onCreate sets it back to false each time.
     */
    public static Boolean unityInitCompleteCheck = false;

    /**
     * Wall-clock milliseconds captured in onCreate; GetSinceStartingTime subtracts it from the
     * current time.
     */
    private long startTime;


    /**
     * Bound to the looper of the thread that constructs the activity; onCreate replaces it with a
     * handler explicitly bound to the main looper.
     */
    Looper looper = Looper.myLooper();
    protected Handler handlerMain = new Handler(looper);

    /**
     * Written from the package-stats observer and read by GetPackageSize on the calling thread;
     * volatile makes that write visible without locking. It keeps its previous value, 0 at first,
     * until a callback arrives.
     */
    private volatile int TotalPkgSize = 0;

    /// generaility function
    private void Log(String text) {

        // Always writes to logcat, and also forwards the text with a "[MA_COMMON] " prefix into
        // Unity through MainActivity.UnityEcho once MainActivity's ready flag is set. Calls
        // written as Log(text) with one argument reach this helper; Log.d and Log.w calls go
        // straight to android.util.Log.
        android.util.Log.d(TAG, text);
        if (MainActivity.unityInitCompleteCheck == true) {
            MainActivity.UnityEcho("[MA_COMMON] " + text);
        }

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Everything after super.onCreate sits in one try, so the first failure is logged and the
        // remaining setup steps are skipped instead of crashing the activity.
        try
        {

            // Clears readiness on every creation, so input stays blocked until UnityInitComplete
            // runs again for this instance.
            unityInitCompleteCheck = false;

            startTime = System.currentTimeMillis();
            if( getApplicationContext() != null )
            {
                // Starts MainService only when IsRunService reports it is not running, so
                // recreating the activity does not issue a second start.
                if( !MainService.IsRunService( getApplicationContext() ) )
                {
                    Intent srv = new Intent( getApplicationContext(), MainService.class );
                    if( srv != null ) {
                        ComponentName cn = startService(srv);
                        Log.d(TAG, "Start MainService : " + cn.toString() + " / intent:" + srv.toString()  );
                    }
                }
            }

            // After this line, runnables posted through handlerMain, such as the clipboard write,
            // run on the UI thread whichever thread calls into this class.
            handlerMain = new Handler( Looper.getMainLooper() );

            // Resends crash reports off the UI thread; the thread sleeps a second before sending.
            new CRSThread().start();


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // cancelAll removes only this app's own notifications; onResume repeats this step and
            // the orientation request.
            NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancelAll();

        }
        catch( Exception ex )
        {
            Log.w( TAG, "onCreate() Exception :" + ( ex.getMessage() == null ? "" : ex.getMessage()) );
            ex.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(android.content.Intent intent)
    {
        Log.d( TAG, "onNewIntent" ) ;
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause() ");

        super.onPause();

        // Sets MainService's static reLoadFlag to 3 on every pause; nothing in this class resets
        // it.
        MainService.reLoadFlag = 3;

    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume() ");

        super.onResume();

        try {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancelAll();

        }
        catch( Exception ex )
        {
            Log.w( TAG, "onResume() Exception :" + ( ex.getMessage() == null ? "" : ex.getMessage()) );
            ex.printStackTrace();
        }

    }

    @Override
    public void onRestart() {
        Log.d(TAG, "Main Application onRestart()");


        super.onRestart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Main Application Stop()");

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "Main Application onDestroy() !!" );
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Log.i(TAG, "dispatchKeyEvent() : unityInitCompleteCheck = " + unityInitCompleteCheck.toString());
        // Returning true marks the event as handled, so before readiness it never reaches the
        // Unity view; afterwards the normal dispatch chain decides. The other input overrides
        // below follow the same pattern.
        return unityInitCompleteCheck == false ? true : super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return unityInitCompleteCheck == false ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        Log.i(TAG, "onGenericMotionEvent() : unityInitCompleteCheck = " + unityInitCompleteCheck.toString());
        return unityInitCompleteCheck == false ? true : super.onGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.i(TAG, "onKeyDown() : unityInitCompleteCheck = " + unityInitCompleteCheck.toString());
        return unityInitCompleteCheck == false ? true : super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        Log.i(TAG, "onKeyUp() : unityInitCompleteCheck = " + unityInitCompleteCheck.toString());
        return unityInitCompleteCheck == false ? true : super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.i(TAG, "onTouchEvent() : unityInitCompleteCheck = " + unityInitCompleteCheck.toString());
        return unityInitCompleteCheck == false ? true : super.onTouchEvent(motionEvent);
    }

    /**
     * Flips the shared readiness flag, after which input reaches Unity and UnityEcho starts
     * forwarding. Only onCreate sets it back to false.
     */
    public void UnityInitComplete()
    {
        Log.i(TAG, "UnityInitComplete()");
        unityInitCompleteCheck = true;
    }

    /**
     * Returns ANDROID_ID from secure settings, or "" if the lookup throws; a null from the
     * settings call is passed through unchanged.
     */
    public String GetAndroidDeviceID()
    {
        String deviceID = "";

        try {
            deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "GetAndroidDeviceID() : deviceID = " + deviceID);

        return deviceID;
    }

    public void ShowSimpleWebBrowser(String URL, int rot)
    {
        Log.d(TAG, "ShowSimpleWebBrowser() : URL = "+ URL + ", rot = " + String.valueOf( rot ));
        try
        {


            // Starts WBManager as a separate activity; the URL and the optional orientation travel
            // as the intent extras "LoadURL" and "SetOrientation".
            Intent intent = new Intent( getApplicationContext(), WBManager.class );
            if (intent != null)
            {
                intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION ) ;

                // rot chooses the orientation extra: 0 copies the display's current rotation
                // value, 1 forces portrait, 2 forces landscape, and any other value adds no
                // "SetOrientation" extra. Example: rot=2 puts
                // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, while rot=7 sends only "LoadURL".
                if (rot == 0) { // activity-parent orient
                    int parentOrient = getWindowManager().getDefaultDisplay().getOrientation();
                    intent.putExtra("SetOrientation",parentOrient);
                } else if (rot == 1) // Portrait
                    intent.putExtra("SetOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (rot == 2) // Landscape
                    intent.putExtra("SetOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                intent.putExtra("LoadURL", URL);
                startActivity(intent);
                Log.d(TAG, "ShowSimpleWebBrowser() startActivity = " + intent);
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            // Uses the one-argument helper, so the error also reaches Unity once it is ready.
            Log( "ShowSimpleWebBrowser() : exception = "+ ex.getMessage()  );

        }



    }

    /**
     * The "x.x.x.x" placeholder comes back only when the package lookup throws; a package without
     * a versionName yields null instead.
     */
    public String GetBundleVersion()
    {
        String version = "x.x.x.x";

        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo( getPackageName(), 0 );

            version = info.versionName;
        }
        catch( Exception ex )
        {
            Log.w( TAG, "GetBundleVersion() Exception :" + ( ex.getMessage() == null ? "" : ex.getMessage()) );
            ex.printStackTrace();
        }

        return version;
    }

    @SuppressLint("NewApi")
    public void CopyToClipboard(final String text)
    {

        // Posted with zero delay to handlerMain so the clipboard service is used from the main
        // thread; the method returns before the copy happens.
        handlerMain.postDelayed(
            new Runnable() {
                @Override
                public void run() {

                    // Before API 11 only the text-only android.text.ClipboardManager exists; later
                    // versions store a ClipData labelled "Copied Text".
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
                        clipboard.setPrimaryClip(clip);
                    }

                }
            }, 0
        );
    }

    /**
     * Builds a JSON-like object from the default locale. For example, en_US gives {<tab>"language"
     * : "en",<tab>"country" : "US"}, and a locale with no region gives an empty country string.
     */
    public String GetCurrentCultureInfo()
    {
        Locale defaultLocale = Locale.getDefault();
        String languageName = defaultLocale.getLanguage();
        String countryName = defaultLocale.getCountry();

        String text = String.format("{"
                        + "\t\"language\" : \"%s\","
                        + "\t\"country\" : \"%s\"}",
                languageName, countryName
        );

        Log.d(TAG, "GetCurrentCultureInfo" + text);

        return text;
    }

    public String GetFreeDiskspace()
    {

        try
        {

            boolean externalMemoryAvailable = true;

            String path;

            if ( externalMemoryAvailable )
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            else
                path = Environment.getRootDirectory().getAbsolutePath();

            StatFs stat = new StatFs(path);

            // Free bytes are available blocks times block size, both widened to long so the
            // product does not overflow an int. For example, 250000 blocks of 4096 bytes gives
            // "1024000000".
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();

            return String.valueOf( availableBlocks * blockSize );

        }
        catch( Exception ex )
        {
            // The error reaches Unity only once it is ready, and the method then falls through to
            // return "0".
            UnityEcho( "Get Free Diskspace error." + ex.toString() );

        }

        return "0";
    }

    /**
     * Queries memory for this process alone. getTotalPss reports proportional set size in
     * kilobytes, and 0 is returned if the system hands back an empty array.
     */
    public int GetPSSMemory()
    {
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();

        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

        if( memoryInfoArray.length > 0  )
            return memoryInfoArray[0].getTotalPss();

        return 0;
    }

    public void SetNotificationInfos( String json )
    {
        Log.d(TAG, "SetNotificationInfos(String json) - " + json );
        try
        {
            // getExternalFilesDir(null) is the app-specific external directory. If it returns
            // null, the resulting exception is caught and logged and nothing is written.
            String str = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            str += "NotificationConfig.json";
            Log.d(TAG, "notfication file : " + str );

            // FileWriter truncates any existing file, so each call replaces the whole config with
            // the given text; try-with-resources closes the writer even if write fails.
            try (FileWriter fos = new FileWriter( str )) {
                fos.write( json );
            }

        }
        catch( Exception ex )
        {
            Log.w(TAG, "SetNotificationInfos() Exception:" + (ex.getMessage() == null ? "" : ex.getMessage()));
        }
    }

    public String GetNotificationInfos()
    {
        Log.d(TAG, "GetNotificationInfos()");
        // Stays "" when the file is missing or reading fails.
        String GetNotificationInfos_rc = "";

        try
        {

            String str = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            str += "NotificationConfig.json";

            Log.d(TAG, "notfication file : " + str );

            File file = new File( str );

            if( file.exists() ) {

                StringBuilder sb = new StringBuilder();

                String receiveString = "";

                try (BufferedReader br = new BufferedReader( new FileReader( str ) )) {
                    // readLine strips line terminators and the lines are joined without
                    // separators, so a file holding {, "a":1 and } on three lines comes back as
                    // {"a":1}.
                    while ( (receiveString = br.readLine()) != null ) {
                        sb.append( receiveString );
                    }
                }

                GetNotificationInfos_rc = sb.toString();
            }
        }
        catch( Exception ex )
        {
            Log.w( TAG, "GetNotificationInfos() Exception :" + ( ex.getMessage() == null ? "" : ex.getMessage()) );
            ex.printStackTrace();

        }

        return GetNotificationInfos_rc;
    }

    public void UnityException(String str) throws Exception
    {
        // Null, empty and one-character strings are ignored.
        if (str == null || str.length() <= 1)
            return;

        Log.d(TAG, str);
        // Attaches the text as ACRA custom data under a fixed key, so a later call replaces the
        // earlier value. handleException with a null throwable then sends a report carrying that
        // data.
        ACRA.getErrorReporter().putCustomData("Unity3d Exception", str);
        ACRA.getErrorReporter().handleException( null );
    }

    public String GetSystemInfo()
    {

        Log.d(TAG,"GetSystemInfo call");

        // The operator name and the raw network type are read outside the try, so a failure in
        // these calls propagates to the caller instead of being logged.
        TelephonyManager tpMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String ispName = tpMgr.getNetworkOperatorName();
        String networkTypeName = "Unknown";
        // -1 means neither connected nor connecting, 0 means connected and 1 means connecting, for
        // both Wi-Fi and mobile.
        int state_wifi = -1 , state_mobile = -1;
        int networkType = tpMgr.getNetworkType();

        try
        {
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null for a transport the device lacks. The exception that
            // follows skips every later step in the try, so the switch never runs and the type
            // name stays "Unknown".
            android.net.NetworkInfo mobileState = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            android.net.NetworkInfo wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo.State state_wifi_map = wifiState.getState();
            if ( state_wifi_map == NetworkInfo.State.CONNECTED ) // Wi-Fi connected
            {
                state_wifi = 0;
            }
            else if ( state_wifi_map == NetworkInfo.State.CONNECTING ) // Wi-Fi connecting
            {
                state_wifi = 1;
            }

            NetworkInfo.State state_mobile_map = mobileState.getState();
            if ( state_mobile_map == NetworkInfo.State.CONNECTED ) // Mobile connected
            {
                state_mobile = 0;
            }
            else if ( state_mobile_map == NetworkInfo.State.CONNECTING ) // Mobile connecting
            {
                state_mobile = 1;
            }

            // Maps the telephony constant to a display name; codes not listed here fall to default
            // and keep "Unknown".
            switch( networkType )
            {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkTypeName = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkTypeName = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkTypeName = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkTypeName = "EVDO rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkTypeName = "EVDO rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkTypeName = "EVDO rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkTypeName = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkTypeName = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkTypeName = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkTypeName = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkTypeName = "iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkTypeName = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkTypeName = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkTypeName = "Unknown";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkTypeName = "eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkTypeName = "HSPA+";
                    break;
                default:
                    break;
            }

        }
        catch( Exception ex )
        {
            Log.w(TAG, ex.getMessage() == null ? "" : ex.getMessage());
        }

        // A fixed locale keeps the %d fields in ASCII digits. The string fields are inserted
        // without escaping.
        String text = String.format(Locale.ENGLISH,
            "{"
                    + "\t\"ISPName\" : \"%s\","
                    + "\t\"DeviceBrand\" : \"%s\","
                    + "\t\"DeviceModel\" : \"%s\","
                    + "   \"DeviceBoard\" : \"%s\","
                    + "   \"CPU_ABI\" : \"%s\","
                    + "   \"DeviceHost\" : \"%s\","
                    + "   \"OSVersion\" : \"%s\","
                    + "   \"MobileNetworkType\" : \"%s\","
                    + "   \"NetworkState_wifi\" : %d,"
                    + "   \"NetworkState_mobile\" : %d"
                    + "}",

                ispName, // ISPName
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                android.os.Build.BOARD,
                android.os.Build.CPU_ABI,
                android.os.Build.HOST,
                android.os.Build.VERSION.RELEASE,
                networkTypeName,
                state_wifi,
                state_mobile
        );

        Log.d(TAG, "GetSystemInfo" + text );

        return text;
    }

    /**
     * Blocks the caller for a full second on every call. LoadPackageSize only starts the size
     * query, so this returns whatever the callback has stored by then: the fresh total if it
     * arrived, otherwise the previous result, which is 0 on the first call. An interrupt cuts the
     * wait short and returns the current value.
     */
    public int GetPackageSize()
    {
        try {
            this.LoadPackageSize();
            // give the asynchronous size callback time to arrive
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return TotalPkgSize;
    }

    public int GetSinceStartingTime()
    {
        // Milliseconds since onCreate; the int cast holds the true value only up to 2^31-1 ms,
        // about 24.8 days.
        return (int)(System.currentTimeMillis() -  startTime);
    }

    public void ApplicationQuit()
    {
        // finish closes this activity only; it does not stop MainService.
        finish();
    }

    public String GetInternalStoragePath()
    {
        // Path of the internal app files directory, or "" if the lookup throws.
        String path = "";
        try {
            path = getFilesDir().getAbsolutePath();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return  path;
    }

    /**
     * Static and gated by readiness, so messages sent before UnityInitComplete are dropped, not
     * queued. Messages go to the "Echo" method on the "BscPlugin.PluginManager" object.
     */
    public static void UnityEcho( String msg )
    {
        if( unityInitCompleteCheck == true ) {
            UnityPlayer.UnitySendMessage( "BscPlugin.PluginManager", "Echo", msg);
        }
    }

    /**
     * Not gated: sends to the named method on the same "BscPlugin.PluginManager" object whether or
     * not Unity has reported readiness.
     */
    public void UnitySendMessage( String func, String param )
    {
        UnityPlayer.UnitySendMessage( "BscPlugin.PluginManager", func, param);
    }

    /* Android SDK OS onSaveInstanceState */
    @Override
    protected void onSaveInstanceState(Bundle saveBundle)
    {
        super.onSaveInstanceState(saveBundle);
        Log.d(TAG, "bsc onSaveInstanceState !!!!!!!!!!!!!!!!!!");
    }

    /**
     * Reports availability unconditionally without querying anything.
     */
    public boolean checkPlayServices() {
        return true;
    }



    /**
     * Checks encoders only. An encoder counts when one of its MIME types matches type
     * case-insensitively and its capabilities list at least one profile level. Example:
     * "video/avc" returns true at the first encoder meeting both tests; decoders never count.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Boolean SupportOpenMAXCodec(String type)
    {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs ; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder())
            {
                String[] codec_types = codecInfo.getSupportedTypes();
                for( String sCodec : codec_types )
                {
                    if( sCodec.equalsIgnoreCase( type ) == true )
                    {
                        //check  Profiles
                        if( codecInfo.getCapabilitiesForType( sCodec ).profileLevels.length > 0  ) {

                            Log.d(TAG, "code_types = " + sCodec);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans the installed applications for this app's own entry and passes a stats observer to
     * getPackageSizeInfo. The call returns at once, and the result arrives later on the observer.
     */
    private void LoadPackageSize() {

        try {


            // get package manager
            PackageManager pm = getPackageManager();


            // Get package list
            List<ApplicationInfo> packages = pm.getInstalledApplications( PackageManager.GET_META_DATA	);
            for( ApplicationInfo applicationInfo : packages ) {

                if (this.getPackageName().equalsIgnoreCase(applicationInfo.packageName)) {

                    // hidden API, reached through reflection
                    final Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                    // If the method is absent or the invoke fails, the catch below logs the error
                    // and TotalPkgSize keeps its old value.
                    getPackageSizeInfo.invoke(pm, new Object[]{
                                    applicationInfo.packageName,
                                    new IPackageStatsObserver.Stub() {

                                        @Override
                                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                        public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {

                                        // Stores stats only for this app's own package. The size
                                        // is the sum of cache, code, data and external data bytes;
                                        // for example, 10 MB + 80 MB + 5 MB + 0 gives about 95 MB,
                                        // stored as an int.
                                        if (pStats.packageName.equalsIgnoreCase(getPackageName())) {
                                            long eds = pStats.externalDataSize;

                                            long totalPkgSize = pStats.cacheSize + pStats.codeSize + pStats.dataSize + eds;
                                            TotalPkgSize = (int) totalPkgSize;

                                            Log.d(TAG, "LoadPackageSize - TotalPkgSize = " + TotalPkgSize );
                                        }
                                    }}});
                }
            }
        }
        catch(Exception ex) {
            Log.d( TAG, ex.getMessage() == null ? "" : ex.getMessage() );
        }
    }


    /// generaility class
    public class CRSThread extends Thread {

        /**
         * Sleeps one second, asks the shared static sender to resend stored report files, then
         * clears the field so later runs skip the resend. If the call throws, the field stays set.
         * When the sender is null on entry, the thread only logs and exits.
         */
        @Override
        public void run()
        {
            Log.d( TAG, "CRSThread run() : crashReportSender = " + crashReportSender ) ;

            //sending....
            if (crashReportSender != null)
            {
                try
                {
                    Thread.sleep( 1000 );

                    crashReportSender.ReSendReportFiles();

                    crashReportSender = null;
                }
                catch( Exception ex )
                {
                    Log.w( TAG, "CRSThread run () Exception :" + ( ex.getMessage() == null ? "" : ex.getMessage()) );

                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Static and shared by all instances; nothing in this class assigns it, and CRSThread only
     * reads and clears it.
     */
    public static MainApplication.MainReportSender crashReportSender = null;

}
