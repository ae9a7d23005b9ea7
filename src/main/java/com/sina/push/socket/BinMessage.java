package com.sina.push.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One frame of the push protocol, used the same way by the client and the server: one byte of
 * type, a four-byte big-endian body length, then the body. Body fields are read back in the order
 * they were put: int (4 bytes), long (8 bytes) and string (a four-byte count of UTF-8 bytes, then
 * the bytes; null is sent as "").
 */
public class BinMessage {
	private final int mType;
	private ByteArrayOutputStream mBody;
	private DataInputStream mReader;

	public BinMessage(int type) {
		mType = type;
		mBody = new ByteArrayOutputStream();
	}

	private BinMessage(int type, byte[] body) {
		mType = type;
		mReader = new DataInputStream(new ByteArrayInputStream(body));
	}

	public int getType() {
		return mType;
	}

	public BinMessage putInt(int v) {
		writeInt(mBody, v);
		return this;
	}

	public BinMessage putLong(long v) {
		putInt((int) (v >>> 32));
		return putInt((int) v);
	}

	public BinMessage putString(String s) {
		byte[] bytes = utf8(s == null ? "" : s);
		putInt(bytes.length);
		mBody.write(bytes, 0, bytes.length);
		return this;
	}

	public int getInt() throws IOException {
		return mReader.readInt();
	}

	public long getLong() throws IOException {
		return mReader.readLong();
	}

	public String getString() throws IOException {
		byte[] bytes = new byte[readLength(mReader)];
		mReader.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * The frame goes out in one write, so frames from two threads never interleave.
	 */
	public void writeTo(OutputStream out) throws IOException {
		byte[] body = mBody.toByteArray();
		ByteArrayOutputStream frame = new ByteArrayOutputStream(5 + body.length);
		frame.write(mType);
		writeInt(frame, body.length);
		frame.write(body, 0, body.length);
		frame.writeTo(out);
		out.flush();
	}

	/**
	 * Blocks until a whole frame has arrived; a stream that ends before that throws EOFException.
	 */
	public static BinMessage readFrom(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int type = din.read();
		if (type < 0)
			throw new EOFException("connection closed");
		byte[] body = new byte[readLength(din)];
		din.readFully(body);
		return new BinMessage(type, body);
	}

	private static int readLength(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0)
			throw new IOException("bad length " + length);
		return length;
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		for (int shift = 24; shift >= 0; shift -= 8)
			out.write(v >>> shift);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "BinMessage[type=" + mType + "]";
	}
}
