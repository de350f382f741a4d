/*
 * Binds a list of NewBean messages to rows showing title, time and department text, with an unread
 * tag on each row.
 */
package com.valnorix.cplusschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.cplusschool.bean.NewBean;

import edu.cn.sdaeuCSchool.R;

import java.util.List;

/**
 * 消息列表，未读消息显示"未读"
 */
public class NewsListAdapter extends BaseAdapter {
	private Context context;
	private List<NewBean> list;

	public NewsListAdapter(Context context, List<NewBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * This only swaps the list; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setData(List<NewBean> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field, including the unread tag, is set on each bind to
		// clear values left by the previous item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
		}
		NewBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_news_title)).setText(bean.getNews_title());
		((TextView) convertView.findViewById(R.id.tv_news_time)).setText(bean.getTime());
		((TextView) convertView.findViewById(R.id.tv_news_depart)).setText(bean.getNews_Info());
		// Only a state of exactly "1" hides the tag; null or any other value shows it.
		convertView.findViewById(R.id.tv_news_unread).setVisibility("1".equals(bean.getState()) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
