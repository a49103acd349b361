/*
 * Builds a keyboard login screen in one of two modes, chosen by the IS_PRINT_CODE flag in the
 * GESPAGE_DATA preferences: a masked numeric print-code field on its own, or a user name with a
 * password. Pressing Enter or the done action in the password field sends both field texts and a
 * mode tag through LoginRequestCommand, and a LoginResultReceiver gets the result. While the
 * screen is started, a locale-change receiver reissues ShowLoginRequestCommand. onStop unregisters
 * that receiver and removes the flag, and clear() empties both fields through a weak reference to
 * the last view built.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;

import java.lang.ref.WeakReference;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class LoginMixedRootKScreen extends AbstractScreen {
	private String className = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);
	/**
	 * Name of the private preferences file that holds the IS_PRINT_CODE flag; this class reads the
	 * flag and removes it in onStop.
	 */
	public static String GESPAGE_DATA = "GESPAGE_DATA";
	public static String IS_PRINT_CODE = "IS_PRINT_CODE";
	/**
	 * Registered in onStart and unregistered in onStop; only ACTION_LOCALE_CHANGED triggers
	 * ShowLoginRequestCommand, and any other action is only logged.
	 */
	private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
                Logs.info(className, "onReceive", "onRcv[" + intent.getAction()
                        + "]");
	            
	            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
	                new ShowLoginRequestCommand().execute(mContext);
	            }
	        }
	    };
	
	private final Context mContext;
    /**
     * A weak reference lets clear() reach the latest view without keeping it alive; once the view
     * has been collected, clear() does nothing.
     */
    private WeakReference<View> mViewReference;

	public LoginMixedRootKScreen(Context context) {
		// Both the superclass and mContext get the application context, so the receiver
		// registration and the preferences belong to the application rather than to the context
		// passed in.
		super(context.getApplicationContext());
		this.mContext = context.getApplicationContext();
	}

	@Override
	public synchronized View createView(Object data) {
        Logs.info(className, "createView", getClass().getSimpleName() + "#createView");

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.login_mixed_base_k, null);
		view.setVisibility(View.VISIBLE);

		TextView introductionTextView = (TextView) view
				.findViewById(R.id.introductionTextViewID);
		TextView userNameTextView = (TextView) view
				.findViewById(R.id.usernameTextViewID);
		EditText userNameEditText = (EditText) view
				.findViewById(R.id.userEditText);

		TextView passwordTextView = (TextView) view
				.findViewById(R.id.passwordTextViewID);
		EditText passwordEditText = (EditText) view
				.findViewById(R.id.passwordEditText);
		
		TextView headerTextView = (TextView) view.findViewById(R.id.headerId);

		Button backButton = (Button) view.findViewById(R.id.backButtonID);

        DevParam devParam = DataAccessCenter.getInstance().getDevParam();
		String userNameStr = "";
		String introductionStr = "";
		String passwordStr = "";
        SharedPreferences sharedPref = mContext.getSharedPreferences(GESPAGE_DATA, Context.MODE_PRIVATE);
		// A missing flag reads as false, so the screen opens in user-name-and-password mode unless
		// something has set the flag.
		if (sharedPref.getBoolean(IS_PRINT_CODE, false)) {
			// The custom prompt is used only when it is non-null, non-empty and not a single
			// space; a prompt of " " falls back to the login_p string.
			introductionStr = (devParam.getCustomLoginPrompt() != null && !devParam.getCustomLoginPrompt().isEmpty() && !" ".equals(devParam.getCustomLoginPrompt())) ?
					devParam.getCustomLoginPrompt() : view.getResources().getString(R.string.login_p);
			// INVISIBLE keeps the space of the user-name row in the layout; the hidden user field
			// is still read by the editor listener when the form is submitted.
			userNameTextView.setVisibility(View.INVISIBLE);
			userNameEditText.setVisibility(View.INVISIBLE);
			passwordStr = view.getResources().getString(R.string.print_code);
			passwordEditText.setEnabled(true);
			passwordEditText.setVisibility(View.VISIBLE);
			// Opens a numeric keypad and masks the typed digits.
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			introductionStr = (devParam.getCustomLoginPrompt() != null && !devParam.getCustomLoginPrompt().isEmpty() && !" ".equals(devParam.getCustomLoginPrompt())) ?
					devParam.getCustomLoginPrompt() : view.getResources().getString(R.string.login_up);
			userNameStr = view.getResources().getString(R.string.login);
			userNameEditText.setVisibility(View.VISIBLE);
			userNameEditText.setEnabled(true);
			passwordStr = view.getResources().getString(R.string.password);
			passwordEditText.setVisibility(View.VISIBLE);
			// In this mode the input type and masking come from the layout, because nothing here
			// changes them.
			passwordEditText.setEnabled(true);
		}
		
				
		// In both modes the form is submitted from the password field, whose done key is labelled
		// with the connexion string.
		passwordEditText.setImeActionLabel(view.getResources().getString(R.string.connexion), EditorInfo.IME_ACTION_DONE);
		passwordEditText.setOnEditorActionListener( new OnEditorActionListener(view));
		
		headerTextView.setText(view.getResources().getString(R.string.bienvenue));
		introductionTextView.setText(introductionStr);
		userNameTextView.setText(userNameStr);
		passwordTextView.setText(passwordStr);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Buzzer.getInstance().play(0);
				new ShowLoginRequestCommand().execute(mContext);
			}
		});
        // Overwrites any earlier reference, so clear() acts only on the most recently built view.
        mViewReference = new WeakReference<>(view);

		return attachSubView(view);
	}

	/**
	 * Holds the inflated root so that it can look up both edit texts when the form is submitted.
	 */
	private class OnEditorActionListener implements TextView.OnEditorActionListener {

		private final View subView;

        public OnEditorActionListener(View view) {
            Logs.info("OnEditorActionListener", "Constructor", "new OnEditorActionListener");
			this.subView = view;
        }

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The event is null when an IME action, not a key press, triggers the callback.
			if (event != null) {
                Logs.info(className, "onEditorAction", "keyCode: " + event.getKeyCode() + " actionId: " + actionId);
			} else {
                Logs.info(className, "onEditorAction", "keyCode: null" +
						" because of event is null " +
						" actionId: " + actionId);
			}
			// Either an Enter key or the done action submits the form; other IME actions are only
			// logged.
			if ((event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
				Buzzer.getInstance().play(0);

                String userName = ((EditText) subView.findViewById(R.id.userEditText)).getText().toString();
                String password = ((EditText) subView.findViewById(R.id.passwordEditText)).getText().toString();
                SharedPreferences sharedPref = mContext.getSharedPreferences(GESPAGE_DATA, Context.MODE_PRIVATE);
                // The flag is read again at submit time: "keypad_p" marks print-code mode and
                // "keypad_up" marks user/password mode.
                String inputType = sharedPref.getBoolean(IS_PRINT_CODE, false) ? "keypad_p" : "keypad_up";


                LoginRequestInput loginInput = new LoginRequestInput(userName, password, inputType, LoginRequestInput.Kind.keyboard);
				new LoginRequestCommand(loginInput,
                        new LoginResultReceiver(mContext))
						.execute(mContext);
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs after a submit.
			return false;
		}
	}
	
	
	
	@Override
	public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
		// The receiver is registered on the application context and must be paired with the
		// unregister in onStop.
		mContext.registerReceiver(mLocaleChangeBroadcastReceiver, new
				IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		super.onStart();
    }

    @Override
    public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
        mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
        super.onStop();
        // removing IS_PRINT_CODE so it reads as false next time
        SharedPreferences sharedPref = mContext.getSharedPreferences(GESPAGE_DATA, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is already gone before onStop returns and the
        // next createView defaults to user/password mode.
        sharedPref.edit().remove(IS_PRINT_CODE).commit();
    }

    @Override
    protected void onShow() {
        Logs.info(className, "onShow", getClass().getSimpleName() + "#onShow");
    }

    @Override
    protected void onHide() {
        Logs.info(className, "onHide", getClass().getSimpleName() + "#onHide");
    }

    @Override
    public synchronized void clear() {
        if (mViewReference != null) {
            View v = mViewReference.get();
            if (v != null) {
                EditText userNameEditText = (EditText) v.findViewById(R.id.userEditText);
                EditText passwordEditText = (EditText) v.findViewById(R.id.passwordEditText);
                userNameEditText.setText("");
                passwordEditText.setText("");
            }
        }
    }
}
