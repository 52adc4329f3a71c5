// Stand-in for the Duoku pay SDK's settings: only the SDK mode that the app names.
package com.duoku.platform.single;

public class DKPlatformSettings {
	public enum SdkMode {
		SDK_PAY
	}
}
