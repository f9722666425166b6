/*
 * Shows every image of one album folder in a grid and lets the user tick photos into the shared
 * PicsSelectBimp.tempSelectBitmap list, up to PublicWay.num. Each tick or untick rewrites the
 * finish label as "(selected/limit)", and isShowOkBt enables or greys out the finish and preview
 * buttons. A "data.broadcast.action" broadcast redraws the grid; its receiver is registered in
 * init and unregistered in onDestroy. The finish, cancel, back and preview actions reuse the
 * incoming Intent and point it at PublishWXAct, ImageFileAct or GalleryActivity.
 */
package com.zennelio.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennelio.news.adapter.AlbumGridViewAdapter;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.tool.ImageItem;
import com.zennelio.news.tool.PicsSelectBimp;
import com.zennelio.news.tool.PublicWay;
import com.zennelio.news.tool.Res;

import java.util.ArrayList;

public class ShowAllPhotoAct extends MyBaseActivity {
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    private Button okButton, back, preview, cancel;
    private Intent intent;
    private TextView headTitle;
    private Context mContext;
    private ProgressBar progressBar;
    /**
     * Static, so its contents outlive this activity; the adapter and the tick handler both index
     * into it by grid position.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.getLayoutID("plugin_camera_show_all_photo"));
        PublicWay.activityList.add(this);
        mContext = this;
        back = (Button) findViewById(Res.getWidgetID("showallphoto_back"));
        cancel = (Button) findViewById(Res.getWidgetID("showallphoto_cancel"));
        preview = (Button) findViewById(Res.getWidgetID("showallphoto_preview"));
        okButton = (Button) findViewById(Res.getWidgetID("showallphoto_ok_button"));
        headTitle = (TextView) findViewById(Res.getWidgetID("showallphoto_headtitle"));
        intent = getIntent();
        String folderName = intent.getStringExtra("folderName");
        // Folder names longer than 9 characters are cut to 9 plus "..."; "CameraPhotos" becomes
        // "CameraPho...".
        if (folderName.length() > 9) {
            folderName = folderName.substring(0, 9) + "...";
        }
        headTitle.setText(folderName);
        cancel.setOnClickListener(new CancelListener());
        back.setOnClickListener(new BackListener(intent));
        preview.setOnClickListener(new PreviewListener());
        init();
        initListener();
        isShowOkBt();
    }

    private void init() {
        // This registration must stay paired with unregisterReceiver in onDestroy.
        IntentFilter filter=new IntentFilter("data.broadcast.action"); 
        registerReceiver(broadcastReceiver, filter);
        progressBar = (ProgressBar) findViewById(Res.getWidgetID("showallphoto_progressbar"));
        progressBar.setVisibility(View.GONE);
        gridView = (GridView) findViewById(Res.getWidgetID("showallphoto_myGrid"));
        // The adapter gets both the folder images and the shared selection, so it can mark the
        // photos that are already ticked.
        gridImageAdapter = new AlbumGridViewAdapter(this,dataList,PicsSelectBimp.tempSelectBitmap);
        gridView.setAdapter(gridImageAdapter);
        okButton = (Button) findViewById(Res.getWidgetID("showallphoto_ok_button"));
    }
    
    
    private void initListener() {
    	gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            public void onItemClick(final ToggleButton toggleButton, int position,
                                    boolean isChecked, Button chooseBt) {
                // A new tick at the limit is undone: with a limit of 9 and 9 photos chosen,
                // ticking a tenth unchecks it and shows a toast.
                if (PicsSelectBimp.tempSelectBitmap.size() >= PublicWay.num && isChecked) {
                    chooseBt.setVisibility(View.GONE);
                    toggleButton.setChecked(false);
                    Toast.makeText(ShowAllPhotoAct.this,Res.getString("only_choose_num"), 200).show();
                    return;
                }
                if (isChecked) {
                    chooseBt.setVisibility(View.VISIBLE);
                    PicsSelectBimp.tempSelectBitmap.add(dataList.get(position));
                    okButton.setText(Res.getString("finish")+"("+PicsSelectBimp.tempSelectBitmap
                            .size()+"/"+PublicWay.num+")");
                } else {
                    chooseBt.setVisibility(View.GONE);
                    // Removes by object, so unticking works whatever order the photos were chosen
                    // in.
                    PicsSelectBimp.tempSelectBitmap.remove(dataList.get(position));
                    okButton.setText(Res.getString("finish")+"("+PicsSelectBimp.tempSelectBitmap.size() +"/"+ PublicWay.num+")");
                }
                isShowOkBt();
            }
        }); 
    	
    	 okButton.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	            // Disabled at once so that a second tap cannot start PublishWXAct twice.
    	            okButton.setClickable(false);
    	            // The reused Intent still carries the incoming extras, such as folderName.
    	            intent.setClass(mContext, PublishWXAct.class);
    	            startActivity(intent);
    	            finish();
    	        }
    	 });
    }


    private class CancelListener implements View.OnClickListener {//取消按钮的监听器
        public void onClick(View v) {
            // Cancel drops the whole selection before going back to the publish screen.
            PicsSelectBimp.tempSelectBitmap.clear();
            intent.setClass(mContext, PublishWXAct.class);
            startActivity(intent);
        }

    }

    private class BackListener implements View.OnClickListener {// 返回按钮监听器
        Intent intent;

        /**
         * Keeps the Intent it was given, which is the activity's own incoming Intent.
         */
        public BackListener(Intent intent) {
            this.intent = intent;
        }

        public void onClick(View v) {
            intent.setClass(ShowAllPhotoAct.this, ImageFileAct.class);
            startActivity(intent);
        }
    }

    private class PreviewListener implements View.OnClickListener {// 预览监听
        public void onClick(View v) {
            // Preview opens the gallery only when at least one photo is selected.
            if (PicsSelectBimp.tempSelectBitmap.size() > 0) {
                intent.putExtra("position", "2");
                intent.setClass(ShowAllPhotoAct.this, GalleryActivity.class);
                startActivity(intent);
            }
        }

    }
    
    /**
     * Rewrites the count label in both states; with no selection it greys out and disables both
     * buttons.
     */
    public void isShowOkBt() {
        if (PicsSelectBimp.tempSelectBitmap.size() > 0) {
        	okButton.setText(Res.getString("finish")+"("+PicsSelectBimp.tempSelectBitmap.size()+"/"+PublicWay.num+")");
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            preview.setTextColor(Color.WHITE);
        } else {
        	okButton.setText(Res.getString("finish")+"("+PicsSelectBimp.tempSelectBitmap.size()+"/"+PublicWay.num+")");
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            preview.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }
    
  //监听返回键，回到相册列表
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back closes this screen and reopens the folder list with the same Intent; both
        	// branches return false.
        	this.finish();         
        	intent.setClass(this, ImageFileAct.class);
            startActivity(intent);
            return false;  
        }else{  
            return false;  
        }  
    }  
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to match the registration in init.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override   
    protected void onRestart() {
        // The shared selection can change while another screen is in front, so the buttons are
        // refreshed on return.
        isShowOkBt();  
        super.onRestart();
    }  
}
