/*
 * Inserts a comma before every third digit counted from the right of a numeric string. A comma
 * that would follow a leading minus sign is skipped.
 */
package co.kr.tortara.util;

public final class NumberFormatter {

	public static String formatWithCommas(String data) {
		String temp = "";
		String temp2 = "";
		int count = 0;

		for (int cs = data.length() - 1; cs >= 0; cs--) {
			count++;
			char input = data.charAt(cs);

			// Trace: "1234567" builds "765,432,1" backwards and is reversed to "1,234,567"; "-123"
			// stays "-123".
			if ((count % 3) == 0) {
				temp += input;
				if ((!((cs == 1) && ('-' == data.charAt(0)))) && (cs != 0)
						&& (cs != (data.length() - 1))) {
					temp += ",";
				}
			} else {
				temp += input;
			}
		}

		for (int i = temp.length() - 1; i >= 0; i--) {
			temp2 += temp.charAt(i);
		}
		return temp2;
	}
}
