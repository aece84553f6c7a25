/*
 * Topic identified only by its name string, which toString also returns.
 */
package com.meltatra.ens.jms;

import javax.jms.Topic;

public class EnsTopic implements Topic {

	String _name;

	public EnsTopic(String name) {
		_name = name;
	}

	public String getTopicName() {
		return _name;
	}

	public String toString() {
		return _name;
	}
}
