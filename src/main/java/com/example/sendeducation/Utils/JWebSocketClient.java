/*
 * The chat WebSocket client. LiveActivity subclasses it for each connection and handles the
 * frames in its overrides; the callbacks here only log. The activity passed in is the screen the
 * socket belongs to.
 */
package com.example.sendeducation.Utils;

import android.app.Activity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI serverUri, Activity activity) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LOG.E("JWebSocketClient onOpen");
    }

    @Override
    public void onMessage(String message) {
        LOG.E("JWebSocketClient onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LOG.E("JWebSocketClient onClose " + code + " " + reason + " " + remote);
    }

    @Override
    public void onError(Exception ex) {
        LOG.E("JWebSocketClient onError " + ex);
    }
}
