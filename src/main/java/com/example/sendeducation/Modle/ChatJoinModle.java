/*
 * Gson model of the chat-room/join reply: the room's nickname display setting (1 = full names)
 * and its chat state (0 = everyone muted). Read by LiveActivity after joining a room.
 */
package com.example.sendeducation.Modle;

public class ChatJoinModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int nicknameStatus;
        private int chatStatus;

        public int getNicknameStatus() {
            return nicknameStatus;
        }

        public int getChatStatus() {
            return chatStatus;
        }
    }
}
