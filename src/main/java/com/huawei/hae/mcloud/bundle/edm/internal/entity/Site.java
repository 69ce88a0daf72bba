/*
 * Serializable record of one site whose public fields are read and written directly, with no
 * validation.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.entity;

import java.io.Serializable;

/**
 * EDM站点
 */
public class Site implements Serializable {
    private static final long serialVersionUID = 2381064719338156092L;
    /**
     * 站点名称
     */
    public String name;
    /**
     * 站点地址，可不带协议头，如"//edm.example/edoc"
     */
    public String url;
    /**
     * 1：可作为finalSite的站点
     */
    public int isRestrict;
}
