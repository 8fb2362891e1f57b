/*
 * Runs ErrBolt, an AbstractSAXBolt, in a Storm LocalCluster with an embedded ZooKeeper, a local
 * HTTP server that records the audit history posts, and a RabbitMQ queue as the error service,
 * then checks the tuples, queue messages, metrics and posts that each failure produces. start must
 * run before the tests, because the bolt and the test both read their settings from the system
 * properties it sets. run builds and completes one topology per call. queued and count then read
 * the shared queue and the process-wide yammer registry.
 */
package com.dalrario.storm.core.bolt;

import static org.junit.Assert.*;

import backtype.storm.ILocalCluster;
import backtype.storm.LocalCluster;
import backtype.storm.Testing;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.testing.CompleteTopologyParam;
import backtype.storm.testing.MockedSources;
import backtype.storm.testing.TestPlannerSpout;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.core.exception.ApplicationException;
import com.dalrario.core.exception.ServiceUnavailableException;
import com.dalrario.core.model.TraceMessage;
import com.dalrario.core.storm.model.StreamIdInfo;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.sun.net.httpserver.HttpServer;
import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Metered;
import com.yammer.metrics.core.MetricName;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Error handling and monitoring of AbstractSAXBolt, run by Storm with RabbitMQ as the error service. */
public class AbstractSAXBoltErrorTest {

	/**
	 * The random suffix keeps this run's messages apart from any other queue user; stop deletes
	 * the queue.
	 */
	private static final String QUEUE = "sax.error.test." + UUID.randomUUID();
	/**
	 * These keys pair by index with the values array in start, and stop clears each one.
	 */
	private static final String[] PROPS = { "zk.hosts", "sax.ui.host", "sax.ui.port", "isWokerAuditHistoryEnabled",
			"sax.monitoring.flag", "error.queue.name" };
	/**
	 * Holds URL-decoded request bodies from the history handler and is never cleared between
	 * tests.
	 */
	private static final List<String> POSTS = new ArrayList<String>();
	private static ServerCnxnFactory zk;
	private static HttpServer ui;
	private static Channel rabbit;
	private static LocalCluster cluster;

	/** Fails as the sample message asks: kind "bad" in the data, kind "env" in a service. */
	public static class ErrBolt extends AbstractSAXBolt {
		private static final long serialVersionUID = 1L;

		@Override
		protected void init(@SuppressWarnings("rawtypes") Map conf, TopologyContext context, OutputCollector out) {
		}

		@Override
		protected void process(Tuple tuple) throws ApplicationException {
			// Stays null when getTraceMessage itself throws, so errorLogging can receive a null
			// message.
			TraceMessage message = null;
			try {
				message = getTraceMessage(tuple);
				if ("env".equals(message.getJsonData().get("kind"))) {
					// The "env" kind is counted on meter envFailure.window and "bad" on
					// businessFailure.window, as the first test asserts.
					throw new ServiceUnavailableException(new IOException("store down"));
				}
				if ("bad".equals(message.getJsonData().get("kind"))) {
					throw new IllegalArgumentException("bad record");
				}
				// Only "ok" reaches these calls, yet the test expects three acks, so the failed
				// tuples are acked on the errorLogging path.
				emit(tuple, message);
				ack(tuple);
			} catch (Exception e) {
				errorLogging(getClass().getName(), e, message, tuple);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the OS pick free ports, which are read back for the settings; the ZooKeeper
		// tick is 2000 ms.
		zk = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 0), 50);
		java.io.File dir = Files.createTempDirectory("zk").toFile();
		zk.startup(new ZooKeeperServer(dir, dir, 2000));
		ui = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		ui.createContext("/DalraRio/datafabric/setSubsystemHistoryDetails", ex -> {
			// Delimiter "\A" makes next() return the whole body as one token; an empty body would
			// throw.
			POSTS.add(URLDecoder.decode(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8"));
			// A length of -1 sends the 200 with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		ui.start();
		String[] values = { "localhost:" + zk.getLocalPort(), "localhost", "" + ui.getAddress().getPort(), "true",
				"true", QUEUE };
		for (int i = 0; i < PROPS.length; i++) {
			System.setProperty(PROPS[i], values[i]);
		}
		ConnectionFactory factory = new ConnectionFactory();
		// Uses the same URI setting the error service reads, so the test consumes the queue the
		// bolt publishes to.
		factory.setUri(ConfigReader.getConfigurations().getConfiguration("error.queue.uri"));
		rabbit = factory.newConnection().createChannel();
		// Declares the queue with the same durable, non-exclusive, non-auto-delete arguments as
		// the error service, because AMQP refuses a redeclare with different properties.
		rabbit.queueDeclare(QUEUE, true, false, false, null);
		rabbit.queuePurge(QUEUE);
		cluster = new LocalCluster();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The cluster stops first so no worker publishes to the queue after it is deleted.
		cluster.shutdown();
		rabbit.queueDelete(QUEUE);
		rabbit.getConnection().close();
		ui.stop(0);
		zk.shutdown();
		for (String prop : PROPS) {
			System.clearProperty(prop);
		}
	}

	/** Runs the kinds of message through ErrBolt; returns the tuples of each stream. */
	@SuppressWarnings("rawtypes")
	private static Map run(String topology, boolean errorHandling, String... kinds) {
		ErrBolt bolt = new ErrBolt();
		bolt.setTenantId("t1");
		bolt.setConfigMap(new HashMap<String, Object>());
		Map<String, Object> errorConfig = new HashMap<String, Object>();
		// The queued helper asserts the "60000" expiration on every message it reads.
		if (errorHandling) {
			errorConfig.put("isErrorHandlingRequired", "true");
			errorConfig.put("expiration", "60000");
		}
		bolt.setErrorConfigMap(errorConfig);
		List<StreamIdInfo> streams = new ArrayList<StreamIdInfo>();
		// Both streams carry one field, "tracemessage", to component "sink"; failures go to
		// saxErrorStream.
		for (String id : new String[] { "defaultStream", "saxErrorStream" }) {
			StreamIdInfo info = new StreamIdInfo();
			info.setEmitStreamId(id);
			info.setOutputFields(new ArrayList<String>(Arrays.asList("tracemessage")));
			info.setComponentId("sink");
			info.setFilterCriteria(new ArrayList<>());
			streams.add(info);
		}
		bolt.setEmitStreamIds(streams);
		TopologyBuilder builder = new TopologyBuilder();
		builder.setSpout("in", new TestPlannerSpout(new Fields("tracemessage")));
		builder.setBolt("errBolt", bolt).shuffleGrouping("in");
		MockedSources sources = new MockedSources();
		for (String kind : kinds) {
			TraceMessage message = new TraceMessage();
			message.setJsonData(new JSONObject(Collections.singletonMap("kind", (Object) kind)));
			sources.addMockData("in", new Values(message));
		}
		CompleteTopologyParam param = new CompleteTopologyParam();
		param.setMockedSources(sources);
		param.setTopologyName(topology);
		param.setTimeoutMs(60000);
		// Runs until every mocked tuple is processed or 60 s pass, and returns the emitted tuples
		// by component and stream.
		return Testing.completeTopology((ILocalCluster) cluster, builder.createTopology(), param);
	}

	/**
	 * The queue's messages, waiting up to 30 s for the expected count (the bolt acks before it
	 * publishes), or 2 s for any when none is expected.
	 */
	private static List<JSONObject> queued(int expected) throws Exception {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (long deadline = System.currentTimeMillis() + (expected > 0 ? 30000 : 2000); System.currentTimeMillis() < deadline;) {
			// Auto-ack removes each message, so a second call never sees it again.
			GetResponse got = rabbit.basicGet(QUEUE, true);
			if (got != null) {
				assertEquals("60000", got.getProps().getExpiration());
				messages.add((JSONObject) JSONValue.parse(new String(got.getBody(), "UTF-8")));
			} else if (expected > 0 && messages.size() >= expected) {
				break;
			} else {
				Thread.sleep(100);
			}
		}
		return messages;
	}

	private static long count(String topology, String type, String name) {
		long count = 0;
		for (Map.Entry<MetricName, com.yammer.metrics.core.Metric> m : Metrics.defaultRegistry().allMetrics().entrySet()) {
			MetricName n = m.getKey();
			// The substring match sums every task's group for the topology, and topology names
			// keep the two tests' counts apart in the JVM-wide registry.
			if (n.getGroup().contains(topology + ".processors.errBolt") && n.getType().equals(type) && n.getName().equals(name)) {
				// Timers and meters both implement Metered, so one cast serves both types.
				count += ((Metered) m.getValue()).count();
			}
		}
		return count;
	}

	@Test
	public void failuresArePublishedEmittedMeteredAndHistoryPosted() throws Exception {
		@SuppressWarnings("rawtypes")
		Map result = run("ErrPipe", true, "ok", "bad", "env");
		// Only the "ok" tuple reaches the default stream.
		assertEquals(1, Testing.readTuples(result, "errBolt").size());
		List<?> errors = Testing.readTuples(result, "errBolt", "saxErrorStream");
		// Only the business failure is emitted on the error stream; the env failure is only
		// published.
		assertEquals(1, errors.size());
		JSONObject emitted = ((TraceMessage) ((List<?>) errors.get(0)).get(0)).getJsonData();
		assertEquals("bad record", emitted.get("errorMessage"));
		List<JSONObject> queued = queued(2);
		assertEquals(2, queued.size());
		JSONObject business = queued.get(0), env = queued.get(1);
		// Queue order is not fixed, and the env message's data is the original message with
		// "kind", so the two are swapped when that is found first.
		if (business.get("data") instanceof JSONObject && ((JSONObject) business.get("data")).containsKey("kind")) {
			business = queued.get(1);
			env = queued.get(0);
		}
		assertEquals("t1", business.get("tenant"));
		assertEquals(emitted.toJSONString(), ((JSONObject) business.get("data")).toJSONString());
		assertEquals("ErrPipe", emitted.get("topologyName"));
		assertEquals("errBolt", emitted.get("componentName"));
		assertEquals("", emitted.get("stampingData"));
		assertEquals("env", ((JSONObject) env.get("data")).get("kind"));

		// The timer ends last, after the bolt has acked, published and emitted.
		for (long deadline = System.currentTimeMillis() + 10000; count("ErrPipe", "timer", "processed.timer") < 3
				&& System.currentTimeMillis() < deadline;) {
			Thread.sleep(50);
		}
		assertEquals(1, count("ErrPipe", "meter", "businessFailure.window"));
		assertEquals(1, count("ErrPipe", "meter", "envFailure.window"));
		assertEquals(3, count("ErrPipe", "timer", "processed.timer"));
		// Counts "ok" on defaultStream plus "bad" on saxErrorStream; system streams are not
		// metered.
		assertEquals(2, count("ErrPipe", "meter", "emit"));
		assertEquals(3, count("ErrPipe", "meter", "ack"));

		assertEquals(1, POSTS.size());
		assertTrue(POSTS.get(0), POSTS.get(0).contains("\"componentName\":\"errBolt\""));
	}

	@Test
	public void nothingPublishedForErrorSearchPipelineOrWithoutErrorHandling() throws Exception {
		// With the topology named ErrorSearchPipeline nothing goes to the error stream even with
		// error handling on, and without the error config neither failure is emitted.
		assertTrue(Testing.readTuples(run("ErrorSearchPipeline", true, "bad"), "errBolt", "saxErrorStream").isEmpty());
		assertTrue(Testing.readTuples(run("Unhandled", false, "bad", "env"), "errBolt", "saxErrorStream").isEmpty());
		// Waits 2 s to show that neither run published anything.
		assertTrue(queued(0).isEmpty());
	}
}
