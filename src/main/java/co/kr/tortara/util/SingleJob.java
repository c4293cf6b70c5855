/*
 * Tracks which named job each worker holds through two static tables kept in step: jobs by name,
 * and the same Work objects by worker. A worker can hold one job and a job name one worker at a
 * time. Removing from either side removes from both. Hashtable rejects null names with
 * NullPointerException.
 */
package co.kr.tortara.util;

import java.util.Hashtable;

public class SingleJob {
	
	static Hashtable<String, Work> mJobTable = new Hashtable<String, Work>();
	static Hashtable<String, Work> mWorkerTable = new Hashtable<String, Work>();
	
	public static class Work {
		
		public String mJobName;
		public String mWorker;
		
		private Work( String jobName, String worker ) {
		
			mJobName = jobName;
			mWorker = worker;
		}
	}
	
	public static boolean addJob( String jobName, String worker ) {
		
		// Refuses when the worker already holds a job or the job name is taken, and nothing is
		// stored in that case.
		if ( !getWorkerIdle( worker ) ) {
			return false;
		}
		
		if ( getJob( jobName ) != null ) {
			return false;
		}
		
		Work work = new Work( jobName, worker );
		
		mJobTable.put( jobName, work );
		mWorkerTable.put( worker, work );
		
		return true;
	}
	
	public static boolean removeJob( String jobName ) {
		
		Work job = null;
		
		if ( ( job = mJobTable.remove( jobName ) ) == null ) {
			return false;
		}
		
		mWorkerTable.remove( job.mWorker );
		
		return true;
	}
	
	public static boolean dissmissWorker( String worker ) {
		
		Work work = null;
		
		if ( ( work = mWorkerTable.remove( worker ) ) == null ) {
			return false;
		}
		
		mJobTable.remove( work.mJobName );
		
		return true;
	}
	
	public static void clear() {
		
		mJobTable.clear();
		mWorkerTable.clear();
	}
	
	public static Work getJob( String jobName ) {
		
		return mJobTable.get( jobName );
	}
	
	public static int getJobCount() {
		
		return mJobTable.size();
	}
	
	public static boolean getWorkerIdle( String worker ) {
		
		return mWorkerTable.get( worker ) == null;
	}
}
