package co.kr.tortara.util;

/**
 * The process list under the names ClearZombieProcess and CrashTracker use.
 */
public class PS extends ProcessList {

	public int getLength() {
		return size();
	}

	public String[] getData(int index) {
		return getRow(index);
	}
}
