/*
 * Publishes text messages to one topic over a Gap of its own, opened through the connection when
 * the publisher is built. publish turns the message's properties into a URL query on the topic
 * name, then writes that address with a "|publ|00000000" suffix and the text as the body. close
 * hands the Gap back to the connection to be closed. Only publish(Message) and send(Message) are
 * supported; every other variant throws JMSException.
 */
package com.meltatra.ens.jms;

import static com.meltatra.ens.jms.EnsTopicConnection.unsupported;

import com.meltatra.ens.gap.Gap;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public class EnsTopicPublisher implements TopicPublisher {

	EnsTopicConnection _connection;
	Topic _topic;
	Gap _gap;

	public EnsTopicPublisher(EnsTopicConnection connection, Topic topic) throws JMSException {
		_connection = connection;
		_topic = topic;
		// The Gap opens here, so creating a publisher fails with JMSException if no server is
		// listening. EnsTopicConnFactoryTest checks this.
		_gap = connection.openGap();
	}

	public void publish(Message message) throws JMSException {
		String query = "";
		try {
			for (Enumeration e = message.getPropertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				// Adds "?" before the first pair and "&" before each later one. URLEncoder turns a
				// space into '+', '&' into %26 and '=' into %3D. For example, mailbox "joe &
				// ann=1" and count 2 give "?mailbox=joe+%26+ann%3D1&count=2", in whatever order
				// the property enumeration yields. EnsTextMessage decodes this back on the
				// receiving side.
				query += (query.length() == 0 ? "?" : "&") + URLEncoder.encode(name, "UTF-8")
						+ "=" + URLEncoder.encode(message.getStringProperty(name), "UTF-8");
			}
			// The message must be a TextMessage; any other type throws ClassCastException, which
			// is not turned into a JMSException. The GapServer stub splits the address on '|' and
			// takes "publ" as the command. Subscribers get the part before it, query included.
			_gap.writeData(_topic.getTopicName() + query + "|publ|00000000", ((TextMessage) message).getText(), true);
		} catch (IOException | InterruptedException e) {
			throw EnsTopicConnection.linked(e);
		}
	}

	/**
	 * Behaves exactly like publish(Message).
	 */
	public void send(Message message) throws JMSException {
		publish(message);
	}

	public Topic getTopic() {
		return _topic;
	}

	public Destination getDestination() {
		return _topic;
	}

	/**
	 * Closes only this publisher's Gap. A second close does nothing, because the connection has
	 * already dropped the Gap.
	 */
	public void close() throws JMSException {
		_connection.close(_gap);
	}

	public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException { unsupported(); }
	public void publish(Topic topic, Message message) throws JMSException { unsupported(); }
	public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException { unsupported(); }
	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException { unsupported(); }
	public void send(Destination destination, Message message) throws JMSException { unsupported(); }
	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException { unsupported(); }
	public void setDisableMessageID(boolean value) throws JMSException { unsupported(); }
	public boolean getDisableMessageID() throws JMSException { return unsupported(); }
	public void setDisableMessageTimestamp(boolean value) throws JMSException { unsupported(); }
	public boolean getDisableMessageTimestamp() throws JMSException { return unsupported(); }
	public void setDeliveryMode(int deliveryMode) throws JMSException { unsupported(); }
	public int getDeliveryMode() throws JMSException { return unsupported(); }
	public void setPriority(int priority) throws JMSException { unsupported(); }
	public int getPriority() throws JMSException { return unsupported(); }
	public void setTimeToLive(long timeToLive) throws JMSException { unsupported(); }
	public long getTimeToLive() throws JMSException { return unsupported(); }
}
