// Stand-in for Umeng's com.umeng.socialize.shareboard.ShareBoardConfig (the share board's settings).
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    boolean cancelButtonVisible;
    PopupWindow.OnDismissListener dismissListener;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }
}
