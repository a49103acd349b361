/*
 * Shows the card-to-user association form. createView builds the login layout with only the fields
 * the server's self-association mode asks for. An editor action on the active field sends an
 * association request with the typed values and the current card ID. An inactivity timer is
 * started by onStart or onShow and restarted by every touch. When it expires it cleans the shared
 * data and requests the login screen; onHide and onStop cancel it. A locale change while the
 * screen is started also returns to the login screen.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.AssocRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class AssociationRootScreen extends AbstractScreen {

	private String className = getClass().getName().
			substring(getClass().getName().lastIndexOf(".") + 1);
	
	/**
	 * Non-null only while a timeout is pending. setTimer and stopTimer use it as their flag, and
	 * they are synchronized because the timer's own thread calls stopTimer.
	 */
	private Timer mTimer = null;

	private final Context mContext;

	/**
	 * Weak, so clear keeps no view alive. Once the view is collected, clear does nothing.
	 */
	private WeakReference<View> mViewReference;

	/**
	 * Synchronized like clear, so clear never reads mViewReference while a new view is being
	 * built.
	 */
	@Override 
	public synchronized View createView(Object obj) {

		Logs.info(className, "createView", 
				getClass().getSimpleName()+"#createView");

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.login_root, null);
		// Set touch listener for send and reset the timer
		view.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logs.info(className, "onTouch", "touch screen -- refresh timer");
				// Cancelling and rescheduling gives a full timeout counted from the last touch.
				// Returning true consumes the touch.
				stopTimer();
				setTimer();
				return true;
			}
		});

		/* UI Elements */
		TextView headerText = (TextView) view.findViewById(R.id.headerId);
		TextView assocWarningTextView = (TextView) view.findViewById(R.id.assocWarningTextID);
		TextView introductionLabel = (TextView) view.findViewById(R.id.introductionTextViewID);
		TextView userTextView = (TextView) view.findViewById(R.id.usernameTextViewID);
		EditText userEditText = (EditText) view.findViewById(R.id.userEditText);
		TextView passwordTextView = (TextView) view.findViewById(R.id.passwordTextViewID);
		EditText passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		TextView versionTextField = (TextView) view.findViewById(R.id.versionTextViewID);
		ImageView cardImage = (ImageView) view.findViewById(R.id.cardID);
		Button statusButton = (Button) view.findViewById(R.id.statusButton);
		Button publicBtn = (Button) view.findViewById(R.id.publicBtn);
		// Hide some UI elements

		publicBtn.setVisibility(View.GONE);
		statusButton.setVisibility(View.GONE);
		cardImage.setVisibility(View.GONE);
		versionTextField.setVisibility(View.GONE);

		/* Warning Alert */
		assocWarningTextView.setVisibility(View.VISIBLE);
		assocWarningTextView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.warning_32, 0, 0, 0 );
		headerText.setText(view.getResources().getString(R.string.association_header));

		final Button closedButton = (Button) view.findViewById(R.id.closedButton);
		closedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.getInstance().play(0);
				closeAll();
			}
		});
		// Alpha 0 only hides the button. It still has its click listener, so a tap on its area
		// still beeps and calls closeAll.
		closedButton.setAlpha(0.0f);

		/* Auth area */
		SrvParam srv_param = DataAccessCenter.getInstance().getSrvParam();
		// Three modes choose the fields: keypad_p shows only a masked numeric code field, keypad_u
		// only the username, keypad_up both. Any other value leaves both fields visible with no
		// editor listener attached, so nothing on this screen sends a request.
		String self_assoc_opts = srv_param.getSelfAssociation();

		int userFieldsVisibility = View.VISIBLE;
		int passwordFieldsVisibility = View.VISIBLE;

		if("keypad_p".equals(self_assoc_opts)){
			introductionLabel.setText(R.string.self_assoc_label_prompt_p);
			// INVISIBLE instead of GONE keeps the hidden field's space, so the other widgets do
			// not shift between modes.
			userFieldsVisibility = View.INVISIBLE;
			passwordFieldsVisibility = View.VISIBLE;
			passwordTextView.setText(R.string.print_code);	
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			// The label and IME_ACTION_DONE make the keyboard's action key report DONE, which the
			// listener's send check accepts.
			passwordEditText.setImeActionLabel(view.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
			passwordEditText.setOnEditorActionListener(
					new OnEditorActionListener(view, false));
		} else if("keypad_u".equals(self_assoc_opts)){
			introductionLabel.setText(R.string.self_assoc_label_prompt_u);
			userFieldsVisibility = View.VISIBLE;
			passwordFieldsVisibility = View.INVISIBLE;
			userTextView.setText(R.string.login);
			userEditText.setImeActionLabel(view.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
			userEditText.setOnEditorActionListener(
					new OnEditorActionListener(view, false));
		} else if("keypad_up".equals(self_assoc_opts)){
			introductionLabel.setText(R.string.self_assoc_label_prompt_up);
			userFieldsVisibility = View.VISIBLE;
			passwordFieldsVisibility = View.VISIBLE;
			userTextView.setText(R.string.login);
			passwordTextView.setText(R.string.password);
			passwordEditText.setImeActionLabel(view.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
			passwordEditText.setOnEditorActionListener(
					new OnEditorActionListener(view, false));
		}
		userTextView.setVisibility(userFieldsVisibility);
		userEditText.setVisibility(userFieldsVisibility);
		passwordTextView.setVisibility(passwordFieldsVisibility);
		passwordEditText.setVisibility(passwordFieldsVisibility);
		
		// hide login button
		Button connexionButton = (Button) view.findViewById(R.id.connexionButton);
		connexionButton.setVisibility(View.INVISIBLE);

		// Finds the cancel button and associate an Action Listener
		final Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.getInstance().play(0);
				cancelBtn.setEnabled(false);
				// The button is disabled before anything else so repeated taps do not resend the
				// command. Shared data is cleaned before the login screen is requested.
				DataAccessCenter.getInstance().clean();
				// Sends broadcast for new request login page
				ShowLoginRequestCommand showLoginRequestCmd =
						new ShowLoginRequestCommand();
				showLoginRequestCmd.execute(mContext);
			}
		});
		// Kept for clear, which must find the same fields this call inflated.
		mViewReference = new WeakReference<View>(view);
		return attachSubView( view );
	}

	/**
	 * Reads both fields from subView at the moment of the action, not at creation, so it sends
	 * whatever is typed then.
	 */
	private class OnEditorActionListener implements TextView.OnEditorActionListener {
		private boolean byCard;
		private final View subView;
		public OnEditorActionListener(View subView, boolean byCard){
			Logs.info("OnEditorActionListener", "Constructor", "new OnEditorActionListener");
			this.subView = subView;
			this.byCard = byCard;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if(event != null){
				Logs.info(className, "onEditorAction", 
						"keyCode: " + event.getKeyCode() + " actionId: " + actionId);
			}else{
				Logs.info(className, "onEditorAction", 
						"keyCode: null because of event is null " + " actionId: " + actionId);

				}
			// Check if enter key pressed or "done" action triggered
			if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)){

				Buzzer.getInstance().play(0);
				DataAccessCenter dataAccess = DataAccessCenter.getInstance();
				SrvParam srv_param = dataAccess.getSrvParam();
				GpUser gp_user = dataAccess.getGpUser();
				final TextView assocWarningTextView = (TextView) subView.findViewById(R.id.assocWarningTextID);
				// Hiding the warning on send shows that the input was taken.
				assocWarningTextView.setVisibility(View.INVISIBLE);
				EditText usernameField = (EditText) subView.findViewById(R.id.userEditText);
				String username = usernameField.getText().toString();
				EditText passwordField = (EditText) subView.findViewById(R.id.passwordEditText);
				String password = passwordField.getText().toString();
				// The request pairs the typed identity with the card ID currently held in the
				// shared user data.
				String cardID = gp_user.getCardID();

				Logs.info(className, "onReceiveResult: assocBtn (card to user)", 
						"userId=" + username + ", password=****" 
						+ ", cardId=" + cardID 
						+ ", srv_param.getSelfAssociation()=" + srv_param.getSelfAssociation()
						+ ", LoginRequestInput.Kind.keyboard=" + LoginRequestInput.Kind.keyboard);
				LoginRequestInput loginRequestInput = new LoginRequestInput(
						username, 
						password,
						cardID,
						srv_param.getSelfAssociation(),
						LoginRequestInput.Kind.keyboard);

				// The result is only logged. This screen does not change on success or on failure.
				AssocRequestCommand assocRequestCommand = 
						new AssocRequestCommand(loginRequestInput, 
								new AssocRequestCommand.ResultReceiver() {
									@Override
									public void onReceiveResult(
											boolean requestHasSuccess) {
										Logs.info(className, "onReceiveResult", 
												"Association request result: " 
														+ requestHasSuccess);
									}
								});
				assocRequestCommand.execute(mContext);
			}
			// Returning false leaves the action unconsumed, so the system's default handling still
			// runs after the request is sent.
			return false;
		}

	}

	private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logs.info(className, "onReceive",
					"onRcv[" + intent.getAction() + "]");
			if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
				ShowLoginRequestCommand showLoginRequestCmd = new ShowLoginRequestCommand();
				showLoginRequestCmd.execute(mContext);
			}
		}
	};
	
	public AssociationRootScreen(Context context)
	{
		// Both the base screen and mContext keep the application context, so receivers and
		// commands hold no reference to a caller's Activity.
		super( context.getApplicationContext() );
		mContext = context.getApplicationContext();
	}

	@Override
	public void onStart() {

		Logs.info(className, "onStart", 
				getClass().getSimpleName()+"#onStart");

		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		// Must be paired with onStop. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		mContext.registerReceiver(mLocaleChangeBroadcastReceiver, filter);
		setTimer();
		// super runs last, so the home watcher starts after the receiver and the timer are in
		// place.
		super.onStart();
	}

	@Override
	public void onStop() {

		Logs.info(className, "onStop", 
				getClass().getSimpleName()+"#onStop");

		mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
		stopTimer();
		super.onStop();
	}	
	
	@Override
	protected void onShow() {
		Logs.info(className, "onShow", 
				getClass().getSimpleName()+"#onShow");

		// Does nothing when a timeout is already pending, so onShow right after onStart keeps the
		// first deadline.
		setTimer();
	}
	
	@Override
	protected void onHide() {
		Logs.info(className, "onHide", 
				getClass().getSimpleName()+"#onHide");

		stopTimer();
	}
	
	
	@Override
	public synchronized void clear(){

		// createView must have run first, because mViewReference is null until then.
		View view = mViewReference.get();
		if (view != null) {
			EditText userField = (EditText) view.findViewById(R.id.userEditText);
			EditText passwordField = (EditText) view.findViewById(R.id.passwordEditText);
			userField.setText("");
			passwordField.setText("");
		}
	}
	
	/**
	 * Activate the timer to reset display after inactivity
	 */
	private synchronized void setTimer() {
		DevParam dev_param = 
				DataAccessCenter.getInstance().getDevParam();
		
		// Only one timeout exists at a time. A call while one is pending does not push the
		// deadline back; touches do that by calling stopTimer first.
		if ( mTimer == null ) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread. Clearing mTimer here lets the next setTimer
					// schedule again, and cancelling from inside the running task still lets the
					// task finish.
					stopTimer();
					DataAccessCenter.getInstance().clean();
					ShowLoginRequestCommand showLoginCmd = new ShowLoginRequestCommand();
					showLoginCmd.execute(mContext);
				}
			}, dev_param.getScreenTimeout() * 1000);
		}
	}
	
	/**
	 * Cancel the timer
	 */
	private synchronized void stopTimer() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer.purge();
			// A cancelled Timer cannot schedule again, so setTimer creates a new one whenever this
			// is null.
			mTimer = null;
		}
	}

}
