/*
 * Stand-in for SuperPlayerView of Tencent's SuperPlayer demo kit
 * (com.tencent.liteav.demo.superplayer), not the kit itself: written for this app with only the
 * members the app calls. Video playing is a renderer, so this view decodes nothing and starts no
 * TXVodPlayer: it keeps the model it was last asked to play and the listener it was given, and
 * shows a dark placeholder with the model's URL and, when set, its watermark text. It always stays
 * in window mode. resetPlayer drops the model and clears the placeholder.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;
import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;

public class SuperPlayerView extends FrameLayout {

    private final TextView tv_url;
    private final TextView tv_water;
    private SuperPlayerModel model;
    private ISuperPlayerListener listener;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#1A1A1A"));
        tv_url = new TextView(context);
        tv_url.setTextColor(Color.parseColor("#CCCCCC"));
        tv_url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tv_url, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tv_water = new TextView(context);
        addView(tv_water, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void playWithModel(SuperPlayerModel model) {
        this.model = model;
        tv_url.setText(model.url);
        DynamicWaterConfig water = model.dynamicWaterConfig;
        if (water != null) {
            tv_water.setText(water.dynamicText);
            tv_water.setTextSize(TypedValue.COMPLEX_UNIT_PX, water.tipTextSize);
            tv_water.setTextColor(water.tipTextColor);
        } else {
            tv_water.setText("");
        }
    }

    public void setSuperPlayerListener(ISuperPlayerListener listener) {
        this.listener = listener;
    }

    public void resetPlayer() {
        model = null;
        tv_url.setText("");
        tv_water.setText("");
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return SuperPlayerDef.PlayerMode.WINDOW;
    }
}
