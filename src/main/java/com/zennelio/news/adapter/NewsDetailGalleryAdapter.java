/*
 * Feeds a Gallery with news items that appear to repeat without end: each page is a new horizontal
 * row with the item's first image on the left and its title on the right. getCount reports
 * Integer.MAX_VALUE once items exist, and getView maps any position back onto the list with
 * modulo. setRadioBtn builds one small non-clickable RadioButton per item inside the given
 * RadioGroup as a page indicator. The constructor calls it while the list is still empty, so
 * indicators for real data need another call after addDataAll.
 */
package com.zennelio.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pri.zxw.library.base.MyBaseAdapter;

public class NewsDetailGalleryAdapter extends MyBaseAdapter<NewsShortInfo> {

    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    List<NewsShortInfo> imagList = new ArrayList<NewsShortInfo>();
    public RadioButton[] gallery_point;
    RadioGroup galleryGroup;

    public NewsDetailGalleryAdapter(Context cx, RadioGroup radioGroup) {
        this.context = cx;
        this.imageLoader = ImageLoader.getInstance();
        options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
        inflater = LayoutInflater.from(context);
        galleryGroup = radioGroup;
        setRadioBtn();
    }


    /**
     * Reports an effectively endless count so the Gallery can keep scrolling; getView wraps the
     * position onto the real list. An empty list reports none.
     */
    @Override
    public int getCount() {
        return imagList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list with the raw position, without the modulo used in getView.
        return imagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only called while the list has items (getCount reports none for an empty list), so the
        // modulo never divides by zero.
        final NewsShortInfo info = imagList.get(position % imagList.size());
        // Builds a new row on every call; convertView is not reused.
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        String[] imgurl = ImageUrlTool.getNewsImgUrl(info);
        imageView.setImageResource(R.drawable.load2);
        // The image is only loaded and weighted when ImageUrlTool returns URLs; the first URL is
        // used. With weights 2 and 3 the image takes 2/5 of the row width and the title 3/5.
        if (imgurl != null) {
            imageLoader.displayImage(ImageUrlTool.getUrl(imgurl[0]), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
        }
        itemLayout.addView(imageView);

        TextView tv = new TextView(context);
        tv.setText(info.getTitle());
        tv.setBackgroundResource(R.drawable.back_publish_font);
        tv.setTextSize(18);
        // Titles longer than four lines end with an ellipsis.
        tv.setMaxLines(4);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);
        lp.setMargins(5, 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(lp);

        itemLayout.addView(tv);
        return itemLayout;
    }


    @Override
    public void addDataAll(List<NewsShortInfo> data) {
        // Keeps the caller's list itself, so later changes to that list show here; nothing is
        // refreshed or notified.
        imagList = data;
    }

    @Override
    public void remove() {
    }

    public void setRadioBtn() {
        gallery_point = new RadioButton[imagList.size()];
        // The id of each button equals its item index, so a button can be checked by index in the
        // RadioGroup.
        for (int i = 0; i < gallery_point.length; i++) {
            LinearLayout radiolayout = (LinearLayout) inflater.inflate(R.layout.item_gallery_icon, null);
            //从item_gallery_icon.xml中获取id为gallery_radiobutton的RadioButton对象。
            gallery_point[i] = (RadioButton) radiolayout.findViewById(R.id.gallery_radiobutton);
            gallery_point[i].setId(i);  //设置id
            //将RadioButtond对象添加到RadioGroup对象中
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(10, 10); //设置宽和高
            gallery_point[i].setLayoutParams(lp);
            // The margins still apply because lp is the same object already set on the button: 10
            // by 10 px with 4 px on each side.
            lp.setMargins(4, 0, 4, 0); //设置左右外边距
            gallery_point[i].setClickable(false);  //设置RadioButton不可点击
            // Android lets a view have only one parent, so the button is detached from its
            // inflated layout before it is added to the group.
            radiolayout.removeView(gallery_point[i]);
            galleryGroup.addView(gallery_point[i]);
        }
    }
}
