/*
 * Builds the mixed login panel from the login_mixed layout. If the terminal system reports an
 * anomaly, it hides the panel, stops status polling, counts the failure and broadcasts a request
 * for another screen kind. Otherwise it wires card entry, the public-mode button, the print and
 * user/password buttons, and the invisible close and status buttons, and picks the prompt text
 * from the device and server parameters. onStart registers the locale and show-input receivers and
 * starts the StatusUpdater; onStop unregisters them and stops it, so every onStop must follow an
 * onStart. The last view is held weakly so the receivers and clear() only act while it still
 * exists.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginMixedRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.StatusRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater.StatusUpdater;

import java.lang.ref.WeakReference;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class LoginMixedScreen extends AbstractScreen {

	/**
	 * Always the application context, since the constructor converts whatever it is given.
	 * Inflation, broadcasts, receivers and preferences all go through it.
	 */
	private final Context mContext;
    /**
     * Simple class name used as the log tag, e.g. "LoginMixedScreen" for
     * com.obvaren.gespage.impl.auth.ui.screen.LoginMixedScreen.
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	
	/**
	 * Last view built by createView, on either branch. The receivers and clear() read it, and it
	 * is held weakly so this screen does not keep a discarded view alive.
	 */
	private WeakReference<View> mViewReference;

	public LoginMixedScreen(Context context) {
		super(context.getApplicationContext());
		this.mContext = context.getApplicationContext();
	}

	@Override
	public synchronized View createView(Object parameter) {
        Logs.info(this.className, "createView", getClass().getSimpleName() + "#createView");
		
		View subView = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
		// Inflated with no parent; attachSubView at the end of this method is what places it in
		// the screen.
		subView = factory.inflate(R.layout.login_mixed, null);



        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();

        //Check eTerminal system before showing the layout
        if (eTerminalSystem.anomalyDetected()) {

            Logs.info(className, "createView", "checking eTerminal System");

            //Do not show this screen
            subView.setVisibility(View.INVISIBLE);


            //Stop listening to Status updates
            if (statusUpdater != null) {
                statusUpdater.stopUpdates();
            }

            Logs.info("LoginMixedScreen", "createView", "hasValidCredential=" + eTerminalSystem.isHasValidCredential());
            Logs.info("LoginMixedScreen", "createView", "hasValidLicence=" + eTerminalSystem.isHasValidLicence());
            Logs.info("LoginMixedScreen", "createView", "mfpAttached=" + eTerminalSystem.isMfpAttached());
            Logs.info("LoginMixedScreen", "createView", "registered=" + eTerminalSystem.isRegistered());

            // Runs the check again before counting, so a later createView sees the refreshed flags
            // from anomalyDetected().
            eTerminalSystem.checkeTerminalSystem();

            // The count is taken after incrementing. Results 1 to 10 request WAITING, 11 to 15
            // request LOGIN_MIXED, and 16 or more request SETUP; a returned 16 therefore goes to
            // SETUP.
            int nbOfFailures = eTerminalSystem.incrementAndGetNbOfFailures();
            // The requested screen kind rides in the SCREEN_KIND extra set by whichever branch
            // below is taken.
            Intent screenIntent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");

            if (nbOfFailures > 15) {
                // Action: go to Set-up screen
                screenIntent.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                Logs.info(className, "onReceive", "send (" + screenIntent.getAction() + ") kind: " + ScreenKind.SETUP.toString());

            } else if (nbOfFailures > 10) {
            // Action: Show a message saying something was not right and eTerminal system not available
                screenIntent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_MIXED);
                Logs.info(className, "onReceive", "send (" + screenIntent.getAction() + ") kind: " + ScreenKind.LOGIN_MIXED.toString());

            } else {
                // Action: show the waiting screen
                screenIntent.putExtra("SCREEN_KIND", ScreenKind.WAITING);
                Logs.info(className, "onReceive", "send (" + screenIntent.getAction() + ") kind: " + ScreenKind.WAITING.toString());
            }

            // Send broadcast, local receivers will response to the event
            mContext.sendBroadcast(screenIntent);

        } else { // Show layout

            Logs.info(className, "createView", "no anomaly detected, switching view");

            // Set explicitly because the same inflate call is hidden in the anomaly branch.
            subView.setVisibility(View.VISIBLE);


            final ImageView imageBanner = (ImageView) subView.findViewById(R.id.cardID);
            final TextView headerView = (TextView) subView.findViewById(R.id.headerId);
            final Button publicBtn = (Button) subView.findViewById(R.id.publicBtn);
            final TextView introductionTextView = (TextView) subView.findViewById(R.id.introductionTextViewID);
            final TextView assocWarningTextView = (TextView) subView.findViewById(R.id.assocWarningTextID);
            final LinearLayout warningLayout = (LinearLayout) subView.findViewById(R.id.warningLayoutID);
            final TextView versionTextView = (TextView) subView.findViewById(R.id.versionTextViewID);

            final EditText cardEdit = (EditText) subView.findViewById(R.id.cardEditText);

            Button printButton = (Button) subView.findViewById(R.id.printButtonID);
            Button userPwdButton = (Button) subView.findViewById(R.id.userPwdButtonID);

            Logs.info(this.className, "createView", "cardEditText reference: " + cardEdit);


            final SrvParam srvParam = DataAccessCenter.getInstance().getSrvParam();
            final DevParam devParam = DataAccessCenter.getInstance().getDevParam();
            // Server parameters decide whether the card path below is used and which prompt
            // variant it shows.
            final boolean isKeypadSupported = srvParam.isHandledKeypad();
            final boolean isCardSupported = srvParam.isHandledCard();
            final String keypadType = srvParam.getTypeKeypad();
            final String cardType = srvParam.getTypeCard();


            // Final local that shadows the field; the click listeners and result callbacks below
            // log with it.
            final String className = this.className;

            Logs.info(className, "createView", "isKeypadSupported: " + isKeypadSupported +
                    " isCardSupported: " + isCardSupported +
                    " keypadType: " + keypadType +
                    " cardType: " + cardType);


            final DataAccessCenter dac = DataAccessCenter.getInstance();


            // turn off association warning
            warningLayout.setVisibility(View.GONE);
            assocWarningTextView.setVisibility(View.GONE);


            String introduction = "";


            // Header

            headerView.setText(subView.getResources().getString(R.string.bienvenue));

            //######
            // Close button
            //######

            Button closedButton = (Button) subView.findViewById(R.id.closedButton);

            // Plays the buzzer, then closes every auth screen through AuthScreen.closeAll.
            closedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Buzzer.getInstance().play(0);
                    AuthScreen.closeAll();
                }
            });

            //Make it invisible
            closedButton.setAlpha(0.0f);


            //######
            // Public User button
            //#######

            Logs.info(this.className, "createView", "publicBtn: " + publicBtn);


            // In public mode the button logs in under the configured public name; otherwise it is
            // removed from the layout with GONE.
            if (devParam.isPublicMode()) {
                Logs.info(className, "createView", "Public mode set listener");
                // A listener is attached only if the button has none yet.
                if (!publicBtn.hasOnClickListeners()) {
                    publicBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Buzzer.getInstance().play(0);

                            // Show not "clickable" when button is touch
                            publicBtn.setEnabled(false);

                            Logs.info(className, "createView", "on click public mode button");
                            // Login message use the GpUser as reference for the user name, set the public mode user name in it.
                            final GpUser gpUser = dac.getGpUser();
                            // Overwrites the shared GpUser's username, because the login message
                            // reads the name from there.
                            gpUser.setUsername(devParam.getPublicName());
                            Logs.info(className, "createView", "name: " + gpUser.getUsername());
                            // Public login sends an empty second value, type "keypad_u" and
                            // keyboard kind, and is flagged public on the next line.
                            LoginRequestInput input = new LoginRequestInput(gpUser.getUsername(), "", "keypad_u", LoginRequestInput.Kind.keyboard);
                            input.setPublic(true);
                            new LoginRequestCommand(input, new LoginResultReceiver(mContext)).execute(mContext);
                        }
                    });
                }
            } else {
                Logs.info(className, "createView", "Public mode GONE");
                publicBtn.setVisibility(View.GONE);
            }

            // Card
            if (!isCardSupported) {
                Logs.info(className, "createView", "card not supported");

                // The custom prompt wins unless it is null, empty or exactly one space. A prompt
                // of two spaces is still used as is.
                if ((devParam.getCustomLoginPrompt() != null) && (!devParam.getCustomLoginPrompt().isEmpty()) &&
                        (!" ".equals(devParam.getCustomLoginPrompt()))) {
                    introduction = devParam.getCustomLoginPrompt();
                } else {
                    introduction = subView.getResources().getString(R.string.login_mixed_k);
                }

                // INVISIBLE keeps the card field and banner's layout space, unlike GONE.
                cardEdit.setVisibility(View.INVISIBLE);
                imageBanner.setVisibility(View.INVISIBLE);


            } else {
                Logs.info(className, "createView", "card supported");

                if ((devParam.getCustomLoginPrompt() != null) && (!devParam.getCustomLoginPrompt().isEmpty()) &&
                        (!" ".equals(devParam.getCustomLoginPrompt()))) {
                    introduction = devParam.getCustomLoginPrompt();
                } else if ("card_p".equals(cardType)) {
                    introduction = subView.getResources().getString(R.string.login_mixed_c_p_k);
                } else if ("card_n".equals(cardType)) {
                    introduction = subView.getResources().getString(R.string.login_mixed_c_n_k);
                } else {
                    introduction = subView.getResources().getString(R.string.login_mixed_c_k);
                }


                // Labels the keyboard's action key and ties it to IME_ACTION_DONE, which the
                // editor listener treats as submit.
                cardEdit.setImeActionLabel(subView.getResources().getString(R.string.connexion), EditorInfo.IME_ACTION_DONE);

                // Card logins only: only this branch attaches the listener, so without card
                // support typed text is never submitted.
                OnEditorActionListener listenerCard = new OnEditorActionListener(subView, true);
                cardEdit.setOnEditorActionListener(listenerCard);

            }


            // Stores IS_PRINT_CODE = true before running the command. apply() updates the
            // in-memory preferences at once, so reads in this process see the value.
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Buzzer.getInstance().play(0);
                    mContext.getSharedPreferences(LoginMixedRootKScreen.GESPAGE_DATA, Context.MODE_PRIVATE).edit()
                            .putBoolean(LoginMixedRootKScreen.IS_PRINT_CODE, true).apply();
                    new LoginMixedRequestCommand().execute(mContext);
                }
            });

            // Same flow as the print button, but stores IS_PRINT_CODE = false.
            userPwdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Buzzer.getInstance().play(0);
                    mContext.getSharedPreferences(LoginMixedRootKScreen.GESPAGE_DATA, Context.MODE_PRIVATE).edit()
                            .putBoolean(LoginMixedRootKScreen.IS_PRINT_CODE, false).apply();
                    new LoginMixedRequestCommand().execute(mContext);
                }
            });

            introductionTextView.setText(introduction);

            String versionName = subView.getResources().getString(R.string.app_version_name);
            versionTextView.setText("v." + versionName);

            //##########
            // Status update / check
            //##########
            if ((statusUpdater == null) && (devParam.getDelayStatus() != 0)) {
                statusUpdater = new StatusUpdater(mContext, devParam.getDelayStatus());
            }

            final Button statusButton = (Button) subView.findViewById(R.id.statusButton);

            // With a zero delay the status button gets no listener and does nothing when touched.
            if (devParam.getDelayStatus() != 0) {

                statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Buzzer.getInstance().play(0);


                        // Button click callback triggers a refresh request command
                        new StatusRequestCommand(new StatusRequestCommand.ResultReceiver() {
                            @Override
                            public void onReceiveResult(boolean result) {
                                Logs.info(className, "onReceiveResult", "Login request result: " + result);
                                // Show button "clickable"
                                statusButton.setEnabled(true);
                            }
                        }).execute(mContext);
                    }
                });

            }

            //Make it invisible
            statusButton.setAlpha(0.0f);
        }


        // Updated on both branches, so after an anomaly the receivers and clear() target the
        // hidden view.
        mViewReference = new WeakReference<>(subView);

		return attachSubView(subView);
	}


	/**
	 * Inner, non-static class, so it reads the outer screen's mContext and className. subView is
	 * the view whose card field is read on submit.
	 */
	private class OnEditorActionListener implements TextView.OnEditorActionListener {
		private final View subView;
		private boolean byCard;

		public OnEditorActionListener(View subView, boolean isByCard) {
            Logs.info("OnEditorActionListener", "Constructor", "new OnEditorActionListener");
			this.subView = subView;
			this.byCard = isByCard;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Soft-keyboard actions can arrive with a null KeyEvent, so the key code is logged
			// only when one exists.
			if (event != null) {
                Logs.info(className, "onEditorAction","keyCode: " + event.getKeyCode() + " actionId: " + actionId);
            } else {
                Logs.info(className, "onEditorAction","keyCode: null"+ " because of event is null  actionId: " + actionId);
            }

			// && binds tighter than ||, so this reads (event present and ENTER) or actionId is
			// IME_ACTION_DONE. A DONE action submits even with a null event.
			if ( (event!=null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (actionId==EditorInfo.IME_ACTION_DONE)) {

				Buzzer.getInstance().play(0);
                // Looked up again from the stored view rather than taken from v, so it always
                // reads the layout's cardEditText.
                EditText cardEditText = (EditText) subView.findViewById(R.id.cardEditText);
                String card = cardEditText.getText().toString();

				DataAccessCenter dac = DataAccessCenter.getInstance();
                final SrvParam srvParam = dac.getSrvParam();
				final GpUser gpUser = dac.getGpUser();
				// Records on the shared GpUser whether this login came from the card path, before
				// the request is built.
				gpUser.setConnectingByCard(this.byCard);


                // The GpUser card ID goes first and the typed field text second, with the server's
                // card type and card kind.
                LoginRequestInput input = new LoginRequestInput(gpUser.getCardID(), card,
						srvParam.getTypeCard(),
						LoginRequestInput.Kind.card);

				// launch request
				new LoginRequestCommand(input, new LoginResultReceiver(
						mContext)).execute(mContext);

			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs after the request starts.
			return false;
		}
	}

	/**
	 * Shared by createView, onStart and onStop; null until createView creates it.
	 */
	private StatusUpdater statusUpdater;

	@Override
	public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
		// Both receivers stay registered only between onStart and onStop; the second listens for
		// the show-input command action.
		mContext.registerReceiver(mLocaleChangeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        mContext.registerReceiver(mShowSoftInputBroadcastReceiver, new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND"));

        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        DevParam devParam = DataAccessCenter.getInstance().getDevParam();

        // statusUpdater is only created in createView when there was no anomaly and the delay is
        // non-zero; an anomaly there leaves it null.
        if (!eTerminalSystem.anomalyDetected() && statusUpdater != null && devParam.getDelayStatus()!= 0) {
            statusUpdater.startUpdates();
        }
		// The base class's onStart runs only after the receivers are registered and polling has
		// started.
		super.onStart();
	}

	@Override
	public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// this relies on a matching earlier onStart.
		mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
        mContext.unregisterReceiver(mShowSoftInputBroadcastReceiver);

        if (statusUpdater != null) {
			statusUpdater.stopUpdates();
		}
		super.onStop();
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
				EditText userEditText = (EditText) v.findViewById(R.id.userEditText);
				EditText passwordEditText = (EditText) v.findViewById(R.id.passwordEditText);

				userEditText.setText("");
				passwordEditText.setText("");
			}
		}
	}

    /**
     * On a system locale change, issues ShowLoginRequestCommand.
     */
    private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "onReceive", "onRcv[" + intent.getAction() + "]");
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                new ShowLoginRequestCommand().execute(mContext);
            }
        }
    };

    /**
     * Handles the show-input command: it focuses the card field of the current view and asks the
     * input method to show the keyboard.
     */
    private BroadcastReceiver mShowSoftInputBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewReference != null) {
                View v = mViewReference.get();
                if (v != null) {
                    EditText cardEditText = (EditText) v.findViewById(R.id.cardEditText);
                    Logs.info(className, "onReceive", "receiving show input request command: " + cardEditText);
                    // findViewById returns null when the view lacks this ID, so focus and keyboard
                    // are skipped then.
                    if (cardEditText != null) {
                        cardEditText.requestFocus();
                        Logs.info(className, "onReceive", "show !");
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT marks the request as implicit rather than a forced display
                        // of the keyboard.
                        imm.showSoftInput(cardEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    };

}
