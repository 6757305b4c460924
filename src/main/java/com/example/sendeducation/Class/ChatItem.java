/*
 * One row of the live chat list: msgtype 1 is a notice (joined or left the room), msgtype 2 a chat
 * message; msg is the text and nickname the sender.
 */
package com.example.sendeducation.Class;

public class ChatItem {

    private int msgtype;
    private String msg;
    private String nickname;

    public ChatItem(int msgtype, String msg, String nickname) {
        this.msgtype = msgtype;
        this.msg = msg;
        this.nickname = nickname;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }
}
