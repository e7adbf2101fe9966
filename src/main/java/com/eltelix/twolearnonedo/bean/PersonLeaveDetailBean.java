/*
 * Holds one leave record: its KQID, start and end times, TYPE and LEAVETYPE, reason, area name and
 * id, NEXTDEALNAME, user name, image URL and attachment picture path. Every field is a private
 * String changed only through its setter and read through its getter, with no checks in between.
 */
package com.eltelix.twolearnonedo.bean;

/**
 * Does not implement Serializable, so writing an instance with ObjectOutputStream throws
 * NotSerializableException.
 */
public class PersonLeaveDetailBean {
	
	// ID
	private String KQID;
	
	//请假时间
	private String STARTTIME;
	
	//销假时间
	private String ENDTIME;

	/**
	 * Separate from LEAVETYPE; the bean does not tie the two values together.
	 */
	private String TYPE;

	//请假事由
	private String REMARKS;
	

	private String LEAVETYPE;

	private String AREANAME;

	private String NEXTDEALNAME;

	private String USERNAME;

	private String IMAGEURL;

	private String AREAID;
	

	//附件图片路径
	private String PICTURE;

	/**
	 * One String; if it carries several paths, splitting them is left to the caller.
	 */
	public void setPICTURE(String pICTURE) {
		PICTURE = pICTURE;
	}

	public String getPICTURE() {
		return PICTURE;
	}

	public void setAREANAME(String aREANAME) {
		AREANAME = aREANAME;
	}

	public String getAREANAME() {
		return AREANAME;
	}

	public void setNEXTDEALNAME(String nEXTDEALNAME) {
		NEXTDEALNAME = nEXTDEALNAME;
	}

	public String getNEXTDEALNAME() {
		return NEXTDEALNAME;
	}

	public void setKQID(String kQID) {
		KQID = kQID;
	}

	public String getKQID() {
		return KQID;
	}


	public void setREMARKS(String rEMARKS) {
		REMARKS = rEMARKS;
	}

	public String getREMARKS() {
		return REMARKS;
	}

	public void setIMAGEURL(String iMAGEURL) {
		IMAGEURL = iMAGEURL;
	}

	public String getIMAGEURL() {
		return IMAGEURL;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setENDTIME(String eNDTIME) {
		ENDTIME = eNDTIME;
	}

	public String getENDTIME() {
		return ENDTIME;
	}

	/**
	 * Accepts any text; nothing here compares it with ENDTIME or checks its format.
	 */
	public void setSTARTTIME(String sTARTTIME) {
		STARTTIME = sTARTTIME;
	}

	public String getSTARTTIME() {
		return STARTTIME;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setAREAID(String aREAID) {
		AREAID = aREAID;
	}

	public String getAREAID() {
		return AREAID;
	}

	public void setLEAVETYPE(String lEAVETYPE) {
		LEAVETYPE = lEAVETYPE;
	}

	public String getLEAVETYPE() {
		return LEAVETYPE;
	}
}
