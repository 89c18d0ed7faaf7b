/* Stand-in for the Facebook Android SDK (com.facebook.share.widget): sharing needs Facebook's
 * servers and screens, which can't be had here. A success carries a new post id. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends ContentDialog<ShareLinkContent, Sharer.Result> {

	public ShareDialog(Activity activity) {
		super(activity, 0xFB02);
	}

	@Override
	public Sharer.Result of(Intent data) {
		return new Sharer.Result(FacebookSdk.newId());
	}
}
