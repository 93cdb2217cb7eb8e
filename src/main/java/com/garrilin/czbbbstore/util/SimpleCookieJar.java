/*
 * An OkHttp CookieJar that keeps only cookie batches mentioning JSESSIONID. URLs containing "mnt"
 * use allCookies, filtered per request with Cookie.matches; other URLs use cookieStore keyed by
 * host, which is cleared before each put and so holds one host at a time. The cookies field
 * mirrors the latest "mnt" batch for getCookies. Saving, loading and clearMnt are synchronized;
 * getCookies and setCookies are not.
 */
package com.garrilin.czbbbstore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SimpleCookieJar implements CookieJar {

    /**
     * The list most recently saved for an "mnt" URL; null before any such save and after clearMnt.
     */
    private List<Cookie> cookies;
    private final List<Cookie> allCookies = new ArrayList<>();
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();


    public List<Cookie> getCookies() {
        if (cookies == null) {
            // Returns a fresh empty list instead of null.
            return new ArrayList<>();
        }

        return cookies;
    }
    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    /**
     * 清除 mnt 服务器的会话 cookie; 本应用会话的 cookie 保留.
     */
    public synchronized void clearMnt() {
        // cookieStore is left untouched, so sessions with other hosts survive.
        allCookies.clear();
        cookies = null;
    }

    /**
     * 处理 SessionId
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
        // A substring test on the whole URL, so "mnt" anywhere in host, path or query selects this
        // branch.
        if (httpUrl.toString().contains("mnt")) {
            // Tests the list's string form, so JSESSIONID in any cookie's name or value qualifies;
            // responses without it leave stored cookies unchanged.
            if (cookies.toString().contains("JSESSIONID")) {
                if (allCookies.size() != 0) {
                    allCookies.clear();
                }
                allCookies.addAll(cookies);
                this.setCookies(cookies);
            }

        } else { //for any other site on the internet
            if (cookies.toString().contains("JSESSIONID")) {
                if (cookieStore.size() != 0) {
                    // Clearing first means saving for host B drops host A's cookies.
                    cookieStore.clear();
                }
                cookieStore.put(httpUrl.host(), cookies);
            }
        }

    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
        if (httpUrl.toString().contains("mnt")) {
            List<Cookie> result = new ArrayList<>();

            for (Cookie c : allCookies) {
                // Cookie.matches checks domain, path and the secure flag against the request URL.
                if (c.matches(httpUrl)) {
                    result.add(c);
                }
            }

            return result;

        } else {
            // No per-cookie matching here: the whole stored list for the host is returned.
            List<Cookie> cookies = cookieStore.get(httpUrl.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    }
}
