package com.jalvalia.utilities;

import android.content.Context;

/**
 * The SDKBridge of channels whose SDK the activity itself drives. Every call goes on to the context
 * when it is an SDKBridge (the activity); otherwise calls do nothing and variables are "".
 */
public class DefaultBridge implements SDKBridge {
	private final SDKBridge mHost;

	public DefaultBridge(Context context) {
		mHost = context instanceof SDKBridge ? (SDKBridge) context : null;
	}

	@Override
	public void initSDK() {
		if (mHost != null) mHost.initSDK();
	}

	@Override
	public void showLogin() {
		if (mHost != null) mHost.showLogin();
	}

	@Override
	public void showLogout() {
		if (mHost != null) mHost.showLogout();
	}

	@Override
	public void showPay(String payInfo) {
		if (mHost != null) mHost.showPay(payInfo);
	}

	@Override
	public String getNativeVariable(String key) {
		return mHost != null ? mHost.getNativeVariable(key) : "";
	}

	@Override
	public void jsonFromCpp(String json) {
		if (mHost != null) mHost.jsonFromCpp(json);
	}

	@Override
	public void getToken() {
		if (mHost != null) mHost.getToken();
	}

	@Override
	public void gameNotify(String data) {
		if (mHost != null) mHost.gameNotify(data);
	}

	@Override
	public void setGameInfo(String info) {
		if (mHost != null) mHost.setGameInfo(info);
	}
}
