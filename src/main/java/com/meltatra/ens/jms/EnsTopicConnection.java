/*
 * Keeps the settings for reaching a GAP server and opens a separate Gap for each publisher or
 * subscriber. Each Gap is socket-handshaked before it is recorded in _gaps. close then shuts every
 * Gap still recorded. Sessions hold only a reference to this object, and start and stop do
 * nothing, so subscriptions are active as soon as the subscriber is built. Unsupported JMS
 * operations throw JMSException through unsupported().
 */
package com.meltatra.ens.jms;

import com.meltatra.ens.gap.Gap;

import java.io.OutputStream;
import java.util.Vector;

import javax.jms.*;

public class EnsTopicConnection implements TopicConnection {

	String _name;
	String _host;
	int _port;
	String _encoding;
	OutputStream _logStream;
	/**
	 * Holds only the Gaps that are open. A Gap is added after its handshake succeeds and removed
	 * when it is closed.
	 */
	Vector<Gap> _gaps = new Vector<Gap>();

	public EnsTopicConnection(String name, String host, int port, String encoding, OutputStream logStream) {
		_name = name;
		_host = host;
		_port = port;
		_encoding = encoding;
		_logStream = logStream;
	}

	/**
	 * Wraps any exception as a JMSException whose message is the cause's toString and whose linked
	 * exception is the cause itself.
	 */
	static JMSException linked(Exception e) {
		JMSException ex = new JMSException(e.toString());
		ex.setLinkedException(e);
		return ex;
	}

	/**
	 * The generic return type lets any method write "return unsupported()", whatever its result
	 * type, including boolean or int. The method never returns normally.
	 */
	static <T> T unsupported() throws JMSException {
		throw new JMSException("not supported");
	}

	Gap openGap() throws JMSException {
		try {
			Gap gap = new Gap(_host, _port, _encoding, _logStream);
			// The handshake runs before add, so a Gap whose handshake throws is never put in
			// _gaps.
			gap.initSocketHandshake();
			_gaps.add(gap);
			return gap;
		} catch (Exception e) {
			throw linked(e);
		}
	}

	void close(Gap gap) throws JMSException {
		try {
			// remove returns false for a Gap that is already closed or unknown, so a second close
			// of the same Gap does nothing.
			if (_gaps.remove(gap)) {
				gap.close();
			}
		} catch (Exception e) {
			throw linked(e);
		}
	}

	public void close() throws JMSException {
		// Iterates over a copy because close(gap) removes entries from _gaps. Looping over the
		// live Vector would throw ConcurrentModificationException.
		for (Gap gap : new Vector<Gap>(_gaps)) {
			close(gap);
		}
	}

	/**
	 * Both arguments are ignored. Each call gives a new session that shares this connection and
	 * its Gaps.
	 */
	public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) {
		return new EnsTopicSession(this);
	}

	public Session createSession(boolean transacted, int acknowledgeMode) {
		return createTopicSession(transacted, acknowledgeMode);
	}

	public String getClientID() {
		return _name;
	}

	public void start() {
	}

	public void stop() {
	}

	public void setClientID(String clientID) throws JMSException { unsupported(); }
	public ConnectionMetaData getMetaData() throws JMSException { return unsupported(); }
	public ExceptionListener getExceptionListener() throws JMSException { return unsupported(); }
	public void setExceptionListener(ExceptionListener listener) throws JMSException { unsupported(); }
	public ConnectionConsumer createConnectionConsumer(Destination destination, String selector, ServerSessionPool pool, int maxMessages) throws JMSException { return unsupported(); }
	public ConnectionConsumer createConnectionConsumer(Topic topic, String selector, ServerSessionPool pool, int maxMessages) throws JMSException { return unsupported(); }
	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String name, String selector, ServerSessionPool pool, int maxMessages) throws JMSException { return unsupported(); }
}
