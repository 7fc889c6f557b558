/*
 * Plain mutable counters keyed by a scheme string; the class does no counting itself, so callers
 * read a count, change it and set it back.
 */
package com.teltalor.magic.core.model;

/** 按 scheme 计的竞价、曝光、点击与唤起成败次数。 */
public class AdScheme {
    /**
     * A set-only identifier that no getter returns.
     */
    private int id;
    private String scheme;
    /**
     * All five counts start at zero in a new object and are plain ints with no bounds checks.
     */
    private int bid;
    private int imp;
    private int clk;
    private int dpSucc;
    private int dpFail;

    public void setId(int id) {
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getImp() {
        return imp;
    }

    public void setImp(int imp) {
        this.imp = imp;
    }

    public int getClk() {
        return clk;
    }

    public void setClk(int clk) {
        this.clk = clk;
    }

    public int getDpSucc() {
        return dpSucc;
    }

    public void setDpSucc(int dpSucc) {
        this.dpSucc = dpSucc;
    }

    public int getDpFail() {
        return dpFail;
    }

    public void setDpFail(int dpFail) {
        this.dpFail = dpFail;
    }
}
