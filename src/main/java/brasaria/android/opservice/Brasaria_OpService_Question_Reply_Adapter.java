/*
 * Turns the reply list of one question into rows. Each row shows either its mUser_layout half or
 * its mGservice_layout half of one inflated layout, chosen by the item's replayType. getView
 * reuses rows through ViewHolder tags and setReplyView fills them from the JSON item, so any view
 * a branch uses must be set or reset there, since a recycled row keeps what the previous item
 * left. Thumbnails and the full-size preview share the one image loader this adapter owns; tapping
 * a thumbnail re-reads its URL by position and opens DisplayLargeImage. Tapping an enabled
 * evaluate icon calls the reply dialog's static OpenEvaluateDialog with the row's index.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Adapter extends BaseAdapter {

	/**
	 * Public and created once per adapter, so row thumbnails and every DisplayLargeImage preview
	 * use the same loader.
	 */
	public Brasaria_OpService_ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private List<JSONObject> mObjects = new ArrayList<JSONObject>();
	private Context mContext ;
	
	public Brasaria_OpService_Question_Reply_Adapter(Context context) {
		init(context);
	}

	public void refreshData(List<JSONObject> objects, int selIndex) {
		// The caller's list is kept by reference, so items appended to it later count at once in
		// getCount and getItem.
		mObjects = objects;
		if (selIndex < 0)
			selIndex = 0;
		if (selIndex >= mObjects.size()) // 新添加了条目
		{
			selIndex = mObjects.size() - 1;
		}
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader is built on the static activity rather than on the constructor's context.
		mImageLoader=new Brasaria_OpService_ImageLoader(Brasaria_OpService_Activity.mOpService_Activity);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public JSONObject getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable across data changes.
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Inflate only when the list has no row to recycle; the holder caches every lookup so
		// reused rows skip findViewById.
		if (convertView == null) 
		{
			// With a null parent the root's XML layout attributes are not turned into
			// LayoutParams.
			convertView = mInflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_spiner_item", "layout"), null);
			viewHolder = new ViewHolder();
			
			viewHolder.mUser_layout=(LinearLayout)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_layout", "id"));
			viewHolder.mGservice_layout=(LinearLayout)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_service_layout", "id"));
			
			viewHolder.mGservice_name=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_name", "id"));
			viewHolder.mGservice_content=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_content", "id"));
			viewHolder.mGservice_time=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_time", "id"));
			viewHolder.mGserviceImage1=(ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image1", "id"));
			viewHolder.mGserviceImage2=(ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image2", "id"));
			
			viewHolder.mUser_name=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_name", "id"));
			viewHolder.mUser_content=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_content", "id"));
			viewHolder.mUser_time=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_time", "id"));
			viewHolder.mUserImage1=(ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image1", "id"));
			viewHolder.mUserImage2=(ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image2", "id"));
		
			viewHolder.mGserviceEvaluateImg = (ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_img", "id"));
			convertView.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setReplyView(pos,viewHolder);
		return convertView;
	}
	
	/**
	 * A missing key makes getInt or getString throw; the catch only prints the trace, so the row
	 * shows this item's fields set before the failure mixed with the recycled row's old content. A
	 * replayType other than 1 or 2 changes nothing, so the row keeps its previous content
	 * entirely.
	 */
	private void setReplyView(final int pos,final ViewHolder viewHolder) {
		JSONObject jItem = getItem(pos);
		try {
			final int replayType =jItem.getInt("replayType");
			// Type 1 fills the mUser views and hides the service half.
			if(replayType == 1)
			{
				viewHolder.mGservice_layout.setVisibility(View.GONE);
				viewHolder.mUser_layout.setVisibility(View.VISIBLE);
				viewHolder.mUser_name.setText(jItem.getString("roleName"));
				// detail is parsed as HTML, and the link movement method set below makes its links
				// tappable.
				viewHolder.mUser_content.setText(Html.fromHtml(jItem.getString("detail")));
				viewHolder.mUser_time.setText(jItem.getString("replayTime"));
				String imageUrl1 =jItem.getString("url1");
				String imageUrl2 =jItem.getString("url2");
				
				viewHolder.mUser_content.setMovementMethod(LinkMovementMethod.getInstance());
				// A thumbnail is shown only when Brasaria_Statics.IsNull rejects its URL and is
				// hidden otherwise, so a recycled row drops the old image; rows request size 128
				// from the loader.
				if(!Brasaria_Statics.IsNull(imageUrl1))
				{
					viewHolder.mUserImage1.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl1,viewHolder.mUserImage1,128);
					viewHolder.mUserImage1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The URL is read again from the item at click time rather than taken
							// from imageUrl1.
							String mImageUrl = getDispalyImage(1,pos);
							new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity,Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mImageUrl).show();
						}
					});
				}
				else
				{
					viewHolder.mUserImage1.setVisibility(View.GONE);
				}
				
				if(!Brasaria_Statics.IsNull(imageUrl2))
				{
					viewHolder.mUserImage2.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl2,viewHolder.mUserImage2,128);
					viewHolder.mUserImage2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							String mImageUrl = getDispalyImage(2,pos);
							new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity,Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mImageUrl).show();
						}
					});
				}
				else
				{
					viewHolder.mUserImage2.setVisibility(View.GONE);
				}
			}
			else if(replayType == 2)
			{
				// Type 2 fills the service half; index is kept final for the evaluate click.
				viewHolder.mUser_layout.setVisibility(View.GONE);
				viewHolder.mGservice_layout.setVisibility(View.VISIBLE);
				
				viewHolder.mGservice_name.setText(jItem.getString("roleName"));
				viewHolder.mGservice_content.setText(Html.fromHtml(jItem.getString("detail")));
				viewHolder.mGservice_time.setText(jItem.getString("replayTime"));
				
				final String index =jItem.getString("index");
				String imageUrl1 =jItem.getString("url1");
				String imageUrl2 =jItem.getString("url2");
				// The evaluate icon follows both flags in order: canComment "1" shows the on
				// drawable with a listener, isComment "1" then switches to the off drawable, and
				// both "0" hides it. Traced: can "1" and is "1" ends with the off drawable but
				// still clickable; can "0" and is "1" shows off with no listener; a value such as
				// "2" in both leaves the visibility the recycled row had.
				String canCommentFlag =jItem.getString("canComment");
				String isCommentFlag =jItem.getString("isComment");
				
				//0表示没有被评价，1表示已经评价
				if(canCommentFlag.equals("1"))
				{
					viewHolder.mGserviceEvaluateImg.setVisibility(View.VISIBLE);
					viewHolder.mGserviceEvaluateImg.setImageDrawable(Brasaria_OpService_Activity.mOpService_Activity.getResources().getDrawable(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_fb_evaluate_on", "drawable")));
					//点击评论框
					viewHolder.mGserviceEvaluateImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Goes through the dialog's static method, so the question id used is
							// that of whichever reply dialog was constructed last.
							Brasaria_OpService_Question_Reply.OpenEvaluateDialog(index);
						}
					});
				}
				else
				{
					// A recycled row must not keep another reply's evaluate listener.
					viewHolder.mGserviceEvaluateImg.setOnClickListener(null);
				}
				
				if(isCommentFlag.equals("1"))
				{
					viewHolder.mGserviceEvaluateImg.setVisibility(View.VISIBLE);
					viewHolder.mGserviceEvaluateImg.setImageDrawable(Brasaria_OpService_Activity.mOpService_Activity.getResources().getDrawable(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_fb_evaluate_off", "drawable")));
				}
				
				if(canCommentFlag.equals("0") && isCommentFlag.equals("0"))
				{
					viewHolder.mGserviceEvaluateImg.setVisibility(View.GONE);
				}
				
				viewHolder.mGservice_content.setMovementMethod(LinkMovementMethod.getInstance());
				if(!Brasaria_Statics.IsNull(imageUrl1))
				{
					viewHolder.mGserviceImage1.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl1,viewHolder.mGserviceImage1,128);
					viewHolder.mGserviceImage1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							String mImageUrl = getDispalyImage(1,pos);
							new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity,Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mImageUrl).show();
						}
					});
				}
				else
				{
					viewHolder.mGserviceImage1.setVisibility(View.GONE);
				}
				
				if(!Brasaria_Statics.IsNull(imageUrl2))
				{
					viewHolder.mGserviceImage2.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl2,viewHolder.mGserviceImage2,128);
					viewHolder.mGserviceImage2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							String mImageUrl = getDispalyImage(2,pos);
							new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity,Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mImageUrl).show();
						}
					});
				}
				else
				{
					viewHolder.mGserviceImage2.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Flag 1 returns url1 and any other flag returns url2; a missing key prints the trace and
	 * returns the empty string.
	 */
	private String getDispalyImage(int imageFlag,int pos)
	{
		JSONObject jItem = getItem(pos);
		String imageUrl = "";
		try
		{
			if(imageFlag == 1)
			{
				imageUrl =jItem.getString("url1");
			}
			else
			{
				imageUrl =jItem.getString("url2");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return imageUrl;
	}
	
	/**
	 * An inner class rather than a static one, so it can use the adapter's mImageLoader; it shows
	 * one image in a dialog built in code, with no layout resource.
	 */
	class DisplayLargeImage extends Dialog {

		String mImageUrl;
		
		public DisplayLargeImage(Context context, int theme,String url) {

			super(context, theme);
			mImageUrl = url;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);		
			Logs.i("info","DisplayLargeImage onCreate");
			//创建预览图片布局
			LinearLayout layout = new LinearLayout(Brasaria_OpService_Activity.mOpService_Activity);
			
			ImageView logoimg = new ImageView(Brasaria_OpService_Activity.mOpService_Activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			int topMargin = this.dip2px(Brasaria_OpService_Activity.mOpService_Activity, 10);
			int bottomMargin = this.dip2px(Brasaria_OpService_Activity.mOpService_Activity, 10);
			params.setMargins(0, topMargin, 0, bottomMargin);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(params);
			Logs.i("info","mUserImage1 onCreate mImageUrl ="+mImageUrl);
			// The preview requests size 512, against 128 for row thumbnails.
			mImageLoader.DisplayImage(mImageUrl,logoimg,512);
			
			// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
			logoimg.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			logoimg.setLayoutParams(params1);
			layout.addView(logoimg);
			setContentView(layout);
		}

		/**
		 * Same rounding as the dialog's helper: 10 dp at density 3.0 gives 30.5, cast to 30 px.
		 */
		private int dip2px(Context context, float dpValue) { 
			final float scale = context.getResources().getDisplayMetrics().density; 
			return (int) (dpValue * scale + 0.5f); 
		}
	}
	
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}
	
	/**
	 * Holds the views of both halves because a recycled row may switch reply type;
	 * mGserviceEvaluateImg is touched only for type 2.
	 */
	public static class ViewHolder {
		public LinearLayout mUser_layout;
		public LinearLayout mGservice_layout;
		public TextView mUser_name;
		public TextView mUser_time;
		public TextView mUser_content;
		public ImageView mUserImage1;
		public ImageView mUserImage2;
		public TextView mGservice_name;
		public TextView mGservice_time;
		public TextView mGservice_content;
		public ImageView mGserviceImage1;
		public ImageView mGserviceImage2;
		
		public ImageView mGserviceEvaluateImg; //评价按钮
	}
}
