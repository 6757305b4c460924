/*
 * Stand-in for DynamicWaterConfig of Tencent's SuperPlayer demo kit
 * (com.tencent.liteav.demo.superplayer), not the kit itself: written for this app. A watermark for
 * the player: its text, text size in pixels and colour.
 */
package com.tencent.liteav.demo.superplayer.model.entity;

public class DynamicWaterConfig {

    public final String dynamicText;
    public final int tipTextSize;
    public final int tipTextColor;

    public DynamicWaterConfig(String dynamicText, int tipTextSize, int tipTextColor) {
        this.dynamicText = dynamicText;
        this.tipTextSize = tipTextSize;
        this.tipTextColor = tipTextColor;
    }
}
