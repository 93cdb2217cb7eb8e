// Stand-in for iFlytek's speech dialog com.iflytek.cloud.ui.RecognizerDialog: the app only holds a
// field of this type and never opens it, so the type alone stands here.
package com.iflytek.cloud.ui;

public class RecognizerDialog {
}
