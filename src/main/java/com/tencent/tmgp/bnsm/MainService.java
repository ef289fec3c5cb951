/*
 * Posts local status-bar notifications from a JSON schedule. The schedule is only checked while
 * this app's task is not on top with the screen on. onStartCommand stops any running worker
 * threads and starts two new ones. ServiceThread wakes every 30 seconds, forwards any native-crash
 * text file to ACRA, rereads the schedule a limited number of times, and sends due entries as
 * Message objects to a main-thread handler, which builds and posts the notification. LogcatThread
 * scans filtered logcat output for crash markers. When the task is removed, the worker is stopped
 * and a repeating alarm broadcast to MainReceiver is registered.
 */
package com.tencent.tmgp.bnsm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.acra.ACRA;

public class MainService extends Service {
	public static final String TAG = "BSC_SRV";

	public MainService() {
		super();
	}

	/**
	 * Set to the newest instance in onCreate and returned by GetInstance; it is null until the
	 * first onCreate runs.
	 */
	static Service	instance_ =null;

	/**
	 * Static, so every ServiceThread shares it. run() sets it to 3 and each successful load lowers
	 * it by one. It goes back to 3 whenever the app is on top with the screen on, so after the app
	 * leaves the foreground the file is reread on at most three cycles.
	 */
	static int		reLoadFlag =3; // 최초에는 백그라운드 모드로 판단 3번반복 30초마다 schedule파일을 리로드한다 

	/**
	 * Returns true if any running service's class name equals this class's fully qualified name,
	 * so callers can check before starting the service again.
	 */
	public static Boolean IsRunService(Context context){
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String mainSrvName = MainService.class.getName();
        Boolean active = false;

        // Passing Integer.MAX_VALUE asks for the whole list rather than a capped number of
        // entries.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE) ){
            if (mainSrvName.equals(runningServiceInfo.service.getClassName())){
                active = true;
                break;
            }
        }
		return active;
	}
	
    private Boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        return pm.isScreenOn();
    }
	
    /**
     * True when the top activity of the most recent task belongs to this package, compared without
     * case, whichever of the app's activities it is; false when the task list is null or empty.
     */
    private Boolean getRunMainActivity()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // 액비티비 정보를 받아오는 부분
        List< ActivityManager.RunningTaskInfo > task_info = am.getRunningTasks( 9999 );
        if(task_info != null && !task_info.isEmpty() && task_info.get(0) != null ){
        	String tPName = task_info.get(0).topActivity.getPackageName();
        	
            Log.d(TAG, "getRunMainActivity : getPackageName(" + getPackageName() + "), topActivity.getPackageName(" + tPName + ")");
            // 포그라운드로 실행되는데 메인엑티비가 아닐경우를 구분해서 처리함
            if ( getPackageName().equalsIgnoreCase(tPName) == true )
            {
            	return true;
            }
        }

        return false;
    }
	
    /**
     * Watches logcat on its own thread and sends at most one ACRA report per thread lifetime, then
     * ends.
     */
    public class LogcatThread extends Thread{
        Handler handler;
        boolean isRun = true;
        
        public LogcatThread(Handler handler){
            Log.d(TAG, "LogcatThread(Handler handler) con");
            this.handler = handler;
        }
        
        /**
         * Clears the run flag under the thread's monitor. The loop reads the flag only between
         * lines, so a thread blocked in readLine keeps waiting until the next line arrives.
         */
        public void stopForever(){
         Log.d(TAG, "LogcatThread stopForever()");
            synchronized (this) { 
                this.isRun = false;
                this.notify();
            }
        }
        
        public void run(){
            Log.d(TAG, "LogcatThread::run()");
            String line;
            try {
                // logcat 을 비운 뒤 Unity 태그만 읽음
                Log.d(TAG, "LogcatThread::run() : exec logcat");
                // Clearing the buffer first means only lines written after this thread starts are
                // scanned, so a restarted thread does not report old crash output again.
                Runtime.getRuntime().exec("logcat -c");
                // The "*:S" filter silences every other tag, so only lines carrying the one named
                // tag reach the reader.
                Process process = Runtime.getRuntime().exec("logcat Unity *:S"); 
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
    
                while( isRun && isInterrupted() == false){
                    line = br.readLine();
                    // 크래시 표시 문자열이 있을경우 ACRA를 통해 NativeException 을 잡아서 서버로 전송한다
                    if (
                    		(line.length() > 1) 
	                    	&& 
	                    	(
		                    	(line.indexOf("751530") != -1 )
		                    	|| 
		                    	(line.indexOf("NewUnityException") != -1 )
	                    	)
	                	)
                    {
                        // The line is attached under the key "NativeException".
                        // handleException(null) sends a report without a throwable, and the break
                        // ends the thread after that single report.
                        ACRA.getErrorReporter().putCustomData("NativeException", line);
                        ACRA.getErrorReporter().handleException(null);
                        break;
                    }
                    
                    try{Thread.sleep(10);}catch(Exception e){Log.d(TAG, e.toString());}
                } 
            } catch (IOException e) { 
                Log.d(TAG, e.toString());
            } 
        }
   }

    /**
     * Gson fills these public fields by matching JSON keys to field names. The time fields hold
     * seconds since the epoch, and TimeZoneOffset holds minutes (getTimeZone multiplies it by
     * 60*1000). Enabled, DailyRepeat, TriggerName and Desc are read without null checks, so every
     * entry needs them.
     */
    public class NotificationInfo{
    	public String Name;
    	public String Desc;
    	public Boolean Enabled;
    	public int UTCTimeSec;
    	public int TimeZoneOffset;
    	public int KeepingNotifyTime; //seconds 단위.. 0=사용안함
    	public Boolean DailyRepeat;
    	public int ActiveNotifyUTCTime; //0=사용안함
    	public String TriggerName;
    }
    /**
     * Polls the schedule and decides which entries fire. It only hands entries to the handler; it
     * never posts notifications itself.
     */
    public class ServiceThread extends Thread{
        Handler handler;
        boolean isRun = true;
        /**
         * Each successful load replaces this list. Gson returns null for an empty file, so callers
         * re-create it as an empty list.
         */
        List<NotificationInfo> notInfos = new ArrayList<NotificationInfo>();
        /**
         * Caches the last offset and the zone found for it. Because the cache starts at 0 with the
         * device default zone, a first request for offset 0 returns the default zone with no
         * search.
         */
        int saveTimeZoneOffset = 0;
        TimeZone saveTimeZone = TimeZone.getDefault();
        
        public ServiceThread(Handler handler){
            Log.d(TAG, "ServiceThread(Handler handler) con");
            this.handler = handler;
        }
        
        public void stopForever(){
         Log.d(TAG, "ServiceThread stopForever()");
            synchronized (this) { 
                this.isRun = false;
                this.notify();
            }
        }
        
    	/**
    	 * Overwrites the whole file with the current list so that changed Enabled and
    	 * ActiveNotifyUTCTime values survive the next reload. Errors are only logged.
    	 */
    	public void SaveNotificationConfigFile(){
    		if ( this.notInfos == null ){
    			this.notInfos = new ArrayList<NotificationInfo>();
    		}
    		
    		Log.d(TAG, "SaveNotificationConfigFile()");
    		try{
        		// getExternalFilesDir can return null when storage is unavailable; the resulting
        		// exception lands in the catch below.
        		String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/";
    			path += "NotificationConfig.json";  
				FileWriter writer = new FileWriter(path);
				Type listType = new TypeToken<List<NotificationInfo>>(){}.getType();
				String json = new Gson().toJson(this.notInfos, listType);
				writer.write(json); 
				writer.close();
    		}catch(Exception e){
    			Log.w(TAG, "SaveNotificationConfigFile Exception :"+ (e.getMessage()==null?"":e.getMessage()) );
    		}
    		
    	}
    	
    	/**
    	 * Returns true only when the file exists and parses without an exception. A missing file
    	 * gives false and leaves the list unchanged; a failure keeps the old list, or an empty one
    	 * if it was null.
    	 */
    	public Boolean LoadNotificationConfigFile(){
    		Log.d(TAG, "LoadNotificationConfigFile()");
	    	try{
        		String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/";
    			path += "NotificationConfig.json";  
	    		Log.d(TAG, "LoadNotificationConfigFile :"+ path);  
		        File checkFile = new File(path);
				if ( checkFile.exists() ){
					Log.d(TAG, "LoadNotificationConfigFile exists file");
					try (BufferedReader br = new BufferedReader(new FileReader(path))) {
				    	Type listType = new TypeToken<List<NotificationInfo>>(){}.getType();
				    	this.notInfos = new Gson().fromJson(br, listType);
					}
					return true;
				}
					
			}catch(Exception e){
    			Log.w(TAG, "LoadNotificationConfigFile Exception :"+ (e.getMessage()==null?"":e.getMessage()) );
    			if ( this.notInfos == null ){
        			this.notInfos = new ArrayList<NotificationInfo>();
        		}
			}
    		return false;
    	}
    	
    	/**
    	 * Searches only when the offset differs from the last request, and returns the first
    	 * available zone whose raw offset, ignoring daylight saving, matches. Example: 540 minutes
    	 * gives 32,400,000 ms. If no zone matches, the previous zone is returned, and because the
    	 * offset was already stored it is not searched again.
    	 */
    	private TimeZone getTimeZone(int timeZoneOffset){
        	if( this.saveTimeZoneOffset != timeZoneOffset){ 
				this.saveTimeZoneOffset = timeZoneOffset;
				Log.d(TAG, "ServerTimeZone Offset : "+this.saveTimeZoneOffset);
				String [] timeZones = TimeZone.getAvailableIDs();
				for(String timeZone : timeZones){
					TimeZone tz = TimeZone.getTimeZone(timeZone);
				    if( tz.getRawOffset() == (this.saveTimeZoneOffset * 60 * 1000)){
				    	this.saveTimeZone = tz;
						return this.saveTimeZone;
				    }
				}
        	}
				    
			return this.saveTimeZone;
    	}    	
    	

    	/**
    	 * Reads the whole crash file, sends it as the NativeException custom data, then deletes it
    	 * so each file is reported once. It runs on every polling cycle.
    	 */
    	private void nativeCrashReport(){ 
    		String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/CrashReport/";
			path += ".nativeCrash.txt";
			File ncFile = new File(path);
			if( ncFile.exists()){
				StringBuilder text = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(new FileReader(ncFile));
					String line;

					while ((line = br.readLine()) != null) {
					    text.append(line);
					    text.append('\n');
					}
					br.close();
				}catch (IOException e){}
				ACRA.getErrorReporter().putCustomData("NativeException", text.toString());
				ACRA.getErrorReporter().handleException(null);
				new File(path).delete();
			}
    	}

		/**
		 * Each cycle sleeps 30 s and reports any crash file. Unless the app is on top with the
		 * screen on, it reloads and logs the schedule while reLoadFlag is positive, waits 5 s,
		 * then checks every entry. stopForever takes effect only at the while check.
		 */
		@Override
		public void run(){
            Log.d(TAG, "ServiceThread run()");
            reLoadFlag = 3; // 실행할때는 reLoad Flag를 다시 설정
            
            int sleepTime = 30 * 1000; // 특별한 상황이 아니면 30초
            while(isRun){
            	try {
            		// An interrupted sleep is only logged, and the cycle goes on.
            		Thread.sleep(sleepTime);
                } catch (Exception e) { 
        			Log.w(TAG, (e.getMessage()==null?"":e.getMessage()) );
                } 

            	nativeCrashReport();

            	// 1. Screen이 On 상태이고, MainActivtiy 구동중일때에는 체크하지 않는다.
            	if ( getRunMainActivity() && isScreenOn() ){
            		reLoadFlag = 3;
            		continue;
            	}
            	
            	// Once the flag reaches 0, the in-memory list, including the changes this thread
            	// saved, is used without rereading the file.
            	if(reLoadFlag > 0){
                  Log.d(TAG, "reLoad Notifiy Infomations"); 
            		if(  this.LoadNotificationConfigFile() ){
            			reLoadFlag--;
            			// 2. Notify Log 정보를 로그에 남겨 놓는다..
            			if ( this.notInfos == null ){
                			this.notInfos = new ArrayList<NotificationInfo>();
                		}
        		        for( NotificationInfo notify : this.notInfos){
        		        	// This loop only logs each entry's time as it would be read in its
        		        	// zone; no entry fires here.
        		        	long time = (long)notify.UTCTimeSec * 1000;
							long chkTime = time - System.currentTimeMillis();

        		        	//3. Notify정보에 대해서는 Data에 대한 내용을 로그에 남겨 놓는다.
        		        	TimeZone setTZ = this.getTimeZone(notify.TimeZoneOffset);
        		
        		        	GregorianCalendar notDate = new GregorianCalendar(setTZ);
        		        	notDate.setTimeInMillis(time);
        		        	
        		        	GregorianCalendar cDate = new GregorianCalendar(setTZ);
        		        	cDate.setTimeInMillis(System.currentTimeMillis());
        		        	
        		        	Log.i(TAG, notify.Name+" : notify = "+notDate.get(Calendar.HOUR_OF_DAY)+":"+notDate.get(Calendar.MINUTE)+" / current = "+cDate.get(Calendar.HOUR_OF_DAY)+":"+cDate.get(Calendar.MINUTE) +" >> "+setTZ.getDisplayName());
        		        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z Z)", Locale.ENGLISH);

							Log.d(TAG, "NI - Atv:"+notify.Enabled.toString()+"cDate:"+df.format(cDate.getTime())+", notDate:"+df.format(notDate.getTime())+", DailyRepeat:"+notify.DailyRepeat.toString()+", name :"+notify.Name+"CheckTime:"+chkTime);
        		        }
            		}
            	} 

                Log.d(TAG, "Checking NotificationInfos : "+this.notInfos.size());
				try {
					Thread.sleep(5000); // 체크하기 앞서 5초 대기..
				} catch (Exception e) {
					Log.w(TAG, (e.getMessage()==null?"":e.getMessage()) );
				}
            	
	            // Enabled entries take one of three branches: a trigger name, a one-shot time, or
	            // a daily time. Boolean unboxing means a missing Enabled would throw here.
	            for( NotificationInfo notify : this.notInfos){
	            	// 1. 활성상태인 notification 만 체크한다
	            	if( notify.Enabled == false){
	            		continue;
	            	}
	            	
	            	// The cast to long comes before the multiply because seconds near
	            	// 1,700,000,000 times 1000 would overflow an int.
	            	long time = (long)notify.UTCTimeSec * 1000;
	            	long avTime = (long)notify.ActiveNotifyUTCTime * 1000;
	            	long keepTime = (long)notify.KeepingNotifyTime * 1000;
					long timeToNotify = time - System.currentTimeMillis();

	            	TimeZone setTZ = this.getTimeZone(notify.TimeZoneOffset);
	
	            	GregorianCalendar notDate = new GregorianCalendar(setTZ);
	            	notDate.setTimeInMillis(time);
	            	
	            	GregorianCalendar cDate = new GregorianCalendar(setTZ);
	            	cDate.setTimeInMillis(System.currentTimeMillis());
	            	
	            	// 2. TriggerName 에대해서 처리.. 반드시 TriggerName에 대한 이름이 있는지 확인하고, 해당 이름에 해당하는 Notify가 현재 시간에 대기중인지 체크 한다. 
	            	if ( notify.TriggerName.length() > 2){
		            	// The entry goes on only after its block time has passed and only while
		            	// the current hour and minute equal the entry's hour and minute in its
		            	// zone. Example: an entry set for 20:30 proceeds only during 20:30.
		            	if( System.currentTimeMillis() <= avTime || 
		            			(! (
		            					notDate.get(Calendar.HOUR_OF_DAY) == cDate.get(Calendar.HOUR_OF_DAY) && 
		            					notDate.get(Calendar.MINUTE) == cDate.get(Calendar.MINUTE)
		            			)
		            			)
		            		){
		            		// 아직 걸려야 되는 시간이 아니라면..
		            		continue;
		            	}
		            	
		            	// Trigger name이 있다면 해당 이름을 가진 notify를 확인해서 최근 60분 이내에 지난 시간인지 체크한다.
		            	for(NotificationInfo targetNotify : this.notInfos){
		            		// The first entry whose name matches, ignoring case, decides the
		            		// outcome; the break ends the search whether or not it fired.
		            		if (notify.TriggerName.equalsIgnoreCase(targetNotify.Name)){
		            			time = (long)targetNotify.UTCTimeSec * 1000;
					        	long chkTime = time - System.currentTimeMillis();
								// Fires when the target's time passed more than 1 s and less than
								// 60 minutes ago. Example: target at 20:00, now 20:30 gives
								// chkTime = -1,800,000, which is inside the window.
								if( chkTime < -1000 && chkTime > (-60*60*1000) ){
									Log.d(TAG, "Active notification : "+ (time - System.currentTimeMillis()));
									Message m = new Message();
									m.obj = notify;
									Log.d(TAG, "ServiceThread run() - handler.sendMessage(m) : "+notify.Desc);
									this.handler.sendMessage(m);
									// Blocks a second fire within the same matching minute.
									notify.ActiveNotifyUTCTime = (int)(System.currentTimeMillis () / 1000) + 1800;
									if(keepTime != 0){
										// Here time is the target's time, which the window already
										// put in the past, so a nonzero KeepingNotifyTime disables
										// this entry.
										notify.Enabled = ((time-System.currentTimeMillis()) >= 0) ;
									}
									this.SaveNotificationConfigFile();
								}
								break;
		            		}
		            	}
	            	}
	            	// 3. 지정한 Notify 시간을 지나갈 경우 알림 후 비활성 처리를 한다.
	            	else if ( ! notify.DailyRepeat){
						long chkTime = time - System.currentTimeMillis();
						if( chkTime < -1000 && chkTime > (-60*60*1000) ){
							Log.d(TAG, "Active notification : "+ (time - System.currentTimeMillis()));
							Message m = new Message();
							m.obj = notify;
							Log.d(TAG, "ServiceThread run() - handler.sendMessage(m) : "+notify.Desc);
							this.handler.sendMessage(m);
							notify.Enabled = false;
							this.SaveNotificationConfigFile();
						}
	            	}
	            	// 4. 만약 반복적인 시간이라면 마지막 Active Time을 시간으로 체크한다.
	            	else{
	            		// notDate's and cDate's hour and minute are both read in the zone derived
	            		// from TimeZoneOffset.
	            		if( System.currentTimeMillis() > avTime && 
			            			(
			            					notDate.get(Calendar.HOUR_OF_DAY) == cDate.get(Calendar.HOUR_OF_DAY) && 
			            					notDate.get(Calendar.MINUTE) == cDate.get(Calendar.MINUTE)
			            			)
			            		)
			            {
		            		// 반복적으로 반드시 걸려야 되는 시간이이라면..
							Log.d(TAG, "Active notification : "+ (time - System.currentTimeMillis()));
							// The date is ignored and only the hour and minute are compared. With
							// cycles about 35 s apart, a minute can match twice, and the 1800 s
							// block set below stops the second fire.
							Message m = new Message();
							m.obj = notify;
							Log.d(TAG, "ServiceThread run() - handler.sendMessage(m) : "+notify.Desc);
							this.handler.sendMessage(m);
							notify.ActiveNotifyUTCTime = (int)(System.currentTimeMillis () / 1000) + 1800;// 0.5시간 딜레이 정도 둔다..
							// Here time is the entry's own time. If it lies in the past, a nonzero
							// KeepingNotifyTime disables the daily entry after this fire; a time
							// still ahead keeps it enabled.
							if(keepTime != 0){
								notify.Enabled = ((time-System.currentTimeMillis()) >= 0) ;
							}
							this.SaveNotificationConfigFile();

	            		}	            		
	            	}
	            }
            } 
        }
   }
    
	final int	MyNoti=0;
	/**
	 * Decoded in onCreate and recycled in onDestroy; it stays null if decoding failed, and the
	 * notification is then built with a null large icon.
	 */
	Bitmap	notifyIconBM = null;
	/**
	 * Assigned in onStartCommand before the worker that feeds the handler is started, so it is set
	 * by the time any message arrives.
	 */
	NotificationManager notiManager;
	ServiceThread thread;
	LogcatThread  logcatThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind(Intent intent) - "+(intent==null?"":intent.toString() ));
		return null;
	}
		
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind (Intent intent) "+(intent==null?"":intent.toString() ));
		return super.onUnbind(intent);
	}

	public static Service GetInstance(){
		return instance_;
	}

	@Override
	public void onCreate() {
		instance_ = this;

		Log.d(TAG, "onCreate() ");
		super.onCreate();
	    try{
			notifyIconBM = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_64);
	    }catch(Exception e){
			Log.w(TAG, "SetNotificationInfos() Exception:"+ (e.getMessage()==null?"":e.getMessage()) );
			e.printStackTrace();
	    }catch(OutOfMemoryError ome){
			Log.w(TAG, "SetNotificationInfos() Exception:"+ (ome.getMessage()==null?"":ome.getMessage()) );
			ome.printStackTrace();
	    }
		
	}


	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() ");
		if (thread != null){
			thread.stopForever();
			thread  = null;
		}
		super.onDestroy();
        
	    try{
			notifyIconBM.recycle();
	    }catch(Exception e){
			Log.w(TAG, "SetNotificationInfos() Exception:"+ (e.getMessage()==null?"":e.getMessage()) );
			e.printStackTrace();
	    }
	}
	
    @Override
    @SuppressLint("Override")
    public void onTaskRemoved(Intent rootIntent){
    	if ( rootIntent != null && rootIntent.toString() != null){
    		Log.d(TAG, "onTaskRemoved(Intent rootIntent) "+rootIntent.toString());
    	}
		if (thread != null){
			thread.stopForever();
			thread  = null;
		}        
		registerRestartAlarm(true); //알람 등록
    }	

	@SuppressLint("HandlerLeak")
	Handler	logcatHandler = new Handler(){
    	public void handleMessage(android.os.Message msg){ 
    	}
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg){
	        Log.d(TAG, "HandleMessage(android.os.Message msg) "+msg.toString());

	        Context ctx = getApplicationContext();
            Intent contentsIntent = new Intent(getApplicationContext(), MainActivity.class); 
        
            // 컨텐츠 인텐트 < 상태바를 드래그하여 아래로 내리면 보이는 notification 을 위한 인텐트
            NotificationInfo notMsg = (NotificationInfo) msg.obj;
            // The ID is derived from Desc, so a later entry with the same text replaces the
            // earlier notification. All daily entries share one ID, so each new daily notification
            // replaces the last one.
            int notifyID = notMsg.Desc.hashCode();
            
            if ( notMsg.DailyRepeat ){
            	notifyID = "DailyNotify".hashCode();
            }
            
    		// Tapping the notification opens MainActivity and dismisses it. DEFAULT_ALL applies
    		// the default sound, vibration and lights.
    		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(notifyIconBM)
                    .setContentTitle("\u6218\u6597\u5427\u5251\u7075")
                    .setContentText(notMsg.Desc)
                    .setTicker(notMsg.Desc)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, contentsIntent, 0))
                    .setAutoCancel(true);
    		 
            notiManager.notify(notifyID, mBuilder.build());
        } 
    };
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onBind(Intent intent) "); 
        notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every start command stops the running threads and starts fresh ones.
        if (thread != null) {
            thread.stopForever();
        }
        thread = new ServiceThread(handler);
        thread.start(); 
        if (logcatThread != null) {
            logcatThread.stopForever();
        }
        logcatThread = new LogcatThread(logcatHandler);
        logcatThread.start();
       
        return START_STICKY;
	}
	
    // registerRestartAlarm 를 호출하면, 새로운 intent 생성
    public void registerRestartAlarm(boolean isOn) {
    	// With isOn true, a broadcast alarm starts now and repeats every minute. With false, the
    	// matching PendingIntent is cancelled; matching uses the intent and request code, so the
    	// different flag does not prevent the cancel.
    	Log.d(TAG, "bsc service : registerRestartAlarm(boolean isOn) "); 
        Intent intent = new Intent(this, MainReceiver.class);

        // 액션 상수를 다시 지정해 줌
        intent.setAction(MainReceiver.ACTION_RESTART_SERVICE);

        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent sender;
        int INTERVAL = 1000*60*1; // 1분
        if (isOn) { // 등록/  지속적으로 알람을 보냄
            sender = PendingIntent.getBroadcast(this, 0, intent, 0);
            Log.d(TAG, "bsc service : setRepeating - "+sender.toString());

            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first
            // broadcast is due at once, then every 60,000 ms.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), INTERVAL, sender);

        } else { // 해제 / 등록했던 알람을 해제함
            sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(sender);
        }
    }	
}
