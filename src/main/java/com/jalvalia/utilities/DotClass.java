/*
 * Holds the JSON key names and event-name strings for "Dot" analytics commands, with a short label
 * above each event name. The only method, dispatchCommand, is an empty static hook, so calling it
 * has no effect. Subclasses, being abstract, can reuse these constants.
 */
package com.jalvalia.utilities;

import org.json.JSONObject;

public abstract class DotClass {
	/**
	 * "params", "func" and "p1" are the same keys that mississippi.jsonFromCpp reads from Dot
	 * commands.
	 */
	public final static String PARAMS = "params";
	public final static String FUNC = "func";
	public final static String P1 = "p1";
	public final static String P2 = "p2";
	public final static String P3 = "p3";

	// 注册
	public static  final String DOT_REGISTER = "register";
	// 登录 start resume pause
	public static  final String DOT_START = "start";
	public static  final String DOT_RESUME = "resume";
	public static  final String DOT_PAUSE = "pause";
	
	// 充值
	public static  final String DOT_RECHARGE = "recharge";
	public static  final String DOT_RECHARGE_START = "recharge_start";
	// 消费
	public static  final String DOT_COST = "cost";
	// 战斗关卡
	public static final String DOT_BATTLE_LEVEL="battle_level";
	// 闯关
	public static final String DOT_STAGE = "stage";
	// 分享
	public static  final String DOT_SHARE = "share";
	// 玩家等级
	public static  final String DOT_LEVELUP = "levelup";
	// 新手达成
	public static  final String DOT_NEWBIE_GUILD = "newbie_guide_OK";

    // 创角
    public static  final String DOT_CREATEROLE = "create_role";

    // 登录
    public static  final String DOT_ACCOUNT = "account";
    // 事件
    public static  final String DOT_EVENT = "event";
    // CPA
    public static  final String DOT_EVENT_CPA = "event_cpa";

	/**
	 * Empty body: any JSON passed in is ignored.
	 */
	public static void dispatchCommand(JSONObject json) {
	}
}
