/*
 * Subscribes to one topic over a Gap of its own. The constructor sends a "|subs|00000000" request
 * with an empty body. After that, events are taken either by calling receive, which reads straight
 * from the Gap, or through a listener registered on the Gap. Either way, each GapMsg becomes an
 * EnsTextMessage whose destination is this subscriber's topic.
 */
package com.meltatra.ens.jms;

import com.meltatra.ens.gap.Gap;
import com.meltatra.ens.gap.GapMsg;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class EnsTopicSubscriber implements TopicSubscriber {

	EnsTopicConnection _connection;
	Topic _topic;
	Gap _gap;
	MessageListener _listener;

	public EnsTopicSubscriber(EnsTopicConnection connection, Topic topic) throws JMSException {
		_connection = connection;
		_topic = topic;
		_gap = connection.openGap();
		try {
			// The subscription takes effect here, before any listener is set.
			_gap.writeData(topic.getTopicName() + "|subs|00000000", "", true);
		} catch (IOException | InterruptedException e) {
			throw EnsTopicConnection.linked(e);
		}
	}

	public void setMessageListener(final MessageListener listener) {
		_listener = listener;
		// Null messages are skipped. A message whose properties fail URL decoding is printed as a
		// stack trace and dropped, and the listener never sees it.
		_gap.addListener(msg -> {
			if (msg != null) {
				try {
					listener.onMessage(new EnsTextMessage(msg, _topic));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public MessageListener getMessageListener() {
		return _listener;
	}

	public Message receive() throws JMSException {
		try {
			GapMsg msg = _gap.readData();
			// When readData returns null, receive passes that null on to the caller.
			return (msg == null) ? null : new EnsTextMessage(msg, _topic);
		} catch (IOException | InterruptedException e) {
			throw EnsTopicConnection.linked(e);
		}
	}

	public Topic getTopic() {
		return _topic;
	}

	public void close() throws JMSException {
		_connection.close(_gap);
	}

	/**
	 * This is always false; no filtering of the subscriber's own publications is done here.
	 */
	public boolean getNoLocal() {
		return false;
	}

	public String getMessageSelector() throws JMSException { throw new JMSException("not supported"); }
	public Message receive(long timeout) throws JMSException { throw new JMSException("not supported"); }
	public Message receiveNoWait() throws JMSException { throw new JMSException("not supported"); }
}
