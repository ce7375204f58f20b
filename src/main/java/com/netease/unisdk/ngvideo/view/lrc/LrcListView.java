/*
 * Shows the loaded lyrics as a list with one TextView per line, and colors the line that the
 * background music has reached. showLrc builds an LrcAdapter from LrcManager's lyrics.
 * startRollLrc and continueRollLrc set LrcManager's traverse flag and hand it a callback that
 * passes BgmPlayer's playback position to the adapter. pauseRollLrc stores that position in the
 * adapter as a lower time bound, and resetLrc removes the highlight. The adapter owns every item
 * view and keeps a second list of the lines not yet highlighted.
 */
package com.netease.unisdk.ngvideo.view.lrc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.info.LrcInfo;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行ListView歌词实现
 * 
 */
@SuppressWarnings("unused")
public class LrcListView extends ListView {

	/**
	 * Null until showLrc finds lyrics. hideLrc and clear set it back to null, so every method
	 * checks it first.
	 */
	private LrcAdapter mAdapter;

	public LrcListView(Context context) {
		super(context);
	}

	public LrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LrcListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When LrcManager reports no lyrics, nothing changes: the old adapter and the current
	 * visibility stay.
	 */
	public void showLrc() {
		if (LrcManager.hasLrc()) {
			mAdapter = new LrcAdapter(this);
			setAdapter(mAdapter);
			setVisibility(VISIBLE);
		}
	}

	public void hideLrc() {
		// Acts only while the view is visible, so hiding an already hidden view leaves LrcManager
		// and the adapter untouched.
		if (getVisibility() == VISIBLE) {
			LrcManager.clear();
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter = null;
			}
			setVisibility(GONE);
		}
	}

	public void startRollLrc() {
		setEnabled(false);// 禁用LrcListView的滑动事件
		smoothScrollToPosition(0);
		LrcManager.setTraverseFlag(true);
		doRoll();
	}

	private void doRoll() {
		if (mAdapter == null) {
			return;
		}
		// Refills the pending list with every line, so lines lit in an earlier roll can light
		// again. Only the stop time set on pause keeps earlier lines out.
		mAdapter.initRefreshItemViews();
		LrcManager.traverseLrcByTime(new Runnable() {
			@Override
			public void run() {
				// Rechecked here because hideLrc or clear may drop the adapter after the callback
				// was handed over.
				if (mAdapter != null) {
					mAdapter.refreshLrcByTime(BgmPlayer.getPlaybackPosition());
				}
			}
		});
	}

	public void resetLrc() {
		LrcManager.setTraverseFlag(false);
		if (mAdapter != null) {
			mAdapter.resetLightTv();
		}
	}

	public void pauseRollLrc() {
		LrcManager.setTraverseFlag(false);
		if (mAdapter != null) {
			mAdapter.setLastStopTime(BgmPlayer.getPlaybackPosition());
		}
	}

	public void continueRollLrc() {
		LrcManager.setTraverseFlag(true);
		doRoll();
	}

	public void clear() {
		LrcManager.clear();
		if (mAdapter != null) {
			setAdapter(null);
			mAdapter.clear();
			mAdapter = null;
		}
	}

	public static class LrcAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * One view per lyric line, in LrcInfo order, each tagged with the time of its line.
		 */
		private List<TextView> mItemViews;
		/**
		 * Lines not yet highlighted in the current roll. refreshLrcByTime removes each line it
		 * lights.
		 */
		private List<TextView> mRefreshItemViews;
		private ListView mListView;
		private TextView mLightTv;
		private long mLastStopTime;
		/**
		 * Counts the lines lit so far and serves as the scroll target. It is not the index of the
		 * lit line.
		 */
		private int mLightPos;

		public LrcAdapter(ListView listView) {
			mListView = listView;
			mContext = listView.getContext();
			initItems();
		}

		private void initItems() {
			LrcInfo lrcInfo = LrcManager.getLrcInfo();
			int size = lrcInfo.mTextList.size();
			mItemViews = new ArrayList<TextView>(size);
			for (LrcInfo.LrcText lrcText : lrcInfo.mTextList) {
				TextView tView = createTextView(lrcText);
				mItemViews.add(tView);
			}
		}

		public void setLastStopTime(long time) {
			mLastStopTime = time;
		}

		public void initRefreshItemViews() {
			if (mRefreshItemViews != null) {
				mRefreshItemViews.clear();
			} else {
				mRefreshItemViews = new ArrayList<TextView>(mItemViews.size());
			}

			for (TextView textView : mItemViews) {
				mRefreshItemViews.add(textView);
			}
		}
		
		public void resetLightTv() {
			if (mLightTv != null) {
				mLightTv.setTextColor(Color.parseColor("#ffffff"));
			}
			mLightPos = 0;
			mLastStopTime = 0;
		}

		private TextView createTextView(LrcInfo.LrcText lrcText) {
			TextView tView = new TextView(mContext);
			tView.setGravity(Gravity.CENTER);
			tView.setTextSize(18);
			tView.setTextColor(Color.parseColor("#ffffff"));
			tView.setText(lrcText.text);
			// refreshLrcByTime casts this tag to Long, and getItem returns it.
			tView.setTag(lrcText.time);
			return tView;
		}

		/**
		 * Lights the first pending line whose time is at least the last stop time and at most
		 * progress, so each call lights at most one line. Example: lines at 1000, 5000 and 9000
		 * with progress 5200: the first call lights 1000 and the next call lights 5000.
		 */
		public void refreshLrcByTime(long progress) {
			TextView light = null;
			for (TextView tView : mRefreshItemViews) {
				Long time = (Long) tView.getTag();
				if (mLastStopTime <= time && progress >= time) {
					light = tView;
					mLightPos++;
					mListView.smoothScrollToPosition(mLightPos);
					break;
				}
			}
			if (light != null) {
				light.setTextColor(Color.parseColor("#ffc446"));
				if (mLightTv != null) {
					mLightTv.setTextColor(Color.parseColor("#ffffff"));
				}
				mLightTv = light;
				// Removing the lit line lets the next call move on to the following line instead
				// of matching the same one again.
				mRefreshItemViews.remove(light);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			if (mItemViews != null) {
				mItemViews.clear();
				mItemViews = null;
			}
			if (mRefreshItemViews != null) {
				mRefreshItemViews.clear();
				mRefreshItemViews = null;
			}
		}

		@Override
		public int getCount() {
			return mItemViews.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemViews.get(position).getTag();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, and the stored view is returned so that its highlight color
			// stays when it scrolls out and back.
			return mItemViews.get(position);
		}

	}

}
