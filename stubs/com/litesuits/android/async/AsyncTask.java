/*
 * Replacement for LiteSuits' lite-async AsyncTask (no registry serves it): the members the app
 * calls, handing the work on to android.os.AsyncTask on its thread pool. A task started off the
 * main thread is started on the main thread, where its callbacks run.
 */
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTask<Params, Progress, Result> {

	private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			AsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}
	};

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			});
		}
		return this;
	}
}
