/*
 * Returns the path of a file URI, matching the scheme case-insensitively; any other scheme gives
 * null.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.net.Uri;

/**
 * 选图结果的最后一种取路径方式：file:// 的地址直接给出路径
 */
public class Brasaria_GetImagePath {
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}
}
