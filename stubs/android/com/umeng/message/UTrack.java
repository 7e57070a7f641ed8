// Stand-in for Umeng push's click/dismiss tracker: it counts what it is told and sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static final UTrack instance = new UTrack();
    int clicks;
    int dismissals;
    boolean clearPrevMessage;

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clicks++;
    }

    public void trackMsgDismissed(UMessage msg) {
        dismissals++;
    }

    public void setClearPrevMessage(boolean clear) {
        clearPrevMessage = clear;
    }
}
