/*
 * A collapsible card that shows one service order, lets the user confirm each status step with the
 * server and shows a per-second timer for the running service. fillData loads an order's details
 * and maps its status to a local state. Button clicks open a confirm dialog, and confirming posts
 * a request. Only a successful reply, handled in requestListener, changes curState, the button
 * labels and the timer running on the handler. setActivity must be called before any button is
 * used, because the dialogs, the connectivity check and the posts all take that activity.
 */
package com.torriza.nurse.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.util.DialogUtil;
import com.mylib.BaseActivity;
import com.mylib.util.DateUtil;

public class TimerOrder0 extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Order status 5, 6 and 7 map to READY, START and PAUSE in refreshState; any other status
	 * leaves curState as it was.
	 */
	private static final int STATE_NULL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_START = 2;
	private static final int STATE_PAUSE = 3;
	/**
	 * Selects what a button click asks for: NULL asks for ready, READY asks for start, and START
	 * or PAUSE ask for end from the main button.
	 */
	private int curState = STATE_NULL;

	private View layoutTitle, layoutMain, layoutButton;

	private Handler handler;
	private TextView tvTitleName, tvTitleDate;
	private TextView tvName, tvDate, tvHospital, tvPhone;
	private CircularSeekBar seekBar;
	private TextView tvTimer;

	/**
	 * Seconds shared by both runnables; each run shows the value and then increments it. fillData
	 * sets it from the order, and a successful start resets it to 0.
	 */
	private int value = 1;
	/**
	 * Upper bound of runnableCountdown, 1800 seconds.
	 */
	private final int COUNTDOWN_MAX = 30 * 60;

	private Button btnOper, btnPause;
	private long orderid;

	/**
	 * Holds the dialog currently shown so its own button listeners can dismiss it; each click
	 * replaces it.
	 */
	private Dialog operDialog;
	private Activity activity;
	private Context mContext;

	private OnTitleClickListener titleClickListener;

	public interface OnTitleClickListener {
		public void onClick();
	}

	public TimerOrder0(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TimerOrder0(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TimerOrder0(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * The handler has no looper argument, so it binds to the looper of the thread running the
	 * constructor; every runnable posted to it runs on that thread.
	 */
	private void init() {
		View view = View.inflate(mContext, R.layout.item_order_countdown, null);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		initView();

		handler = new Handler();
	}

	/**
	 * Shows the remaining time, COUNTDOWN_MAX - value, as unpadded minutes:seconds. For example,
	 * value 1 gives 1799, shown as "29:59", and value 1795 gives 5, shown as "0:5". It reposts
	 * itself while value is below 1800; the run at 1800 shows "0:0" and does not repost.
	 */
	private Runnable runnableCountdown = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(value);

			long time = COUNTDOWN_MAX - value;
			tvTimer.setText(new StringBuilder().append(time / 60).append(":")
					.append(time % 60).toString());

			if (value < COUNTDOWN_MAX) {
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnableCountdown);
			}
			value++;
		}
	};

	/**
	 * Shows the elapsed value as zero-padded mm:ss. For example, 75 gives "01:15" and 605 gives
	 * "10:05"; from 6000 seconds on, the minutes show three digits.
	 */
	private Runnable runnableTimer = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(value);
			int min = value / 60;
			int sec = value % 60;
			tvTimer.setText(new StringBuilder()
					.append(min < 10 ? "0" + min : min).append(":")
					.append(sec < 10 ? "0" + sec : sec).toString());
			// Reposts itself every second with no upper bound. Only removeCallbacks, on pause, end
			// or detach, stops it.
			handler.postDelayed(this, 1000);
			value++;
		}
	};

	/** When a detach stopped the timer; 0 while it runs or none stopped it. */
	private long detachedAt;

	/**
	 * Stops the timer while the view is off screen and records when, so that reattaching can add
	 * the missed seconds.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnableTimer);
		detachedAt = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A started order counts on from the time spent detached.
		if (curState == STATE_START && detachedAt > 0) {
			// Integer division drops partial seconds: 12.9 s detached adds 12. The compound
			// assignment narrows the long result back to int.
			value += (SystemClock.elapsedRealtime() - detachedAt) / 1000;
			// Removing first keeps at most one copy of the timer queued.
			handler.removeCallbacks(runnableTimer);
			handler.postDelayed(runnableTimer, 1);
		}
		// Cleared so that a later attach with no detach in between adds nothing again.
		detachedAt = 0;
	}

	private void initView() {
		layoutTitle = findViewById(R.id.layout_title);
		layoutTitle.setOnClickListener(this);
		layoutMain = findViewById(R.id.layout_main);
		layoutButton = findViewById(R.id.layout_button);

		tvTitleName = (TextView) findViewById(R.id.title_name);
		tvTitleDate = (TextView) findViewById(R.id.title_date);

		tvName = (TextView) findViewById(R.id.patient_name);
		tvDate = (TextView) findViewById(R.id.patient_date);
		tvHospital = (TextView) findViewById(R.id.patient_hospital);
		tvPhone = (TextView) findViewById(R.id.patient_phone);

		seekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
		tvTimer = (TextView) findViewById(R.id.count_time);
		btnOper = (Button) findViewById(R.id.btn_oper);
		btnOper.setOnClickListener(this);
		btnPause = (Button) findViewById(R.id.btn_pause);
		btnPause.setOnClickListener(this);
	}

	/**
	 * Clicking the title expands the content and notifies the listener. Button clicks proceed only
	 * when isConnectWithDialog returns true. The confirm listener only sends a request; the state
	 * changes later, in requestListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title:
			if (titleClickListener != null) {
				titleClickListener.onClick();
			}
			showContent();
			break;
		case R.id.btn_oper:
			if (HttpUtil.isConnectWithDialog(activity)) {
				if (curState == STATE_NULL) {
					operDialog = DialogUtil.createTipDialog(
							activity,
							"操作确认【已到达约定地点】？",
							null,
							null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderReady(orderid);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				} else if (curState == STATE_READY) {
					operDialog = DialogUtil.createTipDialog(activity,
							"确认【开始】此次陪诊服务吗？", null, null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderStart(orderid);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				} else {
					operDialog = DialogUtil.createTipDialog(activity,
							"确认【结束】此次陪诊服务吗？", null, null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderEnd(orderid);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				}
			}
			break;
		case R.id.btn_pause:
			if (HttpUtil.isConnectWithDialog(activity)) {
				// In states other than START and PAUSE, a pause click does nothing.
				if (curState == STATE_START) {
					operDialog = DialogUtil.createTipDialog(activity,
							"确认【暂停】此次陪诊服务吗？", null, null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderPause(orderid);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				} else if (curState == STATE_PAUSE) {
					operDialog = DialogUtil.createTipDialog(activity,
							"确认【继续】此次陪诊服务吗？", null, null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderResume(orderid);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null order is ignored. For status 6, refreshState posts the timer with a 1 ms delay, so
	 * the first run comes after this method has set value; the timer starts from the order's
	 * count.
	 */
	public void fillData(EOrder order, boolean show) {
		if (order != null) {
			if (show) {
				showContent();
			} else {
				hideContent();
			}
			refreshState(order.status);
			// Negative counts are taken as positive, e.g. -90 becomes 90 and shows as "01:30".
			value = Math.abs(order.countdown);
			orderid = order.orderid;
			tvName.setText(order.name);
			tvTitleName.setText(order.name);

			// btime is in seconds; the 1000L keeps the millisecond product in long arithmetic.
			String date = DateUtil.getFormatDate(order.btime * 1000L,
					8, "yyyy-MM-dd HH:mm");
			tvTitleDate.setText(date);
			tvDate.setText(date);

			// If the hospital is not in the local table, tvHospital keeps whatever text it showed
			// before.
			EHospital h = HospitalSqlManager.queryById(order.hospital);
			if (h != null) {
				tvHospital.setText(h.name);
			}
			tvPhone.setText(order.phone);
		}
	}

	private void showContent() {
		layoutTitle.setVisibility(View.GONE);
		layoutMain.setVisibility(View.VISIBLE);
		layoutButton.setVisibility(View.VISIBLE);
	}

	public void hideContent() {
		layoutTitle.setVisibility(View.VISIBLE);
		layoutMain.setVisibility(View.GONE);
		layoutButton.setVisibility(View.GONE);
	}

	/**
	 * Status 6 stops both runnables before restarting the timer and clears detachedAt, so a stale
	 * detach time is not added on the next attach. Status 7 stops both runnables.
	 */
	private void refreshState(int orderState) {
		switch (orderState) {
		case 5:
			curState = STATE_READY;
			btnOper.setText("开始服务");
			btnPause.setVisibility(View.GONE);
			break;
		case 6:
			curState = STATE_START;
			btnOper.setText("服务结束");
			btnPause.setVisibility(View.VISIBLE);
			btnPause.setText("暂停");
			// 启动计时器
			handler.removeCallbacks(runnableCountdown);
			handler.removeCallbacks(runnableTimer);
			detachedAt = 0;
			handler.postDelayed(runnableTimer, 1);
			break;
		case 7:
			curState = STATE_PAUSE;
			btnOper.setText("服务结束");
			btnPause.setVisibility(View.VISIBLE);
			btnPause.setText("继续");
			handler.removeCallbacks(runnableCountdown);
			handler.removeCallbacks(runnableTimer);
			break;
		default:
			break;
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	// 已到达约定地点
	private void orderReady(long orderid) {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toReadyJson(),
				requestListener, Constant.HTTP_ACTION_ORDER_READAY);
	}

	// 开始服务
	private void orderStart(long orderid) {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toStartJson(),
				requestListener, Constant.HTTP_ACTION_ORDER_START);
	}

	// 暂停服务
	private void orderPause(long orderid) {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toPauseJson(),
				requestListener, Constant.HTTP_ACTION_ORDER_PAUSE);
	}

	private void orderResume(long orderid) {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toResumeJson(),
				requestListener, Constant.HTTP_ACTION_ORDER_RESUME);
	}

	// 陪护结束
	private void orderEnd(long orderid) {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toEndJson(), requestListener,
				Constant.HTTP_ACTION_ORDER_END);
	}

	/**
	 * Each case acts only when isResponseOK accepts the response. END stops both runnables and
	 * hides both buttons but leaves curState unchanged.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		public void onSuccess(String response, String url, int requestCode,
				Object obj) {
			switch (requestCode) {
			case Constant.HTTP_ACTION_ORDER_READAY:
				if (HttpUtil.isResponseOK(activity, response)) {
					curState = STATE_READY;
					btnPause.setVisibility(View.GONE);
					btnOper.setText("开始服务");
				}
				break;
			case Constant.HTTP_ACTION_ORDER_START:
				if (HttpUtil.isResponseOK(activity, response)) {
					curState = STATE_START;
					btnPause.setVisibility(View.VISIBLE);
					btnPause.setText("暂停");
					btnOper.setText("服务结束");
					// Elapsed time restarts at "00:00" for a freshly started service.
					value = 0;
					// 取消倒计时
					handler.removeCallbacks(runnableCountdown);
					// 开启计时流程
					handler.postDelayed(runnableTimer, 1);
				}
				break;
			case Constant.HTTP_ACTION_ORDER_END:
				if (HttpUtil.isResponseOK(activity, response)) {
					handler.removeCallbacks(runnableCountdown);
					handler.removeCallbacks(runnableTimer);
					btnOper.setVisibility(View.GONE);
					btnPause.setVisibility(View.GONE);
				}
				break;
			case Constant.HTTP_ACTION_ORDER_PAUSE:
				if (HttpUtil.isResponseOK(activity, response)) {
					curState = STATE_PAUSE;
					btnPause.setText("继续");
					handler.removeCallbacks(runnableCountdown);
					handler.removeCallbacks(runnableTimer);
				}
				break;
			case Constant.HTTP_ACTION_ORDER_RESUME:
				if (HttpUtil.isResponseOK(activity, response)) {
					curState = STATE_START;
					btnPause.setText("暂停");
					handler.removeCallbacks(runnableCountdown);
					// Continues from the value kept at pause, e.g. 125 resumes at "02:05".
					handler.postDelayed(runnableTimer, 1);
				}
				break;
			default:
				break;
			}
		}

		public void onRequest() {
		}

		public void onError(String error, String url, int requestCode,
				Object obj) {
			// A failed request only hides the progress bar, and only when the activity is a
			// BaseActivity; state and labels stay as they were.
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).hideProgressBar();
			}
		}
	};

	/**
	 * Called from the title click before the content is expanded; null means no callback.
	 */
	public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
	}
}
