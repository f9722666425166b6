/*
 * Renders the replies under one comment as single TextViews with coloured, clickable names. The
 * first five replies always show. When collapsed, the sixth row becomes a "show more" link and
 * later rows are hidden. The expanded state lives in CustomNewsDetailAct, keyed by the parent row.
 * Tapping a name asks the activity to open the reply editor for that user.
 */
package com.zennelio.news.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.news.CustomNewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.entity.CustomNewsCommentInfo;

import java.util.List;

/**
 * 评论回复列表adapter
 * 
 */
public class CustomNewsReplyAdapter extends BaseAdapter {
	/**
	 * The parent comment's children list as passed in, so replies added to that list show on the
	 * next refresh.
	 */
	private List<CustomNewsCommentInfo> list;
	private CustomNewsDetailAct context;
	private LayoutInflater inflater;
	/**
	 * The parent comment's row in the outer list. It keys the expanded state and is passed back
	 * with reply taps.
	 */
	private int mParentPosition = -1;
	/**
	 * Holds the text view of the row being built; getView sets it before the helpers that write to
	 * it run.
	 */
	private TextView replyContent;
	private SpannableString ss;
	
	private final int userNameColor = Color.rgb(112, 144, 186);
	
	public CustomNewsReplyAdapter(CustomNewsDetailAct context, List<CustomNewsCommentInfo> list,int parentPosition) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mParentPosition = parentPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomNewsCommentInfo bean = list.get(position);
		// Each row is inflated again, so visibility and click state from an earlier bind never
		// carry over.
		View view = inflater.inflate(R.layout.item_reply, null);
		replyContent = (TextView) view.findViewById(R.id.replyContent);
		
		// With 8 replies collapsed, rows 0–4 show their replies, row 5 shows the expand link
		// instead of its reply, and rows 6–7 are hidden.
		if (position == 5) {
			if(context.getReplyIsSpread(mParentPosition)){
				reply(bean);
			}else {
				String content = "展开更多回复";
				ViewGroup.LayoutParams layoutParams = replyContent.getLayoutParams();
				// The view fills the row width so the centred text sits in the middle of the row.
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				replyContent.setText(content);
				replyContent.setTextColor(userNameColor);
				replyContent.setLayoutParams(layoutParams);
				replyContent.setGravity(Gravity.CENTER_HORIZONTAL);
				replyContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The expanded state is stored in the activity, and only this nested list
						// is redrawn. The count is unchanged, since hidden rows were already
						// present.
						context.setReplyIsSpread(mParentPosition,true);
						CustomNewsReplyAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}else if(position > 5){
			// Rows after the sixth are always built, and only their visibility depends on the
			// expanded state.
			reply(bean);
			if(context.getReplyIsSpread(mParentPosition)){
				replyContent.setVisibility(View.VISIBLE);
			}else {
				replyContent.setVisibility(View.GONE);
			}
		}else {
			reply(bean);
		}
		
		
		
		return view;
	}

	/**
	 * 回复信息判断
	 * @param bean
	 */
	private void reply(CustomNewsCommentInfo bean){
		// With no target name, the reply is shown as "name：text" with one clickable name.
		if(bean.getReplyName()==null){
			replyOneself(bean);
		}else {
			replyUser(bean);
		}
	}
	
	/**
	 * 回复自己的评论
	 * @param bean
	 */
	private void replyOneself(CustomNewsCommentInfo bean){
		String replyNickName = bean.getUsername();
		String replyContentStr = bean.getContents();
		ss = new SpannableString(replyNickName + "：" + replyContentStr);
		
		// Only the name is coloured and clickable. The full-width colon after it is plain.
		ss.setSpan(new ForegroundColorSpan(userNameColor), 0, replyNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextSpanClick(true,bean.getUserId(),replyNickName,bean.getId()), 0, replyNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		replyContent.setText(ss);
		// A ClickableSpan receives taps only when the text view uses LinkMovementMethod.
		replyContent.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	/**
	 * 回复别人的评论
	 * @param bean
	 */
	private void replyUser(CustomNewsCommentInfo bean){
		String replyNickName = bean.getUsername();
		String replyId = bean.getUserId();
		String commentNickName = bean.getReplyName();
		String commentUserId = bean.getReplyId();
		String replyContentStr = bean.getContents();
		
		// "回复" is two characters, so for "Ann回复Bob：hi" the first name spans 0–3 and the second
		// spans 5–8.
		ss = new SpannableString(replyNickName + "回复" + commentNickName + "：" + replyContentStr);
		
		ss.setSpan(new ForegroundColorSpan(userNameColor), 0, replyNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(userNameColor), replyNickName.length()+2, replyNickName.length()+2+commentNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The replier's name targets the replier, and the replied-to name targets that user. Both
		// pass this reply's id.
		ss.setSpan(new TextSpanClick(true,replyId,replyNickName,bean.getId()), 0, replyNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextSpanClick(false,commentUserId,commentNickName,bean.getId()), replyNickName.length()+2, replyNickName.length()+2+commentNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		replyContent.setText(ss);
		replyContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * A name span that opens the reply editor aimed at one user.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String mUserId, mNickname, mPid;

		/**
		 * @param userId
		 *            用户id
		 */
		public TextSpanClick(boolean status, String userId, String nickname, String pid) {
			mUserId = userId;
			mNickname = nickname;
			mPid = pid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the base link styling but drops the underline.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {
			// The reply editor is aimed at the tapped user, with this reply's id and the parent
			// row.
			context.replyEditFocus(mPid,mUserId,mNickname,mParentPosition);
		}
	}
}
