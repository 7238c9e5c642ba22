/*
 * Lets the user pick extra hospitals in the account's city and submit them as new service
 * hospitals. At creation, the pick limit is MAX_HOSPITALS minus the hospitals already on the
 * account. loadData lists the city's hospitals from HospitalSqlManager, leaving out any whose code
 * the account already holds. MyAdapter tracks checked rows in status and the chosen entries in
 * addHospitals. It also updates the fragment's selected counter, which feeds the submit button
 * label. After a successful submit, the account's hospital list is extended locally, EventBus
 * events are posted and the screen closes.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.adapter.MyBaseAdapter;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.ENurseHospital;
import com.torriza.nurse.entity.EServiceHospital;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckHospitalOper;
import com.mylib.fragment.BaseFragment;
import com.mylib.log.SysPrint;
import com.mylib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FragmentHospitals extends MyBaseFragment implements OnClickListener {
	private View view;
	private static final int MAX_HOSPITALS = 9;
	public static final String TAG_LOAD_HOSPITAL = "tag_load_hospital";
	private ListView listview;
	private Button tvSubmit;
	private MyAdapter adapter;
	private ArrayList<EHospital> hospitals;
	/**
	 * Count of checked rows; changed only in MyAdapter.handleClick and shown by udateTips.
	 */
	private int selected = 0;
	private int maxCanSelectHospitals = MAX_HOSPITALS;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_hospitals, container, false);

			ArrayList<ENurseHospital> list = MyApplication.getAccount().hospitals;
			if (list == null) {
				maxCanSelectHospitals = MAX_HOSPITALS;
			} else {
				// For example, an account already holding 3 hospitals may add at most 6 more here.
				maxCanSelectHospitals = MAX_HOSPITALS - list.size();
			}

			// Order matters: initView creates adapter and tvSubmit, which loadData and udateTips
			// then use.
			initView();
			loadData();
			udateTips();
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

		hideBottomView();
		mActivity.setTitle("医院添加");
		mActivity.setRightVisibility(View.GONE);
		setLeftIsBack();

		// The listener sets mIsBacked and removes itself before calling back(), so it runs only
		// once.
		setOnBackListener(new BaseFragment.OnBackListener() {

			@Override
			public void onBack() {
				mIsBacked = true;
				setOnBackListener(null);
				back();
			}
		});
	}

	private void udateTips() {
		tvSubmit.setText("提交（" + selected + " / " + maxCanSelectHospitals + "）");
	}

	private void loadData() {
		ArrayList<ENurseHospital> myHospitals = MyApplication.getAccount().hospitals;

		ArrayList<EHospital> list = HospitalSqlManager.getAll(MyApplication.getAccount().city);

		hospitals = new ArrayList<EHospital>();
		for (EHospital eHospital : list) {
			boolean add = true;
			if (myHospitals != null) {
				for (ENurseHospital h : myHospitals) {
					// A city hospital is skipped as soon as its code matches any hospital the
					// account already has.
					if (h.code == eHospital.code) {
						add = false;
						break;
					}
				}
			}

			if (add)
				hospitals.add(eHospital);
		}

		adapter.setData(hospitals);
	}

	private void initView() {
		tvSubmit = (Button) view.findViewById(R.id.tv_oper);
		tvSubmit.setOnClickListener(this);

		listview = (ListView) view.findViewById(R.id.listview_hospital);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_oper:
			// Tapping submit with nothing selected does nothing.
			if (adapter.getAddHospitals().size() > 0) {
				List<EHospital> list = adapter.getAddHospitals();

				PckHospitalOper pck = new PckHospitalOper();
				pck.hospitals = new ArrayList<PckHospitalOper.Hospital>();
				for (EHospital eHospital : list) {
					// Hospital is an inner class of PckHospitalOper, so each instance is created
					// through the pck object.
					PckHospitalOper.Hospital h = pck.new Hospital();
					h.cityid = eHospital.cityCode;
					h.hospitalid = eHospital.code;
					pck.hospitals.add(h);
				}

				showProgressDialog();
				HttpUtil.post(mActivity, pck.getUrl(), pck.toAddJson(), requestListener, Constant.HTTP_ACTION_SERVICE_HOSPITAL_ADD);
			}
			break;
		default:
			break;
		}
	}

	class MyAdapter extends MyBaseAdapter<EHospital> {
		private boolean status[];
		private List<EHospital> addHospitals = new ArrayList<EHospital>();

		@Override
		public int getCount() {
			int n = super.getCount();

			// The checked-state array is sized here because ListView asks for the count before
			// requesting rows, so status exists by the time getView reads it. A new, all-false
			// array is made only when the data grows past its length.
			if (status == null || status.length < n) {
				status = new boolean[n];
			}

			return n;
		}

		public List<EHospital> getAddHospitals() {
			return addHospitals;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			final ViewHolder clickHolder;

			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(mActivity, R.layout.item_hospital, null);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			clickHolder = holder;

			final EHospital item = list.get(position);
			holder.name.setText(item.name);

			// Row views are recycled, so the checkbox is set from status every time rather than
			// keeping a previous row's state.
			holder.checkBox.setChecked(false);
			if (status[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// Click listeners are rebound on every call so position and item refer to the row now
			// shown. A tap on the row or on the checkbox itself does the same thing.
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handleClick(position, clickHolder, item);
				}
			});

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handleClick(position, clickHolder, item);
				}
			});

			view.setOnLongClickListener(null);

			return view;
		}

		/**
		 * Toggles one row. Unchecking removes the item and decrements selected only if it was in
		 * addHospitals, which keeps the counter and list in step.
		 */
		private void handleClick(int position, ViewHolder holder, EHospital item) {
			if (status[position]) {
				holder.checkBox.setChecked(false);
				status[position] = false;

				if (addHospitals.contains(item)) {
					addHospitals.remove(item);
					--selected;
				}
			} else {
				// With a limit of 6 and 6 already chosen, a seventh tap shows a toast and forces
				// the checkbox back to unchecked, undoing the toggle the checkbox click already
				// made.
				if (selected == maxCanSelectHospitals) {
					ToastUtils.showText(mActivity, "最多可添加 " + selected + "家医院", Toast.LENGTH_LONG, true);
					holder.checkBox.setChecked(false);
					return;
				}

				holder.checkBox.setChecked(true);
				status[position] = true;
				++selected;

				addHospitals.add(item);
			}

			udateTips();
		}

		class ViewHolder {
			TextView name;
			CheckBox checkBox;
		}

	}

	private RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId, Object obj) {
			// Only HTTP_ACTION_SERVICE_HOSPITAL_ADD is handled in full; every other path just
			// hides the progress indicators.
			switch (actionId) {
			case Constant.HTTP_ACTION_SERVICE_HOSPITAL_ADD:
				if (HttpUtil.isResponseOK(mActivity, response)) {
					List<EHospital> adds = adapter.getAddHospitals();
					if (adds != null && adds.size() > 0) {
						ArrayList<ENurseHospital> myHospitals = MyApplication.getAccount().hospitals;

						List<EServiceHospital> list = new ArrayList<EServiceHospital>();
						// Each added hospital is turned into an EServiceHospital for the event and
						// an ENurseHospital with type 2 for the account. The account copy is what
						// lowers the pick limit the next time this screen is built.
						for (EHospital h : adds) {
							EServiceHospital sh = new EServiceHospital();
							sh.address = h.address;
							sh.busy = 0;
							sh.cityId = h.cityCode;
							sh.hospitalId = h.code;
							sh.name = h.name;
							sh.shortname = h.shortname;
							list.add(sh);

							ENurseHospital nh = new ENurseHospital();
							nh.code = h.code;
							nh.type = 2;
							if (myHospitals != null)
								myHospitals.add(nh);
						}

						// Posts the new service hospitals under "tag_add_hospitals", then an empty
						// payload under "FragmentOrderMain_tag_load_hospital".
						EventBus.getDefault().post(list, "tag_add_hospitals");
						EventBus.getDefault().post("", "FragmentOrderMain_tag_load_hospital");
						mActivity.hideProgressBar();
						dismissProgressDialog();
						back();
					} else {
						mActivity.hideProgressBar();
						dismissProgressDialog();
					}
				} else {
					mActivity.hideProgressBar();
					dismissProgressDialog();
				}
				break;
			default:
				mActivity.hideProgressBar();
				dismissProgressDialog();
				break;
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId, Object obj) {
			// On a failed request the indicators are hidden and the error message is shown. The
			// selections stay, so the user can submit again.
			mActivity.hideProgressBar();
			dismissProgressDialog();
			ToastUtils.showText(mActivity, "失败：" + errorMsg, Toast.LENGTH_LONG, true);
		}
	};

}
