/*
 * Parses a GAP header line (VERSION SESSID TXNID LEN ADDRESS) into its fields. The constructor
 * does not set the payload, which is attached afterwards with setPayload.
 */
package com.meltatra.ens.gap;

// header line: VERSION SESSID TXNID LEN ADDRESS
public class GapMsg {

	String sessID;
	String txnID;
	int len;
	String address;
	String payload;

	public GapMsg(String line) throws ParseException {
		// The limit of 5 keeps any spaces in the address inside fields[4]. fields[0], the version,
		// is never read or checked.
		String[] fields = line.split(" ", 5);
		try {
			sessID = fields[1];
			txnID = fields[2];
			len = Integer.parseInt(fields[3]);
			address = fields[4];
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// Too few fields, or a length that is not a number, ends here. For example, "GAP/1.0
			// 12 7 x AOK" fails on "x".
			throw new ParseException("Invalid header:" + line);
		}
	}

	public static String getVersion() {
		return "GAP/1.0";
	}

	public String getSessID() {
		return sessID;
	}

	public String getTxnID() {
		return txnID;
	}

	public int getLen() {
		return len;
	}

	public String getAddress() {
		return address;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
