/*
 * Reads the ID and the limit flag from app preferences and makes a random UUID once, rather than
 * asking Google Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Play services' advertising ID: settings "id" (made once) and "limit_ad_tracking".
 */
public class AdvertisingIdClient
{
	public static Info getAdvertisingIdInfo (Context context) {
		SharedPreferences settings = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		if (!settings.contains("id")) {
			settings.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return new Info(settings);
	}

	public static final class Info {
		private final SharedPreferences settings;

		Info (SharedPreferences settings) {
			this.settings = settings;
		}

		public String getId () {
			return settings.getString("id", null);
		}

		public boolean isLimitAdTrackingEnabled () {
			return settings.getBoolean("limit_ad_tracking", false);
		}
	}
}
