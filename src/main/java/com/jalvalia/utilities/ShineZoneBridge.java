package com.jalvalia.utilities;

import android.content.Context;

/**
 * The bridge of the shinezone channel. That channel's own SDK is not part of this program, so the
 * activity drives it as it does for DefaultBridge.
 */
public class ShineZoneBridge extends DefaultBridge {
	public ShineZoneBridge(Context context) {
		super(context);
	}
}
