/*
 * Sets up crash reporting when the app process starts: onCreate initializes TssSdkRuntime and
 * ACRA, installs a MainReportSender as ACRA's report sender and stores it in
 * MainActivity.crashReportSender, then makes sure the CrashReport folder exists under the external
 * files directory. When ACRA reports a crash, send builds a text report from the ACRA fields,
 * device build values and network state, saves it in that folder as a .txt and as a one-entry
 * .zip, updates MainActivity's crash info, and uploads the zip by multipart POST. A zip is deleted
 * only after an HTTP 200, so zips from failed uploads stay in the folder until ReSendReportFiles
 * retries them while a connection is up.
 */
package com.tencent.tmgp.bnsm;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.tencent.tersafe2.TssSdkRuntime;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * These are the only fields ACRA collects; send reads each one back with report.get, and
 * CUSTOM_DATA and LOGCAT fill the Unity exception and logcat sections of the text report.
 */
@ReportsCrashes(customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME,ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,ReportField.DEVICE_FEATURES,
		ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,ReportField.LOGCAT,ReportField.DISPLAY})

public class MainApplication extends Application {
	public static final String TAG = "BSC_MAINAPP";
	
	// Declared as an inner class, not static, so its methods can call the application's
	// getSystemService and getApplicationContext directly.
	public class MainReportSender implements ReportSender {

		/**
		 * Writes message as a single entry named fileName; the caller owns zos and must close it.
		 * getBytes uses the platform default charset.
		 */
		private void writeTextToZip(ZipOutputStream zos, String message,String fileName) throws IOException
	    {
	        ZipEntry entry = new ZipEntry(fileName);
	        zos.putNextEntry(entry);

	        byte[] allBytes = message.getBytes();
	        zos.write(allBytes, 0, allBytes.length);

	        zos.closeEntry();
	    }

		/**
		 * Sends one file and deletes it only on status 200; any other status, or an exception
		 * logged by the catches below, leaves the file on disk for a later ReSendReportFiles pass.
		 */
		private void sendReportFile(File sendFile) {

			HttpClient httpclient = new DefaultHttpClient();
			
			String reportServerAddress = "crash-report.example";
			// The game query parameter becomes BSM_ followed by this value, so it reads BSM_DEV
			// unless MainActivity.pluginType selects the other plugin type.
			String reportType = "DEV";
			
			if (MainActivity.pluginType == PluginType.TENCENT) {
				 reportType = "TENCENT";
			}
			
			HttpPost httppost = new HttpPost("http://" + reportServerAddress + "/upload/savelog.asp?game=BSM_" + reportType + "&module=Android");

			try {
				String boundary = "---------------------------This is the boundary";
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, null);

				// The added headers mark the part as form field "file" carrying the file's own
				// name, such as the CrashReport_...zip name that send builds, with a zip content
				// type.
				FormBodyPart fbp = new FormBodyPart("file",new FileBody(sendFile));
				fbp.addField("Content-Disposition", "form-data");
				fbp.addField("name", "\"file\"");
				fbp.addField("filename", "\"" + sendFile.getName() + "\"");			
				fbp.addField("Content-Type", "application/zip");
				
				reqEntity.addPart(fbp);
				httppost.setEntity(reqEntity);

				// Blocking network call that runs on whatever thread called send or
				// ReSendReportFiles.
				HttpResponse response = httpclient.execute(httppost);            
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {
					Log.i(TAG, ">> RESPONSE : " + EntityUtils.toString(resEntity));
				}
				
				Log.i(TAG, ">> RESPONSE StatusCode : " + response.getStatusLine().getStatusCode());
				
				// Only an exact 200 deletes the zip; a 302 or 500, for example, keeps it for
				// retry.
				if (response.getStatusLine().getStatusCode() == 200) {
					sendFile.delete();
				}
								
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.getMessage() == null ? "" : e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() == null ? "" : e.getMessage());
			} finally {
				// Runs on success and on every exception path, so the client's connections are
				// always released.
				httpclient.getConnectionManager().shutdown();
			}
		}

		private void sendReportFile(String fileName){
			sendReportFile(new File(fileName));
		}
		
		/**
		 * Returns true when Wi-Fi or mobile is connected, whether or not any upload succeeds.
		 * False means no upload was attempted. Only .zip files are retried, so the .txt copies
		 * stay on disk. Synchronized, so two callers never upload the same zip at once.
		 */
		public synchronized Boolean ReSendReportFiles() {

			Boolean result = false;
			
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A device without Wi-Fi or without mobile data has no NetworkInfo for that type.
			if ((wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
					|| (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)) {

				result = true;

				File extDir = getApplicationContext().getExternalFilesDir(null);

				// The same folder that send writes to and onCreate creates.
				File files = new File(extDir, "CrashReport");
				if(extDir != null && files.isDirectory()){
					for(File file : files.listFiles()){
						String fn = file.getName();
						// Takes the text after the last dot, so a name ending in ".zip" yields
						// "zip". A name with no dot gives lastIndexOf -1, which becomes 0 after
						// the +1, so the whole name is compared.
						String extension = fn.substring(fn.lastIndexOf(".")+1, fn.length());
						if(extension.equalsIgnoreCase("zip")){
							Log.d(TAG, "reSendReportFiles() : reportFile = " + fn);
							sendReportFile(file);						
						}
					}
				}

			}

			return result;

		}

		@Override
		public void send(Context context, CrashReportData report) throws ReportSenderException {

			Date now = new Date(); 
			StringBuilder log = new StringBuilder();
			
			log.append("-[Device Information]------------------------------------\n");
			log.append("Date : " + now.toString() + "\n");
			// These Build values are read from the running device, not taken from the ACRA report.
			log.append("Device SerialCode : " + android.os.Build.SERIAL + "\n");
			
			log.append("Device Model : " + report.get(ReportField.PHONE_MODEL) + "\n" );			
			log.append("Device board : " + android.os.Build.BOARD + "\n");
			log.append("Device CPU ABI : " + android.os.Build.CPU_ABI + "\n");
			log.append("Device Display : " + report.get(ReportField.DISPLAY) + "\n" );

			log.append("Application Version Code : " + report.get(ReportField.APP_VERSION_CODE) + "\n");
			log.append("Application Version Name : " + report.get(ReportField.APP_VERSION_NAME) + "\n");

			log.append("Device HOST : " + android.os.Build.HOST + "\n" );
			
			log.append("Manufacturer : " + android.os.Build.MANUFACTURER+ "\n" );			
			log.append("Android Version : " + report.get(ReportField.ANDROID_VERSION)	+ "\n" );
			log.append("Package Name : " + report.get(ReportField.PACKAGE_NAME)	+ "\n" );
			log.append("Application Version : " + report.get(ReportField.APP_VERSION_CODE)	+ "\n" );
			
			log.append("Total Memory Size : " + report.get(ReportField.TOTAL_MEM_SIZE) + "\n");
			log.append("Available Memory Size : " + report.get(ReportField.AVAILABLE_MEM_SIZE) + "\n");
			log.append("-[Device Features]---------------------------------------\n");
			log.append(report.get(ReportField.DEVICE_FEATURES) + "\n\n"); 
			log.append("-[Unity3d Exception]-------------------------------------\n");
			
			String unityException = report.get(ReportField.CUSTOM_DATA);
			// The custom data holds line breaks as the two characters backslash and n; this turns
			// each pair into a real newline so the saved text shows one line per frame.
			unityException = unityException.replace("\\n", "\n");
			
			log.append(unityException + "\n\n");
			log.append("-[java Stack Track]--------------------------------------\n");
			log.append(report.get(ReportField.STACK_TRACE) + "\n\n"); 
			log.append("-[Logcat]------------------------------------------------\n");
			log.append(report.get(ReportField.LOGCAT));
			log.append("-[Network Information]----------------------\n");			
			
			try
			{
				// The network section has its own try block, so a failure here is only logged and
				// the lines already appended are still saved and sent.
				TelephonyManager tpMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				String networkTypeName = "unknown";
				// Maps the radio type to a label; a type not listed here keeps the lowercase
				// "unknown", while NETWORK_TYPE_UNKNOWN gives "Unknown".
				int networkType = tpMgr.getNetworkType();

				switch(networkType){
					case TelephonyManager.NETWORK_TYPE_EDGE: 
						networkTypeName = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS: 
						networkTypeName = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS: 
						networkTypeName = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA: 
						networkTypeName = "HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA: 
						networkTypeName = "HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA: 
						networkTypeName = "HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA: 
						networkTypeName = "CDMA";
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
					case TelephonyManager.NETWORK_TYPE_1xRTT: 
						networkTypeName = "1xRTT";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: 
						networkTypeName = "LTE";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD: 
						networkTypeName = "eHRPD";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP: 
						networkTypeName = "HSPA+";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN: 
						networkTypeName = "iDen";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN: 
						networkTypeName = "Unknown";
						break;
				}



				log.append("mobile ISP : " + tpMgr.getNetworkOperatorName() + "\n");
				log.append("wifi state : " + wifi.getState().name() + "\n");
				log.append("mobile state : " + mobile.getState().name() + "\n");
				log.append("mobile network type : " + networkTypeName + "\n");
				
			}catch(Exception exp){
				Log.w(TAG, "crash report send exception = " + (exp.getMessage() != null ? exp.getMessage() : ""));				
			}
			
			try{
								
				// Same folder path that onCreate creates; it is created again here if missing.
				String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/CrashReport/";

				File saveDir = new File(path);

				if(!saveDir.exists()){
					saveDir.mkdirs();
				}
				
				// Date.getYear counts from 1900 and getMonth from 0, hence the offsets; fields are
				// not zero-padded, so hour 14 and minute 3 give "h14m3". The trailing epoch
				// milliseconds keep two reports from the same second apart.
				String crFN = "CrashReport_" + 
						(1900+ now.getYear()) + "-" +
						(1+ now.getMonth()) + "-" 
						+ now.getDate() + "_" 
						+ "h" + now.getHours() +
						"m"   +now.getMinutes() + 
						"s" + now.getSeconds() + "_" + now.getTime();
				
				path += crFN;
				
				// The .txt copy stays on disk; ReSendReportFiles picks up only .zip files.
				try (FileWriter writer = new FileWriter(path + ".txt")) {
					writer.write(log.toString());
				}
				
				// add crash debug info
				try {
					// Counts this crash as a Java crash when the Java stack trace is longer than
					// the Unity exception text, then hands the new SelfDefinitionInfo to
					// MainActivity. Its own catch keeps a failure here from stopping the zip and
					// upload steps.
					if (MainActivity.GetInstance() != null) {
						int javaCallStackSize = report.get(ReportField.STACK_TRACE).length();
						int unityCallStackSize = report.get(ReportField.CUSTOM_DATA).length();
						
						MainActivity.SelfDefinitionInfo def = MainActivity.GetInstance().new SelfDefinitionInfo();
						
						if (javaCallStackSize > unityCallStackSize) {
							def.JavaCrashCount = def.JavaCrashCount + 1;
						}
						
						MainActivity.GetInstance().SetSelfDefinInfo(def);
					}
				}
				catch (Exception e) {
					Log.e(TAG, e.getMessage() == null ? "" : e.getMessage());
					e.printStackTrace();
				}

				// try-with-resources closes the stream before the upload, which writes the zip's
				// central directory so the uploaded file is a complete archive.
				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(path + ".zip")))) {
					writeTextToZip(zos, log.toString(), crFN + ".txt");
				}
								
				// Uploads the new zip straight away; if the upload fails, the zip stays on disk
				// for ReSendReportFiles.
				sendReportFile(path + ".zip");
				

			}catch(Exception e){
				Log.e(TAG, e.getMessage() == null ? "" : e.getMessage());
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public void onCreate() {
		super.onCreate();			
		Log.d(TAG, "onCreate() :" + this.getPackageName());
		TssSdkRuntime.init(this);
				
		// ACRA must be initialized before getErrorReporter is used to install the sender. Keeping
		// the sender in MainActivity.crashReportSender lets any code that holds that field call
		// ReSendReportFiles.
		ACRA.init(this);
		MainActivity.crashReportSender = new MainReportSender();		
		ACRA.getErrorReporter().setReportSender(MainActivity.crashReportSender);			
		
		try{
			// getExternalFilesDir returns null when external storage is unavailable; the resulting
			// exception is caught, and send will try to create the folder again.
			String crPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/CrashReport/";
			File crSaveDir = new File(crPath);
			if(!crSaveDir.exists()){crSaveDir.mkdirs();}		
		
		}catch(Exception exp){
			if(exp != null && exp.getMessage() != null){
				Log.d(TAG, "onCreate() : exception = " + exp.getMessage());	
			}
		}	
				
		Log.d(TAG, "onCreate() - end");
	}
	
}
