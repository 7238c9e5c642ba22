/*
 * Shows one service order as a collapsible card and moves it through arrive, start, pause, resume
 * and end, showing the time served on a progress wheel. A button click opens a confirmation
 * dialog, and confirming posts the matching action to the server. Only a successful response
 * handled in requestListener changes curState, relabels the buttons and starts or stops the timer.
 * Served time is kept in millis and grows by one whole minute per 60-second CountTimer cycle. The
 * host supplies the activity through setActivity and the order through fillData, and forwards its
 * own onPause and onResume so that the counted time survives in default SharedPreferences.
 */
package com.torriza.nurse.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyBaseActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.fragment.home.FragmentPriceDetail;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.util.DialogUtil;
import com.torriza.nurse.util.GetPublicData;
import com.mylib.BaseActivity;
import com.mylib.fragment.FragmentUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;

import org.simple.eventbus.EventBus;

public class TimerOrder extends RelativeLayout implements View.OnClickListener {
	
	private Context mContext;
	
	/**
	 * UI states of the order flow; curState selects which dialog and request each button triggers,
	 * and STATE_NULL means the nurse has not yet arrived.
	 */
	private static final int STATE_NULL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_START = 2;
	private static final int STATE_PAUSE = 3;
	
	/**
	 * Notified when the collapsed title is tapped, just before the card expands.
	 */
	private OnTitleClickListener titleClickListener;
	
	private View layoutTitle;
	private View layoutMain;
	private View layoutButton;
	
	private TextView tvTitleName;
	private TextView tvTitleDate;
	private TextView tvName;
	private TextView tvDate;
	private TextView tvHospital;
	private TextView tvPhone;
	
	private Button btnOper;		// 状态：到达、开始、结束
	private Button btnPause;	// 状态：暂停、继续
	
	private FragmentManager fragmentManager;
	
	private ProgressWheel pwCount;
	
	private CountTimer timer;
	private Handler handler;
	private long millis = 0;	// 已计时长（毫秒），每满60秒及onPause时累加
	private int value = 1;
	private final int COUNTDOWN_MAX = 30*60;
	/**
	 * True while the timer counts. onFinish starts another cycle only while it holds, and onPause
	 * stores it so onResume knows whether to add the time spent in the background.
	 */
	private boolean running;
	/**
	 * Wall-clock time read back from preferences, from which the time spent in the background is
	 * measured.
	 */
	private long oldTime;
	private long cycleLeft = 1*60*1000;	// 本轮计时剩余毫秒
	/**
	 * Preference keys; setSavePre prepends a prefix to each, which keeps the stored values of
	 * widgets given different prefixes apart.
	 */
	private String SAVE_MILLIS = "millis";
	private String SAVE_RUNNING = "running";
	private String SAVE_CUR_MILLIS = "currentTimeMillis";
	private int curState = STATE_NULL;
	private EOrder order;
	private Activity activity;
	private long orderid;
	/**
	 * Latest confirmation dialog; its button handlers dismiss it through this field.
	 */
	private Dialog operDialog;
	
	/**
	 * Shared by all five order requests; the int type passed to HttpUtil.post comes back here and
	 * picks the branch.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
		}

		@Override
		public void onSuccess(String data, String tag, int type, Object param) {
			// Closes the loading dialog that the order* method opened after posting.
			if(activity instanceof MyBaseActivity){
				((MyBaseActivity)activity).dismissDialog();
			}
			// Posted on every successful HTTP return, before the body is checked, so the order
			// list refreshes even when isResponseOK then returns false.
			EventBus.getDefault().post("", "FragmentOrderMain_tag_refresh_list");
			switch (type) {
			case Constant.HTTP_ACTION_ORDER_READAY:	// 到达
				// A rejected response leaves the state and buttons unchanged, so the user can
				// confirm again.
				if(HttpUtil.isResponseOK(activity, data)){
					curState = STATE_READY;
					btnPause.setVisibility(View.GONE);
					btnOper.setText("开始服务");
				}
				break;
			case Constant.HTTP_ACTION_ORDER_START:	// 开始
				if(HttpUtil.isResponseOK(activity, data)){
					curState = STATE_START;
					btnPause.setVisibility(View.VISIBLE);
					btnPause.setText("暂停");
					btnOper.setText("服务结束");
					value = 0;
					// Counting continues from the current millis, which fillData has already reset
					// to zero for a fresh order.
					startTimer();
				}
				break;
			case Constant.HTTP_ACTION_ORDER_END:	// 结束
				if(HttpUtil.isResponseOK(activity, data)){
					// Stopping before clearing keeps a running cycle from adding a minute after
					// millis is reset.
					stopTimer();
					clearData();
					EventBus.getDefault().post("", "home_main_tag_refres_order");
					GetPublicData.getFreeTime("home_main_free_calendar");
					Bundle bundle = new Bundle();
					bundle.putString("JSON", data);
					// The raw response JSON goes to FragmentPriceDetail under the key "JSON",
					// shown in R.id.home_layout.
					FragmentUtil.turnToFragment(fragmentManager, FragmentPriceDetail.class, null, R.id.home_layout, bundle);
				}
				break;
			case Constant.HTTP_ACTION_ORDER_PAUSE:	// 暂停
				if(HttpUtil.isResponseOK(activity, data)){
					curState = STATE_PAUSE;
					btnPause.setText("继续");
					// Cancelling drops the current cycle, so the next startTimer begins a new
					// 60-second cycle.
					stopTimer();
				}
				break;
			case Constant.HTTP_ACTION_ORDER_RESUME:	// 继续
				if(HttpUtil.isResponseOK(activity, data)){
					curState = STATE_START;
					btnPause.setText("暂停");
					startTimer();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(String data, String tag, int type, Object param) {
			// Hides both kinds of progress indicator; curState is untouched, so the same action
			// can be tried again.
			if(activity instanceof BaseActivity){
				((BaseActivity) activity).hideProgressBar();
			}
			
			if(activity instanceof MyBaseActivity){
				((MyBaseActivity)activity).dismissDialog();
			}
		}
	};
	
	public TimerOrder(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TimerOrder(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TimerOrder(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Each call prepends pre again, so call it once, before onPause or onResume use the keys; for
	 * example, pre "a" turns "millis" into "amillis".
	 */
	public void setSavePre(String pre){
		SAVE_MILLIS = pre + SAVE_MILLIS;
		SAVE_RUNNING = pre + SAVE_RUNNING;
		SAVE_CUR_MILLIS = pre + SAVE_CUR_MILLIS;
	}
	
	/**
	 * Inflates the card layout at full width into this view, wires the child views and creates the
	 * first CountTimer, so startTimer and onResume find one ready.
	 */
	private void init(){
		View view = View.inflate(mContext, R.layout.item_order_countdown, null);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		initView();
		handler = new Handler();
		initCountTimer();
	}
	
	private void initView(){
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
		
		pwCount = (ProgressWheel) findViewById(R.id.progressBar);
		
		btnOper = (Button) findViewById(R.id.btn_oper);
		btnOper.setOnClickListener(this);
		btnPause = (Button) findViewById(R.id.btn_pause);
		btnPause.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the collapsed title expands the card; the two buttons open confirmation dialogs
		// that lead to the order requests.
		switch (v.getId()) {
		case R.id.layout_title:
			if(titleClickListener != null){
				titleClickListener.onClick();
			}
			showContent();
			break;
		case R.id.btn_oper:
			// Nothing happens unless HttpUtil.isConnectWithDialog returns true. curState then
			// picks the dialog: STATE_NULL asks to arrive, STATE_READY asks to start, any other
			// state asks to end.
			if(HttpUtil.isConnectWithDialog(activity)){
				if(curState == STATE_NULL){
					operDialog = DialogUtil.createTipDialog(activity, 
							"操作确认【已到达约定地点】？", 
							null, null, 
							new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							operDialog.dismiss();
							orderReady(orderid);
						}
					}, 
					new View.OnClickListener(){
						
						@Override
						public void onClick(View arg0) {
							operDialog.dismiss();
						}
					});
					operDialog.show();
				}else if(curState == STATE_READY){
					operDialog = DialogUtil.createTipDialog(activity, 
							"确认【开始】此次陪诊服务吗？", 
							null, null, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderStart(orderid);
								}
							}, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				}else{	// 结束
					operDialog = DialogUtil.createTipDialog(activity, 
							"确认【结束】此次陪诊服务吗？", 
							null, null, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderEnd(orderid);
								}
							}, 
							new View.OnClickListener() {
								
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
			if(HttpUtil.isConnectWithDialog(activity)){
				// Acts only in STATE_START, where it pauses, or STATE_PAUSE, where it resumes; in
				// the other states refreshState hides this button and a click does nothing.
				if(curState == STATE_START){
					operDialog = DialogUtil.createTipDialog(activity, 
							"确认【暂停】此次陪诊服务吗？", 
							null, null, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderPause(orderid);
								}
							}, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
								}
							});
					operDialog.show();
				}else if(curState == STATE_PAUSE){
					operDialog = DialogUtil.createTipDialog(activity, 
							"确认【继续】此次陪诊服务吗？", 
							null, null, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									operDialog.dismiss();
									orderResume(orderid);
								}
							}, 
							new View.OnClickListener() {
								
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
	 * Stops the timer and clears the counted time and stored keys first, so nothing from the
	 * previous order carries over. With a null order the widget is only reset and keeps its old
	 * texts.
	 */
	public void fillData(FragmentManager fragmentManager, EOrder order, boolean show){
		stopTimer();
		clearData();
		
		this.order = order;
		this.fragmentManager = fragmentManager;
		
		if(order != null){
			// Chooses between the expanded card and the title row alone.
			if(show){
				showContent();
			}else{
				hideContent();
			}
			refreshState(order);
			value = Math.abs(order.countdown);
			orderid = order.orderid;
			tvName.setText(order.name);
			tvTitleName.setText(order.name);
			// btime is in seconds; the 1000L factor keeps the multiplication in long.
			String date = DateUtil.getFormatDate(order.btime*1000L, 8, "yyyy-MM-dd HH:mm");
			tvTitleDate.setText(date);
			tvDate.setText(date);
			EHospital eHospital = HospitalSqlManager.queryById(order.hospital);
			// If the hospital id is not found locally, tvHospital keeps whatever text it had
			// before.
			if(eHospital != null){
				tvHospital.setText(eHospital.name);
			}
			tvPhone.setText(order.phone);
			
		}
	}
	
	private void showContent(){
		layoutTitle.setVisibility(View.GONE);
		layoutMain.setVisibility(View.VISIBLE);
		layoutButton.setVisibility(View.VISIBLE);
	}
	
	public void hideContent(){
		layoutTitle.setVisibility(View.VISIBLE);
		layoutMain.setVisibility(View.GONE);
		layoutButton.setVisibility(View.GONE);
	}
	
	/**
	 * Maps the server status onto curState and the button labels; any other status leaves them as
	 * they were.
	 */
	private void refreshState(EOrder order){
		switch (order.status) {
		case Constant.ORDER_STATUS_NOTSTART:	// 到达
			curState = STATE_NULL;
			btnOper.setText("到达会面地点");
			btnPause.setVisibility(View.GONE);
			break;
		case Constant.ORDER_STATUS_READYED:	// 开始
			curState = STATE_READY;
			btnOper.setText("开始服务");
			btnPause.setVisibility(View.GONE);
			break;
		case Constant.ORDER_STATUS_STARTED:	// 结束、暂停
			curState = STATE_START;
			btnOper.setText("服务结束");
			btnPause.setVisibility(View.VISIBLE);
			btnPause.setText("暂停");
			// For a started order, the server's countdown value seeds millis and the timer starts
			// at once.
			millis = order.countdown;
			oldTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(SAVE_CUR_MILLIS, System.currentTimeMillis());
			millis += System.currentTimeMillis() - oldTime;
			startTimer();
			break;
		case Constant.ORDER_STATUS_PAUSE:	// 继续
			curState = STATE_PAUSE;
			btnOper.setText("服务结束");
			btnPause.setVisibility(View.VISIBLE);
			btnPause.setText("继续");
			// A paused order shows its stored time without starting the timer.
			millis = order.countdown;
			pwCount.setText(formatSeconds(millis));
			stopTimer();
			break;
		default:
			break;
		}
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * 到达
	 * @param orderid
	 */
	private void orderReady(long orderid){
		// Each order* method posts the action with its own type constant, then shows the loading
		// dialog, which requestListener closes on success or error.
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toReadyJson(), requestListener, Constant.HTTP_ACTION_ORDER_READAY);
		if(activity instanceof MyBaseActivity){
			((MyBaseActivity)activity).showDialog();
		}
	}
	
	/**
	 * 开始
	 * @param orderid
	 */
	private void orderStart(long orderid){
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toStartJson(), requestListener, Constant.HTTP_ACTION_ORDER_START);
		if(activity instanceof MyBaseActivity){
			((MyBaseActivity)activity).showDialog();
		}
	}
	
	/**
	 * 暂停
	 * @param orderid
	 */
	private void orderPause(long orderid){
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toPauseJson(), requestListener, Constant.HTTP_ACTION_ORDER_PAUSE);
		if(activity instanceof MyBaseActivity){
			((MyBaseActivity)activity).showDialog();
		}
	}
	
	/**
	 * 继续
	 * @param orderid
	 */
	private void orderResume(long orderid){
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toResumeJson(), requestListener, Constant.HTTP_ACTION_ORDER_RESUME);
		if(activity instanceof MyBaseActivity){
			((MyBaseActivity)activity).showDialog();
		}
	}
	
	/**
	 * 完成
	 * @param orderid
	 */
	private void orderEnd(long orderid){
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = orderid;
		HttpUtil.post(activity, pck.getUrl(), pck.toEndJson(), requestListener, Constant.HTTP_ACTION_ORDER_END);
		if(activity instanceof MyBaseActivity){
			((MyBaseActivity)activity).showDialog();
		}
	}
	
	private void startTimer(){
		// Stopping before spin restarts the wheel animation when it is already spinning.
		if(pwCount.isSpinning){
			pwCount.stopSpinning();
		}
		pwCount.spin();
		if(timer == null){
			initCountTimer();
		}
		timer.start();
		// Set after start; onFinish relies on it to begin the next cycle.
		running = true;
		pwCount.setText(formatSeconds(millis));
	}
	
	private void stopTimer(){
		// Cancelling and clearing running both end the cycle chain, so no further minute is added.
		if(pwCount !=null && pwCount.isSpinning){
			pwCount.stopSpinning();
		}
		if(timer != null){
			timer.cancel();
		}
		running = false;
	}
	
	/**
	 * Resets the counted time and display and removes all three stored keys.
	 */
	private void clearData(){
		millis = 0;
		pwCount.setText("00:00");
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(SAVE_MILLIS).commit();
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(SAVE_RUNNING).commit();
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(SAVE_CUR_MILLIS).commit();
		
	}
	
	/**
	 * Restores millis and running from preferences and, if running, adds the time that passed
	 * since onPause. For example, a saved millis of 600000 and a resume 90000 ms after the saved
	 * time give 690000, shown as 00:11.
	 */
	public void onResume(){
		millis = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(SAVE_MILLIS, 0);
		running = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(SAVE_RUNNING, false);
		if(running){
			// The default of now makes the added span zero when no time was stored.
			oldTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(SAVE_CUR_MILLIS, System.currentTimeMillis());
			if(timer == null){
				timer = new CountTimer(1*60*1000, 1000);
			}
			timer.start();
			// Only the operate button is relabelled; btnPause and curState stay as fillData set
			// them.
			btnOper.setText("服务结束");
			if(pwCount.isSpinning){
				pwCount.stopSpinning();
			}
			pwCount.spin();
			millis += System.currentTimeMillis() - oldTime;
		}
		pwCount.setText(formatSeconds(millis));
	}
	
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * Stores the time counted so far (with the running minute's part), the running flag and, only
	 * while running, the current wall-clock time. onResume uses these to add the time spent in the
	 * background.
	 */
	public void onPause(){
		// For example, with 45000 ms left in the cycle, 15000 ms are added before saving.
		if(running){
			millis += 1*60*1000 - cycleLeft;	// the part of the running minute already served
			// The wall-clock time from which onResume measures the time spent in the background.
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(SAVE_CUR_MILLIS, System.currentTimeMillis()).commit();
			SysPrint.out("dzb save saveTime:" + System.currentTimeMillis());
		}
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(SAVE_MILLIS, millis).commit();
		SysPrint.out("dzb save millis:" + millis);
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(SAVE_RUNNING, running).commit();
		// running is left true here, so the stored flag still says the timer was counting.
		pwCount.stopSpinning();
		if(timer != null){
			timer.cancel();
		}
	}
	
	private void initCountTimer(){
		timer = new CountTimer(1*60*1000, 1000);
	}
	
	/**
	 * Each cycle counts down a fixed 60 s; a tick only notes the time left. The elapsed time grows
	 * in onFinish, one whole minute at a time, which is enough because formatSeconds shows hours
	 * and minutes only; onPause adds the running minute's part.
	 */
	class CountTimer extends CountDownTimer{

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 每满一分钟累加一次并重新开始计时
			if(running){
				// For example, 120000 becomes 180000 and the wheel shows 00:03.
				millis = millis + 1*60*1000;
				pwCount.setText(formatSeconds(millis));
				// Restarting the same timer begins another 60-second cycle.
				timer.start();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Kept for onPause, which adds the served part of the running minute.
			cycleLeft = millisUntilFinished;
		}
		
	}
	
	/**
	 * Formats as HH:MM and drops seconds; negative input shows 00:00. For example, 3725000 ms is
	 * 3725 s, giving Hour 1 and Min 2, so "01:02". Hours of 100 or more print all their digits.
	 */
	private String formatSeconds(long mills){
		long millisSeconds;
		millisSeconds = mills;
		if(millisSeconds < 0){
			millisSeconds = 0;
		}
        int Hour = (int) (millisSeconds/1000) / 3600;
        int Min = (int) (millisSeconds/1000-Hour*3600) / 60;
        String time;
        if(Hour < 10){
        	time = "0" + Hour;
        }else{
        	time = "" + Hour;
        }
        time += ":";
        if(Min < 10){
        	time += "0" + Min;
        }else{
        	time += Min;
        }
        return time;
	}
	
	/**
	 * Registers the single listener run when the collapsed title is tapped; a new call replaces
	 * the old one.
	 */
	public void setOnTitleClickListener(OnTitleClickListener listener){
		titleClickListener = listener;
	}
	
	public interface OnTitleClickListener{
		public void onClick();
	}

}
