/*
 * Serializable area entry holding an area id, a level type and a place name, each a String behind
 * a getter and setter.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class CountryBean implements Serializable {
	
	/**
	 * Pins the serialized-form version so stored copies keep loading while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1002523428023L;
	
	//id
	private String AREAID;
	
	//等级
	private String LEVELTYPE;
	
	//地名
	private String NAME;
	public String getAREAID() {
		return AREAID;
	}
	public void setAREAID(String aREAID) {
		AREAID = aREAID;
	}
	public String getLEVELTYPE() {
		return LEVELTYPE;
	}
	public void setLEVELTYPE(String lEVELTYPE) {
		LEVELTYPE = lEVELTYPE;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}

	

}
