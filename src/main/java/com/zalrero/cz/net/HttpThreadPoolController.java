package com.zalrero.cz.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one pool that runs every HttpTask on worker threads. Each task gets its serial id here;
 * queued tasks run by priority (normal requests, then icons, then apk downloads), then in the
 * order they came.
 */
public class HttpThreadPoolController {

	private static final int POOL_SIZE = 3;

	private static HttpThreadPoolController instance = null;

	private final AtomicInteger mSerial = new AtomicInteger();

	private final Map<Integer, HttpTask> mTasks = new ConcurrentHashMap<Integer, HttpTask>();

	private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L,
			TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

	public static synchronized HttpThreadPoolController getInstance() {
		if (instance == null) {
			instance = new HttpThreadPoolController();
		}
		return instance;
	}

	public void addHttpTask(final HttpTask task) {
		task.setmSerialId(mSerial.incrementAndGet());
		mTasks.put(task.getmSerialId(), task);
		mExecutor.execute(new Job(task));
	}

	/** Stops the task if it is still queued or running; returns 0, or -1 for an unknown id. */
	public int cancelTask(int serialId, boolean bCausePause) {
		HttpTask task = mTasks.get(serialId);
		if (task == null) {
			return -1;
		}
		task.bNeedStopCauseByPause = bCausePause;
		task.cancel();
		return 0;
	}

	public void destory() {
		mExecutor.shutdownNow();
		mTasks.clear();
		synchronized (HttpThreadPoolController.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private class Job implements Runnable, Comparable<Job> {

		private final HttpTask mTask;

		Job(HttpTask task) {
			mTask = task;
		}

		@Override
		public void run() {
			try {
				mTask.exec();
			} finally {
				mTasks.remove(mTask.getmSerialId());
			}
		}

		@Override
		public int compareTo(Job other) {
			if (mTask.getPriority() != other.mTask.getPriority()) {
				return mTask.getPriority() - other.mTask.getPriority();
			}
			return mTask.getmSerialId() - other.mTask.getmSerialId();
		}
	}
}
