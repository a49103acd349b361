/*
 * Sends one JSON request to a web service on a background thread and hands the decoded reply to a
 * listener. doInBackground reads the ssl flag from params[1] and runs httpCocadRequest or
 * httpsCocadRequest. These two share one positional params layout: they write the request body,
 * decode a 200 reply into a map, and turn HTTP errors and caught exceptions into a map whose
 * "ret_code" holds an error code. They also store the event and listener in fields, which
 * onPostExecute reads when it schedules listener.fireEvent(event, map) one second later through
 * ScheduledExecutorManager. Some failures, and a device-token rejection, clear the credential and
 * licence flags on the ETerminalSystem singleton.
 */
package com.obvaren.gespage.impl.web;

import android.os.AsyncTask;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.tools.JSONTools;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.ScheduledExecutorManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Takes its request as an Object varargs array read by position (see httpCocadRequest). Its result
 * is a Map whose "ret_code" entry carries either the server's code or an error code chosen by the
 * request method.
 */
public class CocadJSONTask extends AsyncTask<Object, Integer, Map> {

    /**
     * Key in the request body whose value hidePassword masks before the body is logged.
     */
    public static final String PASSWORD = "password";
    /**
     * Simple class name used as the log tag, e.g. "com.obvaren.gespage.impl.web.CocadJSONTask"
     * becomes "CocadJSONTask".
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Set from params[4] by the request method and read later by onPostExecute's runnable and by
     * getEvent; null until a request method has reached that assignment.
     */
    private CocadWebServiceName event;
    /**
     * Set from params[7]. If it is null, the scheduled runnable only logs and no event is
     * delivered.
     */
    private ICocadWebService listener;

    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected Map doInBackground(Object... params) {
        Logs.info(className, "doInBackground", "#" + "doInBackground");
        // Unboxing happens outside the request methods' catch blocks, so a missing or null
        // params[1] makes doInBackground throw instead of returning an error map.
        boolean ssl = (Boolean) params[1];
        // use http or https
        return ssl ? httpsCocadRequest(params) : httpCocadRequest(params);
    }

    @Override
    protected void onPostExecute(final Map map)
    {
        Logs.info(className, "onPostExecute", "#" + "onPostExecute");
        ScheduledExecutorManager scheduledExecutorManager = ScheduledExecutorManager.getInstance();
        // Copied into a final local so the anonymous Runnable can use it; the runnable still reads
        // the event and listener fields directly when it runs.
        final ICocadWebService listenerForScheduledExecutorService = this.listener;
        Logs.info(className, "onPostExecute", "map: " + map);
        // A null result schedules nothing and also skips super.onPostExecute.
        if (map != null) {
            Logs.info(className, "onPostExecute", "map size: " + map.size());
            // Delivery is handed to the shared manager with a 1 second delay rather than called
            // here.
            scheduledExecutorManager.startScheduledExecutor(new Runnable() {
                @Override
                public void run() {
                    Logs.info(className, "startSchedulexExecutor", "starting fire event: " + listener + " event: " + event);
                    if (listenerForScheduledExecutorService != null) {
                        try {
                            Logs.debug(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, event will be fired");
                            listenerForScheduledExecutorService.fireEvent(event, map);
                            Logs.debug(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, event was fired");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logs.error(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, EXCEPTIONNNNNNNNNNNNNNNNNNNNN !!!!!!!!!!!!" + e.getMessage());
                            // Only when the listener field is an ETerminalSystem, fireEvent is
                            // called once more with the same event and map; an exception from that
                            // second call is not caught inside this runnable.
                            if (listener instanceof ETerminalSystem) {
                                Logs.error(className, "startSchedulexExecutor", "ETerminalSystem -  start firing event manually");
                                ((ETerminalSystem) listener).fireEvent(event, map);
                                Logs.error(className, "startSchedulexExecutor", "ETerminalSystem -  end firing event manually");
                            }
                        }
                    }
                    else {
                        Logs.error(className, "startSchedulexExecutor", "listenerForScheduledExecutorService is null, event wont be sent");
                    }
                }
            }, 1, TimeUnit.SECONDS);
            super.onPostExecute(map);
        }
    }

    /**
     * Return the String of urlStream
     * @param is
     * @return String
     */
    private String readStream(InputStream is) throws IOException {
        Logs.info(className, "readStream", "#" + "readStream");
        // Lines are appended without separators, so a reply of "a\nb" becomes "ab"; JSON text is
        // unaffected, since raw newlines are only whitespace between tokens there.
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            br = new BufferedReader(new InputStreamReader(is));
            String read = br.readLine();
            while(read != null) {
                sb.append(read);
                read = br.readLine();
            }
        }
        catch (IOException e) {
            // A read error is the request's error: a partial text is never decoded.
            e.printStackTrace();
            throw e;
        } finally {
            // A failed close is only printed, so text that was read in full is still returned.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Return the Map with return key/value JSON example {ret_code=value}
     * @param params
     * @return Map
     */
    @SuppressWarnings({"ConstantConditions", "unchecked" })
    private Map httpCocadRequest(Object... params)
    {
        // Starts empty and is replaced by the decoded reply on a 200. The catch blocks put into
        // whichever map is current, so an exception after decoding keeps the reply's other keys
        // next to the error code.
        Map m = new HashMap<String, String>();
        ErrorManager errorManager = ErrorManager.getInstance();
        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        java.net.HttpURLConnection con = null;
        URL url;
        String method;
        int status;
        String logBodyInfo = null;
        // Read before the try, so a non-String in params[3] throws out of the method instead of
        // becoming an error code.
        String webServiceName = (String)params[3];
        try {
            // Slots: 0 URL text, 1 ssl flag (only logged here), 2 HTTP method, 3 service name, 4
            // event, 5 body object, 6 ready JSON text, 7 listener, 8 an extra value read only for
            // register, credential, releaseJob and deleteJob.
            url = new URL((String)params[0]);
            boolean ssl = (Boolean)params[1];
            method = (String)params[2];
            // The event and listener fields are set before connecting, so onPostExecute can
            // deliver an error map for a failed request as long as these lines were reached.
            event = (CocadWebServiceName)params[4];
            JSONObject body = (JSONObject)params[5];
            String json = (String)params[6];
            listener = (ICocadWebService)params[7];
            // The masked text is used only in logs; the real body is what gets written.
            logBodyInfo = hidePassword(body);
            Logs.info(className, "httpCocadRequest", "ssl: " + ssl +" method: " + method + " event: " + event + " body: " + logBodyInfo + " json: " + json);
            con = (java.net.HttpURLConnection)url.openConnection();
            // A server that takes the connection but never answers ends the request after 15 s.
            con.setReadTimeout(15000);
            // Only non-GET requests enable output and get a connect timeout and a JSON content
            // type; for GET, getDoOutput stays false, so the body branch below writes nothing.
            if (!method.equals("GET")) {
                con.setConnectTimeout(15000);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; " +
                        "charset=utf8");
            }
            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod(method);
            OutputStreamWriter osw = null;
            if (json != null) {
                Logs.info(className, webServiceName, "By formated JSON- body == " + json);
                osw = new OutputStreamWriter(con.getOutputStream(), "utf-8");
                osw.write(json);
                osw.flush();
            }
            else {
                // With neither ready JSON nor a body, a non-GET request sends the empty object
                // "{}".
                if (body == null) {
                    Logs.info(className, webServiceName, "body == null then instanciate a new JSONObject");
                    body = new JSONObject();
                }
            }
            if (body != null) {
                if (con.getDoOutput() && con.getDoInput()) {
                    Logs.info(className, webServiceName, "BY body - body == " + logBodyInfo);
                    osw = new OutputStreamWriter(con.getOutputStream(), "utf-8");
                    osw.write(body.toString());
                    osw.flush();
                }
            }
            // The writer is closed before getResponseCode so the request body is complete before
            // the status is read.
            if (osw != null) {
                osw.close();
            }
            // Sends the request and waits for the status line; a read timeout here is a
            // SocketTimeoutException, which lands in the IOException catch.
            status = con.getResponseCode();
            // Only 200 counts as success; 201 or 204, for example, take the error branch below.
            if (status == HttpURLConnection.HTTP_OK) {
                final String returnBody = readStream(con.getInputStream());
                if (Logs.isDebugMode()) {
                    Logs.info(className, webServiceName, "body: " + returnBody);
                }
                m = JSONTools.decode(returnBody);
                if ("getJobList".equals(webServiceName) || "advancedJobList".equals(webServiceName)) {
                    // The job list goes on as JSON text, written again from the decoded list, so
                    // it ends where the list ends, wherever it stands in the reply and whatever its
                    // jobs hold. With no list, "joblist" is an empty string.
                    Object jobList = m.get("joblist");
                    m.put("joblist", jobList == null ? "" : JSONValue.toJSONString(jobList));
                }
                else if ("register".equals(webServiceName) || "credential".equals(webServiceName)) {
                    // Echoes the caller's params[8]: for a credential reply, whether the device was
                    // just registered (then NOT_FOUND must not register it again).
                    m.put("register_dev_token", (Boolean)params[8]);
                }
                else if ("releaseJob".equals(webServiceName) ||
                        "deleteJob".equals(webServiceName)) {
                    // The caller's params[8] is echoed as text so the listener can tell which job
                    // the reply is about.
                    m.put("delete_job_release_job", (String)params[8]);
                }
                Logs.info(className, webServiceName, "ret_code: " + m.get("ret_code"));
                // The code must be a decimal String, e.g. "0" gives 0. If it is absent or not a
                // String, parseInt or the cast throws a RuntimeException, which the handler below
                // turns into GATEWAY_TIMEOUT with both flags cleared.
                final int retCode = Integer.parseInt((String) m.get("ret_code"));
                // An invalid device token clears only the credential flag; the licence flag is
                // left as it was.
                if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == retCode) {
                    eTerminalSystem.setHasValidCredential(false);
                }
            }
            else {
                // Error codes are stored as decimal strings, the same form as server codes, so
                // listeners parse both the same way.
                m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
                Logs.info(className, webServiceName, " Http request error code: " + status);
                eTerminalSystem.setHasValidCredential(false);
                eTerminalSystem.setHasValidLicence(false);
            }
        }
        catch (java.net.ConnectException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "ConnectException: " + e.getMessage());
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
        }
        catch (java.net.MalformedURLException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "MalformedURLException: " + e.getMessage());
        }
        catch (IOException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "IOException: " + e.getMessage());
        } catch (RuntimeException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "RuntimeException: " + e.getMessage());
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
        }
        finally
        {
            // Runs on every outcome, once openConnection has returned a connection.
            if (con != null)
                con.disconnect();
        }
        return m;
    }

    /**
     * Return the Map with return key/value JSON example {ret_code=value}
     * @param params
     * @return Map
     */
    @SuppressWarnings({"ConstantConditions", "unchecked" })
    private Map httpsCocadRequest(Object... params)
    {
        // Mirrors httpCocadRequest step for step except for the connection type, so a change to
        // one path needs the same change in the other.
        Map m = new HashMap<String, String>();
        ErrorManager errorManager = ErrorManager.getInstance();
        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        HttpsURLConnection con = null;
        URL url;
        String method;
        int status;
        String logBodyInfo = null;
        String webServiceName = (String)params[3];
        try {
            url = new URL((String)params[0]);
            boolean ssl = (Boolean)params[1];
            method = (String)params[2];
            event = (CocadWebServiceName)params[4];
            JSONObject body = (JSONObject)params[5];
            String json = (String)params[6];
            listener = (ICocadWebService)params[7];
            logBodyInfo = hidePassword(body);
            Logs.info(className, "httpsCocadRequest", "ssl: " + ssl +" method: " + method + " event: " + event + " body: " +logBodyInfo + " json: " + json) ;
            con = (HttpsURLConnection)url.openConnection();
            con.setReadTimeout(15000);
            // The same timeouts as the plain HTTP path.
            if (!method.equals("GET")) {
                con.setConnectTimeout(15000);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; " +
                        "charset=utf8");
            }
            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod(method);
            OutputStreamWriter osw = null;
            if (json != null) {
                Logs.info(className, webServiceName, "By formated JSON - body == " + json);
                osw = new OutputStreamWriter(con.getOutputStream(), "utf-8");
                osw.write(json);
                osw.flush();
            }
            else {
                if (body == null) {
                    Logs.info(className, webServiceName, "body == null then instanciate a new JSONObject");
                    body = new JSONObject();
                }
            }
            if (body != null) {
                if (con.getDoOutput() && con.getDoInput()) {
                    Logs.info(className, webServiceName, "sending request - bodyToDisplay == " + logBodyInfo);

                    osw = new OutputStreamWriter(con.getOutputStream(), "utf-8");
                    osw.write(body.toString());
                    osw.flush();
                }
            }
            if (osw != null) {
                osw.close();
            }
            status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                final String returnBody = readStream(con.getInputStream());
                if (Logs.isDebugMode()) {
                    Logs.info(className, webServiceName, "body: " + returnBody);
                }
                m = JSONTools.decode(returnBody);
                // Same re-serialisation of the job list as in the plain HTTP path.
                if ("getJobList".equals(webServiceName) || "advancedJobList".equals(webServiceName)) {
                    Object jobList = m.get("joblist");
                    m.put("joblist", jobList == null ? "" : JSONValue.toJSONString(jobList));
                }
                else if ("register".equals(webServiceName) || "credential".equals(webServiceName)) {
                    m.put("register_dev_token", (Boolean)params[8]);
                }
                else if ("releaseJob".equals(webServiceName) ||
                        "deleteJob".equals(webServiceName)) {
                    m.put("delete_job_release_job", (String)params[8]);
                }
                Logs.info(className, webServiceName, "ret_code: " + m.get("ret_code"));
                final int retCode = Integer.parseInt((String) m.get("ret_code"));
                if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == retCode) {
                    eTerminalSystem.setHasValidCredential(false);
                }
            }
            else {
                m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
                Logs.info(className, webServiceName, " Http request error code: " + status);
                eTerminalSystem.setHasValidCredential(false);
                eTerminalSystem.setHasValidLicence(false);
            }
        }
        catch (ConnectException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "ConnectException: " + e.getMessage());
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
        }
        catch (MalformedURLException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "MalformedURLException: " + e.getMessage());
        }
        catch (IOException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "IOException: " + e.getMessage());
        } catch (RuntimeException e) {
            m.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
            errorManager.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
            Logs.error(className, webServiceName, "RuntimeException: " + e.getMessage());
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
        }
        finally
        {
            if (con != null) {
                con.disconnect();
            }
        }
        return m;
    }

    /**
     * Returns null until a request method has assigned the event from params[4].
     */
    public CocadWebServiceName getEvent(){
        return this.event;
    }

    /**
     * Returns null for a null body, otherwise the body's JSON text with the password value masked.
     * A password value that is not a String throws ClassCastException here, which the caller's
     * RuntimeException handler catches.
     */
    private String hidePassword(JSONObject body) {
        String ret = body == null ? null :  body.toString();
        // hide password for logs
        if (body != null && !body.isEmpty() && body.containsKey(PASSWORD)) {
            Logs.info(className, "hidePassword", " hiding password value");
            String password = (String)body.get(PASSWORD);
            if (password != null) {
                String hidedPassword = "";
                // Builds one asterisk per character, e.g. a password "s3cr" gives "****", so
                // {"password":"s3cr"} is logged as {"password":"****"}.
                for (int i = 0; i < password.length(); i++) {
                    hidedPassword += "*";
                }
                // Replaces every occurrence of the password text anywhere in the body, including
                // inside other values that happen to contain it.
                ret = ret.replace(password, hidedPassword);
            }
        }

        return ret;
    }
}
