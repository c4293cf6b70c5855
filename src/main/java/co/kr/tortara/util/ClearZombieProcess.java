/*
 * Kills every other process whose pid CrashTracker.FindClonePS reports for this app's process
 * name, and returns how many pids it tried to kill. The result is zero when none are found.
 */
package co.kr.tortara.util;

import android.app.Application;

import java.util.Vector;

/**
 * 앱과 같은 프로세스 이름으로 실행 중인 다른(clone) 프로세스를 
 * 강제로 kill 함
 *
 */
public class ClearZombieProcess {
	
	public static int KillZombies(Application app){
		int cloneCnt = 0;
		
		PS ps = new PS();
		
		if(TapSonicLog.isDebugenabled())
			CrashTracker.CheckPS(ps);
		
		Vector<Integer> clones = CrashTracker.FindClonePS(ps, app);
		
		if(clones!=null){
			cloneCnt = clones.size();
		    for(int i=0;i<cloneCnt;++i){
		    	int cloneid = clones.get(i);
		    	
		    	android.os.Process.killProcess(cloneid);
		    }
		}
		return cloneCnt;
	}
	

}
