/*
 * Stand-in for the store backend's business methods: the czbbb.action?method=N calls and the /api
 * services the store app makes, working on the in-memory copy of store.json that StoreServer holds.
 */
package com.garrilin.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StoreMethods {

    private final StoreServer server;
    private final JSONObject db;
    /** Uploaded pictures by file name, served under /images/. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    StoreMethods(StoreServer server) {
        this.server = server;
        this.db = server.db;
    }

    /** One czbbb.action method for a logged-in user. */
    synchronized StoreServer.Res call(String method, JSONObject d, JSONObject user) {
        switch (String.valueOf(method)) {
            default:
                return StoreServer.json(-1, "未知的方法：" + method, null);
        }
    }

    synchronized StoreServer.Res api(String path, StoreServer.Req q, JSONObject user) {
        return StoreServer.json(-1, "未知的服务：" + path, null);
    }

    synchronized StoreServer.Res upload(StoreServer.Req q, JSONObject user) {
        return StoreServer.json(-1, "未上传文件", null);
    }
}
