/*
 * Activity that shows the activity_duplication layout and stays registered with the app's own
 * ActivityManager singleton from onCreate until onDestroy.
 */
package com.tencent.tmgp.zpoww;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tmgp.zpoww.manager.ActivityManager;

public class DuplicationActivity extends Activity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duplication);
        this.context = this;
        // This registration is paired with removeActivity in onDestroy; dropping either call
        // leaves the manager's record out of step with the activity's life.
        ActivityManager.getInstance().addActivity(this);
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    private void init() {
        initUI();

    }

    private void initUI() {

    }

    private void showDialog() {

    }


}
