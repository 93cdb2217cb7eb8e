/*
 * Runs one backend call off the main thread and hands the outcome to a subclass. init starts an
 * AsyncTask that shows a progress dialog, calls BizLogic.GetResultObject with the stored method
 * and data, parses the returned data as JSON into T and calls onSuccess, or else calls onFail with
 * the server message or a default error. The constructors fill the fields that the task reads
 * later. Dialog texts and the error text come from the ParamMap, and the constants are used
 * wherever those are null.
 */
package com.jc.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.service.BizLogic;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseServer<T> {
    ParamMap map;
    String method;
    Object data;
    /**
     * Must be able to show a dialog, since onPreExecute passes it to ProgressDialog.show; BizLogic
     * is built from it too.
     */
    Context context;
    /**
     * Stays null unless the constructor that takes a class is used, in which case parsing relies
     * on getEntityClass.
     */
    Class<T> clazz;

    protected Class<T> getEntityClass() {
        // This only works when a subclass fixes T to a class, for example class UserServer extends
        // BaseServer<User> or new BaseServer<User>(...) {...}; a raw subclass throws here.
        return (Class ) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public static final String TITLE = "正在加载......";
    public static final String MESSAGE = "正在加载数据.";
    public static final String ERROR = "加载数据异常";

    public BaseServer() {

    }

    public BaseServer(Context context, ParamMap map) {
        this.context = context;
        this.map = map;
        this.method = map.method;
        this.data = map.data;
    }

    public BaseServer(Context context, ParamMap map, Class<T> clazz) {
        this.context = context;
        this.map = map;
        this.method = map.method;
        this.data = map.data;
        this.clazz = clazz;
    }


    /**
     * This constructor takes no ParamMap, so the task shows the default texts.
     */
    public BaseServer(Context context, String method, Object data) {
        this.context = context;
        this.map = new ParamMap();
        this.method = method;
        this.data = data;
    }


    /**
     * Called from doInBackground, so it runs on the background thread, before the dialog is
     * dismissed.
     */
    protected abstract void onSuccess(T t, String message);

    protected abstract void onFail(String message);


    public final BaseServer<T> execute() {
        return init();
    }


    public final BaseServer<T> init() {

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = ProgressDialog.show(context, msg(map.title, TITLE), msg(map.message, MESSAGE));
                mProgressDialog.setCancelable(true);
            }

            @Override
            protected String doInBackground(String... params) {

                BizLogic logic = new BizLogic(context);
                try {

                    HttpResult result = logic.GetResultObject(data, method);
                    if (result != null) {
                        // Only ret equal to 1 counts as success; any other value, such as 0, goes
                        // to onFail with the server's own message.
                        if (result.getRet() == 1) {
                            String json = result.getData().toString();
                            // Prefer the explicitly given class, otherwise fall back to the subclass's T
                            Type type = clazz != null ? clazz : getEntityClass();
                            T t = JSON.parseObject(json, type);
                            onSuccess(t, result.getMsg());
                        } else {
                            onFail(result.getMsg());
                        }
                    } else {
                        onFail(msg(map.error, ERROR));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the call or in JSON parsing ends here, so onFail receives the
                    // ParamMap error or ERROR.
                    onFail(msg(map.error, ERROR));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread after doInBackground returns, which is after onSuccess
                // or onFail has already finished.
                mProgressDialog.dismiss();
            }
        };
        task.execute();
        // Returns before the request completes; the result arrives only through the callbacks.
        return this;
    }

    public String msg(String msg, String defaultString) {
        // Example: msg(null, TITLE) gives TITLE, while a non-null title is used as it is.
        return msg == null ? defaultString : msg;
    }
}
