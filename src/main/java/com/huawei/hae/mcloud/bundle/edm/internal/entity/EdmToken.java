/*
 * Serializable token holding the site list, secret key and token. The SOA token, token URL and
 * name-to-site map are transient, so Java serialization and the Gson-based toString leave them
 * out. Call sites2Map before using siteMap, since nothing else here fills that map.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EDM令牌
 */
public class EdmToken implements Serializable {
    private static final long serialVersionUID = -7946027565740574026L;
    /**
     * 站点列表
     */
    public Site[] sitelist;
    /**
     * 密钥
     */
    public String secretKey;
    /**
     * EDM令牌
     */
    public String token;

    /**
     * SOA令牌
     */
    public transient String soaToken;
    /**
     * 令牌服务地址
     */
    public transient String tokenUrl;
    /**
     * 站点名称到站点的映射
     */
    public transient Map<String, Site> siteMap;

    public EdmToken() {
    }

    public EdmToken(String soaToken, Site[] sitelist, String secretKey, String tokenUrl, String token) {
        this.soaToken = soaToken;
        this.sitelist = sitelist;
        this.secretKey = secretKey;
        this.tokenUrl = tokenUrl;
        this.token = token;
    }

    /**
     * Rebuilds siteMap keyed by site name and reuses the existing map if there is one. A null or
     * empty list leaves siteMap as it was, and when names repeat the last site wins.
     */
    public void sites2Map() {
        if (sitelist == null || sitelist.length <= 0) {
            return;
        }

        if (siteMap == null) {
            siteMap = new ConcurrentHashMap<String, Site>();
        } else {
            siteMap.clear();
        }
        for (Site site : sitelist) {
            siteMap.put(site.name, site);
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
