/*
 * Plain holder for one question-list row: eight string fields with getter and setter pairs and no
 * logic, which HotAnswerBean inherits unchanged.
 */
package com.eltelix.twolearnonedo.bean;

/**
 * 问答列表的一行：指导员（ANSWERUSER）、问题（ASKCONTENT）、部门（ANSWERDEPT）、区域（ANSWERREGION）、
 * 提问时间、问题 id、浏览次数和是否已回答（ISFINISH，"0" 为未答）。
 */
public class NewAnswerBean {
    /**
     * Every field stays null until its setter runs.
     */
    private String tutor;
    private String title;
    private String department;
    private String level;
    private String time;
    private String id;
    /**
     * Kept as text, so parse it before doing arithmetic; parsing fails on null or non-numeric
     * values.
     */
    private String hitnum;
    /**
     * A string flag: test for unanswered with "0".equals(isAnswer), which also copes with null,
     * rather than with ==.
     */
    private String isAnswer;

    public String getTutor() {
        return tutor;
    }

    public void setTutor(String tutor) {
        this.tutor = tutor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHitnum() {
        return hitnum;
    }

    public void setHitnum(String hitnum) {
        this.hitnum = hitnum;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }
}
