package com.jalvalia.utilities;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONObject;

/**
 * Sends the game's "Dot" events to Umeng game analytics. Umeng reads its app key and channel from
 * the manifest meta-data UMENG_APPKEY and UMENG_CHANNEL.
 */
public class UtilitiesUmeng extends DotClass {
	private static Context mContext = null;

	public static void init(Context context) {
		mContext = context;
		UMGameAgent.init(context);
	}

	/**
	 * Reads func and the params p1 to p3, which may be numbers or numeric text. Levels take p1 as
	 * the level name and p2 as "start", "finish" or "fail". An unknown func does nothing.
	 */
	public static void dispatchCommand(JSONObject json) {
		String func = json.optString(FUNC);
		JSONObject params = json.optJSONObject(PARAMS);
		if (params == null) {
			params = new JSONObject();
		}
		String p1 = params.optString(P1);
		String p2 = params.optString(P2);

		if (func.equals(DOT_REGISTER) || func.equals(DOT_ACCOUNT)) {
			MobclickAgent.onProfileSignIn(p1);
		} else if (func.equals(DOT_START) || func.equals(DOT_RESUME)) {
			MobclickAgent.onResume(mContext);
		} else if (func.equals(DOT_PAUSE)) {
			MobclickAgent.onPause(mContext);
		} else if (func.equals(DOT_RECHARGE)) {
			// p1 money, p2 coins, p3 payment source
			UMGameAgent.pay(params.optDouble(P1), params.optDouble(P2), params.optInt(P3));
		} else if (func.equals(DOT_COST)) {
			// p1 item, p2 number, p3 unit price
			UMGameAgent.buy(p1, params.optInt(P2), params.optDouble(P3));
		} else if (func.equals(DOT_BATTLE_LEVEL) || func.equals(DOT_STAGE)) {
			if (p2.equals("start")) {
				UMGameAgent.startLevel(p1);
			} else if (p2.equals("finish")) {
				UMGameAgent.finishLevel(p1);
			} else if (p2.equals("fail")) {
				UMGameAgent.failLevel(p1);
			}
		} else if (func.equals(DOT_LEVELUP)) {
			UMGameAgent.setPlayerLevel(params.optInt(P1));
		} else if (func.equals(DOT_SHARE) || func.equals(DOT_NEWBIE_GUILD) || func.equals(DOT_CREATEROLE)) {
			MobclickAgent.onEvent(mContext, func);
		} else if (func.equals(DOT_EVENT) || func.equals(DOT_EVENT_CPA)) {
			// p1 event id, p2 label
			MobclickAgent.onEvent(mContext, p1, p2);
		}
	}
}
