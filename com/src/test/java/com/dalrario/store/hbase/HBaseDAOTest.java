/*
 * Tests that HBaseDAO writes record maps into per-region tables on a shared in-process HBase mini
 * cluster, creating a table on first use and adding a column family the table lacks. The DAO's
 * schema file and AES key come from system properties. Rows are read back through the cluster's
 * own connection to check the stored int quantity, the long timestamp and the AES-encrypted card.
 * Failed records come back from persist with their rowId and a message, while a record without
 * tenantId is left out of that list.
 */
package com.dalrario.store.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HBase persistence on an in-process mini cluster; records go to table "sales_" + their region.
 */
public class HBaseDAOTest {

	private static final String KEY = "0123456789abcdef";

	private static final byte[] D = Bytes.toBytes("d");

	private static final byte[] S = Bytes.toBytes("s");

	/**
	 * One cluster serves every test, so a table made by one test is still there for the others.
	 */
	private static final HBaseTestingUtility HBASE = new HBaseTestingUtility();

	private static HBaseDAO dao;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("schema.file", "hbase-test-schema.json");
		// The same key decrypts the card column below; the second test shows that persist reads
		// this property again at each call.
		System.setProperty("aes.key", KEY);
		HBASE.startMiniCluster();
		Map<String, Object> conf = new HashMap<String, Object>();
		conf.put("hbase.zookeeper.quorum", "localhost");
		// The ZooKeeper client port is only known once the mini cluster is up, so the DAO conf is
		// built after startup.
		conf.put("hbase.zookeeper.property.clientPort", HBASE.getZkCluster().getClientPort());
		conf.put("tableNameExpression", "messageGroup + '_' + r");
		dao = new HBaseDAO(conf);
	}

	@AfterClass
	public static void stop() throws Exception {
		dao.closeConnection();
		HBASE.shutdownMiniCluster();
	}

	private static Map<String, Object> record(String id, String region, Object qty, Object time) {
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("tenantId", "t1");
		record.put("saxMessageType", "ORDER");
		record.put("id", id);
		record.put("region", region);
		record.put("qty", qty);
		record.put("card", "4111");
		record.put("time", time);
		return record;
	}

	private static Result row(String table, String id) throws Exception {
		return HBASE.getConnection().getTable(TableName.valueOf(table)).get(new Get(Bytes.toBytes(id)));
	}

	@Test
	public void persistsIntoTableCreatedOnFirstUse() throws Exception {
		// Region "A" lands in table sales_a, and time is given once as a formatted string and once
		// as epoch millis.
		assertTrue(dao.persist(Arrays.asList(record("o1", "A", 7, "2024-03-01 10:15:00"),
				record("o2", "A", 8, 1700000000000L))).isEmpty());

		Result o1 = row("sales_a", "o1");
		assertEquals("o1", Bytes.toString(o1.getValue(D, Bytes.toBytes("id"))));
		assertEquals(7, Bytes.toInt(o1.getValue(D, Bytes.toBytes("q"))));
		// The expected millis come from the same pattern, parsed in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-01 10:15:00").getTime(),
				Bytes.toLong(o1.getValue(D, Bytes.toBytes("ts"))));
		assertEquals(1700000000000L, Bytes.toLong(row("sales_a", "o2").getValue(D, Bytes.toBytes("ts"))));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		assertEquals("4111", Bytes.toString(aes.doFinal(o1.getValue(S, Bytes.toBytes("c")))));
	}

	@Test
	public void returnsRecordsThatFailAndDropsThoseWithoutTenant() {
		Map<String, Object> noTenant = record("o5", "a", 1, 1L);
		noTenant.remove("tenantId");
		List<Map<String, Object>> failed = dao.persist(Arrays.asList(record("o3", "a", 1, "yesterday"),
				record("o4", "a", "many", 1L), noTenant));
		// Without the key, encryption fails, so o6 comes back as failed; the finally puts the key
		// back for later tests and for stop.
		System.clearProperty("aes.key");
		try {
			failed.addAll(dao.persist(Arrays.asList(record("o6", "a", 1, 1L))));
		} finally {
			System.setProperty("aes.key", KEY);
		}
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> record : failed) {
			rows.add(record.get("rowId") + ": " + record.get("message"));
		}
		// Three failures are expected in order: o3 (bad time), o4 (non-numeric qty) and o6 (no
		// key), while o5, which has no tenantId, is not among them.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("o3: Record can't persist, error occurred while parsing timestamp"));
		assertTrue(rows.get(1), rows.get(1).startsWith("o4: Record can't persist, error occurred while parsing;"));
		assertTrue(rows.get(2), rows.get(2).startsWith("o6: Record can't persist, error occurred while encrypting"));
	}

	@Test
	public void addsMissingFamily() throws Exception {
		// The table already exists with family d only, so persist has to add family s before it
		// can write column c.
		HBASE.createTable(TableName.valueOf("sales_b"), D);
		assertTrue(dao.persist(Arrays.asList(record("o7", "b", 1, 1L))).isEmpty());
		assertNotNull(row("sales_b", "o7").getValue(S, Bytes.toBytes("c")));
	}
}
