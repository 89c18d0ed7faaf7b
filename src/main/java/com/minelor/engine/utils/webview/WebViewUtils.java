/*
 * Keeps at most one WebView in a static field: createWebView destroys any existing one before
 * adding a new one. hideWebView, moveWebView and destroyWebView do nothing when there is none.
 */
package com.minelor.engine.utils.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

/**
 * One WebView over the game layout, placed at game coordinates scaled to screen pixels like
 * TextInput does. URLs the page navigates to go to the engine on the GL thread instead of loading.
 * Called on the UI thread.
 */
public class WebViewUtils
{
	private static final String TAG = "WebViewUtils";
	private static WebView mWebView;

	public static void createWebView(String html, int x, int y, int w, int h)
	{
		DebugUtil.LogDebug(TAG, String.format("createWebView x %d, y %d, w %d, h %d", x, y, w, h));
		destroyWebView();
		mWebView = new WebView(GameActivity.gameActivity);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url)
			{
				CommonUtils.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						CommonUtils.callLuaHandleWebViewURL(url);
					}
				});
				// Returning true stops the WebView from loading the URL itself.
				return true;
			}
		});
		// Size and margins are scaled game units, truncated. For example, w 200 with a width scale
		// of 1.5 gives 300 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (w * DeviceInfo.getWidthScale()),
				(int) (h * DeviceInfo.getHeightScale()));
		lp.leftMargin = (int) (x * DeviceInfo.getWidthScale());
		lp.topMargin = (int) (y * DeviceInfo.getHeightScale());
		GameActivity.gameActivity.getGameLayout().addView(mWebView, lp);
		// With a null base URL, the HTML is loaded as plain data.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public static void hideWebView(boolean hide)
	{
		DebugUtil.LogDebug(TAG, "hideWebView " + hide);
		if (mWebView != null)
			mWebView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public static void moveWebView(int x, int y)
	{
		DebugUtil.LogDebug(TAG, String.format("moveWebView x %d, y %d", x, y));
		if (mWebView == null)
			return;
		// The existing params are reused, so only the margins change and the size stays as
		// created.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		lp.leftMargin = (int) (x * DeviceInfo.getWidthScale());
		lp.topMargin = (int) (y * DeviceInfo.getHeightScale());
		mWebView.setLayoutParams(lp);
	}

	public static void destroyWebView()
	{
		if (mWebView == null)
			return;
		DebugUtil.LogDebug(TAG, "destroyWebView");
		// The view is removed from the layout before destroy, and the field is cleared so the next
		// create starts fresh.
		GameActivity.gameActivity.getGameLayout().removeView(mWebView);
		mWebView.destroy();
		mWebView = null;
	}
}
