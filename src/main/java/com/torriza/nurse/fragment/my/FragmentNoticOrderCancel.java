/*
 * Shows the stored notices of one type, read from the "TYPE" argument, in a list titled by the
 * "TITLE" argument. On first creation initView attaches the adapter and loadData then fills it
 * from NoticeSqlManager and marks that type as read. Later calls to onCreateView reuse the cached
 * view without querying the database again. Each row shows the notice time and its message.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.nurse.R;
import com.torriza.nurse.adapter.MyBaseAdapter;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.entity.push.ENoticeEntity;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.mylib.fragment.BaseFragment;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;

import java.util.ArrayList;

/**
 * 按类型显示通知列表，并标记为已读
 */
public class FragmentNoticOrderCancel extends MyBaseFragment {

	public final static String TAG_LOAD_HOSPITAL = "TAG_FragmentNoticOrderCancel";

	private View view;
	private ListView listview;
	private MyAdapter adapter;
	private ArrayList<ENoticeEntity> datas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Data is loaded only when the view is first built; when the fragment is shown again, the
		// list keeps the rows it already had.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_knock_orders, container,
					false);
			initView();
			// initView must run first because it creates the adapter that loadData fills.
			loadData();
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}
		Bundle bundle = getArguments();
		if (null != bundle) {
			mActivity.setTitle(bundle.getString("TITLE"));
		} else {
			// Without arguments a default title is used, and loadData then shows nothing.
			mActivity.setTitle("消息");
		}
		hideBottomView();
		mActivity.setRightVisibility(View.GONE);
		setLeftIsBack();
		// The listener removes itself before calling back(), so a repeated back event cannot
		// trigger it twice.
		setOnBackListener(new BaseFragment.OnBackListener() {
			@Override
			public void onBack() {
				mIsBacked = true;
				setOnBackListener(null);

				back();
			}
		});
	}

	private void loadData() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			// Bundle.getInt returns 0 when "TYPE" is absent.
			int type = bundle.getInt("TYPE");
			// The notices are fetched before the type is marked read.
			adapter.setData(NoticeSqlManager.getAll(type));
			NoticeSqlManager.updateToRead(type);
		}

	}

	private void initView() {
		listview = (ListView) view.findViewById(R.id.listview_ordrs);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setEmptyView(view.findViewById(R.id.emptyview));
	}


	class MyAdapter extends MyBaseAdapter<ENoticeEntity> {

		public void remove(int index) {
			// An out-of-range index is ignored instead of throwing.
			if (index < 0 || index >= getCount()) {
				return;
			}
			list.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view exists; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_order_cancel, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ENoticeEntity notice = list.get(position);
			if (null != notice) {
				// The stored date is in seconds and is multiplied by 1000L for milliseconds, e.g.
				// 60 becomes 60000; the long literal keeps large values from overflowing int.
				holder.date.setText(DateUtil.getFormatDate(notice.date * 1000L, 8, "yyyy-MM-dd HH:mm"));
				// An empty or null message shows as blank; otherwise each '&' becomes a line
				// break, so "a&b" shows on two lines.
				if(TextUtils.isEmpty(notice.message)){
					holder.message.setText("");
				}else{
					holder.message.setText(notice.message.replace("&", "\n"));
				}				
			}
			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView message;
		}
	}
}
