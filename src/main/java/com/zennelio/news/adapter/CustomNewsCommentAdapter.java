/*
 * Binds custom-news comments to item_comment rows for CustomNewsDetailAct. The row layout, praise
 * logic and nested replies (through CustomNewsReplyAdapter) mirror the news comment list. It also
 * keeps the praise button for each comment id in viewIdMap and exposes bound holders through
 * getHolder. New comments are put at the front, and pages are appended at the end. Reply text is
 * added with addReplyComment and then redrawn with noifyReply.
 */
package com.zennelio.news.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zennelio.news.CustomNewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.CustomNewsCommentInfo;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.view.CircleImageView;
import com.zennelio.news.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.tool.DateCommon;

/**
 * Comment list for the custom news detail screen. Rows are keyed by position in isClicked, viewMap
 * and the activity's commentPositionMap, so inserting shifts every key after it.
 */
public class CustomNewsCommentAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the holder last bound at each position. getHolder reads it, and recycling can leave an
	 * entry pointing at a holder that now shows another row.
	 */
	private Map<Integer, ViewHolder> viewMap = new HashMap<Integer, ViewHolder>();
	/**
	 * Entries are only ever added, never cleared, so the first praise button bound for each
	 * comment id is kept. Buttons are recycled, so that button may later show a different comment.
	 */
	public Map<String,Button> viewIdMap = new HashMap<String, Button>();
	
	private List<CustomNewsCommentInfo> list = new ArrayList<CustomNewsCommentInfo>();
	private LayoutInflater inflater;
	private CustomNewsDetailAct context;
    /**
     * Positions already praised; taps on them are ignored.
     */
    public Map<Integer,Boolean> isClicked;
	DisplayImageOptions options;
	

	@SuppressLint("UseSparseArrays")
	public CustomNewsCommentAdapter(CustomNewsDetailAct context,Handler handler) {
		this.context = context;
		isClicked = new HashMap<Integer, Boolean>();
		inflater = LayoutInflater.from(context);
		options=ImageLoadTool.userHeadImgOptionsInit(options);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * All positions shift by one, so the holder map is dropped and replaced with a fresh one.
	 * getView refills it as rows are rebound. A null info is ignored.
	 */
	public void addData(CustomNewsCommentInfo info) {
		if (info != null) {
			isClicked.clear();
			viewMap.clear();
			viewMap = new HashMap<Integer, CustomNewsCommentAdapter.ViewHolder>();
			list.add(0, info);
		}
	}
	
	public List<CustomNewsCommentInfo> getData(){
		return list;
	}
	

	/**
	 * Appended rows do not move existing positions, so the maps stay valid. A null or empty list
	 * is ignored.
	 */
	public void addDatas(List<CustomNewsCommentInfo> datas) {
		if (datas != null && datas.size() > 0) {
			list.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change after addData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomNewsCommentInfo bean = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder.commentItemImg = (CircleImageView) convertView.findViewById(R.id.commentItemImg);
			holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
			holder.replyBtn = (Button) convertView.findViewById(R.id.item_comment_comment_btn);
			holder.commentPraiseNumTv = (TextView) convertView.findViewById(R.id.item_comment_praise_num);
			holder.praiseBtn = (Button) convertView.findViewById(R.id.item_comment_praise_btn);
			holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
			holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
			holder.replyList = (NoScrollListView)convertView .findViewById(R.id.replyList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = ImageUrlTool.getHeadUrl(bean.getPhoto(),"0");
		// An empty head URL shows the default avatar and skips the image loader.
		if(imageUrl.length()==0){
			holder.commentItemImg.setImageResource(R.drawable.not_headimg);
		}else{
			imageLoader.displayImage(imageUrl, holder.commentItemImg, options);
		}
		
		holder.commentNickname.setText(bean.getUsername());
		holder.commentItemTime.setText(DateCommon.formatDateBefor(bean.getCreateTime()));
		holder.commentItemContent.setText(bean.getContents());
		
		// The position stored for this id is overwritten on every bind, so it stays current only
		// for rows bound since the last insertion.
		context.commentPositionMap.put(bean.getId(), position);//向评论的点赞数量set一个position
		// The stored ids are matched with a comma on each side, so id 7 matches ",3,7," but not
		// ",17,".
		if (AppApplication.getCustomNewsCommentPraises().indexOf("," + bean.getId() + ",")!= -1) {
			isClicked.put(position, true);
			// The praised drawable is set only when the comment has an id. The listener is cleared
			// either way, so a recycled button cannot praise this row.
			if(bean.getId() != null){
				holder.praiseBtn.setBackgroundResource(R.drawable.zambia1_3x_33);
			}
			holder.praiseBtn.setOnClickListener(null);
		}else {
			holder.praiseBtn.setBackgroundResource(R.drawable.praise_btn);
			holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is marked before commentPraise runs, so quick repeat taps send
					// only one praise.
					if(bean.getId()!=null&&(!isClicked.containsKey(position) || !isClicked.get(position))){
							isClicked.put(position, true);
							context.commentPraise(position);
					}
				}
			});
		}
		if(bean.getChildren()!=null&&bean.getChildren().size()>0){
			CustomNewsReplyAdapter adapter = new CustomNewsReplyAdapter(context,bean.getChildren(),position);
			holder.replyList.setAdapter(adapter);
			holder.replyList.setVisibility(View.VISIBLE);
		}else {
			// Clearing the adapter keeps a recycled row from showing the replies of its previous
			// comment.
			holder.replyList.setAdapter(null);
			holder.replyList.setVisibility(View.GONE);
		}
		
		
		holder.replyBtn.setOnClickListener(new TextviewClickListener(position));
		
		// The first button bound for an id is kept, and later binds of the same id do not replace
		// it.
		if(!viewIdMap.containsKey(bean.getId())){
			viewIdMap.put(bean.getId(), holder.praiseBtn);
			
		}
		viewMap.put(position, holder);
		return convertView;
	}
	
	/**
	 * Returns null for a position not bound since the last addData.
	 */
	public ViewHolder getHolder(int position){
		return viewMap.get(position);
	}

	
	/**
	 * A row with a reply adapter gets only its nested list refreshed. A row without one needs a
	 * full redraw, so getView can create the adapter and show the list. The position must be in
	 * viewMap, or the lookup is null and the call fails.
	 */
	public void noifyReply(int position){
		CustomNewsReplyAdapter adapter = (CustomNewsReplyAdapter) viewMap.get(position).replyList.getAdapter();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else {
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * The reply is appended to the comment's children, and the list is created when absent. No
	 * view is refreshed here.
	 */
	public void addReplyComment(CustomNewsCommentInfo bean,int position){
		List<CustomNewsCommentInfo> rList = null;
		
		if(list.get(position).getChildren() == null){
			rList = new ArrayList<CustomNewsCommentInfo>();
			list.get(position).setChildren(rList);
			
		}else{
			rList = list.get(position).getChildren();
		}
		rList.add(bean);
	}
	
	
	
	private final class TextviewClickListener implements View.OnClickListener {

		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.item_comment_comment_btn:// 点击评论
				CustomNewsCommentInfo info = list.get(position);
				// Opens the reply editor, aimed at this comment's id, author id, name and row.
				context.replyEditFocus(info.getId(),info.getUserId(),info.getUsername(),position);
				break;

			}
		}
	}
	
	public final class ViewHolder {
		public CircleImageView commentItemImg;
		public TextView commentNickname;
		public Button replyBtn;
		public TextView commentPraiseNumTv;
		public Button praiseBtn;
		public TextView commentItemTime;
		public TextView commentItemContent;
		public NoScrollListView replyList;
	}
}
