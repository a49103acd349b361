/*
 * Shows the signed-in user's pending print jobs as a selectable list and lets the user release or
 * delete the selection. It keeps a wallet, a selection counter, a total cost and three
 * environmental totals on screen. Shared state sits in the DataAccessCenter singleton: JobCenter
 * holds the job list, the selected list and the pending counters, and the user object holds the
 * credit. Each action first adjusts those counters and the rows locally, then calls
 * CocadClientService with this activity as listener, and fireEvent applies the answer. A refused
 * release gives the counters back and reloads, and new lists are shown by restarting the activity.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsAndroid;
import com.obvaren.gespage.impl.tools.UtilsDate;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LogoutResultReceiver;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.system.PowerModeLock;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.ricoh.isdk.sdkservice.panel.Buzzer;

import org.apache.commons.lang.StringUtils;

/**
 * Implements ICocadWebService so the activity can pass itself to each CocadClientService call;
 * every answer then comes back through fireEvent on this instance.
 */
public class PendingJob extends AGespageActivity implements ICocadWebService {

    /**
     * Simple class name used as the log tag, cut after the last dot of the full name;
     * a.b.PendingJob gives PendingJob.
     */
    private String className = getClass().getName().substring(
            getClass().getName().lastIndexOf(".") + 1);
    /**
     * Row adapter created in onCreate from populateJobList. onPrint, onTrash and
     * fireDeleteJobEvent also remove rows from it directly, so rows disappear before any reload
     * from the server.
     */
    private JobListViewAdapter adapter = null;
    /**
     * True until the first row click on this screen. While it is true and more than one job is
     * selected, a click narrows the selection to the clicked job instead of toggling it. onCreate
     * and onDestroy set it back to true.
     */
    private boolean firstSelection = true;
    private boolean initialCall;
    /**
     * Job count and price taken by the last print or delete. Both are reset at the start of
     * onPrint and onTrash, and the failure paths of a release pass them to refillJobData, so they
     * must not change between a request and its answer.
     */
    private int nbJobToRemove = 0;
    private float nbPrice = 0f;
    private TextView nbSelectedJobTextViewID;
    private TextView walletTextViewID;
    private TextView totalCostTextViewID;
    private TextView dioxydeValue;
    private TextView energyValue;
    private TextView waterValue;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here from
     * web-service callbacks can create dialogs and touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Length limits handed to UtilsString.truncateWithEllipsis when populateJobList builds the
     * title column.
     */
    private final short numberTitleCharDisplayed = 45;
    private final short numberEndTitleCharDisplayed = 20;

    /**
     * Started in onCreate only once the user is confirmed connected, and finished in onDestroy; it
     * stays null when onCreate takes the login path.
     */
    private PowerModeLock mPowerModeLock;

    public PendingJob() {

    }

    /**
     * Running environmental totals for the current selection. onCreate sums them over the selected
     * jobs, row clicks add, subtract or replace them, and print, delete and destroy set them to
     * zero. Water is always displayed divided by 1000.
     */
    private float envDioxyde = 0f;
    private float envEnergy = 0f;
    private float envWater = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen only for a connected user; otherwise it asks for the login screen and
        // finishes. Order matters: the selected list is seeded, labels and counters are filled,
        // the row click handler is installed, the environmental totals are summed, and only then
        // are the print settings and action buttons bound.
        super.onCreate(savedInstanceState);
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        GpUser user = dataCenter.getGpUser();

        if (user.isConnected()) {
            Logs.info( className, "onCreate", "======================= create the view =======================");
            firstSelection = true;
            setContentView(R.layout.pending_job);
            // Started only after the connection check, which is why onDestroy guards its finish
            // with a null check.
            mPowerModeLock = new PowerModeLock((GespageApplication) getApplication());
            mPowerModeLock.start();

            SrvParam srvParam = dataCenter.getSrvParam();

            final JobCenter jobCenter = dataCenter.getJobCenter();
            // Last-action counters start at zero for each new instance, so a refill can only give
            // back what this instance took.
            nbJobToRemove = 0;
            nbPrice = 0f;

            // An empty selection is filled with every loaded job, so a freshly opened screen
            // starts with all jobs selected. Example: four jobs loaded and nothing selected gives
            // a selection of four. A selection kept across a reload is left untouched.
            if (jobCenter.getSelectedJobList().isEmpty()) {
                jobCenter.getSelectedJobList().addAll(jobCenter.getJobList());
            }

            Logs.info( className, "onCreate", "user: " + user + " srvParam: " + srvParam + " jc: " + jobCenter);

            // header
            TextView hText = (TextView) findViewById(R.id.textHeaderID);
            hText.setText(getResources().getString(R.string.pending_job));

            TextView usernameTextViewID = (TextView) findViewById(R.id.userNameTextViewID);
            usernameTextViewID.setText(user.getDisplayName());

            Logs.info( className, "onCreate",  "usernameTextViewID: " + usernameTextViewID.getText());

            nbSelectedJobTextViewID = (TextView) findViewById(R.id.nbSelectedJobTextViewID);
            Logs.info( className, "onCreate",
                    "job selected size: " + jobCenter.getSelectedJobList().size() + ", jobPendingNumber: " + jobCenter.getJobPendingNumber());
            // The divisor is the server-reported pending number, not the size of the loaded list,
            // so the two can differ.
            nbSelectedJobTextViewID.setText(
                    getResources().getString(R.string.selected) + ": " + jobCenter.getSelectedJobList().size() + "/" + jobCenter.getJobPendingNumber());

            walletTextViewID = (TextView) findViewById(R.id.walletTextViewID);
            // Only limited users see a credit: it is scaled by the server's price scale, formatted
            // to its decimal count and followed by the money code. For other users the wallet area
            // is made INVISIBLE, which hides it but keeps its space in the layout.
            if (user.isLimited()) {
                walletTextViewID.setText(
                        UtilsMaths.toFixedStringFloat(
                                UtilsMaths.getScaledPrice(
                                        user.getUserCredit(),
                                        srvParam.getPriceScale()),
                                        srvParam.getNumberOfDecimal())
                                + " " + srvParam.getMoneyCode());
            } else {
                //illimited
                walletTextViewID.setText("");
                findViewById(R.id.wallet).setVisibility(View.INVISIBLE);
            }

            Logs.info( className, "onCreate", "walletTextViewID: " + walletTextViewID.getText());
            updateBillingCodeVisibility(user, jobCenter, dataCenter.getAccCenter().getSelectedAcc());

            totalCostTextViewID = (TextView) findViewById(R.id.totalCostTextViewID);
            // The opening total is the server's pending price for all pending jobs, whereas
            // updateUI later shows the sum of the selected jobs only; the two match while every
            // job is selected.
            String jobPriceString = UtilsMaths.toFixedStringFloat(
                    UtilsMaths.getScaledPrice(
                            jobCenter.getJobPendingPrice(), srvParam.getPriceScale()),
                    srvParam.getNumberOfDecimal())
                    + " " + srvParam.getMoneyCode();
            Logs.info( className, "onCreate",  "jobPendingPrice: " + jobCenter.getJobPendingPrice() + ", priceScale: " + srvParam.getPriceScale()
                    + ", nbDecimal: " + srvParam.getNumberOfDecimal());
            Logs.info( className, "onCreate",  "total cost scaled: "
                    + (UtilsMaths.getScaledPrice(jobCenter.getJobPendingPrice(), srvParam.getPriceScale())));
            totalCostTextViewID.setText(getResources().getString(R.string.total_cost) + ": " + jobPriceString);

            TextView dateLabel = (TextView) findViewById(R.id.date_header);
            dateLabel.setText(R.string.date);

            TextView titleLabel = (TextView) findViewById(R.id.title_header);
            titleLabel.setText(R.string.title);

            TextView pageLabel = (TextView) findViewById(R.id.page_header);
            pageLabel.setText(R.string.pages);

            TextView priceLabel = (TextView) findViewById(R.id.price_header);
            priceLabel.setText(R.string.price);

            final ListView jobListView = (ListView) findViewById(R.id.jobListView);
            LinearLayout emptyList = (LinearLayout) findViewById(R.id.emptyList);

            // With no loaded jobs but a positive pending number, the empty panel shows a loading
            // text and a new list is requested; an accepted answer restarts the activity through
            // reloadUI. With nothing pending the progress bar is hidden and the empty panel stays.
            // onRefresh disables the buttons, but toggleImageButton(true) near the end of onCreate
            // enables them again.
            if (jobCenter.getJobList().isEmpty()) {
                if (jobCenter.getJobList().isEmpty()) {
                    if (jobCenter.getJobPendingNumber() > 0) {
                        ((TextView) findViewById(R.id.jobListEmpty)).setText(R.string.pending_job_list_loading);
                        onRefresh();
                    } else {
                        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }
                }
            } else {
                emptyList.setVisibility(View.GONE);
            }

            // Rows are built from the job list as string maps; clicks map a row back to its job
            // through the job_id key.
            List<HashMap<String, String>> jobsData = populateJobList();
            adapter = new JobListViewAdapter(this, R.layout.jobs_row, jobsData);
            jobListView.setAdapter(adapter);

            Logs.info( className, "onCreate",
                    "When creating the activity -- first selection: " + firstSelection + " size: " + jobCenter.getSelectedJobList().size());

            // Click handler for rows. It resolves the job, updates the selected list and the job's
            // own selected flag, recomputes the all-selected flag, stores the list back and
            // refreshes the view and the counters.
            jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    Logs.info( className, "onItemClick", "position: " + position + " id: " + id);
                    // The row position is resolved through the adapter's map and its job_id, then
                    // looked up in JobCenter; an id no longer there is only logged and changes
                    // nothing.
                    HashMap<String, String> item = adapter.getItem(position);
                    String jobId = item.get("job_id");
                    Logs.info( className, "onItemClick", "job id: " + jobId);
                    Job jobClicked = jobCenter.getJobById(jobId);
                    List<Job> selectedJob;

                    if (jobClicked != null) {
                        selectedJob = jobCenter.getSelectedJobList();

                        // A missing list is replaced by a synchronized LinkedList, which is stored
                        // into JobCenter once the click is handled.
                        if (selectedJob == null) {
                            Logs.info( className, "onCreate", "selected job is null so we are instantiating a new List");
                            selectedJob = Collections.synchronizedList(new LinkedList<Job>());
                        } else {
                            Logs.info( className, "onCreate", "selected job is not null");
                        }

                        Logs.info( className, "onCreate",
                                "first selection: " + firstSelection + " size: " + selectedJob.size());

                        // First click with several jobs selected: only the clicked job stays
                        // selected and the others are deselected and dropped. Example: A, B and C
                        // selected, click B, and the selection becomes B alone. If the clicked id
                        // is not in the list the selection ends empty. With one or zero selected
                        // the click goes to the toggle branch instead.
                        if (firstSelection && selectedJob.size() > 1) {
                            Logs.info( className, "onCreate", "first selection && job > 1");

                            Iterator<Job> it = selectedJob.iterator();

                            while (it.hasNext()) {
                                Job currentJob = it.next();

                                if (jobId.equals(currentJob.getId())) {
                                    // The totals are replaced, not added, because before this
                                    // click they covered every selected job.
                                    currentJob.setIsSelected(true);
                                    view.setSelected(true);
                                    // adding environmental datas
                                    envDioxyde = currentJob.getEnvImpactDiox();
                                    envEnergy = currentJob.getEnvImpactEnergy();
                                    envWater = currentJob.getEnvImpactWater();

                                    Logs.info( className, "onCreate",
                                            "envDioxy: " + envDioxyde
                                                    + " envEnergy: " + envEnergy
                                                    + " envWater: " + envWater);
                                } else {
                                    currentJob.setIsSelected(false);
                                    // Removing through the iterator lets the loop drop elements
                                    // without a ConcurrentModificationException.
                                    it.remove();
                                }
                            }
                        } else {
                            Logs.info( className, "onCreate", "click on job");

                            // Later clicks toggle membership and move the totals by the job's own
                            // values; selecting and then deselecting the same job returns them to
                            // where they were.
                            if (!selectedJob.contains(jobClicked)) {
                                Logs.info( className, "onCreate", "add the job");
                                selectedJob.add(jobClicked);
                                jobClicked.setIsSelected(true);
                                view.setSelected(true);

                                envDioxyde += jobClicked.getEnvImpactDiox();
                                envEnergy += jobClicked.getEnvImpactEnergy();
                                envWater += jobClicked.getEnvImpactWater();

                                Logs.info( className, "onCreate",
                                        "envDioxy: " + envDioxyde
                                                + " envEnergy: " + envEnergy
                                                + " envWater: " + envWater);
                            } else {
                                Logs.info( className, "onCreate", "remove the job");
                                // Deselecting also clears the row's selected state so the
                                // highlight follows the list.
                                selectedJob.remove(jobClicked);
                                jobClicked.setIsSelected(false);
                                view.setSelected(false);

                                envDioxyde -= jobClicked.getEnvImpactDiox();
                                envEnergy -= jobClicked.getEnvImpactEnergy();
                                envWater -= jobClicked.getEnvImpactWater();

                                Logs.info( className, "onCreate",
                                        "envDioxy: " + envDioxyde
                                                + " envEnergy: " + envEnergy
                                                + " envWater: " + envWater);
                            }
                        }

                        // Cleared after any handled click, so every later click toggles.
                        firstSelection = false;

                        // The flag is true only when the selection size equals the pending number.
                        // Example: 3 pending and all 3 selected gives true, and onPrint and
                        // onTrash then send a single all-jobs request with id 0 instead of per-job
                        // requests.
                        if (selectedJob.size() == jobCenter.getJobPendingNumber()) {
                            jobCenter.setAllJobsSelected(true);
                        } else {
                            jobCenter.setAllJobsSelected(false);
                        }

                        // Stores the list back, which matters when a new list was created above.
                        jobCenter.setSelectedJobList(selectedJob);

                        // The adapter is refreshed before updateUI recalculates the counter, the
                        // cost and the totals.
                        adapter.notifyDataSetChanged();

                        // update the UI
                        updateUI();
                        Logs.debug( className, "onItemClick", "current selected list: ");

                        Job job;

                        for (int i = 0; i < selectedJob.size(); i++) {
                            job = selectedJob.get(i);
                            Logs.debug( className, "onItemClick", "--- job id: " + job.getId()
                                    + ", title: " + job.getTitle() + " ---");
                        }
                    } else {
                        Logs.error( className, "onItemClick", "Could not find the job in the jobList: " + jobId);
                    }
                }
            });

            // Fields start at zero for each instance, so after this loop the totals equal the sum
            // over the selected jobs; null entries are skipped.
            List<Job> selectedJob = jobCenter.getSelectedJobList();

            for (int i = 0; i < selectedJob.size(); i++) {
                Job job = selectedJob.get(i);

                if (job != null) {
                    envDioxyde += job.getEnvImpactDiox();
                    envEnergy += job.getEnvImpactEnergy();
                    envWater += job.getEnvImpactWater();
                }
            }

            // set values for expendable environment tab
            TextView waterText = (TextView) this.findViewById(R.id.waterId);
            waterText.setText(getResources().getString(R.string.m_eterm_generated_water) + ": ");
            waterValue = (TextView) this.findViewById(R.id.waterValue);
            // Water is divided by 1000 before display, so 2500 shows as 2.5 followed by the water
            // unit text. Energy and CO2 are shown as stored.
            waterValue.setText((envWater / 1000) + " " + getResources().getString(R.string.m_eterm_water_unit));

            TextView energyText = (TextView) this.findViewById(R.id.energyId);
            energyText.setText(getResources().getString(R.string.m_eterm_generated_energy) + ": ");
            energyValue = (TextView) this.findViewById(R.id.energyValue);
            energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));

            TextView dioxydeText = (TextView) this.findViewById(R.id.dioxydeId);
            dioxydeText.setText(UtilsAndroid.fromHtml(getResources().getString(R.string.m_eterm_generated_CO2)));
            dioxydeValue = (TextView) this.findViewById(R.id.dioxydeValue);
            dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));

            // Binding the settings and enabling the buttons come last, once every view they read
            // and the adapter exist.
            allowPrintSettings();
            toggleImageButton(true);
            initialCall = true;
            Logs.info( className, "onCreate", "======================= view created =======================");
        } else {
            // Not connected: the login screen is requested through the application context and
            // this screen closes without building its views.
            new ShowLoginRequestCommand().execute(getApplicationContext());
            // we kill the activity
            finish();
        }
    }

    /**
     * Check user is log before the activity start
     *
     * <li>Old activity onPause()
     * <li>New activity onCreate()
     * <li>New activity onStart()
     * <li>New activity onResume()
     * <li>Old activity onStop()
     */
    @Override
    protected void onStart() {
        Logs.info( className, "onStart", "onStart PendingJob activity");
        super.onStart();
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        GpUser user = dataCenter.getGpUser();

        // Rechecks the session on each start; a user who was logged out meanwhile is sent to login
        // and this screen closes.
        if (!user.isConnected()) {
            new ShowLoginRequestCommand().execute(getApplicationContext());
            // we kill the activity
            finish();
        }
    }

    /**
     * Check user is log when the activity resumes from a previous state and lock the device
     * while a job is in progress
     */
    @Override
    protected void onResume() {
        Logs.info( className, "onResume", "onResume PendingJob activity");
        super.onResume();
        // Passing 0 for both animations removes the transition effect when the screen comes back.
        this.overridePendingTransition(0, 0);

        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        GpUser user = dataCenter.getGpUser();

        if (!user.isConnected()) {
            new ShowLoginRequestCommand().execute(getApplicationContext());

            // we kill the activity
            finish();
        } else {
            final JobCenter jobCenter = dataCenter.getJobCenter();

            // While a job is in progress the four device locks are requested on a separate thread,
            // so the lock calls run off the UI thread; onPause releases them again.
            if (jobCenter.isJobInProgressLight()) {
                Thread background = new Thread() {
                    public void run() {
                        lockPowerMode();
                        lockOffline();
                        lockPanelState();
                        lockSystemReset();
                    }
                };

                background.start();
            }
        }

        initialCall = false;
    }

    /**
     * Called when activity is on PAUSE or DESTROY
     */
    @Override
    protected void onPause() {
        // Every pause releases the four locks, whether they were taken in onResume, in onPrint or
        // not at all; the unlock calls are plain broadcasts and return without waiting for an
        // answer.
        super.onPause();
        Logs.info( className, "onPause", "onPause PendingJob activity");
        unlockPowerMode();
        unlockOffline();
        unlockPanelState();
        unlockSystemReset();
        this.overridePendingTransition(0, 0);

        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        GpUser user = dataCenter.getGpUser();

        // Same session check as onStart, repeated because a pause may follow a logout.
        if (!user.isConnected()) {
            new ShowLoginRequestCommand().execute(getApplicationContext());

            // we kill the activity
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Logs.info( className, "onDestroy", "destroying PendingJob activity");
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        GpUser user = dataCenter.getGpUser();

        // Teardown of the selection state runs only for a connected user; the PowerModeLock is
        // finished in either case.
        if (user.isConnected()) {
            firstSelection = true;

            ListView jobListView = (ListView) findViewById(R.id.jobListView);
            // Detaches the row listener and disables the action and enforcing buttons so no click
            // arrives during teardown.
            jobListView.setOnItemClickListener(null);

            toggleImageButton(false);
            desactivateEnforcingButton();

            final JobCenter jobCenter = dataCenter.getJobCenter();

            // Skipped during a reload (see reloadUI) so the selection carries into the new
            // instance; any other destroy clears it. The reload mark serves this one destroy.
            if (!jobCenter.isOnRefresh()) {
                jobCenter.cleanSelectedJob();
            }
            jobCenter.setOnRefresh(false);

            envDioxyde = 0;
            envEnergy = 0;
            envWater = 0;

            // Releases the locks again here as well, since destroy can follow a path where they
            // were taken.
            unlockPowerMode();
            unlockOffline();
            unlockPanelState();
            unlockSystemReset();
            finish();
        }
        // Null when onCreate took the login path, hence the check.
        if (mPowerModeLock != null) {
            mPowerModeLock.finish();
        }

        super.onDestroy();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void fireEvent(CocadWebServiceName evtname, Map result) {
        // Entry point for every web-service answer: it reads the return code and dispatches on the
        // event name; names not listed here are ignored.
        Logs.info(className, "fireEvent", "event: " + evtname + " map: " + result);

        if (result != null) {
            // ret_code must be present and numeric, because Integer.parseInt throws
            // NumberFormatException on null or non-digit text and nothing here catches it.
            int iRetCode = Integer.parseInt((String) result.get("ret_code"));

            // Each branch hands the return code and the map, or only the error details for a
            // single release, to its own handler.
            if (evtname == CocadWebServiceName.RELEASE_JOB) {
                Logs.info(className, "release_job", "release_job fired, return code: " + iRetCode);
                fireReleaseJobEvent(iRetCode, (String) result.get("err_details"));
            } else if (evtname == CocadWebServiceName.RELEASE_JOB_LIST) {
                Logs.info(className, "release_job_list", "release_job_list fired, return code: " + iRetCode);
                fireReleaseJobListEvent(iRetCode, result);
            } else if (evtname == CocadWebServiceName.DELETE_JOB) {
                Logs.info(className, "delete_job", "delete_job fired, return code: " + iRetCode);
                fireDeleteJobEvent(iRetCode, result);
            } else if (evtname == CocadWebServiceName.DELETE_JOB_LIST) {
                Logs.info(className, "delete_job_list", "delete_job_list fired, return code: " + iRetCode);
                fireDeleteJobListEvent(iRetCode, result);
            } else if (evtname == CocadWebServiceName.JOBLIST) {
                Logs.info(className, "joblist", "joblist fired, return code: " + iRetCode);
                fireJobListEvent(iRetCode, result);
            } else if (evtname == CocadWebServiceName.ADVANCED_JOB_LIST) {
                Logs.info(className, "advanced_job_list", "advanced_job_list fired, return code: " + iRetCode);
                fireAdvJobListEvent(iRetCode, result);
            }
        } else {
            // A null result map is only logged; no screen change follows.
            Logs.info( className, "fireEvent", "Show Error Screen");
        }
    }

    @SuppressWarnings("rawtypes")
    private void fireAdvJobListEvent(int iRetCode, Map result) {

        // Advanced-list answer: only OK is accepted; any other code, or a null map, triggers a
        // logout request.
        if (iRetCode == JSONReturnCode.OK.getValue()) {

            if (result != null) {
                JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();

                // Pending price and the more-results flag come first; the flag is read from the
                // has_More key, spelled as it is here.
                jobCenter.setJobPendingPrice((String) result.get("job_prices"));
                jobCenter.setHas_more(UtilsString.isTrue((String) result.get("has_More")));

                // A missing or malformed number leaves the previous pending number in place.
                try {
                    jobCenter.setJobPendingNumber(Integer.parseInt((String) result.get("number")));
                } catch (Exception e) {
                    Logs.error( className, "fireAdvJobListEvent", "Exception: " + e.getMessage());
                }

                // The three setters share one try, so the first bad value stops the rest. Example:
                // if energy fails to parse, CO2 is already updated while energy and water keep
                // their old values.
                try {
                    jobCenter.setEnvImpactDiox(Float.parseFloat((String) result.get("env_impact_diox")));
                    jobCenter.setEnvImpactEnergy(Float.parseFloat((String) result.get("env_impact_energy")));
                    jobCenter.setEnvImpactWater(Float.parseFloat((String) result.get("env_impact_water")));
                } catch (Exception e) {
                    Logs.error( className, "fireAdvJobListEvent", "Can't get environmental information");
                }

                // The raw joblist value is handed to JobCenter as a string; without the key the
                // current list is left as it is.
                if (result.get("joblist") != null) {
                    jobCenter.handleJobList(result.get("joblist").toString());
                }

                // Restarts the activity so onCreate rebuilds every row and counter from the new
                // JobCenter state.
                reloadUI();
            } else {
                new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
            }
        } else {
            new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
        }
    }

    @SuppressWarnings("rawtypes")
    private void fireDeleteJobEvent(int iRetCode, Map result) {

        // Only an OK answer changes anything; a refused delete leaves the list and counters as
        // onTrash left them.
        if (iRetCode == JSONReturnCode.OK.getValue()) {
            final JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();
            // The answer names the deleted job under delete_job_release_job; 0 is the id onTrash
            // sends when all jobs are selected.
            String jobIdOfJobDeleted = (String) result.get("delete_job_release_job");

            // Per-job removal runs unless all jobs are selected and the id is 0; only that
            // combination clears the whole list and the adapter.
            if (!jobCenter.isAllJobsSelected() || !"0".equals(jobIdOfJobDeleted)) {
                Logs.info( className, "fireDeleteJobEvent", "jobID found to remove from the list: " + jobIdOfJobDeleted);

                // The loop runs over a copy, so changes removeJob makes to the shared selected
                // list cannot disturb it.
                List<Job> selectedJob = Collections.synchronizedList(new LinkedList<Job>());
                selectedJob.addAll(jobCenter.getSelectedJobList());

                Job job;

                for (int i = 0; i < selectedJob.size(); i++) {
                    job = selectedJob.get(i);

                    // Stops at the first matching id, so at most one job is removed per answer.
                    if (job.getId().equals(jobIdOfJobDeleted)) {
                        Logs.info( className, "fireDeleteJobEvent", "remove: " + job.getId());
                        jobCenter.removeJob(job);

                        break;
                    }
                }
            } else {
                jobCenter.removeAllJob();
                adapter.clearItems();
            }

            Logs.info( className, "fireDeleteJobEvent", "pending job: - price: "
                    + jobCenter.getJobPendingPrice() + " - number: " + jobCenter.getJobPendingNumber());
        }
    }

    @SuppressWarnings("rawtypes")
    private void fireDeleteJobListEvent(int iRetCode, Map result) {
    }

    @SuppressWarnings("rawtypes")
    private void fireJobListEvent(int iRetCode, Map result) {
        // Plain list answer: OK and NO_CONTENT are both accepted; other codes, or a null map,
        // trigger a logout request.
        Logs.debug(className, "fireJobListEvent", "iRetCode: " + iRetCode);

        if (iRetCode == JSONReturnCode.OK.getValue() || iRetCode == JSONReturnCode.NO_CONTENT.getValue()) {

            if (result != null) {
                JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();

                String jobPendingTotalPrices = (String) result.get("job_prices");
                String hasMore = (String) result.get("has_More");
                String jobListNumber = (String) result.get("number");

                Logs.debug(className, "fireJobListEvent",
                        "jobPendingTotalPrices: " + jobPendingTotalPrices
                                + ", hasMore: " + hasMore
                                + ", jobListNumber: " + jobListNumber);

                // Same updates as the advanced-list answer: pending price, the has_More flag and
                // then the pending number.
                jobCenter.setJobPendingPrice(jobPendingTotalPrices);
                jobCenter.setHas_more(UtilsString.isTrue(hasMore));

                // A missing or malformed number keeps the previous pending number, as in the
                // advanced-list answer.
                try {
                    jobCenter.setJobPendingNumber(Integer.parseInt(jobListNumber));
                } catch (Exception e) {
                    Logs.error( className, "fireJobListEvent", "Exception: " + e.getMessage());
                }

                String envImpactDiox = (String) result.get("env_impact_diox");
                String envImpactEnergy = (String) result.get("env_impact_energy");
                String envImpactWater = (String) result.get("env_impact_water");

                Logs.debug(className, "fireJobListEvent",
                        "EnvImpactDiox: " + envImpactDiox
                                + ", EnvImpactEnergy: " + envImpactEnergy
                                + ", EnvImpactWater: " + envImpactWater);

                // One try for all three values, so parsing stops at the first bad one and later
                // values keep their old state.
                try {
                    jobCenter.setEnvImpactDiox(Float.parseFloat(envImpactDiox));
                    jobCenter.setEnvImpactEnergy(Float.parseFloat(envImpactEnergy));
                    jobCenter.setEnvImpactWater(Float.parseFloat(envImpactWater));
                } catch (Exception e) {
                    Logs.error( className, "fireJobListEvent", "Can't get environmental information");
                }

                if (result.get("joblist") != null) {
                    jobCenter.handleJobList(result.get("joblist").toString());
                }

                // Restarts the screen so rows and counters reflect the list just stored.
                reloadUI();
            } else {
                new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
            }
        } else {
            new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
        }
    }

    private void fireReleaseJobEvent(int iRetCode, final String errDetails) {

        // A successful release needs nothing more here, since onPrint already removed the jobs and
        // deducted the counters.
        if (iRetCode == JSONReturnCode.OK.getValue()) {

            Logs.info( className, "fireReleaseJobEvent", "release job return: 200");
        } else {
            Logs.debug( className, "fireReleaseJobEvent", "release not ok");
            // Payment refused: a dialog shows the server's err_details, or the no-credit text when
            // those are blank; its OK button gives back the last action's count and price and
            // reloads the list.
            if (iRetCode == JSONReturnCode.HTTP_PAYMENT_REQUIRED.getValue()) {
                Logs.info( className, "fireReleaseJobEvent", "HTTP_PAYMENT_REQUIRED");

                // Posted to mHandler so the dialog is built on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logs.info( className, "fireReleaseJobEvent", "lets toast");
                        AlertDialog.Builder builder = new AlertDialog.Builder(PendingJob.this);

                        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logs.info( className, "fireReleaseJobEvent", "onClick ok => refresh");

                                // Gives back nbJobToRemove and nbPrice, credit included, then
                                // requests a fresh list; both fields still hold the values onPrint
                                // set.
                                refillJobData(nbJobToRemove, nbPrice);
                                onRefresh();
                                dialog.dismiss();
                            }
                        });

                        if (StringUtils.isNotBlank(errDetails)) {
                            builder.setTitle(R.string.error_popup_header)
                                    .setMessage(errDetails);
                        } else {
                            // default message
                            builder.setTitle(R.string.error_popup_header)
                                    .setMessage(R.string.no_credit);
                        }

                        builder.create();
                        builder.show();

                        Logs.info( className, "fireReleaseJobEvent", "toasted !");
                    }
                });
            } else {

                Logs.info( className, "fireReleaseJobEvent", "else HTTP_PAYMENT_REQUIRED");
                // Gives back what onPrint deducted and reloads the list from the server.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refillJobData(nbJobToRemove, nbPrice);
                        onRefresh();
                    }
                });
            }

            Logs.info( className, "fireReleaseJobEvent", "release job return: " + iRetCode);
        }
    }

    @SuppressWarnings("rawtypes")
    private void fireReleaseJobListEvent(int iRetCode, Map result) {

        // Release-list answer: OK removes the selected jobs from JobCenter; any other code goes
        // through the single-release failure handling.
        if (iRetCode == JSONReturnCode.OK.getValue()) {
            final JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();

            // With every job selected the whole list is dropped at once.
            if (jobCenter.isAllJobsSelected()) {
                jobCenter.removeAllJob();
            } else {
                // deleted each job and it will remove item one by one
                List<Job> selectedJob = Collections.synchronizedList(new LinkedList<Job>());
                // Copied first, so the removals below cannot change the list being iterated.
                selectedJob.addAll(jobCenter.getSelectedJobList());

                for (int i = 0; i < selectedJob.size(); i++) {
                    jobCenter.removeJob(selectedJob.get(i));
                }
            }

            Logs.info( className, "fireReleaseJobListEvent", "pending job: - price: "
                    + jobCenter.getJobPendingPrice() + " - number: "
                    + jobCenter.getJobPendingNumber());
        } else {
            // A refused list gives back what onPrint took, as a refused release does.
            fireReleaseJobEvent(iRetCode, (String) result.get("err_details"));
        }
    }

    /**
     * Releases the selection. It adds up price and pages, removes the jobs locally, checks the
     * credit, sends one all-jobs request or one list request, then deducts count, price and credit
     * and refreshes the counters. The answer arrives later in fireEvent, and a refusal gives the
     * deducted values back.
     */
    private void onPrint() {
        Logs.debug( className, "onPrint", "-------- onPrint function || Release job --------");
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final CocadClientService jobWrapper = dataCenter.getCocadClientService();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final AccCenter accCenter = dataCenter.getAccCenter();
        final Copy copyManagement = dataCenter.getCopy();
        final GpUser user = dataCenter.getGpUser();

        int nbCopy = 0;

        // The selection dump is built only in debug mode.
        if(Logs.isDebugMode()) {
            Job currentJob;
            Logs.debug( className, "onPrint", "current selected list: ");

            for (int i = 0; i < jobCenter.getSelectedJobList().size(); i++) {
                currentJob = (Job) jobCenter.getSelectedJobList().get(i);
                Logs.debug( className, "onPrint", "--- job id: " + currentJob.getId()
                        + ", title: " + currentJob.getTitle() + " ---");
            }
        }

        // Empty selection: buzzer pattern 1 plays instead of 0 and nothing else happens.
        if (jobCenter.getSelectedJobList().size() > 0) {
            Logs.debug( className, "onPrint", "size list > 0");

            Logs.info( className, "onPrint", "pending job: - price: "
                    + jobCenter.getJobPendingPrice() + " - number: "
                    + jobCenter.getJobPendingNumber());

            Buzzer.getInstance().play(0);

            // Reset so a later refill gives back only what this action took.
            nbJobToRemove = 0;
            nbPrice = 0;

            if (jobCenter.isAllJobsSelected()) {
                List<Job> jobList = jobCenter.getJobList();
                Job job;

                for (int i = 0; i < jobList.size(); i++) {
                    job = jobList.get(i);
                    // Pages per job are its black-and-white plus colour pages times its copy
                    // count; 3 and 2 pages at 2 copies add 10.
                    nbCopy += (job.getPages_nb() + job.getPages_col())
                            * job.getCopy_nb();

                    nbPrice += job.getPrice();
                }

                // The all-jobs release is sent with id 0 only when the credit covers the summed
                // price. On shortage nothing is sent or removed and nbJobToRemove stays 0, while
                // updateJobData below still subtracts nbPrice; the dialog's OK then adds the same
                // price back to the pending price and the credit.
                if (userHaveEnoughCredit(nbPrice, user)) {
                    jobWrapper.releaseJob("0", accCenter.getSelectedAcc(),
                            this);

                    jobCenter.removeAllJob();
                    this.adapter.clearItems();

                    // Taken from the pending number right after removeAllJob and used below as the
                    // count to deduct.
                    nbJobToRemove = jobCenter.getJobPendingNumber();
                }
            } else {
                // Partial selection: the jobs are copied first, since each one is removed from
                // JobCenter inside the loop.
                List<Job> selectedJob = new LinkedList<Job>();
                selectedJob.addAll(jobCenter.getSelectedJobList());

                // Device locks are requested on a separate thread while the release is prepared;
                // onPause releases them.
                Thread background = new Thread() {
                    public void run() {
                        lockPowerMode();
                        lockOffline();
                        lockPanelState();
                        lockSystemReset();
                    }
                };

                background.start();

                // copy management
                synchronized (jobCenter.getSelectedJobList()) {
                    // The enclosing block holds the selected list's monitor while jobs are
                    // removed, so other code synchronizing on that list waits; the loop itself
                    // walks the copy.
                    Iterator<Job> it = selectedJob.iterator();
                    Job job;
                    LinkedList<String> listId = new LinkedList<String>();

                    while (it.hasNext()) {
                        job = it.next();
                        // Ids are collected in selection order for the single list request.
                        listId.add(job.getId());
                        nbJobToRemove++;
                        nbPrice += job.getPrice();
                        nbCopy += (job.getPages_nb() + job.getPages_col())
                                * job.getCopy_nb();

                        // Jobs leave JobCenter and the adapter before the credit check; when the
                        // credit is short, the dialog's OK refills the counters and reloads the
                        // list from the server.
                        jobCenter.removeJob(job);
                        HashMap<String, String> item = adapter
                                .getItemByJobID(job.getId());
                        adapter.removeItemByObject(item);
                    }

                    // The ids go out in one request only when the credit covers the total; its
                    // answer is handled in fireReleaseJobListEvent.
                    if (userHaveEnoughCredit(nbPrice, user)) {
                        jobWrapper.releaseJobList(listId,
                                accCenter.getSelectedAcc(), this);
                    }
                }
            }

            // Nothing is selected after a release, so the totals drop to zero.
            envDioxyde = 0;
            envEnergy = 0;
            envWater = 0;

            // Marks the Copy object that this output was sent from this screen, then stores the
            // page total computed above.
            copyManagement.setPrintByGespage(true);
            Logs.info( className, "onPrint", "------ print by gespage ------");

            Logs.info( className, "onPrint", "number of copy: " + nbCopy);

            copyManagement.setNumberOfPrintByGespage(nbCopy);

            // Deducts count, price and an equal credit. Example: two jobs at 1.5 and 2.0 give
            // nbJobToRemove 2 and nbPrice 3.5, so the pending number drops by 2 and both the
            // pending price and the credit drop by 3.5.
            updateJobData(nbJobToRemove, nbPrice);
            adapter.notifyDataSetChanged();

            // The counter then shows 0 selected and the cost 0.
            updateUIAfterAction();
        } else {
            Buzzer.getInstance().play(1);
            Logs.debug( className, "onPrint", "size list < 1");
        }
    }

    /**
     * Checking user hasn't reached the limit. It means the current printing is too much expensive
     * comparing to the credit left.
     *
     * @param nbPriceToPay
     * @param user
     * @return true if it is sufficient; otherwise false
     */
    private boolean userHaveEnoughCredit(final float nbPriceToPay, final GpUser user) {
        // Unlimited users always pass. Limited users fail when the raw price exceeds the raw
        // credit: credit 5.0 and price 6.5 fail, a price equal to the credit passes. A failure
        // returns false at once and posts the no-credit dialog to run later.
        boolean result = true;

        if (user.isLimited() && nbPriceToPay > user.getUserCredit()) {

            Logs.info( className, "userHaveEnoughCredit", nbPriceToPay
                    + ">" + user.getUserCredit());

            result = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PendingJob.this);
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Logs.info( className, "userHaveEnoughCredit",
                                    "onClick ok => refresh");

                            // Gives back nbJobToRemove as read when OK is pressed, plus the price
                            // checked here, then reloads the list.
                            refillJobData(nbJobToRemove, nbPriceToPay);
                            onRefresh();
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle(R.string.error_popup_header).setMessage(R.string.no_credit);
                    builder.create();
                    builder.show();
                }
            });
        }

        return result;
    }

    private void onRefresh() {
        // Plays the buzzer, disables the action buttons, clears JobCenter and requests a new list.
        // The buttons stay disabled until an accepted answer restarts the activity and onCreate
        // enables them again.
        Buzzer.getInstance().play(0);
        toggleImageButton(false);
        DataAccessCenter.getInstance().getJobCenter().clean();
        Logs.info( className, "onRefresh", "calling getJobList");
        callJobListFromCocad();
    }

    private void onTrash() {
        // Deletes the selection with the same local-first pattern as onPrint, but with no credit
        // check and no credit change; each delete answer is handled in fireDeleteJobEvent.
        Logs.debug( className, "onTrash", "-------- onTrash function || delete job --------");

        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final CocadClientService jobWrapper = dataCenter.getCocadClientService();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final AccCenter accCenter = dataCenter.getAccCenter();
        Job currentJob;
        List<Job> selectedJob;

        Logs.debug( className, "onTrash", "current selected list: ");

        for (int i = 0; i < jobCenter.getSelectedJobList().size(); i++) {
            currentJob = (Job) jobCenter.getSelectedJobList().get(i);
            Logs.debug( className, "onTrash", "--- job id: " + currentJob.getId()
                    + ", title: " + currentJob.getTitle() + " ---");
        }

        // Empty selection: buzzer pattern 1 plays and nothing is deleted.
        if (jobCenter.getSelectedJobList().size() > 0) {
            Logs.debug( className, "onTrash", "size list > 0");
            Buzzer.getInstance().play(0);

            nbJobToRemove = 0;
            nbPrice = 0f;

            if (jobCenter.isAllJobsSelected()) {
                // All selected: one delete request with id 0 covers every job.
                jobWrapper.deleteJob("0", this);

                jobCenter.removeAllJob();
                adapter.clearItems();

                // Count and price are read from JobCenter after removeAllJob and used below as the
                // amounts to deduct.
                nbJobToRemove = jobCenter.getJobPendingNumber();
                nbPrice = jobCenter.getJobPendingPrice();
            } else {
                Job job;
                selectedJob = new LinkedList<Job>();
                selectedJob.addAll(jobCenter.getSelectedJobList());

                // deleted each job and it will remove item one by one
                synchronized (jobCenter.getSelectedJobList()) {
                    // The enclosing block holds the selected list's monitor while the copy is
                    // walked and each job is removed.
                    Iterator<Job> it = selectedJob.iterator();

                    while (it.hasNext()) {
                        job = it.next();

                        Logs.info( className, "onTrash", "jobId to delete: " + job.getId()
                                + " title: " + job.getTitle());
                        // Partial selection: one delete request per job, each answered separately
                        // in fireDeleteJobEvent.
                        jobWrapper.deleteJob(job.getId(), this);
                        nbJobToRemove++;
                        nbPrice += job.getPrice();

                        jobCenter.removeJob(job);
                        // The row leaves through the adapter's animated delete, keyed by job id.
                        adapter.animatedDeleteRow(job.getId());
                    }
                }
            }

            envDioxyde = 0;
            envEnergy = 0;
            envWater = 0;

            // The third argument 0 keeps the credit unchanged. Example: deleting jobs at 1.0 and
            // 0.5 lowers the pending number by 2 and the pending price by 1.5, and the credit
            // stays as it was.
            updateJobData(nbJobToRemove, nbPrice, 0F);
            adapter.notifyDataSetChanged();

            updateUIAfterAction();
        } else {
            Logs.debug( className, "onTrash", "size list < 1");
            Buzzer.getInstance().play(1);
        }
    }

    /**
     * Turns each job into a map of display strings keyed date, job_id, title, descr, page, price
     * and, for billing users, acc_code, in the order of JobCenter's job list.
     */
    private List<HashMap<String, String>> populateJobList() {
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        SrvParam srvParam = dataCenter.getSrvParam();
        List<HashMap<String, String>> fillMaps = new LinkedList<HashMap<String, String>>();

        List<Job> jobList = jobCenter.getJobList();
        long timeStamp;
        Job job;
        int pageNumber;

        for (int i = 0; i < jobList.size(); i++) {
            job = jobList.get(i);

            HashMap<String, String> map = new HashMap<String, String>();

            timeStamp = job.getTimeStamp();

            // Jobs from today show only their time; older ones show their date.
            if (UtilsDate.isTodayByTimeStamp(timeStamp)) {
                map.put("date", UtilsDate.getTimeFromTimestamp(timeStamp));
            } else {
                map.put("date", UtilsDate.getDateFromTimestamp(timeStamp));
            }

            map.put("job_id", job.getId());

            // Long titles are shortened using the 45 and 20 limits held in the fields.
            String jobTitle = UtilsString.truncateWithEllipsis(job.getTitle(), numberTitleCharDisplayed, numberEndTitleCharDisplayed);

            Logs.debug( className, "populateJobList", job.getId() + " jobTitle = " + jobTitle);
            map.put("title", jobTitle);

            String descr = "";
            // black & white with duplex
            // black & white with simplex
            // color with duplex
            // color with simplex
            // mixte black & white with duplex
            // mixte color with duplex
            // mixte black & white with simplex
            // mixte color with simplex
            if (job.getPages_col() > 0 && job.getPages_nb() > 0) {
                descr = getResources().getString(R.string.bw) + ","
                        + getResources().getString(R.string.color);

                // Mixed jobs count both page kinds: 3 black-and-white and 2 colour pages give 5
                // pages and a description starting with both labels.
                pageNumber = job.getPages_col() + job.getPages_nb();
            } else if (job.getPages_nb() > 0) {
                descr = getResources().getString(R.string.bw);

                pageNumber = job.getPages_nb();
            } else if (job.getPages_col() > 0) {
                descr = getResources().getString(R.string.color);

                pageNumber = job.getPages_col();
            } else {
                // A job with no pages gets page 0, and its description then starts with the comma
                // added for duplex or simplex.
                descr = "";
                pageNumber = 0;
            }

            // The duplex or simplex label is appended in every case.
            if (job.isDuplex()) {
                descr += ", " + getResources().getString(R.string.duplex);
            } else {
                descr += ", " + getResources().getString(R.string.simplex);
            }

            // The copy count is shown only above 1, as x3 for three copies.
            if (job.getCopy_nb() > 1) {
                descr += ", x" + job.getCopy_nb();
            }

            // The billing code goes into the row only when the user has billing active and the
            // job's code is not blank; otherwise the key is absent.
            if (dataCenter.getGpUser().isIsAccActive()) {
                if (StringUtils.isNotBlank(job.getAcc_code())) {
                    map.put("acc_code", job.getAcc_code());
                }
            }

            map.put("descr", descr);
            map.put("page", Integer.toString(pageNumber));

            // Price uses the same scaling, decimal count and money code as the wallet and the
            // total.
            String priceScaled = UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(job.getPrice(), srvParam.getPriceScale()),
                    srvParam.getNumberOfDecimal())
                    + " " + srvParam.getMoneyCode();
            map.put("price", priceScaled);

            fillMaps.add(map);
        }

        return fillMaps;
    }

    /**
     * Gives the job number, the price and the credit back after a failed action.
     *
     * @param nbJob
     * @param price
     */
    private void refillJobData(int nbJob, float price) {
        // Two-argument form gives back a credit equal to the price.
        refillJobData(nbJob, price, price);
    }

    /**
     * Mirror of updateJobData: adds nbJob to the pending number, price to the pending price and
     * nbPriceToGiveBack to the credit. Example: after a refused release of 2 jobs for 3.5,
     * refillJobData(2, 3.5) brings all three back to their values before onPrint.
     */
    private void refillJobData(int nbJob, float price, float nbPriceToGiveBack) {
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        JobCenter jobCenter = dataCenter.getJobCenter();
        GpUser user = dataCenter.getGpUser();

        user.setUserCredit(user.getUserCredit() + nbPriceToGiveBack);

        Logs.info( className, "refillJobData", "nbJob processing: " + nbJob);

        jobCenter.setJobPendingNumber(jobCenter.getJobPendingNumber() + nbJob);

        Logs.info( className, "refillJobData", "JobPendingNumber after job processing: "
                + jobCenter.getJobPendingNumber());

        jobCenter.setJobPendingPrice(jobCenter.getJobPendingPrice() + price);
    }

    /**
     * Shows fresh JobCenter data by finishing this instance and starting the activity again with
     * its own intent.
     */
    private void reloadUI() {
        // Set before finish so onDestroy keeps the current selection for the new instance.
        DataAccessCenter.getInstance().getJobCenter().setOnRefresh(true);

        final Intent intent = getIntent();
        // No transition animation, and an instance already in the task is brought to the front
        // rather than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        finish();

        startActivity(intent);
    }

    /**
     * Enables or disables the print, trash, refresh and billing buttons together, installing click
     * handlers only when enabling so a disabled button cannot react.
     */
    private void toggleImageButton(boolean enable) {
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final GpUser user = dataCenter.getGpUser();
        final AccCenter accCenter = dataCenter.getAccCenter();
        final ImageView printButton = (ImageView) findViewById(R.id.print);
        final ImageView trashButton = (ImageView) findViewById(R.id.trash);
        final ImageView refreshButton = (ImageView) findViewById(R.id.refresh);
        final ImageView activityButton = (ImageView) findViewById(R.id.activity);

        printButton.setEnabled(enable);
        trashButton.setEnabled(enable);
        refreshButton.setEnabled(enable);
        activityButton.setEnabled(enable);

        // Read once; only the disable branch uses it.
        final String accSelected = accCenter.getSelectedAcc();

        if (enable) {
            printButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.info( className, "toggleImageButton", "print clicked");
                    onPrint();
                }
            });

            trashButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.info( className, "toggleImageButton", "trash clicked");
                    onTrash();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.info( className, "toggleImageButton", "refresh clicked");
                    onRefresh();
                }
            });

            // The billing button appears only for users with billing active and opens BillingCode
            // with request code 0, which onActivityResult handles.
            if (user.isIsAccActive()) {
                final Intent intent = new Intent(this, BillingCode.class);

                activityButton.setVisibility(View.VISIBLE);

                activityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(intent, 0);
                    }
                });
            } else {
                activityButton.setVisibility(View.GONE);
            }
        } else {
            printButton.setOnClickListener(null);
            trashButton.setOnClickListener(null);
            refreshButton.setOnClickListener(null);

            // When disabled, the billing button stays visible without a handler only if billing is
            // active, a non-blank code is selected and activities exist; otherwise it is hidden.
            if (user.isIsAccActive()
                    && accSelected != null && accSelected.trim().length() > 0
                    && accCenter.getActivities() != null
                    && !accCenter.getActivities().isEmpty()) {
                activityButton.setVisibility(View.VISIBLE);
                activityButton.setOnClickListener(null);
            } else {
                activityButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK counts: the chosen code is shown and the screen
        // restarts so rows and counters reflect it.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            AccCenter accCenter = DataAccessCenter.getInstance().getAccCenter();
            TextView selectedBillingCode = (TextView) findViewById(R.id.selectedBillingCodeID);
            selectedBillingCode.setVisibility(View.VISIBLE);
            selectedBillingCode.setText(accCenter.getSelectedAcc());

            reloadUI();
        }
    }

    /**
     * Sending different request depending on the context. If the mode is enforce, the rest call is
     * advancedJobList, otherwise getJobList.
     */
    private void callJobListFromCocad() {
        // This activity is passed as the listener, so the answer arrives through fireEvent and,
        // when accepted, ends in reloadUI.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final CocadClientService jobWrapper = dataCenter.getCocadClientService();
        final JobCenter jobCenter = dataCenter.getJobCenter();

        if (jobCenter.isEnforce()) {
            jobWrapper.advancedJobList("", this);
        } else {
            jobWrapper.getJobList(this);
        }
    }

    /**
     * Update job data as result to an action on the job list happened.
     *
     * @param nbJob
     * @param price
     */
    private void updateJobData(int nbJob, float price) {
        // Deducts a credit equal to the price.
        updateJobData(nbJob, price, price);
    }

    /**
     * Update job data as result to an action on the job list happened.
     *
     * @param nbJob
     * @param price
     * @param creditToDeduct
     */
    private void updateJobData(int nbJob, float price, float creditToDeduct) {
        // Subtracts nbJob from the pending count, price from the pending price and
        // creditToDeduct from the credit; no floor at zero is applied here.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        JobCenter jobCenter = dataCenter.getJobCenter();
        GpUser user = dataCenter.getGpUser();

        // Example: pending number 5, pending price 7.0 and credit 10.0; updateJobData(2, 3.5)
        // leaves 3, 3.5 and 6.5.
        user.setUserCredit(user.getUserCredit() - creditToDeduct);

        Logs.info( className, "updateJobData", "nbJob processing: " + nbJob);

        jobCenter.setJobPendingNumber(jobCenter.getJobPendingNumber() - nbJob);

        Logs.info( className, "updateJobData", "JobPendingNumber after job processing: "
                + jobCenter.getJobPendingNumber());

        jobCenter.setJobPendingPrice(jobCenter.getJobPendingPrice() - price);
    }

    /**
     * Refresh wallet, selection count, total cost and environmental values after a selection change.
     */
    private void updateUI() {
        // Called after each row click: refreshes the wallet, the selection counter, the total of
        // the selected prices and the three environmental values.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        // Records the time of this user activity in JobCenter.
        jobCenter.setLastUsageTime(System.currentTimeMillis());
        SrvParam srvParam = dataCenter.getSrvParam();
        GpUser user = dataCenter.getGpUser();

        if (user.isLimited()) {
            Logs.info( className, "updateUI", "wallet: "
                    + UtilsMaths.toFixedStringFloat(
                            UtilsMaths.getScaledPrice(user.getUserCredit(), srvParam.getPriceScale()),
                            srvParam.getNumberOfDecimal())
                    + " " + srvParam.getMoneyCode());
            walletTextViewID.setText(
                    UtilsMaths.toFixedStringFloat(
                            UtilsMaths.getScaledPrice(user.getUserCredit(), srvParam.getPriceScale()),
                            srvParam.getNumberOfDecimal())
                    + " " + srvParam.getMoneyCode());
        } else {
            walletTextViewID.setText("");
            findViewById(R.id.wallet).setVisibility(View.INVISIBLE);
        }

        List<Job> selectedJob = jobCenter.getSelectedJobList();
        int selectedSize;

        // A null selected list counts as zero selected, which also keeps the price loop below from
        // running.
        if (selectedJob != null) {
            Logs.info( className, "updateUI", "selected size not null");
            selectedSize = jobCenter.getSelectedJobList().size();
        } else {
            Logs.info( className, "updateUI", "selected size null");
            selectedSize = 0;
        }

        Logs.info( className, "updateUI", getResources().getString(R.string.selected) + ": "
                + selectedSize + "/" + jobCenter.getJobPendingNumber());
        nbSelectedJobTextViewID.setText(getResources().getString(R.string.selected) + ": "
                + selectedSize + "/" + jobCenter.getJobPendingNumber());

        // The total is recomputed from the selection each time: jobs at 1.5 and 2.0 give 3.5, then
        // scaled and formatted like the wallet.
        float totalPrice = 0f;
        List<Job> currentSelection = jobCenter.getSelectedJobList();

        for (int i = 0; i < selectedSize; i++) {
            totalPrice += currentSelection.get(i).getPrice();
        }

        String jobPriceString = UtilsMaths.toFixedStringFloat(
                UtilsMaths.getScaledPrice(totalPrice, srvParam.getPriceScale()),
                srvParam.getNumberOfDecimal())
                + " " + srvParam.getMoneyCode();
        Logs.info( className, "updateUI", "jobPendingPrice: " + totalPrice + ", priceScale: " + srvParam.getPriceScale()
                + ", nbDecimal: " + srvParam.getNumberOfDecimal());
        Logs.info( className, "updateUI", "total cost scaled: "
                + UtilsMaths.getScaledPrice(totalPrice, srvParam.getPriceScale()));
        totalCostTextViewID.setText(getResources().getString(R.string.total_cost) + ": " + jobPriceString);

        // Shows the running totals kept by the click handler, with water again divided by 1000.
        dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));
        energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));
        waterValue.setText((envWater / 1000) + " " + getResources().getString(R.string.m_eterm_water_unit));
    }

    /**
     * Refresh wallet, counters and environmental values after a print or delete action.
     */
    private void updateUIAfterAction() {
        // Used after print or delete, when nothing is selected: the counter and cost are written
        // as fixed zeros rather than computed.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        jobCenter.setLastUsageTime(System.currentTimeMillis());
        SrvParam srvParam = dataCenter.getSrvParam();
        GpUser user = dataCenter.getGpUser();

        if (user.isLimited()) {
            Logs.info( className, "updateUIAfterAction", "walletTextViewID: " + walletTextViewID);
            walletTextViewID.setText(
                    UtilsMaths.toFixedStringFloat(
                            UtilsMaths.getScaledPrice(user.getUserCredit(), srvParam.getPriceScale()),
                            srvParam.getNumberOfDecimal())
                    + " " + srvParam.getMoneyCode());
        } else {
            walletTextViewID.setText("");
            findViewById(R.id.wallet).setVisibility(View.INVISIBLE);
        }

        Logs.info( className, "updateUIAfterAction", "JobPendingNumber during the update ui after action: "
                + jobCenter.getJobPendingNumber());
        // The counter shows 0 over the pending number as updateJobData left it.
        nbSelectedJobTextViewID.setText(getResources().getString(R.string.selected) + ": 0/"
                + jobCenter.getJobPendingNumber());
        totalCostTextViewID.setText(getResources().getString(R.string.total_cost) + ": 0 " + srvParam.getMoneyCode());

        dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));
        energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));
        waterValue.setText((envWater / 1000) + " " + getResources().getString(R.string.m_eterm_water_unit));
    }

    /**
     * Show billing code in function of whether it has been selected and printing is active.
     *
     * @param user
     * @param jobCenter
     * @param currentAcc selected billing code
     */
    private void updateBillingCodeVisibility(GpUser user, JobCenter jobCenter, String currentAcc) {
        // Each view is null-checked, so a layout without one of these ids is tolerated.
        final TextView selectedBillingCode = (TextView) findViewById(R.id.selectedBillingCodeID);
        final ImageView folderImg = (ImageView) findViewById(R.id.folderImgID);
        final ImageView lockedFolderImg = (ImageView) findViewById(R.id.lockedFolderImgID);
        final TextView preselectedBillingCode = (TextView) findViewById(R.id.preselectedBillingCodeID);
        final TextView selectedBillingCodeAnd = (TextView) findViewById(R.id.selectedBillingCodeAnd);

        if (selectedBillingCode != null) {
            selectedBillingCode.setText(currentAcc);
            // The selected code and the folder icon follow only the billing-active flag.
            selectedBillingCode.setVisibility(user.isIsAccActive() ? View.VISIBLE : View.GONE);
        }

        if (folderImg != null) {
            folderImg.setVisibility(user.isIsAccActive() ? View.VISIBLE : View.GONE);
        }

        if (selectedBillingCodeAnd != null) {
            // These three views share one rule: billing active, isIsAccPrint false and at least
            // one pending job.
            selectedBillingCodeAnd.setVisibility(!user.isIsAccPrint() && user.isIsAccActive() && jobCenter.getJobPendingNumber() > 0	? View.VISIBLE : View.GONE);
        }

        if (preselectedBillingCode != null) {
            preselectedBillingCode.setText(R.string.preselected_acc);

            preselectedBillingCode.setVisibility(!user.isIsAccPrint() && user.isIsAccActive() && jobCenter.getJobPendingNumber() > 0 ? View.VISIBLE : View.GONE);
        }

        if (lockedFolderImg != null) {
            lockedFolderImg.setVisibility(!user.isIsAccPrint() && user.isIsAccActive() && jobCenter.getJobPendingNumber() > 0	? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This method sets the all fields and button if enforce is active according to the device parameters
     */
    private void allowPrintSettings() {
        // get the device parameters
        DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        // Reads the device parameters and either hides the whole enforcing area or shows the title
        // and lets each allow method set up its own button.
        DevParam devParam = dataCenter.getDevParam();

        // buttons
        ImageView buttonNb = (ImageView) findViewById(R.id.bwButton);
        ImageView duplexButton = (ImageView) findViewById(R.id.duplexButton);
        ImageView copyButton = (ImageView) findViewById(R.id.copyButton);
        EditText nbCopy = (EditText) findViewById(R.id.nbCopy);
        TextView titleId = (TextView) findViewById(R.id.forceTitleId);
        TableLayout table = (TableLayout) findViewById(R.id.enforcingTableId);

        // check printing settings
        if (devParam.isAllowPrintSettings()) {
            titleId.setVisibility(View.VISIBLE);

            if (devParam.isAllowColorPrintSettings()) {
                allowColorPrintSettings();
            } else {
                // A disallowed option hides only its own button while the others stay.
                buttonNb.setVisibility(View.GONE);
            }

            if (devParam.isAllowDuplexPrintSettings()) {
                allowDuplexPrintSettings();
            } else {
                duplexButton.setVisibility(View.GONE);
            }

            if (devParam.isAllowCopyPrintSettings()) {
                allowCopyPrintSettings();
            } else {
                copyButton.setVisibility(View.GONE);
                nbCopy.setVisibility(View.GONE);
            }
        } else {
            // Printing settings off: table, title and all controls are hidden.
            table.setVisibility(View.GONE);
            titleId.setVisibility(View.GONE);
            buttonNb.setVisibility(View.GONE);
            duplexButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            nbCopy.setVisibility(View.GONE);
        }
    }

    /**
     * This method sets color print settings according to the device parameters
     */
    private void allowColorPrintSettings() {
        // Sets up the colour-to-black-and-white toggle, whose icon reflects JobCenter's enforce
        // flag.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final DevParam devParam = dataCenter.getDevParam();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final ImageView bwButton = (ImageView) findViewById(R.id.bwButton);

        if (devParam.isAllowColorPrintSettings()) {
            bwButton.setVisibility(View.VISIBLE);

            if (jobCenter.isEnforceBW()) {
                bwButton.setImageResource(R.drawable.col_to_nb_v3ok);
            } else {
                bwButton.setImageResource(R.drawable.col_to_nb_v3);
            }

            // A click disables every enforcing control first, flips the flag, updates the icon,
            // clears JobCenter for the enforcing call and requests a new list. The controls come
            // back when an accepted answer restarts the activity and allowPrintSettings binds them
            // again.
            bwButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling first keeps a second click from firing while the request is
                    // pending.
                    desactivateEnforcingButton();

                    jobCenter.setEnforceBW(!jobCenter.isEnforceBW());

                    if (jobCenter.isEnforceBW()) {
                        bwButton.setImageResource(R.drawable.col_to_nb_v3ok);
                    } else {
                        bwButton.setImageResource(R.drawable.col_to_nb_v3);
                    }

                    // reset job list
                    jobCenter.cleanForEnforcingCall();
                    callJobListFromCocad();
                }
            });
        } else {
            bwButton.setVisibility(View.GONE);
        }
    }

    /**
     * This method sets copy print settings according to the device parameters
     */
    private void allowCopyPrintSettings() {
        // Copy-count toggle: when enforced, the count field is shown and wired; otherwise it stays
        // INVISIBLE and keeps its space.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final DevParam devParam = dataCenter.getDevParam();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final ImageView copyButton = (ImageView) findViewById(R.id.copyButton);
        final EditText nbCopy = (EditText) findViewById(R.id.nbCopy);

        if (devParam.isAllowCopyPrintSettings()) {
            copyButton.setVisibility(View.VISIBLE);

            if (jobCenter.isEnforceCopyQty()) {
                copyButton.setImageResource(R.drawable.nb_copy_v4ok);

                nbCopy.setVisibility(View.VISIBLE);

                allowCopyQtyPrintSettings();
            } else {
                copyButton.setImageResource(R.drawable.nb_copy_v4);
                nbCopy.setVisibility(View.INVISIBLE);
            }

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    desactivateEnforcingButton();

                    // Same order as the colour button: disable, flip, update the icon, clear and
                    // request.
                    jobCenter.setEnforceCopyQty(!jobCenter.isEnforceCopyQty());

                    if (jobCenter.isEnforceCopyQty()) {
                        copyButton.setImageResource(R.drawable.nb_copy_v4ok);
                    } else {
                        copyButton.setImageResource(R.drawable.nb_copy_v4);
                    }

                    // reset job list
                    jobCenter.cleanForEnforcingCall();
                    callJobListFromCocad();
                }
            });
        } else {
            nbCopy.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        }
    }

    /**
     * This method sets copy quantity print settings from the job center
     */
    private void allowCopyQtyPrintSettings() {
        // Fills the field from JobCenter and applies an edited count when the keyboard action
        // fires.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final EditText nbCopy = (EditText) findViewById(R.id.nbCopy);

        nbCopy.setText(Integer.toString(jobCenter.getCopyQty()));

        nbCopy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                Logs.info( className, "onEditorAction", "click on nbCopy");
                desactivateEnforcingButton();

                // Text that does not parse keeps the current JobCenter count; the list is still
                // cleared and requested again with it.
                int nbCopyInt = 0;
                String nbCopyString = nbCopy.getText().toString();

                try {
                    nbCopyInt = Integer.parseInt(nbCopyString);
                } catch (NumberFormatException nfe) {
                    Logs.error( className, "onEditorAction",
                            "NumberFormatException: error while parseInt("
                                    + nbCopyString + ").\n" + nfe.getMessage());
                    nbCopyInt = jobCenter.getCopyQty();
                }

                jobCenter.setCopyQty(nbCopyInt);
                jobCenter.cleanForEnforcingCall();
                callJobListFromCocad();
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Greys out the three enforcing buttons and removes every handler from them and from the count
     * field.
     */
    private void desactivateEnforcingButton() {
        final ImageView bwButton = (ImageView) findViewById(R.id.bwButton);

        bwButton.setImageResource(R.drawable.col_to_nb_v3_disable);

        final ImageView duplexButton = (ImageView) findViewById(R.id.duplexButton);

        duplexButton.setImageResource(R.drawable.simplex_duplex_v6_disable);

        final ImageView copyButton = (ImageView) findViewById(R.id.copyButton);

        copyButton.setImageResource(R.drawable.nb_copy_v4_disable);

        final EditText nbCopy = (EditText) findViewById(R.id.nbCopy);

        bwButton.setOnClickListener(null);
        duplexButton.setOnClickListener(null);
        copyButton.setOnClickListener(null);
        nbCopy.setOnEditorActionListener(null);
        // Without a key listener the count field no longer accepts typed input.
        nbCopy.setKeyListener(null);
    }

    /**
     * This method sets duplex print settings according to the device parameters
     */
    private void allowDuplexPrintSettings() {
        // Duplex toggle, following the same pattern as the colour and copy buttons.
        final DataAccessCenter dataCenter = DataAccessCenter.getInstance();
        final DevParam devParam = dataCenter.getDevParam();
        final JobCenter jobCenter = dataCenter.getJobCenter();
        final ImageView duplexButton = (ImageView) findViewById(R.id.duplexButton);

        if (devParam.isAllowDuplexPrintSettings()) {
            duplexButton.setVisibility(View.VISIBLE);

            if (jobCenter.isEnforceDuplex()) {
                duplexButton.setImageResource(R.drawable.simplex_duplex_v6ok);
            } else {
                duplexButton.setImageResource(R.drawable.simplex_duplex_v6);
            }

            duplexButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    desactivateEnforcingButton();

                    Logs.info( className, "allowDuplexPrintSettings", "click on duplexButton => ");

                    jobCenter.setEnforceDuplex(!jobCenter.isEnforceDuplex());

                    if (jobCenter.isEnforceDuplex()) {
                        duplexButton.setImageResource(R.drawable.simplex_duplex_v6ok);
                    } else {
                        duplexButton.setImageResource(R.drawable.simplex_duplex_v6);
                    }

                    // reset job list
                    jobCenter.cleanForEnforcingCall();
                    callJobListFromCocad();
                }
            });
        } else {
            duplexButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the device SDK service to lock the power mode through an ordered broadcast and returns
     * its RESULT value, or false when no bundle comes back.
     */
    public Boolean lockPowerMode() {
        Logs.info( className, "lockPowerMode", "Application broadcast LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF)");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        // 4 is the mode the log line labels POWER_MODE_ENGINE_OFF.
        sendIntent.putExtra("POWER_MODE", 4);
        Logs.info( className, "lockPowerMode", "PACKAGE_NAME=" + PackageName + ", POWER_MODE=4");

        Bundle result = syncExecSendOrderedBroadCast(sendIntent);

        if(result == null) {
            Logs.error( className, "lockPowerMode", "LOCK_POWER_MODE request : No response.(timeout)");
        } else {
            Logs.info( className, "lockPowerMode", "result for LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF) = " + result.get("RESULT"));
            // A bundle without RESULT makes this return null, not false.
            return (Boolean) result.get("RESULT");
        }

        return false;
    }

    /**
     * Plain broadcast with no answer, so true is returned whatever happens.
     */
    public Boolean unlockPowerMode() {
        Logs.info( className, "unlockPowerMode", "Application broadcast UNLOCK_POWER_MODE 4 intent (FOR POWER_MODE_ENGINE_OFF)");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        sendIntent.putExtra("POWER_MODE", 4);
        Logs.info( className, "unlockPowerMode", "PACKAGE_NAME=" + PackageName + ", POWER_MODE=4");
        // Only receivers holding the SDK command permission get the intent.
        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }

    /**
     * Offline lock, requested and answered the same way as the power lock.
     */
    public Boolean lockOffline() {
        Logs.info( className, "lockOffline", "Application broadcast LOCK_OFFLINE intent");

        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        Logs.info( className, "lockOffline", "PACKAGE_NAME=" + PackageName);

        Bundle result = syncExecSendOrderedBroadCast(sendIntent);

        if(result == null) {
            Logs.error( className, "lockOffline", "LOCK_OFFLINE request : No response.(timeout)");
        } else {
            Logs.info( className, "lockOffline", "result for LOCK_OFFLINE intent = " + result.get("RESULT"));
            return (Boolean) result.get("RESULT");
        }

        return false;
    }

    /**
     * Plain broadcast like the other unlocks; it always returns true.
     */
    public Boolean unlockOffline() {
        Logs.info( className, "unlockOffline", "Application broadcast UNLOCK_OFFLINE intent");
        Logs.info( className, "unlockOffline", "Try to UNLOCK_OFFLINE");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        Logs.info( className, "unlockOffline", "PACKAGE_NAME=" + PackageName);
        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }

    /**
     * Panel state lock; 2 is the state the log line labels PANEL_STATE_MODE_SLEEP.
     */
    public Boolean lockPanelState() {
        Logs.info( className, "lockPanelState", "Application broadcast LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.panel.LOCK_PANEL_STATE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        sendIntent.putExtra("PANEL_STATE", 2);
        Logs.info( className, "lockPanelState", "PACKAGE_NAME=" + PackageName);

        Bundle result = syncExecSendOrderedBroadCast(sendIntent);

        if(result == null) {
            Logs.error( className, "lockPanelState", "LOCK_PANEL_STATE request : No response.(timeout)");
        } else {
            Logs.info( className, "lockPanelState", "result for LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP) = " + result.get("RESULT"));
            return (Boolean) result.get("RESULT");
        }

        return false;
    }

    /**
     * Releases the panel state lock with a plain broadcast and always returns true.
     */
    public Boolean unlockPanelState() {
        Logs.info( className, "unlockPanelState", "Application broadcast UNLOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.panel.UNLOCK_PANEL_STATE");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        sendIntent.putExtra("PANEL_STATE", 2);
        Logs.info( className, "unlockPanelState", "PACKAGE_NAME=" + PackageName);
        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }

    public Boolean lockLogout() {
        Logs.info( className, "lockLogout", "Application broadcast LOCK_LOGOUT intent");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.auth.LOCK_LOGOUT");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        sendIntent.putExtra("DISPLAY", true);
        Logs.info( className, "lockLogout", "PACKAGE_NAME=" + PackageName);

        Bundle result = syncExecSendOrderedBroadCast(sendIntent);

        if(result == null) {
            Logs.error( className, "lockLogout", "LOCK_LOGOUT request : No response.(timeout)");
        } else {
            Logs.info( className, "lockLogout", "result for LOCK_LOGOUT intent = " + result.get("RESULT"));
            return (Boolean) result.get("RESULT");
        }

        return false;
    }

    public Boolean unlockLogout() {
        Logs.info( className, "unlockLogout", "Application broadcast UNLOCK_LOGOUT intent");
        String PackageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.auth.UNLOCK_LOGOUT");
        sendIntent.putExtra("PACKAGE_NAME", PackageName);
        Logs.info( className, "unlockLogout", "PACKAGE_NAME=" + PackageName);
        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }

    /**
     * Unlike the other locks this one is a plain broadcast and reports nothing back.
     */
    public void lockSystemReset() {
        Logs.info(className,"lockSystemReset", "Application broadcast LOCK_SYSTEM_RESET intent");
        String packageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET");
        sendIntent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "lockSystemReset", "PACKAGE_NAME=" + packageName);

        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    }

    /**
     * Releases the system reset lock with a plain broadcast.
     */
    public void unlockSystemReset() {
        Logs.info(className,"unlockSystemReset", "Application broadcast UNLOCK_SYSTEM_RESET intent");
        String packageName = GespageApplication.getmApplicationContext().getPackageName();
        Intent sendIntent = new Intent();

        sendIntent.setAction("jp.co.ricoh.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET");
        sendIntent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "unlockSystemReset", "PACKAGE_NAME=" + packageName);

        GespageApplication.getmApplicationContext().sendBroadcast(sendIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    }

    /**
     * Sends the intent as an ordered broadcast to receivers holding the SDK permission, with
     * resultReceiver as the final receiver, no scheduler, initial code 0 and an empty extras
     * bundle. It returns whatever resultReceiver.getResultExtras() gives, and callers treat null
     * as no answer.
     */
    private Bundle syncExecSendOrderedBroadCast(Intent brodcast) {
        GespageApplication.SystemResultReceiver resultReceiver = new GespageApplication.SystemResultReceiver();
        // A null scheduler means the final receiver runs on the main thread.
        sendOrderedBroadcast(brodcast, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, null, 0, null, new Bundle());

        return resultReceiver.getResultExtras();
    }
}
