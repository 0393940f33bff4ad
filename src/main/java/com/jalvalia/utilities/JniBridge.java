/*
 * Connects native game code and Java through static state shared by every method. init stores the
 * context, creates the main-thread handler, starts network signal tracking and picks an SDKBridge
 * implementation from the channel ID that native code reports; setGLSurfaceView supplies the queue
 * that runOnGLThread uses. Login, payment, logout and JSON calls are forwarded to that bridge and
 * do nothing while none is selected. Device queries return their answers as strings,
 * getNativeVariable routes a key to one of them, and onJsonToCpp hands JSON back to native code on
 * the GL thread. Many methods dereference mContext, so init must run first.
 */
package com.jalvalia.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * A JniBridge class is used by C++ to call JAVA methods.
 */
public class JniBridge {
    
    /**
     * Set only by init. getUUIDWithoutPermission is the only method that checks it for null
     * explicitly.
     */
    private static Context mContext = null;
    private static GLSurfaceView mGLSurfaceView = null;
    
    /**
     * new Handler() binds to the Looper of the thread running init, so this posts to the main
     * thread only when init is called there, as mississippi.onCreate does.
     */
    private static Handler mMainThreadHandler = null;
    
    private static Handler mGLThreadHandler = null;
    private static SDKBridge mBridge = null;
    
    /**
     * Created when the class is initialised, bound to that thread's Looper. Message code 0 shows
     * its String payload as a short toast; other codes are ignored.
     */
    private static Handler mHandler = new Handler(){
   	 public void handleMessage(Message msg) {
        String text = (String)msg.obj;
        switch(msg.what){
        case 0:
       	 	Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        	break;
        }
         
       }
    };
    
    /**
     * Called by JAVA.
     */
    static public void init(Context context){
        mContext = context;
        
        // Created once; a later init keeps the first handler and its thread.
        if( mMainThreadHandler == null ){
            mMainThreadHandler = new Handler();
        }
        
        NetworkSignalUtil.InitNetworkSignalUtil(context);
        
        // Must follow the mContext assignment, because each bridge is built with mContext.
        initSDKBridge();
    }
    
    static public void setGLSurfaceView(GLSurfaceView gl){
    	mGLSurfaceView = gl;
    }
    
    /**
     * Prefers the GL surface's event queue, then the GL handler. With neither, the runnable runs
     * synchronously on the calling thread.
     */
    public static void runOnGLThread(final Runnable r){    	
    	if( mGLSurfaceView != null ){
    		mGLSurfaceView.queueEvent(r);
    	}
    	else if( mGLThreadHandler != null ){
			mGLThreadHandler.post(r);
		}
    	else{
    		// execute directly
    		r.run();
    	}
    }
    
    /**
     * With no handler and a context that is not an Activity, the runnable is dropped without
     * running.
     */
    public static void runOnMainThread(final Runnable r){        
        if( mMainThreadHandler != null ){
            mMainThreadHandler.post(r);
        }
        else if( mContext != null && mContext instanceof Activity ){
            ((Activity) mContext).runOnUiThread(r);
        }
    }
    
    /**
     * Matches SUPERDREAM as a substring and every other ID exactly. MECORP and SHINEZONE get their
     * own bridges, FUNMOBI and FUNMOBI3 get FunMobiBridge, and every other listed ID gets
     * DefaultBridge. An unknown ID only logs and leaves mBridge unchanged, so a bridge from an
     * earlier call would have initSDK run again.
     */
    static public void initSDKBridge() {       
    	String channelID = getChannelID();
    	if( channelID.equals(SDKBridge.NO_CHANNEL_ID) || channelID.contains(SDKBridge.SUPERDREAM) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.MECORP) ){
    		mBridge = new MecorpBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.SHINEZONE) ){
    		mBridge = new ShineZoneBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.FUNMOBI) ){
    		mBridge = new FunMobiBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.FUNMOBI2) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.FUNMOBI3) ){
    		mBridge = new FunMobiBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.QUICK) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.QUICK2) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.QUICK_TEST) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if( channelID.equals(SDKBridge.IAPPPAY) ){
    		mBridge = new DefaultBridge(mContext);
    	}
    	else if(channelID.equals(SDKBridge.VEGA)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.VGP)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.REGULATORY)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL_OVERSEA)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL_YY)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL_JT)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL_FT)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.SNAIL_TY)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.XIAOQI)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.EASOU)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.ONE_STORE)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.LIANGYU_GOOGLE)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else if(channelID.equals(SDKBridge.XINJI)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	
    	else if(channelID.equals(SDKBridge.KUAIWAN)){
    	    mBridge = new DefaultBridge(mContext);
        }
    	else{
    		Log.d("JniBridge", "SDKBridge doesn't init, channelID = " + channelID);
    	}
    	
    	if(mBridge != null) mBridge.initSDK();
	}
	
	/**
	 * Like the forwarders below, does nothing until initSDKBridge has chosen a bridge.
	 */
	static public void showLogin() {
        if(mBridge != null) mBridge.showLogin();
	}
	
	static public void showPay(String info) {
        if(mBridge != null) mBridge.showPay(info);
	}
	
	static public void showLogout() {
        if(mBridge != null) mBridge.showLogout();
	}
	
	static public void getToken() {
        if(mBridge != null) mBridge.getToken();
	}
	
	static public void gameNotify(String notify) {
        if(mBridge != null) mBridge.gameNotify(notify);
	}
	
	static public void jsonToJava(String json) {
        if(mBridge != null) mBridge.jsonFromCpp(json);
	}
	
	/**
	 * Safe to call from any thread; the toast is shown on the thread that owns mHandler.
	 */
	public static void showToast(String text){
	    Message msg = mHandler.obtainMessage(0);  
     	msg.obj = text;
     	mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds an ACTION_VIEW intent for the parsed URI and starts it from mContext.
	 */
	public static void openURL(String url){
		Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
	    mContext.startActivity(intent);
	}
	
    
    /**
     * Implemented in C++, called by JAVA.
     */
    static public native String getChannelID();
    
    /**
     * Native; Java code sends through onJsonToCpp, which moves the call onto the GL thread.
     */
    static public native void jsonToCpp(String json);
    
    /**
     * Call by C++, this functions are implement by JAVA.
     */
    
    static public void copyToClipboard(final String content) {
        // Runs on the main thread and stores content as plain text labelled "invite code".
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("invite code", content);
                if(cmb != null && clip != null)
                    cmb.setPrimaryClip(clip);
            }
        });
    }
    
    /**
     * Uses Build.SERIAL unless it is null, empty or "unknown". In that case it falls back to a
     * random UUID stored under "UDID" in the "data" preferences, so the same value comes back on
     * later launches until the app data is cleared. commit writes synchronously before the value
     * is returned.
     */
    static public String getUUIDWithoutPermission(){
    	if( mContext == null ) return "";
    	
    	String serial = Build.SERIAL;
    	if( serial == null || serial.isEmpty() || serial.equals("unknown") ){
    		SharedPreferences sharedata = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
    		String uuid = sharedata.getString("UDID", null);
    		if( uuid == null || uuid.isEmpty() ){
    			uuid = UUID.randomUUID().toString();
    			
    			SharedPreferences.Editor sharedataEditor = sharedata.edit();
            	sharedataEditor.putString("UDID", uuid);
            	sharedataEditor.commit();    			
    		}
    		serial = uuid;
    	}
    	return serial;
    }
    
    static public String getUUID(){
    	String s = "";
    	try {
	    	final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        
	        // Prefixing with "" turns a null result into the string "null", so the hashCode calls
	        // below never receive null.
	        final String tmDevice = "" + tm.getDeviceId();  
	        final String tmSerial = "" + tm.getSimSerialNumber();  
	        final String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),  Settings.Secure.ANDROID_ID);  
	
	        // The high 64 bits come from the Android ID hash. The low 64 bits hold the device ID
	        // hash shifted up 32, OR'd with the SIM serial hash's own 32 bits. Any exception returns "".
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL) );  
	        s = deviceUuid.toString();  
    	}
    	catch(Exception e){}
    	
    	return s;
    }
    
    /**
     * Returns "" when the device ID is null or when any exception is thrown, such as a missing
     * permission.
     */
    static public String getIMEI(){
    	String deviceId = "";
    	try {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);              
        deviceId = tm.getDeviceId();
        if( deviceId == null ){
        	deviceId = "";
        }
    	}
    	catch(Exception e){}
        return deviceId;
    }
    
    /**
     * Returns "total,available" memory, each formatted by Formatter.formatFileSize. If the
     * ActivityManager is null, available stays 0; if reading the file fails, total stays 0.
     */
    static public String getRunningMemory(){ 
    	// 获得ActivityManager服务的对象
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
    	ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
    	if( mActivityManager != null ){
    		// 获得MemoryInfo对象
    		mActivityManager.getMemoryInfo(mi); 
    	}
    	
    	// 获得系统可用内存，保存在MemoryInfo对象上
    	long mTotalMem = 0; 
    	long mAvailMem = mi.availMem; 
    	
    	// 读取/proc/meminfo，获得系统总内存
    	String path = "/proc/meminfo"; 
    	try { 
    		FileReader fileReader = new FileReader(path); 
    		BufferedReader bufferedReader = new BufferedReader(fileReader, 8192); 
    		// 读取meminfo第一行，系统总内存大小，单位是KB
    		mTotalMem = Long.parseLong(bufferedReader.readLine().split("\\s+")[1]) * 1024L; 
    		bufferedReader.close(); 
    	} 
    	catch (IOException e) { 
    		e.printStackTrace(); 
    	} 
    	
    	String totalMem = Formatter.formatFileSize(mContext, mTotalMem);
    	String availMem = Formatter.formatFileSize(mContext, mAvailMem);

    	return totalMem+","+availMem;
    }
    
    /**
     * Answers "true" only when an active network exists and its type is WIFI, otherwise "false".
     */
    static public String isWifi(){
    	ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "true" : "false";
    }
    
    static public String isCharging() {
        String s = "false";
        try {
        	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        	// A null receiver registers nothing and just returns the last sticky battery intent,
        	// or null.
        	Intent batteryStatus = mContext.registerReceiver(null, intentFilter);
            if(batteryStatus == null) {
            	return s;
            }
        	
    		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    		// Only AC and USB power count as charging; any other plug type gives "false".
    		boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB;
    		s = isCharging ? "true" : "false";
        } catch (Exception e) {
        }
    	return s;
    }
    
    static public String getBatteryLevel() {
        String s = "0";
        try {
        	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        	Intent batteryStatus = mContext.registerReceiver(null, intentFilter);
            if(batteryStatus == null) {
            	return s;
            }
        	
    		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    		float batteryLevel = -1;
    		if(level != -1 && scale != -1) {
        		// Example: level 45 at scale 100 gives 45.0, returned as "45.0". If either extra
        		// is missing, the result stays "0".
        		batteryLevel = ((float) level / scale) * 100.0f;
        		s = String.valueOf(batteryLevel);
        		
        		if (s.equals("null")) {
        			s = "0";
        		}
    		}
    		
        } catch (Exception e) {
        }
    	return s;
    }
    
    /**
     * Keys not handled here go to the selected bridge; with no bridge the answer is "".
     * signal_level reads the WiFi state first to choose which signal strength to measure.
     */
    static public String getNativeVariable(String key){
    	if( key.equals("memory") ){
    		return getRunningMemory();
    	}
    	else if( key.equals("imei") ){
    		return getIMEI();
    	}
    	else if( key.equals("uuid") ){
    		return getUUIDWithoutPermission();
    	}
    	else if( key.equals("isWifi") ){
    		return isWifi();
    	}
    	else if(key.equals("isCharging")) {
    		return isCharging();
    	}
    	else if(key.equals("battery_level")) {
    		return getBatteryLevel();
    	}
    	else if( key.equals("signal_level") ){
    		boolean isWifi = isWifi().equals("true");
    		return String.valueOf(NetworkSignalUtil.getNetworkSignalStrength(isWifi));
    	}
    	else if(mBridge != null) return mBridge.getNativeVariable(key);
    	
    	return "";
    }
    
    /**
     * Wraps the native call so it runs through runOnGLThread; jsonStr is final so the runnable can
     * capture it.
     */
    static public void onJsonToCpp(final String jsonStr) {
    	runOnGLThread(new Runnable(){
    		public void run(){
    			jsonToCpp(jsonStr);
    		}
    	});
    }
}
