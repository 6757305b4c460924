/*
 * One row of the course message list: a course message with the date of the group it came in.
 * getTime() returns that date, which the list uses to show a date heading only where it changes.
 */
package com.example.sendeducation.Class;

public class CourseItem {

    private String time;
    private String id;
    private String courseId;
    private String msg;
    private String courseStatus;
    private String cover;
    private String createTime;
    private String title;
    private String content;

    public CourseItem(String time, String id, String courseId, String msg, String courseStatus,
                      String cover, String createTime, String title, String content) {
        this.time = time;
        this.id = id;
        this.courseId = courseId;
        this.msg = msg;
        this.courseStatus = courseStatus;
        this.cover = cover;
        this.createTime = createTime;
        this.title = title;
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
