/*
 * Main game activity. At creation it reads config.ini from the assets to choose a plugin type, and
 * it builds and initializes an MsdkManager only when that type is TENCENT; lifecycle callbacks are
 * passed on to that manager when it exists. It also keeps a usage-count record: counts saved in
 * SelfDefinitionReport.json under the app's external files directory are merged with new counts.
 * Each nonzero per-run counter is reported through the manager, then the per-run counts are
 * cleared and the file is rewritten. Most of the public Unity-facing methods simply delegate to
 * MainActivityCommon.
 */
package com.tencent.tmgp.bnsm;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;

public class MainActivity extends MainActivityCommon
{

	public static final String TAG 		= "BSC_MAIN";

	/**
	 * Assigned in onCreate. Before that, GetInstance returns null and GetHandlerMain throws a
	 * NullPointerException.
	 */
	private static MainActivity inst = null;

	/**
	 * Static, so the chosen type outlives a single activity instance; it stays TENCENT when the
	 * config cannot be loaded or read.
	 */
	public static PluginType	pluginType 		= PluginType.TENCENT;
	private Boolean				midasTestMode	= true;

	/**
	 * Stays null unless pluginType was TENCENT in onCreate and the constructor returned; each
	 * forwarding call checks for null first.
	 */
	MsdkManager msdkManager = null;


	public static MainActivity GetInstance()
	{
		
		return inst;
	}
	
	public static Handler GetHandlerMain(){ return inst.handlerMain;}

	/**
	 * Only the PLUGIN_TYPE key matters: "TENCENT" in any letter case selects TENCENT, and any
	 * other value selects NCSOFT. If the load reports failure, pluginType is left as it was; if
	 * reading or comparing the key throws, the catch restores TENCENT.
	 */
	private void loadConfig()
	{
		AssetManager assetMgr = getAssets();
		Log.d(TAG, "bsc " + "loadConfig() ");

		Config config = new Config();
		Boolean ok = config.load(assetMgr, "config.ini");
		if (ok)
		{
			try
			{
				if ( config.get("PLUGIN_TYPE").compareToIgnoreCase("TENCENT") == 0 )
				{
					pluginType = PluginType.TENCENT;
				}
				else
				{
					pluginType = PluginType.NCSOFT;
				}

			}
			catch (Exception e)
			{
				pluginType = PluginType.TENCENT;
				midasTestMode = true;
				String msg = (e.getMessage() != null ? e.getMessage() : "");
				Log.e(TAG, msg);
			}

			Log.d(TAG, "[PluginType] " + String.valueOf(pluginType));
			Log.d(TAG, "[midasTestMode] " + midasTestMode.toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Assigned before the remaining setup steps, so GetInstance returns this activity even if
		// one of those steps throws.
		inst = this;
		
		try
		{
			// Must run before the plugin check below, because it decides pluginType.
			loadConfig();
		}
		catch (Exception e)
		{
			Log.e(TAG, "플러그인 환경을 로드 실패.");
			e.printStackTrace();
		}

		try
		{

			Log.i(TAG, "bsc " + "pluginType:" + pluginType);
			if (pluginType == PluginType.TENCENT)
			{
				try
				{
					// If Init throws, msdkManager stays assigned even though its initialization
					// did not finish.
					msdkManager = new MsdkManager(this, handlerMain);
					msdkManager.Init();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "MsdkManager 생성에 실패 했습니다. ");
				}

			}


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// A fresh record with ExecuteCount 1 stands for this launch; SetSelfDefinInfo merges
			// it into the stored totals, reports it and saves it.
			SelfDefinitionInfo info = new SelfDefinitionInfo();

			info.ExecuteCount++;
			SetSelfDefinInfo(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);


		try
		{

			if (pluginType == PluginType.TENCENT)
			{
				if (msdkManager != null) msdkManager.NewIntent(intent);
			}
		}
		catch (Exception e)
		{
			String msg = (e.getMessage() != null ? e.getMessage() : "");
			Log.w(TAG, "onNewIntent() Exception:" + msg);
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause() ");
		super.onPause();
		if (pluginType == PluginType.TENCENT)
		{
			if (msdkManager != null) msdkManager.OnPause();
		}

	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume() ");

		super.onResume();
		if (pluginType == PluginType.TENCENT)
		{
			if (msdkManager != null) msdkManager.OnResume();
		}
	}

	@Override
	public void onRestart()
	{
		Log.d(TAG, "Main Application onRestart()");
		super.onRestart();

		if (pluginType == PluginType.TENCENT)
		{
			if (msdkManager != null) msdkManager.OnRestart();
		}
	}

	@Override
	public void onStop()
	{
		Log.d(TAG, "Main Application Stop()");

		super.onStop();

		if (pluginType == PluginType.TENCENT)
		{
			if (msdkManager != null) msdkManager.OnStop();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (pluginType == PluginType.TENCENT)
		{
			if (msdkManager != null) msdkManager.OnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{

		Log.d(TAG, "onDestroy() !!");

		super.onDestroy();

	}

	@Override
	public void UnityInitComplete()
	{
		super.UnityInitComplete();

		// Unlike the lifecycle forwards, this call does not check pluginType, only whether a
		// manager exists.
		if ( msdkManager != null)
		{
			msdkManager.OnUnityInitComplete();
		}

	}
	
	@Override
	public String GetAndroidDeviceID(){ return super.GetAndroidDeviceID();	}
	
	@Override
	public void ShowSimpleWebBrowser(String URL, int rot) { super.ShowSimpleWebBrowser(URL, rot);	}

	@Override
	public String GetBundleVersion()
	{
		return super.GetBundleVersion();
	}

	@Override
	public void CopyToClipboard(String text){ super.CopyToClipboard(text); }

	@Override
	public String GetCurrentCultureInfo() { return super.GetCurrentCultureInfo(); }

	@Override
	public String GetFreeDiskspace() { return super.GetFreeDiskspace(); }

	@Override
	public int GetPSSMemory(){ return super.GetPSSMemory();	}

	@Override
	public void SetNotificationInfos(String oInfos) {	super.SetNotificationInfos(oInfos); }

	@Override
	public String GetNotificationInfos() {	return super.GetNotificationInfos(); }

	@Override
	public void UnityException(String message) throws Exception{
		Log.d("Unity", "NewUnityException");
		super.UnityException(message);
	}
	
	@Override
	public String GetSystemInfo(){ return super.GetSystemInfo(); }

	@Override
	public int GetPackageSize(){ return super.GetPackageSize(); }
	
	@Override
	public int GetSinceStartingTime(){ return super.GetSinceStartingTime(); }

	@Override
	public String GetInternalStoragePath(){ return super.GetInternalStoragePath(); }
	
	@Override
	public void ApplicationQuit(){ super.ApplicationQuit(); }

	public void ExecNativeCrash(){}

	/**
	 * The event is dropped without notice when there is no manager or the plugin type is not
	 * TENCENT.
	 */
	private void MSDKSendReport(String rName, String rValue)
	{
		if(msdkManager != null && pluginType == PluginType.TENCENT)
		{
			msdkManager.WGReportEvent(rName, rValue);
		}
	}


	/**
	 * Most counters come in pairs: a total that is kept across saves, and a per-run count that is
	 * cleared after each report. The crash and exception counters have no total. The record is
	 * stored as JSON through Gson.
	 */
	public class SelfDefinitionInfo
	{		

		public int totalExecuteCount;	 // 누적 실행 카운트
		public int ExecuteCount;		// 실행 카운트
		public int totalUCUpdateCount;		// UCUpdate를 체크 한다.
		public int UCUpdateCount;		// UCUpdate를 체크 한다.
		public int totalUCUpdateComplete;	// UCUpdateComplete
		public int UCUpdateComplete;	// UCUpdateComplete
		public int totalUCUpdateFail;	// UCUpdateFail
		public int UCUpdateFail;		// UCUpdateFail
		public int totalEventClickCount;	 // 이벤트창의 누적 Click 카운트
		public int EventClickCount;		// 이벤트창의 Click 카운트
		public int totalLobbyChangeCount;	 // 로비의 누적 Change 카운트
		public int LobbyChangeCount;	 // 로비의 Change 카운트
		public int JavaCrashCount;		// 자바코드 예외처리
		public int UnityExceptionCount;	// 유니티 코드 예외처리
		public int iosCrashCount;		// IOS의 버그 수집
		public Boolean firstExecute = false; // 최초실행 카운팅


		/**
		 * Adds the incoming per-run counts to both the total fields and the per-run fields here;
		 * the incoming totals and firstExecute are ignored. Example: with a stored
		 * totalExecuteCount of 5 and ExecuteCount of 0, an incoming ExecuteCount of 1 gives 6 and
		 * 1.
		 */
		public void SetDefinInfo( MainActivity.SelfDefinitionInfo rinInfo)
		{

			totalExecuteCount += rinInfo.ExecuteCount;
			ExecuteCount += rinInfo.ExecuteCount;
			totalUCUpdateCount += rinInfo.UCUpdateCount;
			UCUpdateCount += rinInfo.UCUpdateCount;
			totalUCUpdateComplete += rinInfo.UCUpdateComplete;
			UCUpdateComplete += rinInfo.UCUpdateComplete;
			totalUCUpdateFail	+= rinInfo.UCUpdateFail;
			UCUpdateFail += rinInfo.UCUpdateFail;
			totalEventClickCount += rinInfo.EventClickCount;
			EventClickCount += rinInfo.EventClickCount;
			totalLobbyChangeCount += rinInfo.LobbyChangeCount;
			LobbyChangeCount += rinInfo.LobbyChangeCount;
			JavaCrashCount += rinInfo.JavaCrashCount;
			UnityExceptionCount += rinInfo.UnityExceptionCount;
			iosCrashCount += rinInfo.iosCrashCount;

		}

		/**
		 * Only the per-run counts are reset; the totals and firstExecute survive and are written
		 * to the file.
		 */
		public void ClearInfo()
		{
			ExecuteCount = 0;		// 실행 카운트
			UCUpdateCount = 0;		// UCUpdate를 체크 한다.
			UCUpdateComplete = 0;	// UCUpdateComplete
			UCUpdateFail = 0;		// UCUpdateFail
			EventClickCount = 0;		// 이벤트창의 Click 카운트
			LobbyChangeCount = 0;	 // 로비 change 카운트
			JavaCrashCount = 0;		// 자바코드 예외처리
			UnityExceptionCount = 0;	// 유니티 코드 예외처리
			iosCrashCount = 0;		// IOS의 버그 수집
		}
	}

	/**
	 * Loaded lazily by GetSelfDefinitionReport. It stays null if loading throws, and in that case
	 * SetSelfDefinInfo only logs.
	 */
	private SelfDefinitionInfo  selfDefinInfo = null;
	/**
	 * The order matters: load the stored record, merge rinInfo, send one report with value "1" for
	 * each nonzero per-run counter whatever its size, then clear the per-run counts and overwrite
	 * the file. A null rinInfo still causes the stored counts to be reported and saved.
	 */
	public void SetSelfDefinInfo( SelfDefinitionInfo rinInfo )
	{

		Type infoType = new TypeToken<SelfDefinitionInfo>(){}.getType();
		GetSelfDefinitionReport();

		if( selfDefinInfo == null )
		{
			Log.e(TAG, "selfDefinInfo = null");
		}
		else
		{
			if(rinInfo != null)
			{
				try
				{
					selfDefinInfo.SetDefinInfo(rinInfo);
				}
				catch (Exception e)
				{
					String msg = (e.getMessage() != null ? e.getMessage() : "");
					Log.e(TAG, msg);
				}
			}

			// This logged JSON shows the merged state before the clear.
			String jsonString = new Gson().toJson( selfDefinInfo, infoType );

			Log.d(TAG, "SelfDefinitionInfo : " + jsonString);

			// SelfDefinition은 아래 규정에 따라서 발송 하도록 한다.
			// 최초실행 - firstExecute
			// 실행, Execute
			// 에러 - JavaCrash
			// UC다운로드, UCUpdate, UCUpdateComplete, UCUpdateFail
			if(selfDefinInfo.firstExecute == false)
			{
				// The flag is saved as true, so this event is sent only while the stored record
				// still has it false.
				selfDefinInfo.firstExecute = true;
				MSDKSendReport("firstExecute", "1");
			}

			if(selfDefinInfo.ExecuteCount != 0)
			{
				MSDKSendReport("Execute", "1");
			}

			if(selfDefinInfo.JavaCrashCount != 0) MSDKSendReport("JavaCrash", "1");
			if(selfDefinInfo.UnityExceptionCount != 0) MSDKSendReport("UnityException", "1");
			if(selfDefinInfo.UCUpdateCount != 0) MSDKSendReport("UCUpdate", "1");
			if(selfDefinInfo.UCUpdateComplete != 0) MSDKSendReport("UCUpdateComplete", "1");
			if(selfDefinInfo.UCUpdateFail != 0) MSDKSendReport("UCUpdateFail", "1");
			if(selfDefinInfo.EventClickCount != 0) MSDKSendReport("EventClick", "1");
			if(selfDefinInfo.LobbyChangeCount != 0) MSDKSendReport("LobbyChange", "1");

			try
			{
				// Cleared before serializing, so the saved file keeps the totals but holds zero
				// per-run counts.
				selfDefinInfo.ClearInfo();

				// getExternalFilesDir(null) can return null when shared storage is unavailable;
				// the exception that follows is caught, and nothing is saved.
				String filePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
				filePath += "SelfDefinitionReport.json";

				FileWriter fw = new FileWriter(filePath);
				jsonString = new Gson().toJson( selfDefinInfo, infoType );
				fw.write(jsonString);
				fw.close();

			}
			catch (Exception e)
			{
				String msg = (e.getMessage() != null ? e.getMessage() : "");
				Log.e(TAG, msg);
			}
		}



	}

    /**
     * Accepts the counters as JSON, for example {"UCUpdateCount":1}, parses them and merges them
     * through SetSelfDefinInfo. Null input and strings of length 0 or 1 are ignored, and parse
     * errors are only logged.
     */
    public void SetSelfDefinitionReport( String rinInfo)
	{
		Log.d(TAG, "SetSelfDefinitionReport" + rinInfo);
		Type infoType = new TypeToken<SelfDefinitionInfo>(){}.getType();

		if( rinInfo != null && rinInfo.length() > 1 )
		{
			try
			{
				SelfDefinitionInfo sinfo = new Gson().fromJson(rinInfo, infoType );
                SetSelfDefinInfo( sinfo );

			}
			catch (Exception e)
			{
				String msg = (e.getMessage() != null ? e.getMessage() : "");
				Log.e(TAG, msg);
			}
		}

	}


	/**
	 * Loads the record at most once, from the saved file if it exists and otherwise as a new
	 * zeroed record; later calls serialize the cached object. If loading threw, the field stays
	 * null and Gson's rendering of null is returned.
	 */
	public String GetSelfDefinitionReport()
	{


		Type infoType = new TypeToken<SelfDefinitionInfo>(){}.getType();


		if( selfDefinInfo == null )
		{
			try
			{
				String filePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
				filePath += "SelfDefinitionReport.json";
				if(new File(filePath).exists())
				{
					BufferedReader br = new BufferedReader(new FileReader(filePath));
					selfDefinInfo = new Gson().fromJson(br, infoType );
					br.close();
				}
				else
				{
					selfDefinInfo = new SelfDefinitionInfo();
				}

			}
			catch (Exception e)
			{
				String msg = (e.getMessage() != null ? e.getMessage() : "");
				Log.e(TAG, msg);
			}
		}

		return new Gson().toJson( selfDefinInfo, infoType );
	}
}
