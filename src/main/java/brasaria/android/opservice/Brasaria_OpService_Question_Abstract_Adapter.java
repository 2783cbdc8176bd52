/*
 * Backs the drop-down list with a plain list of strings. Each row is a padded TextView whose
 * colour is looked up by resource name. refreshData replaces the whole list and tells the attached
 * ListView to redraw.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 下拉框（Brasaria_OpService_Question_PopWindow）的列表适配器
 */
public class Brasaria_OpService_Question_Abstract_Adapter extends BaseAdapter {
	private Context mContext;
	private List<String> mObjects = new ArrayList<String>();

	public Brasaria_OpService_Question_Abstract_Adapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is only ever a row this adapter built earlier, so the cast holds. Padding
		// and colour are set once per new view, and a recycled view only gets new text.
		TextView item = (TextView) convertView;
		if (item == null) {
			item = new TextView(mContext);
			item.setPadding(24, 24, 24, 24);
			item.setTextColor(mContext.getResources().getColor(
					Brasaria_GetResId.GetId(mContext, "brasaria_text", "color")));
		}
		item.setText(getItem(pos));
		return item;
	}

	/**
	 * Receives the position of the chosen row. The pop window calls it after an item is clicked.
	 */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}
}
