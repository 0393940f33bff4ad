/*
 * Hosts the Cocos2d-x game view and links it to the SuperArrow account and payment SDK and to
 * analytics event logging. The static block loads the native libraries. onCreate, for the
 * task-root instance only, publishes the activity through STATIC_REF, sets up JniBridge and
 * initialises SuperArrow. Requests arrive through the SDKBridge methods, chiefly jsonFromCpp,
 * which routes JSON commands to event loggers or SDK calls; SuperArrow calls are posted to the
 * main thread. As the SDK listener, the activity turns login, logout and purchase callbacks into
 * ResultData JSON that it sends back to native code through JniBridge.onJsonToCpp.
 */
package com.jalvalia.mississippi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvalia.utilities.JniBridge;
import com.jalvalia.utilities.SDKBridge;
import com.jalvalia.utilities.ResultData;
import com.jalvalia.utilities.UtilitiesUmeng;

import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.LoggerEventsManager;
import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;
import mobi.ixvolio.superarrow.core.model.SDKProductObject;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class mississippi extends Cocos2dxActivity implements SDKBridge,ISuperArrowListener {

    private ViewGroup mRootView;
    static {
    	System.loadLibrary("fmodex");
        System.loadLibrary("game");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance that is not the task root stops here, after super.onCreate, and leaves
        // STATIC_REF, JniBridge and SuperArrow as an earlier instance set them.
        if (!isTaskRoot())
            return;

        // getContext returns this reference, and the runnables in showLogin, showLogout and
        // jsonFromCpp cast it back to this activity, so it must be set before any of them run.
        STATIC_REF = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // JniBridge.init stores this context, creates its main-thread handler and picks an SDK
        // bridge through the native getChannelID, which depends on the libraries from the static
        // block.
        JniBridge.init(this);
        // Gives JniBridge.runOnGLThread a surface view to queue on, so results sent through
        // onJsonToCpp reach native code on the GL thread rather than on the caller's thread.
        JniBridge.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
        SuperArrow.getInstance().init(this);
        iSuperArrowListener = new ISuperArrowListenerImpl();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser arguments are red, green and blue bits 5, 6 and 5, no alpha, a 16-bit depth
        // buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // mississippi should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    /**
     * Static, so it keeps the activity after onCreate; it stays null until a task-root instance
     * has run onCreate.
     */
    public static Context STATIC_REF = null;
    public static Context getContext(){
        return mississippi.STATIC_REF;
    }

    @Override
    public void initSDK() {
        UtilitiesUmeng.init(this);
    }

    @Override
    public void showLogin() {
        // Runs on the main thread and passes the activity itself, through STATIC_REF, as the
        // listener that receives the login result.
        JniBridge.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SuperArrow.getInstance().showLogin((Cocos2dxActivity)mississippi.getContext(),(ISuperArrowListener)mississippi.getContext());
            }
        });
    }

    @Override
    public void showLogout() {
        JniBridge.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Hides the floating button before signing out. The logout command in jsonFromCpp
                // signs out without hiding it.
                SuperArrow.getInstance().hideFloatingButton((Cocos2dxActivity) mississippi.getContext());
                SuperArrow.getInstance().signout(mississippi.getContext());
            }
        });
    }

    /**
     * Expects JSON with the string keys serverID, rid, price, goodsName, goodsId and ext. If any
     * key is missing, the JSONException is caught and no payment is shown. Example: rid "42" and
     * ext "A1" give order ID "42:A1", and price "20000" becomes "20000 Vxu".
     */
    @Override
    public void showPay(String info) {
        try {
            JSONObject jObj = new JSONObject(info);

            String serverID  = jObj.getString("serverID");
            String characterID  = jObj.getString("rid");

            String itemPrice = jObj.getString("price");
            String itemName = jObj.getString("goodsName");
            String itemID = jObj.getString("goodsId");
            String orderID = jObj.getString("ext");
            orderID = characterID + ":" + orderID;
            itemPrice = itemPrice + " Vxu";
            SDKProductObject sdkProductObject = new SDKProductObject(itemName, itemPrice, itemID);
            SuperArrow.getInstance().showPaymentRequest(this,serverID,orderID,sdkProductObject);
        } catch (JSONException e) {
            return;
        }

    }

    /**
     * Sends native code a PAY result for channel VGP whose success flag is false on every call.
     */
    @Override
    public void onPurchaseCompleted() {
        Log.d("viVgp", "Purchase completed");
        ResultData result = new ResultData();
        result.setResultCommand(ResultData.PAY);
        result.setChannelID(VGP);
        result.setSuccess(false);   //Need check again
        String jsonStr = result.toString();
        JniBridge.onJsonToCpp(jsonStr);

    }
    /**
     * Reads only isCreatePlayer and logs a created character when it is true; any exception, a
     * missing key included, is swallowed.
     */
    @Override
    public void setGameInfo(String info) {
        try {
            JSONObject jObj   = new JSONObject(info);
            boolean isCreatePlayer  = jObj.getBoolean("isCreatePlayer");
            if (isCreatePlayer){
                LoggerEventsManager.getInstance().logCreatedCharacter();
            }
        } catch (Exception e) {}
    }
    @Override
    public void getToken() {

    }
    @Override
    public void gameNotify(String notify) {

    }

    /**
     * p1 is the level as a string. Level 0 logs nothing, and level 5 logs tutorial completion
     * before the level-up itself. Only JSONException is caught here, so a non-numeric p1 raises
     * NumberFormatException to the caller.
     */
    public void onLevelUp(String info){
        try {
            JSONObject jObj = new JSONObject(info);
            String lv = jObj.getString("p1");
            int i_lv = Integer.parseInt(lv);
            if(i_lv != 0) {
                if(i_lv == 5){
                    LoggerEventsManager.getInstance().logCompleteMobileTutorial();
                }
                LoggerEventsManager.getInstance().logLevelUp(i_lv);
            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * p1 is parsed as an integer VIP level and logged as an unlocked achievement with that number.
     */
    public void onVipUp(String info){
        try {
            JSONObject jObj = new JSONObject(info);
            String vip = jObj.getString("p1");
            LoggerEventsManager.getInstance().logUnlockAchievement(Integer.parseInt(vip));
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * p1 is parsed as an integer amount and logged as a purchase.
     */
    public void onRechargeResult(String info){
        try {
            JSONObject jObj = new JSONObject(info);
            String price = jObj.getString("p1");
            LoggerEventsManager.getInstance().logPurchase(Integer.parseInt(price));
        } catch (JSONException e) {
            return;
        }

    }

    /**
     * For cmd "Dot", the func values vgp_levelup, vipUp and recharge_result get the inner "params"
     * object. Any other func sends the whole JSON to Umeng on the main thread. cmd "setGameInfo"
     * reads the key "param", singular. Unknown commands are ignored. Example:
     * {"cmd":"Dot","func":"vipUp","params":{"p1":"3"}} ends in logUnlockAchievement(3).
     */
    @Override
    public void jsonFromCpp(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            String cmd = jObj.getString("cmd");
            if (cmd.equals("Dot")) {
                String func = jObj.getString("func");
                if(func.equals("vgp_levelup")){
                    JSONObject param   = jObj.getJSONObject("params");
                    onLevelUp(param.toString());
                }else{
                    if(func.equals("vipUp")){
                        JSONObject param   = jObj.getJSONObject("params");
                        onVipUp(param.toString());
                    }else{
                        if(func.equals("recharge_result")){
                            JSONObject param   = jObj.getJSONObject("params");
                            onRechargeResult(param.toString());
                        }else {
                            dispatchDotCommand(jObj);
                        }
                    }
                }
            } else if (cmd.equals("setGameInfo")) {
                JSONObject param   = jObj.getJSONObject("param");
                setGameInfo(param.toString());
            }else if (cmd.equals("logout")){
                JniBridge.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SuperArrow.getInstance().signout(mississippi.getContext());
                    }
                });
            }
        } catch (JSONException e) {
            return;
        }
    }

	/**
	 * json is final so the posted runnable can capture it; Umeng dispatch therefore always runs on
	 * the main thread.
	 */
	private void dispatchDotCommand(final JSONObject json) {
		JniBridge.runOnMainThread(new Runnable(){
			@Override
			public void run(){
				UtilitiesUmeng.dispatchCommand(json);
			}
		});
	}

    /**
     * Returns "" for every key.
     */
    @Override
    public String getNativeVariable(String key) {
    	return "";
    }

    private ISuperArrowListenerImpl iSuperArrowListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ResultData result = new ResultData();
        result.setResultCommand(ResultData.LOGIN);
        result.setChannelID(VGP);


    }
    /**
     * Shows a welcome toast, hides the floating button, then reports a successful LOGIN for
     * channel VGP. The user id goes into userName, the username into nickName, along with the
     * token. The JSON reaches native code on the GL thread.
     */
    @Override
    public void onLoginSuccess(IUserInfo userProfile) {
        Toast.makeText(this," Welcome back " + userProfile.getUsername(), Toast.LENGTH_SHORT).show();
        SuperArrow.getInstance().hideFloatingButton(this);

        ResultData result = new ResultData();
        result.setResultCommand(ResultData.LOGIN);
        result.setChannelID(VGP);
        Log.d("mississippi_vega", "Login Success : " + userProfile.getId());
        result.setSuccess(true);
        // Concatenating with "" turns the id into a string whatever its type.
        result.setUserName("" + userProfile.getId());
        result.setNickName(userProfile.getUsername());
        result.setUserToken(userProfile.getUserToken());
        String jsonStr = result.toString();
        JniBridge.onJsonToCpp(jsonStr);
    }

    /**
     * The LOGOUT result carries no channel ID or success flag, unlike the LOGIN result.
     */
    @Override
    public void onLogoutSuccess() {
        Toast.makeText(this,"Log out success",Toast.LENGTH_SHORT).show();
        ResultData result = new ResultData();
        result.setResultCommand(ResultData.LOGOUT);
        String jsonStr = result.toString();
        JniBridge.onJsonToCpp(jsonStr);
    }


    @Override
    public void onChangePassword() {

    }

    @Override
    public void onLoadConfigSuccess() {

    }

    /**
     * Shows FunctionsUtil's reconnect dialog, passing this activity as both the first and the
     * third argument.
     */
    @Override
    public void onLoadConfigError(String s) {
        FunctionsUtil.reConnectDialog(this,"Khong load duoc config. Kiem tra ket noi mang",this);

    }

    /**
     * The listener is removed only when the activity is really finishing, so a destroy that is not
     * finishing keeps it registered.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            SuperArrow.getInstance().removeSuperArrowEventListener();
        }
        super.onDestroy();
    }

}
