/*
 * Runs ATask jobs on a small set of low-priority worker threads, each holding its own HttpClient.
 * addTask drops a task whose URL is already in progress, and otherwise hands it to an idle worker,
 * starts a new worker below the size limit, or queues it. When a worker finishes it calls
 * notifyFree, and when it idles for a minute it calls notifyTimeout; each of these either gives
 * the worker the next queued task or retires it. The pool lists are changed under the pool's
 * monitor, and workers move between mRunningPool and mWaitingPool as they gain and lose tasks.
 */
package com.sina.shiye.controller;

import android.content.Context;

import com.sina.shiye.net.NetUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.client.HttpClient;

/**
 * 由于各个功能需要并发进行，线程池可最大限度进行和并发处理
 */
public class ThreadPool {
	static final int MAX_TASK_SIZE = 100;
	static final long IDLE_TIMEOUT = 60 * 1000; // 1min
	static final int MIN_SIZE = 2;
	static final int MAX_SIZE = 5;
	private static ThreadPool instance = null;
	private String mPoolName;
	private int mMinsize;
	/**
	 * Limit on the worker count for normal tasks; tasks of priority 1 or 2 can push the count past
	 * it.
	 */
	private int mMaxsize;
	/**
	 * Incremented before use, so worker names run PooledThread-1, PooledThread-2 and so on.
	 */
	private int mNextWorkerId = 0;
	/**
	 * mRunningPool holds busy workers and mWaitingPool idle ones. mTaskQueue holds tasks waiting
	 * for a free worker. mWorkingTaskQueue holds every accepted task until it finishes or throws.
	 */
	private LinkedList<Worker> mRunningPool = new LinkedList<Worker>();
	private LinkedList<Worker> mWaitingPool = new LinkedList<Worker>();
	private LinkedList<ATask> mTaskQueue = new LinkedList<ATask>();
	
	private LinkedList<ATask> mWorkingTaskQueue = new LinkedList<ATask>();

	private Context mContext = null;	

	/**
	 * Creates the singleton on the first call; a non-null context replaces the one that workers
	 * pass to NetUtil, which only workers started afterwards read.
	 */
	public static synchronized ThreadPool getInstance(Context context) {
		if (instance == null) {
			instance = new ThreadPool("PooledThread");
		}
		if (context != null) {
			instance.mContext = context;
		}
		return instance;
	}

	private ThreadPool(String name) {
		this(name, MIN_SIZE, MAX_SIZE);
	}

	private ThreadPool(String name, int minsize, int maxsize) {
		mPoolName = name;
		mMinsize = minsize;
		mMaxsize = maxsize;
	}

	/**
	 * Pending tasks are dropped and the in-progress list is emptied, so a later addTask whose URL
	 * is still loading starts a second copy instead of merging.
	 */
	public synchronized void cancelAllTask() {
		this.mTaskQueue.clear();
		Object[] workers = this.mRunningPool.toArray();
		int j = workers.length;
		for (int i = 0; i < j; i++) {
			((Worker) workers[i]).releaseTask();
		}
		this.mWorkingTaskQueue.clear();
	}
	
	/**
	 * Stops all workers (each exits when it next reports free or times out) and hands unfinished
	 * tasks that are not still running to new workers.
	 */
	public synchronized void ResetAllWorker() {
		Object[] workers = this.mRunningPool.toArray();
		LinkedList<ATask> running = new LinkedList<ATask>();
		int j = workers.length;
		for (int i = 0; i < j; i++) {
			((Worker) workers[i]).setStopped(true);
			// Records which tasks a worker already holds, so they are not started a second time
			// below.
			running.add(((Worker) workers[i]).runner);
		}
		workers = this.mWaitingPool.toArray();
		j = workers.length;
		for (int i = 0; i < j; i++) {
			((Worker) workers[i]).setStopped(true);
		}
		this.mTaskQueue.clear();
		this.mRunningPool.clear();
		this.mWaitingPool.clear();
		
		Object[] tasks = this.mWorkingTaskQueue.toArray();
		// Only tasks still running stay in this list before the others are re-added: addTask drops
		// tasks whose URL is already in this list, so every task would match itself.
		this.mWorkingTaskQueue.retainAll(running);
		
		j = tasks.length;
		// With both pools cleared, each re-added task gets a fresh worker while under mMaxsize;
		// for example, 4 unfinished tasks with 1 running gives 3 new workers.
		for (int i = 0; i < j; i++) {
			if (!running.contains(tasks[i])) {
				this.addTask((ATask)tasks[i]);
			}
		}
	}
	
	/**
	 * Unlike ResetAllWorker, this keeps mTaskQueue. Stopped workers never take from it, so its
	 * tasks wait until a worker started by a later addTask becomes free or times out.
	 */
	public synchronized void ReleaseAllWorker() {
		Object[] workers = this.mRunningPool.toArray();
		int j = workers.length;
		for (int i = 0; i < j; i++) {
			((Worker) workers[i]).setStopped(true);
		}
		workers = this.mWaitingPool.toArray();
		j = workers.length;
		for (int i = 0; i < j; i++) {
			((Worker) workers[i]).setStopped(true);
		}
		this.mRunningPool.clear();
		this.mWaitingPool.clear();
		this.mWorkingTaskQueue.clear();
	}

	public synchronized void addTask(ATask task) {
		if (task != null) {
			// Matching is by URL only, so a task with a null URL is never merged.
			synchronized (this.mWorkingTaskQueue) {
				try {
					ATask item = null;
					Iterator<ATask> iter = this.mWorkingTaskQueue.iterator();
					while (iter.hasNext()) {
						item = (ATask) iter.next();
						if (item.getUrl() != null && task.getUrl() != null && item.getUrl().equals(task.getUrl())) {
							// The duplicate is not run; its listener is passed to the task already
							// in progress.
							item.setListener(task.getListener());
							return;
						}
					}
					this.mWorkingTaskQueue.add(task);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			Worker worker = null;
			if (!mWaitingPool.isEmpty()) {
				worker = (Worker) mWaitingPool.removeFirst();
			} else {
				// Reached only when no worker is idle, so size is the running count; for example,
				// 5 running with mMaxsize 5 queues a normal-priority task.
				int size = mWaitingPool.size() + mRunningPool.size();
				if (size < mMaxsize) {
					worker = new Worker(mPoolName + "-" + (++mNextWorkerId));
					worker.start();
				} else {
					// 优先级为2或1的任务在池满时也新开线程
					if (task.getPriority() == 2 || task.getPriority() == 1) {
						worker = new Worker(mPoolName + "-" + (++mNextWorkerId));
						worker.start();
					} else {
						mTaskQueue.addLast(task);
					}
				}
			}
			if (worker != null) {
				// wakeup may run before the new thread reaches its wait; run checks runner under
				// the same lock first, so the task is not missed.
				worker.wakeup(task);
				mRunningPool.addLast(worker);
			}
		}
	}

	/**
	 * Called after an idle wait. It returns true when the worker should exit, which happens when
	 * it was stopped or when no task was queued; if runner was set in the meantime it returns
	 * false, so the loop runs that task.
	 */
	synchronized boolean notifyTimeout(Worker worker) {
		boolean flag = false;
		if (worker.runner == null) {
			if (worker.isStopped()) {
				flag = true;
				mWaitingPool.remove(worker);
			} else {
				if (this.mTaskQueue.size() > 0) {
					ATask task = (ATask) this.mTaskQueue.removeFirst();
					if (task != null) {
						worker.wakeup(task);
						mWaitingPool.remove(worker);
						mRunningPool.addLast(worker);
						return flag;
					}
				}
				flag = true;
				mWaitingPool.remove(worker);
			}
		}
		return flag;
	}

	/**
	 * Returns true when the worker should exit. A queued task is handed over in place and the
	 * worker stays in mRunningPool; otherwise the worker goes idle only while the total count,
	 * which still includes it, is below mMaxsize. For example, 6 running and 0 idle gives 6, so
	 * the worker exits.
	 */
	synchronized boolean notifyFree(Worker worker) {
		boolean flag = false;
		if (worker.isStopped()) {
			flag = true;
			mRunningPool.remove(worker);
		} else {
			if (this.mTaskQueue.size() > 0) {
				ATask task = (ATask) this.mTaskQueue.removeFirst();
				if (task != null) {
					worker.wakeup(task);
					return flag;
				}
			}
			int size = mWaitingPool.size() + mRunningPool.size();
			if (size < mMaxsize) {
				mWaitingPool.addLast(worker);
				mRunningPool.remove(worker);
			} else {
				flag = true;
				mRunningPool.remove(worker);
			}
		}
		return flag;
	}

	/**
	 * Runs one task at a time; runner is set through wakeup and cleared after each task.
	 */
	class Worker extends Thread {
		ATask runner = null;
		private HttpClient mHttpClient = null;
		private boolean isStopped = false;
		public Worker(String name) {
			super(name);
			this.setPriority(Thread.MIN_PRIORITY);
		}

		public boolean isStopped() {
			return this.isStopped;
		}

		public void setStopped(boolean stopped) {
			this.isStopped = stopped;
		}
		
		public synchronized void releaseTask() {
			if (this.runner!=null &&this.runner.getPriority() == 2) {
				
			}
		}
		
		/**
		 * Synchronized so that notify holds the worker's monitor and can wake its timed wait.
		 */
		synchronized void wakeup(ATask runner) {
			this.runner = runner;
			notify();
		}
		
		public void run() {
			try {
				// If building the client throws, mHttpClient stays null and tasks are still run
				// with null.
				mHttpClient = NetUtil.initHttpClient(mContext);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			for (;;) {
				synchronized (this) {
					if (runner == null) {
						try {
							// Wakes on wakeup or after a minute; in both cases the runner check
							// below decides what happens next.
							wait(IDLE_TIMEOUT);
						} catch (InterruptedException e) {
							mWaitingPool.remove(this);
						}
					}
				}
				if (runner == null) {
					if (notifyTimeout(this)) {
						if (mHttpClient != null) {
							mHttpClient.getConnectionManager().shutdown();
						}
						return;
					}
				} else {
					try {
						try {
							runner.run(this.mHttpClient);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						// Whether it finished or threw, the task leaves the in-progress list, so a
						// new task with the same URL is accepted.
						synchronized (mWorkingTaskQueue) {
							mWorkingTaskQueue.remove(runner);
						}
						// runner must be cleared before notifyFree, which may set the next task.
						runner = null;
						if (notifyFree(this)) {
							// Each exit path shuts down this worker's own connection manager.
							if (mHttpClient != null) {
								mHttpClient.getConnectionManager().shutdown();
							}
							return;
						}
					}
				}
			}
		}
	}
}
