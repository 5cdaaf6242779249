/*
 * Robolectric tests of MainActivity's install-conversion report, checked only through messages
 * logged under the tag "Unity/Jewels", which the helper logged searches by substring. The tests
 * and the advertising stub share the "advertising_id" preferences, so a test can set
 * limit_ad_tracking there before reporting. Another test registers a fake content provider whose
 * cursor the report must read and close.
 */
package com.PelreVex.Elemental.Jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JewelsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launchReportsInstall () throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls up to 200 times at 50 ms, about 10 s in all, until a message containing "event="
		// appears, since the report may be logged after setup returns.
		for (int i = 0; i < 200 && !logged("event="); i++) {
			Thread.sleep(50);
		}
		assertTrue(logged("Elemental Jewels activity created"));
		assertTrue(logged("Failed to get cursor"));
		// The third message under the tag must be "200", the status the HTTP client stub gives
		// every post.
		assertEquals("200", ShadowLog.getLogsForTag("Unity/Jewels").get(2).msg);
		String id = MainActivity.getAdvertisingInfo(context).getId();
		assertTrue(logged("event=MOBILE_APP_INSTALL&advertiser_id=" + id + "&advertiser_tracking_enabled=1&application_tracking_enabled=1"));
	}

	@Test
	public void unityPlayerActivityReachesResumed () {
		assertTrue(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().isResumed());
	}

	@Test
	public void reportSendsLimitedTrackingAsZero () {
		// commit writes at once, so the stub's isLimitAdTrackingEnabled already sees true during
		// the report below.
		context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit();
		MainActivity.reportConversion(context);
		assertTrue(logged("event=MOBILE_APP_INSTALL&advertiser_id="));
		assertTrue(logged("&advertiser_tracking_enabled=0&"));
	}

	@Test
	public void reportSendsAttributionFromProvider () {
		MatrixCursor row = new MatrixCursor(new String[] { "aid" });
		row.addRow(new Object[] { "fb-attribution" });
		// Any query under this authority returns the one-row cursor with the column "aid".
		ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.AttributionIdProvider", new ContentProvider() {
			public boolean onCreate () { return true; }
			public Cursor query (Uri uri, String[] projection, String selection, String[] args, String order) { return row; }
			public String getType (Uri uri) { return null; }
			public Uri insert (Uri uri, ContentValues values) { return null; }
			public int delete (Uri uri, String selection, String[] args) { return 0; }
			public int update (Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		MainActivity.reportConversion(context);
		assertTrue(logged("&attribution=fb-attribution&"));
		// The report must close the cursor it was given.
		assertTrue(row.isClosed());
	}

	@Test
	public void reportLogsAndDropsFailure () {
		// A null context must end in a logged failure; an exception escaping here would fail the
		// test.
		MainActivity.reportConversion(null);
		assertTrue(logged("Failed to report conversion"));
	}

	static boolean logged (String msg) {
		return ShadowLog.getLogsForTag("Unity/Jewels").stream().anyMatch(l -> l.msg.contains(msg));
	}
}
