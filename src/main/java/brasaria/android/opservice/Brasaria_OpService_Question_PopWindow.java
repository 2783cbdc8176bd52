/*
 * Shows a focusable pop-up holding a ListView fed by the adapter. Data reaches the list only
 * through refreshData, which forwards to the adapter. Choosing a row first closes the pop-up, then
 * passes the row position to the listener set by setItemListener, if there is one.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 下拉选择框：点中一项后关闭，并把位置交给 IOnItemSelectListener
 */
public class Brasaria_OpService_Question_PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private Brasaria_OpService_Question_Abstract_Adapter mAdapter;
	private Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener mItemSelectListener;

	public Brasaria_OpService_Question_PopWindow(Context context) {
		super(context);
		mAdapter = new Brasaria_OpService_Question_Abstract_Adapter(context);
		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the list gets key and touch focus while the pop-up is shown.
		setFocusable(true);
		// The background drawable paints the dialog colour behind the list, looked up by resource
		// name.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				Brasaria_GetResId.GetId(context, "brasaria_dialog_bg", "color"))));
	}

	public void setItemListener(Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The pop-up is dismissed before the callback runs, so a listener that opens another
		// window is not undone by this dismiss.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
