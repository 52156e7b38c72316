/*
 * Runs template extraction and matching on one background looper thread, shared through a lazily
 * created static instance. Callers submit a ScanResult. The handler times extraction, then on
 * success times matching and writes the candidates, compare count and population back into the
 * same object; on failure it sets a fixed error text. Either way the mutated result is published
 * as a MatchCompletedEvent. release quits the looper and clears the instance, so the next
 * getInstance starts a new thread.
 */
package com.fenritix.anid.app.fingers.app.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenritix.anid.app.R;
import com.fenritix.anid.util.EventBusFacade;

import app.fingerprint2.FingerMatcher;

import java.util.Date;

public final class FingerprintMatchThread extends Thread {
	private static final String TAG = FingerprintMatchThread.class.getSimpleName();
	
	private Looper looper;
	private Handler handler;	
	private static FingerprintMatchThread instance = null;
	/**
	 * Read from resources once, when the thread is created, and reused for every failed
	 * extraction.
	 */
	private static String errorMessage;
	
	public static void release() {
		if (instance != null) {
			instance.looper.quit();
			instance = null;
		}		
	}

	/** Returns the single thread which extracts and matches templates in
	 * background, starting it on first use.
	 */
	public static synchronized FingerprintMatchThread getInstance(Context context) {
		// After starting, the method polls in 10 ms steps until run() has created the handler, so
		// submit never meets a null handler on a fresh thread.
		if (instance == null) {
			errorMessage = context.getString(R.string.sp_cannot_extract_from_fingerprint);
			
			instance = new FingerprintMatchThread();
			instance.start();

			// Wait until this thread has been well initialized.
			while(instance.handler == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Do nothing, deliberately wait some more.
				}
			}
		}

		return instance;
	}

	private FingerprintMatchThread() {
	}
	
	@Override
	public void run() {
		super.run();

		// Looper.prepare must come before the Handler is built, because the Handler binds to the
		// current thread's looper; that is why both happen inside run rather than in the
		// constructor.
		Looper.prepare();

		looper = Looper.myLooper();

		handler = new MatchHandler();

		// Start the message queue.
		Looper.loop();
	}

	public void submit(ScanResult scanResult) {
		// Messages are handled one at a time, in send order, on this thread.
		Message message = Message.obtain();
		message.obj = scanResult;

		handler.sendMessage(message);
	}

	private static class MatchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ScanResult scanResult = (ScanResult)msg.obj;

			long t1 = (new Date()).getTime();
			// Extraction fills the result's template, which match reads next; a false return skips
			// matching entirely.
			boolean result = FingerMatcher.extractTemplate(scanResult);
			// Elapsed milliseconds: a start of 1000 and an end of 1250 give 250.
			scanResult.setExtractTime((int) ((new Date()).getTime() - t1));

			if (result) {
				long t2 = (new Date()).getTime();
				FingerMatcher.MatchResult matches = FingerMatcher.match(
						scanResult.getTemplate(),
						scanResult.getMatchSettings(),
						scanResult.isMatched(),
						scanResult.getSampleIds());

				scanResult.setIdentifyTime((int) ((new Date()).getTime() - t2));
				scanResult.setCandidates(matches.getCandidates());
				scanResult.setMatchCompares(matches.getCount());
				scanResult.setPopulation(matches.getTotal());
			} else {
				scanResult.setErrorMessage(errorMessage);
			}

			EventBusFacade.publish(new MatchCompletedEvent(scanResult));
		}
	}
}
