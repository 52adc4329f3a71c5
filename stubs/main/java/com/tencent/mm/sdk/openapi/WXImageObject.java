// Stand-in for the WeChat SDK's image content: the image is kept as PNG bytes.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			imageData = WXMediaMessage.toPng(bitmap);
		}
	}
}
