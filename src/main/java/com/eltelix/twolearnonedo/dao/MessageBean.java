/*
 * Plain data holder for one stored message row. Each field maps to one column of the MESSAGE_BEAN
 * table, and MessageBeanDao copies values between this object and the database through the
 * constructors, getters and setters. All fields use wrapper types, so every column can hold null.
 */
package com.eltelix.twolearnonedo.dao;

/**
 * Entity mapped to table "MESSAGE_BEAN" (greenDAO 2.1 generated form).
 * 保存推送消息（type 2-10）和会议聊天记录（type 1，to = 会议id）。
 */
public class MessageBean {

    /**
     * Row key. It is null before the first insert; after the insert the DAO writes the generated
     * row id back through setId.
     */
    private Long id;
    /** 会议聊天：会议id */
    private String to;
    /** 发送人id */
    private String from;
    /** 发送人昵称 */
    private String fromNick;
    /** 发送人头像（相对路径） */
    private String photo;
    /** 推送的 moduletype */
    private String type;
    /**
     * Stored as INTEGER 1 or 0. A null value stays null rather than becoming false, because both
     * the binder and the reader test for null first.
     */
    private Boolean isMySend;
    private Boolean isSuccess;
    private String message;
    private String title;
    /** yyyy-MM-dd HH:mm:ss */
    private String receiveTime;

    public MessageBean() {
    }

    public MessageBean(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches column order 0 to 10, which is the order readEntity passes cursor
     * values in. Reordering these parameters would shift values into the wrong fields.
     */
    public MessageBean(Long id, String to, String from, String fromNick, String photo, String type, Boolean isMySend,
                       Boolean isSuccess, String message, String title, String receiveTime) {
        this.id = id;
        this.to = to;
        this.from = from;
        this.fromNick = fromNick;
        this.photo = photo;
        this.type = type;
        this.isMySend = isMySend;
        this.isSuccess = isSuccess;
        this.message = message;
        this.title = title;
        this.receiveTime = receiveTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsMySend() {
        return isMySend;
    }

    public void setIsMySend(Boolean isMySend) {
        this.isMySend = isMySend;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

}
