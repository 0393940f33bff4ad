package com.jalvalia.utilities;

import android.content.Context;

/**
 * The bridge of the funmobi and funmobi3 channels. Their own SDK is not part of this program, so the
 * activity drives them as it does for DefaultBridge.
 */
public class FunMobiBridge extends DefaultBridge {
	public FunMobiBridge(Context context) {
		super(context);
	}
}
