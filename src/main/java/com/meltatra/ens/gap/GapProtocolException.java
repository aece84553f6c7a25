/*
 * IOException subtype; GapTest expects it when a request is refused.
 */
package com.meltatra.ens.gap;

import java.io.IOException;

public class GapProtocolException extends IOException {

	public GapProtocolException(String message) {
		super(message);
	}
}
