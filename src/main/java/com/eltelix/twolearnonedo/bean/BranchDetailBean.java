/*
 * Serializable record of one user's full details: account, area, channel, department, the EXTEND_
 * and ZC-prefixed values, contact and image fields, password, points, position, status, sex and
 * answer data. Every value is a String held in a private field and moved only through its own
 * getter and setter, so the bean does no parsing or checking of its own. Callers that need numbers
 * or dates must convert the text themselves.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class BranchDetailBean implements Serializable {

	/**
	 * Version number Java serialization compares on load; keep it unchanged while the field set
	 * stays compatible, or older serialized copies will be rejected.
	 */
	private static final long serialVersionUID = -100252340933L;

	// 用户ID
	private String ACCOUNT;

	private String AREANAME;

	private String CHANNELID;

	private String DEPTID;

	/**
	 * The five EXTEND_ fields are independent Strings; nothing in the class links them or requires
	 * any to be set.
	 */
	private String EXTEND_CNJN;

	private String EXTEND_SGDZ;

	private String EXTEND_WXD;

	private String EXTEND_DYSFG;

	private String EXTEND_DYZRQ;

	private String ID;

	private String IMAGEURL;

	private String MOBILE;

	private String NATIONAL;

	/**
	 * Kept as text; no date format is enforced, so any string set here comes back unchanged.
	 */
	private String PARTYTIME;

	private String PASSWORD;

	private String PCDWZW;

	/**
	 * Held as a String although it looks numeric, so arithmetic needs a parse by the caller, which
	 * must handle null or non-numeric text.
	 */
	private String POINTS;

	private String POSITION;

	private String STATUS;

	private String USERNAME;

	private String ZCZW;

	private String ZCAREA;

	private String ZCISSJ;

	private String ZCROLE;

	/**
	 * Stored as text like the rest; nothing here parses it or checks its range.
	 */
	private String ANSWERRETA;

	//答题记录
	private String ANSWERDAY;

	private String SEX;

	public String getANSWERRETA() {
		return ANSWERRETA;
	}

	/**
	 * The parameter shares the field's exact name, so this. is what makes the value reach the
	 * field; without it the parameter would be assigned to itself and the field would stay
	 * unchanged.
	 */
	public void setANSWERRETA(String ANSWERRETA) {
		this.ANSWERRETA = ANSWERRETA;
	}

	public String getACCOUNT() {
		return ACCOUNT;
	}

	public void setACCOUNT(String aCCOUNT) {
		ACCOUNT = aCCOUNT;
	}

	public String getAREANAME() {
		return AREANAME;
	}

	public void setAREANAME(String aREANAME) {
		AREANAME = aREANAME;
	}

	public String getCHANNELID() {
		return CHANNELID;
	}

	public void setCHANNELID(String cHANNELID) {
		CHANNELID = cHANNELID;
	}

	public String getDEPTID() {
		return DEPTID;
	}

	public void setDEPTID(String dEPTID) {
		DEPTID = dEPTID;
	}

	public String getEXTEND_CNJN() {
		return EXTEND_CNJN;
	}

	public void setEXTEND_CNJN(String eXTEND_CNJN) {
		EXTEND_CNJN = eXTEND_CNJN;
	}

	public String getEXTEND_DYSFG() {
		return EXTEND_DYSFG;
	}

	public void setEXTEND_DYSFG(String eXTEND_DYSFG) {
		EXTEND_DYSFG = eXTEND_DYSFG;
	}

	public String getEXTEND_DYZRQ() {
		return EXTEND_DYZRQ;
	}

	public void setEXTEND_DYZRQ(String eXTEND_DYZRQ) {
		EXTEND_DYZRQ = eXTEND_DYZRQ;
	}

	public String getEXTEND_SGDZ() {
		return EXTEND_SGDZ;
	}

	public void setEXTEND_SGDZ(String eXTEND_SGDZ) {
		EXTEND_SGDZ = eXTEND_SGDZ;
	}

	public String getEXTEND_WXD() {
		return EXTEND_WXD;
	}

	public void setEXTEND_WXD(String eXTEND_WXD) {
		EXTEND_WXD = eXTEND_WXD;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getIMAGEURL() {
		return IMAGEURL;
	}

	public void setIMAGEURL(String iMAGEURL) {
		IMAGEURL = iMAGEURL;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}

	public String getNATIONAL() {
		return NATIONAL;
	}

	public void setNATIONAL(String nATIONAL) {
		NATIONAL = nATIONAL;
	}

	public String getPARTYTIME() {
		return PARTYTIME;
	}

	public void setPARTYTIME(String pARTYTIME) {
		PARTYTIME = pARTYTIME;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getPCDWZW() {
		return PCDWZW;
	}

	public void setPCDWZW(String pCDWZW) {
		PCDWZW = pCDWZW;
	}

	public String getPOINTS() {
		return POINTS;
	}

	public void setPOINTS(String pOINTS) {
		POINTS = pOINTS;
	}

	public String getPOSITION() {
		return POSITION;
	}

	public void setPOSITION(String pOSITION) {
		POSITION = pOSITION;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public String getZCAREA() {
		return ZCAREA;
	}

	public void setZCAREA(String zCAREA) {
		ZCAREA = zCAREA;
	}

	public String getZCISSJ() {
		return ZCISSJ;
	}

	public void setZCISSJ(String zCISSJ) {
		ZCISSJ = zCISSJ;
	}

	public String getZCROLE() {
		return ZCROLE;
	}

	public void setZCROLE(String zCROLE) {
		ZCROLE = zCROLE;
	}

	public String getZCZW() {
		return ZCZW;
	}

	public void setZCZW(String zCZW) {
		ZCZW = zCZW;
	}


	public String getSEX() {
		return SEX;
	}

	/**
	 * Same shadowing as the other this. setters: dropping this. would leave SEX untouched.
	 */
	public void setSEX(String SEX) {
		this.SEX = SEX;
	}

	public String getANSWERDAY() {
		return ANSWERDAY;
	}

	/**
	 * Parameter named like the field, so this. is required for the assignment to take effect.
	 */
	public void setANSWERDAY(String ANSWERDAY) {
		this.ANSWERDAY = ANSWERDAY;
	}
}
