// Stand-in for the engine's native side of DeviceIdentifier: nativeGetMacAddress reads this
// machine's first non-loopback hardware address, as aa:bb:cc:dd:ee:ff (null when there is none).
package hellolua;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.albemex.jsqj.bd.DeviceIdentifier")
public class ShadowDeviceIdentifier {

	@Implementation
	protected static String nativeGetMacAddress() {
		NativeEngine.record("nativeGetMacAddress");
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
