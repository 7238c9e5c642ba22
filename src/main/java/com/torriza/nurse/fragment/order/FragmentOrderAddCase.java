/*
 * Shows a form for adding a case record to an order that arrives in the arguments under "EOrder",
 * prefilled with the order id, hospital name, patient name, phone and department. On submit,
 * onClick checks that the department is filled and that at least one exam checkbox is ticked, then
 * builds a PckAddCase from the order and the form and posts it through HttpUtil. While the request
 * is in flight the submit button is disabled. The listener turns it back on, and on an OK response
 * it posts a refresh event on EventBus and navigates back.
 */
package com.torriza.nurse.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.R;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckAddCase;
import com.mylib.log.SysPrint;
import com.mylib.util.ToastUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * Fragment for adding case
 *
 */
public class FragmentOrderAddCase extends MyBaseFragment implements View.OnClickListener{
	/**
	 * Cached across onCreateView calls, so the widgets and the order are read only once, on first
	 * creation.
	 */
	private View view;
	private TextView orderId;
	private TextView hospital;
	private EditText department;
	private EditText doctor;
	private CheckBox cbWu;
	private CheckBox cbXDT;
	private CheckBox cbX;
	private CheckBox cbHC;
	private CheckBox cbBC;
	private CheckBox cbCT;
	private CheckBox cbECT;
	private CheckBox cbCC;
	private CheckBox cbOther;
	private TextView patientName;
	private TextView patientPhone;
	private TextView patientIdentityId;
	private EditText patientAddr;
	private EditText etResult;
	private EditText etDesc;
	private EditText etDrugs;
	private Button btnConfirm;
	private EOrder order;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the same view is returned, detached first from its previous parent,
		// because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order_add_case, container, false);
			// getArguments() must be non-null here. A missing order only skips the prefill in
			// initView.
			order = (EOrder) getArguments().getSerializable("EOrder");
			initView();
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
		mActivity.setTitle("添加病历");
		setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	private void initView() {
		orderId = (TextView) view.findViewById(R.id.tv_order_id);
		hospital = (TextView) view.findViewById(R.id.tv_hospital);
		department = (EditText) view.findViewById(R.id.tv_department);
		doctor = (EditText) view.findViewById(R.id.tv_doctor);

		cbWu = (CheckBox)view.findViewById(R.id.cb_wu);
		cbXDT = (CheckBox)view.findViewById(R.id.cb_xdt);
		cbX = (CheckBox)view.findViewById(R.id.cb_x);
		cbHC = (CheckBox)view.findViewById(R.id.cb_hc);
		cbBC = (CheckBox)view.findViewById(R.id.cb_bc);
		cbCT = (CheckBox)view.findViewById(R.id.cb_ct);
		cbECT = (CheckBox)view.findViewById(R.id.cb_ext_ct);
		cbCC = (CheckBox)view.findViewById(R.id.cb_cc);
		cbOther = (CheckBox)view.findViewById(R.id.cb_other);

		// cbWu excludes every other exam box. Checking it unchecks and disables all eight others.
		// Unchecking it re-enables them but leaves them unchecked, so the type list is then just
		// [0].
		cbWu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if( isChecked ){
					cbXDT.setEnabled(false);cbXDT.setChecked(false);
					cbX.setEnabled(false);cbX.setChecked(false);
					cbHC.setEnabled(false);cbHC.setChecked(false);
					cbBC.setEnabled(false);cbBC.setChecked(false);
					cbCT.setEnabled(false);cbCT.setChecked(false);
					cbECT.setEnabled(false);cbECT.setChecked(false);
					cbCC.setEnabled(false);cbCC.setChecked(false);
					cbOther.setEnabled(false);cbOther.setChecked(false);
				}else{
					cbXDT.setEnabled(true);
					cbX.setEnabled(true);
					cbHC.setEnabled(true);
					cbBC.setEnabled(true);
					cbCT.setEnabled(true);
					cbECT.setEnabled(true);
					cbCC.setEnabled(true);
					cbOther.setEnabled(true);
				}
				
			}
		});

		patientName = (TextView) view.findViewById(R.id.tv_username);
		patientPhone = (TextView) view.findViewById(R.id.tv_user_phone);
		patientIdentityId = (TextView) view.findViewById(R.id.tv_identity_id);
		patientAddr = (EditText) view.findViewById(R.id.tv_user_addr);
		etResult = (EditText) view.findViewById(R.id.tv_desc);
		etDesc = (EditText) view.findViewById(R.id.et_desc);
		etDrugs = (EditText) view.findViewById(R.id.et_drugs);
		// These three fields share one touch listener.
		etResult.setOnTouchListener(etOnTouchListener);
		etDesc.setOnTouchListener(etOnTouchListener);
		etDrugs.setOnTouchListener(etOnTouchListener);
		btnConfirm = (Button) view.findViewById(R.id.btn_submit);
		btnConfirm.setOnClickListener(this);

		if( order != null ){
			orderId.setText(this.getString(R.string.order_id, order.orderid));
			// The order stores a hospital id, which is resolved to a display name from the local
			// database.
			hospital.setText(HospitalSqlManager.queryNameById(order.hospital));
			patientName.setText(order.name);
			patientPhone.setText(order.phone);
			department.setText(order.department);
		}
	}

	/**
	 * Asks the parent chain not to intercept the gesture, so dragging inside the field is not
	 * taken over by an enclosing container. Returning false lets the EditText still handle the
	 * touch itself.
	 */
	private View.OnTouchListener etOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String strDepartment = department.getText().toString().trim();
			// The error is shown on the field and break stops the submission.
			if( TextUtils.isEmpty(strDepartment) ){
				department.setError("科室为必填项");
				break;
			}

			// At least one exam box must be checked, otherwise nothing is sent.
			if( !(cbWu.isChecked() || cbBC.isChecked() || cbCC.isChecked() || 
					cbCT.isChecked() || cbECT.isChecked() || cbHC.isChecked()|| 
					cbX.isChecked() || cbXDT.isChecked() || cbOther.isChecked()) ){
				ToastUtils.showText(getActivity(), "检查项目为必选项", Toast.LENGTH_LONG, true);
				break;
			}
			
			PckAddCase pck = new PckAddCase();
			// userid, orderid and hospital come from the passed order, not from the form.
			pck.userid = order.userid;
			pck.orderid = order.orderid;
			pck.address = patientAddr.getText().toString().trim();
			pck.department = strDepartment;
			pck.doctor = doctor.getText().toString().trim();
			pck.hospital = order.hospital;
			pck.diagnosis = etResult.getText().toString().trim();
			pck.describe = etDesc.getText().toString().trim();
			pck.drug = etDrugs.getText().toString().trim();

			// Codes are added in the order of these checks, not in the order of the layout.
			// Example: with CT and X ticked the list is [3, 2].
			pck.type = new ArrayList<Integer>();
			if(cbWu.isChecked()){
				pck.type.add(0);
			}else{
				if(cbBC.isChecked()) pck.type.add(6);
				if(cbCC.isChecked()) pck.type.add(7);
				if(cbCT.isChecked()) pck.type.add(3);
				if(cbECT.isChecked()) pck.type.add(4);
				if(cbHC.isChecked()) pck.type.add(5);
				if(cbX.isChecked()) pck.type.add(2);
				if(cbXDT.isChecked()) pck.type.add(1);
				if(cbOther.isChecked()) pck.type.add(100);
			}
			
			// Blocks a second post from repeated taps until one of the listener callbacks
			// re-enables the button.
			btnConfirm.setEnabled(false);
			
			// The window token of etResult is enough because all the form fields share one window.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etResult.getWindowToken(), 0);
			
			this.showProgressDialog();
			// The request id -1 is never inspected by requestListener.
			HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, -1);
			break;
			
		default:
			break;
		}

	}

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {

		}

		@Override
		public void onSuccess(String result, String url, int id, Object obj) {
			dismissProgressDialog();
			// Re-enabled before the result is checked, so a rejected submission can be retried.
			btnConfirm.setEnabled(true);
			if( HttpUtil.isResponseOK(mActivity, result) ){
				// Payload is an empty string; receivers pick the event up by its tag.
				EventBus.getDefault().post("", "FragmentOrderMain_tag_refresh_list");
				Toast.makeText(mActivity, "提交成功", Toast.LENGTH_LONG).show();
				// The fragment is left only when the server accepts the case.
				back();
			}else{
				Toast.makeText(mActivity, "提交失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(String msg, String url, int id, Object obj) {
			dismissProgressDialog();
			btnConfirm.setEnabled(true);
			// Unlike onSuccess, this also hides the activity's progress bar.
			mActivity.hideProgressBar();
			Toast.makeText(mActivity, "提交失败", Toast.LENGTH_LONG).show();
		}
	};
}
