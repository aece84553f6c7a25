/*
 * Runs EnsRig.main with stdin replaced by two lines and stdout captured, pointing the factory at a
 * GapServer stub, then checks that each line is printed back.
 */
package com.meltatra.ens.test;

import static org.junit.Assert.assertTrue;

import com.meltatra.ens.jms.EnsTopicConnFactory;
import com.meltatra.ens.stub.GapServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EnsRigTest {

	@Test
	public void printsEachPublishedLine() throws Exception {
		int port = new GapServer(0).getPort();
		System.setProperty(EnsTopicConnFactory.PROP_PORT, "" + port);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setIn(new ByteArrayInputStream("first\nsecond\n".getBytes()));
		// Output is captured only until main returns; the real stdout is restored afterwards.
		System.setOut(new PrintStream(out));
		EnsRig.main(new String[] { "enp://127.0.0.1/store", "rig1" });
		System.setOut(stdout);
		// Per message, the pattern expects a RECV header naming the subscriber and topic, ID
		// fields, a Body label, a blank line and then the text. The (?s) flag lets .* span lines.
		String block = "RECV\\[rig1,enp://127.0.0.1/store\\].*\tID:\tID:.*Body:\n\n";
		assertTrue(out.toString(), out.toString().matches("(?s)" + block + "first\n.*" + block + "second\n.*"));
	}
}
