/*
 * Shows the user's received comments as a paged list whose title includes the current row count.
 * The first page is requested with index 0 and replaces the adapter data. Each load-more request
 * sends the current index and appends its rows, and the values returned by setData and addData
 * move the index forward. Both request kinds share one listener, which always ends the progress
 * bar and load-more state before handling the action. The empty view is built in code and added to
 * the root layout.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.adapter.MyBaseAdapter;
import com.torriza.nurse.entity.EComment;
import com.torriza.nurse.entity.ECommentList;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckCommList;
import com.torriza.nurse.util.OrderUtil;
import com.mylib.fragment.BaseFragment;
import com.mylib.log.SysPrint;
import com.mylib.util.ParseJson;
import com.mylib.util.ToastUtils;
import com.mylib.widget.PullRefreshLoadMoreListView;
import com.mylib.widget.RoundImageView;

/**
 *  类说明：评论界面
 */
public class FragmentMyComments extends MyBaseFragment{
	private ViewGroup view;
	private PullRefreshLoadMoreListView listview;
	private MyAdapter adapter;
	private View emptyView;
	/**
	 * Offset sent with the next-page request: set from setData's return after the first page, then
	 * increased by addData's return after each later page.
	 */
	private int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = (ViewGroup) inflater.inflate(R.layout.fragment_my_comm, container, false);
			adapter = new MyAdapter();
			listview = (PullRefreshLoadMoreListView) view.findViewById(R.id.listview);
			// Pull-to-refresh is turned off; only load-more paging is active.
			listview.setCanRefresh(false);
			listview.setAdapter(adapter);
			listview.setOnLoadListener(loadMoreListener);
			// Built in code and added to the root so it can be drawn; it starts hidden, and
			// setEmptyView shows it when the adapter has no rows.
			emptyView = View.inflate(mActivity, R.layout.emptyview, null);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setVisibility(View.GONE);
			view.addView(emptyView);
			listview.setEmptyView(emptyView);
			// Requests are sent only when a connection is available; otherwise nothing is fetched
			// and the list stays empty.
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
		} else {
			hideBottomView();
			mActivity.setRightVisibility(View.GONE);
			setLeftIsBack();
			updateTitle();
			setOnBackListener(new BaseFragment.OnBackListener() {

				@Override
				public void onBack() {
					mIsBacked = true;
					setOnBackListener(null);
					back();
				}
			});
		}
	}
	
	private void updateTitle(){
		// After back has been pressed, a late response no longer changes the activity title.
		if(mIsBacked){
			return;
		}
		// Before the adapter exists the title shows a count of 0; otherwise it shows the adapter's
		// row count.
		if(adapter == null){
			mActivity.setTitle(MyApplication.getInstance().getString(R.string.title_comment, 0));
		}else{
			mActivity.setTitle(MyApplication.getInstance().getString(R.string.title_comment, adapter.getCount()));
		}
	}
	
	private void loadData(){
		if(HttpUtil.isConnect(mActivity)){
			PckCommList pck = new PckCommList();
			pck.index = 0;
			HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_GET_COMMENTS);
		}
	}
	
	/**
	 * Sends the current index, so each page follows on from the rows already loaded.
	 */
	private void loadNextPage(){
		if(HttpUtil.isConnect(mActivity)){
			PckCommList pck = new PckCommList();
			pck.index = index;
			HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_GET_COMMENTS_NEXT);
		}
	}
	
	class MyAdapter extends MyBaseAdapter<EComment>{

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(mActivity, R.layout.item_comment,
						null);
				holder.orderId = (TextView) view.findViewById(R.id.tv_order_id);
				holder.commentDate = (TextView) view.findViewById(R.id.appoint_date);
				
				holder.head = (RoundImageView) view.findViewById(R.id.img_head);
				holder.name = (TextView) view.findViewById(R.id.user_name);
				holder.star = (RatingBar) view.findViewById(R.id.rb_star);
				holder.supervision = (TextView) view.findViewById(R.id.tv_supervision);
				holder.text = (TextView) view.findViewById(R.id.comment_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			EComment comment = list.get(position);
			// A null entry leaves the row's views as they were.
			if(comment != null){
				// An empty head URL falls back to the default avatar drawable.
				if(TextUtils.isEmpty(comment.headurl)){
					holder.head.setImageResource(R.drawable.avatar);
				}else{
					MyApplication.displayImage(comment.headurl, holder.head);
				}
				holder.orderId.setText(comment.orderid+"");
				holder.commentDate.setText(comment.getCommentDate());
				holder.name.setText(comment.name);
				// The stars value is halved for the rating bar, e.g. 8 gives a rating of 4.
				holder.star.setRating(comment.stars/2);
				// Only the first supervision entry is shown; an empty list clears the text.
				if(comment.supervision != null && comment.supervision.size() > 0){
					holder.supervision.setText(OrderUtil.getSupervision(comment.supervision.get(0)));
				}else{
					holder.supervision.setText("");
				}
				holder.text.setText(comment.text);
			}
			
			return view;
		}
		class ViewHolder {
			TextView orderId;
			TextView commentDate;
			RoundImageView head;
			TextView name;
			RatingBar star;
			TextView text;
			TextView supervision;
		}
	}
	private PullRefreshLoadMoreListView.OnLoadMoreListener loadMoreListener = new PullRefreshLoadMoreListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			loadNextPage();
		}
	};
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		
		@Override
		public void onSuccess(String response, String url, int actionId,Object obj) {
			// The progress bar and load-more state are always ended first, so paging can be
			// triggered again whatever action is handled.
			mActivity.hideProgressBar();
			listview.onLoadMoreComplete();
			switch (actionId) {
			case Constant.HTTP_ACTION_GET_COMMENTS:
				if (HttpUtil.isResponseOK(mActivity, response)) {
					ECommentList list = ParseJson.json2Object(response, ECommentList.class);
					if(list != null){
						// The first page replaces the adapter data, and the index restarts from
						// setData's return.
						index = adapter.setData(list.comms);
						updateTitle();
					}
				}else{
					ToastUtils.showText(mActivity, "请求失败", Toast.LENGTH_LONG, true);
				}
				break;
			case Constant.HTTP_ACTION_GET_COMMENTS_NEXT:
				if (HttpUtil.isResponseOK(mActivity, response)) {
					ECommentList list = ParseJson.json2Object(response, ECommentList.class);
					if(list != null){
						// A later page is appended, and the index moves forward by addData's
						// return.
						index += adapter.addData(list.comms);
						updateTitle();
					}
				}else{
					ToastUtils.showText(mActivity, "请求失败", Toast.LENGTH_LONG, true);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onRequest() {
		}
		
		@Override
		public void onError(String errorMsg, String url, int actionId,Object obj) {
			// A failure of either request shows the same error toast; the index and rows are left
			// unchanged, so the next load-more asks for the same page.
			mActivity.hideProgressBar();
			listview.onLoadMoreComplete();
			switch (actionId) {
			case Constant.HTTP_ACTION_GET_COMMENTS:
			case Constant.HTTP_ACTION_GET_COMMENTS_NEXT:
				ToastUtils.showText(mActivity, "请求错误", Toast.LENGTH_LONG, true);
				break;
			default:
				break;
			}
		}
	};
}
