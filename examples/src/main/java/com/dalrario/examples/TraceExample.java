package com.dalrario.examples;

import com.tibco.tibjms.TibjmsConnection;
import com.tibco.tibjms.TibjmsMessage;
import com.tibco.tibjms.TibjmsxSessionImp;
import com.tibco.tibjms.TibjmsxTrace;

/**
 * Writes EMS client trace lines: one to standard output, one to standard error, then the
 * acknowledge lines of two messages.
 */
public class TraceExample {

	private static final short STDOUT = 1;

	private static final short STDERR = 2;

	/**
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		TibjmsxTrace.write(STDOUT, "Trace to stdout conn={0,number,###0.##}", new Object[] { 1234567L });
		TibjmsxTrace.write(STDERR, "Trace to stderr {0}", new Object[] { "example" });

		TibjmsxSessionImp session = new TibjmsxSessionImp(new TibjmsConnection(1234567L, STDOUT), 7L);
		TibjmsxTrace trace = new TibjmsxTrace();
		trace.trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(new TibjmsMessage(session, 42L, "ID:EMS-SERVER.1"));
		trace.trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(new TibjmsMessage(session, 43L, null));
	}
}
