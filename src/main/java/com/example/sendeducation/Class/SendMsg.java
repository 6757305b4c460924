/*
 * A frame sent to the chat WebSocket, turned into JSON with fastjson through the getters:
 * {"action":..,"chatMsg":{"userId":..,"roomId":..,"msg":..,"toUserId":..,"type":..,"extend":{..}},
 * "extend":{..}}. action 1 logs in, 4 is the heartbeat and 7 a chat message; the outer extend
 * carries the ACCESSTOKEN, the inner one the sender's nickname.
 */
package com.example.sendeducation.Class;

import java.util.Map;

public class SendMsg {

    private int action;
    private chatMsg chatMsg;
    private Map<String, String> extend;

    public SendMsg(int action, chatMsg chatMsg, Map<String, String> extend) {
        this.action = action;
        this.chatMsg = chatMsg;
        this.extend = extend;
    }

    public int getAction() {
        return action;
    }

    public chatMsg getChatMsg() {
        return chatMsg;
    }

    public Map<String, String> getExtend() {
        return extend;
    }

    /**
     * The message part of a frame: sender, room (the section id), text, addressee (null for the
     * whole room), message type and extra values.
     */
    public static class chatMsg {

        private String userId;
        private String roomId;
        private String msg;
        private String toUserId;
        private int type;
        private Map<String, String> extend;

        public chatMsg(String userId, String roomId, String msg, String toUserId, int type, Map<String, String> extend) {
            this.userId = userId;
            this.roomId = roomId;
            this.msg = msg;
            this.toUserId = toUserId;
            this.type = type;
            this.extend = extend;
        }

        public String getUserId() {
            return userId;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getMsg() {
            return msg;
        }

        public String getToUserId() {
            return toUserId;
        }

        public int getType() {
            return type;
        }

        public Map<String, String> getExtend() {
            return extend;
        }
    }
}
