package com.sina.push.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One TCP connection to a push server, carrying BinMessage frames.
 */
public class SocketManager {
	private final Socket mSocket;
	private final InputStream mIn;
	private final OutputStream mOut;

	public SocketManager(String host, int port) throws IOException {
		mSocket = new Socket(host, port);
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
	}

	public BinMessage sendMessageWithResponse(BinMessage msg) throws IOException {
		sendMessageOnly(msg);
		return readBinMessage();
	}

	public BinMessage readBinMessage() throws IOException {
		return BinMessage.readFrom(mIn);
	}

	/**
	 * Synchronized: heartbeats and feedback are written from different threads.
	 */
	public synchronized void sendMessageOnly(BinMessage msg) throws IOException {
		msg.writeTo(mOut);
	}

	public void shutDownConnection() {
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}
}
