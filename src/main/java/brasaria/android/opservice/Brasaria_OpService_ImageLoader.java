/*
 * DisplayImage downloads on a new thread and decodes once for size only. It then decodes again
 * with a power-of-two sample size and posts the bitmap to the main thread.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import brasaria.tools.android.http.Brasaria_ClientProxy;
import brasaria.tools.android.logs.Logs;

/**
 * 在后台线程下载网络图片，按 2 的幂缩小到 requiredSize 左右，在主线程显示
 */
public class Brasaria_OpService_ImageLoader {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_OpService_ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, final int requiredSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url, requiredSize);
				// When the download or decoding fails nothing is posted, so the view keeps what it
				// showed before.
				if (bmp != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bmp);
						}
					});
				}
			}
		}).start();
	}

	private Bitmap getBitmap(String url, int requiredSize) {
		try {
			Brasaria_ClientProxy proxy = new Brasaria_ClientProxy();
			proxy.update(url);
			byte[] data = proxy.call();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halved sides stay at least requiredSize. For 2000x1500 with 512 it
			// halves once, to 1000x750 with scale 2, then stops because 1000/2 is under 512.
			while (width_tmp / 2 >= requiredSize && height_tmp / 2 >= requiredSize) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
		} catch (Exception e) {
			Logs.e("info", "ImageLoader getBitmap e =" + e);
			return null;
		}
	}
}
