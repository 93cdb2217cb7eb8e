package com.garrilin.czbbbstore.store;

import com.garrilin.czbbbstore.Config;

/**
 * The help page of the mnt server.
 */
public class HelpActivity extends WebLoadActivity {

    @Override
    protected String pageUrl() {
        return Config.getInstance(this).mntserver + "/app/help/help.jsp";
    }
}
