/*
 * Stand-in for ISuperPlayerListener of Tencent's SuperPlayer demo kit
 * (com.tencent.liteav.demo.superplayer), not the kit itself: written for this app. The player's
 * callbacks for live and on-demand play events and network status; the stand-in player plays
 * nothing, so it never calls them.
 */
package com.tencent.liteav.demo.superplayer.model;

import android.os.Bundle;

import com.tencent.rtmp.TXVodPlayer;

public interface ISuperPlayerListener {

    void onLivePlayEvent(int event, Bundle param);

    void onVodPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onVodNetStatus(TXVodPlayer player, Bundle status);

    void onLiveNetStatus(Bundle status);
}
