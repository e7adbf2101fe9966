/*
 * Serializable record of one group entry: an id, a second-level page title, a run of short
 * free-text fields and three groups of zfrs_, zfzd_ and zfnc_ values, plus zcedit. Every field is
 * a private String with a getter and a setter that assign through this., so nothing is parsed or
 * validated. toString lists all fields in declaration order, which makes it the one place that
 * must change whenever a field is added, removed or renamed.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class StayVillageGroupDetailBean implements Serializable {

	/**
	 * Version number checked by Java serialization; keep it stable while the fields stay
	 * compatible, or earlier serialized copies will fail to load.
	 */
	private static final long serialVersionUID = -100252398324L;

	private String id;

	// 二级页面标题
	private String title;

	/**
	 * These short fields hold text exactly as set; none is parsed, trimmed or checked.
	 */
	private String pxgb;

	private String zth;

	private String mdz;

	private String xtzj;

	private String jjkn;

	private String xtxm;

	private String bhs;

	private String mdjj;

	/**
	 * The three prefix groups below are plain Strings as well; numeric-looking content stays text
	 * until a caller converts it and handles null.
	 */
	private String zfrs_pkh;
	private String zfrs_dbh;
	private String zfrs_lset;
	private String zfrs_kclr;
	private String zfrs_dcry;
	private String zfrs_jls;
	private String zfzd_sfh;
	private String zfzd_cqh;
	private String zfzd_xmsf;
	private String zfzd_qt;
	private String zfnc_yzdh;
	private String zfnc_cydf;
	private String zfnc_qt;
	/**
	 * Last field, and the last entry in toString; a new field added after it must also be appended
	 * there.
	 */
	private String zcedit;

	public String getId() {
		return id;
	}

	/**
	 * Setters in this class name the parameter like the field, so this. is what makes each
	 * assignment reach the field.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPxgb() {
		return pxgb;
	}

	public void setPxgb(String pxgb) {
		this.pxgb = pxgb;
	}

	public String getZth() {
		return zth;
	}

	public void setZth(String zth) {
		this.zth = zth;
	}

	public String getMdz() {
		return mdz;
	}

	public void setMdz(String mdz) {
		this.mdz = mdz;
	}

	public String getXtzj() {
		return xtzj;
	}

	public void setXtzj(String xtzj) {
		this.xtzj = xtzj;
	}

	public String getJjkn() {
		return jjkn;
	}

	public void setJjkn(String jjkn) {
		this.jjkn = jjkn;
	}

	public String getXtxm() {
		return xtxm;
	}

	public void setXtxm(String xtxm) {
		this.xtxm = xtxm;
	}

	public String getBhs() {
		return bhs;
	}

	public void setBhs(String bhs) {
		this.bhs = bhs;
	}

	public String getMdjj() {
		return mdjj;
	}

	public void setMdjj(String mdjj) {
		this.mdjj = mdjj;
	}

	public String getZfrs_pkh() {
		return zfrs_pkh;
	}

	public void setZfrs_pkh(String zfrs_pkh) {
		this.zfrs_pkh = zfrs_pkh;
	}

	public String getZfrs_dbh() {
		return zfrs_dbh;
	}

	public void setZfrs_dbh(String zfrs_dbh) {
		this.zfrs_dbh = zfrs_dbh;
	}

	public String getZfrs_lset() {
		return zfrs_lset;
	}

	public void setZfrs_lset(String zfrs_lset) {
		this.zfrs_lset = zfrs_lset;
	}

	public String getZfrs_kclr() {
		return zfrs_kclr;
	}

	public void setZfrs_kclr(String zfrs_kclr) {
		this.zfrs_kclr = zfrs_kclr;
	}

	public String getZfrs_dcry() {
		return zfrs_dcry;
	}

	public void setZfrs_dcry(String zfrs_dcry) {
		this.zfrs_dcry = zfrs_dcry;
	}

	public String getZfrs_jls() {
		return zfrs_jls;
	}

	public void setZfrs_jls(String zfrs_jls) {
		this.zfrs_jls = zfrs_jls;
	}

	public String getZfzd_sfh() {
		return zfzd_sfh;
	}

	public void setZfzd_sfh(String zfzd_sfh) {
		this.zfzd_sfh = zfzd_sfh;
	}

	public String getZfzd_cqh() {
		return zfzd_cqh;
	}

	public void setZfzd_cqh(String zfzd_cqh) {
		this.zfzd_cqh = zfzd_cqh;
	}

	public String getZfzd_xmsf() {
		return zfzd_xmsf;
	}

	public void setZfzd_xmsf(String zfzd_xmsf) {
		this.zfzd_xmsf = zfzd_xmsf;
	}

	public String getZfzd_qt() {
		return zfzd_qt;
	}

	public void setZfzd_qt(String zfzd_qt) {
		this.zfzd_qt = zfzd_qt;
	}

	public String getZfnc_yzdh() {
		return zfnc_yzdh;
	}

	public void setZfnc_yzdh(String zfnc_yzdh) {
		this.zfnc_yzdh = zfnc_yzdh;
	}

	public String getZfnc_cydf() {
		return zfnc_cydf;
	}

	public void setZfnc_cydf(String zfnc_cydf) {
		this.zfnc_cydf = zfnc_cydf;
	}

	public String getZfnc_qt() {
		return zfnc_qt;
	}

	public void setZfnc_qt(String zfnc_qt) {
		this.zfnc_qt = zfnc_qt;
	}

	public String getZcedit() {
		return zcedit;
	}

	public void setZcedit(String zcedit) {
		this.zcedit = zcedit;
	}

	/**
	 * Builds a one-line dump of all fields in declaration order, each wrapped in single quotes. A
	 * null field prints as the text null inside the quotes, so an unset id shows as id='null'. A
	 * field missing from this chain simply never appears in logs, so edits to the field list need
	 * matching edits here.
	 */
	@Override
	public String toString() {
		return "StayVillageGroupDetailBean{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				", pxgb='" + pxgb + '\'' +
				", zth='" + zth + '\'' +
				", mdz='" + mdz + '\'' +
				", xtzj='" + xtzj + '\'' +
				", jjkn='" + jjkn + '\'' +
				", xtxm='" + xtxm + '\'' +
				", bhs='" + bhs + '\'' +
				", mdjj='" + mdjj + '\'' +
				", zfrs_pkh='" + zfrs_pkh + '\'' +
				", zfrs_dbh='" + zfrs_dbh + '\'' +
				", zfrs_lset='" + zfrs_lset + '\'' +
				", zfrs_kclr='" + zfrs_kclr + '\'' +
				", zfrs_dcry='" + zfrs_dcry + '\'' +
				", zfrs_jls='" + zfrs_jls + '\'' +
				", zfzd_sfh='" + zfzd_sfh + '\'' +
				", zfzd_cqh='" + zfzd_cqh + '\'' +
				", zfzd_xmsf='" + zfzd_xmsf + '\'' +
				", zfzd_qt='" + zfzd_qt + '\'' +
				", zfnc_yzdh='" + zfnc_yzdh + '\'' +
				", zfnc_cydf='" + zfnc_cydf + '\'' +
				", zfnc_qt='" + zfnc_qt + '\'' +
				", zcedit='" + zcedit + '\'' +
				'}';
	}
}
