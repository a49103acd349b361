/*
 * Shows the server setup form with empty address and port fields and SSL checked. On Apply it
 * sends a setup command with the entered values, or broadcasts a new request for the setup screen
 * when the address is empty. The error row stays as inflated only while ErrorManager reports a
 * setup error.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SetupRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.SetupRequestInput;
import com.obvaren.gespage.manager.ErrorManager;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

public class SetupScreen extends AbstractScreen {

    /**
     * Log tag from the simple class name, here "SetupScreen".
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    private final Context mContext;

    /**
     * Unlike LoginRootScreen, keeps the context exactly as given.
     */
    public SetupScreen(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createView(Object data) {

        final String TAG = "createView";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);

        final View subView = LayoutInflater.from(mContext).inflate(R.layout.setup, null);

        final EditText serverIPEditText = (EditText) subView.findViewById(R.id.serverIPEditText);
        final EditText serverPortEditText = (EditText) subView.findViewById(R.id.serverPortEditText);
        final CheckBox sslCheckBox = (CheckBox) subView.findViewById(R.id.sslCheckBoxID);
        final TextView header = (TextView) subView.findViewById(R.id.headerId);

        serverIPEditText.setText("");
        serverPortEditText.setText("");
        sslCheckBox.setChecked(true);
        header.setText(subView.getResources().getString(R.string.setupInfoHeader));

        LinearLayout errorLayout = (LinearLayout) subView.findViewById(R.id.errorLayoutID);
        // Hidden only when no setup error is recorded; otherwise it keeps the visibility it was
        // inflated with.
        if (!ErrorManager.getInstance().isErrorOnSetup()) {
            errorLayout.setVisibility(View.INVISIBLE);
        }
        final Button applyButton = (Button) subView.findViewById(R.id.applyButtonID);

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Logs.info(className, "onClick", "button pressed");
                Buzzer.getInstance().play(0);

                // Disabled before either branch; on the command path the result callback enables
                // it again, whatever the result.
                applyButton.setEnabled(false);

                String serverIP = serverIPEditText.getText().toString();
                // The port goes on as raw text, unchecked and possibly empty; only the address is
                // required.
                String serverPort = serverPortEditText.getText().toString();
                boolean ssl = sslCheckBox.isChecked();

                // An empty address, e.g. with only a port typed, sends no command and broadcasts a
                // SETUP screen request instead.
                if (!serverIP.isEmpty()) {
                    Logs.info(className, "onClick", "create new SetupRequestCommand in OnClickListener");
                    SetupRequestInput input = new SetupRequestInput(serverIP, serverPort, ssl);
                    SetupRequestCommand setupCmd = new SetupRequestCommand(input, new SetupRequestCommand.ResultReceiver() {
                        @Override
                        public void onReceiveResult(boolean result) {
                            Logs.info(className, "onReceiveResult", "Setup request result: " + result);
                            applyButton.setEnabled(true);
                        }
                    });
                    setupCmd.execute(mContext);
                } else {
                    Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
                    intent.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                    Logs.info(className, "onClick", "send (" + intent.getAction() + ") kind: " + ScreenKind.SETUP.toString());
                    mContext.sendBroadcast(intent);
                }
            }
        });

        return this.attachSubView(subView);
    }

    @Override
    public void onStart() {

        final String TAG = "onStart";

        // Here super runs before the log line, the reverse of LoginRootScreen's order.
        super.onStart();
        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);
    }

    @Override
    public void onStop() {

        final String TAG = "onStop";

        super.onStop();
        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);
    }
}
