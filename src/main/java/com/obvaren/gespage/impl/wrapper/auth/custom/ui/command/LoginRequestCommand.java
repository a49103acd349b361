/*
 * Logs a user in on two levels: first against the web service, then on the device through a custom
 * UI login broadcast. execute hands control to an inner handler that copies the input into the
 * shared GpUser and starts an asynchronous authentication. That handler's fireEvent receives every
 * server reply and routes it. A successful authentication leads to an accounting-code request, a
 * copy-session request, or both. The copy-session reply computes device function permissions. Each
 * path ends in sendIntent, which broadcasts the device login and relays the device's answer to the
 * optional ResultReceiver.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.command.ExternalAuthResponseCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.DocumentServerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.FaxPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.ScannerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.SdkjApplicationPermission;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Authenticates the user against the Gespage server, then forwards the
 * credentials to the device as a custom UI login request.
 */
public class LoginRequestCommand implements SsdkCommand {

    /**
     * Permission required for the login request broadcast sent to the device.
     */
    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    /**
     * Permission required for the device's system event broadcasts.
     */
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
    /**
     * Credentials and login options for this attempt. They are read when authentication starts and
     * again later in reply callbacks, for the login type and the password check.
     */
    private final LoginRequestInput mInput;
    /**
     * May be null. Then sendIntent registers no listener and the device's login result is not
     * reported to anyone.
     */
    private final ResultReceiver mResultReceiver;
    /**
     * Simple class name used as the log tag, made by cutting the full name after its last dot. For
     * example, "a.b.LoginRequestCommand" becomes "LoginRequestCommand".
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);


    /**
     * Only stores the arguments. No server or device call happens until execute.
     */
    public LoginRequestCommand(final LoginRequestInput input,
                               final ResultReceiver receiver) {
        mInput = input;
        mResultReceiver = receiver;
    }


    /**
     * Starts authentication and returns at once. The device login is broadcast later, from
     * whichever server reply ends the chain, on the handler's callbacks.
     */
    @Override
    public void execute(final Context context) {

        final LoginGespageHandler loginGespageHandler = new LoginGespageHandler();
        loginGespageHandler.execute(context);
    }

    /**
     * Broadcasts the login request to the device and, if a receiver is set,
     * reports the device's login result to it.
     */
    private void sendIntent(final Context context) {

        // The listener is registered before the request is broadcast, so a fast device reply
        // cannot arrive while nothing is listening yet.
        if (mResultReceiver != null) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context receiverContext, final Intent intent) {
                    // A reply without a RESULT extra is treated as a failed login.
                    final boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                    mResultReceiver.onReceiveResult(isSuccess);
                    // Unregisters itself after the first reply, so each sendIntent call delivers
                    // at most one result to the receiver.
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN"),
                    EVENT_PERMISSION, null);
        }
        // Credentials are read from the shared GpUser, not from mInput. After a card or keypad_p
        // login, the username is the one the server returned in fireAuthenticationEvent.
        final GpUser user = DataAccessCenter.getInstance().getGpUser();
        final Intent intent = new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
        intent.putExtra("USER_ID", user.getUsername());
        intent.putExtra("PASSWORD", user.getPassword());

        Logs.info(className, "sendIntent", "user_ID: " + user.getUsername());
        Logs.info(className, "sendIntent", "pwd: hidden for security ");
        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent, CMD_PERMISSION);
    }

    /**
     * Web-service callback for one login attempt. It keeps the context given to execute, because
     * every later reply needs it to send broadcasts, read string resources and start activities.
     */
    private class LoginGespageHandler implements ICocadWebService {

        /**
         * Set only in execute. Any callback that runs before execute would find it null.
         */
        private Context mContext;


        public void execute(final Context context) {
            mContext = context;
            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            final CocadClientService cocadService = dataAccessCenter.getCocadClientService();
            final SrvParam srvParam = dataAccessCenter.getSrvParam();
            final GpUser gpUser = dataAccessCenter.getGpUser();

            // typeCard must not be null, because equals is called on it directly.
            final String typeCard = srvParam.getTypeCard();
            // The shared user object is overwritten with this attempt's input, so a previous
            // user's username, password and card ID do not carry over.
            gpUser.setUsername(mInput.getUserId());
            gpUser.setPassword(mInput.getPassword());
            gpUser.setCardID(mInput.getCardId());
            // For "card_n" card types, the entered password is also stored as the PIN.
            if (typeCard.equals("card_n")) {
                gpUser.setPin(mInput.getPassword());
            }

            // The reply to either call arrives in fireEvent with the AUTHENTICATION event, which
            // continues the chain in fireAuthenticationEvent.
            if (mInput.isPublic()) {
                cocadService.authenticateByPublic(this);
            } else {
                cocadService.authenticate(gpUser.isConnectingByCard(), mInput.getLoginType(), this);
            }

            // The waiting screen is requested right after the asynchronous call is issued, so it
            // shows while the server reply is pending.
            final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            intent.putExtra("SCREEN_KIND", ScreenKind.WAITING);
            Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.WAITING.toString());
            mContext.sendBroadcast(intent);

        }

        /**
         * event listener
         */
        @Override
        public void fireEvent(final CocadWebServiceName event, final Map map) {

            // Single entry point for all replies started by this handler: authentication, copy
            // session and accounting codes. The event value decides which step comes next.
            Logs.info(className, "fireEvent", "event: " + event + " map: " + map);

            if (map != null) {
                // ret_code must be present as a numeric string, or parseInt throws here. The value
                // is used only for logging, and each handler parses it again.
                final int iRetCode = Integer.parseInt((String) map.get("ret_code"));

                if (event == CocadWebServiceName.AUTHENTICATION) {
                    Logs.info(className, "authentication", "authentication fired, return code: " + iRetCode);
                    fireAuthenticationEvent(map);
                } else if (event == CocadWebServiceName.COPY_SESSION) {
                    Logs.info(className, "copy_session", "copy_session fired, return code: " + iRetCode);
                    fireCopySessionEvent(map);
                } else if (event == CocadWebServiceName.ACC_CODES) {
                    Logs.info(className, "acc_codes", "acc_codes fired, return code: " + iRetCode);
                    fireAccCodesEvent(map);
                }
            } else {
                // A null map ends the attempt without a device login. Instead, a failed
                // external-auth response is sent for the current request id.
                Logs.info(className, "fireEvent", "Show Error Screen");

                final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
                final GpUser gpUser = dataAccessCenter.getGpUser();


                Logs.info(className, "fireEvent", "ExtLoginResponse with parameters at null");
                // Only the request id and the false success flag are set. All other response
                // fields stay null.
                final ExtLoginResponse response = new ExtLoginResponse(gpUser.getReqId(), false, null, null, null, null, null, null);
                final ExternalAuthResponseCommand command = new ExternalAuthResponseCommand(response);

                command.execute(mContext);
            }
        }

        /**
         * authentication event
         */
        private void fireAuthenticationEvent(final Map map) {

            // Handles the AUTHENTICATION reply. On success it fills the shared GpUser from the
            // reply and chains to the next server call. On failure it chooses an error text and
            // may still broadcast the device login.
            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            final ErrorManager myErrorManager = ErrorManager.getInstance();
            final GpUser gpUser = dataAccessCenter.getGpUser();
            final SrvParam srvParam = dataAccessCenter.getSrvParam();


            if (map != null) {
                Logs.info(className, "fireAuthenticationEvent", "map is not null");
                final int iRetCode = Integer.parseInt((String) map.get("ret_code"));
                // Cleared only when the self-association screen is shown. That case skips the
                // disconnect, the card reset and the device login.
                boolean fireNext = true;
                if (JSONReturnCode.OK.getValue() == iRetCode) {
                    Logs.info(className, "fireAuthenticationEvent", "iRetCode is ok: " + iRetCode);
                    if (gpUser.isConnectingByCard()) {
                        // In a card login, the card input flow is told that authentication
                        // succeeded.
                        final Intent intent = new Intent("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND");
                        intent.putExtra("RESULT", true);
                        Logs.info(className, "fireAuthenticationEvent", "send(" + intent.getAction() + ")");
                        mContext.sendBroadcast(intent);
                    }

                    final CocadClientService cocadService = dataAccessCenter.getCocadClientService();
                    final JobCenter jobCenter = dataAccessCenter.getJobCenter();


                    try {
                        // A missing or non-numeric job_pending is only logged, and the pending
                        // count keeps its previous value.
                        jobCenter.setJobPendingNumber(Integer.parseInt((String) map.get("job_pending")));
                    } catch (final NumberFormatException e) {
                        Logs.error(className, "fireAuthenticationEvent", "NumberFormatException: " + e.getMessage());
                    } catch (final NullPointerException e) {
                        Logs.error(className, "fireAuthenticationEvent", "NullPointerException: " + e.getMessage());
                    }
                    jobCenter.setJobPendingPrice((String) map.get("job_pending_price"));
                    gpUser.setUserCredit((String) map.get("user_credit"));

                    // A blank or missing email is replaced by a fixed default address, so the user
                    // always has a non-blank email.
                    if (StringUtils.isNotBlank((String) map.get("email"))) {
                        gpUser.setEmail((String) map.get("email"));

                    } else {
                        gpUser.setEmail("unknow@domain.com");
                    }
                    gpUser.setUserToken((String) map.get("user_token"));
                    gpUser.setDisplayName((String) map.get("display_name"));
                    gpUser.setLimited(UtilsString.isTrue((String) map.get("limited")));
                    gpUser.setIsAccActive(UtilsString.isTrue((String) map.get("acc_active")));
                    gpUser.setIsAccPrint(UtilsString.isTrue((String) map.get("acc_print")));
                    gpUser.setHasSubCode(UtilsString.isTrue((String) map.get("acc_subcode")));
                    gpUser.setAccLast((String) map.get("acc_last"));
                    gpUser.setConnected(true);
                    // For "keypad_p" and card logins, the server's user_id replaces the value
                    // stored from the input. This is the name the device login in sendIntent will
                    // send.
                    if ("keypad_p".equals(mInput.getLoginType()) || (gpUser.isConnectingByCard())) {
                        gpUser.setUsername((String) map.get("user_id"));
                    }
                    Logs.info(className, "fireAuthenticationEvent", "user.Connected: " + gpUser.isConnected());
                    // With accounting active, codes are fetched first and the copy session is
                    // opened later from movingForwardToAnotherScreen. Otherwise the copy session
                    // opens directly. Each reply comes back through fireEvent.
                    if (gpUser.isIsAccActive()) {
                        cocadService.getAccCodes(0, 0, "", "", this);
                    } else {
                        cocadService.openCopySession(this);
                    }

                } else {
                    // In a card login, the card input flow is told that authentication failed.
                    if (gpUser.isConnectingByCard()) {
                        final Intent intent = new Intent(
                                "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND");
                        intent.putExtra("RESULT", false);
                        Logs.info(className, "fireAuthenticationEvent", "send(" + intent.getAction() + ")");
                        mContext.sendBroadcast(intent);
                    }

                    // The error text is chosen by return code. Unauthorized, timeout and invalid
                    // device token take priority. After that, the text depends on whether the
                    // login was by card and on the login or card type.
                    if (JSONReturnCode.UNAUTHORIZED.getValue() == iRetCode) {
                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.no_access_printer));
                    } else if (JSONReturnCode.GATEWAY_TIMEOUT.getValue() == iRetCode) {
                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
                    } else if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == iRetCode) {
                        // Besides the message, the terminal is marked as having neither valid
                        // credentials nor a valid licence.
                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.invalid_token_at_loggin));
                        final ETerminalSystem terminalSystem = ETerminalSystem.getInstance();
                        terminalSystem.setHasValidCredential(false);
                        terminalSystem.setHasValidLicence(false);
                    } else {
                        if (!gpUser.isConnectingByCard()) {
                            // For keyboard logins the message follows the login type. "keypad_u"
                            // and "keypad_p" have their own texts, and every other type gets the
                            // user/password text.
                            if ("keypad_u".equals(mInput.getLoginType())) {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginUError));
                            } else if ("keypad_p".equals(mInput.getLoginType())) {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginKPError));
                            } else {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginUPError));
                            }
                        } else {
                            if (JSONReturnCode.AUTHENTICATION_FAILED.getValue() == iRetCode) {
                                // If self-association is enabled (any value but "none"), an
                                // unknown card leads to the association screen instead of an error
                                // message.
                                if (!"none".equals(srvParam.getSelfAssociation())) {
                                    final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
                                    intent.putExtra("SCREEN_KIND", ScreenKind.ASSOCIATION);
                                    Logs.info(className, "fireAuthenticationEvent", "send (" + intent.getAction() + ") kind: " + ScreenKind.ASSOCIATION.toString());
                                    mContext.sendBroadcast(intent);
                                    fireNext = false;
                                } else {
                                    // Without self-association, the message follows the card type:
                                    // "card_n", then "card_p", then a general card message.
                                    if ("card_n".equals(srvParam.getTypeCard())) {
                                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginNError));
                                    } else if ("card_p".equals(srvParam.getTypeCard())) {
                                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginPError));
                                    } else {
                                        myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginCError));
                                    }
                                }
                            } else if (JSONReturnCode.MISSING_PIN.getValue() == iRetCode) {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.pinMissingError));
                            } else if (JSONReturnCode.WRONG_PWD_CARD_P.getValue() == iRetCode) {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginPError));
                            } else if (JSONReturnCode.WRONG_PIN_CARD_N.getValue() == iRetCode) {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginNError));
                            } else {
                                myErrorManager.setErrorText(mContext.getResources().getString(R.string.loginCError));
                            }
                        }
                    }
                    if (fireNext) {
                        // The user is marked disconnected, but sendIntent below still broadcasts
                        // the device login with the credentials stored in GpUser.
                        gpUser.setConnected(false);
                        // The card is kept only when the server asks a card read for its PIN or password.
                        if (!mInput.getPassword().isEmpty() || (JSONReturnCode.MISSING_PIN.getValue() != iRetCode
                                && JSONReturnCode.WRONG_PWD_CARD_P.getValue() != iRetCode)) {
                            // Example: with an empty password and MISSING_PIN, the condition is
                            // false and the card ID stays. With password "1234" and the same code,
                            // the card ID is cleared. Any other code always clears it.
                            gpUser.setCardID("");
                        }
                        sendIntent(mContext);
                    }
                }
            } else {
                // This branch is reached only when this method is called directly with null.
                // fireEvent itself never passes a null map here.
                sendIntent(mContext);
            }
        }

        /**
         * Handles the COPY_SESSION reply. On success it marks the session open, loads prices and
         * access flags, and builds the function permissions stored on GpUser. In every case it
         * finishes with the device login.
         */
        private void fireCopySessionEvent(final Map map) {

            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            dataAccessCenter.getCocadClientService();
            dataAccessCenter.getJobCenter();

            final DevParam devParam = dataAccessCenter.getDevParam();
            final Copy copy = dataAccessCenter.getCopy();
            final GpUser gpUser = dataAccessCenter.getGpUser();

            if (map != null) {

                // On a non-OK code the permissions are not rebuilt. The device login below still
                // runs with whatever permissions GpUser already held.
                final int iRetCode = Integer.parseInt((String) map.get("ret_code"));
                if (JSONReturnCode.OK.getValue() == iRetCode) {
                    copy.setCopySessionOpened(true);

                    try {
                        // A missing or non-numeric push_delay is logged and leaves the delay
                        // unchanged.
                        copy.setDelay(Integer.parseInt((String) map.get("push_delay")));
                    } catch (final NumberFormatException e) {
                        Logs.error(className, "fireCopySessionEvent", "NumberFormatException: " + e.getMessage());
                    } catch (final NullPointerException e) {
                        Logs.error(className, "fireCopySessionEvent", "NullPointerException: " + e.getMessage());
                    }

                    // A prices entry must be present, or toString throws.
                    copy.parseJSON(map.get("prices").toString());
                    if (gpUser.isIsAccActive() || gpUser.isIsAccPrint()) {
                        // The account credit is taken from this reply only when accounting or
                        // print accounting is active.
                        gpUser.setAccCredit((String) map.get("user_credit"));
                    }

                    Logs.info(className, "fireCopySessionEvent", "------- Operand access information -------");
                    // setAccess must run before the isAccess* checks below, which rely on it.
                    copy.setAccess();

                    final boolean limited = gpUser.isLimited();
                    final boolean freeScan = copy.isFreeScan();
                    // Example: a credit of 0.05 against a minimum copy price of 0.10 is too low.
                    // Only if the user is also limited are copy, fax and document server denied.
                    final boolean creditTooLow = gpUser.getUserCredit() < copy.getMinCopyPrice();

                    final MfpFunctionPermissions mfpFunctionPermissions = new MfpFunctionPermissions();
                    final HashMap<CopierColorModePermission, Boolean> copierColorModeMap = new HashMap<CopierColorModePermission, Boolean>();
                    final HashMap<PrinterColorModePermission, Boolean> printerColorModeMap = new HashMap<PrinterColorModePermission, Boolean>();


                    // Limited users without enough credit lose copy, fax and document server.
                    // Scanning stays open only when scanning is free and the user has scan access.
                    if ((creditTooLow) && (limited)) {
                        if (freeScan) {
                            if (gpUser.isAccessScan()) {
                                Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
                                mfpFunctionPermissions.setScannerPermission(ScannerPermission.ALL);
                            } else {
                                Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
                                mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
                            }
                            Logs.info(className, "fireCopySessionEvent", "CopyPermission - FaxPermission - DocumentServerPermission - none");
                            mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
                            copierColorModeMap.put(CopierColorModePermission.MONOCHRO, false);
                            copierColorModeMap.put(CopierColorModePermission.FULLCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.AUTOCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.SINGLECOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.TWOCOLOR, false);
                            mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
                            mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);

                        } else {
                            Logs.info(className, "fireCopySessionEvent", "CopyPermission - FaxPermission - DocumentServerPermission - ScannerPermission - none");
                            mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
                            copierColorModeMap.put(CopierColorModePermission.MONOCHRO, false);
                            copierColorModeMap.put(CopierColorModePermission.FULLCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.AUTOCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.SINGLECOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.TWOCOLOR, false);
                            mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
                            mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
                            mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);

                        }
                    } else {
                        // Enough credit or no limit: each function follows the user's own access
                        // flags. Document server access goes together with copy access.
                        if (gpUser.isAccessCopy()) {
                            // Colour access grants all five copier colour modes. Without it, only
                            // monochrome is allowed.
                            if (gpUser.isAccessCopyColor()) {
                                Logs.info(className, "fireCopySessionEvent", "CopyPermission - ALL");
                                mfpFunctionPermissions.setCopierPermission(CopierPermission.ALL);
                                copierColorModeMap.put(CopierColorModePermission.MONOCHRO, true);
                                copierColorModeMap.put(CopierColorModePermission.FULLCOLOR, true);
                                copierColorModeMap.put(CopierColorModePermission.AUTOCOLOR, true);
                                copierColorModeMap.put(CopierColorModePermission.SINGLECOLOR, true);
                                copierColorModeMap.put(CopierColorModePermission.TWOCOLOR, true);
                            } else {
                                Logs.info(className, "fireCopySessionEvent", "CopyPermission - MONOCHRO_COPY");
                                mfpFunctionPermissions.setCopierPermission(CopierPermission.MONOCHRO);
                                copierColorModeMap.put(CopierColorModePermission.MONOCHRO, true);
                                copierColorModeMap.put(CopierColorModePermission.FULLCOLOR, false);
                                copierColorModeMap.put(CopierColorModePermission.AUTOCOLOR, false);
                                copierColorModeMap.put(CopierColorModePermission.SINGLECOLOR, false);
                                copierColorModeMap.put(CopierColorModePermission.TWOCOLOR, false);
                            }
                            Logs.info(className, "fireCopySessionEvent", "DocServerPermission - all");
                            mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.ALL);
                        } else {
                            Logs.info(className, "fireCopySessionEvent", "CopyPermission - none");
                            Logs.info(className, "fireCopySessionEvent", "DocServerPermission - none");
                            copierColorModeMap.put(CopierColorModePermission.MONOCHRO, false);
                            copierColorModeMap.put(CopierColorModePermission.FULLCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.AUTOCOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.SINGLECOLOR, false);
                            copierColorModeMap.put(CopierColorModePermission.TWOCOLOR, false);
                            mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
                            mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);
                        }

                        if (gpUser.isAccessFax()) {
                            Logs.info(className, "fireCopySessionEvent", "FaxPermission - all");
                            mfpFunctionPermissions.setFaxPermission(FaxPermission.ALL);
                        } else {
                            Logs.info(className, "fireCopySessionEvent", "FaxPermission - none");
                            mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
                        }

                        if (gpUser.isAccessScan()) {
                            Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
                            mfpFunctionPermissions.setScannerPermission(ScannerPermission.ALL);
                        } else {
                            Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
                            mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
                        }
                    }

                    // Printing and all three printer colour modes are granted to every user,
                    // whatever the credit or access flags.
                    Logs.info(className, "fireCopySessionEvent", "PrinterPermission - BrowserPermission - all");
                    printerColorModeMap.put(PrinterColorModePermission.MONOCHRO, true);
                    printerColorModeMap.put(PrinterColorModePermission.FULLCOLOR, true);
                    printerColorModeMap.put(PrinterColorModePermission.TWOCOLOR, true);
                    mfpFunctionPermissions.setPrinterPermission(PrinterPermission.ALL);

                    final HashMap<String, SdkjApplicationPermission> sdkjAppPermissionMap = new HashMap<String, SdkjApplicationPermission>();

                    // Every application listed in the device parameters gets full permission, so
                    // the list alone decides which of these applications are opened up.
                    for (final String appName : devParam.getSdkjList()) {
                        sdkjAppPermissionMap.put(appName, SdkjApplicationPermission.ALL);
                    }

                    mfpFunctionPermissions.setSdkjAppPermissions(sdkjAppPermissionMap);
                    mfpFunctionPermissions.setCopierColorModePermission(copierColorModeMap);
                    mfpFunctionPermissions.setPrinterColorModePermission(printerColorModeMap);

                    // Stored on GpUser before sendIntent runs, so the permissions are already in
                    // place when the device login is broadcast.
                    gpUser.setMfpFunctionPermissions(mfpFunctionPermissions);
                    Logs.info(className, "fireCopySessionEvent", "------- End of access information operation -------");

                } else {
                    Logs.error(className, "fireCopySessionEvent", "ret_code: " + map.get("ret_code"));
                }
            }

            // Runs whether the reply was OK, an error or null, so the device login is always
            // attempted after a copy-session reply.
            sendIntent(mContext);
        }

        /**
         * Handles the ACC_CODES reply. It loads the codes only on success, but always moves on to
         * the next screen with whatever codes the account center holds.
         */
        private void fireAccCodesEvent(final Map map) {
            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            final AccCenter myAccCenter = dataAccessCenter.getAccCenter();


            if (map != null) {
                final int iRetCode = Integer.parseInt((String) map.get("ret_code"));
                if (JSONReturnCode.OK.getValue() == iRetCode) {
                    // An acc_codes entry must be present on success, or toString throws.
                    myAccCenter.getAccDataFromCocad(map.get("acc_codes").toString());
                } else {
                    Logs.error(className, "fireAccCodesEvent", "ret_code: " + map.get("ret_code"));
                }
            }

            movingForwardToAnotherScreen(dataAccessCenter, myAccCenter);
        }

    /**
     * Picks the next step from the number of accounting activities. Its copy-session call sends
     * the reply back to this handler's fireEvent.
     */
    private void movingForwardToAnotherScreen(final DataAccessCenter dataAccessCenter, final AccCenter myAccCenter) {
            // Example: three activities open the billing code screen for a choice, and no device
            // login is sent from here. One activity is selected automatically. Zero leaves the
            // selection unchanged.
            if (myAccCenter.getActivities().size() > 1) {
                final Intent intent = new Intent(mContext, BillingCode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                if (myAccCenter.getActivities().size() == 1) {
                    myAccCenter.setSelectedAcc(myAccCenter.getActivities().get(0));
                }

                final Copy copy = dataAccessCenter.getCopy();
                // If the session is not yet open, opening it now leads to a COPY_SESSION reply and
                // then the device login. If it is already open, the pending job screen starts and
                // no login broadcast is sent from here.
                if (!copy.isCopySessionOpened()) {
                    dataAccessCenter.getCocadClientService().openCopySession(this);
                } else {
                    final Intent intent = new Intent(mContext, PendingJob.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Receives the device's answer to the login broadcast: true on success, and false on failure
     * or when the reply carries no result.
     */
    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }

}
