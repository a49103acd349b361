/*
 * Builds and sends every request to the server. Public methods assemble a JSONObject from
 * deviceBody, userBody or jobListBody, plus enforce where job settings apply, then go through
 * post, get or execute. These start a new CocadJSONTask with the URL, method, name, event, body or
 * raw JSON text, listener and an extra value. The address comes from the setters and
 * fixPortIfNecessary and has to be set before the first request. Tokens, user and job settings are
 * read from DataAccessCenter each time a body is built, so later changes there are picked up.
 */
package com.obvaren.gespage.impl.web;

import android.os.AsyncTask;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.CocadBodyName;
import com.obvaren.gespage.impl.constant.CocadClientServicesName;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Client of the Cocad (Gespage) server: each call runs one CocadJSONTask against
 * http(s)://server:port/cocad/&lt;service&gt; and hands the reply to the listener. Every request
 * names the device ("id") and its token ("dev"); user calls add the user's token and name.
 */
@SuppressWarnings("unchecked")
public class CocadClientService {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Port that fixPortIfNecessary uses when none is given.
     */
    private static final String DEFAULT_PORT = "7180";

    private String deviceID = "";
    /**
     * Handed to each CocadJSONTask, while the URL's scheme comes from http, which is set on its
     * own.
     */
    private boolean isSsl = false;
    /**
     * Scheme prefix, including "://", that url places in front of the server name.
     */
    private String http = "http://";
    private String server = "";
    private String port = "";

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setIsSsl(boolean isSsl) {
        this.isSsl = isSsl;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * @return true once the server address and port are known (Login, .dalp file or setup)
     */
    public boolean isParameterSetted() {
        // Whitespace-only values count as unset, so a port of " " fails this check until
        // fixPortIfNecessary replaces it.
        return server != null && !server.trim().isEmpty() && port != null && !port.trim().isEmpty();
    }

    /**
     * Trims the port read from the .dalp file or typed in the setup screen; an empty one becomes
     * the default port.
     */
    public void fixPortIfNecessary() {
        // Example: " 8080 " becomes "8080" and is logged, and null, "" or "  " become "7180". A
        // port that is already clean is left as it is, with no log line.
        String fixed = port == null ? "" : port.trim();
        if (fixed.isEmpty()) {
            fixed = DEFAULT_PORT;
        }
        if (!fixed.equals(port)) {
            Logs.info(className, "fixPortIfNecessary", "port: " + fixed);
            port = fixed;
        }
        // The server is trimmed too, but an empty server stays empty, so isParameterSetted still
        // fails.
        if (server != null) {
            server = server.trim();
        }
    }

    // -------------------------------------------------------------------------
    // Device check chain (ETerminalSystem)
    // -------------------------------------------------------------------------

    public void credential(ICocadWebService listener) {
        // [8]: a device registered in this pass must not be registered again on NOT_FOUND.
        post(CocadClientServicesName.CREDENTIALS, "credential", CocadWebServiceName.CREDENTIALS, deviceBody(),
                listener, ETerminalSystem.getInstance().isRegistered());
    }

    public void register(ICocadWebService listener) {
        // Passes Boolean.TRUE as the extra, where credential passes the current registered flag
        // and startup passes null.
        post(CocadClientServicesName.REGISTER, "register", CocadWebServiceName.REGISTER, deviceBody(), listener, Boolean.TRUE);
    }

    public void startup(ICocadWebService listener) {
        post(CocadClientServicesName.STARTUP, "startup", CocadWebServiceName.STARTUP, deviceBody(), listener, null);
    }

    public void getSrvParams(ICocadWebService listener) {
        get(CocadClientServicesName.SRV_PARAMS, "getSrvParams", CocadWebServiceName.SRV_PARAMS, deviceBody(), listener);
    }

    public void getDevParams(ICocadWebService listener) {
        get(CocadClientServicesName.DEV_PARAMS, "getDevParams", CocadWebServiceName.GET_DEV_PARAMS, deviceBody(), listener);
    }

    /**
     * Sends the device's parameter values back to the server.
     */
    public void putDevParams(ICocadWebService listener, boolean initial) {
        JSONObject body = deviceBody();
        // The device parameters travel as one nested object under PROPS, built from the map that
        // DevParam returns.
        body.put(CocadBodyName.PROPS, new JSONObject(DataAccessCenter.getInstance().getDevParam().getDevParams()));
        // initial only reaches the log; the request is the same either way.
        Logs.info(className, "putDevParams", "initial: " + initial);
        // Goes through execute directly because post always uses POST; the task is tagged with
        // PUT_DEV_PARAMS.
        execute(url(CocadClientServicesName.DEV_PARAMS), "PUT", "putDevParams", CocadWebServiceName.PUT_DEV_PARAMS,
                body, null, listener, null);
    }

    public void status(ICocadWebService listener) {
        get(CocadClientServicesName.STATUS, "status", CocadWebServiceName.STATUS, deviceBody(), listener);
    }

    // -------------------------------------------------------------------------
    // User session
    // -------------------------------------------------------------------------

    /**
     * Signs in the user left in GpUser: name and password for keypad logins, card id and PIN or
     * password for card logins, as the login type asks.
     */
    public void authenticate(boolean byCard, String loginType, ICocadWebService listener) {
        GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
        JSONObject body = deviceBody();
        body.put(CocadBodyName.QUERY_LOGIN_TYPE, loginType);
        body.put(CocadBodyName.QUERY_USERNAME, gpUser.getUsername());
        // The password field carries the PIN only for a card login of type "card_n". Example: a
        // card login with "card_n" sends the PIN and the card id, a card login with another type
        // sends the password and the card id, and a keypad login sends the password with no card
        // id.
        body.put(CocadBodyName.QUERY_PASSWORD, byCard && "card_n".equals(loginType) ? gpUser.getPin() : gpUser.getPassword());
        if (byCard) {
            body.put(CocadBodyName.QUERY_CARDID, gpUser.getCardID());
        }
        post(CocadClientServicesName.AUTHENTICATION, "authenticate", CocadWebServiceName.AUTHENTICATION, body, listener, null);
    }

    public void authenticateByPublic(ICocadWebService listener) {
        JSONObject body = deviceBody();
        // Public mode sends the configured public name as the user name, with no password.
        body.put(CocadBodyName.QUERY_MODE, "public");
        body.put(CocadBodyName.QUERY_USERNAME, DataAccessCenter.getInstance().getDevParam().getPublicName());
        post(CocadClientServicesName.AUTHENTICATION, "authenticateByPublic", CocadWebServiceName.AUTHENTICATION, body,
                listener, null);
    }

    /**
     * Links the card to the user after the server checked the user's name, password or print
     * code (self association).
     */
    public void association(String userId, String password, String cardId, ICocadWebService listener) {
        JSONObject body = deviceBody();
        body.put(CocadBodyName.QUERY_USERNAME, userId);
        body.put(CocadBodyName.QUERY_PASSWORD, password);
        body.put(CocadBodyName.QUERY_CARDID, cardId);
        post(CocadClientServicesName.ASSOCIATION, "association", CocadWebServiceName.ASSOCIATION, body, listener, null);
    }

    public void getAccCodes(int offset, int limit, String acc, String filter, ICocadWebService listener) {
        JSONObject args = userBody();
        // Paging numbers travel as strings, like the other numeric fields. Together with the
        // account and filter they become URL parameters through get.
        args.put(CocadBodyName.QUERY_OFFSET, Integer.toString(offset));
        args.put(CocadBodyName.QUERY_LIMIT, Integer.toString(limit));
        args.put(CocadBodyName.QUERY_ACC, acc);
        args.put("filter", filter);
        get(CocadClientServicesName.ACC_CODES, "getAccCodes", CocadWebServiceName.ACC_CODES, args, listener);
    }

    public void openCopySession(ICocadWebService listener) {
        JSONObject body = userBody();
        // Opens the session against the account currently selected in AccCenter.
        body.put(CocadBodyName.QUERY_ACC, DataAccessCenter.getInstance().getAccCenter().getSelectedAcc());
        post(CocadClientServicesName.COPY_SESSION, "openCopySession", CocadWebServiceName.COPY_SESSION, body, listener, null);
    }

    /**
     * Ends the copy session and sends the copies counted in it (Copy.getCounterInJSON) to be
     * charged.
     */
    public void endCopySession(ICocadWebService listener) {
        String counters = DataAccessCenter.getInstance().getCopy().getCounterInJSON();
        String json = userBody().toJSONString();
        if (counters != null && !counters.isEmpty()) {
            // The counters text is spliced in as raw JSON rather than as a string value. The
            // closing brace of the serialized body is cut off, then a comma, the counters key, the
            // text and a new brace are appended. Example: {"a":"1"} and [x] give
            // {"a":"1","k":[x]}, with k the counters key. The body always holds the device and
            // user keys, so it never serializes as a bare {}.
            json = json.substring(0, json.length() - 1) + ",\"" + CocadBodyName.QUERY_COUNTERS + "\":" + counters + "}";
        }
        // Sent as ready-made text, so the body argument is null.
        execute(url(CocadClientServicesName.END_COPY_SESSION), "POST", "endCopySession", CocadWebServiceName.END_COPY_SESSION,
                null, json, listener, null);
    }

    // -------------------------------------------------------------------------
    // Jobs
    // -------------------------------------------------------------------------

    public void getJobList(ICocadWebService listener) {
        get(CocadClientServicesName.JOBLIST, "getJobList", CocadWebServiceName.JOBLIST, jobListBody(), listener);
    }

    /**
     * Job list with the enforced B/W, duplex and copies applied to pages and price.
     */
    public void advancedJobList(String printOptions, ICocadWebService listener) {
        // Starts from the job list's paging and account, adds the enforced settings, then the
        // print options.
        JSONObject body = enforce(jobListBody());
        body.put(CocadBodyName.PRINT_OPTIONS, printOptions);
        post(CocadClientServicesName.ADVANCED_JOB_LIST, "advancedJobList", CocadWebServiceName.ADVANCED_JOB_LIST, body,
                listener, null);
    }

    /**
     * @param jobId one job, or "0" for all the user's jobs
     */
    public void releaseJob(String jobId, String acc, ICocadWebService listener) {
        JSONObject body = enforce(userBody());
        body.put(CocadBodyName.QUERY_JOBID, jobId);
        body.put(CocadBodyName.QUERY_ACC, acc);
        // The job id is also the extra handed to the task, as in deleteJob.
        post(CocadClientServicesName.RELEASE_JOB, "releaseJob", CocadWebServiceName.RELEASE_JOB, body, listener, jobId);
    }

    public void releaseJobList(LinkedList<String> jobIds, String acc, ICocadWebService listener) {
        JSONObject body = enforce(userBody());
        JSONArray ids = new JSONArray();
        // The ids go as a JSON array, in list order.
        ids.addAll(jobIds);
        body.put(CocadBodyName.QUERY_JOBIDS, ids);
        body.put(CocadBodyName.QUERY_ACC, acc);
        post(CocadClientServicesName.RELEASE_JOB_LIST, "releaseJobList", CocadWebServiceName.RELEASE_JOB_LIST, body,
                listener, null);
    }

    /**
     * @param jobId one job, or "0" for all the user's jobs
     */
    public void deleteJob(String jobId, ICocadWebService listener) {
        // Unlike releaseJob, no enforced settings are added.
        JSONObject body = userBody();
        body.put(CocadBodyName.QUERY_JOBID, jobId);
        post(CocadClientServicesName.DELETE_JOB, "deleteJob", CocadWebServiceName.DELETE_JOB, body, listener, jobId);
    }

    /**
     * Sends one log line to the server (Logs, when the dev param activate_log is on). The task's
     * own lines are not sent: each would start another request.
     */
    public void logs(String log) {
        // Also skipped before the address is known, when there is nowhere to send the line.
        if (!isParameterSetted() || log.startsWith("[CocadJSONTask::")) {
            return;
        }
        JSONObject body = deviceBody();
        body.put(CocadBodyName.QUERY_LOG, log);
        // Bypasses execute, whose own log line would be sent again and start yet another request.
        // It runs on the thread pool executor instead of the default execute queue. There is no
        // listener, so the reply is not handled.
        new CocadJSONTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url(CocadClientServicesName.LOGS), isSsl,
                "POST", "logs", CocadWebServiceName.LOGS, body, null, null, null);
    }

    // -------------------------------------------------------------------------
    // Request building
    // -------------------------------------------------------------------------

    private JSONObject deviceBody() {
        JSONObject body = new JSONObject();
        // Every request starts with these two keys. The token is read anew each time, so a token
        // set later is used from then on.
        body.put(CocadBodyName.QUERY_CREDENTIALS_ID, deviceID);
        body.put(CocadBodyName.DEVICE_TOKEN, DataAccessCenter.getInstance().getDeviceParams().getDeviceToken());
        return body;
    }

    private JSONObject userBody() {
        GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
        JSONObject body = deviceBody();
        // Adds the signed-in user's token and name, read from GpUser at call time.
        body.put(CocadBodyName.USER_TOKEN, gpUser.getUserToken());
        body.put(CocadBodyName.QUERY_USERNAME, gpUser.getUsername());
        return body;
    }

    private JSONObject jobListBody() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        JobCenter jobCenter = dac.getJobCenter();
        JSONObject body = userBody();
        // Paging comes from JobCenter's offset and limit, and the account from the current
        // selection.
        body.put(CocadBodyName.QUERY_OFFSET, Integer.toString(jobCenter.getOffset()));
        body.put(CocadBodyName.QUERY_LIMIT, Integer.toString(jobCenter.getCocadLimit()));
        body.put(CocadBodyName.QUERY_ACC, dac.getAccCenter().getSelectedAcc());
        return body;
    }

    /**
     * Adds the settings the user enforced on the job list: B/W, duplex, number of copies.
     */
    private JSONObject enforce(JSONObject body) {
        JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();
        // Booleans are sent as the strings "true" or "false". The copy count is added only when
        // enforced, so otherwise the request carries no count. The same body is changed and
        // returned.
        body.put(CocadBodyName.QUERY_BW, Boolean.toString(jobCenter.isEnforceBW()));
        body.put(CocadBodyName.QUERY_DUP, Boolean.toString(jobCenter.isEnforceDuplex()));
        if (jobCenter.isEnforceCopyQty()) {
            body.put(CocadBodyName.QUERY_NB, Integer.toString(jobCenter.getCopyQty()));
        }
        return body;
    }

    private String url(String service) {
        return http + server + ":" + port + "/cocad/" + service;
    }

    private void post(String service, String name, CocadWebServiceName event, JSONObject body,
                      ICocadWebService listener, Object extra) {
        // POST keeps the arguments in the JSON body, and no raw text is given.
        execute(url(service), "POST", name, event, body, null, listener, extra);
    }

    /**
     * GET writes no body, so the arguments go in the URL.
     */
    private void get(String service, String name, CocadWebServiceName event, JSONObject args, ICocadWebService listener) {
        StringBuilder url = new StringBuilder(url(service));
        char separator = '?';
        // Each key and its URL-encoded value become one parameter, in the map's iteration order.
        // Keys are not encoded, and a null value gives an empty one. Example: id d1 and filter "a
        // b" give ?id=d1&filter=a+b.
        for (Object key : args.keySet()) {
            Object value = args.get(key);
            try {
                url.append(separator).append(key).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logs.error(className, "get", "UnsupportedEncodingException: " + e.getMessage());
            }
            separator = '&';
        }
        execute(url.toString(), "GET", name, event, null, null, listener, null);
    }

    private void execute(String url, String method, String name, CocadWebServiceName event, JSONObject body, String json,
                         ICocadWebService listener, Object extra) {
        Logs.info(className, name, method + " " + url);
        // A new task is made for each call, since one AsyncTask instance can run only once; the
        // extra is handed to it unchanged.
        new CocadJSONTask().execute(url, isSsl, method, name, event, body, json, listener, extra);
    }
}
