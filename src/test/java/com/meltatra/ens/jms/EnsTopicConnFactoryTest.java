/*
 * Runs end-to-end JMS tests through EnsTopicConnFactory against the GapServer stub. One test
 * checks that messages reach a listener in order, with a String property containing '&', '=' and
 * spaces, and an int property, surviving the URL-encoding round trip. The other checks that a port
 * with nothing listening gives JMSException.
 */
package com.meltatra.ens.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltatra.ens.stub.GapServer;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.junit.Test;

public class EnsTopicConnFactoryTest {

	static TopicSession session(int port) throws Exception {
		// The system property must be set before the factory is created, so the factory reaches
		// the stub's port.
		System.setProperty(EnsTopicConnFactory.PROP_PORT, "" + port);
		return new EnsTopicConnFactory().createTopicConnection().createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@Test
	public void listenerReceivesPublishedMessagesInOrder() throws Exception {
		TopicSession session = session(new GapServer(0).getPort());
		Topic topic = session.createTopic("enp://127.0.0.1/store");
		LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
		// received::add acts as the MessageListener. take() then blocks until each message
		// arrives, so no sleeping is needed.
		session.createSubscriber(topic).setMessageListener(received::add);
		TopicPublisher publisher = session.createPublisher(topic);
		TextMessage sent = session.createTextMessage("two new");
		// The value holds both query separators, '&' and '=', so it only survives if both are
		// encoded.
		sent.setStringProperty("mailbox", "joe & ann=1");
		sent.setIntProperty("count", 2);
		publisher.publish(sent);
		publisher.publish(session.createTextMessage("plain"));
		TextMessage first = (TextMessage) received.take();
		assertEquals("two new", first.getText());
		assertEquals("joe & ann=1", first.getStringProperty("mailbox"));
		// The count property arrives as the String "2" and is parsed back by getIntProperty.
		assertEquals(2, first.getIntProperty("count"));
		// Only the "ID:" prefix is checked, because the rest comes from server-assigned session
		// and transaction IDs.
		assertEquals("ID:", first.getJMSMessageID().substring(0, 3));
		TextMessage second = (TextMessage) received.take();
		assertEquals("plain", second.getText());
		// A message without properties adds no '?', so the received message has no properties at
		// all.
		assertFalse(second.getPropertyNames().hasMoreElements());
	}

	@Test(expected = JMSException.class)
	public void noServerGivesJMSException() throws Exception {
		// Binding and then closing gives a port with nothing listening, so openGap fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		session(closed.getLocalPort()).createPublisher(new EnsTopic("enp://127.0.0.1/store"));
	}
}
