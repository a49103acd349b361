/*
 * Shows a loading screen while connection parameters are found and the server dialog is prepared.
 * onStart prepares the initializer at once when parameters are already set. Otherwise it starts
 * DalpParseLogic's asynchronous load, or first waits for a broadcast that the HDD is available.
 * The load ends in a broadcast. If parameters are then set, the initializer is prepared; if not, a
 * properties file on the HDD is tried; and without that file, a request for the setup screen is
 * broadcast.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.dalpparse.DalpParseLogic;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.wrapper.auth.command.GetConfigHddCommand;
import com.obvaren.gespage.manager.SystemManager;

import java.io.File;

public class InitWaitingScreen extends AbstractScreen {
	private String className = getClass().getName().
			substring(getClass().getName().lastIndexOf(".") + 1);

	private CocadInitializer mCocadInitializer;
	private final Context mContext;
	private DalpParseLogic mDalpParseLogic = null;
	/**
	 * Tracks the HDD receiver's registration so it is unregistered once, either by the receiver
	 * itself or by onStop.
	 */
	private boolean mHddReceiverRegistered = false;

	public InitWaitingScreen(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View createView(Object obj) {

		Logs.info(className, "createView", 
				getClass().getSimpleName()+"#createView");

		View view;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent; attachSubView places it in the base frame.
		view = inflater.inflate(R.layout.waiting, null);

		TextView header = (TextView) view.findViewById(R.id.headerId);
		header.setText(view.getResources().getString(R.string.loading));
		return attachSubView(view);
	}

	@Override
	public void onStart()
	{

		Logs.info(className, "onStart", 
				getClass().getSimpleName()+"#onStart");

		// Created before the parse receiver is registered, so the receiver's prepare call never
		// meets null. The same initializer is reused on later starts.
		if (mCocadInitializer == null) {
			mCocadInitializer = new CocadInitializer();
		}

		// Registered on every start, whichever branch follows, because onStop always unregisters
		// it.
		mContext.registerReceiver(
				mDalpParseBroadcastReceiver,
				new IntentFilter("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED"));

		if(DataAccessCenter.getInstance().getCocadClientService().isParameterSetted()) {

			Toast.makeText(mContext, "Waiting : Network parameters found. Initialize connection with Gespage server", Toast.LENGTH_SHORT).show();
			Logs.info(className, "onStart", 
					"network parameters setted, call cocad to init dialog with gespage");

			mCocadInitializer.prepare(mContext);

		} else {

			Toast.makeText(mContext, "Waiting : Network parameters not found. Trying to read properties file on hdd", Toast.LENGTH_SHORT).show();
			Logs.info(className, "onStart", 
					"network parameters not setted, check dalp or property file on hdd");

			SystemManager sm = SystemManager.getInstance();

			if (!sm.isHddAvailable()) {
				Toast.makeText(mContext, "Waiting : HDD not available. Waiting for hdd availability...", Toast.LENGTH_SHORT).show();
				Logs.info(className, "onStart", 
						"hdd not available yet. register to hdd availability intent");
				IntentFilter filter = new IntentFilter("jp.co.ricoh.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY");
				mContext.registerReceiver(mHDDAvailabilityReceiver, filter);
				// Set together with the registration so onStop knows to remove it.
				mHddReceiverRegistered = true;
			} else {
				Toast.makeText(mContext, "Waiting : properties file found on hdd. Waiting for reading the file...", Toast.LENGTH_SHORT).show();
				Logs.info(className, "onStart", 
						"hdd is available. start async dalp parser task");
				// A new parser for each load. Its completion comes back through
				// mDalpParseBroadcastReceiver.
				mDalpParseLogic = new DalpParseLogic(mContext.getPackageName());
				mDalpParseLogic.asyncLoadFromFile(mContext);
			}
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{

		Logs.info(className, "onStop", 
				getClass().getSimpleName()+"#onStop");

		mContext.unregisterReceiver(mDalpParseBroadcastReceiver);
		// onStart registers it again while the HDD is still unavailable.
		if (mHddReceiverRegistered) {
			mContext.unregisterReceiver(mHDDAvailabilityReceiver);
			mHddReceiverRegistered = false;
		}
		super.onStop();
	}

	private BroadcastReceiver mDalpParseBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			Logs.info(className, "onReceive",
					"mDalpParseBroadcastReceiver received [" + intent.getAction() + "]");

			if ("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED".equals(intent.getAction())) {
				DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
				CocadClientService cocadClientService = dataAccessCenter.getCocadClientService();
				// Checked again after the parse, because the parse may or may not have set the
				// parameters.
				if (!cocadClientService.isParameterSetted()) {
					Logs.info(className, "onReceive",
							"dalp not found, check property file on HDD instead");
					getParametersOnHdd();
				} else {
					Logs.info(className, "onReceive",
							"dalp found, mCocadInitializer.prepare");
					mCocadInitializer.prepare(mContext);
				}
		}
		}
	};

	private BroadcastReceiver mHDDAvailabilityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			Logs.info(className, "onReceive",
					"mHDDAvailabilityReceiver received [" + intent.getAction() + "]");

			String action = intent.getAction();

			Logs.info(className, "onReceive", "received( " + action + ")");

			if ("jp.co.ricoh.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY".equals(intent.getAction())) {
				// A missing extra counts as unavailable. A broadcast reporting false leaves the
				// receiver registered for the next one.
				boolean isAvailable = intent.getBooleanExtra("HDD_AVAILABLE", false);
				if (isAvailable) {
					mDalpParseLogic = new DalpParseLogic(mContext.getPackageName());
					mDalpParseLogic.asyncLoadFromFile(mContext);
					// Unregistering inside onReceive is allowed. Clearing the flag stops onStop
					// from unregistering it a second time.
					mContext.unregisterReceiver(mHDDAvailabilityReceiver);
					mHddReceiverRegistered = false;
				}
			}
		}
	};

	private void getParametersOnHdd() {

		String packageName = mContext.getPackageName();
		// The path is built from the package name: package "a.b" gives
		// /mnt/hdd/a.b/GespageSetupFile.properties.
		File property_file = new File("/mnt/hdd/" + packageName + "/GespageSetupFile.properties");

		Logs.info(className, "getParametersOnHdd", "test if property file exist : " + property_file.getName());

		if (property_file.exists()) {
			try { 
				Logs.info(className, "getParametersOnHdd", "property file exists : call GetConfigHddCommand execute");
				GetConfigHddCommand getConfigHddCommand = new GetConfigHddCommand(
						new GetConfigHddCommand.ResultReceiver() {
							@Override
							public void onReceiveResult(
									boolean requestHasSuccess) {
								Logs.info(className, "onReceiveResult", 
										"Get config from hdd result: " 
												+ requestHasSuccess);
							}
						});
				// The outcome is only logged; this screen does not react to it.
				getConfigHddCommand.execute(mContext);
			} catch (Exception e) {
				// A failure is logged only. No setup screen is requested on this path, so the
				// loading screen stays.
				Logs.error(className, "getParametersOnHdd", "Could not get settings for gespage, exception : " + e.getMessage());
			}
		} else {

			Logs.info(className, "getParametersOnHdd", "Property file does not exists : broadcast request to show setup screen");

			// Start setup here
			Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			// The receiver of this broadcast reads SCREEN_KIND to decide which screen to show.
			intent.putExtra("SCREEN_KIND", ScreenKind.SETUP);

			Logs.info(className, "getParametersOnHdd", "send (" +
					intent.getAction() + ") kind: " +  ScreenKind.SETUP.toString());

			mContext.sendBroadcast(intent);
		}
	}


}
