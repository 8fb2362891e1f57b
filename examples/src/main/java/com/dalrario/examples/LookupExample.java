package com.dalrario.examples;

import com.dalrario.udf.impl.LookupElasticSearch;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONValue;

/**
 * Looks documents up through LookupElasticSearch and prints each returned source.
 * Usage: {@code LookupExample HOST:PORT INDEX TYPE QUERY}, e.g.
 * {@code LookupExample localhost:9200 customers customer '{"query":{"term":{"city":"Lisbon"}}}'};
 * an empty INDEX searches every index, an empty TYPE every type.
 */
public class LookupExample {

	/**
	 * @param args
	 *            the hosts, the index name, the index type and the query JSON
	 * @throws Exception
	 *             when the lookup fails
	 */
	public static void main(String[] args) throws Exception {
		Map<String, Object> conf = new HashMap<String, Object>();
		conf.put("hosts", args[0]);
		conf.put("clusterName", "dalrario");
		conf.put("indexname", args[1]);
		conf.put("indextype", args[2]);
		LookupElasticSearch lookup = new LookupElasticSearch();
		lookup.init(conf);
		try {
			Object[] sources = (Object[]) lookup.execute(args[3]);
			System.out.println(sources.length + " document(s) found");
			for (Object source : sources) {
				System.out.println(JSONValue.toJSONString(source));
			}
		} finally {
			lookup.cleanup();
		}
	}
}
