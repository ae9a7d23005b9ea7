/*
 * Runs background work for a View on an AsyncTask and delivers the result only while that view
 * still belongs to the task. startRunTask tags the view with a holder that keeps a weak reference
 * to the new task. cancelPotentialWork reads that tag to cancel an earlier task for different
 * data, or to skip starting a duplicate. Subclasses supply processResult, which runs on the
 * background thread, and handResult or handCancelled, which run on the UI thread. A shared lock
 * and pause flag let callers hold running tasks before they process and release them together.
 */
package com.sina.shiye.util;

import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * <br><b>类描述：</b>异步后台任务的基类<br><br>
 * 您可以继承这个类来执行 消息生成、 图片处理等后台任务
 */
public abstract class Worker {

	private static final String TAG = "/sinanews-worker";

	 // 是否提前退出任务
    private boolean mExitTasksEarly = false;
    // 是否暂停任务
    protected boolean mPauseWork = false;
    // 锁定对象
    private final Object mPauseWorkLock = new Object();
	
	/**
	 * 构造函数
	 */
	protected Worker() {}
	
	/**
	 * 后台执行的方法
	 * 
	 */
	public void startRunTask( Object data , View view) {

		if ( view == null ) return;
		
		if ( data == null )
			data = "sinashiye_null_" + System.currentTimeMillis();
		
		if ( cancelPotentialWork( data , view ) ) {

			WorkerTask task = new WorkerTask( view );
			AsyncWorkerTask asyncWorkerTask = new AsyncWorkerTask( task );

			// The tag is set before execute, so a later call for this view finds the task even
			// before it starts running.
			view.setTag( asyncWorkerTask );

			task.execute( data );
		}

	}

	/** 设置是否提前退出任务 */
	public void setExitTasksEarly( boolean exitTasksEarly ) {

		this.mExitTasksEarly = exitTasksEarly;
	}

	public static void cancelWork( View view ) {

		WorkerTask task = getWorkerTask( view );
		if ( null != task ) {
			// cancel(true) may interrupt the background thread, and AsyncTask then calls
			// onCancelled instead of onPostExecute.
			task.cancel( true );
		}
	}

	/**
	 * 根据传入的UI ， 取消不需要的任务
	 * 
	 * @param data
	 *            当前任务的配置条件
	 * @param view
	 *            保存任务的对象
	 * @return true 表示需要启动新任务 false 表示相同的任务已在执行
	 */
	public static boolean cancelPotentialWork( Object data , View view ) {

		final WorkerTask workerTask = getWorkerTask( view );

		if ( workerTask != null ) {
			// 获取执行的条件集合
			final Object cmdRequestData = workerTask.data;
			// 如果条件不一样的话 , 则取消现在的任务
			if ( cmdRequestData == null
					|| !cmdRequestData.equals( data )) {

				// data is set only when doInBackground starts, so a task still waiting in the
				// queue has null data and is always cancelled and replaced here.
				workerTask.cancel( true );

			} else {

				// The same data is already loading for this view, so the running task is kept and
				// nothing new starts.
				return false;
			}
		}

		return true;
	}

	/**
	 * 根据参数获取UIView对象中的任务
	 * 
	 */
	private static WorkerTask getWorkerTask( View view ) {

		WorkerTask task = null;

		if ( view != null ) {

			Object tag = view.getTag();

			// Any other tag object, or a holder whose task has already been collected, yields
			// null.
			if ( tag != null && tag instanceof AsyncWorkerTask ) {

				AsyncWorkerTask temp = (AsyncWorkerTask) view.getTag();
				task = temp.getWorkerTask();

			}

		}

		return task;
	}

	/** 暂停或恢复工作线程 */
	public void setPauseWork( boolean pauseWork ) {

		synchronized ( mPauseWorkLock ) {

			mPauseWork = pauseWork;
			
			if (!mPauseWork ) {
				
				// Wakes every task blocked in doInBackground; each then rechecks the flag and its
				// cancellation before going on.
				mPauseWorkLock.notifyAll();
			}
		}
	}
	
	/**
	 * 采用异步的加载任务 系统默认会开启一个线程来进行调度
	 * 
	 */
	public class WorkerTask extends AsyncTask< Object , Integer , Object > {

		private final WeakReference<View> viewWeakReference;

		// 自定义的参数 为了处理这个类的
		public Object data;

		/**
		 * 构造函数
		 * 
		 * @param view
		 *            保存任务的UI
		 */
		public WorkerTask( View view ) {

			viewWeakReference = new WeakReference<View>( view );
		}

		@Override
		protected Object doInBackground(Object... params) {

			// 获取任务需要适配的参数
			data = params[0];
			boolean isPauseWork = false;
			
			// 如果暂停任务 需要加锁
			synchronized ( mPauseWorkLock ) {

				// The loop rechecks the flag after every wakeup. cancel(true) interrupts the wait,
				// and the loop then exits because isCancelled is true.
				while ( mPauseWork && !isCancelled() ) {
					try { 
						
						mPauseWorkLock.wait();
					} catch (InterruptedException e) { isPauseWork = false;
					}
				}
			}
			
			Object result = null;

		    // 如果终止了任务则不执行这段代码
	        if ( !isPauseWork && !isCancelled() && getAttachedView() != null
	                && !mExitTasksEarly ) {
	            
	        	// 占位数据按 null 处理
	        	if (params[0] instanceof String &&
	        			((String)params[0]).startsWith( "sinashiye_null_" )) {
					
					result = processResult( null );
	        		
				} else {
					
					result = processResult( params[0] );
				}
	        }
			
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			progressUpdate( values[0] );
		}

		@Override
		protected void onPostExecute(Object result) {

			// 取消了任务 或者 手动退出了线程 则设置result为null
			if ( isCancelled() || mExitTasksEarly ) {
				// A null result never reaches handResult, so a processResult that returns null
				// also means nothing is delivered.
				result = null;
			}

			View view = getAttachedView();
			
			if ( result != null && view != null ) {

				handResult(result);
			}
		}

		@Override
		protected void onCancelled(Object result) {

			handCancelled( result );
		}

		/**
		 * 获取对象的Weak引用
		 * 
		 */
		private View getAttachedView() {

			final View view = viewWeakReference.get();
			final WorkerTask task = getWorkerTask( view );

			// The view may have been reused for another request, so it counts as attached only
			// while its tag still points at this task.
			if ( this == task ) {
				return view;
			}

			return null;
		}
	}

	/**
	 * 这个类用来在 View 的 tag 中保存任务的弱引用
	 * 
	 */
	public class AsyncWorkerTask {

		/**
		 * A weak reference, so the tag on a long-lived view does not keep a finished task alive.
		 */
		private final WeakReference<WorkerTask> workerTaskReference;

		/**
		 * 构造函数
		 * 
		 * @param workerTask
		 *            需要执行的后台任务
		 */
		public AsyncWorkerTask( WorkerTask workerTask ) {

			workerTaskReference = new WeakReference<WorkerTask>( workerTask );
		}

		/**
		 * 获取子类保存的任务
		 * 
		 * @return 之前保存的任务
		 */
		public WorkerTask getWorkerTask() {

			return workerTaskReference.get();
		}
	}

	/**
	 * 子类需要实现的方法， 处理当前的任务
	 * 
	 * @param data
	 *            任务的执行参数
	 * @return 任务执行后的返回值
	 */
	protected abstract Object processResult( Object data );

	/**
	 * 更新进度
	 * 
	 * @param status
	 *            任务需要完成的状态量
	 */
	protected abstract void progressUpdate( Integer status );

	/**
	 * 处理任务的返回值
	 * 
	 * @param result
	 *            任务返回
	 */
	protected abstract void handResult( Object result );

	/**
	 * 手动结束后台任务后 需要做的工作
	 * 
	 * @param result
	 *            返回值
	 */
	protected abstract void handCancelled( Object result );

}
