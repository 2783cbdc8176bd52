/*
 * Lets the user pick images from the system picker and keeps up to two picked image file paths in
 * a static list. Later it can decode one of those images, scaled down, into an ImageView.
 * updateGameImage checks storage read permission on the shared activity and launches a GET_CONTENT
 * chooser, and the hosting activity must pass its result on to serviceActivityResult. That method
 * resolves the returned URI to a file path through version-specific MediaStore queries and
 * fallbacks, checks the size, appends the path and reports through the stored callback.
 * displayLargeImage decodes from the same list on a worker thread and hands the bitmap back
 * through mHandler.
 */
package brasaria.android.opservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Update_Image {
	// 单例
	private static Brasaria_OpService_Update_Image mBrasaria_Service_Update_Image;

	/**
	 * The static list and count are reset only when a new instance is created here. They outlive
	 * individual picks until clearImageData drops the instance and the next call rebuilds it.
	 */
	public static Brasaria_OpService_Update_Image getInstance() {
		if (mBrasaria_Service_Update_Image == null) {
			updateImgCount = 0;
			updateImgList = new ArrayList<String>();
			mBrasaria_Service_Update_Image = new Brasaria_OpService_Update_Image();
		}
		return mBrasaria_Service_Update_Image;
	}

	private Brasaria_OpService_Update_Image() {
	}

	/**
	 * Kept in step with updateImgCount: each add or delete below changes both, so the count equals
	 * the list size.
	 */
	private static List<String> updateImgList;// 存放图片list
	private static int updateImgCount = 0;// 存放图片的个数
	// 在android中，你必须通过startActivityForResult方法启动一个activity并获取返回的结果。为了知道返回的结果是哪个
	// activity的，你可以在启动其它activity时指定一个请求代码(requestCode)——一个唯一的正数，然后在你的回调方法中检测这个返回参数，
	// 进行相应的操作。
	// SELECT_PICTURE是自己定义的请求代码
	private static final int SELECT_PICTURE = 99998;

	/**
	 * Replaced on every updateGameImage call and read later by serviceActivityResult and by the
	 * permission dialog's cancel handler.
	 */
	private Brasaria_OpServiceCallBack mCallBack;

	/**
	 * A null callback makes the whole call a no-op. When the cap is reached, only a toast is shown
	 * and the callback is not invoked.
	 */
	public void updateGameImage(Brasaria_OpServiceCallBack pCallBack) {
		if (pCallBack != null) {
			mCallBack = pCallBack;
			boolean checkFlag = Brasaria_OpService_Permission.checkPermission(Brasaria_OpService_Activity.mOpService_Activity, Manifest.permission.READ_EXTERNAL_STORAGE);// 动态6.0获取权限
			if (checkFlag) {
				// The count grows only after a successful pick in serviceActivityResult, so this
				// cap of two counts stored paths, not chooser launches.
				if (updateImgCount < 2) {
					// 在android SDK中，专门为我们提供了一个帮助类——Intent，专心致志帮我们打理与“意图 ”相关的事务。即通过使用Intent
					// 携带我们的Action例如：调用系统照相机动作为保存为图片，以及需要设置的数据（比如说希望保存到指定文件）。
					Intent intent = new Intent();
					// 设置类型
					intent.setType("image/*");// image/*表示所有图片格式
					// 设置动作
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The pick comes back in the activity's onActivityResult with SELECT_PICTURE,
					// which has to be forwarded to serviceActivityResult.
					Brasaria_OpService_Activity.mOpService_Activity.startActivityForResult(intent, SELECT_PICTURE);

				} else {
					Brasaria_Toast.makeText(Brasaria_OpService_Activity.mOpService_Activity,
							Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_tip_service_upimage_error"), Toast.LENGTH_SHORT);
				}
			} else {
				openPermissionDialog();
			}
		}
	}

	/**
	 * 处理选图返回结果，获取图片地址path
	 */
	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled picks and other request codes fall through silently, with no callback.
			if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
				// A null data intent throws here and ends in the outer catch, which reports
				// Brasaria_Fail(null).
				Uri vUri = data.getData();
				String realPath;
				// SDK < API11
				if (Build.VERSION.SDK_INT < 11){
					realPath = getRealPathFromURI_BelowAPI11(Brasaria_OpService_Activity.mOpService_Activity, vUri);
				}
		            // SDK >= 11 && SDK < 19
		        else if (Build.VERSION.SDK_INT < 19){
					realPath = getRealPathFromURI_API11to18(Brasaria_OpService_Activity.mOpService_Activity, vUri);
				}
		            // SDK >= 19 (Android 4.4)
		        else{
					realPath = getRealPathFromURI_API19(Brasaria_OpService_Activity.mOpService_Activity, vUri);
				}

				// Fallback chain: if the version-specific lookup gave nothing, query the URI
				// directly, and if that also fails, use Brasaria_GetImagePath.getPath.
				if (Brasaria_Statics.IsNull(realPath)) {// 当获取第一个path为空
					realPath = getRealPathFromURI_BelowAPI11(Brasaria_OpService_Activity.mOpService_Activity, vUri);
					if (Brasaria_Statics.IsNull(realPath)) {// 当第一个path为空时再次尝试获取第二个图片地址
						realPath = Brasaria_GetImagePath.getPath(Brasaria_OpService_Activity.mOpService_Activity, vUri);
					}
				}
				Log.e("info", "serviceActivityResult path =" + realPath);
				if (!Brasaria_Statics.IsNull(realPath)) {// 说明确实拿到了图片的地址
					File f = new File(realPath);
					long filesize = 0;
					// A failure while sizing leaves filesize at 0, which then passes the size
					// limit below.
					try {
						filesize = getFileSize(f);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Logs.i("info", "serviceActivityResult update image size =" + filesize);
					// The division is done in long arithmetic before widening to double, so it
					// truncates. For example, 5,767,168 bytes gives 5.0 and is rejected, while
					// 5,242,879 bytes gives 4.0 and is accepted.
					double size = filesize / (1024 * 1024);
					Logs.i("info", "serviceActivityResult update image size(MB) =" + filesize);

					if (size < 5) {// 5M的图片以内

						// Both branches do the same thing: append the path and bump the count.
						if (updateImgCount == 0) {
							updateImgList.add(realPath);// 图片绝对地址存入LIST
							updateImgCount++;
						} else {
							updateImgList.add(realPath);// 图片绝对地址存入LIST
							updateImgCount++;
						}
						if (mCallBack != null) {
							// Success carries no data; callers read the new path through
							// getUpateImgName and getUpdateImageCount.
							mCallBack.Brasaria_Success(null);
						}
					} else {
						// 图片大小超出限制
						JSONObject jtemp = new JSONObject();
						try {
							jtemp.put("status", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (mCallBack != null) {
							mCallBack.Brasaria_Fail(jtemp);
						}
					}
				} else {
					if (mCallBack != null) {
						mCallBack.Brasaria_Fail(null);
					}
				}
			}
		} catch (Exception e) {
			Logs.e("info", "serviceActivityResult e" + e);
			if (mCallBack != null) {
				mCallBack.Brasaria_Fail(null);
			}
		}
	}

	/**
	 * 获取上传图片总数
	 */
	public int getUpdateImageCount() {
		return updateImgCount;
	}

	/**
	 * 获取上传图片地址列表
	 */
	public List<String> getUpateImgName() {
		return updateImgList;
	}

	/**
	 * Only the singleton reference is dropped; the old list is replaced on the next getInstance.
	 */
	public void clearImageData() {
		mBrasaria_Service_Update_Image = null;
	}

	/**
	 * 删除图片地址
	 */
	public void delUpdateImgName(int pos) {
		// pos must be a valid index or remove throws. Later entries shift down by one, and the
		// count is decremented to match.
		updateImgList.remove(pos);// 根据下标直接丢弃某个图片地址
		updateImgCount--;// 递减
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				// The message carries the loader that ran, which supplies both the decoded bitmap
				// and its target view; a null bitmap leaves the view unchanged.
				PhotosLoader loader = (PhotosLoader) msg.obj;
				if (loader.mBitmap != null) {
					loader.mImageView.setImageBitmap(loader.mBitmap);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Worker that decodes one stored path off the handler's thread and posts itself back with what
	 * 1001.
	 */
	class PhotosLoader implements Runnable {
		String mPhotopath;
		int mREQUIRED_SIZE;
		ImageView mImageView;
		Bitmap mBitmap;

		PhotosLoader(String photopath, int REQUIRED_SIZE, ImageView imageView) {
			mPhotopath = photopath;
			mREQUIRED_SIZE = REQUIRED_SIZE;
			mImageView = imageView;
		}

		@Override
		public void run() {
			mBitmap = getBitmap(mPhotopath, mREQUIRED_SIZE);
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = this;
			mHandler.sendMessage(msg);
		}
	}

	public void displayLargeImage(ImageView imageView, int photoIndex, int REQUIRED_SIZE) {
		// Each call builds a new pool for a single task. Calling shutdown right after submit still
		// lets that task finish, and then the threads exit. An invalid photoIndex throws before
		// anything is submitted.
		ExecutorService executorService = Executors.newFixedThreadPool(5);
		String path = updateImgList.get(photoIndex);
		executorService.submit(new PhotosLoader(path, REQUIRED_SIZE, imageView));
		executorService.shutdown();
	}

	/**
	 * 打开权限提示界面
	 */
	private void openPermissionDialog() {
		String tiptext = Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_permission_msg");
		// Confirm opens this app's system settings page so the permission can be granted by hand,
		// without invoking the callback. Cancel reports Brasaria_Fail(null).
		Brasaria_Tip mTip = new Brasaria_Tip(Brasaria_OpService_Activity.mOpService_Activity, false, null, null, tiptext, new Brasaria_Tip.OnTipClickListener() {

			@Override
			public void onClickConfirm() {
				String packageName = Brasaria_OpService_Activity.mOpService_Activity.getPackageName();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
				Brasaria_OpService_Activity.mOpService_Activity.startActivity(intent);
			}

			@Override
			public void onClickCancel() {
				if (mCallBack != null) {
					mCallBack.Brasaria_Fail(null);
				}
			}
		});
		mTip.show();
	}

	/**
	 * 获取文件的大小，文件不存在时创建空文件
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			// available() on a fresh FileInputStream is used as the byte size.
			size = fis.available();
			fis.close();
		} else {
			file.createNewFile();
		}
		return size;
	}

	@SuppressLint("NewApi")
	private String getRealPathFromURI_API19(Context context, Uri uri) {
		String filePath = "";
		String wholeID;
		try {
			String c_name = "android.provider.DocumentsContract";
			Class<?> myClass = Class.forName(c_name);
			Method getDocumentId = myClass.getMethod("getDocumentId", Uri.class);
			wholeID = (String) getDocumentId.invoke(null, uri);
		} catch (Exception e) {
			return filePath;
		}
		Logs.i("info", "getRealPathFromURI_API19 wholeID=" + wholeID);
		if (!wholeID.contains(":")) {
			return filePath;
		}
		String id = wholeID.split(":")[1];

		String[] column = { MediaStore.Images.Media.DATA };     
		String sel = MediaStore.Images.Media._ID + "=?";

		Cursor cursor = context.getContentResolver().
		               query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		                               column, sel, new String[]{ id }, null);
		if (cursor != null) {
		    int columnIndex = cursor.getColumnIndex(column[0]);
		    if (cursor.moveToFirst()) {
		        filePath = cursor.getString(columnIndex);
		    }
		    cursor.close();
		}
		return filePath;
	}
	
	
	@SuppressLint("NewApi")
	private String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;

		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// A missing DATA column (index -1) or an empty cursor leaves the result null.
			if (column_index >= 0 && cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
			cursor.close();
		}
		return result;
	}

	private String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			if(column_index >= 0 && cursor.moveToFirst())
			{
				result = cursor.getString(column_index);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * power-of-two inSampleSize. For 4000x3000 with REQUIRED_SIZE 700, the loop halves to
	 * 2000x1500 (scale 2), then to 1000x750 (scale 4), then stops because 500 is below 700. The
	 * result is about 1000x750.
	 */
	private Bitmap getBitmap(String filePath, int REQUIRED_SIZE) {
		Bitmap bitmap = null;
		File f = new File(filePath);
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();

		} catch (IOException e) {

		}
		return bitmap;
	}

}
