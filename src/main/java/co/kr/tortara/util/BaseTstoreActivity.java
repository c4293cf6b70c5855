package co.kr.tortara.util;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A screen that sells through the T store: it sets up the T store billing library and talks to
 * the billing partner's server (BP server) about a purchase. The BP server is reached at the host
 * the setting "tapsonic.bp.host" names (127.0.0.1 unless set) on the port of the settings; the
 * address written into the settings is never called.
 */
public abstract class BaseTstoreActivity extends BaseActivity {

	private IAPLibSetting iapSetting;

	protected void IAPLibInit(IAPLibSetting setting) {
		iapSetting = setting;
		IAPLib.init(setting);
	}

	/**
	 * Sends a request to the BP server and returns its whole answer; an empty answer when the
	 * server cannot be reached.
	 */
	protected byte[] sendBPData(byte[] request) {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (iapSetting == null) {
			return answer.toByteArray();
		}
		Socket socket = new Socket();
		try {
			String host = System.getProperty("tapsonic.bp.host", "127.0.0.1");
			socket.connect(new InetSocketAddress(host, iapSetting.BP_Port), 3000);
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				answer.write(buffer, 0, n);
			}
		} catch (Exception e) {
			answer.reset();
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
		return answer.toByteArray();
	}
}
