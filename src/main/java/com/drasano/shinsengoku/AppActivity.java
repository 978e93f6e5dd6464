package com.drasano.shinsengoku;

import android.content.Intent;
import android.os.Bundle;

import com.sdk.TwitterComposer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxSdk;

/**
 * The game's main activity: sets up the engine helpers and the SDK bridge, and hands lifecycle
 * events and activity results on to them.
 */
public class AppActivity extends Cocos2dxActivity {
    private Cocos2dxSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mSdk = new Cocos2dxSdk(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume();
    }

    @Override
    protected void onDestroy() {
        mSdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwitterComposer.onActivityResult(requestCode, resultCode, data);
    }
}
