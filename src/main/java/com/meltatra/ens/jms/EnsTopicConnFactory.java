/*
 * Makes EnsTopicConnection objects from a stored name, host, port, encoding and log stream. The
 * no-argument constructor starts at localhost:7997 and takes any override from system properties;
 * the four-argument one takes values directly and leaves encoding null, meaning the platform
 * default. Usernames and passwords are ignored, and each create call opens a new connection.
 */
package com.meltatra.ens.jms;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class EnsTopicConnFactory implements TopicConnectionFactory {

	public static final String PROP_HOST = "com.meltatra.ens.host";
	public static final String PROP_PORT = "com.meltatra.ens.port";
	public static final String PROP_ENCODING = "com.meltatra.ens.encoding";
	static String defaultHostName = "localhost";
	static int defaultPort = 7997;
	
	String name = "ens";
	String hostname = "localhost";
	int port = 7997;
	String encoding;
	OutputStream logStream = null;
	
	public EnsTopicConnFactory(String _name, String _host, int _port, OutputStream log) throws IOException {
		name = _name;
		hostname = _host;
		port = _port;
		logStream = log;
	}
	
	/**
	 * Here name stays "ens" and logStream stays null, so nothing is logged.
	 */
	public EnsTopicConnFactory() throws IOException {
		hostname = defaultHostName;
		port = defaultPort;
		
		// Get host from system properties
		// (if the property is defined)
		try {
			String envVal = System.getProperty(PROP_HOST);
			if (envVal != null) {
				hostname = envVal;
			}
		} catch (Exception e) {}
		
		// Get port from system properties
		// (if the property is defined and has a valid value)
		try {
			String envVal = System.getProperty(PROP_PORT);
			if (envVal != null) {
				// A value such as "abc" makes parseInt throw; the empty catch keeps port at 7997.
				port = Integer.parseInt(envVal);
			}
		} catch (Exception e) {}
		
		// Get encoding from system properties
		try {
			// Null when the property is unset, which selects the platform default encoding.
			encoding = System.getProperty(PROP_ENCODING);
		} catch (Exception e) {}
	}
	
	public TopicConnection createTopicConnection() throws JMSException {
		return new EnsTopicConnection(name,hostname,port, encoding, logStream);
	}
	
	public TopicConnection createTopicConnection(String username, String password) throws JMSException {
		return createTopicConnection();
	}

	public Connection createConnection() throws JMSException {
		return createTopicConnection();
	}

	public Connection createConnection(String username, String password) throws JMSException {
		return createTopicConnection();
	}

}
