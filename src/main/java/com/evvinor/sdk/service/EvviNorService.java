/*
 * IntentService that calls EvviNorActivateAgent.Activate. It does so once when the service is
 * created, and again for every intent it handles on its worker thread.
 */
package com.evvinor.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evvinor.sdk.activity.EvviNorActivateAgent;

public class EvviNorService extends IntentService {

	/**
	 * Built during construction with the service itself as its argument, so there is one agent per
	 * service instance.
	 */
	EvviNorActivateAgent agent = new EvviNorActivateAgent(this);

	public EvviNorService() {
		// The string passed to super becomes the name of the IntentService worker thread.
		super("推广员平台版权所有");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time.
		agent.Activate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ceshi", "EvviNorService");
		// Runs on the main thread, so the first start calls Activate here and then again in
		// onHandleIntent.
		agent.Activate();
	}

}
