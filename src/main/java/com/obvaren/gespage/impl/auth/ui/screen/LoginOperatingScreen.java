/*
 * Shows a loading panel with a cancel button while a login is in progress. A tap disables the
 * button and sends a LoginCancelRequestCommand. The button comes back only if the cancel result is
 * false, so a failed cancel can be retried. The lifecycle hooks only log.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginCancelRequestCommand;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class LoginOperatingScreen extends AbstractScreen {
	private final Context mContext;

    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

	/**
	 * Keeps the context exactly as passed in, for both the base class and inflation.
	 */
	public LoginOperatingScreen(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	public View createView(Object parameter) {
        Logs.info(className, "createView", getClass().getSimpleName() + "#createView");

		View subView = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
		subView = factory.inflate(R.layout.login_operating, null);
		final TextView headerView = (TextView) subView.findViewById(R.id.headerId);

		headerView.setText(subView.getResources().getString(R.string.loading));

		final Button cancelBtn = (Button) subView.findViewById(R.id.loginOperationBtnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Show not "clickable" when button is touched
            cancelBtn.setEnabled(false);

            //Request a cancellation through the login cancel process
            new LoginCancelRequestCommand(new LoginCancelRequestCommand.ResultReceiver() {
                    @Override
                    public void onReceiveResult(final boolean result) {
                        // The buzzer sounds when the cancel result arrives, not at the moment of
                        // the tap.
                        Buzzer.getInstance().play(0);
                        Logs.info(className, "onReceiveResult", "Login Cancel result:" + result);

                        // A true result leaves the button disabled for the rest of this view's
                        // life.
                        if (!result) {
                            //Show again the button "clikable"
                            cancelBtn.setEnabled(true);
                        }
                    }
                }).execute(mContext);
            }
        });

		return attachSubView(subView);
	}
	
	@Override
	public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
	}
	
	@Override
	public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
	}

}
