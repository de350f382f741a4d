/*
 * Builds a titled dialog holding a single-choice list of department descriptions, with the entry
 * equal to current pre-checked. The list view is kept in a static field, so each new dialog
 * replaces the one the previous dialog left there.
 */
package com.valnorix.cplusschool.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnorix.cplusschool.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门选择框，当前部门为选中状态
 */
public class DepartSelectDialog extends Dialog {
	public static ListView listView;

	public DepartSelectDialog(Context context, String title, List<CommonBean> departs, String current) {
		super(context);
		setTitle(title);
		List<String> names = new ArrayList<String>();
		for (CommonBean depart : departs) {
			names.add(depart.getDes());
		}
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		// Matching is by exact string, so current must equal a description, not an id.
		listView.setItemChecked(names.indexOf(current), true);
		setContentView(listView);
	}
}
