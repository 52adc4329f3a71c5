/*
 * Adapts a list of NoticeInfo to a list view. Count, item and id read the list by position, and
 * getView fills one row's title, time and content text views from the item at that position,
 * reusing a recycled row when the list view offers one.
 */
package com.albemex.jsqj.bd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the notices of WindowDialogActivity, one row each with title, time and content.
 */
public class NoticeAdapter extends BaseAdapter {
	private final Context context;
	private final List<NoticeInfo> noticeInfoList;

	public NoticeAdapter(Context context, List<NoticeInfo> noticeInfoList) {
		this.context = context;
		this.noticeInfoList = noticeInfoList;
	}

	@Override
	public int getCount() {
		return noticeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent only for its layout params and not attached, because the
			// list view attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
		}
		NoticeInfo noticeInfo = noticeInfoList.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(noticeInfo.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(noticeInfo.getTime());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(noticeInfo.getContent());
		return convertView;
	}
}
