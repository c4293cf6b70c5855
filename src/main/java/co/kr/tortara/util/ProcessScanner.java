package co.kr.tortara.util;

import android.app.Application;

import java.util.Vector;

public final class ProcessScanner {

	static int counter = 0;
	
	/**
	 * 자신과 같은 프로세스 이름을 가진 다른 프로세스들의 pid를 찾음
	 * @param list 캡쳐된 프로세스 리스트
	 * @return
	 */
	public static Vector<Integer> findSameNameProcesses(ProcessList list,Application app){
		Vector<Integer> result = null;
		
		for(int i=0;i<list.size();i++){
			if(i==0) continue;
			String[] row = list.getRow(i);
			if(9<=row.length){
				int pid = Integer.valueOf(row[1]);
				String package_name = row[8];
				int myPid = android.os.Process.myPid();
				if(package_name.equals(app.getApplicationInfo().processName) && myPid!=pid){
					if(result==null){
						result = new Vector<Integer>();
					}
					result.add(pid);
				} else {
					continue;
				}
			} else {
				continue;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Ends the other processes running under this process's name (clones left behind by an
	 * earlier start); counter keeps how many were ended in all.
	 */
	public static void scan(){
		ProcessList list = new ProcessList();
		int myPid = android.os.Process.myPid();
		String myName = null;
		for(int i=1;i<list.size();i++){
			String[] row = list.getRow(i);
			if(9<=row.length && row[1].equals(Integer.toString(myPid))){
				myName = row[8];
			}
		}
		if(myName==null) return;
		for(int i=1;i<list.size();i++){
			String[] row = list.getRow(i);
			if(9<=row.length && row[8].equals(myName) && !row[1].equals(Integer.toString(myPid))){
				try {
					android.os.Process.killProcess(Integer.parseInt(row[1]));
					counter++;
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	public static void reserved(){
	}
	
	public static void reservedB(){
		
	}
	
	public static void reservedC(){
	}

}
