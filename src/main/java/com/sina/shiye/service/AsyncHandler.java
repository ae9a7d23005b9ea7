package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sina.shiye.model.Compose;
import com.sina.shiye.model.Status;
import com.sina.shiye.util.Logger;

import java.util.ArrayList;

/**
 * Helper class to perform asynchronous stuffs, like db request and network access. 
 */
public abstract class AsyncHandler extends Handler {

    private static final String TAG = "AsyncHandler";
    
    /**
     * This field starts null in every instance, so each AsyncHandler starts its own HandlerThread.
     * The class lock only serialises the creation step.
     */
    private Looper sLooper = null;

    private Handler mWorkerThreadHandler;

    private Context mContext;
    
    /**
     * The same object goes to the worker and comes back, so a completion callback receives the
     * original Bundle with the result attached.
     */
    protected static final class WorkerArgs {

        public Handler handler;
        public Bundle data;
        public Object result;
    }
    
    /**
     * Runs on the worker thread. It picks a processor by msg.what, runs the operation named by
     * arg1, and posts the same WorkerArgs back with the same what and arg1.
     */
    protected class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int event = msg.arg1;
            String name = Thread.currentThread().getName();
            // With no processor for this token no reply is posted, so no completion callback ever
            // fires.
            IProcessor processor = ProcessorFactory.get(what, mContext);
            if (null != processor) {
                WorkerArgs args = (WorkerArgs) msg.obj;
                Bundle data = args.data;
                switch (event) {
                    case EVENT_ARG_QUERY:
                        args.result = processor.query(what, data);
                        break;
                    case EVENT_ARG_INSERT:
                        // Int results are boxed to Integer here and unboxed again in
                        // handleMessage.
                        args.result = processor.insert(what, data);
                        break;
                    case EVENT_ARG_UPDATE:
                        args.result = processor.update(what, data);
                        break;
                    case EVENT_ARG_DELETE:
                        args.result = processor.delete(what, data);
                        break;
                    default:
                    	break;
                }

                // The reply goes to the AsyncHandler that started the request and runs on that
                // handler's looper.
                Message reply = args.handler.obtainMessage(what);
                reply.obj = args;
                reply.arg1 = msg.arg1;

                Logger.d(TAG, "WorkerHandler.handleMsg: msg.arg1=" + msg.arg1
                        + ", reply.what=" + reply.what);
                String name2 = Thread.currentThread().getName();
                reply.sendToTarget();
            }
        }
    };

    // Events by arg1
    private static final int EVENT_ARG_QUERY  = 1;
    private static final int EVENT_ARG_INSERT = 2;
    private static final int EVENT_ARG_UPDATE = 3;
    private static final int EVENT_ARG_DELETE = 4;
    
    /**
     * Create a worker thread to perform those asynchronous process.
     * @param  context the context that hold this AsyncHandler.
     */
    public AsyncHandler(Context context) {
        synchronized (AsyncHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncWorker"
                        + context.toString());
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        // createHandler runs inside this constructor, before mContext is set and before any
        // subclass constructor body. An override must not rely on either.
        mWorkerThreadHandler = createHandler(sLooper);
        mContext = context;
    }

    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the thread whose looper this handler was created with, so completion callbacks
        // run there.
        WorkerArgs args = (WorkerArgs) msg.obj;
        
        int token = msg.what;
        int event = msg.arg1;

        switch (event) {
            case EVENT_ARG_QUERY:
                // Exceptions and OutOfMemoryError from callbacks are caught so that one failing
                // callback does not end this thread's loop. On OutOfMemoryError a GC is requested
                // and the result is dropped.
                try {
                    String name = Thread.currentThread().getName();
                    onQueryComplete(token, args.data, args.result);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                break;
            case EVENT_ARG_INSERT:
                try {
                    // A null result would throw NullPointerException on unboxing, and it would be
                    // caught here. With a processor present the worker always stores an int.
                    onInsertComplete(token, args.data, (Integer) args.result);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                break;
            case EVENT_ARG_UPDATE:
                try {
                    onUpdateComplete(token, args.data, (Integer) args.result);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                break;
            case EVENT_ARG_DELETE:
                try {
                    onDeleteComplete(token, args.data, (Integer) args.result);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                break;
            default:
            	break;
        }
    }

    /**
     * Begins an asynchronous query with the given arguments.  When the query
     * is done {@link #onQueryComplete} is called.
     * 
     * @param token the token to pass into startQuery, which will be passed back
     *  to onQueryComplete
     * @param args the arguments data to pass back to handler
     */
    public void startQuery(int token, Bundle args) {
        // The message's what is the token, so cancelOperation(token) can remove the request while
        // it is still queued.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_QUERY;
        WorkerArgs workerArgs = new WorkerArgs();
        workerArgs.handler = this;
        workerArgs.data = args;
        msg.obj = workerArgs;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    /**
     * Begins an asynchronous insert with the given arguments. When the insert
     * operation is done {@link #onInsertComplete} is called.
     * 
     * @param token the token to pass into startInsert, which will be passed
     *            back to onInsertComplete
     * @param args the arguments data to pass back to handler
     */
    public void startInsert(int token, Bundle args) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_INSERT;
        WorkerArgs workerArgs = new WorkerArgs();
        workerArgs.handler = this;
        // For token 85 the caller's Compose is replaced by a copy that keeps the same page and
        // section id and holds a new list. The Status objects inside are still shared. A missing
        // "compose" entry throws NullPointerException.
        if (token == 85) {
        	Compose compose = new Compose();
        	Compose tem = (Compose) args.getSerializable("compose");
        	compose.setPage(tem.getPage());
        	compose.setSection_id(tem.getSection_id());
        	ArrayList<Status> old = tem.getContent();
        	ArrayList<Status> newStatus = new ArrayList<Status>();
        	for (int i = 0; i < old.size(); i++) {
				Status status = old.get(i);
				newStatus.add(status);
			}
        	compose.setContent(newStatus);
        	// getBoolean yields false when the key is absent, so after this "isOffline" is always
        	// present. The caller's Bundle itself is modified.
        	Boolean isOffline = args.getBoolean("isOffline");
        	args.putBoolean("isOffline", isOffline);
        	args.putSerializable("compose", compose);
        	workerArgs.data = args;
        }else{
        	workerArgs.data = args;
        }
        msg.obj = workerArgs;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    /**
     * Begins an asynchronous update with the given arguments. When the update
     * operation is done {@link #onUpdateComplete} is called.
     * 
     * @param token the token to pass into startUpdate, which will be passed
     *            back to onUpdateComplete
     * @param args the arguments data to pass back to handler
     */
    public void startUpdate(int token, Bundle args) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UPDATE;
        WorkerArgs workerArgs = new WorkerArgs();
        workerArgs.handler = this;
        workerArgs.data = args;

        msg.obj = workerArgs;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    /**
     * Begins an asynchronous delete with the given arguments. When the delete
     * operation is done {@link #onDeleteComplete} is called.
     * 
     * @param token the token to pass into startDelete, which will be passed
     *            back to onDeleteComplete
     * @param args the arguments data to pass back to handler
     */
    public void startDelete(int token, Bundle args) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_DELETE;
        WorkerArgs workerArgs = new WorkerArgs();
        workerArgs.handler = this;
        workerArgs.data = args;

        msg.obj = workerArgs;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    /**
     * Cancel a pending operation. Since operations can have significant queuing
     * delays, it's important to cancel them and not clog up the worker
     * queue.
     * <p>
     * If the operation is already running, the call will have no effect.
     * </p>
     * 
     * @param token The token representing the operation to be canceled
     */
    public final void cancelOperation(int token) {
        // Only requests still queued on the worker are removed. A running operation still replies,
        // and replies already posted to this handler are kept.
        mWorkerThreadHandler.removeMessages(token);
    }
    
    /**
     * Called when an asynchronous query is completed.
     * 
     * @param token the token to identify the query, passed in from
     *            startQuery
     * @param args the arguments data to pass back to handler
     * @param result the result of the query
     */
    protected void onQueryComplete(int token, Object args, Object result) {
    }

    /**
     * Called when an asynchronous insert is completed.
     * 
     * @param token the token to identify the insert, passed in from
     *            startInsert
     * @param args the arguments data to pass back to handler
     * @param result the inserted result
     */
    protected void onInsertComplete(int token, Object args, int result) {
    }
    
    /**
     * Called when an asynchronous delete is completed.
     * 
     * @param token the token to identify the delete, passed in from
     *            startDelete
     * @param args the arguments data to pass back to handler
     * @param result the deleted result
     */
    protected void onDeleteComplete(int token, Object args, int result) {
    }
    
    /**
     * Called when an asynchronous update is completed.
     * 
     * @param token the token to identify the update, passed in from
     *            startUpdate
     * @param args the arguments data to pass back to handler
     * @param result the updated result
     */
    protected void onUpdateComplete(int token, Object args, int result) {
    }
    
    /**
     * Get a message by token.
     * 
     * @param what the token identifying the message
     * @return an instance of Message with empty data
     */
    public Message getHandlerMessage(int what) {
        // The message targets the worker handler, not this one.
        return mWorkerThreadHandler.obtainMessage(what);
    }
    
    public void destroy() {
        HandlerThread thread = (HandlerThread) sLooper.getThread();
        if (sLooper != null) {
            // Once the looper has quit, messages sent to the worker are dropped, so start calls
            // made after destroy never complete.
            sLooper.quit();
        }
    }
}
