/*
 * Session activity whose only own step on creation is hiding the action bar; any other behavior is
 * inherited from SessionActivity.
 */
package com.veldetro.myq.features.splashscreen;

import android.os.Bundle;
import android.view.View;

import com.veldetro.myq.common.SessionActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AmazonKeyAdSplashActivity extends SessionActivity {
    public Map<Integer, View> viewsById = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
    }
}
