/*
 * Builds a vertical list of sticker units taken from StickerHelper.getUnits(), with transparent
 * dividers, and reports the tapped unit and its position to a listener. init must be called before
 * use: it creates the ListView, the adapter and the click handler, and then sets the flag that
 * isInited returns. The adapter builds each row as a CartoonItemView, which shows the unit's
 * thumbnail (decoded from its file path) above its name. The adapter keeps every row it builds and
 * returns that row again, instead of using the list's convertView.
 */
package com.netease.unisdk.ngvideo.view.cartoon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StickerHelper;
import com.netease.unisdk.ngvideo.helper.StickerHelper.StickerUnit;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.util.ArrayList;

public class CartoonFilterView extends LinearLayout {
    private static final String TAG = "CartoonFilterView";

    private ListView listView;
    private CartoonListAdapter mCartoonListAdapter;

    /**
     * Set only at the very end of init.
     */
    private boolean isInited = false;

    public CartoonFilterView(Context context) {
        super(context);
    }

    public CartoonFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing here clears earlier children, so each call adds another list; isInited lets a caller
     * tell whether this has already run.
     */
    public void init(final OnCartoonSelectedListener cartoonSelectedListener) {
        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The row spacing comes from the dimension resource with this name, looked up through
        // ResIdReader.
        listView.setDividerHeight(getDimensionPixelOffset("uni_video_filter_view_divider_height"));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels (left 10, top and bottom 15) and are not scaled by screen
        // density.
        params.setMargins(10, 15, 0, 15);
        addView(listView, params);

        mCartoonListAdapter = new CartoonListAdapter(getContext(), StickerHelper.getUnits());
        listView.setAdapter(mCartoonListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                StickerUnit unit = (StickerUnit) mCartoonListAdapter.getItem(position);
                
                NgLog.i(TAG, "onItemClick : " + unit);

                // The position is passed along with the unit, so the listener can also tell
                // entries apart by index.
                cartoonSelectedListener.onCartonSelected(position, unit);
            }
        });
        
        isInited = true;
    }

    public boolean isInited() {
        return isInited;
    }

    private int getDimensionPixelOffset(String resName) {
        return getResources().getDimensionPixelOffset(ResIdReader.getDimenId(getContext(), resName));
    }

    public interface OnCartoonSelectedListener {
        void onCartonSelected(int position, StickerUnit unit);
    }

    /**
     * 保存{@link StickerUnit}数组和视图内容进行Listview展示
     */
    public class CartoonListAdapter extends BaseAdapter {
        private Context mContext;
        private StickerUnit[] mDatas;
        private ArrayList<View> mItemViews;

        CartoonListAdapter(Context context, StickerUnit[] datas) {
            mContext = context;
            mDatas = datas;
            // This is only an initial capacity; the list starts empty and grows as rows are built.
            mItemViews = new ArrayList<View>(datas.length);
        }

        @Override
        public int getCount() {
            return mDatas.length;
        }

        @Override
        public Object getItem(int position) {
            return mDatas[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so rows are identified only by their position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = getItemView(position);
            if (itemView == null) {
                itemView = newView(mContext, mDatas[position]);
                // The row is appended, so its cache index equals its position as long as rows are
                // first built in the order 0, 1, 2 and so on.
                mItemViews.add(itemView);
            }
            return itemView;
        }

        private View newView(Context context, StickerUnit unit) {
            CartoonItemView itemView = new CartoonItemView(context);
            itemView.init(context, unit);
            return itemView;
        }

        /**
         * An index past the end of the cache throws, and the catch turns that into null, which
         * tells getView to build the row.
         */
        private View getItemView(int position) {
            try {
                return mItemViews.get(position);
            } catch (Exception e) {
                return null;
            }
        }
    }

    class CartoonItemView extends LinearLayout {
        private TextView mNameView;
        private ImageView mImgView;

        public CartoonItemView(Context context) {
            super(context);
        }

        public void init(Context context, StickerUnit unit) {
            // Clearing the children first lets init run again on the same view without doubling
            // its content.
            this.removeAllViews();

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            // Each row is 80 dp wide and as tall as its content; it needs AbsListView params
            // because it sits directly inside a ListView.
            setLayoutParams(new AbsListView.LayoutParams(convertDpToPixel(80, context), AbsListView.LayoutParams.WRAP_CONTENT));
            mImgView = new ImageView(getContext().getApplicationContext());
            mImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The thumbnail is read from storage each time a row is built; decodeFile returns null
            // on failure, and the image view then shows nothing.
            mImgView.setImageBitmap(BitmapFactory.decodeFile(unit.thumbFilePath));
            addView(mImgView);

            mNameView = new TextView(getContext().getApplicationContext());
            mNameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mNameView.setText(unit.name);
            mNameView.setGravity(Gravity.CENTER);
            addView(mNameView);
        }
        
        private int convertDpToPixel(float dp, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // densityDpi divided by DENSITY_DEFAULT (160) gives the scale factor: at 480 dpi, 80
            // dp becomes 80 × 3 = 240 px, and the cast drops any fraction.
            float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
            return (int)px;
        }
    }
}
