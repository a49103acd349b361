/*
 * Reads the Ricoh extension descriptor file from the application's working directory on a
 * background thread. It copies the descriptor's server, port and SSL settings, plus the device
 * serial number, into the shared CocadClientService held by DataAccessCenter. asyncLoadFromFile
 * starts a fresh LoadFromFileTask. doInBackground sets the device ID first and then walks the XML
 * with a pull parser. onPostExecute then broadcasts a fixed action so other components know the
 * load has ended. That broadcast goes out for a missing file, a parse or I/O failure and a
 * successful load alike.
 */
package com.obvaren.gespage.impl.dalpparse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.rws.property.GetDeviceInfoResponseBody;
import com.obvaren.gespage.system.MachineInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DalpParseLogic {
    /**
     * Short class name for log tags, taken from everything after the last dot of the full name.
     * For example, com.obvaren.gespage.impl.dalpparse.DalpParseLogic gives DalpParseLogic.
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Element names are compared case-sensitively with parser.getName(). Only server, port and
     * ssl, and only inside app-extension, feed the client service.
     */
    private static final String TAG_APP_EXTENSION = "app-extension";
    private static final String TAG_SERVER = "server";
    private static final String TAG_PORT = "port";
    private static final String TAG_SSL = "ssl";

    /**
     * Descriptor file name, looked up directly under the working directory and not in any
     * subfolder.
     */
    private static final String FILE_NAME = "GespageRicohSOP.dalp";

    /**
     * Application package name; it becomes the last path segment of the working directory.
     */
    private String mPackageName;

    public DalpParseLogic(String packageName){
        super();
        this.mPackageName = packageName;
    }

    /**
     * Get working directory
     *
     * @return /data/ricoh/extension/{application_id}
     */
    public String getWorkingDirectory (){
        // PATH already ends in a slash, so nothing is inserted before the package name. Callers
        // add their own separator before a file name, as doInBackground does.
        return PATH + mPackageName;
    }

    /**
     * Static, so it is set when the class is loaded and is ready for getWorkingDirectory even
     * though it is declared below it.
     */
    private static final String PATH ="/data/ricoh/extension/";

    public void asyncLoadFromFile(Context context){
        // An AsyncTask instance can run only once, so each call builds a new task. The call
        // returns at once, and completion is signalled later through the broadcast.
        new LoadFromFileTask(context).execute();
    }

    /**
     * Returns a status string: "No Files" when the descriptor is absent, "File load failed" plus
     * the exception text on a parse or I/O error, and null on success.
     */
    private class LoadFromFileTask extends AsyncTask<Void,Void,String> {
        /**
         * This is a nested class, so the text after the last dot is
         * DalpParseLogic$LoadFromFileTask.
         */
        private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
        /**
         * Held only for onPostExecute, which uses it to send the completion broadcast.
         */
        private Context mContext;

        LoadFromFileTask (Context context){
            mContext = context;
        }

        /**
         * Logs a path and, when it is a directory, the number of entries, then recurses into each
         * entry depth-first. A null listing is logged as an error, and that branch is not
         * descended further.
         */
        private void listeRepertoire( File monRepertoire )
        {
            Logs.info(className,"listeRepertoire",monRepertoire.getAbsolutePath());
            if( monRepertoire.isDirectory() )
            {
                File[] liste = monRepertoire.listFiles();
                if( liste != null )
                {
                    Logs.info(className,"listeRepertoire","size list: " + liste.length);
                    for( int i = 0 ; i < liste.length ; i++ )
                    {
                        listeRepertoire(liste[i]);
                    }
                }else{
                    Logs.error(className,"listeRepertoire",monRepertoire + " : Erreur de lecture.");
                }
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            String msg = null;
            Logs.debug(className, "doInBackground", "loadFromFile start");
            // Fixed location: the working directory, a slash, then the descriptor file name.
            File file = new File(getWorkingDirectory() + "/" + FILE_NAME);
            if (!file.exists()) {
                Logs.info(className, "doInBackground", "loadFromFile file not found. " + file.getPath());
                return "No Files";
            } else {
                Logs.info(className, "doInBackground", "loadFromFile file found. " + file.getPath());

                FileInputStream stream = null;
                BufferedReader reader = null;
                try {
                    String strKey = "";
                    boolean bApplicationBegin = false;
                    boolean bServer = false;

                    // The client service comes from the singleton, and every value found below is
                    // written straight into it.
                    CocadClientService cocadClientService = DataAccessCenter.getInstance().getCocadClientService();

                    Logs.info(className,"doInBackground","loading machinedeviceId ");
                    // The device serial is set before the file is opened, so it is applied even if
                    // parsing later fails.
                    MachineInformation machineInformation = new MachineInformation(GespageApplication.getProductId());
                    GetDeviceInfoResponseBody.DeviceDescription deviceDescription = machineInformation.getDeviceDescription();
                    // Without a description the device ID is left unchanged and only a warning is
                    // logged.
                    if( deviceDescription != null ) {
                        String deviceID = deviceDescription.getSerialNumber();
                        Logs.debug(className, "doInBackground", "serialNumber: " + deviceID);
                        cocadClientService.setDeviceID(deviceID);
                    }else{
                        Logs.warning(className,"doInBackground","Device serial number cannot be retrieve !! It is mandatory for cocad ws !!!");
                    }

                    Logs.info(className,"doInBackground","loading dalp infos ");
                    stream = new FileInputStream(file);
                    // Decodes the file as UTF-8 whatever the platform default charset is.
                    reader = new BufferedReader(new InputStreamReader( stream, "UTF-8" ));
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(reader);

                    int eventType;
                    // The update step calls parser.next(), so the continue in the TEXT case moves
                    // on to the next event rather than leaving the loop.
                    for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                Logs.debug(className, "doInBackground", "START_DOCUMENT");
                                break;

                            case XmlPullParser.START_TAG: {
                                Logs.debug(className, "doInBackground", "START_TAG");
                                String strTag = parser.getName();
                                Logs.debug(className, "doInBackground", "tag: <" + strTag + ">");
                                // The section opens on the first app-extension. A nested second
                                // app-extension does not change the state.
                                if (strTag.equals(TAG_APP_EXTENSION) && !bApplicationBegin) {
                                    bApplicationBegin = true;
                                }

                                // Tags outside the section are ignored. Inside it, a known tag
                                // records which setting the next text belongs to and arms bServer.
                                if (bApplicationBegin) {
                                    if (strTag.equals(TAG_SERVER)) {
                                        strKey = TAG_SERVER;
                                        Logs.debug(className, "doInBackground", "strKey = " + strKey);
                                        bServer = true;
                                    } else if (strTag.equals(TAG_PORT)) {
                                        strKey = TAG_PORT;
                                        Logs.debug(className, "doInBackground", "strKey = " + strKey);
                                        bServer = true;
                                    } else if (strTag.equals(TAG_SSL)) {
                                        strKey = TAG_SSL;
                                        Logs.debug(className, "doInBackground", "strKey = " + strKey);
                                        bServer = true;
                                    }
                                }
                            }
                            break;

                            case XmlPullParser.END_TAG: {
                                Logs.debug(className, "doInBackground", "END_TAG");
                                String strTag = parser.getName();
                                Logs.debug(className, "doInBackground", "tag: </" + strTag + ">");
                                // Any closing tag disarms bServer, so text after a closing tag,
                                // such as whitespace before the next tag, is not taken as a value.
                                // Closing app-extension also ends the section.
                                if (strTag.equals(TAG_APP_EXTENSION)) {
                                    bApplicationBegin = false;
                                    bServer = false;
                                } else {
                                    bServer = false;
                                }
                            }
                            break;

                            case XmlPullParser.TEXT:
                                Logs.debug(className, "doInBackground", "TEXT");
                                // Skips text when no key is pending or the last tag has already
                                // closed.
                                if (strKey.equals("") || !bServer)
                                    continue;

                                // Trace of
                                // <app-extension><server>h</server><port>80</port></app-extension>:
                                // START server sets strKey to server, and TEXT h calls
                                // setServer("h") and clears strKey. END server then disarms, and
                                // START port followed by TEXT 80 calls setPort("80").
                                if (strKey.equals(TAG_SERVER)) {
                                    Logs.debug(className, "doInBackground", "server = " + parser.getText());
                                    cocadClientService.setServer(parser.getText());
                                } else if (strKey.equals(TAG_PORT)) {
                                    Logs.debug(className, "doInBackground", "port = " + parser.getText());
                                    cocadClientService.setPort(parser.getText());
                                } else if (strKey.equals(TAG_SSL)) {
                                    Logs.debug(className, "doInBackground", "ssl = " + parser.getText());
                                    boolean isSSL = UtilsString.isTrue(parser.getText());
                                    cocadClientService.setIsSsl(isSSL);
                                    cocadClientService.setHttp(isSSL? "https://" : "http://");
                                }
                                // Clearing the key means only the first text event after the
                                // opening tag is used for a setting.
                                strKey = "";
                                break;
                        }
                    }
                } catch (XmlPullParserException e) {
                    // Parse and I/O errors return the error text instead of throwing, so
                    // onPostExecute still runs and sends the broadcast. Values applied before the
                    // error stay in the client service.
                    Logs.error(className, "doInBackground", "loadFromFile catch exeption: " + e.toString());
                    msg = "File load failed\n" + e.toString();
                    return msg;
                } catch (IOException e) {
                    Logs.error(className, "doInBackground", "loadFromFile catch exeption: " + e.toString());
                    msg = "File load failed\n" + e.toString();
                    return msg;
                } finally {
                    // Closing the reader also closes the stream it wraps. The separate stream
                    // close covers a failure before the reader was built, and close errors are
                    // ignored.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }

                Logs.debug(className, "doInBackground", "loadFromFile finish, setting serial number");

            }

            // Reached only after a successful parse, where msg is still null.
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            Logs.info(className,"onPostExecute","result : " + s);
            // The intent carries no extras, not even the status string, which goes only to the
            // log.
            Intent intent = new Intent("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED");
            mContext.sendBroadcast(intent);

        }
    }
}
