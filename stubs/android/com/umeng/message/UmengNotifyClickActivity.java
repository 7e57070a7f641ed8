// Stand-in for Umeng's vendor-channel click activity: hands the starting intent to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
