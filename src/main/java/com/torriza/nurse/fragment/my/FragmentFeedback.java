/*
 * Collects free-text feedback plus optional contact details and sends them when the title bar's
 * right-hand button is tapped. A TextWatcher caps the feedback at MAX characters and keeps the
 * tvWords counter ("n/120") current. send joins the feedback and contact text and posts it through
 * HttpUtil. requestListener shows a toast for the result and goes back only when the server
 * reports success. The view is built once and reused on later onCreateView calls.
 */
package com.torriza.nurse.fragment.my;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckFeedback;
import com.mylib.log.SysPrint;
import com.mylib.util.ToastUtils;

public class FragmentFeedback extends MyBaseFragment implements OnClickListener {
	private View view;
	private EditText etContact, etFeedback;
	private InputMethodManager imm;
	private TextView tvWords;
	/**
	 * Character limit enforced both by the counter shown to the user and by the truncation in
	 * afterTextChanged.
	 */
	private final int MAX = 120;
	private int words = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_feedback, container, false);

			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			tvWords = (TextView) view.findViewById(R.id.tv_words);
			tvWords.setText(words + "/" + MAX);
			etContact = (EditText) view.findViewById(R.id.et_contact);
			etFeedback = (EditText) view.findViewById(R.id.et_feedback);
			etFeedback.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The count is clamped so the label never shows more than 120/120, even for
					// the moment before afterTextChanged trims the text.
					words = s.length();
					if (words > MAX) {
						words = MAX;
					}
					tvWords.setText(words + "/" + MAX);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Trims anything past MAX. For example, pasting 130 characters deletes
					// positions 120 to 130 and leaves 120. That edit fires the watcher again with
					// length 120, where delete(120, 120) removes nothing, so the callbacks stop
					// there.
					if (s.length() >= MAX) {
						s.delete(MAX, s.length());
					}
				}
			});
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
		mActivity.setTitle(R.string.feedback);
		setLeftIsBack();

		mActivity.setRightName("发送");
		mActivity.setOnRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; text made only of spaces passes this check and
				// is trimmed later in send.
				if (etFeedback.getText().toString().length() == 0) {
					etFeedback.setError("意见反馈不能为空哦");
				} else {
					send();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void send() {
		imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);

		PckFeedback pck = new PckFeedback();
		// Contact text is appended in brackets, for example "slow app" and "555" give "slow
		// app【555】"; an empty contact still adds "【】".
		pck.text = etFeedback.getText().toString().trim() + "【" + etContact.getText().toString().trim() + "】";
		// The action id 1 is not checked by requestListener, which treats every reply the same
		// way.
		HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, 1);
	}

	private RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId, Object obj) {
			if (HttpUtil.isResponseOK(mActivity, response)) {
				ToastUtils.showText(mActivity, "提交成功", Toast.LENGTH_LONG, true);
				back();
			} else {
				ToastUtils.showText(mActivity, "提交失败", Toast.LENGTH_LONG, true);
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId, Object obj) {
			mActivity.hideProgressBar();
			ToastUtils.showText(mActivity, "提交失败", Toast.LENGTH_LONG, true);
		}
	};

}
