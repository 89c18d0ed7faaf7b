/*
 * Stand-in for Google Play Games' client (com.google.android.gms.common.api.GoogleApiClient):
 * a sign-in service that no registry serves and that needs Google's servers, which can't be had
 * here. Just the members GoogleInterface calls: connect() always succeeds and reports onConnected
 * on the main thread. Each call is logged in one line under the tag "PlayGames".
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GoogleApiClient
{
	private static final String TAG = "PlayGames";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(int errorCode);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private volatile boolean connected;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks)
	{
		this.context = context;
		this.callbacks = callbacks;
	}

	/** The activity the client was built over (the Games screens start from it). */
	public Context getContext()
	{
		return context;
	}

	public void connect()
	{
		Log.i(TAG, "connect");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				connected = true;
				Log.i(TAG, "onConnected");
				if (callbacks != null)
					callbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected()
	{
		Log.i(TAG, "isConnected " + connected);
		return connected;
	}

	public static class Builder
	{
		private final Context context;
		private ConnectionCallbacks callbacks;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			this.callbacks = callbacks;
			return this;
		}

		/** Kept for the caller's shape: connecting never fails here. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(String api)
		{
			Log.i(TAG, "addApi " + api);
			return this;
		}

		public Builder addScope(String scope)
		{
			Log.i(TAG, "addScope " + scope);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, callbacks);
		}
	}
}
