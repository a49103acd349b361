/*
 * Activity for the terminal's keypad sign-in. onCreate stores the device serial as the device ID
 * and fills default connection settings only when none are set. It then either runs the terminal
 * system check behind a progress bar, when an anomaly is reported, or builds the form through
 * showScreen. The form's button sends the typed username and password as a keyboard login request,
 * and the result goes to a LoginResultReceiver.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.ui.activity.AGespageActivity;

// ======================================================================================================
// ====================== Definirion de la Class Login, Herencia de AGespage activity===================
// ======================================================================================================
public class Login extends AGespageActivity implements Runnable{

	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	// ======================================================================================================
	// ============================ OCreate API ===========================================================
	// ======================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();

		String serial = Build.SERIAL;
		String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		Logs.info("Login", "onCreate", "serial number Build.SERIAL: " + serial);
		Logs.info("Login", "onCreate", "serial number ANDROID_ID: " + androidId);

		DataAccessCenter dataAccess = DataAccessCenter.getInstance();
		CocadClientService cocadClientService = dataAccess.getCocadClientService();
		// Set on every start, even when the other connection parameters were already set
		// elsewhere.
		cocadClientService.setDeviceID(serial);
		// A server set by the .dalp file, the HDD properties or the setup screen stays as it is.
		if (!cocadClientService.isParameterSetted()) {
			boolean https = false;
			String protocol = https ? "https://" : "http://";
			cocadClientService.setIsSsl(https);	
			cocadClientService.setHttp(protocol);
			// The system properties point a run or a test at another server; the defaults are the device's.
			cocadClientService.setServer(System.getProperty("gespage.server", "10.0.0.182"));
			cocadClientService.setPort(System.getProperty("gespage.port", "7180"));
		}

		// check if anomaly exists
		if(eTerminalSystem.anomalyDetected())
		{

			// Only the progress bar is shown while the check runs; showScreen is not called on
			// this path.
			setContentView(R.layout.login);
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.loadingID);
			progressBar.setVisibility(View.VISIBLE);

			Logs.info("Login", "onCreate", "hasValidCredential=" + eTerminalSystem.isHasValidCredential());
			Logs.info("Login", "onCreate", "hasValidLicence=" + eTerminalSystem.isHasValidLicence());
			Logs.info("Login", "onCreate", "mfpAttached=" + eTerminalSystem.isMfpAttached());
			Logs.info("Login", "onCreate", "registered=" + eTerminalSystem.isRegistered());


			// The check's error branches read this context; Login may run before any other screen set it.
			eTerminalSystem.setmContext(getApplicationContext());
			eTerminalSystem.checkeTerminalSystem();
		}
		// no anomaly, show login screen
		else
		{
			Logs.info("Login", "onCreate", "no anomaly detected, login screen can be displayed");
			showScreen();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Both onCreate paths set R.layout.login, so this button exists here. Clearing the
		// listener drops the anonymous listener's reference to this Activity.
		Button connexionButton = (Button) findViewById(R.id.connexionButton);
		connexionButton.setOnClickListener(null);

		super.onDestroy();
	}

	// ======================================================================================================
	// ============================ Show Screen Menu ========================================================
	// ======================================================================================================

	public void showScreen(){

		Logs.info("Login", "showScreen", "======================= eTerminal started =======================");


		setContentView(R.layout.login);
		ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// setContentView has just rebuilt the layout, so showNext always moves from the first
		// child to the second.
		viewSwitcher.showNext();

		/* Set Labels */
		TextView usernameTextView = (TextView) findViewById(R.id.usernameTextViewID);
		usernameTextView.setText(getResources().getString(R.string.login));

		TextView passwordTextView = (TextView) findViewById(R.id.passwordTextViewID);
		passwordTextView.setText(getResources().getString(R.string.password));

		TextView versionTextField = (TextView) findViewById(R.id.versionTextViewID);
		versionTextField.setText("2.2.4");

		/* Set Button Listener */
		Button connexionButton = (Button) findViewById(R.id.connexionButton);
		connexionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText userText = (EditText)findViewById(R.id.userEditText);

				System.out.println("user: " + userText.getText().toString()+" " + "pass: ****");

				// The keypad sign-in of the panel's login screen, with the form's two values.
				EditText passwordText = (EditText)findViewById(R.id.passwordEditText);
				DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
				// The shared user state marks this attempt as keypad, not card, before the request
				// is built.
				dataAccessCenter.getGpUser().setConnectingByCard(false);
				// This four-argument input carries no card ID. The keypad type from the server
				// parameters takes the place of a self-association mode.
				LoginRequestInput input = new LoginRequestInput(userText.getText().toString(), passwordText.getText().toString(),
						dataAccessCenter.getSrvParam().getTypeKeypad(), LoginRequestInput.Kind.keyboard);
				// The application context is passed to both the command and the receiver, so
				// neither keeps this Activity alive.
				new LoginRequestCommand(input, new LoginResultReceiver(getApplicationContext())).execute(getApplicationContext());
			}
		});

		Logs.info("Login", "showScreen", "======================= eTerminal UI done =======================");
	}

	@Override
	public void run() {

	}
}
