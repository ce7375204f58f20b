/*
 * Shows one lyric line at a time in a single TextView, following BgmPlayer's playback position.
 * show takes the line list from LrcManager, sets the traverse flag and hands over a callback. The
 * callback takes the first remaining line whose time is before the position, removes it and
 * displays it. pause saves the displayed text. On the next show, lines are taken but not displayed
 * until one matches the saved text.
 */
package com.netease.unisdk.ngvideo.view.lrc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.info.LrcInfo;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;

import java.util.List;

/**
 * 借助TextView实现的歌词
 *使用方式:直接调用show进行显示，暂停歌词时调用pause() 来更新显示的歌词。
 */
public class LrcTextView extends TextView {
	private List<LrcInfo.LrcText> mLrcDatas;
	/**
	 * Null means no pause is pending. A non-null value blocks updates until the same line comes
	 * round again.
	 */
	private String mPauseText;

	public LrcTextView(Context context) {
		super(context);
	}

	public LrcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LrcTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show() {
		LrcInfo lrcInfo = LrcManager.getLrcInfo();
		if (lrcInfo == null) {
			return;
		}
		setVisibility(VISIBLE);
		mLrcDatas = LrcManager.getTextListCopy();
		LrcManager.setTraverseFlag(true);
		LrcManager.traverseLrcByTime(new Runnable() {
			@Override
			public void run() {
				long progress = BgmPlayer.getPlaybackPosition();
				String lrcText = getLrcTextByTime(progress);
				if (lrcText != null) {
					if (mPauseText == null) {
						setText(lrcText);
					} else if (lrcText.equals(mPauseText)) {
						setText(lrcText);
						mPauseText = null;
					}
				}
			}
		});
	}

	public void pause() {
		// Empty text is stored as null, so the next show starts displaying lines at once.
		mPauseText = getText().length() == 0 ? null : (String) getText();
		LrcManager.setTraverseFlag(false);
	}

	public void hide() {
		LrcManager.setTraverseFlag(false);
		setVisibility(GONE);
	}

	// 取第一条时间早于当前进度的歌词，并将其从列表中移除
	private String getLrcTextByTime(long time) {
		LrcInfo.LrcText temp = null;
		for (LrcInfo.LrcText lrcText : mLrcDatas) {
			if (time > lrcText.time) {
				temp = lrcText;
				break;
			}
		}
		String text = null;
		if (temp != null) {
			text = temp.text;
			mLrcDatas.remove(temp);
		}
		return text;
	}

}
