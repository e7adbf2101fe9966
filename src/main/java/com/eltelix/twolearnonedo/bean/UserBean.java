/*
 * Holds one user's profile as plain strings: account, password, party membership, village-stay
 * area and role, and daily answering figures. A bean is filled in one of two ways: field by field
 * through setters after the no-argument constructor, or all at once from a JSONObject whose
 * uppercase keys map onto the fields. Each accessor is a plain get or set with no checks. The
 * class is Serializable, so the whole bean can be written out with Java serialization.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

import org.json.JSONObject;

//常用用户信息
public class UserBean implements Serializable {
    /**
     * Every field is a String, even counts and dates such as points, answer days and birthday, so
     * callers must parse them before doing any arithmetic or comparison.
     */
    private String account;//帐户
    private String id;     //用户身份标识
    private String deptid;
    private String userName;
    private String password;
    private String photo;
    private String mobile;    //电话
    private String national;     //民族
    private String sex;     //性别
    private String workUnit;     //单位
    private String partydate;  //党龄
    private String integral;  //积分
    private String duty;     //职务
    private String zcarea; //驻村地区
    private String areaname; //驻村地区汉字
    private String zcrole; //驻村角色
    private String sgdz;     //施工地点
    private String cnjn;     //参加革命年份
    private String dysfg;  //是否共产党员
    private String dyzrq;   //转正日期
    private String answerrate;  //当日答题率
    private String answerday;   //持续答题天数
    private String WXD; //是否我学单位

    private String birthday;  //生日
    private String fulledu;  //全日制学历
    private String schedu;  //在职教育

    private String zctutor;//是否叫帮扶联系人

    private String gbuid;//国标id

    private String speciaPosition;//是否有党务工作者岗位
    private String zcpcLeader;//是否属于驻场党组织，1为是，驻场党组织管理员

    /**
     * Leaves every field null; the JSON constructor instead yields empty strings for absent keys,
     * so callers may see either null or "" depending on how the bean was made.
     */
    public UserBean(){

    }
    /**
     * Each field is read with optString, which returns "" for a missing key rather than throwing,
     * so a partial payload gives a partly empty bean. If userInfo is null, the first call throws,
     * the catch swallows it, and every field stays null.
     */
    public UserBean(JSONObject userInfo) {
        try {
            this.id=userInfo.optString("ID");
            this.account=userInfo.optString("ACCOUNT");
            this.userName = userInfo.optString("USERNAME");
            this.password=userInfo.optString("PASSWORD");
            this.deptid=userInfo.optString("DEPTID");
            // The photo field takes its value from the IMAGEURL key, not a key named after the
            // field.
            this.photo = userInfo.optString("IMAGEURL");
            this.mobile=userInfo.optString("MOBILE");
            this.national=userInfo.optString("NATIONAL");
            this.sex=userInfo.optString("SEX");
            this.workUnit=userInfo.optString("WORKUNIT");
            // These three keys differ from the field names: partydate reads PARTYTIME, integral
            // reads POINTS and duty reads POSITION.
            this.partydate=userInfo.optString("PARTYTIME");
            this.integral=userInfo.optString("POINTS");
            this.duty=userInfo.optString("POSITION");
            this.zcarea=userInfo.optString("ZCAREA");
            this.areaname=userInfo.optString("AREANAME");
            this.zcrole=userInfo.optString("ZCROLE");
            // These four fields, and WXD below, come from keys carrying an EXTEND_ prefix in the
            // payload.
            this.sgdz=userInfo.optString("EXTEND_SGDZ");
            this.cnjn=userInfo.optString("EXTEND_CNJN");
            this.dysfg=userInfo.optString("EXTEND_DYSFG");
            this.dyzrq=userInfo.optString("EXTEND_DYZRQ");
            // The key is read exactly as spelled, "ANSWERRETA"; a payload using any other spelling
            // leaves answerrate as "".
            this.answerrate=userInfo.optString("ANSWERRETA");
            this.answerday=userInfo.optString("ANSWERDAY");
            this.WXD=userInfo.optString("EXTEND_WXD");
            this.birthday=userInfo.optString("BIRTHDAY");
            // The education fields map from the longer keys FULLEDUCATION and SCHOOLEDUCATION.
            this.fulledu=userInfo.optString("FULLEDUCATION");
            this.schedu=userInfo.optString("SCHOOLEDUCATION");
            this.zctutor=userInfo.optString("ZCTUTOR");
            this.gbuid=userInfo.optString("GBUID");
            this.speciaPosition=userInfo.optString("SPECIALPOSITION");
            // zcpcLeader is read from ZCPCDWMANAGER, so the flag must come under that key to be
            // picked up.
            this.zcpcLeader=userInfo.optString("ZCPCDWMANAGER");

        }catch (Exception e){

        }

    }

    /**
     * Getters return the stored string as is, which may be null or ""; setters store any value,
     * including null, without validation.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getNational() {
        return national;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public String getPartydate() {
        return partydate;
    }

    public void setPartydate(String partydate) {
        this.partydate = partydate;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getZcarea() {
        return zcarea;
    }

    public void setZcarea(String zcarea) {
        this.zcarea = zcarea;
    }

    public String getSgdz() {
        return sgdz;
    }

    public void setSgdz(String sgdz) {
        this.sgdz = sgdz;
    }

    public String getCnjn() {
        return cnjn;
    }

    public void setCnjn(String cnjn) {
        this.cnjn = cnjn;
    }

    public String getDysfg() {
        return dysfg;
    }

    public void setDysfg(String dysfg) {
        this.dysfg = dysfg;
    }

    public String getDyzrq() {
        return dyzrq;
    }

    public void setDyzrq(String dyzrq) {
        this.dyzrq = dyzrq;
    }

    public String getAnswerday() {
        return answerday;
    }

    public void setAnswerday(String answerday) {
        this.answerday = answerday;
    }

    public String getAnswerrate() {
        return answerrate;
    }

    public void setAnswerrate(String answerrate) {
        this.answerrate = answerrate;
    }

    public String getWXD() {
        return WXD;
    }

    public void setWXD(String WXD) {
        this.WXD = WXD;
    }

    public String getZcrole() {
        return zcrole;
    }

    public void setZcrole(String zcrole) {
        this.zcrole = zcrole;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFulledu() {
        return fulledu;
    }

    public void setFulledu(String fulledu) {
        this.fulledu = fulledu;
    }

    public String getSchedu() {
        return schedu;
    }

    public void setSchedu(String schedu) {
        this.schedu = schedu;
    }

    public String getZctutor() {
        return zctutor;
    }

    public void setZctutor(String zctutor) {
        this.zctutor = zctutor;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public String getGbuid() {
        return gbuid;
    }

    public void setGbuid(String gbuid) {
        this.gbuid = gbuid;
    }

    public String getSpeciaPosition() {
        return speciaPosition;
    }

    public void setSpeciaPosition(String speciaPosition) {
        this.speciaPosition = speciaPosition;
    }

    public String getZcpcLeader() {
        return zcpcLeader;
    }

    public void setZcpcLeader(String zcpcLeader) {
        this.zcpcLeader = zcpcLeader;
    }
}
