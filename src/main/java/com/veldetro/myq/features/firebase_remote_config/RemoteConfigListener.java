/*
 * Callback contract that applies one non-null string config value using a given Context.
 */
package com.veldetro.myq.features.firebase_remote_config;

import android.content.Context;

import androidx.annotation.NonNull;

public interface RemoteConfigListener {

	void apply(@NonNull Context context, @NonNull String value);

}
