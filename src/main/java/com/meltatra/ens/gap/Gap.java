package com.meltatra.ens.gap;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Implements the GAP socket protocol.
 */
public class Gap {
	
	Socket gapSocket;
	OutputStream tos;
	InputStream tis;
	OutputStream _logStream;
	String  sessID;
	long    txnID = 0 ; 
	/**
	 * The reader thread is created here but only started in initSocketHandshake. From then on it
	 * is the only reader of tis.
	 */
	GapReader _reader;
	Thread _readerThread;
	
	/**
	 * Create a read handler with no default time-out.
	 * 
	 * @param host - the hostname of the GAP server
	 * @param port - the port number
	 * @param encoding - payload character encoding, or null for the
	 * platform default
	 * @param logStream - stream used for logging protocol messages.
	 * Set to null if no loggins is desired.
	 */
	public Gap(String host, int port, String encoding, OutputStream logStream) throws IOException {
		gapSocket = new Socket(host, port);
		// set 8192-byte input buffer size
		tis = new BufferedInputStream(gapSocket.getInputStream(), 8192);
		tos = gapSocket.getOutputStream();
		_logStream = logStream;
		_reader = new GapReader(tis, encoding, logStream);
		_readerThread = new Thread(_reader);
	}
	
	/**
	 * Create a read handler with a default time-out.
	 * 
	 * @param host - the hostname of the GAP server
	 * @param port - the port number
	 * @param timeOut - socket time-out in milli-seconds. Use 0 to indicate
	 * infinite time-out.
	 * @param encoding - payload character encoding, or null for the
	 * platform default
	 * @param logStream - stream used for logging protocol messages.
	 * Set to null if no loggins is desired.
	 */
	public Gap(String host, int port, int timeOut, String encoding, OutputStream logStream) throws IOException {
		this(host, port, encoding, logStream);
		gapSocket.setSoTimeout(timeOut);
	}
	
	/**
	 * Write string to output socket
	 */
	void write(String str, boolean log) throws IOException {
		tos.write(str.getBytes());
		if((_logStream != null) && (log == true)) {
			_logStream.write((">> " + str).getBytes());  //$NON-NLS-1$
		}
	}
	
	/**
	 * Flush output socket
	 */
	void flush() throws IOException {
		tos.flush();
	}
	
	/**
	 * determine how many bytes are available for reading
	 * @return number of available bytes
	 */
	int avail() throws IOException {
		return tis.available();
	}
	
	/**
	 * read GAP Service Ready, exchange IDs with server, etc...
	 */
	public void initSocketHandshake() throws IOException, InterruptedException {
		// The greeting is read on the calling thread before the reader thread starts, so nothing
		// else is reading the stream yet.
		String str = _reader.readLine();
		if (str == null || str.compareTo("GAP Service Ready") != 0) {
			System.err.println("Invalid initialization string:" + str + " s.b. " + "GAP Service Ready");
			throw new IOException("Invalid initialization string:" + str + " s.b. " + "GAP Service Ready");
		}
		_readerThread.start();
		// Sent with session "-" and transaction 1234. The reply must carry the negated ID -1234,
		// no payload, and an address equal to the session ID the server assigns.
		write("GAP/1.0 - 1234 0 0 \r\n", true);
		GapMsg msg = readData();
		sessID = msg.getSessID();
		String replyID = msg.getTxnID();
		if (replyID.compareTo("-1234") != 0) {
			System.err.println("Invalid replyID:" + replyID + " s.b. " + "-1234");
			throw new IOException("Invalid replyID:" + replyID + " s.b. " + "-1234");
		}
		int payloadLen = msg.getLen();
		if (payloadLen != 0) {
			System.err.println("Invalid payloadLen:" + payloadLen + " s.b. " + "0");
			throw new IOException("Invalid payloadLen:" + payloadLen + " s.b. " + "0");
		}
		String address = msg.getAddress();
		if (address.compareTo(sessID) != 0) {
			System.err.println("Invalid address:" + address + " s.b. " + sessID);
			throw new IOException("Invalid address:" + address + " s.b. " + sessID);
		}
		_reader.releaseMsg(msg);       
	}
	
	public InputStream getInputStream() {
		return tis;
	}
	
	public boolean hasData() throws IOException {
		if (avail() > 0) {
			return true;
		}
		return false;
	}
	
	public GapMsg readData() throws ParseException, InterruptedException, IOException {
		return _reader.readMsg();
	}
	
	public void writeData(String address, String payload, boolean synch) throws IOException, InterruptedException {
		// Steps by 2, so IDs after the handshake run 2, 4, 6 and so on. Replies carry them
		// negated, which is how the reader tells replies apart.
		txnID += 2;
		if(payload != null && payload.length() != 0) {
			// The header carries the encoded byte count, not payload.length(). For example, "é" is
			// one char but two bytes in UTF-8.
			byte[] bytes = (_reader._encoding != null) ? payload.getBytes(_reader._encoding) : payload.getBytes();
			// The header is version, session ID, transaction ID, byte length and address, ended by
			// CRLF. The payload bytes follow with no terminator.
			write(GapMsg.getVersion() + " " + sessID + " " + txnID + " " + bytes.length + " " + address + "\r\n", true);      
			tos.write(bytes);
		}
		else {    	
			write(GapMsg.getVersion() + " " + sessID + " " + txnID + " 0" + " " + address + "\r\n", true);     
		}
		flush();
		// Blocks until the next queued message and requires its address to be AOK. readData
		// returns null once the reader has stopped.
		if(synch == true) {
			GapMsg msg = readData();
			if (msg == null)
				throw new GapProtocolException("Unexpected response: (null)" + " s.b. " + "AOK");
			if (msg.getAddress().compareTo("AOK") != 0) {
				System.err.println("Unexpected response: " + msg.getAddress() + " s.b. " + "AOK");
				throw new GapProtocolException("Unexpected response: " + msg.getAddress() + " s.b. " + "AOK");
			}
			_reader.releaseMsg(msg);
		}
	}

	public void addListener(GapMsgListener l) {
		_reader.addListener(l);
	}

	/**
	 * The logout is sent synchronously. A rejected reply is ignored, so the reader is always
	 * stopped, its thread joined and both streams closed.
	 */
	public void close() throws IOException, InterruptedException {
		try {
			writeData("-|logo|00000000", null, true); //$NON-NLS-1$
		} catch (GapProtocolException e) {
		} finally {
			_reader.close();
			_readerThread.join();
			tos.close();
			tis.close();
		}
	}
	  
	// test driver
	public static void main(String args[]) {
		String host = "localhost";
		int port = 7997;
		// With no arguments the defaults stay. A single argument still replaces the host, and a
		// non-numeric port throws.
		try { host = args[0]; port = Integer.parseInt(args[1]);} catch (ArrayIndexOutOfBoundsException e){}
		try {
			System.setErr(new PrintStream( new FileOutputStream("Gap.err", false)));
			System.setOut(new PrintStream( new FileOutputStream("Gap.out", false)));
			FileOutputStream logStream = new FileOutputStream("Gap.log", false);
			Gap gap = new Gap(host, port, null, logStream);
			gap.initSocketHandshake();
			// An empty payload takes the zero-length header branch.
			gap.writeData("enp://127.0.0.1/store|subs|00000000", "", true);
			while (true) {
				GapMsg msg = gap.readData();
				System.out.println("[" + msg.getAddress() + "] " + msg.getPayload());
				System.out.flush();
			}
		} catch(Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}
		System.out.println("Done!");
		System.exit(0);
	}
}
