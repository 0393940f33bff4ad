/*
 * Builds one flat JSON object that describes an SDK result and hands it on as text through
 * toString. Each public setter writes one fixed key through one of three private setJsonValue
 * overloads, so calling a setter twice overwrites the earlier value. Nothing is serialized until
 * toString is called, and JSON errors are printed and swallowed, leaving the key unset.
 */
package com.jalvalia.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultData {
	/**
	 * Command-name strings. Nothing in this class references them, and setResultCommand accepts
	 * any string.
	 */
	public static final String	LOGIN					= "login";
	public static final String	LOGOUT					= "logout";
	public static final String	PAY							= "pay";
	public static final String	SHOW_EXIT					= "showExit";
	public static final String	EXIT						= "exit";
    public static final String  SNAIL_RECHARGE              = "snail_recharge";
    public static final String  TOKEN					  	= "token";
	public static final String  SIGNAL                      = "signal";
	public static final String	ANTIADDICTION		  		= "antiaddtiction";

	/**
	 * Backing object for every setter. It is created empty, so toString on a fresh instance yields
	 * an object with no keys.
	 */
	private JSONObject			mJson;

	public ResultData() {
		mJson = new JSONObject();
	}

	/** 设置结果指令 */
    public void setResultCommand(String cmd) {
        setJsonValue("cmd", cmd);
    }

	public void setChannelID(String channelID) {
		setJsonValue("channel", channelID);
	}

	/** 设置是否成功 */
	public void setSuccess(boolean isSuccess) {
		setJsonValue("success", isSuccess);
	}

	/** 设置错误消息 */
	public void setMessage(String msg) {
		setJsonValue("msg", msg);
	}

	/** 设置错误代码 */
	public void setErrorCode(Integer errorCode) {
		setJsonValue("errorCode", errorCode);
	}

    /** 设置 游戏平台的用户名 */
    public void setUserName(String userName) {
        setJsonValue("userName", userName);
    }

    /** 设置 游戏平台的用户Token */
    public void setUserToken(String userToken) {
        setJsonValue("userToken", userToken);
    }

	/** 设置 用户昵称*/
	public void setNickName(String nickName){setJsonValue("nickName",nickName);}

    /** 设置 游戏平台的交易Token */
    public void setPayToken(String payToken) {
        setJsonValue("payToken", payToken);
    }
	public void setPaySign(String paySign){setJsonValue("paySign",paySign);}
    /** 设置 游戏平台的支付状态 */
    public void setPayState(String payState) {
        setJsonValue("payState", payState);
    }

    /** 设置 游戏平台的产品 ID*/
    public void setPayProductID(String payProductID) {
        setJsonValue("payProductID", payProductID);
    }

	private void setJsonValue(String key, String value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An Integer argument selects the Object overload of put, so passing null removes the
	 * errorCode key instead of storing a value.
	 */
	private void setJsonValue(String key, Integer value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setJsonValue(String key, boolean value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
