/*
 * Runs one push service per app, and instances in different apps elect a single Master among
 * themselves. The election works over the shared, permission-guarded DETECT_MASTER_ACTION
 * broadcast: each instance announces its PushServiceInfo, the one with the earliest create time
 * stays Master, and the others become Slave and bind to it. A Slave that hears no Master within
 * MAX_DETECT_DUR promotes itself. Only a Master keeps PushTaskRunner's network loop alive.
 * Repeating alarms, delivered as per-app broadcasts to AlarmReceiver, re-announce the Master,
 * restart detection, keep the push task in line with the role, and drive the log checks. Incoming
 * packets are parsed, deduplicated against SinaPushDB and handed to MessageHandler through
 * insertMessage.
 */
package com.sina.push.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.push.LangChangeReceiver;
import com.sina.push.PushSystemMethod;
import com.sina.push.event.PushEventManager;
import com.sina.push.net.NetworkState;
import com.sina.push.packetprocess.PushPacketProcessManager;
import com.sina.push.packetprocess.ShowDialogBroadcastReceiver;
import com.sina.push.parser.PushDataParser;
import com.sina.push.response.PushDataPacket;
import com.sina.push.response.PushMsgPacket;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushLogMgr;
import com.sina.push.utils.SinaPushDB;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SinaPushService extends Service {
	
	public static final String KEY_SERVICE_INFO 		= "key.service.info";
	
	/**
	 * This action carries no app id suffix, so every instance holding the permission hears every
	 * other instance's announcement. The per-app prefixes below get the app id appended, so each
	 * instance's alarms reach only its own receiver.
	 */
	public static final String DETECT_MASTER_ACTION = "com.sina.detect.master.action";
	
	public static final String CHECK_STATE_ACTION_PREFIX = "com.sina.check.state.action.";
	/**
	 * 1000 × 60 × 5 = 300,000 ms, five minutes. This is the period of the check-state alarm once
	 * detection has settled.
	 */
	private static final long CHECK_STATE_INTERVAL = 1000 * 60 * 5;
	
	public static final String HEART_BEAT_ACTION_PREFIX = "com.sina.heartbeat.action.";
	
	public static final String LOG_EVENT_HANDLE_ACTION_PREFIX = "com.sina.log.event.action.";
	public static final long CHECK_LOGGABLE_INTERVAL = 1000*60*60;
	/**
	 * 12 × 3,600,000 = 43,200,000 ms, twelve hours.
	 */
	public static final long UPLOAD_LOG_INTERVAL = 12*CHECK_LOGGABLE_INTERVAL;

	public static final String PUSHTASK_ISRUNING_ACTION_PREFIX = "com.sina.pushtask.isruning.action.";
	public static final String SHOW_DIALOG_ACTION_PREFIX = "com.sina.showdialog.action.";
	
	public static final String PUSH_MSGRECV_ACTION_PREFIX = "sina.push.action.msgreceive.";
	public static final String PUSH_SERVICE_ACTION_PREFIX = "sina.push.action.service.";
	
	/**
	 * These values double as PendingIntent request codes and as mPendingIntents keys in
	 * registerAlarm, so each must stay distinct.
	 */
	public static final int ALARM_TYPE_CHECK_STATE = 1;
	public static final int ALARM_TYPE_HEARTBEAT = 2;
	public static final int ALARM_TYPE_CHECK_LOGGABLE = 3;
	public static final int ALARM_TYPE_UPLOAD_LOG = 4;
	public static final int ALARM_TYPE_PUSHTASK_ISRUNNING=5;

	
	public static final String KEY_GET_GDID = "key.gdid";
    public static final int CMD_GET_GDID = 2;
    public static final String KEY_COMMAND = "key.command";
    public static final int CMD_STOPSELF = 1;
    public static final String KEY_LOG_EVENT = "key.event.type";
    
    public static final long ACTVICE_INTERVAL = 6*60*60*1000;  // 6 hours
    
    public static final String RESTART_SERVICE_ACTION_PREFIX = "com.sina.restart.action.";  // need to add appid
    
    public static final String SINA_PUSH_PERMISSION = "com.sina.permission.SINA_PUSH";
    
    
    private ServiceConnMgr mServiceConnMgr;
    /**
     * Static, so the count is shared by every instance in the process, while mWakeLock belongs to
     * one instance.
     */
    private static volatile int mWakeLockCount = 0;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Start of the current detection window. DetectMasterThread promotes this service once more
     * than MAX_DETECT_DUR has passed since it without a Master being found.
     */
    private long mDetectTimeAnchor;
	private PushServiceInfo mServiceInfo;
	
	private Context mContext;
	private PushEventManager mPushEventManager;
	private PushPacketProcessManager mPacketProcessMgr;
	private BroadcastReceiver mNetworkChangedReceiver;
	private BroadcastReceiver mLangChangeReceiver;
	private BroadcastReceiver mShowDialogReceiver;
	private AlarmReceiver mAlarmReceiver;
	private DetectReceiver mDetectReceiver;
	private AlarmManager mAlarmManager;
	private DetectMasterThread mDetectMasterThread;
	private PushTaskRunner mPushTaskRunner;
	private PreferenceUtil mPref;
	private PushLogMgr mLogMgr;
	private MessageHandler mMessageHandler;
	/**
	 * Null while no Master is known. DetectReceiver sets it when this service becomes or stays
	 * Slave, and resetDetectMaster clears it.
	 */
	private PushServiceInfo mMasterServiceInfo;
	/**
	 * Guarded by synchronizing on the map itself in registerAlarm, cancleAlarm and cancleAllAlarm.
	 */
	private HashMap<Integer, PendingIntent> mPendingIntents = new HashMap<Integer, PendingIntent>();
	/**
	 * Each distinct PushServiceInfo heard on the detect broadcast is recorded here once, so its
	 * package-to-appid mapping is written to preferences only the first time.
	 */
	private Set<PushServiceInfo> appInfoList = new HashSet<PushServiceInfo>();
	
	private final String ERROR_CODE_INVALID_GDID ="100";
	private final long MAX_DETECT_DUR = 5000;
	
	enum ServiceState {
		Slave, Master
	}
	
    @Override
    public void onCreate() {
    	mContext = getApplicationContext();
    	mPref = PreferenceUtil.getInstance(mContext);
    	mLogMgr = PushLogMgr.getInstance(mContext);
    	// All three must hold: an app id, a non-empty gdid and push enabled. Otherwise init never
    	// runs, every manager stays null, and the service stops at once after logging the values.
    	if(mPref.getAppId() != null && !TextUtils.isEmpty(mPref.getGdid()) && mPref.isPushServiceEnabled()) {
    		init();
    	} else{
    		String log = mPref.getAppId()+":"
    			+mPref.getGdid() + ":" + mPref.isPushServiceEnabled() + ":" + mPref.getUid()+'：'+"stop";
    		LogUtil.debug(log);
			mLogMgr.writeLog(String.valueOf(7), log);
    		stopSelf();
    	}
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	LogUtil.debug("Service onStart...");
    	int cmdCode;

    	if(intent != null) {
        	LogUtil.debug("Service onStart action:"+intent.getAction());
        	cmdCode = intent.getIntExtra(KEY_COMMAND, 0);
        	LogUtil.debug("onStart cmdCode:"+cmdCode);
        	
        	// Stopping drops all bound connections and marks this instance Slave before stopSelf,
        	// so onDestroy then runs with the role already given up.
        	if(cmdCode == CMD_STOPSELF) {
        		mLogMgr.writeLog(String.valueOf(10), "Recv CMD_STOPSELF");
        		if(mServiceConnMgr != null) {
        			LogUtil.debug("CMD_STOPSELF disconnectAll");
        			mServiceConnMgr.disconnectAll();
        		}
        		if(mServiceInfo != null)
        			mServiceInfo.setState(ServiceState.Slave);
        		
        		stopSelf();
        		
        	} else if(cmdCode == CMD_GET_GDID) {
        		GdidServiceMsg msg = new GdidServiceMsg();
        		msg.setAppId(mPref.getAppId());
            	String gdid = intent.getStringExtra(KEY_GET_GDID);
            	msg.setGdid(gdid);
            	insertMessage(msg);
            	// stopPush followed by startPush replaces the runner thread. The old thread leaves
            	// its loop because runner no longer points at it.
            	if(mPushTaskRunner != null) {
            		mPushTaskRunner.stopPush();
            		mPushTaskRunner.startPush();
            	}
        	}
        	
        	if(mPushTaskRunner != null && mServiceInfo != null) {
        		LogUtil.debug("onStart netStatus:"+NetworkState.netStatus+"  mPushTaskRunner isRunning:"+mPushTaskRunner.isRunning()+"  isSleeping:"+mPushTaskRunner.isSleeping());
        		// Only a Master with a known network state may run the push loop. If the loop is
        		// waiting out a retry backoff, the interrupt cuts the wait short so it reconnects
        		// immediately.
        		if((NetworkState.netStatus!=NetworkState.NetStatus.UNKNOW) && mServiceInfo.getState() == ServiceState.Master){
        			if(!mPushTaskRunner.isRunning())
        				mPushTaskRunner.startPush();

        			if(mPushTaskRunner.isSleeping()){
        				mPushTaskRunner.interrupteRunner();
        			}
        		}

        	}
    	}
		super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
    	LogUtil.debug("onDestroy! appid="+mPref.getAppId());
		mLogMgr.writeLog(String.valueOf(8), mPref.getAppId());

        // Teardown order matters: the push loop and detection thread stop first, then the Master
        // binding and the receivers go. Each step is guarded because onCreate may have stopped the
        // service before init created anything.
        if(mPushTaskRunner != null) {
        	mPushTaskRunner.stopPush();
        	mPushTaskRunner = null;
        }
        if(mDetectMasterThread != null) {
        	mDetectMasterThread.stopThread();
        }
    	if(mServiceConnMgr != null) {
    		mServiceConnMgr.doUnbindMaster();
    	}
    	
        if(mDetectReceiver != null) {
        	unregisterReceiver(mDetectReceiver);
        }
        if(mNetworkChangedReceiver != null) {
        	unregisterReceiver(mNetworkChangedReceiver);
        }
        
        if(mLangChangeReceiver != null) {
        	unregisterReceiver(mLangChangeReceiver);
        }
        if(mAlarmReceiver!=null){
        	unregisterReceiver(mAlarmReceiver);
        }
        if(mShowDialogReceiver!=null){
        	unregisterReceiver(mShowDialogReceiver);
        }
        cancleAllAlarm();
        mMasterServiceInfo = null;
        
        // Announces the shutdown on this app's restart action, with the app id appended like the
        // other per-app actions.
        sendBroadcast(new Intent(RESTART_SERVICE_ACTION_PREFIX+mPref.getAppId()));
        LogUtil.debug("onDestroy send action:"+RESTART_SERVICE_ACTION_PREFIX+mPref.getAppId());
        
        super.onDestroy();
    }
          
    @Override
    public IBinder onBind(Intent intent) {
    	// Binding exposes the Messenger owned by ServiceConnMgr. Null is returned when init never
    	// ran or no messenger exists.
    	if(mServiceConnMgr != null) {
        	Messenger msger = mServiceConnMgr.getMessenger();
        	if(msger != null)
        		return msger.getBinder();
    	}
    	return null;
    }
    
    private void init() {    	
    	LogUtil.initTag(String.valueOf(mPref.getAppId()));
    	LogUtil.debug("Service init....");
    	// Initialize service info
    	mServiceInfo = new PushServiceInfo();
    	// Every instance starts as Master. The create time is the tie-breaker in DetectReceiver,
    	// where the earlier-created instance keeps the Master role.
    	mServiceInfo.setState(ServiceState.Master);
    	mServiceInfo.setAppId(String.valueOf(mPref.getAppId()));
    	mServiceInfo.setAppPackageName(mPref.getPackageName());
    	mServiceInfo.setAction(mPref.getServiceAction());
    	mServiceInfo.setCreateTime(System.currentTimeMillis());
    	
        // Initialize push event manager
        mPushEventManager = new PushEventManager(this);
        
        // Initialize push packet process manager
        mPacketProcessMgr = new PushPacketProcessManager(this);

		// Initialize network status receiver
		mNetworkChangedReceiver = new NetworkState.NetworkChangedReceiver();
		registerReceiver(mNetworkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// Initialize language change receiver
		mLangChangeReceiver = new LangChangeReceiver();
		registerReceiver(mLangChangeReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
		
		// Initialize show dialog reveiver
		mShowDialogReceiver = new ShowDialogBroadcastReceiver();
		// Passing the permission means only senders holding SINA_PUSH_PERMISSION get their
		// broadcasts delivered to this receiver.
		registerReceiver(mShowDialogReceiver, new IntentFilter(SHOW_DIALOG_ACTION_PREFIX+mPref.getAppId()),
				SINA_PUSH_PERMISSION, null);
		
		mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mAlarmReceiver = new AlarmReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HEART_BEAT_ACTION_PREFIX+mPref.getAppId());
		intentFilter.addAction(LOG_EVENT_HANDLE_ACTION_PREFIX+mPref.getAppId());
		intentFilter.addAction(PUSHTASK_ISRUNING_ACTION_PREFIX + mPref.getAppId());
		intentFilter.addAction(CHECK_STATE_ACTION_PREFIX + mPref.getAppId());
		
		registerReceiver(mAlarmReceiver, intentFilter, SINA_PUSH_PERMISSION, null);
		
		// Initialize master detection
		mDetectReceiver = new DetectReceiver();
		registerReceiver(mDetectReceiver, new IntentFilter(DETECT_MASTER_ACTION), SINA_PUSH_PERMISSION, null);
		mDetectTimeAnchor = System.currentTimeMillis();
    	mDetectMasterThread = new DetectMasterThread();
    	// Because the state is already Master, the thread's first pass stops it and registers the
    	// check-state alarm. That alarm then re-announces this instance every five minutes.
    	mDetectMasterThread.startThread();

    	mServiceConnMgr = new ServiceConnMgr(this);
    	
    	// Initialize message handler
    	mMessageHandler = new MessageHandler(this);
    	mMessageHandler.startHandle();
    	
    	// Create push task runner
    	mPushTaskRunner = new PushTaskRunner(new PushTask(this));

		String log = mPref.getAppId()
		+":"	+mPref.getGdid() + ":" + mPref.isPushServiceEnabled() + ":" + mPref.getUid();
		mLogMgr.writeLog(String.valueOf(7), "succ:"+log);
		
		// registerAlarm sets the first trigger to now, so each of these alarms fires immediately
		// and then repeats at its interval.
		registerAlarm(ALARM_TYPE_CHECK_LOGGABLE, CHECK_LOGGABLE_INTERVAL);
		registerAlarm(ALARM_TYPE_UPLOAD_LOG, UPLOAD_LOG_INTERVAL);
		registerAlarm(ALARM_TYPE_PUSHTASK_ISRUNNING, 1000*60*10);

		// A random id in 0 to 9999 is used for the foreground notification.
		int nofifyId =new Random().nextInt(10000);
		startForeground(nofifyId, new Notification());
    }
    
	/**
	 * The count lets nested callers share one held lock. Only the first caller actually acquires
	 * it, and releaseLock frees it when the count drops to zero or below.
	 */
	void acquireLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(
					Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"PushService");
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		mWakeLockCount ++;
	}
	
	void releaseLock() {
		mWakeLockCount --;
		if (mWakeLock != null && mWakeLock.isHeld() && mWakeLockCount <= 0) {
			mWakeLock.release();
		}
	}
	
	void detectBroadcast() {
		Intent detectIntent = new Intent(DETECT_MASTER_ACTION);
		// The broadcast carries this instance's full PushServiceInfo, including its role and
		// create time, which receivers use to decide who is Master.
		detectIntent.putExtra(KEY_SERVICE_INFO, mServiceInfo);
		sendBroadcast(detectIntent, SINA_PUSH_PERMISSION);
	}

	void onPush(PushMsgPacket pushMsgPacket) {
		LogUtil
				.debug("---RECV A　PUSH　MSG---");

		mLogMgr.writeLog(String.valueOf(5));


        try { 
        	// The parsed payload's own app id, not this service's, is put on the message.
        	// insertMessage uses it to decide whether to deduplicate, and any parse failure drops
        	// the packet after the stack trace.
        	PushDataPacket pd = PushDataParser.parser(pushMsgPacket.getMsgID(),
							pushMsgPacket.getMsgData());
        	
			PushDataServiceMsg pushDataServiceMsg = new PushDataServiceMsg();
			pushDataServiceMsg.setAppId(String.valueOf(pd.getAppID()));
			pushDataServiceMsg.setPayload(pd);
			insertMessage(pushDataServiceMsg);
        }catch(Exception e) {
        	e.printStackTrace();
        }

	}
	
    private class DetectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				PushServiceInfo info = (PushServiceInfo) intent.getParcelableExtra(KEY_SERVICE_INFO);
				if(info != null) {
					
					if(!appInfoList.contains(info)) {
						appInfoList.add(info);
						// parseInt throws on a non-numeric app id. The outer catch then abandons
						// the whole broadcast.
						mPref.putPackageAppID(info.getAppPackageName(), Integer.parseInt(info.getAppId()));
					}
					
					// This instance also receives its own broadcast, so matching app ids are
					// ignored.
					if(!info.getAppId().equals(mServiceInfo.getAppId())){
						if(info.getState() == ServiceState.Master) {
							// A Slave with no known Master adopts the first Master it hears and
							// binds to it.
							if(mServiceInfo.getState() == ServiceState.Slave &&
			    					mMasterServiceInfo == null) {
								LogUtil.info( "receive master info my-appid=" +
			    						mServiceInfo.getAppId() + " master appid="+info.getAppId());
								mLogMgr.writeLog(String.valueOf(6),
										"0",String.valueOf(info.getAppId()));
								mMasterServiceInfo = info;
								bindMaster();
			    			}
							// Between two Masters, the newer one yields. For example, a peer
							// created at 1000 and this instance created at 2000 means this one
							// disconnects, becomes Slave and binds to the peer.
							if(mServiceInfo.getState() == ServiceState.Master &&
			    					info.getCreateTime() < mServiceInfo.getCreateTime()) {
				
								disconnect();
			    				mServiceInfo.setState(ServiceState.Slave);
			    				mMasterServiceInfo = info;
			    				bindMaster();
							}
						}
			    		// A Master that survives the comparison answers with its own announcement,
			    		// so the sender learns of it.
			    		if(mServiceInfo.getState() == ServiceState.Master) {
			    			detectBroadcast();
			    		}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
    	
    }
    
    /**
     * Owns the single thread that runs PushTask.request in a loop. Restarting replaces the thread
     * rather than reusing it, and the volatile flags let other threads read the runner's state
     * without locking.
     */
    private class PushTaskRunner {
    	
    	private volatile boolean mIsRunning = false;
    	private volatile boolean mIsSleeping = false;
    	
    	private volatile Thread runner = null;
    	private PushTask mTask;
    	/**
    	 * Counts consecutive result-48 waits and drives retryWaitTime. A result of 0 and any exit
    	 * of the current runner reset it.
    	 */
    	private long attempts;
    	
    		
    	public PushTaskRunner(PushTask task) {
    		mTask = task;
    	}
    	
    	public synchronized void startPush() {
    		mIsRunning = true;
    		// Each start resets the task's state to its connection state, so a restarted loop
    		// begins by connecting again.
    		mTask.mState = mTask.mConnection;
    		runner = new Thread(new Runnable() {
    			@Override
    	        public void run() {
    				// The looper is quit once the push loop ends, so Looper.loop() below returns
    				// and the thread ends.
    				Looper.prepare();

    				try {
    					// A restart hands the loop to a new thread, and this one then stops.
    					while(mIsRunning && runner == Thread.currentThread()) {    						
        					if(mTask != null) {
        						
								int result = mTask.request();
								// A result of 0 keeps the loop going and clears the backoff.
								// Results not handled below also loop again, but without any
								// delay.
								if(result == 0){
									attempts = 0;
									continue;
								}
								// These four results end the loop. The runner stays idle until
								// startPush is called again, for example by the push-task alarm.
								if(result == 33
										||result == 34
				        				||result == 49
				        				||result == 64){
									LogUtil.debug("PushTaskRunner.stop result:"+result);
					        		break;
								}
								// Result 17 asks PushSystemMethod to refresh the gdid and ends the
								// loop.
								if(result == 17){
									LogUtil.debug("PushTaskRunner GDID_INVALIDATE:"+result);
									PushSystemMethod.getInstance(getApplicationContext()).refreshGdid();
									break;
								}
								// Result 48 waits out a growing delay before retrying. An
								// interrupt from interrupteRunner or stopPush ends the wait early,
								// and attempts is still incremented.
								if( result == 48){
									try{  										
										mIsSleeping = true;
		    							Thread.sleep(retryWaitTime()*1000);    							
		    						}catch(InterruptedException e){}
		    						finally{
		    							mIsSleeping = false;
		    							attempts++;
		    						}
								}
        					}
        				}
    				}catch(Exception e) {
    					e.printStackTrace();	 
    					LogUtil.debug("PushTaskRunner ex: "+LogUtil.parseException(e));
    					mLogMgr.writeLog(String.valueOf(9),
    							e.toString()+" "+e.getMessage());
    				} finally{
    					// Any exit, normal or by exception, of the current runner leaves it idle and
    					// resets the backoff.
    					synchronized (PushTaskRunner.this) {
    						// startPush may already have installed a newer thread, so only the
    						// thread still registered as runner clears the shared flags. Without
    						// this check the new thread's state would be wiped.
    						if (runner == Thread.currentThread()) {
    							mIsRunning = false;
    							mIsSleeping = false;
    							runner = null;
    							attempts = 0;
    						}
    					}
    				}

    				Looper.myLooper().quit();
    				Looper.loop();
    			}
        	});
        	runner.setName("Push-task");
    		runner.start();
    	}
    	
    	/**
    	 * This is not synchronized. Clearing the flag ends the loop at its next check, and the
    	 * interrupts break both a backoff sleep and any blocking inside the task.
    	 */
    	public void stopPush() {
    		mIsRunning = false;
    		
        	if(runner != null) {
    			runner.interrupt();
    			if (mTask != null) {
    				mTask.interrupt();
    			}
    		}
    	}
    	
    	public PushTask getPushTask(){
    		return mTask;
    	}
    	
    	public void interrupteRunner(){
    		if(runner != null)
    			runner.interrupt();
    	}
    	
    	boolean isRunning() {
    		return mIsRunning;
    	}
    	
    	boolean isSleeping() {
    		return mIsSleeping;
    	}
    	/**
    	 * Attempts 0 to 2 wait 10 s and 3 to 6 wait 120 s. From the eighth consecutive wait
    	 * (attempts 7) the delay is 600 s and client logging is switched on. For example, attempts
    	 * of 4 gives 120 s.
    	 */
    	public int retryWaitTime() {
    		int time = 10; //10 seconds
    		if (attempts > 6) {
    			mPref.setClientLoggable(true);
    			time = 60 * 10; //600 seconds
    		} else if (attempts > 2) {
    			time = 60 * 2; //120 seconds
    		}
    		return time;
    	}
    }
    
    
    /**
     * Wraps one Thread, and a Java thread can start only once, so checkState and resetDetectMaster
     * build a fresh instance to search again.
     */
    private class DetectMasterThread {
		private volatile boolean running = false;
	
    	private Thread mThread = new Thread(new Runnable () {
           
    		public void run() {
    			try {       			
    				while(running) {
    					// A Slave must not run its own push loop, so a running one is stopped on
    					// every pass.
    					if(mServiceInfo.getState() == ServiceState.Slave) {
    						if(mPushTaskRunner != null && mPushTaskRunner.isRunning()) {
    							mPushTaskRunner.stopPush();
    						}
    						if(mMasterServiceInfo == null) {
    							long now = System.currentTimeMillis();
    							// If no Master answers within 5000 ms of the anchor, this instance
    							// promotes itself. With 500 to 1000 ms sleeps, that allows roughly
    							// five to ten detection broadcasts first.
    							if(now - mDetectTimeAnchor > MAX_DETECT_DUR) {
    								LogUtil.info("MASTER is self, appid="+mServiceInfo.getAppId());
    								mLogMgr.writeLog(String.valueOf(6),
    										"1");
    								mServiceInfo.setState(ServiceState.Master);
    								if(mPushTaskRunner != null) {
    									mPushTaskRunner.startPush();
    								}
    							} else {
    								LogUtil.debug("Slave search... my-appid="+mServiceInfo.getAppId());
    								detectBroadcast();
    							}
    						}
    					}
    					
    					// Once the role is settled, the thread ends itself. The interrupt makes
    					// the following sleep throw, and the periodic check-state alarm takes
    					// over.
    					if(mServiceInfo.getState() == ServiceState.Master ||
    							mMasterServiceInfo != null) {
    						stopThread();
    						registerAlarm(ALARM_TYPE_CHECK_STATE, CHECK_STATE_INTERVAL);
    					}
    					
    					Thread.sleep(getRandomSleepTime());
    				}
    				
    			} catch(InterruptedException ex) {
        			
    			} 		
      
    		}
    	});
    	
    	public void stopThread() {
    		running = false;
    		mThread.interrupt();
    	}
    	
    	public void startThread() {
    		mThread.setName("Check-state");
    		running = true;
    		mThread.start();
    	}
    	
    	/**
    	 * Returns a delay of 500 up to just under 1000 ms. The randomness staggers the broadcasts
    	 * of instances started together.
    	 */
    	private long getRandomSleepTime() {
    		final int max = 1000;
    		final int min = 500;
    		return (long) (min + Math.random() * (max - min));
    	}
    }


    private void bindMaster() {
    	mServiceConnMgr.doBindMaster();
    }
    
        
    void disconnect() {
    	LogUtil.debug("disConnect....");
    	mServiceConnMgr.disconnect();
    }
    
    void insertMessage(ServiceMsg sm) {
    	try {
	    	if(mMessageHandler != null && sm != null) {
	    		if(sm instanceof PushDataServiceMsg ) {
	    			PushDataPacket t = ((PushDataServiceMsg)sm).getPayload();
	    			// Only payloads whose app id matches the stored one are checked against and
	    			// saved to SinaPushDB. A message id already stored is dropped and never
	    			// reaches the handler, while payloads for other apps are forwarded unchecked.
	    			if(mPref.getAppId().equals(String.valueOf(t.getAppID()))) {
	    				SinaPushDB pushDB = SinaPushDB.getInstance(mContext);
	    				if(pushDB.isMsgExist(t.getMsgID())) {
	    					LogUtil.debug("msg exist "+t.getMsgID());
	    					return;
	    				}
	    				PushMsgPacket pushMsgPacket = new PushMsgPacket();
	    				pushMsgPacket.setMsgID(t.getMsgID());
	    				pushMsgPacket.setMsgData(t.getSrcJson());
	    				pushDB.insertPushDataWithLimit(pushMsgPacket);
	    			}
	    		}
	    		
	    		// The message reaches the handler only if the handler exists. Any exception in the
	    		// database work is printed and the message is lost.
	    		mMessageHandler.insertMessage(sm);
	    	}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void registerAlarm(int type, long interval) {
        synchronized (mPendingIntents) {
        	PendingIntent pendingIntent = mPendingIntents.get(type);
        	// The PendingIntent is created once per type and cached. Registering the same type
        	// again reschedules it with the cached intent instead of creating a second alarm.
        	if(pendingIntent == null) {
        		Intent intent = null;
        		switch(type) {
	        		case ALARM_TYPE_CHECK_STATE:
	        			intent = new Intent(CHECK_STATE_ACTION_PREFIX+mPref.getAppId());
	        			break;
	        		case ALARM_TYPE_HEARTBEAT:
	        			intent = new Intent(HEART_BEAT_ACTION_PREFIX+mPref.getAppId());
	        			break;
	        		case ALARM_TYPE_CHECK_LOGGABLE:
	        			intent = new Intent(LOG_EVENT_HANDLE_ACTION_PREFIX+mPref.getAppId());
	        			intent.putExtra(KEY_LOG_EVENT, ALARM_TYPE_CHECK_LOGGABLE);
	        			break;
	        		case ALARM_TYPE_UPLOAD_LOG:
	        			intent = new Intent(LOG_EVENT_HANDLE_ACTION_PREFIX+mPref.getAppId());
	        			intent.putExtra(KEY_LOG_EVENT, ALARM_TYPE_UPLOAD_LOG);
	        			break;
	        		case ALARM_TYPE_PUSHTASK_ISRUNNING:
	        			intent = new Intent(PUSHTASK_ISRUNING_ACTION_PREFIX+mPref.getAppId());
	        			break;
        		}
        		// An unknown type has no action, so nothing is scheduled.
        		if(intent == null)
        			return;
        		// request code per type, so alarms sharing an action keep their own extras
        		pendingIntent = PendingIntent.getBroadcast(mContext, type, intent, 0);
        		mPendingIntents.put(type, pendingIntent);
        	}
        	
    		long firstime = SystemClock.elapsedRealtime();

    		// Elapsed-realtime wakeup alarms fire even while the device sleeps. The first trigger
    		// is now, and later ones come every interval milliseconds.
    		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, interval, pendingIntent);
        }
    }
    
    public void cancleAllAlarm() {
    	synchronized(mPendingIntents) {
    		for(PendingIntent intent : mPendingIntents.values())
    			mAlarmManager.cancel(intent);
    		// Clearing the map makes the next registerAlarm build new PendingIntents.
    		mPendingIntents.clear();
    	}
    }
    
    /**
     * Unlike cancleAllAlarm, this keeps the cached PendingIntent, so a later registerAlarm of the
     * same type reuses it.
     */
    public void cancleAlarm(int alarmType) {
    	synchronized(mPendingIntents) {
        	PendingIntent pendingIntent = mPendingIntents.get(alarmType);
        	if(pendingIntent != null)
        		mAlarmManager.cancel(pendingIntent);
    	}
    }
    
	private class AlarmReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				try {
					int alarmType;
					PushTask task;
					String action = intent.getAction();
					// Actions are compared with this app's suffix, matching the filter set up in
					// init. Any exception from a handler is logged and the broadcast is dropped.
					if((CHECK_STATE_ACTION_PREFIX+mPref.getAppId()).equals(action)) {
						checkState();
					}else if((HEART_BEAT_ACTION_PREFIX+mPref.getAppId()).equals(action)) {
						// heartbeat.action
						task = mPushTaskRunner.getPushTask();
						if (task != null) {
							task.sendHeartBeat();
						}
					}else if((LOG_EVENT_HANDLE_ACTION_PREFIX+mPref.getAppId()).equals(action)) {
						// loghandleevent.action
						alarmType = intent.getIntExtra(KEY_LOG_EVENT, 0);
						switch(alarmType) {
						case ALARM_TYPE_CHECK_LOGGABLE:
							mLogMgr.checkLoggable();
							break;
						case ALARM_TYPE_UPLOAD_LOG:
							mLogMgr.uploadLog();
							break;
						default:
							break;
						}
					}else if((PUSHTASK_ISRUNING_ACTION_PREFIX+mPref.getAppId()).equals(action)){
						// keep the push task state in line with the master/slave state
						checkPushTaskIsRunning();
					}
				} catch(Exception e) {
					LogUtil.error("AlarmReceiver onReceive err:"+e.toString()+"action: "+intent.getAction());
				}
			}
		}
		
	} 	
	private void checkState() {
		if(mServiceInfo.getState() == ServiceState.Slave) {
			// A Slave that still has no Master searches again with a new thread. mDetectTimeAnchor
			// is not reset here, so once its 5000 ms have passed the new thread promotes this
			// service on its first pass.
			if(mMasterServiceInfo == null){
				mDetectMasterThread.stopThread();
				mDetectMasterThread = new DetectMasterThread();
				mDetectMasterThread.startThread();
			} else{
				LogUtil.debug("Slave my-appid="+mServiceInfo.getAppId()+
						" master-appid="+mMasterServiceInfo.getAppId());
			}
    	}
		// This is checked again after the Slave branch. The promotion happens on the detection
		// thread, so a Master found here is the role already held.
		if(mServiceInfo.getState() == ServiceState.Master) {
			LogUtil.debug("Master broadcast... my-appid="+mServiceInfo.getAppId());
			detectBroadcast();
		}
	}
	
	/**
	 * Runs every ten minutes and starts or stops the loop so that only a Master has it running.
	 */
	private void checkPushTaskIsRunning(){
		if(mServiceInfo.getState()== ServiceState.Slave) {
			if(mPushTaskRunner!= null &&
					mPushTaskRunner.isRunning())
				mPushTaskRunner.stopPush();
		}
		if(mServiceInfo.getState()==ServiceState.Master){
			if(mPushTaskRunner!=null &&
					!mPushTaskRunner.isRunning()){
				mPushTaskRunner.startPush();
			}
		}
	}
	

	public ServiceConnMgr getServiceConnMgr() {
		return mServiceConnMgr;
	}
	
	public PushServiceInfo getServiceInfo() {
		return mServiceInfo;
	}

	PushEventManager getPushEventManager() {
		return this.mPushEventManager;
	}
	
	PushPacketProcessManager getPacketProcessManager() {
		return this.mPacketProcessMgr;
	}
	/**
	 * Replaces the info object that the election compares and broadcasts. Later reads see the new
	 * role and create time.
	 */
	public void setServiceInfo(PushServiceInfo mServiceInfo) {
		this.mServiceInfo = mServiceInfo;
	}

	public PushServiceInfo getMasterServiceInfo() {
		return mMasterServiceInfo;
	}
	
	public AlarmManager getAlarmManager() {
		return mAlarmManager;
	}
	
	public PreferenceUtil getPreferenceUtil() {
		return mPref;
	}
	public PushLogMgr getPushLogMgr() {
		return mLogMgr;
	}
	
	/**
	 * Opens a new detection window on a new thread.
	 */
	void resetDetectMaster() {
		// Clearing the known Master and moving the anchor to now gives the new thread a full 5000
		// ms to hear a Master before promoting itself. The check-state alarm is cancelled until
		// the new thread settles and registers it again.
		mMasterServiceInfo = null;
		mDetectTimeAnchor = System.currentTimeMillis();
		cancleAlarm(ALARM_TYPE_CHECK_STATE);
		mDetectMasterThread.stopThread();
		mDetectMasterThread = new DetectMasterThread();
		mDetectMasterThread.startThread();
	}
}
