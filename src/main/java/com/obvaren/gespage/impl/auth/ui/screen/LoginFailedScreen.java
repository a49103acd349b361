/*
 * Shows a login-failure screen with the error text held by ErrorManager, and goes back to the
 * login request screen through ShowLoginRequestCommand. That happens either when the user presses
 * OK or when a one-shot timer fires. createView builds the layout, onStart arms the timer using
 * the device screen timeout in seconds, and onStop cancels it and sets it to null so the next
 * onStart can arm a fresh one.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class LoginFailedScreen extends AbstractScreen {
    /**
     * Keeps only the part after the last dot and uses it as the log tag, so
     * "a.b.LoginFailedScreen" gives "LoginFailedScreen".
     */
    private String className = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);
	private Timer mTimer;
	private final Context mContext;
	public LoginFailedScreen(Context context) {
		super(context);
		this.mContext = context;
	}


	@Override
	public View createView(Object data) {
        Logs.info(className, "createView", getClass().getSimpleName() + "#createView");

		View view = LayoutInflater.from(mContext).inflate(R.layout.login_failed, null);

		TextView headerView = (TextView)view.findViewById(R.id.headerId);
		TextView msgLoginFailed = (TextView)view.findViewById(R.id.msg_login_failed);
		// The error text is read once, when the view is built, so later changes in ErrorManager
		// are not shown until the view is built again.
		msgLoginFailed.setText(ErrorManager.getInstance().getErrorText());

		headerView.setText(view.getResources().getString(R.string.error_header));
		Button btnOk = (Button)view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Buzzer.getInstance().play(0);
				new ShowLoginRequestCommand().execute(mContext); 
			}
		});
		return attachSubView(view);
	}

	@Override
	public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");

		// The null check stops a repeated onStart from scheduling a second timer while one is
		// still pending.
		if (mTimer == null) {
            DevParam param = DataAccessCenter.getInstance().getDevParam();

            mTimer = new Timer();
            // Converts the timeout from seconds to milliseconds, so a timeout of 30 gives a delay
            // of 30000.
            int delay = param.getScreenTimeout() * 1000;

		 	mTimer.schedule(new TimerTask() {

	               @Override
	               public void run() {
	                   Logs.info(className, "onStart", "switch screen");
	                   // This runs on the Timer's own background thread, not on the UI thread.
	                   new ShowLoginRequestCommand().execute(mContext);
	               }
	           }, delay);

		}
        super.onStart();
	}
	
	@Override
	public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");

        mTimer.cancel();
        mTimer = null;
        super.onStop();

	}

}
