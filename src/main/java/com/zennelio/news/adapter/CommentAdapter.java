/*
 * Binds comment entries to item_comment rows on the news detail screen. Each row shows an avatar,
 * name, relative time, text, a praise button and a nested reply list built with ReplyAdapter.
 * addData puts a new comment at the front, and addDatas appends a page at the end. A reply is
 * added with addReplyComment, and noifyReply then redraws the reply list of a row that has already
 * been bound. Praise and reply taps call back into NewsDetailAct with the row position.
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

import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.CommentInfo;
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
 * Comment list for the news detail screen. Rows are keyed by list position in isClicked, viewMap
 * and the activity's commentPositionMap, so any insertion shifts every key after it.
 */
public class CommentAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the holder last bound at each position. Row views are recycled, so an older entry can
	 * point to a holder that now shows another position.
	 */
	public Map<Integer, ViewHolder> viewMap = new HashMap<Integer, ViewHolder>();
	
	private List<CommentInfo> list = new ArrayList<CommentInfo>();
	private LayoutInflater inflater;
	private NewsDetailAct context;
	private Handler handler;
    /**
     * Marks positions whose praise is already counted, from the stored praised ids or from a tap.
     * A marked position cannot be praised again.
     */
    public Map<Integer,Boolean> isClicked;
	DisplayImageOptions options;
	

	@SuppressLint("UseSparseArrays")
	public CommentAdapter(NewsDetailAct context,Handler handler) {
		this.context = context;
		this.handler = handler;
		isClicked = new HashMap<Integer, Boolean>();
		inflater = LayoutInflater.from(context);
		options=ImageLoadTool.userHeadImgOptionsInit(options);
	}

	/**
	 * Every existing row moves down by one, so both position-keyed maps are cleared rather than
	 * re-keyed. getView fills them again as rows are bound. A null info is ignored.
	 */
	public void addData(CommentInfo info) {
		if (info != null) {
			isClicked.clear();
			viewMap.clear();
			list.add(0, info);
		}
	}
	
	public List<CommentInfo> getData(){
		return list;
	}
	

	/**
	 * Appending leaves existing positions unchanged, so the maps are kept. A null or empty list is
	 * ignored.
	 */
	public void addDatas(List<CommentInfo> datas) {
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
		// The id is the position, so after addData the same comment gets a new id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentInfo bean = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is inflated without a parent, and its child lookups are cached in the tag
			// so recycled views skip findViewById.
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
		// An empty head URL shows the bundled default avatar instead of loading an image.
		if(imageUrl.length()==0){
			holder.commentItemImg.setImageResource(R.drawable.not_headimg);
		}else{
			imageLoader.displayImage(imageUrl, holder.commentItemImg, options);
		}
		
		holder.commentNickname.setText(bean.getUsername());
		holder.commentItemTime.setText(DateCommon.formatDateBefor(bean.getCreateTime()));
		holder.commentItemContent.setText(bean.getContents());
		
		// Each bind overwrites the entry for this id. After addData the activity's stored
		// positions are correct only for rows bound since then.
		context.commentPositionMap.put(bean.getId(), position);//向评论的点赞数量set一个position
		
		// Ids are matched with a comma on each side, so id 12 matches ",5,12," but not ",112,".
		if (AppApplication.getPraisesStr().indexOf("," + bean.getId() + ",")!= -1) {
			isClicked.put(position, true);
			holder.praiseBtn.setBackgroundResource(R.drawable.zambia1_3x_33);
			// The listener is removed because a recycled button may still hold one from a row that
			// was not praised.
			holder.praiseBtn.setOnClickListener(null);
		}else {
			holder.praiseBtn.setBackgroundResource(R.drawable.praise_btn);
			holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is marked before praise is called, so a second tap before the
					// row is rebound does nothing. A comment with no id cannot be praised.
					if(bean.getId()!=null&&(!isClicked.containsKey(position) || !isClicked.get(position))){
						isClicked.put(position, true);
						context.praise(position);
					}
				}
			});
		}
		if(bean.getChildren()!=null&&bean.getChildren().size()>0){
			ReplyAdapter adapter = new ReplyAdapter(context,bean.getChildren(),position);
			holder.replyList.setAdapter(adapter);
			holder.replyList.setVisibility(View.VISIBLE);
		}else {
			// A null adapter stops a recycled row from showing another comment's replies.
			holder.replyList.setAdapter(null);
			holder.replyList.setVisibility(View.GONE);
		}
		
		
		
		holder.replyBtn.setOnClickListener(new TextviewClickListener(position));
		
		viewMap.put(position, holder);
		return convertView;
	}
	/**
	 * If the row already has a ReplyAdapter, only that nested list is refreshed. Otherwise the
	 * whole list is redrawn so getView creates the adapter and makes the list visible. The row
	 * must have been bound since the last addData; otherwise the map lookup returns null and the
	 * call fails.
	 */
	public void noifyReply(int position){
		ReplyAdapter adapter = (ReplyAdapter) viewMap.get(position).replyList.getAdapter();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else {
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * The reply goes to the end of the comment's children, and the list is created on first use.
	 * This method does not refresh any view.
	 */
	public void addReplyComment(CommentInfo bean,int position){
		List<CommentInfo> rList = null;
		
		if(list.get(position).getChildren() == null){
			rList = new ArrayList<CommentInfo>();
			list.get(position).setChildren(rList);
			
		}else{
			rList = list.get(position).getChildren();
		}
		rList.add(bean);
	}
	
	
	
	/**
	 * The position is fixed when the row is bound. Only the reply button's id is handled.
	 */
	private final class TextviewClickListener implements View.OnClickListener {

		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.item_comment_comment_btn:// 点击评论
				CommentInfo info = list.get(position);
				// Asks the activity to open the reply editor, aimed at this comment's id, author
				// id and name, and its row.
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
