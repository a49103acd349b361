/*
 * Runs the device's startup handshake with the Cocad web service as one shared state machine,
 * where each request passes this object as the callback and each reply comes back through
 * fireEvent. The initial chain is credential, then startup, server parameters, device parameters,
 * a put of device parameters, and status, which ends by showing the login screen. A NOT_FOUND
 * credential reply can trigger a register request, whose success starts the credential check
 * again. Later status calls compare version strings and refetch only the server or device
 * parameters that changed. The boolean flags and the initial marker are shared across these
 * callbacks, and setmContext must be called before any reply arrives because the error branches
 * and broadcasts use mContext.
 */
package com.obvaren.gespage.impl.web.cocad;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.aaa.AAAManager;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.tools.UtilsMoney;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.LocaleManager;

import java.util.Map;

public class ETerminalSystem implements ICocadWebService {
    /**
     * Simple class name used as the log tag, taken as everything after the last dot; for example
     * "com.obvaren.gespage.impl.web.cocad.ETerminalSystem" gives "ETerminalSystem", and a name
     * with no dot is kept whole because lastIndexOf returns -1.
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Set by fireStatusEvent when the server reports a device-parameter version different from the
     * stored one; it asks for a device-parameter refetch and is cleared just before that refetch
     * is requested.
     */
    private boolean flagDevParams;

    /**
     * Counterpart of flagDevParams for the server-parameter version. When both flags are set,
     * fireStatusEvent handles this one first.
     */
    private boolean flagSrvParams;

    private boolean hasValidCredential;

    private boolean hasValidLicence;

    private boolean mfpAttached;

    private boolean registered;

    private Context mContext;

    private ErrorManager em = null;

    /**
     * Counter exposed through incrementAndGetNbOfFailures and resetNbOfFailures; a successful
     * credential reply resets it to zero.
     */
    private int nbOfFailures = 0;

    /**
     * True until the first status reply has been handled. While it is true, device parameters are
     * written back after they are fetched and a credential timeout broadcasts CANNOT_REACH_SERVER.
     * Afterwards, replies lead to the login screen or to targeted refetches, and clean() does not
     * reset it.
     */
    private boolean initial;

    /**
     * Private so that the holder class can create the only instance; every check flag starts
     * false, so anomalyDetected() is true until credentials succeed.
     */
    private ETerminalSystem() {
        this.setFlagDevParams(false);
        this.setFlagSrvParams(false);
        this.setHasValidCredential(false);
        this.setHasValidLicence(false);
        this.setMfpAttached(false);
        this.setRegistered(false);
        this.initial = true;
        em = ErrorManager.getInstance();
    }

    public void fixPortIfNecessary() {
        DataAccessCenter.getInstance().getCocadClientService().fixPortIfNecessary();
    }

    /**
     * Pre-increments and returns the new count, so the first failure returns 1.
     */
    public int incrementAndGetNbOfFailures() {
        this.nbOfFailures++;
        return this.nbOfFailures;
    }

    public void resetNbOfFailures() {
        this.nbOfFailures = 0;
    }

    /**
     * Lazy holder: the instance is built when getInstance first touches this class, and JVM class
     * initialisation ensures it is built once even if threads race.
     */
    private static class CheckingSystemHolder {
        private final static ETerminalSystem instance = new ETerminalSystem();
    }

    public static ETerminalSystem getInstance() {
        return CheckingSystemHolder.instance;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isFlagDevParams() {
        return this.flagDevParams;
    }

    public void setFlagDevParams(boolean flagDevParams) {
        this.flagDevParams = flagDevParams;
    }

    public boolean isFlagSrvParams() {
        return this.flagSrvParams;
    }

    public void setFlagSrvParams(boolean flagSrvParams) {
        this.flagSrvParams = flagSrvParams;
    }

    public boolean isHasValidCredential() {
        return this.hasValidCredential;
    }

    public void setHasValidCredential(boolean hasValidCredential) {
        this.hasValidCredential = hasValidCredential;
    }

    public boolean isHasValidLicence() {
        return this.hasValidLicence;
    }

    public void setHasValidLicence(boolean hasValidLicence) {
        this.hasValidLicence = hasValidLicence;
    }

    public boolean isMfpAttached() {
        return this.mfpAttached;
    }

    public void setMfpAttached(boolean mfpAttached) {
        this.mfpAttached = mfpAttached;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public void fireEvent(CocadWebServiceName cocadWebServiceName, Map map) {
        Logs.info(className, "fireEvent", "event: " + cocadWebServiceName + " map: " + map + " NE SUPPORTE PAS LES TOAST" );
        if (map != null) {

            final int iRetCode = Integer.parseInt((String) map.get("ret_code"));

            Logs.error(className, "fireEvent", " fireEvent(CocadWebServiceName event, Map map) { event =" + cocadWebServiceName + " code = " + iRetCode);

            if (cocadWebServiceName == CocadWebServiceName.CREDENTIALS) {
                Logs.info(className, "dev_token", "credential fired, return code: " + iRetCode);
                this.fireCredentialsEvent(iRetCode, map);
            } else if (cocadWebServiceName == CocadWebServiceName.GET_DEV_PARAMS) {
                Logs.info(className, "dev_params", "get_dev_params fired, return code: " + iRetCode);
                this.fireGetDevParamsEvent(iRetCode, map);
            } else if (cocadWebServiceName == CocadWebServiceName.PUT_DEV_PARAMS) {
                Logs.info(className, "dev_params", "put_dev_params fired, return code: " + iRetCode);
                this.firePutDevParamsEvent(iRetCode);
            } else if (cocadWebServiceName == CocadWebServiceName.REGISTER) {
                Logs.info(className, "register", "register fired, return code: " + iRetCode);
                this.fireRegisterEvent(iRetCode);
            } else if (cocadWebServiceName == CocadWebServiceName.SRV_PARAMS) {
                Logs.info(className, "srv_params", "srv_params fired, return code: " + iRetCode);
                this.fireSrvParamsEvent(iRetCode, map);
            } else if (cocadWebServiceName == CocadWebServiceName.STARTUP) {
                Logs.info(className, "startup", "startup fired, return code: " + iRetCode);
                this.fireStartupEvent(iRetCode);
            } else if (cocadWebServiceName == CocadWebServiceName.STATUS) {
                Logs.info(className, "status", "status fired, return code: " + iRetCode);
                this.fireStatusEvent(iRetCode, map);
            }
        } else {
            Logs.info(className, "fireEvent", "Show Error Screen");
        }
    }

    /**
     * Resets the six check flags but leaves initial and the failure counter untouched, so a
     * handshake started after this runs in its non-initial form.
     */
    public void clean() {
        Logs.info(className, "clean", "<--------- cleaning checking system value ---------");
        this.setFlagDevParams(false);
        this.setFlagSrvParams(false);
        this.setHasValidCredential(false);
        this.setHasValidLicence(false);
        this.setMfpAttached(false);
        this.setRegistered(false);
    }

    /**
     * @return true if anomaly detected
     */
    public boolean anomalyDetected() {
        // Only the credential, licence, attachment and registration flags count. The two refetch
        // flags are ignored, so this is true after clean() and right after construction.
        return !this.hasValidCredential ||
                  !this.hasValidLicence ||
                  !this.mfpAttached     ||
                  !this.registered;
    }

    /**
     * Re-enters the chain at the status step; once initial is false, its reply triggers the
     * refetch of any parameters whose version changed.
     */
    public void lifeCycleStatus() {
        this.status();
    }

    /**
     * Handles the credential reply. OK marks the device registered, licensed and credentialed,
     * stores the returned "dev" token and moves on to startup. Every other code except a timeout
     * during the initial run falls through to the LOGIN_FAILED screen request at the end. Codes
     * not listed here reach that request without setting error text or changing flags.
     */
    private void fireCredentialsEvent(int iRetCode, Map map) {
        Logs.error(className, "fireCredentialsEvent", "iRetCode=" + iRetCode);

        if (iRetCode == JSONReturnCode.OK.getValue()) {
            // set it to true in case this is the first call,
            // then we don't need to call a register
            Logs.error(className, "fireCredentialsEvent", " -  set it to true in case this is the first call, then we don't need to call a register");
            setRegistered(true);
            setHasValidLicence(true);
            setHasValidCredential(true);
            resetNbOfFailures();
            DataAccessCenter dac = DataAccessCenter.getInstance();
            dac.getDeviceParams().setDeviceToken((String) map.get("dev"));
            this.startup();
            return;
        } else if (iRetCode == JSONReturnCode.FORBIDDEN.getValue()) {
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
            em.setErrorText(mContext.getResources().getString(R.string.forbidden_error));

        } else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
            em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
        } else if (iRetCode == JSONReturnCode.UNAUTHORIZED.getValue()) {
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
            em.setErrorText(mContext.getResources().getString(R.string.unauthorized_error));
        } else if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
            // The server tells whether the device token must not be registered again
            this.registered = false;
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);

            // A missing "register_dev_token" key counts as false and leads to register(). A value
            // that is not a Boolean would throw ClassCastException at the cast.
            boolean registerFlag = false;
            if (map.containsKey("register_dev_token")){
                registerFlag = (Boolean) map.get("register_dev_token");
            };

            Logs.info(className, "fireCredentialsEvent", "registerFlag: " + registerFlag);

            // Register is requested only when the flag is false. In both cases execution continues
            // to the LOGIN_FAILED broadcast below, because only the OK branch and the
            // initial-timeout branch return early.
            if (!registerFlag){
                register();
            }else{
                Logs.info(className, "fireCredentialsEvent", "Show Error Screen");
            }
        } else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
            Logs.info(className, "fireCredentialsEvent", "GETEWAY_TIMEOUT");
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
            // During the initial run a timeout sends only the CANNOT_REACH_SERVER broadcast and
            // returns. Later timeouts clear the two flags and continue to the LOGIN_FAILED
            // request.
            if (initial) {
                Logs.info(className, "fireCredentialsEvent", "send intent: CANNOT_REACH_SERVER");
                Intent i = new Intent();
                i.setAction("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER");
                mContext.sendBroadcast(i);
                return;
            }
        }
        // Common tail for the failure paths: asks the app to show the LOGIN_FAILED screen, which
        // also displays the error text stored in ErrorManager above.
        Logs.error(className, "fireCredentialsEvent", " -   request for showing a screen - this isn't a login failed but the login screen can handle that error too.");
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
        Logs.info(className, "onReceive",
                "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
        mContext.sendBroadcast(intent);

    }

    /**
     * Handles the device-parameter reply. On OK it stores the version and properties, optionally
     * applies the locale and starts AAA, then either writes the parameters back during the initial
     * run or shows the login screen. Any other code sets error text where it is known and requests
     * the LOGIN_FAILED screen.
     */
    private void fireGetDevParamsEvent(int iRetCode, Map map) {
        Logs.error(className, "fireGetDevParamsEvent", "iRetCode=" + iRetCode);
        if (iRetCode == JSONReturnCode.OK.getValue()) {
            DataAccessCenter dac = DataAccessCenter.getInstance();
            DevParam devParam = dac.getDevParam();

            devParam.setDev_params_vs((String) map.get("dev_params_vs"));
            if(map.get("props") != null){
                devParam.parseDevProps(map.get("props").toString());
            }else{
                Logs.debug(this.className, "fireGetDevParamsEvent", "There is no props");
            }

            // A forced locale uses the locale stored by fireSrvParamsEvent, which runs before this
            // step in the chain; a null or empty locale leaves resources unchanged.
            if(devParam.isForcedLocale()){
                SrvParam srvParam = dac.getSrvParam();
                if (!UtilsString.isNullOrEmpty(srvParam.getLocale())) {
                    LocaleManager.updateResources(mContext.getApplicationContext(), srvParam.getLocale());
                }
            }

            // AAAManager needs the application context before startService, so setContext comes
            // first.
            if (devParam.isAaaActivated()) {
                AAAManager.getInstance().setContext(mContext.getApplicationContext());
                AAAManager.getInstance().startService();
            }

            // Only this branch calls putDevParams, so that request is always made with initial
            // true.
            if (initial) {
                putDevParams();
            } else {
                goToLoginRootScreen("fireGetDevParamsEvent");
            }
            return;

        } else if ( iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
        } else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
            // An invalid token also clears the licence and credential flags, so anomalyDetected()
            // reports it; the NOT_FOUND, server-error and timeout branches leave the flags as they
            // are.
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
        } else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.server_error));
        } else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
        }

        Logs.info(className, "fireGetDevParamsEvent", "Show Error Screen");
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
        Logs.info(className, "onReceive",
                "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
        mContext.sendBroadcast(intent);
    }

    /**
     * Handles the reply to the device-parameter write. OK moves on to status, which ends the
     * initial chain; other codes set error text where known and request the LOGIN_FAILED screen.
     */
    private void firePutDevParamsEvent(int iRetCode) {
        Logs.error(className, "firePutDevParamsEvent", "iRetCode=" + iRetCode);
        if (iRetCode == JSONReturnCode.OK.getValue()) {
            Logs.info(className, "firePutDevParamsEvent", "DfirePutDevParamsEvento -> calling status ");
            this.status();
            return;
        } else if ( iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
        } else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
            this.setHasValidLicence(false);
            this.setHasValidCredential(false);
        } else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.server_error));
        } else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
            em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
        }
        Logs.info(className, "firePutDevParamsEvent", "Show Error Screen");
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
        Logs.info(className, "onReceive",
                "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
        mContext.sendBroadcast(intent);
    }

    /**
     * Handles the registration reply. Success marks the device registered, logs the four check
     * flags and restarts the chain with a new credential request. Failure only clears registered
     * and logs, without any screen broadcast.
     */
    private void fireRegisterEvent(int iRetCode) {

        if (iRetCode == JSONReturnCode.OK.getValue()) {
            this.registered = true;

            Logs.info(this.getClass().getSimpleName(), "fireRegisterEvent", "hasValidCredential=" +
                    this.isHasValidCredential());
            Logs.info(this.getClass().getSimpleName(), "fireRegisterEvent", "hasValidLicence="
                    + this.isHasValidLicence());
            Logs.info(this.getClass().getSimpleName(), "fireRegisterEvent", "mfpAttached=" +
                    this.isMfpAttached());
            Logs.info(this.getClass().getSimpleName(), "fireRegisterEvent", "registered=" +
                    this.isRegistered());

            this.checkeTerminalSystem();

        } else {
            this.registered = false;

            Logs.info(className, "fireRegisterEvent", "Show Error Screen");
        }
    }

    /**
     * Handles the server-parameter reply. Failures set error text, and CONFLICT also clears
     * mfpAttached. On success it marks the device attached, copies the server settings into
     * SrvParam, then either shows the login screen or continues to the device parameters.
     */
    private void fireSrvParamsEvent(int iRetCode, Map map) {
        if (iRetCode != JSONReturnCode.OK.getValue()) {
            if ( iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
            } else if (iRetCode == JSONReturnCode.CONFLICT.getValue()) {
                setMfpAttached(false);
                em.setErrorText(mContext.getResources().getString(R.string.mfpNotAttached));
            } else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
                this.setHasValidLicence(false);
                this.setHasValidCredential(false);
            } else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.server_error));
            } else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
            }
            Logs.info(className, "fireSrvParamsEvent", "Show Error Screen");
            Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
            Logs.info(className, "fireSrvParamsEvent",
                    "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
            mContext.sendBroadcast(intent);
        } else {
            mfpAttached = true;
            DataAccessCenter dac = DataAccessCenter.getInstance();
            SrvParam srvParam = dac.getSrvParam();
            srvParam.setAutoPrint(UtilsString.isTrue((String) map.get("auto_print")));
            // "price_scale" must be a decimal string or parseInt throws. "login_types" and
            // "money_code" are read with toString(), so a missing key throws NullPointerException.
            srvParam.setPriceScale(Integer.parseInt((String) map.get("price_scale")));
            srvParam.setSelfAssociation((String) map.get("self_association"));
            srvParam.handleLoginTypes(map.get("login_types").toString());
            srvParam.setSrv_params_vs((String) map.get("srv_params_vs"));
            // Stored as the currency symbol that UtilsMoney derives from the code, not as the raw
            // code.
            srvParam.setMoneyCode(UtilsMoney.getSymbolCurrency(map.get("money_code").toString()));
            srvParam.setLocale((String) map.get("locale"));
            // The only setting with a fallback: any exception while reading it leaves alternative
            // keyboard login off, so a missing or malformed value does not stop the chain.
            try {
                srvParam.setAlternativeKbdLogin(UtilsString.isTrue((String) map.get("alternativeKbdLogin")));
            } catch (Exception e) {
                Logs.warning(className, "fireSrvParamsEvent", "Exception: " + e.getMessage());
                srvParam.setAlternativeKbdLogin(false);
            }

            // Outside the initial run with no pending device refetch, the chain ends at the login
            // screen. In every other case the flag is cleared and device parameters are fetched.
            // For example, if a status reply raised both flags, srvParams runs first and arrives
            // here with flagDevParams true, so devParams follows and its reply shows the login
            // screen.
            if ((!initial) && (!flagDevParams))
            {
                goToLoginRootScreen("fireSrvParamsEvent");
            }
            else
            {
                this.setFlagDevParams(false);
                this.devParams();
            }
        }
    }

    /**
     * The return code is not examined: any startup reply leads on to the server-parameter request.
     */
    private void fireStartupEvent(int iRetCode) {
        this.srvParams();
    }

    /**
     * Handles the status reply. On OK it compares the reported version strings with the stored
     * ones, raises refetch flags and stores the new versions. On failure it clears the licence and
     * credential flags and requests the LOGIN_FAILED screen. The dispatch at the end runs in both
     * cases.
     */
    private void fireStatusEvent(int iRetCode, Map map) {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        if (JSONReturnCode.OK.getValue() == iRetCode){

            SrvParam srvParam = dac.getSrvParam();
            DevParam devParam = dac.getDevParam();

            String srv_params_vs = (String)map.get("srv_params_vs");
            String dev_params_vs = (String)map.get("dev_params_vs");

            if(Logs.isDebugMode()){
                Logs.info(className, "fireStatusEvent", "srv_params_vs: " + srv_params_vs);
                Logs.info(className, "fireStatusEvent", "dev_params_vs: " + dev_params_vs);
            }
            
            // A version that differs from a non-empty stored one raises the flag; for example, a
            // stored "3" and a received "4" set flagSrvParams. An empty stored version never
            // raises it, and a null reported version leaves both the flag and the stored value
            // alone.
            if (srv_params_vs != null){
                if(!"".equals(srvParam.getSrv_params_vs()) && !(srv_params_vs == null) && !srv_params_vs.equals(srvParam.getSrv_params_vs())){
                    this.setFlagSrvParams(true);
                }
                srvParam.setSrv_params_vs(srv_params_vs);
            }

            // Same rule for the device-parameter version, using flagDevParams.
            if (dev_params_vs != null){
                if(!"".equals(devParam.getDev_params_vs()) && !dev_params_vs.equals(devParam.getDev_params_vs())){
                    this.setFlagDevParams(true);
                }
                devParam.setDev_params_vs(dev_params_vs);
            }
        } else {
            if ( iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
            } else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
            } else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.server_error));
            } else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
                em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
            }
            this.setHasValidCredential(false);
            this.setHasValidLicence(false);
            Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
            Logs.info(className, "onReceive",
                    "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
            mContext.sendBroadcast(intent);
        }

        // The first status reply, successful or not, ends the initial run and shows the login
        // screen. Later replies refetch server parameters if their version changed, otherwise
        // device parameters if theirs changed, otherwise do nothing.
        if (initial) {
            this.initial = false;
            goToLoginRootScreen("fireStatusEvent");
          } else if (this.flagSrvParams) {
            this.setFlagSrvParams(false);
            this.srvParams();
          } else if (this.flagDevParams) {
            this.setFlagDevParams(false);
            this.devParams();
          }
    }

    /**
     * Shows the login screen by running ShowLoginRequestCommand with the stored context; the
     * caller name argument is not used.
     */
    private void goToLoginRootScreen(String whom) {
        ShowLoginRequestCommand showLoginReq = new ShowLoginRequestCommand();
        showLoginReq.execute(mContext);
    }

    /**
     * Starts or restarts the whole chain with a credential request. fireRegisterEvent also calls
     * this after a successful registration.
     */
    public void checkeTerminalSystem() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().credential(this);
    }

    /**
     * Like the other request helpers below, it passes this object as the callback, so the reply
     * comes back through fireEvent under the matching event name.
     */
    private void devParams() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().getDevParams(this);
    }

    private void putDevParams() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        // Passes the initial marker along with the request; its only caller runs while initial is
        // true.
        dac.getCocadClientService().putDevParams(this, this.initial);
    }

    private void srvParams() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().getSrvParams(this);
    }

    private void startup() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().startup(this);
    }

    private void status() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().status(this);
    }

    private void register() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        dac.getCocadClientService().register(this);
    }
}
