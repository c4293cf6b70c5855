package co.kr.tortara.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared file helper; the App and SD variants prefix their argument with the folder paths set in
 * InitSetting.
 */
public class FileUtil
{
	// instance 변수
	public static FileUtil fileUtil = null;	// 메니져에 접근하기 위한 변수
	/**
	 * Both paths stay empty until InitSetting runs, so the App and SD variants then pass the name
	 * through unchanged as a relative path.
	 */
	private String	szAppPath = "";			// 어플 폴더 절대 경로
	private String	szSDPath = "";			// SD카드 폴더 절대 경로

	private BitmapFactory.Options mBitmapOption;

	public FileUtil()
	{
		// Every bitmap decode in this class reuses these same options.
		mBitmapOption = new BitmapFactory.Options();
		mBitmapOption.inPurgeable = true;
	}

	/**
	 * FileUtil instance 반환
	 * @return
	 */
	public static FileUtil getInstance() {

		// Created on the first call; later calls return that same instance.
		if(null == fileUtil) {
			fileUtil = new FileUtil();
		}
		return fileUtil;
	}

	/**
	 * The first asset overwrites szFile and every later one is appended, so the result is all
	 * assets joined in list order. An empty list returns false, and the first failing asset stops
	 * the loop.
	 */
	public boolean AssetToAppFile(Application application, ArrayList<String> szAssetList, String szFile) {

		boolean bResult = false;

		if (szAssetList.size() >= 1) {

			for (int count = 0; count < szAssetList.size(); count++) {

				if (!AssetToFile(application, szAssetList.get(count), szAppPath + szFile, count != 0 ? true : false)) {

					return bResult;
				}
			}
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Asset 데이터를 App 파일로 만듬
	 * @param szAsset 파일 경로
	 * @param szFile 파일 경로
	 */
	public boolean AssetToAppFile(Application application, String szAsset, String szFile) {
		
		return AssetToFile(application, szAsset, szAppPath + szFile, false);
	}
	
	/**
	 * Asset 데이터를 App 파일로 만듬
	 * @param szAsset 파일 경로
	 * @param szFile 파일 경로
	 * @param bAppend 덧붙이기 모드
	 */
	public boolean AssetToFile(Application application, String szAsset, String szFile, boolean bAppend) {
		
		boolean bResult = false;
		
		try {
			
			// Without append, an existing file must be deleted first; if that delete fails,
			// nothing is written and false is returned.
			if (bAppend || DeleteFile(szFile)) {

				AssetManager asset = application.getResources().getAssets();
				InputStream is = asset.open(szAsset);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream (szFile, bAppend);
				}
				catch(IOException ex) {
					is.close();
					throw ex;
				}

				try {
					byte[] buf = new byte[2048];

					while(true) {
						int i = is.read(buf);
						if(-1 == i) {
							break;
						}
						fos.write(buf, 0, i);
					}
					bResult = true;
				}
				catch(IOException ex) {
					if(fos != null) {
						fos.close();
						fos = null;
					}
					DeleteFile(szFile);
				}
				finally {
					if(is != null) is.close();
					if(fos != null) fos.close();
				}
			}
		}
		catch(Exception ex) {

			DeleteFile(szFile);
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Asset 압축데이터를 App 파일로 만듬
	 * @param szAsset 파일 경로
	 * @param szPath 압축 풀 폴더 경로
	 */
	public boolean AssetZipAppExtend(Application application, String szAssert, String szPath) {
		
		return AssetZipExtend(application, szAssert, szAppPath + szPath);
	}
	
	/**
	 * Asset 압축데이터를 App 파일로 만듬
	 * @param szAsset 파일 경로
	 * @param szPath 압축 풀 폴더 경로
	 */
	public boolean AssetZipExtend(Application application, String szAssert, String szPath) {
		
		boolean bResult = false;
		InputStream is = null;
		
		try {
			
			// Entries are written directly under szPath, so the folder must exist before the first
			// one.
			CreatePath(szPath);
			
			is = application.getAssets().open(szAssert);
			ZipInputStream zip = new ZipInputStream(is);
			
			try {
				ZipEntry ze = null;

				while ((ze = zip.getNextEntry()) != null) {

					String path = szPath + File.separator + ze.getName();

					// Entries whose canonical path would leave szPath, such as names with "..",
					// are skipped rather than written.
					if (!isInsidePath(szPath + File.separator, path)) {

						zip.closeEntry();
						continue;
					}

					if (ze.isDirectory()) {

						// Parent folders come only from szPath or from directory entries met
						// earlier in the archive.
						CreatePath(path);
					}
					else {

						FileOutputStream fos = new FileOutputStream(path);
						int c;
						byte[] bytes = new byte[1024];

						try {
							while((c=zip.read(bytes)) != -1) {

								fos.write(bytes,0,c);
							}
						}
						finally {
							fos.close();
						}
						zip.closeEntry();
					}
				}
				// Files extracted before a failure stay on disk even though false is returned.
				bResult = true;
			}
			catch(IOException ex) {

			}
			finally {
				
				if(is != null) is.close();
			}
		}
		catch(Exception ex) {
			
		}
		return bResult;
	}
	
	public ArrayList<String> Base64Decode(String szData) {

		ArrayList<String> szArryList = null;
		
		try {

			byte[] base64Byte = Base64.decode(szData);
			int length = base64Byte.length;

			Inflater decompresser = new Inflater();
			decompresser.setInput(base64Byte, 0, length);
			// At most 131072 inflated bytes are read; anything beyond is not decoded.
			byte[] result = new byte[131072];
			int resultLength = decompresser.inflate(result);
			decompresser.end();

			// 압축 해제된 데이터를 4등분하여 리스트로 반환한다. 마지막 항목은 </root> 까지 자른다.
			szArryList = new ArrayList<String>();

			// The text is decoded whole and cut by characters, so no piece splits a multibyte
			// character. Example: 100 characters give pieces starting at 0, 25, 50 and 75, each 25
			// characters long. Any remainder of the division falls into the last piece.
			String text = new String(result, 0, resultLength, "UTF-8");
			int quarter = text.length() / 4;
			szArryList.add(text.substring(0, quarter));
			szArryList.add(text.substring(quarter, quarter * 2));
			szArryList.add(text.substring(quarter * 2, quarter * 3));
			// The last piece is cut just after the final "</root>", which is 7 characters long, so
			// whatever follows it is dropped.
			szArryList.add(text.substring(quarter * 3).substring(0, text.substring(quarter * 3).lastIndexOf("</root>") + 7));
		} catch (Exception e) {

		}
		return szArryList;
	}
	
	public String Base64Encode(String szData) {

		String szResult = null;
		
		try {

			// Encodes with the platform default charset; returns null on failure.
			szResult = Base64.encodeBytes(szData.getBytes());
		}
		catch(Exception ex) {
			
		}
		return szResult;
	}
	
	/**
	 * App 폴더 파일에서 비트맵 로드
	 * @param filename 파일명
	 * @return
	 */
	public Bitmap BitmapLoadFromAppFile(String filename) {
		return BitmapLoadFromFile(szAppPath + filename);
	}

	/**
	 * 파일에서 비트맵 로드
	 * @param filename 파일명
	 * @return
	 */
	public Bitmap BitmapLoadFromFile(String filename) {

		Bitmap bitmap = null;

		try {
			// Returns null when the file is missing or cannot be decoded.
			bitmap = BitmapFactory.decodeFile(filename, mBitmapOption);
		}
		catch(Exception ex) {

		}
		return bitmap;
	}
	
	public Bitmap BitmapLoadFromResource(Application application, int id) {

		Bitmap bitmap = null;

		try {
			InputStream is = application.getResources().openRawResource(id);
			try {
				bitmap = BitmapFactory.decodeStream(is, null, mBitmapOption);
			}
			finally {
				is.close();
			}
		}
		catch(Exception ex) {

		}
		return bitmap;
	}

	public Bitmap BitmapLoadFromUri(Application application, Uri uri) {
		Bitmap bitmap = null;

		try {
			InputStream is = application.getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(is, null, mBitmapOption);
			}
			finally {
				if(is != null) is.close();
			}
		}
		catch(Exception ex) {

		}
		return bitmap;
	}

	public Bitmap BitmapLoadFromURL(String szURL) {
		Bitmap bitmap = null;

		try {
			URL url = new URL(szURL);
			URLConnection conn = url.openConnection();
			InputStream is = null;
			try {
				is = (InputStream)conn.getContent();
				bitmap = BitmapFactory.decodeStream(is, null, mBitmapOption);
			}
			finally {
				if(is != null) is.close();
				if(conn instanceof HttpURLConnection) ((HttpURLConnection)conn).disconnect();
			}
		}
		catch(Exception ex) {

		}
		return bitmap;
	}


	/**
	 * Example: " 0xFF " gives 255. Every "0x" is removed, not only a leading one. -1 is returned
	 * on failure, and the same value also comes from the input "-1".
	 */
	public long ConvertToDecimalFromHex(String szHex) {

		long deCimal = -1;

		try {

			String szVerify = szHex.trim().replace("0x", "");
			deCimal = Long.parseLong(szVerify, 16);
		}
        catch (Exception e) {
		}
		return deCimal;
	}

	/**
	 * 대상 경로가 기준 폴더 내부인지 여부
	 * @param szBase 기준 폴더 경로
	 * @param szTarget 대상 경로
	 * @return 내부 여부
	 */
	private boolean isInsidePath(String szBase, String szTarget) throws IOException {

		// Canonical paths resolve ".." and symbolic links before the two paths are compared.
		String base = new File(szBase).getCanonicalPath();
		String target = new File(szTarget).getCanonicalPath();

		// The trailing separator keeps a sibling such as "/data/app2" from counting as inside
		// "/data/app".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		// A target equal to the base folder itself also counts as inside.
		return target.startsWith(base) || (target + File.separator).equals(base);
	}

	/**
	 * dirlist 배열리스트를 리스트러 변환 반환
	 * @param FileArray 배열
	 * @return
	 */
	private ArrayList<String> convFileArrytoList(File[] FileArray) {

		// listFiles gives null when the path is not a readable folder, and that null is passed on.
		if(null == FileArray)
			return null;

		ArrayList<String> fileList = new ArrayList<String>();

		for(File rFile : FileArray) {

			fileList.add(rFile.getName());
		}
		return fileList;
	}

	/**
	 * 파일 복사
	 * @param szSource 원본
	 * @param szTarget 대상
	 * @return 결과
	 */
	public boolean CopyFile(String szSource, String szTarget) {

		boolean bResult = false;
		
		try {
			
			// When the source exists, the target is opened directly, which truncates it. Otherwise
			// the target is deleted and opening the missing source then fails, so false is
			// returned.
			if (ExistFile(szSource) || DeleteFile(szTarget)) {
				
				FileInputStream fsi = new FileInputStream(szSource);
				FileOutputStream fso;
				try {
					fso = new FileOutputStream (szTarget);
				}
				catch(IOException ex) {
					fsi.close();
					throw ex;
				}
				
				try {
					byte[] buf = new byte[1024];
					
					while(true) {
						
						int i = fsi.read(buf);
						if(-1 == i) {
							break;
						}
						fso.write(buf, 0, i);
					}
					
					bResult = true;
				}
				catch(IOException ex) {
					
					if(fsi != null) {
						
						fsi.close();
						fsi = null;
					}
					
					if(fso != null) {
						
						fso.close();
						fso = null;
					}
					DeleteFile(szTarget);
				}
				finally {
					
					if(fsi != null) fsi.close();
					if(fso != null) fso.close();
				}
			}
		}
		catch (Exception e) {
			
			DeleteFile(szTarget);
			bResult = false;
		}
		return bResult;
	}

	/**
	 * App 폴더 생성
	 * @param szPath 폴더 이름
	 * @return 결과
	 */
	public boolean CreateAppPath(String szPath) {
		
		return CreatePath(szAppPath + szPath);
	}

	public boolean CreateBitmapToFile(Bitmap bitmap, String szFile) {
		boolean bResult = false;

		try {

			FileOutputStream fOut = new FileOutputStream(szFile);

			// PNG is lossless, so the quality value has no effect. A failed compress returns
			// false.
			try {
				if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {

					return bResult;
				}

				fOut.flush();
			}
			finally {
				fOut.close();
			}
			bResult = true;
		}
		catch (IOException e) {

		}
		return bResult;
	}

	/**
	 * 폴더 생성
	 * @param szPath 폴더 이름
	 * @return 결과
	 */
	public boolean CreatePath(String szPath) {
		
		boolean bResult = false;
		
		try {

			File path = new File(szPath);

			// An existing folder counts as success. mkdirs also creates any missing parent
			// folders.
			if(path.exists() && path.isDirectory()) {

				bResult = true;
			}
			else {

				bResult = path.mkdirs();
			}
		}
		catch (Exception e) {
			
		}
		return bResult;
	}
	
	/**
	 * SD 폴더 생성
	 * @param szPath 폴더 이름
	 * @return 결과
	 */
	public boolean CreateSDPath(String szPath) {
		
		return CreatePath(szSDPath + szPath);
	}

	/**
	 * App 폴더내 모든 파일 삭제
	 * szPath 폴더 경로
	 * return boolean */
	public boolean DeleteAppAllFile(String szPath) {

		// Deletes only the files directly in the folder; subfolders are left in place. szPath must
		// end with a separator, because names are appended to it directly (for example "img/" +
		// "a.png").
		boolean bResult = false;

		try {

			ArrayList<String> FileList = GetFileList(szAppPath + szPath);
			
			// A missing folder counts as already empty.
			if(FileList == null) {
				
				return true;
			}

			for(int counter = 0; counter < FileList.size(); counter++) {
    			
				File file = new File(szAppPath + szPath + FileList.get(counter));
				// Individual delete results are ignored, so true does not mean every file was
				// removed.
				file.delete();
            }
			bResult = true;
		}
		catch (Exception e) {

		}
		return bResult;
	}
	
	/**
	 * App 파일 삭제
	 * szFile 파일 경로
	 * return boolean */
	public boolean DeleteAppFile(String szFile) {
		
		return DeleteFile(szAppPath + szFile);
	}

	/**
	 * 폴더내 모든 파일 삭제
	 * szPath 폴더 경로
	 * return boolean */
	public boolean DeleteAllFile(String szPath) {

		// Same rules as DeleteAppAllFile, without the App folder prefix.
		boolean bResult = false;

		try {
			ArrayList<String> FileList = GetFileList(szPath);

			if (null == FileList) {
				return true;
			}

			for(int counter = 0; counter < FileList.size(); counter++) {
				File file = new File(szPath + FileList.get(counter));
				file.delete();
			}

			bResult = true;
		} catch (Exception e) {

		}
		return bResult;
	}

	/**
	 * 파일 삭제
	 * @param szFile 파일 경로
	 * @return 성공 여부
	 */
	public boolean DeleteFile(String szFile) {
		
		boolean bResult = false;
		
		try {

			File file = new File(szFile);
			
			// A missing file counts as deleted, so the writers in this class can call this before
			// creating a file.
			if(!file.exists()) {
				
				bResult = true;
			}
			else {
				
				bResult = file.delete();
			}
		}
		catch (Exception e) {
			
		}
		
		return bResult;
	}

	/**
	 * URL 파일 다운로드
	 * @param szFileURL 파일 URL
	 * @param szDownFile 저장할 파일 경로
	 * @param downloadHandle 진행률(%)을 받을 핸들러
	 * @return 컨텐츠 크기, 오류시 -1
	 */
	public int DownloadFile(String szFileURL, String szDownFile, Handler downloadHandle) {

		// The return value is the size the server declares, not the number of bytes written.
		int fileSize = 0;
		int fileTotalSize = 0;

		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;

		try {

			URL down = new URL(szFileURL);
			conn = (HttpURLConnection) down.openConnection();
			File downfile = new File(szDownFile);

			// Any earlier copy is removed before connecting, so a failed download leaves no old
			// file behind.
			if(downfile.exists()) {

				downfile.delete();
			}

			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			fileSize = conn.getContentLength();

			byte[] buf = new byte[1024];

			is = conn.getInputStream();
			if (is != null) {
				fos = new FileOutputStream (downfile);

				if(null == fos) {

					return 0;
				}

				while(true) {

					int i = is.read(buf);
					if(-1 == i) {

						break;
					}

					fileTotalSize += i;
					fos.write(buf, 0, i);

					Message msg = new Message();
					// Example: 512 of 2048 bytes gives 25. When the server sends no length,
					// fileSize is -1 and the percentage is negative.
					int per = (int) (fileTotalSize * 100.0 / fileSize);

					msg.what = per;
					if(null != downloadHandle) {

						downloadHandle.sendMessage(msg);
					}
				}
			}
			else {

				// This escapes to the caller, because only URL and IO errors are turned into -1.
				throw new NullPointerException("InputStream is Null!!new ");
			}
		} 
		catch( MalformedURLException e) {

			fileSize = -1;
		} 
		catch(IOException e) {

			fileSize = -1;
		}
		finally {

			try {
				
				if(is != null)		is.close();
				if(fos != null)		fos.close();
				if(conn != null)	conn.disconnect();
			} 
			catch (IOException e) {

			}
		}
		return fileSize;
	}

	/**
	 * App 폴더내에 존재 하는지 여부
	 * @param szFile 파일 경로
	 * @return 존재여부
	 */
	public boolean ExistAppFile(String szFile) {
		
		return ExistFile(szAppPath + szFile);
	}
	
	/**
	 * 파일 존재 하는지 여부
	 * @param szFile 파일 경로
	 * @return 존재여부
	 */
	public boolean ExistFile(String szFile) {
		
		boolean bResult = false;
		
		try {
			
			File file = new File(szFile);

			// True only for regular files; a folder with that name gives false.
			if(file.isFile() && file.exists()) {

				return true;
			}
		}
		catch (Exception e) {

		}
		
		return bResult;
	}
	
	/**
	 * SD폴더내에 존재 하는지 여부
	 * @param szFile 파일 경로
	 * @return 존재여부
	 */
	public boolean ExistSDFile(String szFile) {
	
		return ExistFile(szSDPath + szFile);
	}
	
	/**
	 * App 파일 주소 반환
	 * @return App 파일 주소
	 */
	public String GetAppPath() {
		
		return szAppPath;
	}
	
	/**
	 * 파일의 CRC 반환
	 * @param szFile 파일 경로
	 * @return CRC 값, 오류시 -1
	 */
	public long GetCRC32(String szFile) {
        
		FileInputStream fis = null;

		try {
			
			fis = new FileInputStream(szFile);
			
			// The buffer is sized from available() and filled by a single read. An empty file
			// gives a zero-length buffer and a CRC of 0.
			byte[] buf = new byte[fis.available()];
			
			if(-1 == fis.read(buf)) {
				
				try {

					if(fis != null) { 
						
						fis.close();
					}
				}
				catch (Exception e2) {
				}
				
				return -1;
			}

			if(fis != null) {
				
				fis.close();
			}

            CRC32 crc32 = new CRC32();
            crc32.update(buf);
            // A CRC32 value lies between 0 and 2^32-1, so it never collides with the -1 error
            // result.
            long crc32Result = crc32.getValue();

            return crc32Result;
		}
		catch (Exception e) {

			try {
				
				if(fis != null) { 
					
					fis.close();
				}
			}
			catch (Exception e2) {
			}
			
			return -1;
		}
	}

	/**
	 * 오직 폴더만 얻기 위한 필터
	 * @return 폴더만 거르기
	 */
	private FileFilter getDirFilter() {

		FileFilter filter = new FileFilter() {

		    public boolean accept(File file) {

		        return file.isDirectory();
		    }

		};
		return filter;
	}
	
	/**
     * 폴더경로를 받아 하위 폴더 리스트 반환
     * @param path   경로가 저장된 String
     * @return 지정된 폴더 이름 목록
     */
	public ArrayList<String> GetDirList(String path) {

		File f = new File(path);
		File[] dirlist = f.listFiles(getDirFilter());
		return convFileArrytoList(dirlist);
	}
	
	/**
	 * 오직 파일만 얻기 위한 필터
	 * @return 파일만 거르기
	 */
	private FileFilter getFileFilter() {

		FileFilter filter = new FileFilter() {
			
		    public boolean accept(File file) {

		        return file.isFile();
		    }

		};
		return filter;
	}
	
	/**
     * 폴더경로를 받아 디렉토리 파일 리스트 반환 (중첩 폴더는 제외)
     * @param path   경로가 저장된 String
     * @return 지정된 파일 이름 목록
     */
	public ArrayList<String> GetFileList(String path) {

		File f = new File(path);
		File[] dirlist = f.listFiles(getFileFilter());
		return convFileArrytoList(dirlist);
	}
	
	/**
	 * 파일 크기 반환
	 * @param szFile 파일 경로
	 * @return 파일이 아닐경우 -1 반환
	 */
	public long GetFileSize(String szFile) {
	
		long dwFileSize = -1;
		
		try {
			
			File file = new File(szFile);
			
			// Folders give -1, while a missing file gives 0 from length().
			if(file.exists() && !file.isFile()) {

				return -1;
			}
			dwFileSize = file.length();
		}
		catch (Exception e) {

			dwFileSize = -1;
			return dwFileSize;
		}
		
		return dwFileSize;
	}
	
	/**
	 * SD 파일 주소 반환
	 * @return SD 파일 주소
	 */
	public String GetSDPath() {
		
		return szSDPath;
	}
	
	/**
	 * URL 파일 크기 반환
	 * @param szFileURL 파일 URL
	 * @return 크기 오류 -1 반환, 정상 크기 반환
	 */
	public int GetURLFileSize(String szFileURL) {
		
		int fileSize = -1;
		
		HttpURLConnection conn = null;

		try {

			URL down = new URL(szFileURL);
			conn = (HttpURLConnection) down.openConnection();
			// Reading the length connects implicitly; -1 means the length is unknown or an error
			// occurred.
			fileSize = conn.getContentLength();
		}
		catch (Exception e) {
			
		}
		finally {
			
			if(conn != null) conn.disconnect();
		}
		
		return fileSize;
	}
	
	/**
	 * File 기본 설정
	 * @param application Application 정보
	 */
	public void InitSetting(Application application) {

		// Must run before any App or SD variant. Both paths end with a separator, so callers pass
		// names without a leading one.
		szAppPath = application.getApplicationInfo().dataDir + File.separator;
		szSDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	} 

	public boolean RenameFile(String orgFile, String renameFile) {

		boolean bResult = false;

		try {

			File file = new File(orgFile);
			bResult = file.renameTo(new File(renameFile));
		}
		catch (Exception e) {

		}
		return bResult;
	}
	
	/**
	 * 리소스 데이터를 App 파일로 만듬
	 * @param application 어플 정보
	 * @param id 리소스 ID
	 * @param szFile 파일 경로
	 */
	public boolean ResourceToAppFile(Application application, int id, String szFile) {
		
		return ResourceToFile(application, id, szAppPath + szFile);
	}
	
	/**
	 * 리소스 데이터를 App 파일로 만듬
	 * @param application 어플 정보
	 * @param id 리소스 ID
	 * @param szFile 파일 경로
	 */
	public boolean ResourceToFile(Application application, int id, String szFile) {
		
		boolean bResult = false;
		
		try {
			
			// If an existing target cannot be deleted, nothing is written and false is returned.
			if (DeleteFile(szFile)) {

				InputStream is = application.getResources().openRawResource(id);
				FileOutputStream fos = new FileOutputStream (szFile);

				try {
					byte[] buf = new byte[1024];

					while(true) {
						int i = is.read(buf);
						if(-1 == i) {
							break;
						}
						fos.write(buf, 0, i);
					}
					bResult = true;
				}
				catch(IOException ex) {
					if(fos != null) {
						fos.close();
						fos = null;
					}
					DeleteFile(szFile);
				}
				finally {
					if(is != null) is.close();
					if(fos != null) fos.close();
				}
			}
		}
		catch(Exception ex) {

			DeleteFile(szFile);
			bResult = false;
		}
		return bResult;
	}

	/**
	 * App 데이터를 파일로 만듬
	 * @param szFile 파일 경로
	 * @param szDatas 문자 데이터
	 * @return 기록 결과
	 */
	public boolean StringToAppFile(String szFile, String... szDatas) {
		
		return StringToFile(szAppPath + szFile, szDatas);
	}
	
	/**
	 * 문자열 데이터를 파일로 만듬
	 * @param szFile 파일 경로
	 * @param szDatas 문자 데이터
	 * @return 기록 결과
	 */
	public boolean StringToFile(String szFile, String... szDatas) {
		
		boolean bResult = false;
		
		try {
			
			// A null array writes nothing and returns false. An empty array leaves an empty file
			// and returns true.
			if (szDatas != null) {
				
				if (DeleteFile(szFile)) {

					FileOutputStream fos = new FileOutputStream (szFile);

					try {
						for (String data : szDatas) {
							// Each string is written in order using the platform default charset.
							fos.write(data.getBytes());
						}
						bResult = true;
					}
					catch(IOException ex) {
						if(fos != null) {
							fos.close();
							fos = null;
						}
						
						DeleteFile(szFile);
					}
					finally {
						if(fos != null) fos.close();
					}
				}
			}
		}
		catch (Exception e) {

			DeleteFile(szFile);
			bResult = false;
		}

		return bResult;
	}
	
	/**
	 * App 압축데이터를 App 압축해제
	 * @param szFile 파일 경로
	 * @param szPath 폴더 경로
	 */
	public boolean ZipAppExtend(String szFile, String szPath) {
		
		return ZipExtend(szAppPath + szFile, szAppPath + szPath);
	}
	
	/**
	 * 압축데이터 압축해제
	 * @param szFile 파일 경로
	 * @param szPath 폴더 경로
	 */
	public boolean ZipExtend(String szFile, String szPath) {
		boolean bResult = false;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(szFile);
			ZipInputStream zip = new ZipInputStream(fis);

			try {
				ZipEntry ze = null;

				while ((ze = zip.getNextEntry()) != null) {

					String path = szPath + File.separator + ze.getName();

					// Entries that would land outside szPath are skipped.
					if (!isInsidePath(szPath + File.separator, path)) {

						zip.closeEntry();
						continue;
					}

					if (ze.isDirectory()) {

						CreatePath(path);
					}
					else {

						CreatePath(new File(path).getParent());
						FileOutputStream fos = new FileOutputStream(path);
						int c;
						byte[] bytes = new byte[1024];

						try {
							while((c=zip.read(bytes)) != -1) {

								fos.write(bytes,0,c);
							}
						}
						finally {
							fos.close();
						}
						zip.closeEntry();
					}
				}
				bResult = true;
			}
			catch(IOException ex) {

				if(fis != null) { 
					
					fis.close();
					fis = null;
				}
				// On failure the source archive itself is deleted, while files already extracted
				// are kept.
				DeleteFile(szFile);
			}
			finally {
				
				if(fis != null) fis.close();
			}
		}
		catch(Exception ex) {
			
			DeleteFile(szFile);
			bResult = false;
		}
		return bResult;
	}
}
