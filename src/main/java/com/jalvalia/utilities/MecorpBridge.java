package com.jalvalia.utilities;

import android.content.Context;

/**
 * The bridge of the mecorp channel. That channel's own SDK is not part of this program, so the
 * activity drives it as it does for DefaultBridge.
 */
public class MecorpBridge extends DefaultBridge {
	public MecorpBridge(Context context) {
		super(context);
	}
}
