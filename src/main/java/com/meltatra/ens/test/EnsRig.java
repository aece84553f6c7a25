/*
 * Runs a command-line rig. It subscribes to the topic named in args[0], using an EnsRigListener
 * that prints to stdout tagged with args[1]. It then publishes each line of stdin as a text
 * message on the same topic and closes the connection at end of input.
 */
package com.meltatra.ens.test;

import com.meltatra.ens.jms.EnsTopicConnFactory;

import java.util.Scanner;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class EnsRig {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: EnsRig TOPIC SUBSCRIBER_ID");
			return;
		}
		TopicConnection connection = new EnsTopicConnFactory().createTopicConnection();
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = session.createTopic(args[0]);
		// The subscriber is created before the publisher and shares its topic, so each published
		// line comes back to the listener. EnsRigTest relies on this.
		session.createSubscriber(topic).setMessageListener(new EnsRigListener(System.out, args[1], args[0]));
		connection.start();
		TopicPublisher publisher = session.createPublisher(topic);
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			publisher.publish(session.createTextMessage(in.nextLine()));
		}
		connection.close();
	}
}
