package co.kr.tortara.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The device's process list as "ps" prints it, taken when constructed: row 0 is the header, and
 * each row is split at runs of blanks (on Android column 1 is the pid, column 8 the name). If
 * "ps" cannot be run the list is empty.
 */
public class ProcessList {

	private final ArrayList<String[]> rows = new ArrayList<String[]>();

	public ProcessList() {
		try {
			Process ps = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					rows.add(line.trim().split("\\s+"));
				}
			} finally {
				reader.close();
				ps.destroy();
			}
		} catch (Exception e) {
			rows.clear();
		}
	}

	public int size() {
		return rows.size();
	}

	public String[] getRow(int index) {
		return rows.get(index);
	}
}
