/*
 * Reads GAP frames from an input stream on a thread of its own. run() reads a header line ending
 * in CR LF, builds a GapMsg from it, then reads exactly the payload length the header gives and
 * decodes it with the configured encoding or the platform default. Messages whose transaction ID
 * does not start with "-" go to the listeners when any are registered; the rest are queued in
 * _messages, and callers blocked in readMsg are woken. A failure or close() clears _keepGoing and
 * wakes waiters, so readMsg then returns null.
 */
package com.meltatra.ens.gap;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public class GapReader implements Runnable {
	
	/**
	 * Volatile because the reader thread clears it while readMsg runs on other threads.
	 */
	private volatile boolean _keepGoing = true;
	private GapMsgListener _listener;
	private Vector _messages;
	private Vector _listeners;
	private Reader _inputReader;
	private InputStream _inputStream;
	private Exception _exception;
	OutputStream _log;
	String _encoding;
  
	public int MAX_LINE_LENGTH = 1024;
  
	public GapReader(InputStream input, String encoding, OutputStream log) throws UnsupportedEncodingException {
		_messages = new Vector();
		_listeners = new Vector();
		_log = log;
		_inputStream = input;    
		_encoding = encoding;
		if(encoding != null) {
			// Used for payloads only; header lines are read from _inputStream byte by byte.
			_inputReader = new InputStreamReader(input, encoding);
		}
		else {
			_inputReader = new InputStreamReader(input);
		}
	}

	/**
	 * Each byte becomes one char, so a header byte above 127 maps to the char of the same code
	 * rather than being decoded. (char)-1 is not '\r', so end of stream still reaches the EOF
	 * check inside the loop.
	 */
	public String readLine() throws IOException {
		int c;
		StringBuffer buffer = new StringBuffer();
		while ((char)(c = _inputStream.read()) != '\r') {
			if( c == -1 ) {
				throw new EOFException();
			}
			buffer.append((char)c);
		}
		// skip the \n
		_inputStream.read();
		if (_log != null) {
			_log.write(("<< "  //$NON-NLS-1$
					+ buffer.toString() + "\n").getBytes()); //$NON-NLS-1$
		}
		return buffer.toString();
	}
 

	/**
	 * The loop runs until an exception or close(); close() is seen only after the current readLine
	 * or payload read returns.
	 */
	public void run() {
		_keepGoing = true;
		try {
			while (_keepGoing) {
				GapMsg element = new GapMsg(readLine());
				int len = element.getLen();
				int numBytes;
				int numLeft;
				if(len > 0) {
					// A 20000-byte payload uses an 8192-byte chunk and reads 8192, 8192, 3616,
					// assuming full reads; a short read only adds loop passes.
					byte[] chunk = new byte[Math.min(len, 8192)];
					ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);

					numLeft = len;
					numBytes = _inputStream.read(chunk, 0, Math.min(numLeft, chunk.length));
					if(numBytes == -1) {
						throw new ParseException("Error in parsing payload: numBytes read = "
								+ numBytes + " len = " + len);
					} // if eof

					collected.write(chunk, 0, numBytes);
					numLeft -= numBytes;

					while(numLeft > 0) {
						numBytes = _inputStream.read(chunk, 0, Math.min(numLeft, chunk.length));
						if(numBytes == -1) {
							throw new ParseException("Error in parsing payload: numBytes = "
									+ numBytes + " numLeft = " + numLeft + " len = " + len);
						} // if eof

						collected.write(chunk, 0, numBytes);
						numLeft -= numBytes;
 
					}
					if(numLeft != 0) {
						throw new ParseException("Error in parsing payload: numBytes = "
								+ numBytes + " numLeft = " + numLeft + " len = " + len);
					}
					// Decoding the whole payload at once keeps multi-byte characters that span two
					// reads intact.
					byte[] bytes = collected.toByteArray();
					String payload;
					if(_encoding != null) {
						payload = new String(bytes, _encoding);
					}
					else {
						payload = new String(bytes);
					}
					element.setPayload(payload);
				}
				// replies (negated txnID) go to readMsg
				if (!_listeners.isEmpty() && !element.getTxnID().startsWith("-")) {
					for (Enumeration e = _listeners.elements(); e.hasMoreElements();) {
						GapMsgListener l = (GapMsgListener) e.nextElement();
						l.onMessage(element);
					}
				}
				else {
					synchronized(this) {
						_messages.addElement(element);
						notifyAll();
					}
				}	
			}
		}
		catch (Exception e) {
			// Kept so the failure cause is not lost; the null message tells each listener the
			// stream ended.
			_exception = e;
			e.printStackTrace();
			if (!_listeners.isEmpty()) {
				for (Enumeration i = _listeners.elements(); i.hasMoreElements();) {
					((GapMsgListener) i.nextElement()).onMessage(null);
				}
			}
			synchronized(this) {
				_keepGoing = false;
				notifyAll();
			}
		}
	}
  
	protected void close() {
		synchronized(this) {
			_keepGoing = false;
			notifyAll();
		}
	}
  
	/**
	 * Waits at most once; if still empty after waking (close or failure), returns null. The
	 * returned message is removed from the queue.
	 */
	public synchronized GapMsg readMsg() throws InterruptedException, ParseException, IOException {
		if (_keepGoing == false) return null;
		if (_messages.isEmpty()) {
			wait();
		}
		if (_messages.isEmpty()) {
			return null;
		}
		GapMsg message = (GapMsg)_messages.firstElement();
		releaseMsg(message);
		return message;
	}
   
	/**
	 * A timeout of 0 waits with no limit. The message stays queued, so the caller must call
	 * releaseMsg or it is returned again.
	 */
	public synchronized GapMsg readMsg(int timeout) throws InterruptedException, ParseException, IOException {
		if (_keepGoing == false) return null;
		if (_messages.isEmpty()) {
			wait(timeout);
		}
		if (_messages.isEmpty()) {
			return null;
		}
		GapMsg message = (GapMsg)_messages.firstElement();
		return message;
	}
  
	protected void releaseMsg(GapMsg msg) {
		_messages.remove(msg);
	}
  
	protected void addListener(GapMsgListener l) {
		_listeners.addElement(l);
	}
}
