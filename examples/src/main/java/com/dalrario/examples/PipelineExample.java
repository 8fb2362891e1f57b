package com.dalrario.examples;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.BasicOutputCollector;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.topology.base.BaseBasicBolt;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.exception.GenericException;
import com.dalrario.commons.util.CompressionUtils;
import com.dalrario.commons.util.CompressionUtils.COMPRESSION_TYPE;
import com.dalrario.core.model.TraceMessage;
import com.dalrario.core.storm.model.FilterCriteriaInfo;
import com.dalrario.core.storm.model.StreamIdInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Runs a pipeline on Storm's LocalCluster: a spout reads the JSON lines of a file into trace
 * messages, over and over; ExampleBolt (component "enricher") adds a customer's tier looked up in
 * Elasticsearch and a priority to each, and emits it on its streams; a printing bolt prints what
 * each stream got. Usage: {@code PipelineExample MESSAGES.jsonl ES_HOST:PORT [SECONDS [TOPOLOGY]]}.
 */
public class PipelineExample {

	private static final String TENANT = "tenant1";

	/**
	 * @param args
	 *            the messages file, the Elasticsearch hosts, how long to run (default 30 s) and
	 *            the topology name (default PipelineExample)
	 * @throws Exception
	 *             when the topology cannot be submitted
	 */
	public static void main(String[] args) throws Exception {
		int seconds = args.length > 2 ? Integer.parseInt(args[2]) : 30;
		String topologyName = args.length > 3 ? args[3] : "PipelineExample";
		LocalCluster cluster = new LocalCluster();
		cluster.submitTopology(topologyName, new Config(), buildTopology(args[0], args[1]).createTopology());
		Utils.sleep(seconds * 1000L);
		cluster.killTopology(topologyName);
		cluster.shutdown();
		System.exit(0);
	}

	/**
	 * Sets the bolt up as the topology builder of the platform would.
	 * 
	 * @param messagesFile
	 *            the JSON lines file
	 * @param esHosts
	 *            host:port of Elasticsearch
	 * @return the builder with spout "reader", bolt "enricher" and bolt "printer"
	 */
	public static TopologyBuilder buildTopology(String messagesFile, String esHosts) {
		Map<String, Object> configMap = new HashMap<String, Object>();
		configMap.put("expfldlst", "customerTier,priority");
		configMap.put("customerTier", "$lookupCustomer('{\"query\":{\"term\":{\"id\":\"' + order.customer + '\"}}}')[0].tier");
		configMap.put("priority", "order.amount >= 100 ? 'high' : 'normal'");
		configMap.put("mvelfnclist", "[{\"funcName\":\"lookupCustomer\",\"arguments\":\"query\",\"className\":\"com.dalrario.udf.impl.LookupElasticSearch\","
				+ "\"hosts\":\"" + esHosts + "\",\"clusterName\":\"dalrario\",\"indexname\":\"customers\",\"indextype\":\"customer\"}]");
		configMap.put("tick.freq.secs", "10");
		Map<String, Object> errorConfigMap = new HashMap<String, Object>();
		errorConfigMap.put("isErrorHandlingRequired", "true");
		errorConfigMap.put("expiration", "600000");

		ExampleBolt bolt = new ExampleBolt();
		bolt.setTenantId(TENANT);
		bolt.setConfigMap(configMap);
		bolt.setErrorConfigMap(errorConfigMap);
		bolt.setEmitStreamIds(Arrays.asList(stream("defaultStream", null),
				stream("lisbonOrders", new FilterCriteriaInfo("order", "<regex>city:Lis.*</regex> && amount >= 100", false)),
				stream("smallOrders", new FilterCriteriaInfo("order", "amount >= 100", true)),
				stream("saxErrorStream", null)));

		TopologyBuilder builder = new TopologyBuilder();
		builder.setSpout("reader", new JsonLineSpout(messagesFile));
		builder.setBolt("enricher", bolt).shuffleGrouping("reader");
		builder.setBolt("printer", new PrintBolt()).shuffleGrouping("enricher").shuffleGrouping("enricher", "lisbonOrders")
				.shuffleGrouping("enricher", "smallOrders").shuffleGrouping("enricher", "saxErrorStream");
		return builder;
	}

	private static StreamIdInfo stream(String streamId, FilterCriteriaInfo criterion) {
		StreamIdInfo info = new StreamIdInfo();
		info.setEmitStreamId(streamId);
		info.setOutputFields(Arrays.asList("tracemessage"));
		info.setComponentId("printer");
		info.setApplyFilter(criterion != null);
		info.setFilterCriteria(criterion == null ? Collections.<FilterCriteriaInfo> emptyList() : Arrays.asList(criterion));
		return info;
	}

	private static COMPRESSION_TYPE compression() {
		return COMPRESSION_TYPE.getCompressionType(ConfigReader.getConfigurations().getConfiguration("tracemessage.compression"));
	}

	/**
	 * Emits the file's lines as trace messages on field tracemessage, one every 500 ms, starting
	 * again at the end; compressed when setting tracemessage.compression names a codec.
	 */
	public static class JsonLineSpout extends BaseRichSpout {
		private static final long serialVersionUID = 8000452409735716045L;
		private final String messagesFile;
		private transient List<String> lines;
		private transient SpoutOutputCollector collector;
		private int next;

		/**
		 * @param messagesFile
		 *            the JSON lines file
		 */
		public JsonLineSpout(String messagesFile) {
			this.messagesFile = messagesFile;
		}

		@Override
		public void open(@SuppressWarnings("rawtypes") Map conf, TopologyContext context, SpoutOutputCollector collector) {
			this.collector = collector;
			try {
				lines = Files.readAllLines(Paths.get(messagesFile), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new GenericException("Unable to read " + messagesFile, e);
			}
		}

		@Override
		public void nextTuple() {
			Utils.sleep(500);
			TraceMessage traceMessage = new TraceMessage();
			traceMessage.setJsonData((JSONObject) JSONValue.parse(lines.get(next++ % lines.size())));
			try {
				collector.emit(new Values(compression() == null ? traceMessage : CompressionUtils.compress(traceMessage, compression())));
			} catch (Exception e) {
				throw new GenericException("Unable to compress the message", e);
			}
		}

		@Override
		public void declareOutputFields(OutputFieldsDeclarer declarer) {
			declarer.declare(new Fields("tracemessage"));
		}
	}

	/**
	 * Prints the stream and the message of each tuple (an error message without its stack trace).
	 */
	public static class PrintBolt extends BaseBasicBolt {
		private static final long serialVersionUID = -5185328905618322001L;

		@Override
		public void execute(Tuple tuple, BasicOutputCollector collector) {
			Object value = tuple.getValueByField("tracemessage");
			try {
				TraceMessage traceMessage = (TraceMessage) (value instanceof byte[] ? CompressionUtils.deCompress((byte[]) value, compression()) : value);
				JSONObject shown = new JSONObject(traceMessage.getJsonData());
				shown.remove("stackTrace");
				System.out.println(tuple.getSourceStreamId() + " <- " + shown.toJSONString() + " stamped " + traceMessage.getStampingData());
			} catch (Exception e) {
				throw new GenericException("Unable to read the message", e);
			}
		}

		@Override
		public void declareOutputFields(OutputFieldsDeclarer declarer) {
			// Prints only.
		}
	}
}
