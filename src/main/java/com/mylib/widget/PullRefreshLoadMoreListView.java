/*
 * Pull-to-refresh hides the header with a negative top padding equal to its measured height. While
 * the list is at its top, that padding shrinks as the finger moves. onTouchEvent moves the state
 * through setHeadState, and a release past the header height enters REFRESHING and calls the
 * OnRefreshListener. Load-more keeps its own loadingMore flag, which startLoadMore sets after a
 * footer tap or an idle scroll to the last row. The caller must call onRefreshComplete and
 * onLoadMoreComplete when the work ends. Until then the header stays open and no further load
 * starts.
 */
package com.mylib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriza.nurse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header (list position 0, so the adapter's rows start at
 * position 1) and a load-more footer that loads on a tap, or by itself when the list is scrolled to
 * its end and setAutoLoadMore(true).
 */
public class PullRefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Header states: DONE is hidden; PULL_TO_REFRESH and RELEASE_TO_REFRESH are partly shown while
	 * dragging; REFRESHING is fully shown until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private View headView;
	private ImageView headArrow;
	private ProgressBar headProgress;
	private TextView headTips;
	private TextView headLastUpdated;
	/**
	 * Measured once in init, and used both as the hidden offset and as the pull distance that arms
	 * a refresh.
	 */
	private int headHeight;

	private View footContent;
	private ProgressBar footProgress;
	private TextView footText;

	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private int state = DONE;
	private boolean loadingMore = false;
	/**
	 * True while a drag that reached the list top is being followed; startY is where that drag
	 * began counting.
	 */
	private boolean recording = false;
	private float startY;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public PullRefreshLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		headArrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// An UNSPECIFIED measure gives the header's natural height before any layout pass, which
		// is needed here to hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// The header is added as not selectable and takes position 0, so the adapter's first row
		// is list position 1.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		footContent = footView.findViewById(R.id.loading);
		footProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footText = (TextView) footView.findViewById(R.id.load_more);
		// A tap on the footer starts a load unless one is already running. startLoadMore also
		// checks canLoadMore and the listener.
		footContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loadingMore) {
					startLoadMore();
				}
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** Without load-more the footer shows nothing. */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No drag is tracked while refreshing, so touch can neither pull nor close the open
		// header. The event still reaches the list below.
		if (canRefresh && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts lower in the list begins recording once the top row scrolls
				// into view. startY is taken at that moment, so the pull starts from zero.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// The offset is half the finger distance. With a 120 px header, a 300 px pull
					// gives 150, padding 150 - 120 = 30 and RELEASE_TO_REFRESH. A 200 px pull
					// gives 100, padding -20 and PULL_TO_REFRESH.
					int offset = (int) (ev.getY() - startY) / RATIO;
					if (offset > 0 && getFirstVisiblePosition() == 0) {
						headView.setPadding(0, offset - headHeight, 0, 0);
						setHeadState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// Pins the list to the header and consumes the event, so the list does not
						// scroll while the header is being pulled.
						setSelection(0);
						return true;
					} else if (state != DONE) {
						setHeadState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
					ev.setAction(MotionEvent.ACTION_CANCEL);	// a pull is no tap on the row under the finger
				}
				// A release past the threshold holds the header open in REFRESHING until
				// onRefreshComplete. A shorter pull only closes it.
				if (state == RELEASE_TO_REFRESH) {
					setHeadState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					setHeadState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadState(int newState) {
		// A repeated state skips the redraw. DONE is always applied again so its padding hides the
		// header.
		if (state == newState && newState != DONE) {
			return;
		}
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setRotation(0);
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setRotation(180);
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the header at its full height for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			headArrow.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setRotation(0);
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	/** The refresh has ended: the header closes and shows the time of this update. */
	public void onRefreshComplete() {
		setHeadState(DONE);
		// Appends the current time, formatted as yyyy-MM-dd HH:mm, to the prefix string.
		headLastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	private void startLoadMore() {
		// Without the flag or a listener no load starts, and loadingMore stays false.
		if (!canLoadMore || loadMoreListener == null) {
			return;
		}
		// Set before calling the listener, so a listener that finishes at once and calls
		// onLoadMoreComplete leaves it false.
		loadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(R.string.p2refresh_doing_end_refresh);
		loadMoreListener.onLoadMore();
	}

	/** Loading the next page has ended: the footer offers to load more again. */
	public void onLoadMoreComplete() {
		loadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(R.string.p2refresh_end_click_load_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last list position, the footer, in view.
		// getCount includes the header and footer: with 10 rows it is 12, so the footer is
		// position 11.
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && !loadingMore
				&& state != REFRESHING && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
