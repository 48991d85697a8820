/*
 * Binds a list of Comment beans to rows inflated from item_comment_list, one row per entry. A row
 * is inflated only when the list view passes no recycled view, and its four child views are cached
 * in a ViewHolder stored as the row's tag. Each bind then sets name, time and content and hands
 * the avatar URL to the shared ImageLoader with the given options. The list is held by reference,
 * so a caller that changes it must call notifyDataSetChanged.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论列表：头像、用户名、时间和评论内容。
 */
public class CommentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> comments;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CommentListAdapter(Context context, List<Comment> comments, ImageLoader imageLoader,
			DisplayImageOptions options) {
		mContext = context;
		this.comments = comments;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested; getItem and getView do not check
		// for null and rely on this.
		return (comments == null ? 0 : comments.size());
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_comment_list, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.comment_head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		viewHolder.name.setText(comment.getName());
		viewHolder.time.setText(comment.getTime());
		viewHolder.content.setText(comment.getContent());
		// The image is requested on every bind, so a reused row is pointed at this comment's
		// avatar URL.
		imageLoader.displayImage(comment.getImg(), viewHolder.head, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView time;
		private TextView content;
	}
}
