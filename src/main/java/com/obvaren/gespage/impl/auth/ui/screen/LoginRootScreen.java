/*
 * Builds and drives the login panel. createView first asks the terminal singleton whether an
 * anomaly exists; if so, it hides the panel and broadcasts a request for the waiting screen or,
 * after repeated failures, the setup screen. Otherwise it shows or hides the user, password and
 * card fields and picks the prompt from the server's keypad and card types and the device's custom
 * prompt, wiring each active field to an editor listener that sends a login command. onStart
 * registers two broadcast receivers and starts status updates, and onStop undoes both; the
 * inflated view is kept only through a weak reference that the soft-input receiver and clear read
 * back.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.StatusRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater.StatusUpdater;

import java.lang.ref.WeakReference;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class LoginRootScreen extends AbstractScreen {

    /**
     * Application context from the constructor; the layout is inflated with it and both receivers
     * are registered and unregistered on it.
     */
    private final Context mContext;

    /**
     * Simple class name used as the log tag, e.g.
     * "com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen" gives "LoginRootScreen".
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Weak, so it does not keep the inflated view alive; readers must handle both a null reference
     * (before the first createView) and a cleared one.
     */
    private WeakReference<View> mViewReference;
    /**
     * Created in createView only when the device status delay is non-zero, then reused by later
     * createView calls and started or stopped by onStart, onStop and the anomaly branch.
     */
    private StatusUpdater statusUpdater;

    /**
     * Registered for locale changes only; on that action it runs ShowLoginRequestCommand, and any
     * other action it receives is only logged.
     */
    private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "onReceive", "onRcv[" + intent.getAction() + "]");
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                ShowLoginRequestCommand command = new ShowLoginRequestCommand();
                command.execute(mContext);
            }
        }
    };

    /**
     * Focuses the card field of the last built view and asks the input method for the soft
     * keyboard; it does nothing if no view was built yet, the view was collected, or the layout
     * has no card field.
     */
    private BroadcastReceiver mShowSoftInputBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewReference != null) {
                View view = mViewReference.get();
                if (view != null) {
                    EditText cardInput = (EditText) view.findViewById(R.id.cardEditText);
                    if (cardInput != null) {
                        cardInput.requestFocus();
                        Logs.info(className, "onReceive", "show !");
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT marks this as an implicit request, which the input method
                        // may decline.
                        imm.showSoftInput(cardInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    };

    /**
     * Both the base class and mContext get the application context rather than the one passed in,
     * so onStart and onStop register and unregister on the same context.
     */
    public LoginRootScreen(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized with clear, so clearing the fields cannot interleave with building a view and
     * replacing mViewReference.
     */
    @Override
    public synchronized View createView(Object data) {

        final String TAG = "createView";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + "createView");

        // Inflated with no parent; attachSubView at the end hands it to the base class.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.login_root, null);

        final ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();

        Logs.error(className, "onReceive", "eTerminalSystem,  hasValidCredential =" + eTerminalSystem.isHasValidCredential());
        Logs.error(className, "onReceive", "eTerminalSystem, hasValidLicence =" + eTerminalSystem.isHasValidLicence());
        Logs.error(className, "onReceive", "eTerminalSystem,  mfpAttached =" + eTerminalSystem.isMfpAttached());
        Logs.error(className, "onReceive", "eTerminalSystem,  registered =" + eTerminalSystem.isRegistered());


        // With an anomaly the login fields are never wired: the view is made invisible, any status
        // updater is stopped, and a screen-change broadcast asks for another screen.
        if (eTerminalSystem.anomalyDetected()) {

            view.setVisibility(View.INVISIBLE);

            if (statusUpdater != null) {
                statusUpdater.stopUpdates();
            }
            Logs.info("LoginRootScreen", TAG, "hasValidCredential=" + eTerminalSystem.isHasValidCredential());
            Logs.info("LoginRootScreen", TAG, "hasValidLicence=" + eTerminalSystem.isHasValidLicence());
            Logs.info("LoginRootScreen", TAG, "mfpAttached=" + eTerminalSystem.isMfpAttached());
            Logs.info("LoginRootScreen", TAG, "registered=" + eTerminalSystem.isRegistered());

            eTerminalSystem.checkeTerminalSystem();

            // The target screen kind is added below as the SCREEN_KIND extra before the intent is
            // broadcast.
            Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");

            // The returned count decides the target: 11 or more sends SETUP and calls
            // resetNbOfFailures, so counting starts again from the reset value; 10 or less sends
            // WAITING.
            int numberOfFail = eTerminalSystem.incrementAndGetNbOfFailures();

            Toast.makeText(mContext, "Login Screen : " + "failed to connect to Gespage server [failed " + numberOfFail + " times]", Toast.LENGTH_SHORT).show();

            if (numberOfFail > 10) {

                intent.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                Toast.makeText(mContext, "Login Screen : " + "" + numberOfFail + " failed to connect to Gespage server . Redirecting to Setup page", Toast.LENGTH_SHORT).show();
                Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.SETUP.toString());
                eTerminalSystem.resetNbOfFailures();

            } else {
                intent.putExtra("SCREEN_KIND", ScreenKind.WAITING);
                Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.WAITING.toString());
            }
            mContext.sendBroadcast(intent);

        } else {

            Logs.info(className, TAG, "no anomaly detected, switching view");

            view.setVisibility(View.VISIBLE);

            final TextView assocWarning = (TextView) view.findViewById(R.id.assocWarningTextID);

            final TextView introductionText = (TextView) view.findViewById(R.id.introductionTextViewID);
            final TextView loginText = (TextView) view.findViewById(R.id.usernameTextViewID);
            final EditText loginEditText = (EditText) view.findViewById(R.id.userEditText);
            final TextView passwordText = (TextView) view.findViewById(R.id.passwordTextViewID);
            final EditText passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
            final TextView versionText = (TextView) view.findViewById(R.id.versionTextViewID);
            final TextView loginHeader = (TextView) view.findViewById(R.id.headerId);
            final ImageView cardImage = (ImageView) view.findViewById(R.id.cardID);
            final LinearLayout warningLayout = (LinearLayout) view.findViewById(R.id.warningLayoutID);
            final Button closeTerminalButton = (Button) view.findViewById(R.id.closedButton);
            final Button statusButton = (Button) view.findViewById(R.id.statusButton);
            final Button publicBtn = (Button) view.findViewById(R.id.publicBtn);
            final EditText cardEditText = (EditText) view.findViewById(R.id.cardEditText);

            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            SrvParam srvParam = dataAccessCenter.getSrvParam();
            DevParam devParam = dataAccessCenter.getDevParam();

	        /*
	         * =========================================
	         * Retrieve params
	         * =========================================
	         */

            final boolean isKeypadSupported = srvParam.isHandledKeypad();
            // Flags and type strings come from the server parameters; the types are compared below
            // against "keypad_u", "keypad_p", "card_p" and "card_n", any other keypad type is
            // handled as user-plus-password and any other card type gets the plain card prompt.
            final boolean isCardSupported = srvParam.isHandledCard();
            String keypadType = srvParam.getTypeKeypad();
            String cardType = srvParam.getTypeCard();

            Logs.info(className, TAG, "isKeypadSupported: " + isKeypadSupported + " isCardSupported: " + isCardSupported + " keypadType: " + keypadType + " cardType: " + cardType);

	        /*
	         * =========================================
	         * Initiate ihm common to all modes
	         * =========================================
	         */

            warningLayout.setVisibility(View.GONE);
            assocWarning.setVisibility(View.GONE);

            final String connectButtonLabel = view.getResources().getString(R.string.connexion);
            final String loginHeaderLabel = view.getResources().getString(R.string.bienvenue);
            closeTerminalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sounds the panel buzzer, as every click and submit in this screen does,
                    // before closing all auth screens.
                    Buzzer.getInstance().play(0);
                    AuthScreen.closeAll();
                }
            });
            // Alpha 0 makes the button transparent, but unlike GONE or INVISIBLE it stays laid out
            // and still receives clicks.
            closeTerminalButton.setAlpha(0);

            loginHeader.setText(loginHeaderLabel);

	        /*
	         * =========================================
	         * set listener for public mode
	         * =========================================
	         */
            Logs.info(className, TAG, "publicBtn: " + publicBtn);
            // In public mode the button logs in with the device's public name, an empty password
            // and type keypad_u as a keyboard login flagged public; the hasOnClickListeners check
            // leaves an existing listener in place.
            if (devParam.isPublicMode()) {
                Logs.info(className, TAG, "Public mode set listener");
                if (!publicBtn.hasOnClickListeners()) {
                    publicBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Buzzer.getInstance().play(0);
                            // Disabled first, so repeated taps do not send more login commands.
                            publicBtn.setEnabled(false);

                            Logs.info(className, TAG, "on click public mode button");
                            GpUser gpUser = dataAccessCenter.getGpUser();
                            // The public name is written into the shared GpUser, and the request
                            // is built from that same user's name.
                            gpUser.setUsername(devParam.getPublicName());
                            Logs.info(className, TAG, "name: " + gpUser.getUsername());
                            LoginRequestInput input = new LoginRequestInput(gpUser.getUsername(), "", "keypad_u", LoginRequestInput.Kind.keyboard);
                            input.setPublic(true);
                            LoginRequestCommand loginCmd = new LoginRequestCommand(input, new LoginResultReceiver(mContext));
                            loginCmd.execute(mContext);
                        }
                    });
                }
            } else {
                Logs.info(className, TAG, "Public mode GONE");
                publicBtn.setVisibility(View.GONE);
            }

	        /*
	         * =========================================
	         * manage the cases: keypad supported or not
	         * =========================================
	         */

            String text = "";
            String usernameText ="";
            String passwordLabel ="";

            // Card only: the prompt is the custom prompt, else a card_p or card_n string, else the
            // generic card string; the user and password widgets are INVISIBLE, so they keep their
            // space, and only the card field submits.
            if (!isKeypadSupported) { // card only
                Logs.info(className, TAG, "card only");
                // A custom prompt counts only if it is non-null, non-empty and not exactly one
                // space, e.g. " " falls back to the resource strings while "  " (two spaces) is
                // shown as is.
                if (devParam.getCustomLoginPrompt() != null && !devParam.getCustomLoginPrompt().isEmpty() && !" ".equals(devParam.getCustomLoginPrompt())) {
                    text = devParam.getCustomLoginPrompt();
                } else if ("card_p".equals(cardType)) {
                    text = view.getResources().getString(R.string.login_c_p);
                } else if ("card_n".equals(cardType)) {
                    text = view.getResources().getString(R.string.login_c_n);
                } else {
                    text = view.getResources().getString(R.string.login_c);
                }

		        /*
		         * ---------------------------------
		         * invisible unused components
		         * ---------------------------------
		         */
                loginText.setVisibility(View.INVISIBLE);
                loginEditText.setVisibility(View.INVISIBLE);
                passwordText.setVisibility(View.INVISIBLE);
                passwordEditText.setVisibility(View.INVISIBLE);

                cardEditText.setImeActionLabel(connectButtonLabel, EditorInfo.IME_ACTION_DONE);
                // true marks card submission: the listener then sends the stored card ID with the
                // card field text instead of the user name and password.
                cardEditText.setOnEditorActionListener(new OnEditorActionListener(view, true));
            } else { //keypad is supported so we check the type of keypad supported
                Logs.info(className, TAG, "keypad supported");
                // User-only keypad: the password widgets are hidden and submission comes from the
                // user field.
                if ("keypad_u".equals(keypadType)) {
                    Logs.info(className, TAG, "TYPE_KEYPAD_U");
                    usernameText = view.getResources().getString(R.string.login);
                    loginEditText.setVisibility(View.VISIBLE);
                    loginEditText.setEnabled(true);

                    passwordText.setVisibility(View.INVISIBLE);
                    passwordEditText.setVisibility(View.INVISIBLE);

                    loginEditText.setImeActionLabel(connectButtonLabel, EditorInfo.IME_ACTION_DONE);
                    loginEditText.setOnEditorActionListener(new OnEditorActionListener(view, false));
                } else {
                    // keypad_p shows only a numeric code field, masked by the password
                    // transformation, and hides the user row.
                    if ("keypad_p".equals(keypadType)) {
                        Logs.info(className, TAG, "TYPE_KEYPAD_P");
                        passwordLabel = view.getResources().getString(R.string.print_code);
                        loginText.setVisibility(View.INVISIBLE);
                        loginEditText.setVisibility(View.INVISIBLE);
                        passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else { // by default we consider that it's a UP keypad
                        Logs.info(className, TAG, "TYPE_KEYPAD_UP");
                        usernameText = view.getResources().getString(R.string.login);
                        passwordLabel = view.getResources().getString(R.string.password);
                        loginEditText.setVisibility(View.VISIBLE);
                        loginEditText.setEnabled(true);
                        passwordEditText.setVisibility(View.VISIBLE);
                        passwordEditText.setEnabled(true);
                    }
                    // Both keypad_p and the user-plus-password default submit from the password
                    // field, so pressing Done on the user field sends nothing through this
                    // listener.
                    passwordEditText.setImeActionLabel(connectButtonLabel, EditorInfo.IME_ACTION_DONE);
                    passwordEditText.setOnEditorActionListener(new OnEditorActionListener(view, false));
                }

                // Without card support the card field and image are hidden and the prompt depends
                // on the keypad type alone.
                if (!isCardSupported) { // keypad only
                    Logs.info(className, TAG, "card not supported");
                    if (devParam.getCustomLoginPrompt() != null && !devParam.getCustomLoginPrompt().isEmpty() && !" ".equals(devParam.getCustomLoginPrompt())) {
                        text = devParam.getCustomLoginPrompt();
                    } else if ("keypad_u".equals(keypadType)) {
                        text = view.getResources().getString(R.string.login_u);
                    } else if ("keypad_p".equals(keypadType)) {
                        text = view.getResources().getString(R.string.login_p);
                    } else {
                        text = view.getResources().getString(R.string.login_up);
                    }

			        /*
			         * ---------------------------------
			         * invisible unused components
			         * ---------------------------------
			         */
                    cardEditText.setVisibility(View.INVISIBLE);
                    cardImage.setVisibility(View.INVISIBLE);
                } else { // card supported
                    // With both keypad and card, the card field submits too and the prompt comes
                    // from the pair, e.g. keypad_p with card_n gives login_p_c_n, and an unknown
                    // keypad type with an unknown card type gives login_up_c.
                    Logs.info(className, TAG, "card supported");
                    cardEditText.setImeActionLabel(connectButtonLabel, EditorInfo.IME_ACTION_DONE);
                    cardEditText.setOnEditorActionListener(new OnEditorActionListener(view, true));

                    if (devParam.getCustomLoginPrompt() != null && !devParam.getCustomLoginPrompt().isEmpty() && !" ".equals(devParam.getCustomLoginPrompt())) {
                        text = devParam.getCustomLoginPrompt();
                    } else if ("keypad_u".equals(keypadType)) { // U keypad
                        if ("card_n".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_u_c_n);
                        } else if ("card_p".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_u_c_p);
                        } else {
                            text = view.getResources().getString(R.string.login_u_c);
                        }
                    } else if ("keypad_p".equals(keypadType)) { // p keypad
                        if ("card_n".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_p_c_n);
                        } else if ("card_p".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_p_c_p);
                        } else {
                            text = view.getResources().getString(R.string.login_p_c);
                        }
                    } else {
                        if ("card_n".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_up_c_n);
                        } else if ("card_p".equals(cardType)) {
                            text = view.getResources().getString(R.string.login_up_c_p);
                        } else {
                            text = view.getResources().getString(R.string.login_up_c);
                        }
                    }
                }
            }

            // Labels not set above stay empty strings, e.g. usernameText in card-only and keypad_p
            // modes.
            introductionText.setText(text);
            loginText.setText(usernameText);
            passwordText.setText(passwordLabel);
            versionText.setText("v." + view.getResources().getString(R.string.app_version_name));



            // The connect button is never shown; text-field logins go through the editor actions
            // set above.
            Button connexionButton = (Button) view.findViewById(R.id.connexionButton);
            connexionButton.setVisibility(View.INVISIBLE);


            //hide the cancel button
            Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
            cancelButton.setVisibility(View.GONE);

            // The updater is built once per screen instance, so a later createView with a
            // different delay keeps the first updater and its delay.
            if (statusUpdater == null && devParam.getDelayStatus() != 0) {
                statusUpdater = new StatusUpdater(mContext, devParam.getDelayStatus());

            }

            if (devParam.getDelayStatus() != 0) {
                statusButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Buzzer.getInstance().play(0);
                        StatusRequestCommand statusCmd = new StatusRequestCommand(new StatusRequestCommand.ResultReceiver() {
                            @Override
                            public void onReceiveResult(boolean result) {
                                Logs.info(className, "onReceiveResult", "Login request result: " + result);
                                // Re-enables the status button when the command reports back,
                                // whatever the result.
                                statusButton.setEnabled(true);
                            }
                        });
                        statusCmd.execute(mContext);
                    }
                });
            }

            // Transparent but still clickable, like the close button.
            statusButton.setAlpha(0);
        }

        // Stored in both branches, so clear and the soft-input receiver also see a view hidden by
        // the anomaly branch.
        mViewReference = new WeakReference<View>(view);

        return this.attachSubView(view);
    }

    @Override
    public void onStart() {

        final String TAG = "onStart";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);

        mContext.registerReceiver(mLocaleChangeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        mContext.registerReceiver(mShowSoftInputBroadcastReceiver, new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND"));

        final ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        DevParam devParam = DataAccessCenter.getInstance().getDevParam();
        // Updates start only if createView built an updater and no anomaly is detected at start
        // time; the delay is checked again here.
        if ((!eTerminalSystem.anomalyDetected()) && (statusUpdater != null) && (devParam.getDelayStatus() != 0)) {
            statusUpdater.startUpdates();
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        final String TAG = "onStop";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#onStop");

        // Unregister the broadcast receivers
        if (mContext != null) {
            // Each onStop must follow a matching onStart, because unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
            mContext.unregisterReceiver(mShowSoftInputBroadcastReceiver);
        }

        if (statusUpdater != null) {
            statusUpdater.stopUpdates();
        }

        super.onStop();
    }

    @Override
    protected void onShow() {

        final String TAG = "onShow";
        Logs.info(className, TAG, this.getClass().getSimpleName() + "#onShow");

    }

    @Override
    protected void onHide() {

        final String TAG = "onHide";
        Logs.info(className, TAG, this.getClass().getSimpleName() + "#onHide");
    }

    @Override
    public synchronized void clear() {
        // Empties the user, password and card fields of the last built view; with no view, or a
        // collected one, it does nothing.
        if (mViewReference != null) {
            View view = mViewReference.get();
            if (view != null) {
                final EditText loginEditText = (EditText) view.findViewById(R.id.userEditText);
                final EditText passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
                loginEditText.setText("");
                passwordEditText.setText("");
                ((EditText) view.findViewById(R.id.cardEditText)).setText("");
            }
        }
    }

    /**
     * Editor listener for the card, user and password fields; byCard, fixed at construction,
     * decides which credentials are sent.
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {

        private boolean byCard;

        private final View subView;

        public OnEditorActionListener(View subView, boolean byCard) {
            Logs.info("OnEditorActionListener", "Constructor", "new OnEditorActionListener");
            this.subView = subView;
            this.byCard = byCard;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

            final String TAG = "onEditorAction";
            if (event != null) {
                Logs.info(className, TAG, "keyCode: " + event.getKeyCode() + " actionId: " + actionId);
            } else {
                Logs.info(className, TAG, "keyCode: null because of event is null  actionId: " + actionId);
            }
            // Either a hardware Enter or the IME Done action submits;
            // event is null for IME actions.
            if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)) {
                Buzzer.getInstance().play(0);
                // All three fields are read from the same view whatever byCard says; a hidden
                // field still returns whatever text it holds.
                final EditText loginEditText = (EditText) subView.findViewById(R.id.userEditText);
                final EditText passwordEditText = (EditText) subView.findViewById(R.id.passwordEditText);
                final EditText cardEditText = (EditText) subView.findViewById(R.id.cardEditText);
                String userName = loginEditText.getText().toString();
                String password = passwordEditText.getText().toString();


                String cardCode = cardEditText.getText().toString();
                DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
                SrvParam srvParam = dataAccessCenter.getSrvParam();
                GpUser gpUser = dataAccessCenter.getGpUser();
                // Records the login path on the shared GpUser before the command runs.
                gpUser.setConnectingByCard(this.byCard);
                LoginRequestInput input;
                // Card login sends the stored card ID with the card field text and the server's
                // card type; keyboard login sends the user and password texts with the keypad
                // type, so in keypad_p mode the user name is the hidden user field's text.
                if (this.byCard) {
                    input = new LoginRequestInput(gpUser.getCardID(), cardCode, srvParam.getTypeCard(), LoginRequestInput.Kind.card);
                } else {
                    input = new LoginRequestInput(userName, password, srvParam.getTypeKeypad(), LoginRequestInput.Kind.keyboard);
                }
                LoginRequestCommand loginCmd = new LoginRequestCommand(input, new LoginResultReceiver(mContext));
                loginCmd.execute(mContext);
            }
            // Returning false leaves the action unconsumed, so the framework's default handling of
            // the key or IME action still runs after the login command is sent.
            return false;
        }
    }
}
