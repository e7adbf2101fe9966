/*
 * Holds one HTML body string and one time string, both null until set.
 */
package com.eltelix.twolearnonedo.bean;

/**
 * 履职清单（自上榜以来）：CONTENT 是 HTML 正文，TIME 是统计时间。
 */
public class SinceTheListingBean {

    /**
     * Raw HTML, so a plain TextView would show the tags as text; it needs an HTML-capable view to
     * render.
     */
    private String CONTENT;
    private String TIME;

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public void setTIME(String TIME) {
        this.TIME = TIME;
    }
}
