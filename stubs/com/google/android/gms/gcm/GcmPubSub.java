// Stand-in for Google Play services' GcmPubSub (GCM topic subscriptions), which no machine here has; only the members the app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each token's topics in the app's preferences, under the token.
 */
public class GcmPubSub {

	private final SharedPreferences subscriptions;

	private GcmPubSub(Context context) {
		subscriptions = context.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE);
	}

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub(context.getApplicationContext());
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) {
		Set<String> topics = new HashSet<String>(
				subscriptions.getStringSet(registrationToken, Collections.<String>emptySet()));
		topics.add(topic);
		subscriptions.edit().putStringSet(registrationToken, topics).commit();
	}
}
