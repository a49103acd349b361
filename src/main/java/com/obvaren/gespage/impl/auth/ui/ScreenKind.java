package com.obvaren.gespage.impl.auth.ui;

/**
 * 表示画面種別 定数.
 *
 */
public enum ScreenKind {
    /**
     * 待ち画面.
     */
    WAITING,

    /**
     * ログイン画面（ID・パスワード）ルート.
     */
    LOGIN_ROOT,

    /**
     * ログイン・ログアウト処理中画面.
     */
    LOGIN_PROCESSING,

    /**
     * 混在ログイン画面ルート.
     */
    LOGIN_MIXED,

    /**
     * 混在ログイン画面(K)ルート.
     */
    LOGIN_MIXED_K,

    /**
     * ログイン失敗画面.
     */
    LOGIN_FAILED,

    /**
     * ログアウト失敗画面.
     */
    LOGOUT_FAILED,

    /**
     * ユーザ登録画面.
     */
    ASSOCIATION,

    /**
     * 詳細設定画面.
     */
    SETUP,

    /**
     * Cocad初期化画面.
     */
    COCAD_INITIALIZATION
}
