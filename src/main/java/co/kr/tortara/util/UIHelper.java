/*
 * Inserts a comma every three digits counting from the right: 1234567 gives 1,234,567 and -123456
 * gives -123,456.
 */
package co.kr.tortara.util;

public class UIHelper {
	public static String setComma(String szNum) {
		String szTmp = "";
		String szResult = "";
		char ch;
		int iLen;
		int n;
		int m;

		m = 0;
		iLen = szNum.length();
		for (n = iLen - 1; n >= 0; n--) {
			m++;
			ch = szNum.charAt(n);
			if( m%3 == 0 )
			{
				szTmp += ch;
				// No comma goes before the first digit, after a leading minus, or at the far
				// right.
				if(  ( n==1 && '-' == szNum.charAt(0) ) || n == 0 || n == szNum.length()-1 )
					;
				else
					szTmp  += ",";
			}
			else
				szTmp += ch;
		}
		for (m = szTmp.length() - 1; m >= 0; m--) {
			szResult += szTmp.charAt(m);
		}
		return szResult;
	}
}
