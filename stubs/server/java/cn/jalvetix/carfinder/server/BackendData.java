/*
 * Part of the backend replacement (stubs/server): the data set of backend-data.txt, one record
 * per line and tab-separated fields, grouped by record name.
 */
package cn.jalvetix.carfinder.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BackendData {
	private final Map<String, List<String[]>> records = new LinkedHashMap<String, List<String[]>>();

	BackendData(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t");
			List<String[]> list = records.get(fields[0]);
			if (list == null) {
				list = new ArrayList<String[]>();
				records.put(fields[0], list);
			}
			list.add(fields);
		}
		reader.close();
	}

	/** Every record of that name, in file order; field 0 is the name. */
	List<String[]> all(String name) {
		List<String[]> list = records.get(name);
		return list == null ? new ArrayList<String[]>() : list;
	}

	/** The records of that name whose field has the value. */
	List<String[]> where(String name, int field, String value) {
		List<String[]> result = new ArrayList<String[]>();
		for (String[] r : all(name)) {
			if (r[field].equals(value)) {
				result.add(r);
			}
		}
		return result;
	}

	/** The first record of that name whose field has the value, or null. */
	String[] find(String name, int field, String value) {
		List<String[]> list = where(name, field, value);
		return list.isEmpty() ? null : list.get(0);
	}

	String version(String what) {
		return find("version", 1, what)[2];
	}
}
