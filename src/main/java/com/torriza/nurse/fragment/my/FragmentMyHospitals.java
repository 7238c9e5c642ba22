/*
 * Shows the logged-in nurse's hospitals in a list, lets the user open the add screen, and deletes
 * one hospital at a time. On first view creation a local list is built from the account's hospital
 * codes looked up in the hospital table, and the server list is requested at once; when that reply
 * succeeds, it replaces the adapter data. Deletion runs from a long press to a menu dialog, then a
 * confirm dialog, then a request; the hospital id is queued in the adapter and removed from both
 * the account list and the shown list only when the reply is OK. Hospitals posted under
 * TAG_ADD_HOSPITALS are appended to the list. The fragment registers with EventBus in onCreateView
 * and unregisters in onDestroy.
 */
package com.torriza.nurse.fragment.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.adapter.MyBaseAdapter;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.ENurseHospital;
import com.torriza.nurse.entity.EServiceHospital;
import com.torriza.nurse.entity.EServiceHospitalList;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckHospitalOper;
import com.torriza.nurse.net.pck.msgedit.PckServiceHospitalList;
import com.torriza.nurse.util.DialogUtil;
import com.mylib.fragment.BaseFragment;
import com.mylib.fragment.FragmentUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DeviceUtil;
import com.mylib.util.ParseJson;
import com.mylib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentMyHospitals extends MyBaseFragment implements OnClickListener {

	/**
	 * Subscriber tag of addHospitals; a post with this tag and a hospital list appends those
	 * hospitals to the adapter.
	 */
	public static final String TAG_ADD_HOSPITALS = "tag_add_hospitals";
	public static final String TAG_LOAD_HOSPITAL = "tag_load_hospital";

	/**
	 * Loaded once with the view and reused; when edit mode ends, animOut slides the delete button
	 * away and animIn brings the add button back.
	 */
	private Animation animIn;
	private Animation animOut;

	private View view;
	private ListView listview;
	private TextView tvAdd;
	private TextView tvDelete;
	private MyAdapter adapter;

	/**
	 * Local list built by loadHospital and handed to the adapter in initView; a later server list
	 * replaces the adapter's data but not this field.
	 */
	private ArrayList<EServiceHospital> hospitals;
	/**
	 * Kept as a field so the confirm dialog's own button listeners can dismiss it.
	 */
	private Dialog delConfirmDialog;

	/**
	 * One listener serves both the list load and the delete request, and actionId tells them
	 * apart; every branch hides the progress bar and dialog.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId,
				Object obj) {
			switch (actionId) {
			case Constant.HTTP_ACTION_SERVICE_HOSPITAL_DELETE: {
				// On failure the queue is cleared, so those ids are not removed by a later
				// successful delete.
				if (HttpUtil.isResponseOK(mActivity, response)) {
					adapter.delHospitals();
				} else {
					adapter.clearDelHospitals();
				}

				// Posted whether or not the delete succeeded.
				EventBus.getDefault().post("",
						"FragmentOrderMain_tag_load_hospital");

				mActivity.hideProgressBar();
				dismissProgressDialog();
				break;
			}

			case Constant.HTTP_ACTION_GET_SERVICE_HOSPITAL_LIST: {
				if (HttpUtil.isResponseOK(mActivity, response)) {
					// If the reply is not OK, the local list built from the account stays on
					// screen.
					EServiceHospitalList list = ParseJson.json2Object(response,
							EServiceHospitalList.class);
					adapter.setData(list.list);
				}

				mActivity.hideProgressBar();
				dismissProgressDialog();
				break;
			}

			default: {
				mActivity.hideProgressBar();
				dismissProgressDialog();
				break;
			}
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId,
				Object obj) {
			// A failed delete also clears the queued ids, and the error text is shown in a long
			// toast.
			if (actionId == Constant.HTTP_ACTION_SERVICE_HOSPITAL_DELETE) {
				adapter.clearDelHospitals();
			}
			mActivity.hideProgressBar();
			dismissProgressDialog();
			ToastUtils.showText(mActivity, "失败：" + errorMsg, Toast.LENGTH_LONG,
					true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached; on later calls it is only detached from its old parent, so
		// no reload or adapter rebuild happens.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_hospitals, container,
					false);

			animIn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_from_bottom);
			animOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_bottom);

			// Must run before initView, which hands this.hospitals to the new adapter.
			loadHospital(null);
			initView();
		} else {
			removeFromParent(view);
		}
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}

		hideBottomView();
		mActivity.setTitle("我的医院");
		mActivity.setRightVisibility(View.GONE);
		setLeftIsBack();

		setOnBackListener(new BaseFragment.OnBackListener() {
			@Override
			public void onBack() {
				// In edit mode, back leaves edit mode and swaps the buttons instead of leaving the
				// screen.
				if (adapter.isEdit) {
					adapter.isEdit = false;
					adapter.notifyDataSetChanged();

					animOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							System.out.println("dzb anim start");
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							tvDelete.setVisibility(View.GONE);
							tvAdd.startAnimation(animIn);
							tvAdd.setVisibility(View.VISIBLE);
						}
					});
					// Clears any running animation so animOut starts from the beginning.
					tvDelete.clearAnimation();
					tvDelete.startAnimation(animOut);
				} else {
					// The listener is cleared before back() so this handler does not catch the
					// same back again.
					mIsBacked = true;
					setOnBackListener(null);
					back();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 编辑结束后，往已有的列表中添加医院
	 */
	@Subscriber(tag = TAG_ADD_HOSPITALS)
	private void addHospitals(List<EServiceHospital> list) {
		adapter.addData(list);
	}

	/**
	 * For each account hospital, its code is looked up in the local hospital table; codes with no
	 * row are skipped, and busy is set to 0 because the local row has no order state.
	 */
	private void loadHospital(String code) {
		ArrayList<EServiceHospital> hList = new ArrayList<EServiceHospital>();
		if (MyApplication.hasLoginWithNull()) {
			ArrayList<ENurseHospital> hospitals = MyApplication.getAccount().hospitals;
			if (hospitals != null) {
				for (ENurseHospital eNurseHospital : hospitals) {
					EHospital h = HospitalSqlManager.queryById(eNurseHospital.code);

					if (h != null) {
						EServiceHospital item = new EServiceHospital();
						item.cityId = h.cityCode;
						item.name = h.name;
						item.shortname = h.shortname;
						item.hospitalId = h.code;
						item.address = h.address;
						item.busy = 0;
						hList.add(item);
					}
				}
			}
		}
		// With no login or no account hospitals this is an empty list, never null.
		this.hospitals = hList;

		// 直接去服务器加载医院
		loadFromServer();
	}

	private void loadFromServer() {
		PckServiceHospitalList pck = new PckServiceHospitalList();
		showProgressDialog("努力加载中...");
		HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_GET_SERVICE_HOSPITAL_LIST);
	}

	private void initView() {
		tvAdd = (TextView) view.findViewById(R.id.tv_add);
		tvDelete = (TextView) view.findViewById(R.id.tv_delete);
		listview = (ListView) view.findViewById(R.id.listview_hospital);
		tvAdd.setOnClickListener(this);
		tvDelete.setOnClickListener(this);

		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		adapter.setData(hospitals);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			// Opens the hospital picker in R.id.my_layout.
			FragmentUtil.turnToFragment(mFragmentManager,
					FragmentHospitals.class, null, R.id.my_layout, null);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the hospital rows; isEdit switches rows between checkbox selection and a long-press
	 * delete menu, and status keeps one checked flag per position.
	 */
	class MyAdapter extends MyBaseAdapter<EServiceHospital> {

		public boolean isEdit = false;
		/**
		 * Indexed by list position; replaced with a new all-false array whenever it is shorter
		 * than the count, so earlier checks are lost when the list grows.
		 */
		private boolean[] status;
		//正在删除的医院
		private List<Integer> delHospitals;

		private List<Integer> getDelHospitals() {
			return delHospitals;
		}

		private void clearDelHospitals() {
			if (delHospitals != null) {
				delHospitals.clear();
			}
		}

		/**
		 * 删除从服务器返回的数据
		 */
		public void delHospitals() {

			// For each queued id, the first matching row is found, its entry is removed from the
			// account's hospital list, then the row itself; breaking right after each remove keeps
			// the for-each loops from iterating a changed list.
			List<Integer> dels = getDelHospitals();
			if (dels != null && dels.size() > 0) {

				ArrayList<ENurseHospital> myList = MyApplication.getAccount().hospitals;

				for (Integer hospitalId : dels) {

					for (EServiceHospital h : list) {
						if (hospitalId == h.hospitalId) {

							// 从个人中心的医院列表中删除
							for (ENurseHospital eNurseHospital : myList) {
								if (eNurseHospital.code == hospitalId) {
									myList.remove(eNurseHospital);
									break;
								}
							}

							// 再从订单的医院列表中删除
							list.remove(h);
							break;
						}
					}
				}
				notifyDataSetChanged();
			}
			// The queue is emptied on every call, even when nothing matched.
			clearDelHospitals();
		}

		@Override
		public int getCount() {
			// Also enables or disables the add button: with 9 or more hospitals it is disabled (n
			// = 9 → off, n = 8 → on).
			int n = super.getCount();
			if (status == null || status.length < n) {
				status = new boolean[n];
			}
			if (n >= 9) {
				tvAdd.setEnabled(false);
			} else {
				tvAdd.setEnabled(true);
			}
			return n;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;

			// A recycled row reuses its ViewHolder, so every listener and state below is set again
			// on each call.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(mActivity, R.layout.item_hospital_status, null);
				holder.status = (TextView) view.findViewById(R.id.status);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final EServiceHospital hospital = list.get(position);

			holder.name.setText(hospital.name);

			// Any busy value other than 1 uses the title background color.
			if (hospital.busy == 1) {	//有订单
				holder.status.setBackgroundColor(getActivity().getResources().getColor(R.color.lib_orange));
			} else {
				holder.status.setBackgroundColor(getActivity().getResources().getColor(R.color.lib_bg_title));
			}

			if (isEdit) {//正处于编辑状态
				holder.checkBox.setVisibility(View.VISIBLE);

				//进入编辑状态，全部置为false
				holder.checkBox.setChecked(false);

				// status[position] decides the final state, so a recycled checkbox shows this
				// row's own flag.
				if (status[position]) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}

				// Both the checkbox and the whole row toggle the same flag; long press is removed
				// while editing.
				holder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleClick(position, holder, hospital);
					}
				});

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleClick(position, holder, hospital);
					}
				});
				view.setOnLongClickListener(null);

			} else {
				holder.checkBox.setVisibility(View.GONE);

				// Outside edit mode a tap does nothing and a long press opens the menu.
				view.setOnClickListener(null);
				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final Dialog dialog = new Dialog(mActivity, R.style.dialog_get_photo);
						View view = View.inflate(mActivity, R.layout.dialog_hospital_menu, null);
						dialog.setContentView(view);
						dialog.setCanceledOnTouchOutside(true);

						view.findViewById(R.id.tv_more).setVisibility(View.GONE);

						TextView tvDel = (TextView) view.findViewById(R.id.tv_delete);
						// A hospital with unfinished orders gets a message instead of a delete
						// action; tapping it only closes the menu.
						if (hospital.busy == 1) { //有未完成订单，不能删除

							tvDel.setText("该医院有未完成订单，不能删除！");

							tvDel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						} else {
							tvDel.setText("删除");

							/**
							 * 点击删除医院
							 */
							tvDel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// Delete needs a second confirmation; only its first button
									// sends the request.
									delConfirmDialog = DialogUtil.createTipDialog(mActivity, "确认删除该医院吗？",
											null, null, new OnClickListener() {

												@Override
												public void onClick(View v) {
													delConfirmDialog.dismiss();

													/*
												    * 删除医院
												    * 一次只删除1个医院
												    */
													PckHospitalOper pck = new PckHospitalOper();
													pck.hospitals = new ArrayList<PckHospitalOper.Hospital>();

													PckHospitalOper.Hospital item = pck.new Hospital();
													// The city comes from the account, not from the
													// row's cityId.
													item.cityid = MyApplication.getAccount().city;
													item.hospitalid = hospital.hospitalId;
													pck.hospitals.add(item);

													if (delHospitals == null) {
														delHospitals = new ArrayList<Integer>();
													}
													// Queued before the request so the response handler
													// knows which rows to remove.
													delHospitals.add(item.hospitalid);

													showProgressDialog();
													HttpUtil.post(mActivity, pck.getUrl(), pck.toDeleteJson(), requestListener, Constant.HTTP_ACTION_SERVICE_HOSPITAL_DELETE);

												}
											}, new OnClickListener() {

												@Override
												public void onClick(View v) {
													delConfirmDialog.dismiss();
												}
											});
									delConfirmDialog.show();
								}
							});

						}

						Window dialogWindow = dialog.getWindow();
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						// Makes the menu dialog as wide as the screen.
						lp.width = DeviceUtil.getScreenW(mActivity); // 设置宽度
						dialogWindow.setAttributes(lp);
						dialog.show();
						// The long press is reported as not consumed.
						return false;
					}
				});
			}

			return view;
		}

		/**
		 * Flips both the checkbox and status[position], so the flag survives row recycling.
		 */
		private void handleClick(int position, ViewHolder holder, EServiceHospital item) {
			if (status[position]) {
				holder.checkBox.setChecked(false);
				status[position] = false;
			} else {
				holder.checkBox.setChecked(true);
				status[position] = true;
			}
		}

		class ViewHolder {
			TextView status;
			TextView name;
			CheckBox checkBox;
		}
	}
}
