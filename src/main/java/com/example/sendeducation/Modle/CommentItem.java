/*
 * One row of LiveActivity's flattened comment list: a top-level comment (grade 1) or a reply
 * (grade 2 or 3). topId is the id of the thread's top-level comment. The last two values mean
 * different things by grade: on a top-level row they are the delicacy and top flags (either may
 * be null), on a reply row they are the "more replies" flag (1 or 0) and the thread's reply total,
 * read through getIsmore and getMorenum. LiveActivity builds the rows and CommentAdapter shows
 * them.
 */
package com.example.sendeducation.Modle;

public class CommentItem {

    private String id;
    private String createTime;
    private String nickname;
    private String content;
    private String atUser;
    private String faceUrl;
    private int grade;
    private String topId;
    private Integer delicacy;
    private Integer top;

    public CommentItem(String id, String createTime, String nickname, String content, String atUser,
                       String faceUrl, int grade, String topId, Integer delicacy, Integer top) {
        this.id = id;
        this.createTime = createTime;
        this.nickname = nickname;
        this.content = content;
        this.atUser = atUser;
        this.faceUrl = faceUrl;
        this.grade = grade;
        this.topId = topId;
        this.delicacy = delicacy;
        this.top = top;
    }

    public String getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getAtUser() {
        return atUser;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getGrade() {
        return grade;
    }

    public String getTopId() {
        return topId;
    }

    public Integer getDelicacy() {
        return delicacy;
    }

    public Integer getTop() {
        return top;
    }

    public Integer getIsmore() {
        return delicacy;
    }

    public Integer getMorenum() {
        return top;
    }
}
