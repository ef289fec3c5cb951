/*
 * Reacts to the restart action and to boot completion by starting MainService when
 * MainService.IsRunService reports that it is not running; for the restart action it also cancels
 * the alarm that matches the received intent. A connectivity change is only logged, and any
 * exception is printed and swallowed, so onReceive never throws back to the system.
 */
package com.tencent.tmgp.bnsm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

// 재시작 브로드캐스트나 부팅 완료 시 서비스가 실행 중이 아니면 다시 실행한다.
public class MainReceiver extends BroadcastReceiver {
	public static final String ACTION_RESTART_SERVICE = "RestartReceiver.restart";
	public static final String TAG = "BSC_RECV";	
		
	@Override
	public void onReceive(Context context, Intent intent) 
	{  		
		Log.d(TAG, "bsc service : RestartReceiver - onReceive(Context context, Intent intent) > " + ((intent != null) ? (intent.toString() + " / " + intent.getAction()) : ""));
		
		try {			
			if( context != null && intent != null) {			
				if(intent.getAction().equals(ACTION_RESTART_SERVICE) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) )
				{					
					if( false == MainService.IsRunService(context)) {
						Log.d(TAG, "bsc service : RestartReceiver - context.startService");
						context.startService(new Intent(context, MainService.class));						
					}
					
					if(intent.getAction().equals(ACTION_RESTART_SERVICE)) 
					{
						AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);							
						if( am != null )
						{			
							// Builds a PendingIntent with request code 0 from the received intent;
							// cancel removes any alarm whose PendingIntent matches it, and
							// PendingIntent matching compares action, data and component but
							// ignores extras.
							am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) );
						}						
					}
				}
				else if( intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Log.d(TAG, "ConnectivityManager.CONNECTIVITY_ACTION");
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
