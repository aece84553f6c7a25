/*
 * Implements a JMS TextMessage that lives wholly in memory. Plain fields back the header getters
 * and setters, and properties are kept in a Hashtable. The GapMsg constructor builds a received
 * message: the payload becomes the text, the ID is built from the session and transaction IDs, and
 * the query part of the address is decoded into String properties. The typed property getters
 * parse the stored value's toString form. As a result, a value set with one typed setter can be
 * read back with another type's getter, or with getStringProperty, which EnsTopicPublisher uses to
 * encode properties.
 */
package com.meltatra.ens.jms;

import com.meltatra.ens.gap.GapMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.TextMessage;

public class EnsTextMessage implements TextMessage {

	String _text;
	String _messageID;
	long _timestamp;
	String _correlationID;
	Destination _replyTo;
	Destination _destination;
	/**
	 * The defaults come from the Message interface constants and are kept until a setter changes
	 * them.
	 */
	int _deliveryMode = DEFAULT_DELIVERY_MODE;
	boolean _redelivered;
	String _type;
	long _expiration;
	int _priority = DEFAULT_PRIORITY;
	/**
	 * Hashtable rejects null keys and values, so setStringProperty(name, null) or
	 * setObjectProperty(name, null) throws NullPointerException.
	 */
	Hashtable<String, Object> _properties = new Hashtable<String, Object>();

	public EnsTextMessage(String text) {
		_text = text;
	}

	public EnsTextMessage(GapMsg msg, Destination topic) throws UnsupportedEncodingException {
		_text = msg.getPayload();
		_destination = topic;
		// For session ID 12 and transaction ID 7, this gives "ID:12-7".
		_messageID = "ID:" + msg.getSessID() + "-" + msg.getTxnID();
		String address = msg.getAddress();
		// Only the text after the first '?' is treated as name=value pairs separated by '&'. An
		// address without '?' gives no properties.
		if (address.indexOf('?') >= 0) {
			for (String pair : address.substring(address.indexOf('?') + 1).split("&")) {
				// The limit of 2 keeps any further '=' inside the value. A pair with no '=' is
				// stored with an empty value. A trailing "?" alone gives one property with an
				// empty name. Repeated names keep the last value. For example,
				// "store?mailbox=joe&count=2" gives mailbox "joe" and count "2", both as Strings.
				// URLDecoder also turns '+' into a space.
				String[] nameValue = pair.split("=", 2);
				_properties.put(URLDecoder.decode(nameValue[0], "UTF-8"),
						(nameValue.length > 1) ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
	}

	public String getText() { return _text; }
	public void setText(String text) { _text = text; }
	public void clearBody() { _text = null; }
	/**
	 * This does nothing; there is nothing to confirm.
	 */
	public void acknowledge() {}

	public String getJMSMessageID() { return _messageID; }
	public void setJMSMessageID(String id) { _messageID = id; }
	public long getJMSTimestamp() { return _timestamp; }
	public void setJMSTimestamp(long timestamp) { _timestamp = timestamp; }
	public String getJMSCorrelationID() { return _correlationID; }
	public void setJMSCorrelationID(String id) { _correlationID = id; }
	public Destination getJMSReplyTo() { return _replyTo; }
	public void setJMSReplyTo(Destination replyTo) { _replyTo = replyTo; }
	public Destination getJMSDestination() { return _destination; }
	public void setJMSDestination(Destination destination) { _destination = destination; }
	public int getJMSDeliveryMode() { return _deliveryMode; }
	public void setJMSDeliveryMode(int deliveryMode) { _deliveryMode = deliveryMode; }
	public boolean getJMSRedelivered() { return _redelivered; }
	public void setJMSRedelivered(boolean redelivered) { _redelivered = redelivered; }
	public String getJMSType() { return _type; }
	public void setJMSType(String type) { _type = type; }
	public long getJMSExpiration() { return _expiration; }
	public void setJMSExpiration(long expiration) { _expiration = expiration; }
	public int getJMSPriority() { return _priority; }
	public void setJMSPriority(int priority) { _priority = priority; }
	/**
	 * Both byte-array forms of the correlation ID always throw JMSException.
	 */
	public byte[] getJMSCorrelationIDAsBytes() throws JMSException { throw new JMSException("not supported"); }
	public void setJMSCorrelationIDAsBytes(byte[] id) throws JMSException { throw new JMSException("not supported"); }

	public void clearProperties() { _properties.clear(); }
	public boolean propertyExists(String name) { return _properties.containsKey(name); }
	public Enumeration getPropertyNames() { return _properties.keys(); }
	public Object getObjectProperty(String name) { return _properties.get(name); }
	/**
	 * Returns null for a missing name. Otherwise it returns toString, so an int 2 set with
	 * setIntProperty reads back as "2".
	 */
	public String getStringProperty(String name) {
		Object value = _properties.get(name);
		return (value == null) ? null : value.toString();
	}
	/**
	 * Boolean.valueOf(null) is false, so a missing name reads as false instead of failing.
	 */
	public boolean getBooleanProperty(String name) { return Boolean.valueOf(getStringProperty(name)); }
	/**
	 * For a missing name, the byte, short, int and long getters throw NumberFormatException. The
	 * float and double getters throw NullPointerException instead. None of them throws
	 * JMSException.
	 */
	public byte getByteProperty(String name) { return Byte.parseByte(getStringProperty(name)); }
	public short getShortProperty(String name) { return Short.parseShort(getStringProperty(name)); }
	public int getIntProperty(String name) { return Integer.parseInt(getStringProperty(name)); }
	public long getLongProperty(String name) { return Long.parseLong(getStringProperty(name)); }
	public float getFloatProperty(String name) { return Float.parseFloat(getStringProperty(name)); }
	public double getDoubleProperty(String name) { return Double.parseDouble(getStringProperty(name)); }
	/**
	 * Each setter stores the boxed value as given and overwrites any earlier value under that
	 * name.
	 */
	public void setObjectProperty(String name, Object value) { _properties.put(name, value); }
	public void setStringProperty(String name, String value) { _properties.put(name, value); }
	public void setBooleanProperty(String name, boolean value) { _properties.put(name, value); }
	public void setByteProperty(String name, byte value) { _properties.put(name, value); }
	public void setShortProperty(String name, short value) { _properties.put(name, value); }
	public void setIntProperty(String name, int value) { _properties.put(name, value); }
	public void setLongProperty(String name, long value) { _properties.put(name, value); }
	public void setFloatProperty(String name, float value) { _properties.put(name, value); }
	public void setDoubleProperty(String name, double value) { _properties.put(name, value); }
}
