/*
 * Prints trace lines to stdout or stderr. Each line carries a timestamp, the thread's hash code
 * and name, and a fixed tag. The acknowledge tracer fills its pattern with the connection id,
 * session id, message sequence id and message ID, all taken from the message's session and
 * connection. If formatting fails, write prints the raw pattern and each argument instead.
 */
package com.tibco.tibjms;

import java.util.Date;

/**
 * Trace utilities.
 */
public class TibjmsxTrace implements TibjmsxTracer
{
	//----------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------
	static final short	_TRACE_TARGET_NONE	= 0;
	static final short	_TRACE_TARGET_STDOUT	= 1;
	static final short	_TRACE_TARGET_STDERR	= 2;

	//----------------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------------

	private static ThreadLocal dtformat  = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};



	//----------------------------------------------------------------------
	// Functions
	//----------------------------------------------------------------------

	public static void write(short target, String pattern, Object args[])
    {
		java.text.SimpleDateFormat sdf = (java.text.SimpleDateFormat) dtformat.get();

		String name = Thread.currentThread().getName();
		String prefix =   sdf.format(new Date())
						+ " ["
						+ Thread.currentThread().hashCode()
						+ " "
						+ (name!=null?name:"")
						+ "] [TIBCO EMS]: [J] ";
		try {
			// Any target other than STDOUT, including NONE, goes to stderr.
			if (target == _TRACE_TARGET_STDOUT) {
				System.out.println(prefix + java.text.MessageFormat.format(pattern, args));
			} else {
				System.err.println(prefix + java.text.MessageFormat.format(pattern, args));
			}
		} catch (Exception sef) {
			System.err.println(prefix + "ERROR, unable to trace:" + pattern);
			for (int i = 0; i < args.length; i++) {
				System.err.println(args[i]);
			}
		}
    }

    //----------------------------------------------------------------------
    // Tracing functions
    //----------------------------------------------------------------------

    public void trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(TibjmsMessage msg)
    {
		// The message must carry a session whose connection supplies the trace target and
		// connection id.
		TibjmsxSessionImp session = msg._session;
		write(session._connection._traceTarget,
			 TibjmsxTrcStrings.CLI_TRC_MESSAGE_ACKNOWLEDGE,
			 new Object[] {new Long(session._connection._connid),
							new Long(session._getSessid()),
							new Long(msg._sequenceID),
							(msg._JMSMessageID != null) ? msg._JMSMessageID : TibjmsxTrcStrings.CLI_TRC_NOT_SET
			 }
		);
    }
}
