// Stand-in for the game platform's client library (com.brareno.core): the format rules of member attributes.
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

public final class MemberValidator {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private MemberValidator() {
	}

	/**
	 * E-mail: name@domain.tld. Nickname: 2 to 12 characters, no spaces. Password: 6 to 16
	 * characters, no spaces.
	 */
	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
		if (value == null) {
			return false;
		}
		switch (attr) {
		case EMAIL:
			return value.length() <= 64 && EMAIL.matcher(value).matches();
		case NICKNAME:
			return value.length() >= 2 && value.length() <= 12 && !value.matches(".*\\s.*");
		case PASSWORD:
			return value.length() >= 6 && value.length() <= 16 && !value.matches(".*\\s.*");
		default:
			return false;
		}
	}
}
