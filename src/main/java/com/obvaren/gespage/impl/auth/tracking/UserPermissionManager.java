/*
 * Builds Subject records that switch all eight copy and print permissions of a user on or off, and
 * hands them to SetUserPermissionsCommand. Each public method makes its own list, fills it through
 * createEnabledSubject or createDisabledSubject, and runs one command with the application
 * context. Every command reports to the shared mResultListener, which only logs the outcome, so
 * callers get no result back and a failed update is not retried. A user is always set as a whole:
 * no method changes a single permission.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.SetUserPermissionsCommand;

import java.util.ArrayList;

import jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.Subject;

/**
 * MFPユーザ権限管理マネージャー クラス.
 *
 */
public class UserPermissionManager {
    /**
     * Simple class name used as the log tag: for
     * "com.obvaren.gespage.impl.auth.tracking.UserPermissionManager" the text after the last dot
     * is "UserPermissionManager"; a name without a dot gives index -1, so substring(0) keeps the
     * whole name.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Application Context.
     */
    private final Context mContext;

    /**
     * setUserPermission実行結果受信リスナ.
     */
    private SetUserPermissionsCommand.ResultReceiver mResultListener = new SetUserPermissionsCommand.ResultReceiver() {
        @Override
        public void onReceiveResult(final boolean result) {
            // The boolean is only written to the log; nothing is stored or passed back to whoever
            // started the command.
            Logs.info(className, "onReceiveResult", "setUserPermission result:" + result);
        }
    };

    /**
     * コンストラクタ.
     *
     * @param context
     *            context
     */
    public UserPermissionManager(final Context context) {
        // Keeping the application context instead of the caller's means a short-lived component
        // such as an Activity is not retained by this manager; a null context throws
        // NullPointerException here.
        mContext = context.getApplicationContext();
    }

    /**
     * 認証デバイスに登録されているすべてのユーザのパーミッションを有効にする.
     *
     * @param subjects
     *            登録されているユーザ
     */
    public void initUserPermissions(final ArrayList<Subject> subjects) {
        Logs.debug(className, "initUserPermissions", "----- initialize permission -----");

        // Only the user id of each incoming Subject is read; every other field is replaced by a
        // freshly built, fully enabled Subject. An empty list still sends a command with no
        // subjects, and a null list throws NullPointerException in the loop.
        ArrayList<Subject> newSubjects = new ArrayList<Subject>();
        Subject newSubject;

        for (Subject subject : subjects) {
            newSubject = createEnabledSubject(subject.getUserId());
            newSubjects.add(newSubject);
        }

        // All users go out in a single command, not one command per user.
        new SetUserPermissionsCommand(newSubjects, mResultListener).execute(mContext);
    }

    /**
     * 指定対象のパーミッションを有効な初期状態にする.
     *
     * @param userId
     *            userId
     */
    public void initUserPermission(final String userId) {
        Logs.debug(className, "initUserPermission", "----- initialize permission -----");
        Logs.debug(className, "initUserPermission", "userId: " + userId);

        // Builds the same fully enabled Subject as enableUserPermission; the two methods differ
        // only in what they log.
        Subject subject = createEnabledSubject(userId);

        ArrayList<Subject> subjects = new ArrayList<Subject>();
        subjects.add(subject);

        new SetUserPermissionsCommand(subjects, mResultListener).execute(mContext);
    }

    /**
     * 指定対象のパーミッションをすべて有効にする.
     *
     * @param userId
     *            userId
     */
    public void enableUserPermission(final String userId) {
        Logs.debug(className, "enableUserPermission", "----- enable permission -----");
        Logs.debug(className, "enableUserPermission", "userId: " + userId);

        ArrayList<Subject> subjects = new ArrayList<Subject>();

        Subject subject = createEnabledSubject(userId);
        subjects.add(subject);

        // These lines read the values back from the built Subject, so the log shows what is
        // actually sent, all true as createEnabledSubject stands.
        Logs.debug(className, "enableUserPermission", "userId: " + subject.getUserId());
        Logs.debug(className, "enableUserPermission", "CopyBlackLarge: " + subject.getCopyBlackLarge());
        Logs.debug(className, "enableUserPermission", "CopyBlackSmall: " + subject.getCopyBlackSmall());
        Logs.debug(className, "enableUserPermission", "CopyFullColorLarge: " + subject.getCopyFullColorLarge());
        Logs.debug(className, "enableUserPermission", "CopyFullColorSmall: " + subject.getCopyFullColorSmall());
        Logs.debug(className, "enableUserPermission", "PrtBlackLarge: " + subject.getPrtBlackLarge());
        Logs.debug(className, "enableUserPermission", "PrtBlackSmall: " + subject.getPrtBlackSmall());
        Logs.debug(className, "enableUserPermission", "PrtFullColorLarge: " + subject.getPrtFullColorLarge());
        Logs.debug(className, "enableUserPermission", "PrtFullColorSmall: " + subject.getPrtFullColorSmall());

        new SetUserPermissionsCommand(subjects, mResultListener).execute(mContext);
    }

    /**
     * 指定対象のパーミッションをすべて無効にする.
     *
     * @param userId
     *            userId
     */
    public void disableUserPermission(final String userId) {
        Logs.debug(className, "disableUserPermission", "----- disable permission -----");
        Logs.debug(className, "disableUserPermission", "userId: " + userId);

        ArrayList<Subject> subjects = new ArrayList<Subject>();

        // Same shape as enableUserPermission, but every flag is false, which withdraws all eight
        // copy and print permissions of that user in one update.
        Subject subject = createDisabledSubject(userId);
        subjects.add(subject);

        new SetUserPermissionsCommand(subjects, mResultListener).execute(mContext);
    }

    /**
     * 指定対象にすべての権限を有効にしたSubjectを生成する.
     *
     * @param userId
     *            userId
     * @return Subject
     */
    private Subject createEnabledSubject(final String userId) {
        // A new Subject per call, so no Subject instance is shared between commands; only the user
        // id and the eight flags below are set.
        Subject subject = new Subject();

        subject.setUserId(userId);// user id
        // true: Enabled user access authority for function
        // false: Disabled user access authority for function

        // Copy in black & white (large size)
        subject.setCopyBlackLarge(true);
        // Copy in black & white (small size)
        subject.setCopyBlackSmall(true);
        // Copy in full color (large size)
        subject.setCopyFullColorLarge(true);
        // Copy in full color (small size)
        subject.setCopyFullColorSmall(true);
        // Print in black & white (large size)
        subject.setPrtBlackLarge(true);
        // Print in black & white (small size)
        subject.setPrtBlackSmall(true);
        // Print in full color (large size)
        subject.setPrtFullColorLarge(true);
        // Print in full color (small size)
        subject.setPrtFullColorSmall(true);

        return subject;
    }

    /**
     * 指定対象にすべての権限を無効にしたSubjectを生成する.
     *
     * @param userId
     *            userId
     * @return Subject
     */
    private Subject createDisabledSubject(final String userId) {
        Subject subject = new Subject();

        subject.setUserId(userId);
        // true: Enabled user access authority for function
        // false: Disabled user access authority for function
        // Copy in black & white (large size)
        subject.setCopyBlackLarge(false);
        // Copy in black & white (small size)
        subject.setCopyBlackSmall(false);
        // Copy in full color (large size)
        subject.setCopyFullColorLarge(false);
        // Copy in full color (small size)
        subject.setCopyFullColorSmall(false);
        // Print in black & white (large size)
        subject.setPrtBlackLarge(false);
        // Print in black & white (small size)
        subject.setPrtBlackSmall(false);
        // Print in full color (large size)
        subject.setPrtFullColorLarge(false);
        // Print in full color (small size)
        subject.setPrtFullColorSmall(false);

        return subject;
    }

}
