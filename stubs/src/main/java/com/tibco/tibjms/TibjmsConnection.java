/*
 * Stand-in for the connection class of the TIBCO EMS Java client, which no package registry serves.
 * It holds only what the client trace (TibjmsxTrace) reads: the connection id and the trace target.
 */
package com.tibco.tibjms;

/**
 * A client connection as the trace lines see it.
 */
public class TibjmsConnection {

	long _connid;

	short _traceTarget;

	/**
	 * @param connid
	 *            the connection id
	 * @param traceTarget
	 *            where its trace lines go: 1 standard output, 2 standard error
	 */
	public TibjmsConnection(long connid, short traceTarget) {
		_connid = connid;
		_traceTarget = traceTarget;
	}
}
