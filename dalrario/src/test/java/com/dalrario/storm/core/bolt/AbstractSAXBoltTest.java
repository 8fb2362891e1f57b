/*
 * Runs a bolt through Storm's prepare and execute calls and checks where messages end up. Before
 * any test, an in-process ZooKeeper server starts and its address goes into system property
 * zk.hosts. Each test builds a MarkingBolt with prepare(), which adds three filtered or unfiltered
 * streams and a proxy collector. That collector writes every emit into the shared emitted map,
 * keyed by stream id. Tests send values through a proxy Tuple and read emitted afterwards; the
 * stream configured as defaultStream is expected to come out as "default".
 */
package com.dalrario.storm.core.bolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsGetter;
import backtype.storm.tuple.Tuple;

import com.dalrario.commons.util.CompressionUtils;
import com.dalrario.commons.util.CompressionUtils.COMPRESSION_TYPE;
import com.dalrario.core.exception.ApplicationException;
import com.dalrario.core.model.TraceMessage;
import com.dalrario.core.storm.model.FilterCriteriaInfo;
import com.dalrario.core.storm.model.StreamIdInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import clojure.lang.Atom;
import net.minidev.json.JSONObject;

import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Streams, filters, stamping, compression and live config of a bolt prepared as Storm would. */
public class AbstractSAXBoltTest {

	/**
	 * Static and started once for the class, so every test's bolt talks to the same ZooKeeper
	 * server.
	 */
	private static ServerCnxnFactory zk;
	/**
	 * Holds the first tuple value per stream id; put replaces, so only the last emit on a stream
	 * survives. JUnit makes a new instance for each test, so each test starts with an empty map.
	 */
	private final Map<String, Object> emitted = new HashMap<String, Object>();

	/** Marks each message it processes. */
	public static class MarkingBolt extends AbstractSAXBolt {
		private static final long serialVersionUID = 1L;

		@Override
		protected void init(@SuppressWarnings("rawtypes") Map conf, TopologyContext context, OutputCollector out) {
		}

		@Override
		protected void process(Tuple tuple) throws ApplicationException {
			TraceMessage message = getTraceMessage(tuple);
			// This flag is the only sign of processing; the tests check it to tell a processed
			// message from a forwarded one.
			message.getJsonData().put("processed", true);
			emit(tuple, message);
		}
	}

	@BeforeClass
	public static void startZooKeeper() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		// Port 0 lets the OS pick a free port, read back with getLocalPort(); 50 caps client
		// connections.
		zk = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 0), 50);
		// One temp directory serves as both snapshot and log directory, with a 2000 ms tick.
		zk.startup(new ZooKeeperServer(dir, dir, 2000));
		// The live-config test connects its own client through this same property.
		System.setProperty("zk.hosts", "localhost:" + zk.getLocalPort());
	}

	@AfterClass
	public static void stopZooKeeper() {
		zk.shutdown();
	}

	private static StreamIdInfo stream(String id, FilterCriteriaInfo criterion) {
		StreamIdInfo info = new StreamIdInfo();
		info.setEmitStreamId(id);
		info.setOutputFields(Arrays.asList("tracemessage"));
		// The filter flag is on only when a criterion is given, so the unfiltered stream gets an
		// empty criteria list.
		info.setApplyFilter(criterion != null);
		info.setFilterCriteria(criterion == null ? Collections.<FilterCriteriaInfo> emptyList() : Arrays.asList(criterion));
		return info;
	}

	/**
	 * The component name matters beyond naming. It is the stamp the bolt adds (the zip test
	 * expects "zip") and the ZooKeeper node name (the live test writes /BOLT/live). The tenant t1
	 * likewise matches /SCOPEVARIABLE/t1.
	 */
	private MarkingBolt prepare(String component, StreamIdInfo... more) {
		MarkingBolt bolt = new MarkingBolt();
		bolt.setTenantId("t1");
		// A mutable map starting with k=old, so the live test can see it change to new.
		bolt.setConfigMap(new HashMap<String, Object>(Collections.singletonMap("k", "old")));
		List<StreamIdInfo> streams = new ArrayList<>(Arrays.asList(stream("defaultStream", null),
				stream("regex", new FilterCriteriaInfo("order", "<regex>city:Lis.*</regex> && amount > 100", false)),
				stream("negated", new FilterCriteriaInfo("order", "amount > 100", true))));
		streams.addAll(Arrays.asList(more));
		bolt.setEmitStreamIds(streams);
		bolt.declareOutputFields(new OutputFieldsGetter());
		// Maps task 1 to the component, which gives the bolt its component name.
		TopologyContext context = new TopologyContext(null, new HashMap<>(), Collections.singletonMap(1, component), null, null,
				"topo-1", null, null, 1, 6700, Arrays.asList(1), null, null, new HashMap<>(), new HashMap<>(), new Atom(false));
		// Records only emit calls: args[0] is the stream id and args[2] the value list. Every
		// other collector call, ack included, returns null and does nothing.
		IOutputCollector out = (IOutputCollector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IOutputCollector.class },
				(proxy, method, args) -> "emit".equals(method.getName()) ? emitted.put((String) args[0], ((List<?>) args[2]).get(0)) : null);
		bolt.prepare(Collections.singletonMap("topology.name", "topo"), context, new OutputCollector(out));
		return bolt;
	}

	private static Tuple tuple(Object value) {
		// Gives the same value for any field name, so the field the bolt asks for does not matter.
		return (Tuple) Proxy.newProxyInstance(Tuple.class.getClassLoader(), new Class<?>[] { Tuple.class },
				(proxy, method, args) -> "getValueByField".equals(method.getName()) ? value : null);
	}

	private static TraceMessage message(String type, String city, int amount) {
		JSONObject json = new JSONObject();
		// The criteria's first argument ("order") is matched against this type; the refund case
		// shows a type that no criterion applies to.
		json.put("saxMessageType", type);
		json.put("city", city);
		json.put("amount", amount);
		TraceMessage message = new TraceMessage();
		message.setJsonData(json);
		return message;
	}

	/**
	 * Returns a live view of emitted, so it must be compared before the next call clears it.
	 */
	private Set<String> streamsOf(MarkingBolt bolt, TraceMessage message) {
		emitted.clear();
		bolt.execute(tuple(message));
		return emitted.keySet();
	}

	@Test
	public void filtersDecideTheStreams() {
		MarkingBolt bolt = prepare("filter");
		// Lisbon 120 matches regex (city Lis.* and 120 > 100). For negated, amount > 100 is true,
		// so the negated flag keeps it off that stream.
		assertEquals(new HashSet<>(Arrays.asList("default", "regex")), streamsOf(bolt, message("order", "Lisbon", 120)));
		// Lagos fails the regex, and 120 > 100 still blocks negated, leaving only default.
		assertEquals(Collections.singleton("default"), streamsOf(bolt, message("order", "Lagos", 120)));
		// 50 fails the amount part of regex; amount > 100 is false, so negated matches.
		assertEquals(new HashSet<>(Arrays.asList("default", "negated")), streamsOf(bolt, message("order", "Lisbon", 50)));
		// A refund is not of type order, so neither criterion applies and it goes to every stream.
		assertEquals(new HashSet<>(Arrays.asList("default", "regex", "negated")), streamsOf(bolt, message("refund", "Lagos", 50)));
	}

	@Test
	public void eachRegexCriterionKeepsItsFieldAndWholePattern() {
		// A second regex criterion containing colons inside the pattern; the test expects each
		// regex to be checked against its own field, with the whole pattern kept.
		MarkingBolt bolt = prepare("regexes", stream("timed", new FilterCriteriaInfo("order", "<regex>time:\\d+:\\d+</regex>", false)));
		TraceMessage lisbon = message("order", "Lisbon", 120);
		lisbon.getJsonData().put("time", "10:30");
		assertEquals(new HashSet<>(Arrays.asList("default", "regex", "timed")), streamsOf(bolt, lisbon));
		TraceMessage lagos = message("order", "Lagos", 120);
		lagos.getJsonData().put("time", "10:30");
		assertEquals(new HashSet<>(Arrays.asList("default", "timed")), streamsOf(bolt, lagos));
	}

	@Test
	public void stampedMessageIsForwardedUnprocessed() {
		MarkingBolt bolt = prepare("stamp");
		TraceMessage message = message("refund", "Lagos", 50);
		// The stamp equals this bolt's component name, so the bolt is expected to forward the
		// message without processing it.
		message.getStampingData().add("stamp");
		streamsOf(bolt, message);
		TraceMessage forwarded = (TraceMessage) emitted.get("default");
		assertEquals(null, forwarded.getJsonData().get("processed"));
		streamsOf(bolt, message("refund", "Lagos", 50));
		assertEquals(true, ((TraceMessage) emitted.get("default")).getJsonData().get("processed"));
		// A fresh message is processed and stamped with the component name exactly once.
		assertEquals("[stamp]", String.valueOf(((TraceMessage) emitted.get("default")).getStampingData()));
	}

	@Test
	public void compressedMessagesTravelCompressed() throws Exception {
		MarkingBolt bolt = prepare("zip");
		for (String codec : new String[] { "gzip", "Deflate" }) {
			// The property is set per codec and cleared in finally, so the other tests run
			// uncompressed.
			System.setProperty("tracemessage.compression", codec);
			try {
				COMPRESSION_TYPE type = COMPRESSION_TYPE.getCompressionType(codec);
				emitted.clear();
				bolt.execute(tuple(CompressionUtils.compress(message("refund", "Lagos", 50), type)));
				// The bolt is expected to emit bytes compressed with the same codec it received.
				TraceMessage result = (TraceMessage) CompressionUtils.deCompress((byte[]) emitted.get("default"), type);
				assertEquals(true, result.getJsonData().get("processed"));
				assertTrue(result.getStampingData().contains("zip"));
			} finally {
				System.clearProperty("tracemessage.compression");
			}
		}
	}

	@Test
	public void zooKeeperChangesReachTheConfigMap() throws Exception {
		MarkingBolt bolt = prepare("live");
		ZooKeeper client = new ZooKeeper(System.getProperty("zk.hosts"), 10000, event -> {
		});
		try {
			// setData fails on a node that does not exist, so this relies on prepare having
			// created both nodes; version -1 matches any version.
			client.setData("/SCOPEVARIABLE/t1", "[{\"name\":\"rate\",\"scope\":\"Global\",\"value\":\"5\",\"dataType\":\"number\"}]".getBytes("UTF-8"), -1);
			client.setData("/BOLT/live", "{\"k\":\"new\"}".getBytes("UTF-8"), -1);
			// Updates arrive asynchronously through watches, so the test polls every 50 ms for up
			// to 10 s.
			long deadline = System.currentTimeMillis() + 10000;
			while (!"new".equals(bolt.getConfigMap().get("k")) && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertEquals("new", bolt.getConfigMap().get("k"));
			// Scope variables are expected to be keyed as scope.name, here Global.rate.
			assertTrue(((Map<?, ?>) bolt.getConfigMap().get("svMap")).containsKey("Global.rate"));
		} finally {
			client.close();
		}
	}
}
