// Stand-in for Umeng's PushAgent: keeps handlers and the alias; there is no push service, so registering fails.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;
    UmengMessageHandler messageHandler;
    UmengNotificationClickHandler clickHandler;
    Class<?> pushIntentServiceClass;
    String alias;
    String aliasType;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setPushIntentServiceClass(Class<?> cls) {
        pushIntentServiceClass = cls;
    }

    public void register(IUmengRegisterCallback callback) {
        // Always reports failure with code -1 and never calls onSuccess, unlike Umeng, which
        // registers with its push service and returns a device token.
        callback.onFailure("-1", "no push service");
    }

    public void onAppStart() {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        this.alias = alias;
        this.aliasType = type;
        callBack.onMessage(true, "alias " + alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
            this.aliasType = null;
        }
        callBack.onMessage(true, "alias " + alias);
    }
}
