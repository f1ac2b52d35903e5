/*
 * Stand-in for the ShareSDK sharing service: nothing to set up, as OnekeyShare hands the
 * share to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
