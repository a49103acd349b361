/*
 * Activity screen where the user picks a billing code from a list held in the shared AccCenter,
 * searches that list through the Cocad client service, and then confirms or cancels the choice. OK
 * keeps the chosen code as the previous selection, and cancel restores the previous selection.
 * Either button first requests a copy session if Copy reports none is open, then finishes the
 * screen. Web service replies come back through fireEvent. An acc_codes reply hands the new codes
 * to AccCenter and restarts the screen. A copy_session reply reads prices, delay and credit,
 * builds the user's device function permissions, and then broadcasts a login request to the
 * device. State lives in the DataAccessCenter singletons, so the list adapter and this activity
 * both read the same selected code.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.DocumentServerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.FaxPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.ScannerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.SdkjApplicationPermission;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This activity is used to select a billing code.
 */

public class BillingCode extends AGespageActivity implements ICocadWebService {

	/**
	 * Simple class name used as the tag for every log call; for example,
	 * com.obvaren.gespage.impl.jobs.ui.screen.BillingCode gives BillingCode.
	 */
	private String className = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);
	/**
	 * List adapter built in onCreate over AccCenter's activity list; item clicks read codes back
	 * through it and call notifyDataSetChanged so the rows repaint the selection highlight.
	 */
	private BillingCodeListViewAdapter adapter = null;
    /**
     * Label showing the current selection; it is only looked up in onCreate when a code is
     * available, and looked up again on every updateUI call.
     */
    private TextView selectedBillingCode;
	/**
	 * Result intent passed to setResult by both buttons; it is created empty in onCreate and never
	 * given extras.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billing_code);
		Logs.info(className, "onCreate", "create BillingCode activity");

		final DataAccessCenter dac = DataAccessCenter.getInstance();
		final AccCenter accCenter = dac.getAccCenter();
		
		intent = new Intent();

		final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logs.info(className, "cancel.onClick",
						"click on cancel button");

				DataAccessCenter dataAccessCenter = DataAccessCenter
						.getInstance();
				AccCenter accCenter = dataAccessCenter.getAccCenter();
				// return previous selected
				accCenter.setSelectedAcc(accCenter.getPrevSelectedActivity());
				// Cancel reports RESULT_CANCELED after restoring the earlier selection, so a code
				// that was tapped in the list but never confirmed is dropped.
				setResult(RESULT_CANCELED, intent);
				
				// A copy session is requested only while Copy reports none is open; its reply is
				// handled by fireCopySessionEvent, which marks the session open.
				if (!dataAccessCenter.getCopy().isCopySessionOpened()) {
					Logs.info(className, "cancel.onClick",
							"call open copy session");
					callOpenCopySessionFromCocad();
				}

				Logs.info(className, "cancel.onClick",
						"finish BillingCode activity");
				finish();
			}
		});

		final Button okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataAccessCenter dataAccessCenter = DataAccessCenter
						.getInstance();
				// OK does nothing while the selected code is blank, so this button cannot leave
				// the screen without a choice. With a code, that code becomes the previous
				// selection that a later cancel restores.
				AccCenter accCenter = dataAccessCenter.getAccCenter();
				// set current activity as prev also
				if (StringUtils.isNotBlank(accCenter.getSelectedAcc())) {
					Logs.info(className, "ok.onClick", "click on ok button");
					accCenter.setPrevSelectedActivity(accCenter
							.getSelectedAcc());
					setResult(RESULT_OK, intent);
					if (!dataAccessCenter.getCopy().isCopySessionOpened()) {
						Logs.info(className, "ok.onClick",
								"call open copy session");
						callOpenCopySessionFromCocad();
					}

					Logs.info(className, "ok.onClick",
							"finish BillingCode activity");
					finish();
				}
			}
		});
		
		// Show the current selected acc if not blank, else the last one used
		if (StringUtils.isBlank(accCenter.getSelectedAcc())) {
			Logs.info(className, "onCreate", "selectedAcc is blank");
			// Falls back to the user's last used code from GpUser. If that is blank too, nothing
			// is selected and the label keeps its layout text.
			String selected = dac.getGpUser().getAccLast();
			if (StringUtils.isNotBlank(selected)) {
				Logs.info(
						className,
						"onCreate",
						"last selectedAcc is not blank (" + selected
								+ ") use it as selected acc");
				selectedBillingCode = (TextView) findViewById(R.id.selectedBillingCode);
				selectedBillingCode.setText(selected);
				// Writing the fallback into AccCenter makes it the real selection, so OK accepts
				// it and the adapter highlights its row.
				accCenter.setSelectedAcc(selected);
			}
		} else {
            String selected = accCenter.getSelectedAcc();
            Logs.info(className, "onCreate", "selectedAcc is not blank ("
                    + selected + ") use it");
            selectedBillingCode = ( TextView ) findViewById( R.id.selectedBillingCode );
            selectedBillingCode.setText( selected );
		}

		// load the View
		final List<String> activities = accCenter.getActivities();

		adapter = new BillingCodeListViewAdapter(this, R.layout.billing_codes_row,
				activities);

		final ListView listViewCodes = (ListView) findViewById(R.id.billingCodeListView);
		listViewCodes.setAdapter(adapter);


		listViewCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Logs.info(className, "onItemClick", "position: " + position
						+ " id: " + id);

				// getItem returns null for an out-of-range position, and in that case null becomes
				// the stored selection.
				String accId = adapter
						.getItem(position);
				Logs.info(className, "onItemClick", "acc id: " + accId);

				// update current selected
				accCenter.setSelectedAcc(accId);
				
				// Repaints the rows so that getView moves the green highlight, comparing each row
				// with AccCenter's selected code.
				adapter.notifyDataSetChanged();

				Logs.info(className, "onItemClick", "updateUI");
				//Put selected with current selected acc
				updateUI();
			}

		});

		final EditText searchBC = (EditText) findViewById(R.id.searchBillingCodeInput);
		searchBC.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard action only stores the filter; no request is made until the search
				// button is tapped, which stores the typed text too. Returning false keeps the
				// default action handling.
				String filterText = searchBC.getText().toString();

				Logs.info(className, "onEditorAction",
						"click on searchBC with text :" + filterText);

				accCenter.setFilter(filterText);

				return false;
			}
		});
		
		final Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logs.info(className, "btn_search.onClick",
						"call AccListFromCocad");
				// The filter is read from the field when the button is tapped, so a search uses
				// the typed text even if the keyboard action never fired.
				accCenter.setFilter(searchBC.getText().toString());
				callAccListFromCocad();
			}
		});
		
		final Button btn_reinit = (Button) findViewById(R.id.btn_reinit);
		btn_reinit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clears the stored filter before reloading, so the request goes out with an empty
				// filter string.
				accCenter.setFilter("");
				Logs.info(className, "btn_reinit" + ".onClick",
						"call AccListFromCocad after reinit filter");
				callAccListFromCocad();
			}
		});

        TextView billingCodeExplained = ( TextView ) findViewById( R.id.BillingCodeExplained );
        GpUser gpUser = dac.getGpUser();
        JobCenter jobCenter = dac.getJobCenter();

        // findViewById returns null when the layout has no such view, and then the explanation
        // step is skipped entirely.
        if ( billingCodeExplained != null ) {
            // Shown only when isIsAccActive is true, isIsAccPrint is false and the pending job
            // count is above zero. For example, an active, non-print user with 2 pending jobs sees
            // it; with 0 pending jobs it is hidden.
            if ( gpUser.isIsAccActive() && !gpUser.isIsAccPrint() && jobCenter.getJobPendingNumber() > 0 ) {
                billingCodeExplained.setText( R.string.billingCode_explanation );
                billingCodeExplained.setVisibility( View.VISIBLE );
            } else {
                billingCodeExplained.setVisibility( View.GONE );
            }
        }
	}

	/**
	 * call acc_codes
	 */
	private void callAccListFromCocad() {

        // Sends the stored filter to getAccCodes with this activity as listener, so the answer
        // arrives in fireEvent as ACC_CODES.
        DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
        CocadClientService service = dataAccessCenter.getCocadClientService();

		AccCenter accCenter = dataAccessCenter.getAccCenter();
		String filter = accCenter.getFilter();

		Logs.info(className, "callAccListFromCocad",
				"call getAccCodes with filter =" + filter);

		service.getAccCodes(0, 0, "", filter, this);
	}

	private void callOpenCopySessionFromCocad() {

        // The answer arrives in fireEvent as COPY_SESSION, which sets up permissions and then
        // sends the device login broadcast.
        DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
        CocadClientService service = dataAccessCenter.getCocadClientService();
		
        Logs.info(className, "callOpenCopySessionFromCocad",
				"call openCopySession");

		service.openCopySession(this);
	}

	/**
	 * Re-reads the selection from AccCenter rather than taking the tapped row, so the label
	 * matches what OK would confirm.
	 */
	private void updateUI() {
		final DataAccessCenter dac = DataAccessCenter.getInstance();
		final AccCenter accCenter = dac.getAccCenter();
		String selected = accCenter.getSelectedAcc();
		Logs.info(className, "updateUI",
				"fill selectedBillingCode Text with :" + selected);
		selectedBillingCode = (TextView) findViewById(R.id.selectedBillingCode);
		selectedBillingCode.setText(selected);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Entry point for both web service replies. ret_code is parsed before dispatch, so a map
	 * without a numeric ret_code string makes Integer.parseInt throw a NumberFormatException here.
	 * Other event names are only logged, and a null map only produces a log line.
	 */
	@Override
	public void fireEvent(final CocadWebServiceName event,
			final Map parameters) {
		Logs.info(className, "fireEvent", "event: " + event + " map: "
				+ parameters);

		if (null != parameters) {

			final int retCode = Integer.parseInt((String) parameters.get("ret_code"));

			if (event == CocadWebServiceName.ACC_CODES) {
				Logs.info(className, "acc_codes", "acc_codes fired, return code: " + retCode);
				fireAccCodesEvent(retCode, parameters);
				
			} else if (event == CocadWebServiceName.COPY_SESSION) {
				Logs.info(className, "copy_session", "copy_session fired, return code: " + retCode);
				// retCode is not passed on; fireCopySessionEvent parses ret_code again by itself.
				fireCopySessionEvent(parameters);
			}

		} else {
            Logs.info(className, "fireEvent", "Show Error Screen" );
        }
	}

	/**
	 * Fire start copy session web service event.
	 * 
	 * @param parameters
	 */
	private void fireCopySessionEvent(final Map parameters) {

        DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
        dataAccessCenter.getCocadClientService();
        dataAccessCenter.getJobCenter();
        DevParam devParam = dataAccessCenter.getDevParam();
        Copy copy = dataAccessCenter.getCopy();
        GpUser gpUser = dataAccessCenter.getGpUser();

		if (null != parameters) {
			final int retCode = Integer.parseInt((String) parameters.get("ret_code"));

			// Permissions are rebuilt only on an OK reply. With any other code the old permissions
			// stay, yet the login broadcast at the end is still sent.
			if (JSONReturnCode.OK.getValue() == retCode) {

				// ------- parse more json information for specific web service buttons - START
                copy.setCopySessionOpened( true );
                try{
                    // A missing or non-numeric push_delay is logged, and the delay that Copy
                    // already holds is kept.
                    int delay = Integer.parseInt((String) parameters.get("push_delay"));
                    copy.setDelay( delay );

                }catch(NumberFormatException e){
                    Logs.error(className, "fireCopySessionEvent", "NumberFormatException: "+e.getMessage());
                }catch (NullPointerException e){
                    Logs.error(className, "fireCopySessionEvent", "NullPointerException: "+e.getMessage());
                }

                // The prices entry is handed to Copy as text before setAccess and before the
                // credit check reads Copy's minimum copy price.
                copy.parseJSON(parameters.get("prices").toString());

				// The user's credit from the reply is stored only when billing codes or print
				// billing are active.
				if(gpUser.isIsAccActive() || gpUser.isIsAccPrint()){
					// set user credit
					gpUser.setAccCredit((String) parameters.get("user_credit"));
				}
					
				// ------- parse more json information for specific web service buttons - END

                // ------- Operand access information START -------
                Logs.info(className, "fireCopySessionEvent","------- Operand access information -------");

                copy.setAccess();

                boolean isLimited = gpUser.isLimited();
                boolean freeScan = copy.isFreeScan();
                boolean noCredit = false;
                // noCredit means the credit cannot cover even the cheapest copy. For example, a
                // credit of 5 against a minimum price of 10 sets it, while a credit of 10 does
                // not.
                if (gpUser.getUserCredit() < copy.getMinCopyPrice())
                {
                    noCredit = true;
                }
                //update UserMfpFunction permission

                MfpFunctionPermissions mfpPermission = new MfpFunctionPermissions();
                HashMap<CopierColorModePermission, Boolean> hmCopyColor = new HashMap<CopierColorModePermission, Boolean>();
                HashMap<PrinterColorModePermission, Boolean> hmPrintColor = new HashMap<PrinterColorModePermission, Boolean>();

                // Functions are cut only when the user is both limited and out of credit. An
                // unlimited user with no credit still takes the per-access branch below.
                if (noCredit && isLimited) {
                    // With free scanning, scan follows the user's scan access, while copy (every
                    // copy color mode), fax and document server are switched off.
                    if (freeScan) {
                        // enable only scan
                        if (gpUser.isAccessScan()) {
                            Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
                            mfpPermission
                                    .setScannerPermission(ScannerPermission.ALL);
                        } else {
                            Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
                            mfpPermission
                                    .setScannerPermission(ScannerPermission.NONE);
                        }
                        Logs.info(
                                className,
                                "fireCopySessionEvent",
                                "CopyPermission - FaxPermission - DocumentServerPermission - none");
                        mfpPermission.setCopierPermission(CopierPermission.NONE);
                        hmCopyColor.put(CopierColorModePermission.MONOCHRO, false);
                        hmCopyColor.put(CopierColorModePermission.FULLCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.AUTOCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.SINGLECOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.TWOCOLOR, false);
                        mfpPermission.setFaxPermission(FaxPermission.NONE);
                        mfpPermission
                                .setDocServerPermission(DocumentServerPermission.NONE);
                    } else {
                        // all disabled
                        Logs.info(
                                className,
                                "fireCopySessionEvent",
                                "CopyPermission - FaxPermission - DocumentServerPermission - ScannerPermission - none");
                        mfpPermission.setCopierPermission(CopierPermission.NONE);
                        hmCopyColor.put(CopierColorModePermission.MONOCHRO, false);
                        hmCopyColor.put(CopierColorModePermission.FULLCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.AUTOCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.SINGLECOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.TWOCOLOR, false);
                        mfpPermission.setFaxPermission(FaxPermission.NONE);
                        mfpPermission.setScannerPermission(ScannerPermission.NONE);
                        mfpPermission
                                .setDocServerPermission(DocumentServerPermission.NONE);
                    }

                } else {
                    // With credit, or with no limit, each function follows the user's own access
                    // flags. Copy access also grants the document server, and color copy access
                    // chooses between all copy color modes and monochrome only.
                    if (gpUser.isAccessCopy()) {
                        // all copy enable
                        if (gpUser.isAccessCopyColor()) {
                            Logs.info(className, "fireCopySessionEvent", "CopyPermission - ALL");
                            mfpPermission.setCopierPermission(CopierPermission.ALL);
                            hmCopyColor.put(CopierColorModePermission.MONOCHRO, true);
                            hmCopyColor.put(CopierColorModePermission.FULLCOLOR, true);
                            hmCopyColor.put(CopierColorModePermission.AUTOCOLOR, true);
                            hmCopyColor.put(CopierColorModePermission.SINGLECOLOR, true);
                            hmCopyColor.put(CopierColorModePermission.TWOCOLOR, true);
                        } else {
                            Logs.info(className, "fireCopySessionEvent", "CopyPermission - MONOCHRO_COPY");
                            mfpPermission.setCopierPermission(CopierPermission.MONOCHRO);
                            hmCopyColor.put(CopierColorModePermission.MONOCHRO, true);
                            hmCopyColor.put(CopierColorModePermission.FULLCOLOR, false);
                            hmCopyColor.put(CopierColorModePermission.AUTOCOLOR, false);
                            hmCopyColor.put(CopierColorModePermission.SINGLECOLOR, false);
                            hmCopyColor.put(CopierColorModePermission.TWOCOLOR, false);
                        }
                        // docserver permission
                        Logs.info(className, "fireCopySessionEvent", "DocServerPermission - all");
                        mfpPermission
                                .setDocServerPermission(DocumentServerPermission.ALL);
                    } else {
                        // all is disabled
                        Logs.info(className, "fireCopySessionEvent", "CopyPermission - none");
                        Logs.info(className, "fireCopySessionEvent", "DocServerPermission - none");
                        hmCopyColor.put(CopierColorModePermission.MONOCHRO, false);
                        hmCopyColor.put(CopierColorModePermission.FULLCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.AUTOCOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.SINGLECOLOR, false);
                        hmCopyColor.put(CopierColorModePermission.TWOCOLOR, false);
                        mfpPermission.setCopierPermission(CopierPermission.NONE);
                        mfpPermission
                                .setDocServerPermission(DocumentServerPermission.NONE);
                    }
                    if (gpUser.isAccessFax()) {
                        Logs.info(className, "fireCopySessionEvent", "FaxPermission - all");
                        mfpPermission.setFaxPermission(FaxPermission.ALL);
                    } else {
                        Logs.info(className, "fireCopySessionEvent", "FaxPermission - none");
                        mfpPermission.setFaxPermission(FaxPermission.NONE);
                    }
                    if (gpUser.isAccessScan()) {
                        Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
                        mfpPermission.setScannerPermission(ScannerPermission.ALL);
                    } else {
                        Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
                        mfpPermission
                                .setScannerPermission(ScannerPermission.NONE);
                    }
                }
                // printer permission is always granted
                Logs.info(className, "fireCopySessionEvent", "PrinterPermission - BrowserPermission - all");
                hmPrintColor.put(PrinterColorModePermission.MONOCHRO, true);
                hmPrintColor.put(PrinterColorModePermission.FULLCOLOR, true);
                hmPrintColor.put(PrinterColorModePermission.TWOCOLOR, true);
                mfpPermission.setPrinterPermission(PrinterPermission.ALL);

                // sdkj permission
                HashMap<String, SdkjApplicationPermission> hmSDKj = new HashMap<String, SdkjApplicationPermission>();
                // Every application id in the device parameters gets full permission, whatever the
                // user's credit.
                for (String id : devParam.getSdkjList()) {
                    hmSDKj.put(id, SdkjApplicationPermission.ALL);
                }
                mfpPermission.setSdkjAppPermissions(hmSDKj);

                mfpPermission.setCopierColorModePermission(hmCopyColor);
                mfpPermission.setPrinterColorModePermission(hmPrintColor);
                // The finished permission set, with both color maps attached just above, replaces
                // the user's permissions in GpUser.
                gpUser.setMfpFunctionPermissions(mfpPermission);
                Logs.info(className, "fireCopySessionEvent","------- End of access information operation -------");
				// ------- Operand access information END -------

			} else {
				Logs.error(className, "fireCopySessionEvent", "ret_code: " + parameters.get("ret_code"));
			}
		}
		// The login broadcast goes out whether or not the reply was OK. It is registered on the
		// application context, so its receiver does not depend on this activity, which may already
		// have called finish.
		sendIntent( getApplicationContext() );
	}

	/**
	 * Fire acc_codes web service event
	 * 
	 * @param retCode
	 * @param parameters
	 */
	private void fireAccCodesEvent(int retCode, final Map parameters) {

		// Only an OK reply changes data. The acc_codes text goes to AccCenter, and the screen
		// restarts so onCreate rebuilds the list and label from it.
		if (retCode == JSONReturnCode.OK.getValue()) {
			
			final DataAccessCenter dac = DataAccessCenter.getInstance();
			final AccCenter accCenter = dac.getAccCenter();
			
			Logs.info(className, "fireAccCodesEvent", "return code OK");
			if (null != parameters) {
				Logs.info(className, "fireAccCodesEvent", "map not null");
				accCenter.getAccDataFromCocad(parameters.get("acc_codes")
						.toString());

                Logs.info( className, "fireAccCodesEvent", "reload UI" );
                reloadUI();
			}
		} else {
			Logs.error(className, "fireAccCodesEvent", "ret_code: "
					+ parameters.get("ret_code"));
		}

	}

	/**
	 * Sends a request to log in on the MFP by sending parameters via Intent
	 *
	 */
	private void sendIntent(final Context context) {

		// Passes the device's login answer back into the app. It is created first so the receiver
		// below can forward to it.
		final LoginRequestCommand.ResultReceiver resultReceiver = new LoginResultReceiver(context);

		IntentFilter intentFilter = new IntentFilter("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN");

		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// An answer without a RESULT extra counts as a failed login.
				boolean result = intent.getBooleanExtra("RESULT", false);
				resultReceiver.onReceiveResult(result);
				// unregister from the context it was registered on
				context.unregisterReceiver( this );
			}
		};

		// The receiver is registered before the request is sent, so an early answer is not missed.
		// It accepts the answer only from senders holding the event permission.
		context.registerReceiver(broadcastReceiver, intentFilter, "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION", null);

		DataAccessCenter dac = DataAccessCenter.getInstance();
		GpUser gpUser = dac.getGpUser();

		// The request carries the user's name and password as extras, and it reaches only
		// receivers holding the command permission.
		Intent intent = new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
		intent.putExtra("USER_ID", gpUser.getUsername());
		intent.putExtra("PASSWORD", gpUser.getPassword());

		Logs.info(className, "sendIntent", "user_ID: " + gpUser.getUsername());
		Logs.info(className, "sendIntent", "pwd: hidden for security ");
		Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");

		context.sendBroadcast(intent, "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION");
	}

	private void reloadUI() {
		DataAccessCenter.getInstance().getAccCenter();
		Logs.info( className, "reloadUI", "finish activity and start new one" );

        // Restarts this screen with its own launch intent and no animation, so onCreate runs again
        // against AccCenter's refreshed data. finish comes before startActivity so the old
        // instance closes as the new one starts.
        Intent intent = getIntent();
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        finish();
        startActivity( intent );
    }
}
