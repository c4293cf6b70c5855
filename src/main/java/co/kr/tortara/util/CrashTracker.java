/*
 * Most methods here have empty bodies, so calls to them have no effect. FindClonePS does the real
 * work: it walks ps rows from getData, skips row 0, and skips rows with fewer than nine fields. It
 * reads field 1 as a pid and field 8 as a name, and collects pids whose name equals this app's
 * process name but that differ from the current pid.
 */
package co.kr.tortara.util;

import android.app.Application;

import java.util.Vector;

public class CrashTracker {
	
	public  static void CheckTotalInfo(String TAG, Throwable e, Application app, boolean bPS) 
	{ 
	} 
	
	public  static void CheckSimpleInfo(String TAG, Throwable e, boolean bPS)
	{ 
	} 
	
	public  static void CheckCurrentState(String TAG, Throwable e, boolean bPS)
	{ 
	} 
	
	
	public static void CheckPS(PS ps){
	}
	
	static int mBrace = 0;
	public static void CheckInitialize(String TAG) 
	{
	}
	public static void CheckFinalize(String TAG) 
	{
	}
	
	public static void CheckHeap(String TAG) 
	{
	}
	
	public static void CheckClonePS(PS ps, Application app){
	}
	
	/**
	 * ps 목록에서 이 앱과 같은 프로세스 이름을 가진 다른 프로세스의 pid를 찾는다.
	 * 첫 줄(헤더)은 건너뛴다.
	 */
	public static Vector<Integer> FindClonePS(PS ps, Application app){
		Vector<Integer> dupls = null;
		 
		 for(int i=0;i<ps.getLength();++i){
			 if(i==0) continue;
			 
			 String [] datas = ps.getData(i);
			 
			 if(9>datas.length)
				 continue;
			 
			 // Integer.valueOf throws NumberFormatException if field 1 is not numeric. That
			 // exception is not caught here.
			 int pid = Integer.valueOf(datas[1]);
			 
			 String name = datas[8];
			 if(name.equals(app.getApplicationInfo().processName)){
				 if(android.os.Process.myPid()!=pid){
					 if(dupls==null)
						 dupls = new Vector<Integer>();
					 
					 dupls.add(Integer.valueOf(pid));
				 }
			 }
		 }
		 
		 // Returns null rather than an empty Vector when nothing matches, so callers must check
		 // for null.
		 return dupls;
	}
	
	public static void CheckMyPS(Application app) 
	{
	}
	
	public static void output(String msg){
	}
	 
}
