// Stand-in for the outside QQ open SDK (com.tencent.connect.share): the Qzone bundle key that this
// project uses.
package com.tencent.connect.share;

public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_IMAGE_URL = "imageUrlList";
}
