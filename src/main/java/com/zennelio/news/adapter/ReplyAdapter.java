/*
 * Builds the reply rows under one comment in a NewsDetailAct, each row being a single TextView
 * with a SpannableString in which nicknames are colored and tappable. While the activity's
 * getReplyIsSpread for mParentPosition is false, replies after the first five stay collapsed. In
 * that state the row at position 5 shows an expand prompt instead of its reply, and later rows are
 * hidden. Tapping a nickname passes the comment id, user id, nickname and parent position to the
 * activity's replyEditFocus.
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

import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.entity.CommentInfo;

import java.util.List;

/**
* 回复适配器
*/
public class ReplyAdapter extends BaseAdapter {
	
	private List<CommentInfo> list;
	private LayoutInflater inflater;
	private NewsDetailAct context;
	/**
	 * ss and replyContent are scratch state: getView sets replyContent before the reply helpers
	 * write ss into it, so the helpers must only run inside getView.
	 */
	private SpannableString ss;
	private TextView replyContent;
	/**
	 * Index of the owning comment, used as the key for the activity's expansion state and passed
	 * on to replyEditFocus.
	 */
	private int mParentPosition = -1;
	private final int userNameColor = Color.rgb(112, 144, 186);
	
	public ReplyAdapter(NewsDetailAct context, List<CommentInfo> list, int parentPosition){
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
		CommentInfo bean = list.get(position);
		// A fresh view is inflated on every call and convertView is ignored, so the prompt's
		// width, gravity and color never leak into another row.
		View view = inflater.inflate(R.layout.item_reply, null);
		replyContent = (TextView) view.findViewById(R.id.replyContent);
		if (position == 5) {		//第5条为分割条，未展开时显示“展开更多回复”
			
			if (context.getReplyIsSpread(mParentPosition)) {
				reply(bean);	//展开区域
				
			} else {		//显示为“展开更多回复”
				String content = "展开更多回复";
				ViewGroup.LayoutParams layoutParams = replyContent.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				replyContent.setText(content);
				replyContent.setTextColor(userNameColor);
				replyContent.setLayoutParams(layoutParams);
				replyContent.setGravity(Gravity.CENTER_HORIZONTAL);
				replyContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After the flag is set, the rebuild shows the real reply at position 5
						// and makes later rows visible. For example, with eight replies, rows 0 to
						// 4 show first, then the prompt, and 6 and 7 stay hidden until the tap.
						context.setReplyIsSpread(mParentPosition, true);
						notifyDataSetChanged();
					}
				});
			}
		} else if (position > 5) {
			reply(bean);
			if (context.getReplyIsSpread(mParentPosition)) {
				replyContent.setVisibility(View.VISIBLE);
			} else {
				replyContent.setVisibility(View.GONE);
			}
		} else {
			reply(bean);
		}
		return view;

	}
	
	/**
	 * A null reply name means a direct reply shown as "name：text"; otherwise the text names both
	 * users.
	 */
	private void reply(CommentInfo bean) {
		if (bean.getReplyName() == null) {
			replyOneself(bean);
		} else {
			replyUser(bean);
		}
	}

	/**
	 * Holds the ids for one tapped nickname; updateDrawState removes the underline a ClickableSpan
	 * draws by default.
	 */
	private final class TextSpanClick extends ClickableSpan {

		private String mUserId;
		private String mNickname;
		private String mPid;

		public TextSpanClick(boolean status, String userId, String nickname, String pid) {
			this.mUserId = userId;
			this.mNickname = nickname;
			this.mPid = pid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View view) {
			context.replyEditFocus(mPid, mUserId, mNickname, mParentPosition);
		}
	}
	
	/**
	 * Example: nickname "nick" and text "hi" give "nick：hi", with characters 0 to 4 colored and
	 * tappable.
	 */
	private void replyOneself(CommentInfo bean) {
		String replyNickName = bean.getUsername();		//回复人昵称
		String replyContentStr = bean.getContents(); 		//回复内容
		ss = new SpannableString(replyNickName + "：" + replyContentStr);
		ss.setSpan(new ForegroundColorSpan(userNameColor), 0, replyNickName.length(), Spannable.SPAN_POINT_MARK);
		//回复人昵称点击事件
		ss.setSpan(new TextSpanClick(true, bean.getUserId(), replyNickName, bean.getId()), 0, replyNickName.length(), Spannable.SPAN_POINT_MARK);
		
		replyContent.setText(ss);
		// LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan.
		replyContent.setMovementMethod(LinkMovementMethod.getInstance());		//点击事件
	}
	
	/**
	 * "回复" is two characters, so the second nickname starts at the first nickname's length plus 2.
	 * For example, "ab" replying to "cde" gives "ab回复cde：…" with spans [0,2) and [4,7). Both click
	 * spans carry the comment id, each with the user id of its own nickname.
	 */
	private void replyUser(CommentInfo bean) {
		String replyNickName = bean.getUsername();		//回复人昵称
		String replyId = bean.getUserId();				//回复人userId
		String commentNickName = bean.getReplyName();		//被回复人昵称
		String commentUserId = bean.getReplyId();			//被回复人userId
		String replyContentStr = bean.getContents(); 		//回复内容
		ss = new SpannableString(replyNickName + "回复" + commentNickName + "：" + replyContentStr);
		//回复人昵称变颜色
		ss.setSpan(new ForegroundColorSpan(userNameColor), 0, replyNickName.length(), Spannable.SPAN_POINT_MARK);
		//被回复人昵称变颜色
		ss.setSpan(new ForegroundColorSpan(userNameColor), replyNickName.length() + 2, replyNickName.length() + commentNickName.length()  +2, Spannable.SPAN_POINT_MARK);
		//回复人昵称点击事件
		ss.setSpan(new TextSpanClick(true, replyId, replyNickName, bean.getId()), 0, replyNickName.length(), Spannable.SPAN_POINT_MARK);
		//被回复人昵称点击事件
		ss.setSpan(new TextSpanClick(false, commentUserId, commentNickName, bean.getId()), replyNickName.length() + 2, replyNickName.length() + commentNickName.length()  +2, Spannable.SPAN_POINT_MARK);
		
		replyContent.setText(ss);
		replyContent.setMovementMethod(LinkMovementMethod.getInstance());		//点击事件
	}
}
