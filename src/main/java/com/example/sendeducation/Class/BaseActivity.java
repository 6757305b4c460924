/*
 * Base of the app's plain screens. onCreate registers the screen with ActivityUtil, then sets the
 * layout the subclass names in setContentView() and calls initView() and initData(), in that
 * order, so initData can use the views initView looked up. onDestroy takes the screen off
 * ActivityUtil's list again.
 */
package com.example.sendeducation.Class;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
        setContentView(setContentView());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.getInstance().removeActivity(this);
    }

    /**
     * Returns the layout resource of the screen, for example R.layout.score_activity.
     */
    protected abstract int setContentView();

    /**
     * Looks up the views and sets their listeners and adapters.
     */
    protected abstract void initView();

    /**
     * Reads the intent extras and starts the first requests.
     */
    protected abstract void initData();
}
