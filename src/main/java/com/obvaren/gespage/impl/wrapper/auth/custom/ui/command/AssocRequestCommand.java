/*
 * Implements ICocadWebService so the client service calls fireEvent back with the association
 * result. execute keeps the application context and starts the request. fireEvent reads ret_code
 * and sets the error text for an unauthorized answer. Then, on the main thread, it reports the
 * result and either starts LoginRequestCommand with the same input or clears the shared data and
 * asks for the failed screen.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.Map;

/**
 * Card self-association: asks the server to link the card to the user the form names, then signs
 * that user in with the form's credentials. A refusal shows the failed screen.
 */
public class AssocRequestCommand implements SsdkCommand, ICocadWebService {

    private final LoginRequestInput mInput;
    private final ResultReceiver mResultReceiver;
    /**
     * Bound to the main looper, so the follow-up steps run on the UI thread whatever thread calls
     * fireEvent.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public AssocRequestCommand(final LoginRequestInput input, final ResultReceiver receiver) {
        mInput = input;
        mResultReceiver = receiver;
    }

    @Override
    public void execute(final Context context) {
        // Kept for fireEvent, which arrives after execute returns.
        mContext = context.getApplicationContext();
        DataAccessCenter.getInstance().getCocadClientService()
                .association(mInput.getUserId(), mInput.getPassword(), mInput.getCardId(), this);
    }

    @Override
    public void fireEvent(final CocadWebServiceName event, final Map map) {
        // ret_code arrives as a String in the map and is parsed so it can be compared with
        // JSONReturnCode.
        final int iRetCode = Integer.parseInt((String) map.get("ret_code"));
        Logs.info(className, "fireEvent", "event: " + event + " return code: " + iRetCode);
        final boolean associated = JSONReturnCode.OK.getValue() == iRetCode;
        // Example: a "keypad_p" login refused with UNAUTHORIZED shows loginKPError, "keypad_u"
        // shows loginUError, and any other type shows loginUPError. Other failure codes leave the
        // error text as it was.
        if (!associated && JSONReturnCode.UNAUTHORIZED.getValue() == iRetCode) {
            final int text = "keypad_u".equals(mInput.getLoginType()) ? R.string.loginUError
                    : "keypad_p".equals(mInput.getLoginType()) ? R.string.loginKPError : R.string.loginUPError;
            ErrorManager.getInstance().setErrorText(mContext.getResources().getString(text));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The receiver learns the result before the login or the failed screen starts.
                mResultReceiver.onReceiveResult(associated);
                if (associated) {
                    // Cleared so the user is no longer marked as connecting by card when the form
                    // login runs.
                    DataAccessCenter.getInstance().getGpUser().setConnectingByCard(false);
                    new LoginRequestCommand(mInput, new LoginResultReceiver(mContext)).execute(mContext);
                } else {
                    // Shared data is cleared before the failed screen is requested.
                    DataAccessCenter.getInstance().clean();
                    final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
                    intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
                    Logs.info(className, "fireEvent", "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}
