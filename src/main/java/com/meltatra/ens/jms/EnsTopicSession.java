/*
 * Acts as a thin factory bound to one connection and holds no other state. Topics are plain named
 * objects, and each publisher or subscriber opens its own Gap through the connection, so network
 * work happens when they are created, not here. Only text messages are supported. Transactions,
 * acknowledgement, listeners on the session, selectors, durable subscriptions, queues and
 * temporary destinations all throw JMSException. close and run do nothing; the Gaps are closed
 * through each publisher or subscriber, or by closing the connection.
 */
package com.meltatra.ens.jms;

import static com.meltatra.ens.jms.EnsTopicConnection.unsupported;

import java.io.Serializable;

import javax.jms.*;

public class EnsTopicSession implements TopicSession {

	EnsTopicConnection _connection;

	public EnsTopicSession(EnsTopicConnection connection) {
		_connection = connection;
	}

	/**
	 * No server contact happens here, and any name is accepted. EnsTopic does not override equals,
	 * so two calls with the same name give objects that are not equal.
	 */
	public Topic createTopic(String topicName) {
		return new EnsTopic(topicName);
	}

	/**
	 * This opens a socket and performs the handshake, so it can fail with JMSException.
	 */
	public TopicPublisher createPublisher(Topic topic) throws JMSException {
		return new EnsTopicPublisher(_connection, topic);
	}

	/**
	 * The subscribe request is sent before this returns.
	 */
	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
		return new EnsTopicSubscriber(_connection, topic);
	}

	/**
	 * The cast means a Queue or other non-Topic Destination throws ClassCastException. Any Topic
	 * works, because only its name is used.
	 */
	public MessageProducer createProducer(Destination destination) throws JMSException {
		return createPublisher((Topic) destination);
	}

	/**
	 * Same cast and rule as createProducer.
	 */
	public MessageConsumer createConsumer(Destination destination) throws JMSException {
		return createSubscriber((Topic) destination);
	}

	/**
	 * The text stays null until setText is called.
	 */
	public TextMessage createTextMessage() {
		return new EnsTextMessage(null);
	}

	public TextMessage createTextMessage(String text) {
		return new EnsTextMessage(text);
	}

	/**
	 * This does not close publishers or subscribers made from this session; their Gaps stay open
	 * until each is closed or the connection closes.
	 */
	public void close() {
	}

	public void run() {
	}

	public BytesMessage createBytesMessage() throws JMSException { return unsupported(); }
	public MapMessage createMapMessage() throws JMSException { return unsupported(); }
	public Message createMessage() throws JMSException { return unsupported(); }
	public ObjectMessage createObjectMessage() throws JMSException { return unsupported(); }
	public ObjectMessage createObjectMessage(Serializable object) throws JMSException { return unsupported(); }
	public StreamMessage createStreamMessage() throws JMSException { return unsupported(); }
	/**
	 * createTopicSession ignores the transacted flag, so there is no value to report.
	 */
	public boolean getTransacted() throws JMSException { return unsupported(); }
	public int getAcknowledgeMode() throws JMSException { return unsupported(); }
	public void commit() throws JMSException { unsupported(); }
	public void rollback() throws JMSException { unsupported(); }
	public void recover() throws JMSException { unsupported(); }
	public MessageListener getMessageListener() throws JMSException { return unsupported(); }
	public void setMessageListener(MessageListener listener) throws JMSException { unsupported(); }
	public MessageConsumer createConsumer(Destination destination, String selector) throws JMSException { return unsupported(); }
	public MessageConsumer createConsumer(Destination destination, String selector, boolean noLocal) throws JMSException { return unsupported(); }
	public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal) throws JMSException { return unsupported(); }
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException { return unsupported(); }
	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector, boolean noLocal) throws JMSException { return unsupported(); }
	public Queue createQueue(String queueName) throws JMSException { return unsupported(); }
	public QueueBrowser createBrowser(Queue queue) throws JMSException { return unsupported(); }
	public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException { return unsupported(); }
	public TemporaryQueue createTemporaryQueue() throws JMSException { return unsupported(); }
	public TemporaryTopic createTemporaryTopic() throws JMSException { return unsupported(); }
	public void unsubscribe(String name) throws JMSException { unsupported(); }
}
