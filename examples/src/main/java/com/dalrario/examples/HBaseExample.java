package com.dalrario.examples;

import com.dalrario.store.hbase.HBaseDAO;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Persists the records of a JSON file into HBase through HBaseDAO and prints the records that
 * failed. Each record goes to the table named by the expression {@code messageGroup + '_' +
 * region}, e.g. sales_eu. The message schemas come from the resource named by setting
 * {@code schema.file}; encrypted fields need setting {@code aes.key}.
 */
public class HBaseExample {

	/**
	 * @param args
	 *            the JSON file holding a list of records, and the HBase ZooKeeper port (default
	 *            2182)
	 * @throws IOException
	 *             when the file cannot be read
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: HBaseExample RECORDS.json [ZOOKEEPER_PORT]");
			System.exit(2);
		}
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("hbase.zookeeper.quorum", "localhost");
		config.put("hbase.zookeeper.property.clientPort", args.length > 1 ? args[1] : "2182");
		config.put("tableNameExpression", "messageGroup + '_' + region");

		List<Map<String, Object>> records = new ObjectMapper().readValue(new File(args[0]),
				new TypeReference<List<Map<String, Object>>>() {
				});

		ExampleDAO dao = new ExampleDAO(config);
		try {
			boolean running = dao.isRunning();
			System.out.println("HBase running: " + running);
			if (!running) {
				System.err.println("Start LocalHBase with ZooKeeper port "
						+ config.get("hbase.zookeeper.property.clientPort") + " first.");
				return;
			}
			List<Map<String, Object>> failed = dao.persist(records);
			System.out.println(records.size() + " records read, " + failed.size() + " failed:");
			for (Map<String, Object> record : failed) {
				System.out.println("  " + record);
			}
		} finally {
			dao.close();
		}
	}

	/** closeConnection() is protected: the host closes the DAO through its own subclass. */
	private static class ExampleDAO extends HBaseDAO {

		ExampleDAO(Map<String, Object> config) {
			super(config);
		}

		void close() {
			closeConnection();
		}
	}
}
