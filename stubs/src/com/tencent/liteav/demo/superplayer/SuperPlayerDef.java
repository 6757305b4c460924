/*
 * Stand-in for SuperPlayerDef of Tencent's SuperPlayer demo kit
 * (com.tencent.liteav.demo.superplayer), not the kit itself: written for this app. Holds the
 * player's display modes; the stand-in player is always in WINDOW mode.
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {

    public enum PlayerMode {
        WINDOW,
        FULLSCREEN
    }
}
