package com.sina.push.event;

import com.sina.push.service.SinaPushService;

/**
 * Push events of a SinaPushService. Only created in this tree; nothing reads it.
 */
public class PushEventManager {
	private final SinaPushService mService;

	public PushEventManager(SinaPushService service) {
		mService = service;
	}
}
