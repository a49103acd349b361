/*
 * Turns screen requests into one of a fixed set of AuthScreen instances and starts it. A
 * SystemScreenRequest is first mapped to a ScreenKind through mScreenKindMap, then adjusted by the
 * alternative-keyboard-login setting and by whether the cocad client has its parameters, and
 * finally mapped to a screen through mScreenMap, whose start receives the params. The constructor
 * builds every screen once and registers a receiver that can also show a ScreenKind directly,
 * clear the login screen's data, close all screens or jump to setup when the server cannot be
 * reached.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.screen.AbstractScreen;
import com.obvaren.gespage.impl.auth.ui.screen.AssociationRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.InitWaitingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginMixedRootKScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginMixedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginOperatingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LogoutConfirmScreen;
import com.obvaren.gespage.impl.auth.ui.screen.SetupScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.CocadClientService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 認証画面を切り替えるクラス.
 *
 */
public class AuthScreenSwitcher {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Application Context.
     */
    private final Context mContext;

    /**
     * ログイン画面.
     */
    private final AuthScreen mLoginScreen;

    /**
     * 混在ログイン画面.
     */
    private final AuthScreen mLoginMixedScreen;

    /**
     * 混在ログイン画面(K).
     */
    private final AuthScreen mLoginMixedKScreen;

    /**
     * 待ち画面.
     */
    private final AuthScreen mWaitingScreen;

    /**
     * cocad初期化待機画面.
     */
    private final AuthScreen mInitWaitingScreen;

    /**
     * ログイン・ログアウト処理中画面.
     */
    private final AuthScreen mLoginOperatingScreen;

    /**
     * ログイン・ログアウト失敗画面.
     */
    private final AuthScreen mLoginFailedScreen;

    /**
     * ログアウト確認画面.
     */
    private final AuthScreen mLogoutConfirmScreen;

    /**
     * 詳細設定画面.
     */
    private final AuthScreen mSetupScreen;

    /**
     * ユーザ登録確認画面.
     */
    private final AuthScreen mAssociationScreen;

    /**
     * System画面表示要求と画面種別の対応表.
     */
    private final Map<SystemScreenRequest, ScreenKind> mScreenKindMap;

    /**
     * 画面表示種別に対応する画面クラスマップ.
     */
    private final Map<ScreenKind, AuthScreen> mScreenMap;

    /**
     * コンストラクタ.
     *
     * @param context
     *            context
     */
    public AuthScreenSwitcher(final Context context) {
        mContext = context.getApplicationContext();

        // Each screen is created once and reused for every later switch; switchScreen never builds
        // a new instance.
        mLoginScreen = new LoginRootScreen(mContext);
        mLoginMixedScreen = new LoginMixedScreen(mContext);
        mLoginMixedKScreen = new LoginMixedRootKScreen(mContext);
        mWaitingScreen = new WaitingScreen(mContext);
        mInitWaitingScreen = new InitWaitingScreen(mContext);
        mLoginOperatingScreen = new LoginOperatingScreen(mContext);
        mLoginFailedScreen = new LoginFailedScreen(mContext);
        mLogoutConfirmScreen = new LogoutConfirmScreen(mContext);
        mSetupScreen = new SetupScreen(mContext);
        mAssociationScreen = new AssociationRootScreen(mContext);

        // 発行元別リクエストに応じて表示画面を切替
        mScreenKindMap = new HashMap<SystemScreenRequest, ScreenKind>() {
            {
                // A request without an entry here gets a null kind, which passes the adjustments
                // unchanged and is then ignored with a warning in the private switchScreen.
                put(SystemScreenRequest.REQ_COCAD_INIT, ScreenKind.COCAD_INITIALIZATION);
                put(SystemScreenRequest.REQ_SHOW_SETUP, ScreenKind.SETUP);
                put(SystemScreenRequest.REQ_SHOW_ASSOCIATION, ScreenKind.ASSOCIATION);
                put(SystemScreenRequest.REQ_SHOW_INITIAL_WAITING, ScreenKind.WAITING);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_ROOT, ScreenKind.LOGIN_ROOT);
                put(SystemScreenRequest.REQ_SHOW_SYSTEM_STARTED, ScreenKind.LOGIN_ROOT);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_STARTED, ScreenKind.WAITING);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_SUCCEEDED, ScreenKind.LOGIN_ROOT);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_FAILED, ScreenKind.LOGIN_FAILED);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_STARTED, ScreenKind.LOGIN_PROCESSING);
                // A null value differs from a missing key: for REQ_SHOW_LOGIN_SUCCEEDED and
                // REQ_SHOW_LOGIN_RESTRICTED, switchScreen sees containsKey true with a null kind
                // and closes all screens instead of showing one.
                put(SystemScreenRequest.REQ_SHOW_LOGIN_SUCCEEDED, null);
                put(SystemScreenRequest.REQ_SHOW_LOGOUT_FAILED, ScreenKind.LOGOUT_FAILED);
                put(SystemScreenRequest.REQ_SHOW_LOGOUT_STARTED, ScreenKind.WAITING);
                put(SystemScreenRequest.REQ_SHOW_LOGOUT_SUCCEEDED, ScreenKind.LOGIN_ROOT);
                put(SystemScreenRequest.REQ_SHOW_LOGIN_RESTRICTED, null);
            }
        };

        // 表示画面分別に応じて画面クラスを切替
        mScreenMap = new HashMap<ScreenKind, AuthScreen>() {
            {
                put(ScreenKind.ASSOCIATION, mAssociationScreen);
                put(ScreenKind.SETUP, mSetupScreen);
                put(ScreenKind.WAITING, mWaitingScreen);
                put(ScreenKind.COCAD_INITIALIZATION, mInitWaitingScreen);
                put(ScreenKind.LOGIN_ROOT, mLoginScreen);
                put(ScreenKind.LOGIN_MIXED, mLoginMixedScreen);
                // LOGIN_MIXED_K is the target of no request above, so this screen is reached only
                // through a broadcast that names the kind in SCREEN_KIND.
                put(ScreenKind.LOGIN_MIXED_K, mLoginMixedKScreen);
                put(ScreenKind.LOGIN_FAILED, mLoginFailedScreen);
                // LOGIN_FAILED and LOGOUT_FAILED start the same screen object; the kind itself is
                // not passed on, only params.
                put(ScreenKind.LOGOUT_FAILED, mLoginFailedScreen);
                put(ScreenKind.LOGIN_PROCESSING, mLoginOperatingScreen);
            }
        };

        // イベント受信: only apps signed like this one hold the permission, so no other app switches
        // or closes the screens
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        filter.addAction("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA");
        filter.addAction("com.obvaren.gespage.app.ACTION_REQ_CLOSE_SCREEN");
        filter.addAction("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER");
        // mLocalUIEventBroadcastReceiver is declared below the constructor, but instance field
        // initializers run before the constructor body, so the receiver already exists when it is
        // registered here.
        mContext.registerReceiver(mLocalUIEventBroadcastReceiver, filter, "com.obvaren.gespage.permission.SCREEN_EVENT", null);
    }

    /**
     * 画面表示要求イベントブロードキャストを受信するBroadcastReceiver.
     */
    private BroadcastReceiver mLocalUIEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            Logs.info(className, "mLocalUIEventBroadcastReceiver", "onRcv(" + action + ")");

            if ("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN".equals(action)) {
                // The kind arrives already chosen by the sender and goes straight to the private
                // ScreenKind overload, skipping mScreenKindMap and the keyboard and cocad checks.
                // A missing SCREEN_KIND extra gives null, which is logged and ignored there; an
                // extra of another type throws ClassCastException at this cast.
                ScreenKind screenKind = (ScreenKind) intent.getSerializableExtra("SCREEN_KIND");
                Serializable params = intent.getSerializableExtra("PARAMS");
                Logs.info(className, "mLocalUIEventBroadcastReceiver", "kind: " + screenKind + " prm: " + params);
                switchScreen(screenKind, params);

            } else if ("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA".equals(action)) {
                ((AbstractScreen) mLoginScreen).clear();

            } else if ("com.obvaren.gespage.app.ACTION_REQ_CLOSE_SCREEN".equals(action)) {
                // The same call switchScreen makes for requests mapped to null.
                AuthScreen.closeAll();

            } else if ("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER".equals(action)) {
                // サーバに届かない: 詳細設定画面で設定し直す
                switchScreen(ScreenKind.SETUP, null);
            }
        }
    };

    /**
     * システム画面表示要求に対応する画面表示種別にもとづき、画面を切り替える.
     *
     * @param request
     *            システム画面表示要求
     * @param params
     *            システム画面に渡すパラメータ 種別により型は異なる
     */
    void switchScreen(final SystemScreenRequest request, final Object params) {
        // HashMap.get returns null both for a missing key and for a key mapped to null, so
        // containsKey below tells them apart: REQ_SHOW_LOGIN_SUCCEEDED closes all screens, while
        // an unmapped request continues with a null kind.
        ScreenKind screenKind = mScreenKindMap.get(request);

        // 対応している遷移先がない
        if ((mScreenKindMap.containsKey(request)) && (screenKind == null)) {
            // 既存画面を閉じて終了
            AuthScreen.closeAll();
            return;
        }

        DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
        CocadClientService cocad = dataAccessCenter.getCocadClientService();
        // Fetched for every request not closed above, but param is read only for the four login
        // requests and cocad only when the kind is LOGIN_ROOT or LOGIN_MIXED, by short-circuit
        // evaluation.
        SrvParam param = dataAccessCenter.getSrvParam();

        // システム起動完了・キャンセル完了・ログアウト完了時は、代替キーボードログイン設定なら混在ログイン画面を適用
        if ((SystemScreenRequest.REQ_SHOW_LOGIN_ROOT == request)
                || (SystemScreenRequest.REQ_SHOW_SYSTEM_STARTED == request)
                || (SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_SUCCEEDED == request)
                || (SystemScreenRequest.REQ_SHOW_LOGOUT_SUCCEEDED == request)) {
            if (param.isAlternativeKbdLogin()) {
                // Example: REQ_SHOW_LOGOUT_SUCCEEDED maps to LOGIN_ROOT; with alternative keyboard
                // login on it becomes LOGIN_MIXED here. Other requests keep their mapped kind
                // whatever this setting is.
                screenKind = ScreenKind.LOGIN_MIXED;
            }
        }

        // cocadが初期化されていなければ、初期化中画面に強制的に変更
        if (((ScreenKind.LOGIN_MIXED == screenKind) || (ScreenKind.LOGIN_ROOT == screenKind))
                && (!cocad.isParameterSetted())) {
            // Because this check runs after the keyboard override, it guards the mixed screen too:
            // continuing the example, LOGIN_MIXED becomes COCAD_INITIALIZATION while the cocad
            // parameters are not set, and the login screens are shown only once they are.
            screenKind = ScreenKind.COCAD_INITIALIZATION;
        }

        // 画面を切り替え
        switchScreen(screenKind, params);
    }

    /**
     * 画面表示種別にもとづき、画面を切り替える.
     *
     * @param screenKind
     *            画面表示種別
     * @param params
     *            画面に渡すパラメータ
     */
    private void switchScreen(final ScreenKind screenKind, final Object params) {
        // Overloads are picked by argument type: a ScreenKind argument lands here, a
        // SystemScreenRequest in the method above. Every ScreenKind constant has an entry in
        // mScreenMap, so the warning branch is reached only for a null kind.
        AuthScreen screen = mScreenMap.get(screenKind);

        if (screen == null) {
            Logs.warning(className, "switchScreen", "screen is null. ignore " + " screenKind: " + screenKind);

        } else {
            Logs.debug(className, "switchScreen", "start " + screen.getClass().getSimpleName());
            // params are passed on untouched; their expected type is set by the screen being
            // started, not checked here.
            screen.start(params);
        }
    }
}
