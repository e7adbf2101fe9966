/*
 * Serializable holder of one user's ID, account, channel ID, name, mobile, image URL and position,
 * each a String reached through a plain getter and setter.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class BranchBean implements Serializable {
	
	/**
	 * Fixed version number that Java serialization checks on load; changing it makes copies
	 * written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -100252340932L;
	
	private String ID;
	
	//用户ID
	private String ACCOUNT;
	
	private String CHANNELID;
	
	//用户名称
	private String USERNAME;
	
	private String MOBILE;
	
	private String IMAGEURL;
	
	private String POSITION;
	

	/**
	 * Each setter stores its argument as given, with no null, empty or format check, so a getter
	 * can return null until the matching setter runs.
	 */
	public String getACCOUNT() {
		return ACCOUNT;
	}

	public void setACCOUNT(String aCCOUNT) {
		ACCOUNT = aCCOUNT;
	}

	public String getCHANNELID() {
		return CHANNELID;
	}

	public void setCHANNELID(String cHANNELID) {
		CHANNELID = cHANNELID;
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

	public String getPOSITION() {
		return POSITION;
	}

	public void setPOSITION(String pOSITION) {
		POSITION = pOSITION;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

}
