/*
 * Exercises Gap against the GapServer stub on an ephemeral port, and against a raw ServerSocket.
 * The tests cover ordered delivery with query strings and a non-ASCII payload, a refused command,
 * a wrong greeting and a bad header length.
 */
package com.meltatra.ens.gap;

import static org.junit.Assert.assertEquals;

import com.meltatra.ens.stub.GapServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class GapTest {

	static Gap open(int port) throws Exception {
		Gap gap = new Gap("localhost", port, "UTF-8", null);
		gap.initSocketHandshake();
		return gap;
	}

	/**
	 * The 9000 ms timeout stops the test if readData blocks forever.
	 */
	@Test(timeout = 9000)
	public void subscriberReadsPublishedEventsInOrder() throws Exception {
		int port = new GapServer(0).getPort();
		Gap subscriber = open(port);
		subscriber.writeData("enp://127.0.0.1/store|subs|00000000", "", true);
		Gap publisher = open(port);
		publisher.addListener(msg -> {});
		publisher.writeData("enp://127.0.0.1/store?mailbox=joe&count=2|publ|00000000", "two new", true);
		// "café" is 4 characters but 5 bytes in UTF-8, so this checks that the length and payload
		// survive encoding.
		publisher.writeData("enp://127.0.0.1/store?mailbox=ann|publ|00000000", "caf\u00e9", true);
		GapMsg first = subscriber.readData();
		assertEquals("enp://127.0.0.1/store?mailbox=joe&count=2 two new", first.getAddress() + " " + first.getPayload());
		GapMsg second = subscriber.readData();
		assertEquals("enp://127.0.0.1/store?mailbox=ann caf\u00e9", second.getAddress() + " " + second.getPayload());
	}

	@Test(expected = GapProtocolException.class)
	public void refusedRequestGivesGapProtocolException() throws Exception {
		int port = new GapServer(0).getPort();
		// The stub answers ERR to the unknown command "bogus".
		open(port).writeData("enp://127.0.0.1/store|bogus|00000000", "", true);
	}

	@Test(expected = IOException.class)
	public void wrongGreetingGivesIOException() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Gap gap = new Gap("localhost", server.getLocalPort(), null, null);
		// accept blocks until a client connects, so this relies on the Gap constructor opening the
		// socket.
		Socket peer = server.accept();
		// Any greeting other than the one expected must make the handshake fail with IOException.
		peer.getOutputStream().write("Hello\r\n".getBytes());
		gap.initSocketHandshake();
	}

	@Test(expected = ParseException.class)
	public void badLengthGivesParseException() throws Exception {
		// The length field "x" is not a number, so parsing fails.
		new GapMsg("GAP/1.0 12 7 x AOK");
	}
}
