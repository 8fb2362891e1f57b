/*
 * Captures standard output while two acknowledge traces are written, then checks that each line
 * shows the connection, session, sequence and message ids, with "{not set}" for a null message id.
 */
package com.tibco.tibjms;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TibjmsxTraceTest {

	@Test
	public void acknowledgeLinesGoToTheConnectionsTarget() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TibjmsxSessionImp session = new TibjmsxSessionImp(new TibjmsConnection(1234567L, (short) 1), 7L);
			new TibjmsxTrace().trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(new TibjmsMessage(session, 42L, "ID:1"));
			new TibjmsxTrace().trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(new TibjmsMessage(session, 43L, null));
		} finally {
			// Restoring the stream in finally keeps a failing trace from leaving System.out
			// redirected.
			System.setOut(out);
		}
		// Splitting on \r?\n handles either line ending.
		String[] lines = buffer.toString().split("\\r?\\n");
		assertTrue(lines[0], lines[0].endsWith("] [TIBCO EMS]: [J] Acknowledge Msg conn=1234567 sess=7 seqid=42 msgid=ID:1"));
		assertTrue(lines[1], lines[1].endsWith("Acknowledge Msg conn=1234567 sess=7 seqid=43 msgid={not set}"));
	}
}
