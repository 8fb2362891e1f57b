/*
 * Holds the text of the client trace lines as java.text.MessageFormat patterns, along with the
 * word fragments that fill their slots. Each pattern numbers its arguments from {0}. A slot
 * written {n,number,###0.##} prints a number with no grouping separator and at most two fraction
 * digits, while a plain {n} slot prints the argument's string form. Many patterns open with a {0}
 * slot for a type prefix or API variant name declared further down, so one pattern covers the
 * generic, queue, topic and XA forms. The class declares only static final strings and is visible
 * only inside its package.
 */
package com.tibco.tibjms;

class TibjmsxTrcStrings {
    /**
     * Slot 1 takes a type prefix, so Queue gives CreateQueueConnection. Slots 3 and 4 touch with
     * no text between them, so any spacing must come from the arguments.
     */
    final static String CLI_TRC_CF_CREATE_CONNECTION = "{0} Create{1}Connection conn={2,number,###0.##} {3}{4} UTC offset={5,number,###0.##}";

    /**
     * Because the number pattern has no grouping comma, port 7243 prints as 7243 rather than
     * 7,243.
     */
    final static String CLI_TRC_CF_SSL_PROXY_CONNECT = "{0} Connection conn={1,number,###0.##} is using SSL proxy host={2} port={3,number,###0.##} username={4}";

    /**
     * This line and the next share one argument order, connection id then status text, so both
     * sides of the exception callback read alike.
     */
    final static String CLI_TRC_CONNECTION_ON_EXCEPTION_BEFORE = "before exception callback conn={0,number,###0.##} status={1}";
    final static String CLI_TRC_CONNECTION_ON_EXCEPTION_AFTER  = "after exception callback conn={0,number,###0.##} status={1}";
    /**
     * The consumer id count is numeric while the message id is a plain slot, so the message id
     * prints as passed.
     */
    final static String CLI_TRC_CONN_RECEIVED_CORRUPTED_MSG = "received corrupted message from daemon conn={0,number,###0.##} number of consumer ids={1,number,###0.##} seqid={2,number,###0.##} msgid={3}";
    final static String CLI_TRC_CONN_RECEIVED_MSG_FROM_DAEMON = "received msg from daemon conn={0,number,###0.##} seqid={1,number,###0.##} msgid={2}";

    final static String CLI_TRC_CONNECTION_CLOSE = "{0}Connection Close conn={1,number,###0.##}";
    /**
     * Two prefix slots let the connection and session kinds differ; Queue and Queue give
     * QueueConnection Create QueueSession.
     */
    final static String CLI_TRC_CONNECTION_CREATE_SESSION = "{0}Connection Create {1}Session conn={2,number,###0.##} sess={3,number,###0.##} transacted={4} ackmode={5,number,###0.##}";
    final static String CLI_TRC_CONNECTION_SET_EXCEPTION_LISTENER = "Connection SetExceptionListener conn={0,number,###0.##} Listener={1}";
    final static String CLI_TRC_CONNECTION_START = "{0}Connection Start conn={1,number,###0.##}";
    final static String CLI_TRC_CONNECTION_STOP = "{0}Connection Stop conn={1,number,###0.##}";
    /**
     * The selector sits inside brackets, so an empty selector shows as [] and any edge spaces stay
     * visible.
     */
    final static String CLI_TRC_CONNECTION_CREATE_CONN_CONS = "{0}Connection Create ConnectionConsumer conn={1,number,###0.##} dest={2} msgsel=[{3}] maxmsg={4,number,###0.##}";
    final static String CLI_TRC_CONNECTION_CREATE_DUR_CONN_CONS = "{0}Connection Create DurableConnectionConsumer conn={1,number,###0.##} dest={2} durname={3} msgsel=[{4}] maxmsg={5,number,###0.##}";
    /**
     * This has no prefix slot, so it starts at {0} with the connection id.
     */
    final static String CLI_TRC_CONNECTION_CONN_CONS_DISPATCH = "Server Session Start conn={0,number,###0.##} sess={1,number,###0.##} msgcnt={2,number,###0.##}";
    final static String CLI_TRC_CONNECTION_SET_CLIENT_ID = "{0}Connection Set clientID={1} conn={2,number,###0.##}";
    /**
     * Slot 1 is plain, so the underlying message text is inserted unchanged.
     */
    final static String CLI_TRC_CONNECTION_LINKED_EXCEPTION_MESSAGE = "The underlying linked exception msg for conn={0,number,###0.##} is: {1}";

    /**
     * Unlike the Session patterns, a space follows {0} here, so the prefix stands as its own word.
     */
    final static String CLI_TRC_SESSION_ACK = "{0} acknowledge conn={1,number,###0.##} sess={2,number,###0.##} seqid={3,number,###0.##} msgid={4}";
    final static String CLI_TRC_SESSION_CLOSE = "{0}Session Close conn={1,number,###0.##} sess={2,number,###0.##}";
    final static String CLI_TRC_SESSION_COMMIT = "{0}Session Commit conn={1,number,###0.##} sess={2,number,###0.##}";
    final static String CLI_TRC_SESSION_CREATE_BROWSER = "QueueSession Create QueueBrowser conn={0,number,###0.##} sess={1,number,###0.##} dest={2} msgsel=[{3}]";
    /**
     * Slot 1 names the consumer kind; Queue with QueueReceiver prints QueueSession Create
     * QueueReceiver followed by the ids.
     */
    final static String CLI_TRC_SESSION_CREATE_CONSUMER = "{0}Session Create {1} conn={2,number,###0.##} sess={3,number,###0.##} cons={4,number,###0.##} dest={5} type={6} msgsel=[{7}] nolocal={8}";
    final static String CLI_TRC_SESSION_CREATE_DURABLE_SUBSCRIBER = "{0}Session Create DurableSubscriber conn={1,number,###0.##} sess={2,number,###0.##} cons={3,number,###0.##} dest={4} type={5} durname={6} msgsel=[{7}] nolocal={8}";
    final static String CLI_TRC_SESSION_CREATE_PRODUCER = "{0}Session Create {1} conn={2,number,###0.##} sess={3,number,###0.##} prod={4,number,###0.##} dest={5} type={6}";
    final static String CLI_TRC_SESSION_RECOVER = "{0}Session Recover conn={1,number,###0.##} sess={2,number,###0.##}";
    final static String CLI_TRC_SESSION_ROLLBACK = "{0}Session Rollback conn={1,number,###0.##} sess={2,number,###0.##}";
    final static String CLI_TRC_SESSION_SET_MSG_LISTENER = "{0}Session SetMessageListener conn={1,number,###0.##} sess={2,number,###0.##} lsnr={3}";
    final static String CLI_TRC_SESSION_UNSUBSCRIBE = "{0}Session Unsubscribe conn={1,number,###0.##} sess={2,number,###0.##} durname={3}";
    /**
     * The before, after and post lines take the same five arguments in the same order, so one
     * argument array can feed all three.
     */
    final static String CLI_TRC_SESSION_BEFORE_ON_MESSAGE = "before onMessage conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} seqid={3,number,###0.##} msgid={4}";
    final static String CLI_TRC_SESSION_AFTER_ON_MESSAGE  = "after onMessage conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} seqid={3,number,###0.##} msgid={4}";
    final static String CLI_TRC_SESSION_POST_MESSAGE      = "post msg conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} seqid={3,number,###0.##} msgid={4}";

    /**
     * Slot 1 names the destination kind, for example Queue or Topic.
     */
    final static String CLI_TRC_SESSION_CREATE_DEST = "{0}Session Create {1} conn={2,number,###0.##} sess={3,number,###0.##} dest={4}";

    final static String CLI_TRC_MESSAGE_ACKNOWLEDGE = "Acknowledge Msg conn={0,number,###0.##} sess={1,number,###0.##} seqid={2,number,###0.##} msgid={3}";
    /**
     * The four send patterns share slots 0 to 3. The _TO_DEST forms put dest at slot 4, which
     * moves msgid and every later argument up by one index, so callers must order arguments to
     * match.
     */
    final static String CLI_TRC_MESSAGE_PRODUCER_SEND = "{0} Send conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##} msgid={4}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SEND_EX = "{0} Send conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##} msgid={4} dlvmode={5,number,###0.##} pri={6,number,###0.##} ttl={7,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SEND_TO_DEST = "{0} Send conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##} dest={4} msgid={5}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SEND_TO_DEST_EX = "{0} Send conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##} dest={4} msgid={5} dlvmode={6,number,###0.##} pri={7,number,###0.##} ttl={8,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_CLOSE = "Producer Close conn={0,number,###0.##} sess={1,number,###0.##} prod={2,number,###0.##}";
    /**
     * Delivery mode is numeric here, so it prints as a number, not as a name.
     */
    final static String CLI_TRC_MESSAGE_PRODUCER_SET_DELIVERY_MODE = "Producer Set DeliveryMode={0,number,###0.##} conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SET_DISABLE_MSGID = "Producer Set DisableMessageId={0} conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SET_DISABLE_TIMESTAMP = "Producer Set DisableTimeStamp={0} conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SET_PRIORITY = "Producer Set Priority={0,number,###0.##} conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_PRODUCER_SET_TTL = "Producer Set TimeToLive={0,number,###0.##} conn={1,number,###0.##} sess={2,number,###0.##} prod={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_CONSUMER_CLOSE = "Consumer Close conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##}";
    /**
     * Slot 0 is a suffix joined straight to Receive; NoWait gives before ReceiveNoWait.
     */
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_BEFORE = "before Receive{0} conn={1,number,###0.##} sess={2,number,###0.##} cons={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_AFTER_MSG = "after Receive{0} conn={1,number,###0.##} sess={2,number,###0.##} cons={3,number,###0.##} seqid={4,number,###0.##} msgid={5}";
    /**
     * This drops seqid and msgid and takes only four arguments, for a receive that returned
     * nothing.
     */
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_AFTER_NO_MSG = "after Receive{0} conn={1,number,###0.##} sess={2,number,###0.##} cons={3,number,###0.##} no msg received";
    /**
     * A timeout of 1500 prints as 1500, since the number pattern has no grouping.
     */
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_TIMEOUT_BEFORE = "before ReceiveTimeout conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} timeout={3,number,###0.##}";
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_TIMEOUT_AFTER_MSG = "after ReceiveTimeout conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} timeout={3,number,###0.##} seqid={4,number,###0.##} msgid={5}";
    final static String CLI_TRC_MESSAGE_CONSUMER_RECEIVE_TIMEOUT_AFTER_NO_MSG = "after ReceiveTimeout conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} timeout={3,number,###0.##} no msg received";
    final static String CLI_TRC_MESSAGE_CONSUMER_SET_MSG_LISTENER = "MsgConsumer SetMessageListener conn={0,number,###0.##} sess={1,number,###0.##} cons={2,number,###0.##} lsnr={3}";

    final static String CLI_TRC_XARESOURCE_COMMIT = "xa commit conn={0,number,###0.##} xid={1} onephase={2}";
    /**
     * Flags are numeric, so a bit mask prints in decimal, for example 16 rather than 0x10.
     */
    final static String CLI_TRC_XARESOURCE_END = "xa end conn={0,number,###0.##} xid={1} flags={2,number,###0.##}";
    final static String CLI_TRC_XARESOURCE_FORGET = "xa forget conn={0,number,###0.##} xid={1}";
    final static String CLI_TRC_XARESOURCE_PREPARE = "xa prepare conn={0,number,###0.##} xid={1}";
    final static String CLI_TRC_XARESOURCE_RECOVER = "xa recover conn={0,number,###0.##} flags={1,number,###0.##}";
    final static String CLI_TRC_XARESOURCE_ROLLBACK = "xa rollback conn={0,number,###0.##} xid={1}";
    final static String CLI_TRC_XARESOURCE_START = "xa start conn={0,number,###0.##} xid={1} flags={2,number,###0.##}";

    /**
     * Slot 0 is joined to Temporary, so Queue gives TemporaryQueue.
     */
    final static String CLI_TRC_TEMP_DEST_DESTROY = "Delete Temporary{0} conn={1,number,###0.##} dest={2}";
    final static String CLI_TRC_TEMP_DEST_CREATE = "Create Temporary{0} conn={1,number,###0.##} dest={2}";

    /**
     * This has no slots, so it can be used as a plain literal.
     */
    final static String CLI_TRC_CONNECTION_FACTORY    = "ConnectionFactory";

    // connection / destination type prefixes
    final static String CLI_TRC_GENERIC = "";
    /**
     * Each prefix here fits a {0}Connection slot; XAQueue turns {0}Connection Start into
     * XAQueueConnection Start.
     */
    final static String CLI_TRC_XA = "XA";
    final static String CLI_TRC_QUEUE = "Queue";
    final static String CLI_TRC_XAQUEUE = "XAQueue";
    final static String CLI_TRC_TOPIC = "Topic";
    final static String CLI_TRC_XATOPIC = "XATopic";

    // other strings
    final static String CLI_TRC_USER = "user=";
    /**
     * These are plain words for text slots such as transacted or nolocal.
     */
    final static String CLI_TRC_TRUE = "true";
    final static String CLI_TRC_FALSE = "false";
    /**
     * MessageFormat does not re-parse a String argument in a plain slot, so these braces print
     * literally when passed as a value.
     */
    final static String CLI_TRC_SET          = "{set}";
    final static String CLI_TRC_NOT_SET      = "{not set}";


    // Producer strings
    final static String CLI_TRC_PRODUCER = "Producer";
    /**
     * These names fill the kind slot in the Create producer pattern, where they follow the session
     * prefix.
     */
    final static String CLI_TRC_QUEUE_SENDER = "QueueSender";
    final static String CLI_TRC_TOPIC_PUBLISHER = "TopicPublisher";

    // Consumer strings
    final static String CLI_TRC_CONSUMER = "Consumer";
    /**
     * These names fill the kind slot of the Create consumer pattern.
     */
    final static String CLI_TRC_DURABLE = "Durable";
    final static String CLI_TRC_QUEUE_RECEIVER = "QueueReceiver";
    final static String CLI_TRC_TOPIC_SUBSCRIBER = "TopicSubscriber";

    // ack mode strings
    final static String CLI_TRC_SESSION_AUTO_ACK = "auto";
    /**
     * These words are text, while the ackmode slot in the create session pattern is numeric.
     */
    final static String CLI_TRC_SESSION_DUPSOK_ACK = "dupsok";

    // receive variant suffix
    final static String CLI_TRC_MESSAGE_CONSUMER_NOWAIT = "NoWait";

    // status strings
    final static String CLI_TRC_CONNECTION_RECONNECTED = "Reconnected";
    /**
     * This status word fits the plain status slot of the exception callback patterns.
     */
    final static String CLI_TRC_CONNECTION_DISCONNECTED = "Disconnected";

    // trace format strings
    final static String CLI_TRC_STACKTRACE = "StackTrace::\n{0}";
    /**
     * Slot 0 is plain, so the exception message prints exactly as passed.
     */
    final static String CLI_TRC_LINK_EXCEPTION_MSG = "Link Exception: underlying exception msg={0}";
}
