/*
 * Shows the signed-in nurse's orders as a paged pull-to-refresh list, with totals and three filter
 * spinners for date range, status and hospital. The chosen filters are kept in section, status and
 * the hospital spinner's displayed name, and the paging offset in index; load() packs all of these
 * into a PckOrderList request. Replies come back through requestListener and go, by action id, to
 * loadNewComplete or loadNextComplete. One PopupWindow is reused by all three spinners, and
 * tvClicked records which spinner opened it so item clicks and dismissal act on that spinner.
 * EventBus tags reload the hospital choices, refresh the list or clear it on logout.
 */
package com.torriza.nurse.fragment.order;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.android.http.RequestManager.RequestListener;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.adapter.OrderAdapter;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.ENurseHospital;
import com.torriza.nurse.entity.EOrderList;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderList;
import com.mylib.fragment.FragmentUtil;
import com.mylib.util.ParseJson;
import com.mylib.widget.MySpinner;
import com.mylib.widget.MySpinner.OnChangeListener;
import com.mylib.widget.PullRefreshLoadMoreListView;
import com.mylib.widget.PullRefreshLoadMoreListView.OnLoadMoreListener;
import com.mylib.widget.PullRefreshLoadMoreListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentOrderMain extends MyBaseFragment implements OnClickListener {

	/**
	 * EventBus tag whose String payload goes to loadHospital; a non-null payload also triggers a
	 * reload of the first page.
	 */
	public static final String TAG_LOAD_HOSPITAL = "FragmentOrderMain_tag_load_hospital";
	public static final String TAG_REFRESH_LIST = "FragmentOrderMain_tag_refresh_list";
	private View view;
	private MySpinner tvFilterDate, tvFilterStatus, tvFilterHospital;
	private TextView tvOrderTotalNum, tvOrderFinishNum, tvOrderFinishMoney;
	private OrderAdapter adapter;	// 列表适配器
	/**
	 * Paging offset sent with each request: reset to 0 for a fresh load, set to the row count
	 * after a fresh load, then increased by each added page.
	 */
	private int index = 0;

	private ArrayAdapter<String> hospitalAdapter, dateAdapter, statusAdapter;
	
	private PopupWindow popup;  
    private LinearLayout popContentView;  
    private ListView popListView;
    private TextView line;
	
    /**
     * Spinner that opened the shared popup; item clicks and the dismiss listener act on whichever
     * spinner this names.
     */
    private MySpinner tvClicked;
	private ListAdapter popListAdapter;
	
	private Animation showAnimation;
	private Animation dissAnimation;

	private PullRefreshLoadMoreListView	listView;		// 列表
	 
	@Override
	public View	onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers with EventBus on every call, while the view below is inflated only once and
		// then reused across calls.
		EventBus.getDefault().register(this);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order_main, container,
					false);

			initView();
			initPopAdapters();
			
			loadNew();
		} else {
			// The cached view may still be attached to its previous container, so it is detached
			// before being returned again.
			removeFromParent(view);
		}
		return view;
	}	
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    
    @Subscriber(tag = TAG_LOAD_HOSPITAL)
    private void loadHospital(String value) {
    	// Collects hospital names by looking up each account hospital code in the local database;
    	// codes with no local row are skipped.
    	List<String> hList = new ArrayList<String>();
    	if (MyApplication.hasLoginWithNull()) {
	    	ArrayList<ENurseHospital> hospitals = MyApplication.getAccount().hospitals;
			if (hospitals != null) {
				for (ENurseHospital eNurseHospital : hospitals) {
					EHospital h = HospitalSqlManager.queryById(eNurseHospital.code);
					if (h != null) {
						hList.add(h.name);
					}
				}
			}
    	}
		String[] hospitalNames = hList.toArray(new String[hList.size()]);		
		hospitalAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, hospitalNames);
		// One hospital gives a name-only spinner, several give the full spinner, and the first
		// name becomes the selection. With none, the previous name stays shown.
		if (hospitalNames != null && hospitalNames.length > 0) {
			if (hospitalNames.length == 1) {
				tvFilterHospital.showNameOnly();
			} else {
				tvFilterHospital.showAll();
			}
			tvFilterHospital.setName(hospitalNames[0]);
		} else {
			tvFilterHospital.showNameOnly();
		}
		// Posted (with "") on login and after a hospital change, when the tab then loads its first
		// page; initPopAdapters passes null.
		if (value != null) {
			loadNew();
		}
    }

    @Subscriber(tag = "home_main_tag_logout")
    private void logout(String value) {
    	// Clearing the name leaves load() with no matching hospital, and clearing the adapter
    	// empties the list until the next load.
    	tvFilterHospital.setName("");
    	tvFilterHospital.showNameOnly();
    	adapter.setData(null);
    }
	
	private void initView() {
		tvFilterDate = (MySpinner) view.findViewById(R.id.view_filter_date);
		tvFilterStatus = (MySpinner) view.findViewById(R.id.view_filter_status);
		tvFilterHospital = (MySpinner) view.findViewById(R.id.view_filter_hospital);
		line = (TextView) view.findViewById(R.id.line2);
		tvOrderTotalNum = (TextView) view.findViewById(R.id.tv_order_total_num);
		tvOrderFinishNum = (TextView) view.findViewById(R.id.tv_order_finish_num);
		tvOrderFinishMoney = (TextView) view.findViewById(R.id.tv_order_total_money);
		
		tvFilterDate.setOnChangeListener(onChangeListener);
		tvFilterStatus.setOnChangeListener(onChangeListener);
		tvFilterHospital.setOnChangeListener(onChangeListener);
		
		listView = (PullRefreshLoadMoreListView) view
				.findViewById(R.id.listview);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(false);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadListener(loadMoreListener);
		listView.setEmptyView(view.findViewById(R.id.emptyview));	 // 当无数据时显示
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The pull-refresh list counts a header row in position, so the adapter index is
				// one less.
				bundle.putSerializable("EORDER", adapter.getItem(position - 1));
				FragmentUtil
						.turnToFragment(mFragmentManager,
								FragmentOrderDetail.class, null,
								R.id.order_layout, bundle);
			}
		});

		// Created after the list view exists; loadHospital and logout use this adapter and the
		// spinners, so they need initView to have run.
		adapter = new OrderAdapter(getActivity(), mFragmentManager);
		listView.setAdapter(adapter);
	}

	@Override
	public void initTitle() {
		((MainActivity) getActivity()).showBottomView();
		mActivity.setTitle(R.string.tab_order);
		mActivity.setLeftVisibility(View.INVISIBLE);
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	// 时间筛选项对应的天数
	private static final int[] DATE_VALUE = new int[]{0, 3, 7, 30, 90};
	// 状态筛选项对应的状态值
	private static final int[] STATUS_VALUE = new int[]{0, 8, 10, 9};
	
	/**
	 * Chosen date range in days, taken from DATE_VALUE; 0 matches the default entry "全部时间".
	 */
	private int section;
	
	/**
	 * Chosen status value, taken from STATUS_VALUE; 0 matches the default entry "全部状态".
	 */
	private int status;
	
	private void initPopAdapters() {
		// Entries line up by position with DATE_VALUE, so picking "一周内" at position 2 sends
		// section 7.
		String[] dateNames = {
				"全部时间",
				"3天内",
				"一周内",
				"一个月内",
				"三个月内",
		};	
		dateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, dateNames);
		tvFilterDate.setName(dateNames[0]);
		
		// Entries line up by position with STATUS_VALUE, so picking position 2 sends status 10.
		String[] statusNames = {
				"全部状态",
				"进行中",
				"已完成",
				"已取消",
		};
		statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, statusNames);
		tvFilterStatus.setName(statusNames[0]);
		
		// This builds the hospital adapter together with the others; null loads no list.
		loadHospital(null);
	}
	
	private OnRefreshListener	refreshListener	= new OnRefreshListener() {

													public void onRefresh() {
														loadNew();
													}
												};

	private OnLoadMoreListener	loadMoreListener	= new OnLoadMoreListener() {

														public void onLoadMore() {
															loadNextPage();
														}
													};

	/**
	 * Ends the list's refresh or load-more spinner when a load is skipped and no reply will arrive
	 * to end it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.HANDLER_PULL_REFRESH_COMPLETE:
				listView.onRefreshComplete();
				break;

			case Constant.HANDLER_LOAD_MORE_COMPLETE:
				listView.onLoadMoreComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {}
	
	@Subscriber(tag = TAG_REFRESH_LIST)
    private void refreshList(String value) {
    	loadNew();
    }

	/**
	 * 加载最新数据
	 */
	private void loadNew() {
		// A fresh load needs both a logged-in account and a connection; the offset is reset so the
		// server returns the first page.
		if (MyApplication.hasLoginWithNull() && HttpUtil.isConnect(mActivity)) {
			index = 0;
			load(Constant.HTTP_ACTION_ORDER_LIST_NEW);
		} else {
			// Nothing is sent, so a pull's refresh ends here.
			handler.sendEmptyMessage(Constant.HANDLER_PULL_REFRESH_COMPLETE);
		}
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Only connectivity is checked here, so load() reads the account's city directly.
		if (HttpUtil.isConnect(mActivity)) {
			load(Constant.HTTP_ACTION_ORDER_LIST_NEXT);
		} else {
			handler.sendEmptyMessage(Constant.HANDLER_LOAD_MORE_COMPLETE);
		}
	}

	/**
	 * The action id passed to HttpUtil.post is handed back to requestListener as actionId, which
	 * is how the reply finds its handler.
	 */
	private void load(int type) {
		
		PckOrderList pck = new PckOrderList();
		pck.section = section;
		pck.status = status;
		pck.index = index;
		pck.city = MyApplication.getAccount().city;
		// The hospital is known only by the displayed name, so it is mapped back to a code; an
		// unknown or empty name leaves pck.hospital unset.
		EHospital h = HospitalSqlManager.queryByName(tvFilterHospital.getName());
		if (h != null) {
			pck.hospital = h.code;
		}
		
		HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, type);
	}

	private LoadControler	loadControler	= null;
	private String			maxAlbumid		= "0";
	private String			minAlbumid		= "0";

	/**
	 * Always stops the refresh spinner first. A reply that is not OK, including the null sent on
	 * error, leaves the list and totals unchanged.
	 */
	private boolean loadNewComplete(String json, boolean cache) {
		listView.onRefreshComplete();
		
		if (HttpUtil.isResponseOK(null, json)) {
			EOrderList orderList = ParseJson.json2Object(json, EOrderList.class);
			if (orderList != null) {
				// setData returns the new row count, which becomes the offset for the next page; a
				// reply that parses to null clears the list and zeroes the totals.
				index = adapter.setData(orderList.list);
				tvOrderTotalNum.setText(getString(R.string.order_total_num, orderList.totalOrders));
				tvOrderFinishNum.setText(getString(R.string.order_finish_num, orderList.totalFinish));
				tvOrderFinishMoney.setText(getString(R.string.order_total_money, orderList.totalMoney));
			} else {
				index = adapter.setData(null);
				tvOrderTotalNum.setText(getString(R.string.order_total_num, 0));
				tvOrderFinishNum.setText(getString(R.string.order_finish_num, 0));
				tvOrderFinishMoney.setText(getString(R.string.order_total_money, 0));
			}
		}

		return false;
	}

	private void loadNextComplete(String json, boolean cache) {
		// Stops the load-more spinner first. Rows are added only for an OK reply, and the offset
		// grows by the number of rows added.
		listView.onLoadMoreComplete();
		
		if (HttpUtil.isResponseOK(null, json)) {
			EOrderList orderList = ParseJson.json2Object(json, EOrderList.class);
			if (orderList != null) {
				index += adapter.addData(orderList.list);
			}
		}
	}

	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId, Object obj) {
			// Both callbacks hide the progress bar and dispatch on actionId. Errors pass null json
			// so the completion methods still stop the list's spinners.
			mActivity.hideProgressBar();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_LIST_NEW:
				loadNewComplete(response, true);
				break;

			case Constant.HTTP_ACTION_ORDER_LIST_NEXT:
				loadNextComplete(response, true);
				break;

			default:
				break;
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId, Object obj) {
			mActivity.hideProgressBar();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_LIST_NEW:
				loadNewComplete(null, false);
				break;

			case Constant.HTTP_ACTION_ORDER_LIST_NEXT:
				loadNextComplete(null, false);
				break;

			default:
				break;
			}
		}
	};
	
	private OnChangeListener onChangeListener = new OnChangeListener() {
		
		@Override
		public void onClick(View v) {
			// Each branch records the spinner, builds the adapters if they are missing, points the
			// popup list at that spinner's adapter and then shows it.
			switch (v.getId()) {
			case R.id.view_filter_date:
				tvClicked = tvFilterDate;
				if (dateAdapter == null) {
					initPopAdapters();
				}
				popListAdapter = dateAdapter;
				initPopup();
				break;
				
			case R.id.view_filter_status:
				tvClicked = tvFilterStatus;
				if (statusAdapter == null) {
					initPopAdapters();
				}
				popListAdapter = statusAdapter;
				initPopup();
				break;
				
			case R.id.view_filter_hospital:
				tvClicked = tvFilterHospital;
				if (hospitalAdapter == null) {
					initPopAdapters();
				}
				popListAdapter = hospitalAdapter;
				initPopup();
				break;
				

			default:
				break;
			}
		}
	};
	
	
    /** 
     * 初始化弹出窗体 
     */  
    private void initPopup() {  
        // The popup and its list are built once; only the adapter is swapped, so one window serves
        // all three spinners.
        if(this.popListView == null){  
            initPopListView();  
        }  
        this.popListView.setAdapter(popListAdapter);  
        if (popup == null) {  
            popup = new PopupWindow(getActivity());  
            popup.setWidth(LayoutParams.MATCH_PARENT);
    		// Translucent full-screen background behind the list; a tap on this area reaches
    		// popContentView's click listener, which dismisses the popup.
    		popup.setBackgroundDrawable(new ColorDrawable(0x33000000));
    		popup.setFocusable(true);
    		popup.setHeight(LayoutParams.MATCH_PARENT);
    		popup.setOutsideTouchable(false);  
            popup.setContentView(popContentView);  
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
            popup.setOnDismissListener(new OnDismissListener() {  
                @Override  
                public void onDismiss() {  
                    // Uses tvClicked at dismissal time, which is the spinner that opened the
                    // popup, so its opened state is undone.
                    tvClicked.spinnerHide();
                }  
            });  
        }  
        showPop();  
    }  
    /** 
     * 创建收下拉列表 
     */  
    private void initPopListView() {  
        popContentView = new LinearLayout(getActivity());  
        popContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popListView = new ListView(getActivity());  
        popListView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        popListView.setBackgroundColor(getResources().getColor(R.color.white));
        popListView.setCacheColorHint(Color.TRANSPARENT);
        popListView.setPadding(5, 5, 5, 5);
        popListView.setOnItemClickListener(new OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text becomes the spinner's name. Date and status also map the
				// position to a request value, while a hospital pick only changes the name that
				// load() looks up.
				Object obj = parent.getItemAtPosition(position);
				tvClicked.setName(obj.toString());
				if (tvClicked == tvFilterDate) {
					FragmentOrderMain.this.section = DATE_VALUE[position];
				} else if (tvClicked == tvFilterStatus) {
					FragmentOrderMain.this.status = STATUS_VALUE[position];
				}
				// Reloads from offset 0 with the new filter before the popup closes.
				loadNew();
				dismiss();
			}

		});
        popContentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        // The list wraps its content inside a full-size container, so the area below the list
        // belongs to the container and closes the popup when tapped.
        popContentView.addView(popListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));       
    }  
    /** 
     * 弹出下拉列表popView 
     */  
    private void showPop() {  
        // Skipped while already showing, so a second tap does not re-run spinnerShow; the popup
        // drops down from the divider line under the filters.
        if (!popup.isShowing()) {  
        	tvClicked.spinnerShow();
            popup.showAsDropDown(line);  
        }  
    }  
    /** 
     * 下拉列表消失 
     */  
    private void dismiss() {  
        // Guarded so that dismissing an already hidden popup does nothing.
        if (popup.isShowing()) {  
        	popup.dismiss();  
        }  
    }  
}
