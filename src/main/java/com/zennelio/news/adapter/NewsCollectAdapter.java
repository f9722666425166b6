/*
 * Shows a user's collected news items in a list and picks one of three row layouts per item: one
 * wide image, one small image, or three images. getItemViewType chooses the layout from the item's
 * thumbnail, photo and comma-separated review field, and getView inflates or reuses a row before
 * setData2UI fills it. While the list is flinging (setIsScrolling), images not yet loaded are
 * replaced by placeholders; setTypeImg later loads them again from the URL kept in each
 * ImageView's tag. Titles of items in the app's history string turn gray, and each row's delete
 * button hands its position to the fragment.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.fragment.NewsCollectFragment;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.tool.DateCommon;

/**
 * 收藏新闻Adapter
 */
public class NewsCollectAdapter extends MyBaseAdapter {
    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Width of the default display in pixels; used to size the single-image row.
     */
    private int screenWidth = 0;
    private boolean isGray = false;
    /**
     * Set by setIsScrolling; while true, setImage shows placeholders instead of starting loads for
     * URLs not yet loaded.
     */
    private boolean isScrolling = false;
    private NewsCollectFragment mFragment;
    /**
     * URLs whose image has finished loading with a bitmap. These are shown even while scrolling.
     */
    private Map<String, Boolean> imgLoadeds = new HashMap<String, Boolean>();
    /**
     * Last list position each image URL was bound to.
     */
    private Map<String, Integer> imgIndexs = new HashMap<String, Integer>();
    /**
     * Maps a list position to the holder last bound at that position, read by getItemView.
     * Recycled holders can appear under several positions.
     */
    private Map<Integer, ViewHolder> viewMap;

    public void setIsScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    /**
     * Reads the screen width from the window's display metrics and builds display options with
     * load2 as the placeholder.
     */
    public NewsCollectAdapter(Activity activity) {
        mActivity = activity;
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        viewMap = new HashMap<Integer, ViewHolder>();

        mData = new ArrayList<NewsShortInfo>();
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
    }

    /**
     * When isGray is true, every title is drawn gray. fragment receives delete clicks.
     */
    public NewsCollectAdapter(Activity activity, Boolean isGray, NewsCollectFragment fragment) {
        this(activity);
        this.isGray = isGray;
        this.mFragment = fragment;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private List<NewsShortInfo> mData;

    public ViewHolder getItemView(int position) {
        return viewMap.get(position);
    }

    /**
     * Re-reads the history string after notifying, so the next bind grays the right titles.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        historyStr = AppApplication.getInstance().getHistoryStr();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        historyStr = AppApplication.getInstance().getHistoryStr();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        NewsShortInfo info = mData.get(position);
        String imgStr = info.getThumbnail();
        if (imgStr == null || imgStr.trim().length() == 0)
            imgStr = info.getPhoto();

        if (imgStr == null || imgStr.trim().length() <= 0) {
            String review = info.getReview();
            if (review == null) {
                review = "";
                info.setReview(review);
            }
            String[] review2s = review.split(",");
            // String.split drops trailing empty parts, so "a,b,," counts as 2 parts here.
            if (review2s.length < 3) {
                type = 1;
            } else {
                if (review2s.length >= 3) {
                    type = 2;
                }
            }
        } else
            type = 0;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the list only hands back a
        // recycled row of the same layout.
        return 3;
    }

    @Override
    public NewsShortInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String historyStr;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled convertView always has the layout of this type, so its tagged holder has the
        // fields this type needs.
        final int typeIndex = getItemViewType(position);
        if (convertView == null) {
            if (typeIndex == 0) {
                convertView = mInflater.inflate(R.layout.list_item_home_swipe1, parent, false);
                holder = new ViewHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.home_list_item_img);
                ViewGroup.LayoutParams lp = holder.img1.getLayoutParams();
                lp.width = screenWidth;
                // Keeps a 2:1 ratio, e.g. on a 1080 px screen the image is 1080 by 540.
                lp.height = screenWidth / 2;  //设置图片宽高
                holder.img1.setLayoutParams(lp);
                holder.titleTv = (TextView) convertView.findViewById(R.id.home_list_item_title);
                holder.sourceTv = (TextView) convertView.findViewById(R.id.home_list_item_source_type);
                holder.reviewTv = (TextView) convertView.findViewById(R.id.home_list_item_review);
                holder.dateTv = (TextView) convertView.findViewById(R.id.home_list_item_date);
            } else if (typeIndex == 1) {
                convertView = mInflater.inflate(R.layout.list_item_home_swipe2, parent, false);
                holder = new ViewHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.home_list_item_img);
                holder.titleTv = (TextView) convertView.findViewById(R.id.home_list_item_title);
                holder.sourceTv = (TextView) convertView.findViewById(R.id.home_list_item_source_type);
                holder.reviewTv = (TextView) convertView.findViewById(R.id.home_list_item_review);
                holder.dateTv = (TextView) convertView.findViewById(R.id.home_list_item_date);
            } else if (typeIndex == 2) {
                convertView = mInflater.inflate(R.layout.list_item_home_swipe3, parent, false);
                holder = new ViewHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.home_list_item_img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.home_list_item_img2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.home_list_item_img3);
                holder.titleTv = (TextView) convertView.findViewById(R.id.home_list_item_title);
                holder.sourceTv = (TextView) convertView.findViewById(R.id.home_list_item_source_type);
                holder.reviewTv = (TextView) convertView.findViewById(R.id.home_list_item_review);
                holder.dateTv = (TextView) convertView.findViewById(R.id.home_list_item_date);
            }
            // All three layouts must contain the remove button and title view found here, because
            // these lines run for every type.
            holder.del = (Button) convertView.findViewById(R.id.a_collect_remove);
            // Stores the title's original colors so a recycled row can drop the gray color when it
            // shows an unread item.
            holder.titleColors = holder.titleTv.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData2UI(position, holder, typeIndex);
        viewMap.put(position, holder);
        return convertView;
    }

    /**
     * Reloads images from the URL tags set by setImage, covering the single-image view or the
     * three-image views. This lets rows that got placeholders during scrolling load once scrolling
     * stops.
     */
    public void setTypeImg(View convertView, int index) {
        ImageView img;
        img = (ImageView) convertView.findViewById(R.id.home_list_item_img);
        if (img != null) {
            getImgTag(img);
        } else {
            img = (ImageView) convertView.findViewById(R.id.home_list_item_img1);
            if (img != null) {
                getImgTag(img);
            }
            img = (ImageView) convertView.findViewById(R.id.home_list_item_img2);
            if (img != null) {
                getImgTag(img);
            }
            img = (ImageView) convertView.findViewById(R.id.home_list_item_img3);
            if (img != null) {
                getImgTag(img);
            }
        }
    }

    private void getImgTag(ImageView img) {
        if (img != null && img.getTag() != null) {
            // The tag holds the URL that setImage resolved for this view.
            String tagImg = img.getTag().toString();
            imageLoader.displayImage(tagImg, img, options);
        }
    }


    /**
     * Binds one item to its holder. The image source depends on the row type, and the title color
     * depends on the history string and isGray.
     */
    private void setData2UI(final int position, ViewHolder holder, int typeIndex) {
        NewsShortInfo info = mData.get(position);
        String img;
        if (typeIndex == 0) {
            // Display prefers the photo over the thumbnail, while getItemViewType checked the
            // thumbnail first.
            if (info.getPhoto() != null && info.getPhoto().length() > 0) {
                img = info.getPhoto();
                setImage(img, holder.img1, 1, position);
            } else {
                // Without a photo, type 0 means the item has a thumbnail.
                setImage(info.getThumbnail(), holder.img1, 1, position);
            }
        } else if (typeIndex == 1) {
            if (info.getReview() != null && info.getReview().length() > 0) {
                // A type 1 row shows only the first comma-separated entry.
                img = info.getReview().split(",")[0];
                setImage(img, holder.img1, 2, position);
            } else {
                // Clears the URL tag so a later setTypeImg does not reload a recycled row's old
                // image.
                holder.img1.setTag(null);
                imageLoader.displayImage(null, holder.img1, options);
            }
        } else if (typeIndex == 2) {
            if (info.getReview() != null && info.getReview().length() > 0) {
                // Type 2 is only chosen when the split gives at least three parts, so indexes 0 to
                // 2 exist.
                String[] imgs = info.getReview().split(",");
                for (int i = 0; i < 3; i++) {
                    img = imgs[i];
                    if (i == 0) {
                        setImage(img, holder.img1, 3, position);
                    } else if (i == 1) {
                        setImage(img, holder.img2, 3, position);
                    } else if (i == 2) {
                        setImage(img, holder.img3, 3, position);
                    }
                }
            }
        }

        holder.titleTv.setText(info.getTitle());                    // 标题
        // Keeps the item id on the title view for code that reads the row later.
        holder.titleTv.setTag(info.getId());

        // The id is wrapped in commas so that partial ids don't match. For example, with history
        // ",12,34,", id 34 matches but id 3 does not.
        if ((historyStr != null && historyStr.indexOf("," + info.getId() + ",") != -1) || isGray) {
            holder.titleTv.setTextColor(mActivity.getResources().getColorStateList(R.color.gray));//判断颜色
        } else {
            holder.titleTv.setTextColor(holder.titleColors);
        }

        String sourc = info.getSource();
        if (sourc == null || sourc.trim().length() == 0) {
            sourc = "示例来源";
        }

        holder.sourceTv.setText(sourc);                                     // 来源
        holder.reviewTv.setText(info.getCommentNum() + " 评");    // 评论数
        if (info.getCreateTime() != null && info.getCreateTime().length() > 0) {
            // Parses the "yyyy-MM-dd HH:mm:ss" time and shows it as a relative "before" string
            // through DateCommon.
            String date = DateCommon.formatDateBefor(DateCommon.convertString(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.dateTv.setText(date);                          // 时间
        } else {
            holder.dateTv.setText("");
        }

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                mFragment.delDismiss(position);
            }
        });
    }

    private void goSearchActivity() {
        Intent intent = new Intent(mActivity, SearchNewsAct.class);
        mActivity.startActivity(intent);
    }

    /**
     * Resolves the URL through ImageUrlTool and tags the view with it when it isn't empty. During
     * scrolling, an image not yet loaded gets its pending load cancelled and a placeholder
     * instead: load1 for type 1, load2 for types 2 and 3. Otherwise the load starts with
     * FirstDisplayListener so success is recorded.
     */
    public void setImage(String img, ImageView imgView, int type, int position) {
        String newImg = ImageUrlTool.getUrl(img);
        if (!newImg.equals("")) imgView.setTag(newImg);
        if (isScrolling && !imgLoadeds.containsKey(newImg)) {
            imageLoader.cancelDisplayTask(imgView);
            if (type == 1)
                imgView.setImageResource(R.drawable.load1);
            else if (type == 2)
                imgView.setImageResource(R.drawable.load2);
            else if (type == 3) {
                imgView.setImageResource(R.drawable.load2);
            }
        } else {
            imageLoader.displayImage(newImg, imgView, options, new FirstDisplayListener());
        }
        imgIndexs.put(newImg, position);
    }

    private class FirstDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only successful loads with a bitmap are marked, so failed URLs stay subject to the
            // scrolling placeholder.
            if (loadedImage != null) imgLoadeds.put(imageUri, true);
        }
    }

    public void addData(NewsShortInfo info) {
        mData.add(info);
    }

    public void removeData(int position) {
        if (mData != null && mData.size() > 0 && position >= 0 && position < mData.size()) {
            mData.remove(position);
            // Drops the holder entry for that position only; the keys of later positions are not
            // shifted.
            viewMap.remove(position);
        }
    }

    public void addDataAll(List infos) {
        if (infos != null && infos.size() > 0) {
            mData.addAll(infos);
        }
    }

    /**
     * Clears the per-position and per-URL caches so they don't describe rows from an old data set.
     */
    public void paramInit() {
        viewMap.clear();
        imgLoadeds.clear();
        imgIndexs.clear();
    }

    /**
     * Does nothing when the list is already empty, so the caches are only cleared along with data.
     */
    public void remove() {
        if (mData != null && mData.size() > 0) {
            mData.clear();
            paramInit();
        }
    }

    public class ViewHolder {
        ImageView img1;
        ImageView img2;
        ImageView img3;
        public TextView titleTv;
        private TextView sourceTv;
        private TextView reviewTv;
        private TextView idTv;
        private TextView dateTv;
        private Button del;
        private ColorStateList titleColors;
    }
}
