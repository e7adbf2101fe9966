/*
 * Serializable record of one work entry with an ID, TYPE and TYPENAME, ZC-prefixed work content,
 * work type, title, edit and album photo values. All are Strings stored and returned unchanged by
 * their getters and setters, so any format inside them is the caller's concern.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class StayVillageDetailBean implements Serializable {

	/**
	 * Version number Java serialization checks on load; changing it breaks reading copies written
	 * before.
	 */
	private static final long serialVersionUID = -100252398324L;

	private String ID;

	private String TYPE;

	private String TYPENAME;

	// ZC工作内容
	private String ZCGZJS;

	/**
	 * Kept apart from TYPE and TYPENAME; nothing here keeps these values consistent.
	 */
	private String ZCGZTYPE;

	private String ZCTITLE;

	private String ZCEDIT;

	// 相册照片
	private String ZCXCZP;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getZCGZJS() {
		return ZCGZJS;
	}

	public void setZCGZJS(String zCGZJS) {
		ZCGZJS = zCGZJS;
	}

	public String getZCTITLE() {
		return ZCTITLE;
	}

	public void setZCTITLE(String zCTITLE) {
		ZCTITLE = zCTITLE;
	}

	public String getZCEDIT() {
		return ZCEDIT;
	}

	public void setZCEDIT(String zCEDIT) {
		ZCEDIT = zCEDIT;
	}

	public String getZCXCZP() {
		return ZCXCZP;
	}

	public void setZCXCZP(String zCXCZP) {
		ZCXCZP = zCXCZP;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getZCGZTYPE() {
		return ZCGZTYPE;
	}

	public String getTYPENAME() {
		return TYPENAME;
	}

	/**
	 * The parameter shadows the field, so this. is needed; without it the assignment would leave
	 * the field unchanged.
	 */
	public void setTYPENAME(String TYPENAME) {
		this.TYPENAME = TYPENAME;
	}

	public void setZCGZTYPE(String zCGZTYPE) {
		ZCGZTYPE = zCGZTYPE;
	}
}
