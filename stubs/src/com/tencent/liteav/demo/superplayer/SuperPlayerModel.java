/*
 * Stand-in for SuperPlayerModel of Tencent's SuperPlayer demo kit
 * (com.tencent.liteav.demo.superplayer), not the kit itself: written for this app. What to play:
 * the video or stream URL and an optional moving watermark.
 */
package com.tencent.liteav.demo.superplayer;

import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;

public class SuperPlayerModel {

    public String url;

    public DynamicWaterConfig dynamicWaterConfig;
}
