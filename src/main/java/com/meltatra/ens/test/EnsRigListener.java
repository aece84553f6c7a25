package com.meltatra.ens.test;

import com.meltatra.ens.jms.EnsTextMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

public class EnsRigListener implements MessageListener {
	
	OutputStream _output;
	String _topicName;
	String _sid;
	
	public EnsRigListener(OutputStream out, String subscriberID, String topicName) {
		_output = out;
		_sid = subscriberID;
		_topicName = topicName;
	}
	/**
	 * Writes the summary, ID, type, each property and the body to _output. JMS and write failures
	 * are swallowed, so the output for one message may be partial.
	 */
	public void onMessage(Message msg) {
		String s = msg.toString();
		String typ = "";
		String id = "";
		String text = "";
		try {
			// Because we are using the Ens Message classes, we know what the
			// corresponding methods are. We deal with the generic cast of
			// javax.jms.message.
			typ = msg.getJMSType();          // generic Message method we know
			id = msg.getJMSMessageID();          // generic Message method we know
			Enumeration e = msg.getPropertyNames();
			// Only EnsTextMessage is handled. Any other type throws ClassCastException out of
			// onMessage, and nothing is written.
			text = ((EnsTextMessage)msg).getText();
			_output.write(("RECV"  //$NON-NLS-1$
					+ "[" + _sid + "," + _topicName + "]" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					": \n\t" + s  //$NON-NLS-1$
					+ "\n").getBytes());       //$NON-NLS-1$
			_output.write(("\tID:\t"  //$NON-NLS-1$
				+ id    //$NON-NLS-1$
				+ "\n").getBytes());                    //$NON-NLS-1$
			_output.write(("\tType:\t" + typ + "\n").getBytes());    //$NON-NLS-1$ //$NON-NLS-2$
			
			while (e.hasMoreElements()) {
			    // Get next property name
			    Object propertyName = e.nextElement();
			    // Using getObjectProperty(propertyName)
	            Object value = msg.getObjectProperty(propertyName.toString());
			    _output.write(("\t" + propertyName.toString() + ":\t" + value.toString() + "\n").getBytes());    //$NON-NLS-1$ //$NON-NLS-2$
			}
		    _output.write(("\tBody:\n\n" + text + "\n\n").getBytes());
		} catch (JMSException e) {
		} catch (IOException e) {
		}
	}
}
