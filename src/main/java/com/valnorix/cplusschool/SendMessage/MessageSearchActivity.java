/*
 * Shows a searchable, paged list of messages that the user can filter by title text and by a
 * department picked from a dialog. A department pick, a search or a refresh each resets page to 1
 * and calls loadNews, which sends the stored user id, departId, searchTitle and page. On success,
 * page 1 replaces newsList and later pages are appended to it. Scrolling to the bottom while
 * hasMore is true loads the next page, and a page of fewer than 15 rows stops paging. loadDeparts
 * fills departList once, from init, for the department dialog.
 */
package com.valnorix.cplusschool.SendMessage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.e;
import com.valnorix.cplusschool.Utils.ClickUtils;
import com.valnorix.cplusschool.Utils.Function;
import com.valnorix.cplusschool.Utils.SharePreferenceUtils;
import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.adapter.NewsListAdapter;
import com.valnorix.cplusschool.bean.CommonBean;
import com.valnorix.cplusschool.bean.NewBean;
import com.valnorix.cplusschool.common.ApiConstants;
import com.valnorix.cplusschool.common.RequestParams;
import com.valnorix.cplusschool.dao.JsonResponseHandler;
import com.valnorix.cplusschool.widget.DepartSelectDialog;

import edu.cn.sdaeuCSchool.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSearchActivity extends ImmersiveBaseActivity {
		private ImageView returnButton;
		private EditText searchEdit;
		private TextView searchButton;
		private ListView documentList;
		private NewsListAdapter adapter;
		private List<NewBean> newsList;
		private View loadMoreView;
		private RelativeLayout loadMoreLayout,noDataLayout;
		private ImageView refreshView;
		
		/**
		 * The page that the next loadNews call asks for, starting at 1. Setting it back to 1 makes
		 * the success handler clear newsList instead of appending to it.
		 */
		private int page=1; 
		private boolean hasMore=true;//有没有更多信息
		
		/**
		 * Trimmed search box text, stored only when the search button is pressed, so typing alone
		 * does not change the query.
		 */
		private String searchTitle="";
		
		//选择部门
		private TextView departNameView;
		/**
		 * Empty until a department is picked in the dialog; it is sent as the depart parameter.
		 */
		private String departId="";
		/**
		 * Filled by loadDeparts; the dialog's clicked position is used directly as an index into
		 * this list.
		 */
		private List<CommonBean> departList;
		
	@Override
	protected void init() {
		super.init();
		returnButton=(ImageView) findViewById(R.id.iv_return);
		searchEdit=(EditText) findViewById(R.id.et_search_content);
		searchButton=(TextView) findViewById(R.id.tv_search);
		documentList=(ListView) findViewById(R.id.lv_document_list);
		newsList=new ArrayList<NewBean>();
		adapter=new NewsListAdapter(MessageSearchActivity.this, newsList);
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout)loadMoreView.findViewById(R.id.loadmoremain);
		noDataLayout=(RelativeLayout) findViewById(R.id.rl_nodata);
		refreshView=(ImageView) findViewById(R.id.iv_dis);
        // The footer counts as an extra list row, which is why the item click handler checks the
        // position against newsList's size.
        documentList.addFooterView(loadMoreView);
        documentList.setAdapter(adapter);
        departNameView = (TextView) findViewById(R.id.tv_depart_name);
        departList = new ArrayList<CommonBean>();
        // The first page of news loads with empty title and department filters.
        loadNews();
        loadDeparts();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_search);
		init();
		setListener();
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		departNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (departList != null) {
					final DepartSelectDialog dialog = new DepartSelectDialog(
							MessageSearchActivity.this, "选择部门", departList, departNameView
									.getText().toString());
					// listView is a static field on the dialog, so its click listener is attached
					// after the dialog is built and before it is shown.
					DepartSelectDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
							dialog.dismiss();
							departNameView.setText(departList.get(position).getDes());
							departId=departList.get(position).getId();
							page=1;
							loadNews();
						}
					});
					dialog.show();
				}
			}
		});
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The load-more footer row has no message behind it.
				if (position >= newsList.size()) {
					return;
				}
				Intent mainIntent = new Intent(MessageSearchActivity.this,
						MessageContent.class);
				mainIntent.putExtra("newId",
						newsList.get(position).getNewsID());
				mainIntent.putExtra("style", 1);
				startActivity(mainIntent);
				// Sets the row's state to "1" locally and redraws the list without refetching the
				// page.
				newsList.get(position).setState("1");
				adapter.notifyDataSetChanged();
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is stored before the request so that later pages of the same search
				// keep using it.
				searchTitle=searchEdit.getText().toString().trim();
				ClickUtils.handleClick(v);
				page=1;
				loadNews();
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text after each edit that leaves it
                // non-empty.
                if (!TextUtils.isEmpty(s)){
                    searchEdit.setSelection(s.length());

                }
			}
		});
		refreshView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page=1;
				loadNews();
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickUtils.handleClick(v);
				finish();
			}
		});
    }
	/**
     * 添加滚动监听器
     */
    private void addScrollListener() {
    	documentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so count - 1 is the footer row; a load starts only
                // when scrolling stops with that row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    if (hasMore) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // page is increased before the request, so after page 1 the next call asks
                        // for page 2.
                        page++;
                        loadNews();
                    }
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
    }
    private void loadDeparts(){
		RequestParams params = new RequestParams("getNewDepart");
		String url=ApiConstants.API_URL;
		e.a(this).a(
				url, params, new JsonResponseHandler(
						MessageSearchActivity.this, false, params) {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject responseObject = new JSONObject(content);
							Function fc = Function.getInstance();
							String data = fc.getString(responseObject, "data");
							// An empty data string leaves departList unchanged. Otherwise each
							// element becomes a CommonBean built from its dwdm and dwbzmc fields.
							if (!TextUtils.isEmpty(data)) {
								JSONArray dataArray = new JSONArray(data);
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject jsonObject = dataArray
											.getJSONObject(i);
									String dwmc = fc.getString(jsonObject,
											"dwbzmc");
									String dwdm = fc.getString(jsonObject,
											"dwdm");
									departList.add(new CommonBean(dwdm, dwmc));
								}
							}
						} catch (JSONException e) {
							// Parse errors are only printed, and entries added before the failing
							// element stay in departList.
							e.printStackTrace();
						}
					}
				});
    }
    
	private void loadNews() {
		RequestParams  params= new RequestParams("searchInformationByInput");
		SharePreferenceUtils sp= new SharePreferenceUtils(MessageSearchActivity.this);
		// The ROLE_ID preference is sent as userid and defaults to an empty string.
		String userId=sp.getString("ROLE_ID","");
		params.put("userid", userId);
		// starttime and endtime are always sent as 0 from this screen.
		params.put("starttime", 0);
		params.put("endtime", 0);
		params.put("depart", departId);
		params.put("title", searchTitle);
		params.put("page",page);
		// The page size of 15 must match the size check in onSuccess that detects the last page.
		params.put("pageCount", 15);
		String url=ApiConstants.API_URL;
		e.a(this).a(url,  params, new JsonResponseHandler(
				MessageSearchActivity.this, false,  params) {

			@Override
			public void onSuccess(String content) {
				try {
					// Page 1 means a new search, department or refresh, so old rows are dropped
					// and paging starts again with the footer before the response is parsed.
					if (page == 1) {
						newsList.clear();
						hasMore = true;
						// An earlier short or empty page may have removed the footer, so it is
						// added back only when absent, which prevents a second footer.
						if (documentList.getFooterViewsCount() == 0) {
							documentList.addFooterView(loadMoreView);
						}
					}
					JSONObject responseObject = new JSONObject(content);
					Function fc = Function.getInstance();
					String data = fc.getString(responseObject, "data");
					// Only the literal string "[]" counts as no rows. In that case the footer is
					// removed and hasMore is not changed.
					if (!"[]".equals(data)) {
						JSONArray dataArray = new JSONArray(data);
						// Rows are collected here first, so a parse error partway through adds
						// none of this page to newsList.
						List<NewBean> pageList = new ArrayList<NewBean>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject newsJson = (JSONObject) dataArray
									.get(i);
							NewBean newBean = new NewBean();
							newBean.setNewsID(fc.getString(newsJson, "id"));
							newBean.setNews_title(fc.getString(newsJson, "title"));
							newBean.setTime(fc.getString(newsJson,
									"releaseTime"));
							newBean.setNews_Info(fc.getString(newsJson,
									"releaseDepart"));
							newBean.setState(fc.getString(newsJson,
									"state"));
							pageList.add(newBean);
						}

						if (pageList.size() > 0) {

							if (page == 1) {
								// The scroll listener is set again on each non-empty first page.
								addScrollListener();
							}

							// A page of fewer than 15 rows is the last one. For example, 40
							// results come as pages of 15, 15 and 10, and the third page clears
							// hasMore and removes the footer.
							if (pageList.size() < 15) {
								hasMore = false;
								documentList.removeFooterView(loadMoreView);
							}
							newsList.addAll(pageList);
						}
					} else {
						documentList.removeFooterView(loadMoreView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This also runs after a parse error, so the screen shows either whatever newsList
				// now holds or the no-data layout.
				if (newsList.size() > 0) {
					adapter.setData(newsList);
					adapter.notifyDataSetChanged();
				    documentList.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					if (page == 1) {
						// A fresh search jumps back to the top, while appended pages keep the
						// current scroll position.
						documentList.setSelection(0);
					}
				} else {
					documentList.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the loading part of the footer once the handler finishes.
				loadMoreLayout.setVisibility(View.GONE);
			}
		});

	}
	
	
	

}
