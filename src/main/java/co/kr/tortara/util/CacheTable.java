package co.kr.tortara.util;

import java.util.Hashtable;

public final class CacheTable {

	/**
	 * 서버 url에 대응하는 레코드를 반환한다.
	 * 
	 * @param url
	 * @return 레코드. 존재하지 않는다면 null
	 */
	public static CacheRecord getRecord(String url) {
		return byUrl.get(url);
	}

	/**
	 * 
	 * @param url
	 * @param path
	 * @return 기존에 존재하지 않았던 항목이었으면 true
	 */
	public static boolean addRecord(String url, String path) {
		if(!isPathAvailable(path)) return false;

		if (getRecord(url) == null) {
			CacheRecord rec = new CacheRecord(url, path);
			byUrl.put(url, rec);
			byPath.put(path, rec);
			return true;
		} else {
			
			return false;
		}

	}
	
	/**
	 * 해당 경로가 등록되려는 경로로 사용 가능한지를 판단한다.
	 * @param path
	 * @return
	 */
	public static boolean isPathAvailable(String path){
		if(byPath.get(path)==null) return true;
		else return false;
	}

	public static boolean removeRecord(String url) {
		CacheRecord rec = byUrl.remove(url);
		if(rec==null) return false;
		byPath.remove(rec.path);
		return true;
	}

	static Hashtable<String, CacheRecord> byUrl = new Hashtable<String, CacheRecord>();
	static Hashtable<String, CacheRecord> byPath = new Hashtable<String, CacheRecord>();
	

	public static final class CacheRecord {
		public String url;
		public String path;

		private CacheRecord(String url, String path) {
			this.url = url;
			this.path = path;
		}
	}
}
