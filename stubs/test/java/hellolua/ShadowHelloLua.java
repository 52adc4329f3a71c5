// Stand-in for the engine's native side of HelloLua. nativeDecryptionFile returns the named file's
// bytes as they are (null when it can't be read), nativeDecryptionData its data as it is. It
// extends ShadowActivity, as Robolectric asks of a shadow of an activity.
package hellolua;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.albemex.jsqj.bd.HelloLua")
public class ShadowHelloLua extends ShadowActivity {

	@Implementation
	protected static byte[] nativeDecryptionFile(String encryptionFile, int decrypt) {
		NativeEngine.record("nativeDecryptionFile", encryptionFile, decrypt);
		try {
			return Files.readAllBytes(Paths.get(encryptionFile));
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected static byte[] nativeDecryptionData(byte[] data) {
		NativeEngine.record("nativeDecryptionData", data.length);
		return data;
	}

	@Implementation
	protected static void nativeOnFetchLocationCallback(double latitude, double longitude, String address) {
		NativeEngine.record("nativeOnFetchLocationCallback", latitude, longitude, address);
	}

	@Implementation
	protected static void nativeOnStartLocationCallback() {
		NativeEngine.record("nativeOnStartLocationCallback");
	}
}
