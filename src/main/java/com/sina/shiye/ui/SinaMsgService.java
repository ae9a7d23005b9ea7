/*
 * Receives events from the push library's PushMsgRecvService and dispatches them by runtime type.
 * A PacketEvent's source JSON is forwarded to PushService as KEY_PAYLOAD. A GdidEvent is logged
 * and announced by an ACTION_GDID_EVENT broadcast with no extras. A StrEvent is only logged. The
 * three checks are separate ifs, not else-ifs.
 */
package com.sina.shiye.ui;

import android.content.Intent;
import android.os.IBinder;

import com.sina.push.IEvent;
import com.sina.push.PushMsgRecvService;
import com.sina.push.response.GdidEvent;
import com.sina.push.response.PacketEvent;
import com.sina.push.response.PushDataPacket;
import com.sina.push.response.StrEvent;
import com.sina.shiye.util.Logger;

public class SinaMsgService extends  PushMsgRecvService {

	/**
	 * Action of the broadcast sent for a GdidEvent. Receivers get only the notice, not the
	 * payload.
	 */
	public static final String ACTION_GDID_EVENT = "action.gdid.event";

	@Override
	public void onPush(IEvent<?> event) {
		if (event == null) {
            Logger.TEST.debug("sinamsgService:event==null");
            return;
        }
        try {
            if (event instanceof PacketEvent) {
                Logger.TEST.debug("sinamsgService:event packetevent");
                PacketEvent pevent = (PacketEvent) event;
                // Assumes the payload is a PushDataPacket; a failed cast is caught at the end of
                // the method.
                PushDataPacket packet = (PushDataPacket) pevent.getPayload();
                if (null != packet) {
                    String result = packet.getSrcJson();
                    if (null != result) {
                        Intent i = new Intent(this, PushService.class);
                        // KEY_FROM_MPS is not set, so PushService takes its default envelope
                        // parse.
                        i.putExtra(PushService.KEY_PAYLOAD, result);
                        startService(i);
                    }
                }
            }
            if (event instanceof GdidEvent) {
                GdidEvent gevent = (GdidEvent) event;
                String s = (String) gevent.getPayload();
                // The empty-string substitute is used only for the log line.
                if (s == null) {
                    s = "";
                }
                Logger.TEST.debug("GdidEvent:  " + s);
                Intent intent = new Intent();
                intent.setAction(ACTION_GDID_EVENT);
                sendBroadcast(intent);
            }
            if (event instanceof StrEvent) {
            	StrEvent sevent = (StrEvent) event;
                String s = (String) sevent.getPayload();
                Logger.TEST.debug("app onPush event:  " + s);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
