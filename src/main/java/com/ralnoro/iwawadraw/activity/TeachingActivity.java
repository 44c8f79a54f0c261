/*
 * Shows the static activity_teaching layout without data setup; pre_Activity just finishes the
 * activity.
 */
package com.ralnoro.iwawadraw.activity;

import android.view.View;

import com.hfegwf.gtjhytjrh.R;

public class TeachingActivity extends BaseActivity {

    @Override
    public View initView() {
        return View.inflate(this, R.layout.activity_teaching, null);
    }

    @Override
    public void initData() {

    }

    @Override
    public void pre_Activity() {
        finish();
    }


}
