/*
 * Stand-in for the message class of the TIBCO EMS Java client, which no package registry serves.
 * It holds only what the client trace (TibjmsxTrace) reads: the session, the sequence id and the
 * JMS message id.
 */
package com.tibco.tibjms;

/**
 * A received message as the trace lines see it.
 */
public class TibjmsMessage {

	TibjmsxSessionImp _session;

	long _sequenceID;

	String _JMSMessageID;

	/**
	 * @param session
	 *            the session that received the message
	 * @param sequenceID
	 *            the sequence id
	 * @param jmsMessageID
	 *            the JMS message id, or null when not set
	 */
	public TibjmsMessage(TibjmsxSessionImp session, long sequenceID, String jmsMessageID) {
		_session = session;
		_sequenceID = sequenceID;
		_JMSMessageID = jmsMessageID;
	}
}
