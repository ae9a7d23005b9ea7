/*
 * Checks that push frames survive the wire: PushMsgPacket and HeartBeatPacket frames are written
 * back to back and read through a stream that yields one byte per read. BinMessage.readFrom must
 * therefore gather a frame across many reads and stop exactly at its end. It must also reject a
 * frame cut short, and BinMessageParser must reject a frame whose type is not a server packet.
 */
package com.sina.push.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sina.push.message.LoginMessage;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.PushMsgPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinMessageTest {

	/** Hands out one byte per read, as a slow connection may. */
	private static InputStream trickle(byte[] data) {
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Caps each read at one byte; at the end the stream still returns -1.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void framesArriveWholeAndInOrderEvenOneByteAtATime() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Non-ASCII content makes a byte length and a character length differ.
		new PushMsgPacket("m-7", "{\"content\":\"今日头条 – ünïcode\"}", 1).getBinMessage().writeTo(wire);
		new HeartBeatPacket(240).getBinMessage().writeTo(wire);
		InputStream in = trickle(wire.toByteArray());

		PushMsgPacket push = (PushMsgPacket) BinMessageParser.parse(BinMessage.readFrom(in));
		assertEquals("m-7", push.getMsgID());
		assertEquals("{\"content\":\"今日头条 – ünïcode\"}", push.getMsgData());
		assertEquals(1, push.getFeedBack());
		// The second frame parses only if the first read consumed exactly its own bytes.
		assertEquals(240, ((HeartBeatPacket) BinMessageParser.parse(BinMessage.readFrom(in))).getHeartBeatTime());
	}

	@Test
	public void cutOffFramesAndUnknownTypesAreErrors() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		new PushMsgPacket("m-8", "data", 0).getBinMessage().writeTo(wire);
		byte[] whole = wire.toByteArray();
		try {
			// The last byte is dropped, so the frame ends early and must raise EOFException.
			BinMessage.readFrom(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length - 1)));
			fail("a cut-off frame was read");
		} catch (EOFException expected) {
		}
		// A client message is not a packet the client can be sent.
		try {
			BinMessageParser.parse(new LoginMessage("g", 1015, "a", 0).getBinMessage());
			fail("a login message parsed as a packet");
		} catch (IOException expected) {
			// The error names the type as the reason.
			assertTrue(expected.getMessage().contains("type"));
		}
	}
}
