/*
 * Dialog that fills a centered, aspect-fitting ImageView with the chosen screenshot by index
 * through Brasaria_OpService_Update_Image, passing 512 as the size.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 预览本地选好的第 photoIndex 张截图
 */
public class Brasaria_OpService_Display_Large_Image extends Dialog {
	private Context mContext;
	private int mPhotoIndex;

	public Brasaria_OpService_Display_Large_Image(Context context, int theme, int photoIndex) {
		super(context, theme);
		mContext = context;
		mPhotoIndex = photoIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tap outside the image closes the preview.
		setCanceledOnTouchOutside(true);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		// The image is requested only once, when the dialog is first created.
		Brasaria_OpService_Update_Image.getInstance().displayLargeImage(image, mPhotoIndex, 512);
	}
}
