/*
 * Finds resources by name in the app's own package, so SDK layouts, strings and images resolve
 * without compiled R fields.
 */
package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字取资源
 */
public class Brasaria_GetResId {
	/**
	 * getIdentifier returns 0 when nothing matches. GetString then fails inside getString, because
	 * 0 is not a valid resource id.
	 */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}

	/** 没有这个图片时返回 null */
	public static Drawable GetDrawable(Context context, String name) {
		int id = GetId(context, name, "drawable");
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
