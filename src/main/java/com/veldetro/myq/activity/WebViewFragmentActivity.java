/*
 * Shows a web page: it reads a URL and an optional title from the launching intent, sets the
 * toolbar or window title, and hosts a WebViewFragment pointed at that URL, closing with a
 * slide-down animation.
 */
package com.veldetro.myq.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.web.WebViewFragment;

import java.util.Objects;

public class WebViewFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String URL = getIntent().getStringExtra("web_view_url");
        String title = getIntent().getStringExtra("web_view_title");

        if (AppConfig.getInstance().isCustomToolbarEnabled()) {
            this.showCustomToolbar();
            // With the custom toolbar, an empty or missing title falls back to the MyQ string.
            this.setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.MyQ) : title);
        } else {
            // Otherwise the default title is kept unless a non-empty one was passed.
            if (!TextUtils.isEmpty(title))
                this.setTitle(title);
        }
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        WebViewFragment pageFragment = new WebViewFragment();
        pageFragment.setUrl(URL);
        this.addFragment(pageFragment, "web_view_fragment");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.non_move, R.anim.slide_out_bottom);
    }

}
