/*
 * Stand-in for the session class of the TIBCO EMS Java client, which no package registry serves.
 * It holds only what the client trace (TibjmsxTrace) reads: its connection and the session id.
 */
package com.tibco.tibjms;

/**
 * A client session as the trace lines see it.
 */
public class TibjmsxSessionImp {

	TibjmsConnection _connection;

	private final long sessid;

	/**
	 * @param connection
	 *            the connection the session belongs to
	 * @param sessid
	 *            the session id
	 */
	public TibjmsxSessionImp(TibjmsConnection connection, long sessid) {
		_connection = connection;
		this.sessid = sessid;
	}

	long _getSessid() {
		return sessid;
	}
}
