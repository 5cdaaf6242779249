/*
 * Sets up the Unity native activity and, each time onCreate runs, reports an app-install event
 * from a daemon background thread. reportConversion reads the device advertising info and an
 * optional attribution id from a content provider. createParams turns these into form parameters,
 * which are posted to the Graph API activities endpoint. The status code and response body are
 * logged. Any failure along the way is logged as a warning and never reaches onCreate.
 */
package com.PelreVex.Elemental.Jewels;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends com.unity3d.player.UnityPlayerNativeActivity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		Log.i ("Unity/Jewels", "Elemental Jewels activity created");

		try { 
			// Loads the AsyncTask class on the thread running onCreate before the background
			// thread starts; if the class is missing, only a warning is logged.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
			Log.w ("Unity/Jewels", "Can't load AsyncTask");
		}

		// The report runs off the calling thread because fetching advertising info and doing
		// network I/O can block.
		Thread t = new Thread(new Runnable() {
			public void run() {
				reportConversion(MainActivity.this);
			}
		});
		// As a daemon, the thread does not keep the process alive if the app exits mid-request.
		t.setDaemon(true);
		t.start();

		super.onCreate (savedInstanceState);
	}

	static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
	static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

	static String getAttributionId(ContentResolver contentResolver) {
		String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
		Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
		try {
			// A null cursor or an empty result yields null, and createParams then leaves out the
			// attribution parameter.
			if (c == null || !c.moveToFirst()) {
				Log.w ("Unity/Jewels", "Failed to get cursor");
				return null;
			}
			return c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	static AdvertisingIdClient.Info getAdvertisingInfo (Context context) throws Exception {
		return AdvertisingIdClient.getAdvertisingIdInfo(context);
	}

	// Posts an app install event to the Graph API and logs the response.
	static void reportConversion (Context context) {
		AndroidHttpClient client = null;
		try {
			// If this throws, the catch below logs a warning and no request is sent.
			AdvertisingIdClient.Info advertisingInfo = getAdvertisingInfo (context);
			String attrId = getAttributionId(context.getContentResolver());

			client = AndroidHttpClient.newInstance("Android");
			HttpPost httpPost = new HttpPost("https://graph.facebook.com/YOUR_FACEBOOK_APP_ID/activities");
			httpPost.setEntity(new UrlEncodedFormEntity(createParams(advertisingInfo, attrId)));
			HttpResponse response = client.execute(httpPost);
			Log.i ("Unity/Jewels", "" + response.getStatusLine().getStatusCode());

			// Each line of the response body is logged in turn until readLine returns null at end
			// of stream.
			BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			try {
				while (true) {
					String msg = r.readLine();
					if (msg == null) {
						break;
					}
					Log.i ("Unity/Jewels", msg);
				}
			} finally {
				r.close();
			}
		} catch(Exception e) {
			Log.w ("Unity/Jewels", "Failed to report conversion", e);
		} finally {
			// The client is closed on success and on failure; it stays null if the exception came
			// before it was created.
			if (client != null) {
				client.close();
			}
		}
	}

	private static List<NameValuePair> createParams(AdvertisingIdClient.Info advertisingInfo, String attrId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair ("event", "MOBILE_APP_INSTALL"));
		params.add(new BasicNameValuePair ("advertiser_id", advertisingInfo.getId()));
		if (attrId != null) {
			params.add(new BasicNameValuePair ("attribution", attrId));
		}
		// The value is inverted: a limit-ad-tracking flag of true sends "0", and false sends "1".
		params.add(new BasicNameValuePair ("advertiser_tracking_enabled", advertisingInfo.isLimitAdTrackingEnabled() ? "0" : "1"));
		params.add(new BasicNameValuePair ("application_tracking_enabled", "1"));
		return params;
	}
}
