/*
 * Tracing hook for message acknowledgement, implemented by TibjmsxTrace.
 */
package com.tibco.tibjms;

interface TibjmsxTracer
{
    void trace_CLI_TRC_MESSAGE_ACKNOWLEDGE(TibjmsMessage msg);
}
