package com.talririo.yujugame.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Countdown on the main thread that calls onTick every interval and onFinish at zero. With no
 * resume, pause() and cancel() both stop it; isRunning() is true only while it counts.
 */
public abstract class CountDownTimerWithPause {

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private final boolean mRunAtStart;
	private final Handler mHandler = new Handler();
	private long mStopTimeInFuture;
	private boolean mRunning = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				mRunning = false;
				onFinish();
				return;
			}
			onTick(millisLeft);
			if (mRunning) {
				mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
			}
		}
	};

	public CountDownTimerWithPause(long millisOnTimer, long countDownInterval, boolean runAtStart) {
		mMillisInFuture = millisOnTimer;
		mCountdownInterval = countDownInterval;
		mRunAtStart = runAtStart;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void create() {
		if (mRunAtStart) {
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mRunning = true;
			mHandler.post(mTick);
		}
	}

	public void pause() {
		cancel();
	}

	public void cancel() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public boolean isRunning() {
		return mRunning;
	}
}
