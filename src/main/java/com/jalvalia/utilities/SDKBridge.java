/*
 * Declares the operations one platform SDK integration must provide: initialise, show the login,
 * logout and payment flows, and fetch a token. Strings pass between native code and the SDK
 * through jsonFromCpp, gameNotify, setGameInfo and getNativeVariable. The constants are fixed
 * channel-identifier strings.
 */
package com.jalvalia.utilities;

public interface SDKBridge {

	public static final String NO_CHANNEL_ID  = "000000"; // 无渠道ID
    public static final String QUICK          = "quick";
	public static final String KUAIWAN       = "kuaiwan";
	public static final String XIAOQI        = "xiaoqi";
    public static final String VGP        = "vgp";
	public static final String FUNMOBI        = "funmobi";
	public static final String MECORP        = "mecorp";
	public static final String XINJI           = "xinji";
    public static final String QUICK2          = "quick2";
    public static final String QUICK_TEST      = "quick_test";
    /**
     * Constant names and their values do not always match: IAPPPAY holds "quick3" and the SNAIL_
     * constants hold values starting with "dny", so compare by value, not by name.
     */
    public static final String IAPPPAY         = "quick3";
	public static final String SUPERDREAM      = "superdream";
	public static final String REGULATORY      = "regulatory";
    public static final String VEGA      = "vega";
	public static final String SNAIL      = "snail";
	public static final String SNAIL_OVERSEA     = "dny";
	public static final String SNAIL_TY     = "dny_ty";
	public static final String SNAIL_YY     = "dny_yy";
	public static final String SNAIL_JT     = "dny_jt";
	public static final String SNAIL_FT     = "dny_ft";
    public static final String SHINEZONE    = "shinezone";
    public static final String FUNMOBI2     = "funmobi2";
    public static final String FUNMOBI3     = "funmobi3";
    public static final String EASOU         = "easou_and";
    public static final String LIANGYU_GOOGLE = "liangyu_google";
    public static final String ONE_STORE = "one_store";

	public void initSDK();

	public void showLogin();

	public void showLogout();

	/**
	 * payInfo arrives as one string, and its format is left to the implementation.
	 */
	public void showPay(String payInfo);

	public String getNativeVariable(String key);

	public void jsonFromCpp(String json);

	public void getToken();

	public void gameNotify(String data);

	public void setGameInfo(String info);
}
