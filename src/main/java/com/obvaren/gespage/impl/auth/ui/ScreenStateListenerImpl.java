/*
 * Follows screen lifecycle callbacks from ScreenState, tells the MFP authentication side when the
 * app's screen opens or closes, and decides when the login screen's entered data is wiped.
 * mDataEntered is set when a LoginRootScreen starts and reset, with a clear broadcast, when a
 * screen other than WaitingScreen starts or when a screen stops and none is current. register must
 * run before any callback, since it sets mContext; the broadcast action is the one
 * AuthScreenSwitcher answers by clearing its login screen.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ScreenState;
import com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.NotifyAuthScreenDispStateCommand;

/**
 * 画面状態の変化を検知したときに呼び出される{@link ScreenState.ScreenStateListener}の実装クラス.
 *
 */
public class ScreenStateListenerImpl implements ScreenState.ScreenStateListener {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Application Context.
     */
    private Context mContext;

    /**
     * データ入力済みフラグ.
     */
    private boolean mDataEntered;

    @Override
    public void onScreenOpen() {
        // アプリのトップ画面を開いたことをMFPの認証側に通知する
        new NotifyAuthScreenDispStateCommand(true).execute(mContext);
    }

    @Override
    public void onScreenClose() {
        new NotifyAuthScreenDispStateCommand(false).execute(mContext);
    }

    /**
     * 画面が開始されると通知.
     */
    @Override
    public void onScreenStart(final AuthScreen screen) {
        Logs.info(className, "onScreenStart", screen.getClass().getSimpleName() + " started");

        // Example: LoginRootScreen starts and the flag is set; WaitingScreen then starts and the
        // flag stays; LoginFailedScreen starts next, so a clear request is sent and the flag
        // drops. Returning here keeps the login screen's own start from clearing its data.
        if (screen instanceof LoginRootScreen) {
            mDataEntered = true;
            return;
        }

        if (mDataEntered && !(screen instanceof WaitingScreen)) {
            sendDataClearRequest();
            mDataEntered = false;
        }
    }

    /**
     * 画面が停止すると通知.
     */
    @Override
    public void onScreenStop(final AuthScreen screen) {
        Logs.info(className, "onScreenStop", screen.getClass().getSimpleName() + " stopped");

        // データ入力済みかつ画面表示なしのとき
        if (mDataEntered && ScreenState.getCurrentScreen() == null) {
            // Covers the case where no screen is left showing while the flag is still set, so the
            // data is wiped even without another screen starting.
            sendDataClearRequest();
            mDataEntered = false;
        }

    }

    /**
     * スクリーンを表示可能になると通知.
     */
    @Override
    public void onScreenOpenEnabled() {
        Logs.info(className, "onScreenOpenEnabled", "Screen open enabled");
    }

    /**
     * スクリーンを表示不可になると通知.
     */
    @Override
    public void onScreenOpenDisabled() {
        Logs.info(className, "onScreenOpenDisabled", "Screen open disabled");
    }

    /**
     * リスナ登録.
     *
     * @param context
     *            context
     */
    public void register(final Context context) {
        Logs.info(className, "register", "context: " + context);

        mContext = context.getApplicationContext();
        // mContext is set first so that callbacks arriving after this registration never see it
        // null.
        ScreenState.addListener(this);
    }

    /**
     * 画面入力データクリア要求送信.
     */
    private void sendDataClearRequest() {
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA");
        // Limiting the intent to this app's package keeps the clear request from being delivered
        // to receivers of other apps.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
