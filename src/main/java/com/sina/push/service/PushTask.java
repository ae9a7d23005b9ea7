package com.sina.push.service;

import com.sina.push.message.AuthMessage;
import com.sina.push.message.ConnectMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.message.LoginMessage;
import com.sina.push.message.PushFeedBackMessage;
import com.sina.push.net.NetworkState;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.AuthPacket;
import com.sina.push.response.ConnectPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.LoginPacket;
import com.sina.push.response.Packet;
import com.sina.push.response.PushMsgPacket;
import com.sina.push.socket.BinMessage;
import com.sina.push.socket.SocketManager;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushLogMgr;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A connect, auth, login, data state machine. Each request() runs one step, sets mState to the
 * next step and returns a SWITCH_ code. Every failure path resets mState to mConnection.
 */
public class PushTask {

    public static final int SWITCH_NORMAL = 0;
    public static final int SWITCH_BREAK = 1;
    public static final int SWITCH_WAIT = 32;
    public static final int SWITCH_SERVERERR = 34;
    public static final int SWITCH_APIERR = 33;
    public static final int SWITCH_DISCONNECT = 64;
    public static final int SWITCH_NETWORK = 48;
    public static final int SWITCH_LOCALERR = 49;
    public static final int GDID_INVALIDATE = 17;
    private static final int AUTHRESULT_SUCCESS = 0;

    private final SinaPushService mSinaPush;

    IPushState mConnection;
    IPushState mAuth;
    IPushState mLogin;
    IPushState mData;
    IPushState mState;
    private PreferenceUtil mPref;

    /**
     * Static, so they are shared by all instances. They are filled from the connect or auth
     * response before the next state reads them.
     */
    private static String mAuthServer;
    private static int mAuthPort;

    private static String mGateway;
    private static int mGatewayPort;

    /**
     * Default 5 min = 300000 ms. The server can replace it with each heartbeat reply.
     */
    private static volatile long mHeartBeatInterval = 5 * 60 * 1000;

    private Timer mHeartBeatOutTimer;
    private SocketManager mSocketMgr = null;
    private PushLogMgr mLogMgr;

    /**
     * Tried in order. ConnectionState takes its retry count from this length, so each host is
     * tried once per request.
     */
    private String[] mConnDNS = new String[] { "gw3.push.example", "gw3.push.example", "gw4.push.example" };

    public PushTask(SinaPushService sinaPush) {
        mSinaPush = sinaPush;
        mPref = sinaPush.getPreferenceUtil();

        mConnection = new ConnectionState(this);
        mAuth = new AuthState(this);
        mLogin = new LoginState(this);
        mData = new DataState(this);
        mState = mConnection;
        mLogMgr = sinaPush.getPushLogMgr();
    }

    public int request() {
        return mState.request();
    }

    public void setState(IPushState state) {
        mState = state;
    }

    public void interrupt() {
        if (mSocketMgr != null) {
            // Closing the long-lived socket makes a blocked read in DataState throw, which ends
            // that loop.
            mSocketMgr.shutDownConnection();
        }

        mState = mConnection;

        mSinaPush.cancleAlarm(2);
    }

    private String getExtraInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("networkType", NetworkState.netStatus.name());
            json.put("simCardType", NetworkState.getSIMType(mSinaPush.getApplicationContext()).name());
            json.put("apn", NetworkState.getPreferApn(mSinaPush.getApplicationContext()));
            return json.toString();
        } catch (Exception e) {
            LogUtil.error(e.toString());
            return null;
        }
    }

    private class ConnectionState implements IPushState {
        private int mRetryNum = 3;
        private String mDNS = "gw3.push.example";
        private PushTask mTask;

        public ConnectionState(PushTask task) {
            mTask = task;
            // Retry count follows the host list, so adding a host adds a try.
            mRetryNum = mConnDNS.length;
        }

        @Override
        public int request() {
            LogUtil.debug("PushTask.ConnectionState");

            mLogMgr.writeLog(String.valueOf(1));
            SocketManager socketManager = null;
            for (int i = 0; i < mRetryNum; i++) {
                try {
                    mDNS = mConnDNS[i];
                    socketManager = new SocketManager(mDNS, 4728);
                } catch (IOException e) {
                    LogUtil.error("Conn IOException:" + e.getMessage());
                    // Only the last host's failure ends the step. Earlier failures move on to the
                    // next host.
                    if (i < mRetryNum - 1) {
                        continue;
                    } else {
                        return SWITCH_NETWORK;
                    }
                }
                break;
            }

            // The app id must be a numeric string. A NumberFormatException is not caught in this
            // method.
            ConnectMessage msg = new ConnectMessage(mPref.getAid(), mPref.getGdid(), mPref.getClient_ua(), Integer.parseInt(mPref.getAppId()), 
            		mPref.getGsid(), mPref.getUid(), "", 0);
            LogUtil.debug("send: " + msg);

            try {
                BinMessage resultMsg = socketManager.sendMessageWithResponse(msg.getBinMessage());
                socketManager.shutDownConnection();
                Packet packetTemp = BinMessageParser.parse(resultMsg);
                LogUtil.debug("recv: " + packetTemp);

                if (packetTemp instanceof ConnectPacket) {
                    ConnectPacket packet = (ConnectPacket) packetTemp;
                    int result = packet.getResult();
                    
                    if (result == AUTHRESULT_SUCCESS) {
                        int needAuth = packet.getNeedAuth();
                        // needAuth 1 sends the client to a separate auth server first. needAuth 0
                        // gives the gateway directly, so login comes next.
                        if (1 == needAuth) {
                            mAuthServer = packet.getServerIp();
                            mAuthPort = packet.getServerPort();

                            mState = mAuth;
                        } else if (needAuth == 0) {
                            mGateway = packet.getServerIp();
                            mGatewayPort = packet.getServerPort();
                            
                            mState = mLogin;
                        }

                        return SWITCH_NORMAL;
                    } else {
                        mState = mConnection;
                        return SWITCH_APIERR;
                    }
                } else if (packetTemp instanceof AuthPacket) {
                    AuthPacket packet = (AuthPacket) packetTemp;
                    return dealAuthResult(packet);
                } else {
                    // Any other packet type resets the state and ends in SWITCH_LOCALERR.
                    mState = mConnection;
                }
            } catch (IOException e) {
                mLogMgr.writeIOExLog(e, "connect");
                LogUtil.debug("Conn IOExcption : " + e.getMessage());
                return SWITCH_NETWORK;
            } finally {
                // Also covers the exception paths. The normal path has already closed this
                // short-lived socket.
                if (socketManager != null) {
                    socketManager.shutDownConnection();
                }
            }

            return SWITCH_LOCALERR;
        }
    }

    private class AuthState implements IPushState {

        private PushTask mTask;

        public AuthState(PushTask task) {
            mTask = task;
        }

        @Override
        public int request() {
            LogUtil.debug("PushTask.AuthState");

            SocketManager socketManager = null;
            
            try {
                socketManager = new SocketManager(mAuthServer, mAuthPort);

                AuthMessage msg = new AuthMessage(mPref.getGdid(), mPref.getClient_ua(), "", 
                		Integer.parseInt(mPref.getAppId()), "", 1, 0);

                LogUtil.debug("send: " + msg);

                BinMessage resultMsg = socketManager.sendMessageWithResponse(msg.getBinMessage());
                // The auth connection is only used for one request and response.
                socketManager.shutDownConnection();

                Packet packetTemp = BinMessageParser.parse(resultMsg);
                AuthPacket packet = (AuthPacket) packetTemp;
                LogUtil.debug("recv: " + packet);

                return dealAuthResult(packet);

            } catch (IOException e) {
                mLogMgr.writeIOExLog(e, "auth");
                mState = mConnection;
            } finally {
                if (socketManager != null) {
                    socketManager.shutDownConnection();
                }
            }
            return SWITCH_NETWORK;
        }
    }

    private class LoginState implements IPushState {

        private PushTask mTask;

        public LoginState(PushTask task) {
            mTask = task;
        }

        @Override
        public int request() {
            LogUtil.debug("PushTask.LoginState");

            try {
                // Kept in the field because this socket becomes the long-lived connection that
                // DataState reads and sendHeartBeat writes.
                mSocketMgr = new SocketManager(mGateway, mGatewayPort);

                LoginMessage msg = new LoginMessage(mPref.getGdid(), Integer.parseInt(mPref.getAppId()), mPref.getAid(), 0);
                LogUtil.debug("send: " + msg);

                BinMessage resultMsg = mSocketMgr.sendMessageWithResponse(msg.getBinMessage());

                Packet packet = BinMessageParser.parse(resultMsg);
                LogUtil.debug("recv: " + packet);

                int result = ((LoginPacket) packet).getResult();
                if (result == AUTHRESULT_SUCCESS) {
                    mState = mData;
                    return SWITCH_NORMAL;
                } else {
                    mSocketMgr.shutDownConnection();
                    mState = mConnection;
                    return SWITCH_APIERR;
                }

            } catch (UnknownHostException e) {
                mLogMgr.writeIOExLog(e, "login");
                mState = mConnection;
                return SWITCH_LOCALERR;
            } catch (IOException e) {
                mLogMgr.writeIOExLog(e, "login");
                if (mSocketMgr != null) {
                    mSocketMgr.shutDownConnection();
                }
                mState = mConnection;
                return SWITCH_NETWORK;
            }
        }
    }

    private class DataState implements IPushState {

        private PushTask mTask;

        public DataState(PushTask task) {
            mTask = task;
        }

        @Override
        public int request() {
            LogUtil.debug("PushTask.DataState");

            try {
                // Arms the periodic heartbeat alarm for as long as this loop runs.
                mSinaPush.registerAlarm(2, mHeartBeatInterval);

                while (true) {
                    BinMessage resultMsg = mSocketMgr.readBinMessage();

                    Packet packet = BinMessageParser.parse(resultMsg);
                    LogUtil.debug("recv: " + packet);
                    if (packet instanceof HeartBeatPacket) {
                        cancleHBTimeOutTimer();
                        // The server gives seconds; for example, 240 becomes 240000 ms. The alarm
                        // is re-registered only when the value changes.
                        long interval = ((HeartBeatPacket) packet).getHeartBeatTime() * 1000;
                        if (mHeartBeatInterval != interval) {
                            mHeartBeatInterval = interval;
                            mSinaPush.cancleAlarm(2);
                            mSinaPush.registerAlarm(2, mHeartBeatInterval);
                        }
                    } else if (packet instanceof PushMsgPacket) {
                        PushMsgPacket pushMsg = (PushMsgPacket) packet;
                        mSinaPush.onPush(pushMsg);

                        // A feedback flag of 1 asks for an acknowledgement carrying the message
                        // id.
                        if (1 == pushMsg.getFeedBack()) {
                            PushFeedBackMessage msg = new PushFeedBackMessage(String.valueOf(pushMsg.getMsgID()),mPref.getAid());
                            LogUtil.debug("send: " + msg);
                            mSocketMgr.sendMessageOnly(msg.getBinMessage());
                        }

                    } else if (packet instanceof DisconnectPacket) {
                        DisconnectPacket disPacket = (DisconnectPacket) packet;
                        int closeWait = disPacket.getCloseWait();
                        int reconnectWait = disPacket.getReconnectWait();

                        // Waits closeWait seconds before closing. An interrupt during either sleep
                        // ends in SWITCH_BREAK.
                        Thread.sleep(closeWait * 1000);

                        mSocketMgr.shutDownConnection();
                        mSinaPush.cancleAlarm(2);

                        // A reconnectWait of -1 means do not reconnect. Any other value is slept
                        // in seconds, then the caller starts again from the connection step.
                        if (-1 == reconnectWait) {
                            mState = mConnection;
                            return SWITCH_DISCONNECT;
                        } else {
                            Thread.sleep(reconnectWait * 1000);

                            mState = mConnection;
                            return SWITCH_NORMAL;
                        }
                    }
                }
            } catch (InterruptedException e) {
                mState = mConnection;
                return SWITCH_BREAK;
            } catch (IOException e) {
                mLogMgr.writeIOExLog(e, "data");
                LogUtil.error("DataState IOExcption : " + e.getMessage());
                mState = mConnection;
                return SWITCH_NETWORK;
            } finally {
                // Every exit from the data loop leaves no alarm, no heartbeat timeout and no open
                // socket.
                mSinaPush.cancleAlarm(2);
                cancleHBTimeOutTimer();

                if (mSocketMgr != null) {
                    mSocketMgr.shutDownConnection();
                }
            }
        }
    }

    public void sendHeartBeat() {
        try {
            // Heartbeats are only sent while the data connection is up.
            if (mState.equals(mData)) {
                LogUtil.debug("PushTask.DataState.sendHeartBeat");

                HeartBeatMessage msg = new HeartBeatMessage(mPref.getAid(), Integer.parseInt(mPref.getAppId()));
                LogUtil.debug("send: " + msg);
                // Armed before sending. If no HeartBeatPacket arrives within 10 s, the socket is
                // closed and the blocked read in DataState fails with SWITCH_NETWORK.
                mHeartBeatOutTimer = getHBTimeOutTimer();
                mSocketMgr.sendMessageOnly(msg.getBinMessage());
            }

        } catch (IOException e) {
            mLogMgr.writeIOExLog(e, "heartbeat");
            mSocketMgr.shutDownConnection();
            mState = mConnection;
        }
    }

    private Timer getHBTimeOutTimer() {
        LogUtil.debug("HeartBeat gettimeOutTimer");
        Timer timer = null;
        try {
            timer = new Timer();
            // Captures the current socket, so the timeout closes the connection this heartbeat was
            // sent on. On failure null is returned and no timeout applies.
            timer.schedule(new CancleHBTimerTask(mSocketMgr), 10000L);
        } catch (Exception e) {
            e.printStackTrace();
            timer = null;
        }
        return timer;
    }

    private void cancleHBTimeOutTimer() {
        if (mHeartBeatOutTimer != null) {
            LogUtil.debug("HeartBeat cancel Timer");
            // Timer.cancel has no effect on a timer that is already cancelled, so repeated calls
            // from DataState are harmless.
            mHeartBeatOutTimer.cancel();
        }
    }

    private class CancleHBTimerTask extends TimerTask {
        SocketManager mgr;

        public CancleHBTimerTask(SocketManager socketManager) {
            this.mgr = socketManager;
        }

        @Override
        public void run() {
            LogUtil.debug("HeartBeat TimerTask run");
            if (mgr != null) {
                mgr.shutDownConnection();
            }
        }

    }

    private int dealAuthResult(AuthPacket packet) {
        // The auth id and gateway are stored even when the result is a failure.
        mPref.setAid(packet.getAuthID());

        mGateway = packet.getGatewayIp();
        mGatewayPort = packet.getGatewayPort();

        int result = packet.getResult();

        int state;
        if (AUTHRESULT_SUCCESS == result) {
            state = SWITCH_NORMAL;
            mState = mLogin;
        } else {
            mLogMgr.writeLog(String.valueOf(3), String.valueOf(result));
            mState = mConnection;
            // GDID_INVALIDATE is returned as its own code instead of being folded into
            // SWITCH_APIERR.
            if (result == GDID_INVALIDATE) {
                state = GDID_INVALIDATE;
            } else {
                state = SWITCH_APIERR;
            }
        }

        return state;
    }

    interface IPushState {
        int request();
    }
}
