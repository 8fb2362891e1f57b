/*
 * Runs the pipeline topology on a LocalCluster against an in-process ZooKeeper and an EsStandIn,
 * then reads what it prints. The test points the topology at these servers through system
 * properties and ports chosen at start, and captures standard output in a buffer. It polls that
 * buffer with check() until every stream shows its expected orders, giving up after 60 seconds.
 * The finally block shuts down the cluster before the servers it uses, restores standard output,
 * deletes the error queue and clears the error settings.
 */
package com.dalrario.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backtype.storm.Config;
import backtype.storm.LocalCluster;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.stubs.EsStandIn;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Test;

/** The pipeline example's topology on Storm's LocalCluster, as README runs it with error logging on. */
public class PipelineExampleTest {

	/**
	 * Group 1 is the stream name and group 2 the order id, both from one line, since . stops at a
	 * newline; e.g. default <- {"id":"O2",...} stamped [enricher...] gives default and O2.
	 */
	private static final Pattern PRINTED = Pattern.compile("(\\w+) <- .*\"id\":\"(O\\d)\".*stamped \\[enricher");

	@Test
	public void eachStreamGetsItsMessagesAndTheFailingOneIsLogged() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		// Port 0 takes a free port, read back for zk.hosts; 50 caps client connections.
		ServerCnxnFactory zk = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 0), 50);
		zk.startup(new ZooKeeperServer(dir, dir, 2000));
		System.setProperty("zk.hosts", "localhost:" + zk.getLocalPort());
		System.setProperty("error.logging.enabled", "true");
		// A fresh queue name per run keeps runs from reading each other's errors; the queue is
		// deleted at the end.
		String queue = "sax.error.test." + UUID.randomUUID();
		System.setProperty("error.queue.name", queue);
		HttpServer es = EsStandIn.start(0, (JSONObject) JSONValue.parse(new FileReader("src/main/resources/es-documents.json")));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush makes each printed line visible to check() at once.
		System.setOut(new PrintStream(printed, true));
		LocalCluster cluster = new LocalCluster();
		try {
			cluster.submitTopology("PipelineExample", new Config(), PipelineExample.buildTopology("src/main/resources/pipeline-messages.jsonl",
					"localhost:" + es.getAddress().getPort()).createTopology());
			// A failed check is retried every 200 ms; after the deadline its last AssertionError
			// is thrown.
			for (long deadline = System.currentTimeMillis() + 60000;; Thread.sleep(200)) {
				try {
					check(printed.toString());
					break;
				} catch (AssertionError notYet) {
					if (System.currentTimeMillis() > deadline) {
						throw notYet;
					}
				}
			}
		} finally {
			cluster.shutdown();
			System.setOut(stdout);
			es.stop(0);
			zk.shutdown();
			ConnectionFactory factory = new ConnectionFactory();
			factory.setUri(ConfigReader.getConfigurations().getConfiguration("error.queue.uri"));
			Channel rabbit = factory.newConnection().createChannel();
			rabbit.queueDelete(queue);
			rabbit.getConnection().close();
			System.clearProperty("error.logging.enabled");
			System.clearProperty("error.queue.name");
		}
	}

	/** What the streams and the error log must have printed. */
	private static void check(String printed) {
		Map<String, Set<String>> seen = new HashMap<String, Set<String>>();
		Matcher line = PRINTED.matcher(printed);
		while (line.find()) {
			// Sets drop repeated ids, so one message printed twice still equals the expected set.
			seen.computeIfAbsent(line.group(1), stream -> new TreeSet<String>()).add(line.group(2));
		}
		// A stream that printed nothing yet gives null here and fails, so the loop waits.
		assertEquals(new TreeSet<>(Arrays.asList("O1", "O2", "O3")), seen.get("default"));
		assertEquals(Collections.singleton("O1"), seen.get("lisbonOrders"));
		assertEquals(new TreeSet<>(Arrays.asList("O2", "O3")), seen.get("smallOrders"));
		assertTrue(Pattern.compile("lisbonOrders <- [^\n]*\"customerTier\":\"gold\"").matcher(printed).find());
		assertTrue(Pattern.compile("saxErrorStream <- [^\n]*\"rawData\":\"O4;C1;7;300\"").matcher(printed).find());
		assertTrue(Pattern.compile("Exception in processing for data: [^\n]*\"city\":7").matcher(printed).find());
	}
}
