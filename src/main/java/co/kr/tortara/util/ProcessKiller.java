/*
 * Kills every other process that shares this application's process name in a captured process
 * list, and returns how many were targeted (0 when none match).
 */
package co.kr.tortara.util;

import android.app.Application;

import java.util.Vector;

public final class ProcessKiller {

	public static int killOtherProcesses(Application application) {
		Vector<Integer> list = ProcessScanner.findSameNameProcesses(
				new ProcessList(), application);
		
		int size = 0;
		if(list!=null){
			size = list.size();
			
			for(int i=0;i<size;i++){
				android.os.Process.killProcess(list.get(i));
			}
			
		}
		
		return size;
	}
}
