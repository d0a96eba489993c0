/*
 * Shows a list of gifts redeemable for points, with a category filter, a sort filter and
 * pull-to-refresh. onCreate starts the category request and the first gift request together. Both
 * filter dialogs and the refresh gesture store their choice in categoryId and sortOrder, then call
 * getData with both. Each valid result replaces jiFenGoodList, which the inner adapter reads on
 * every call. Tapping a row opens a detail screen for that gift, and the toolbar button opens a
 * web page of the user's exchange records.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.JiFenGood;
import com.android.tlkj.wuyou.data.model.JiFenType;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JiFenActivity extends ToolbarActivity {

	ListView listView;
	SwipeRefreshLayout refreshLayout;
	TextView tvHint;

	TextView fenlei1, fenlei2;

	/**
	 * Current filters, sent as cId and order; empty strings select all categories and the default
	 * ordering.
	 */
	String categoryId = "";
	String sortOrder = "";




	/**
	 * Replaced wholesale on each valid response rather than mutated; the adapter reads this field
	 * directly, so notifyDataSetChanged shows the new list.
	 */
	List<JiFenGood> jiFenGoodList = new ArrayList<>();
	/**
	 * Filled only by getCategories; until that response arrives, the category dialog lists just
	 * the all-categories entry.
	 */
	List<JiFenType> jiFenTypeList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen);
		initView();
		addListener();

		getCategories();
		getData(categoryId,sortOrder);

		((TextView)mToolbar.findViewById(R.id.righttext)).setText("兑换记录");
		((TextView)mToolbar.findViewById(R.id.righttext)).setBackgroundResource(R.drawable.btn_white_bg);
		((TextView)mToolbar.findViewById(R.id.righttext)).setPadding(10,10,10,10);
		mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "我的兑换");
				// The user id is read from the local database at click time and appended as the
				// ukey query parameter.
				bundle.putString("url", "http://shop.example:8088/giftcash/mycash.aspx?ukey=" + User.getUserFromDb().uid);
				goToWithData(DefaultWebViewActivity.class, bundle);
			}
		});
	}

	private void getCategories() {
		AsyncHttpHelper.get("api/get_giftType.ashx?ukey=" + User.getUserFromDb().uid, null, new ProgressResponseHandler(this) {
			@Override
			public void onResponseString(String responseString) {
				JiFenType.JiFenTypeResult result = GsonUtils.fromJson(responseString, JiFenType.JiFenTypeResult.class);
				if (result != null) {
					// An invalid result shows the server message and keeps the previous category
					// list.
					if (!result.isValid()) {
						Toast.makeText(JiFenActivity.this, result.message, Toast.LENGTH_LONG).show();
						return;
					}
					jiFenTypeList = result.list;

				}
			}
		});
	}

	private void getData(String categoryId,String sortOrder) {
		// The empty-list hint is hidden while loading and shown again only if a valid response has
		// no items.
		tvHint.setVisibility(View.GONE);
		RequestParams requestParams = new RequestParams();
		requestParams.put("ukey", User.getUserFromDb().uid);
		// Requests page 0 with a page size of 100; no later page is ever requested.
		requestParams.put("pagesize", "100");
		requestParams.put("page", "0");
		requestParams.put("cId", categoryId);
		requestParams.put("order", sortOrder);
		AsyncHttpHelper.get("api/get_gifts.ashx", requestParams, new ProgressResponseHandler(this) {
			@Override
			public void onResponseString(String responseString) {
				// The spinner is stopped before parsing, so it also ends when the response cannot
				// be parsed or is invalid.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				JiFenGood.JiFenGoodResult result = GsonUtils.fromJson(responseString, JiFenGood.JiFenGoodResult.class);
				if (result != null) {
					if (!result.isValid()) {
						Toast.makeText(JiFenActivity.this, result.message, Toast.LENGTH_SHORT).show();
						return;
					}
					jiFenGoodList = result.list;
					// The adapter is created on the first valid response; later responses only
					// notify it.
					if (jiFenAdapter == null) {
						jiFenAdapter = new JiFenAdapter();
						listView.setAdapter(jiFenAdapter);
					} else {
						jiFenAdapter.notifyDataSetChanged();
					}
					if (jiFenGoodList.size() == 0) {
						tvHint.setVisibility(View.VISIBLE);
					} else {
						tvHint.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		fenlei1 = (TextView) findViewById(R.id.fenlei1);
		fenlei1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog resets the filter to all categories, matching the preselected
				// index 0, so confirming without a tap loads every category.
				fenlei1.setText("全部分类  ▼");
				categoryId = "";
				// Index 0 is the all-categories entry, so category i of jiFenTypeList sits at i +
				// 1; three categories give arrays of length 4.
				final String[] titles = new String[jiFenTypeList.size() + 1];
				final String[] cids = new String[jiFenTypeList.size() + 1];
				titles[0] = "全部分类";
				cids[0] = "";
				for (int i = 0; i < jiFenTypeList.size(); i++) {
					titles[i + 1] = jiFenTypeList.get(i).ctitle;
					cids[i + 1] = jiFenTypeList.get(i).ccatgoryid;
				}
				new AlertDialog.Builder(JiFenActivity.this)
						.setTitle("分类")
						.setSingleChoiceItems(titles, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fenlei1.setText(titles[which] + "  ▼");
								// A tap only records the choice; the list reloads on confirm, and
								// setCancelable(false) makes the confirm button the way out of the
								// dialog.
								categoryId = cids[which];
							}
						})
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getData(categoryId,sortOrder);
							}
						}).show();
			}
		});
		// fenlei2 is bound to the view with id fenlei3.
		fenlei2 = (TextView) findViewById(R.id.fenlei3);
		fenlei2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fenlei2.setText("智能排序  ▼");
				sortOrder = "";
				new AlertDialog.Builder(JiFenActivity.this)
						.setTitle("排序方式")
						.setSingleChoiceItems(sortOrderNames, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fenlei2.setText(sortOrderNames[which] + "  ▼");
								sortOrder = sortOrders[which];
							}
						})
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getData(categoryId,sortOrder);
							}
						}).show();
			}
		});
	}


	/**
	 * Parallel to sortOrderNames: one dialog index picks both the label and the value sent, e.g.
	 * index 3 shows the price-ascending label and sends priceAsc.
	 */
	String[] sortOrders = new String[]{"","timeAsc","timeDesc","priceAsc","priceDesc","hotAsc","hotDesc","my"};
	String[] sortOrderNames = new String[]{"智能排序", "发布时间升序", "发布时间降序", "价格升序", "价格降序", "热度升序", "热度降序","我能兑换的"};
	JiFenAdapter jiFenAdapter;

	private void addListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads with the filters currently chosen, not the defaults.
				getData(categoryId,sortOrder);
			}
		});
	}

	class JiFenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jiFenGoodList.size();
		}

		@Override
		public Object getItem(int position) {
			return jiFenGoodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(JiFenActivity.this).inflate(R.layout.item_jifengood, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.shichangjia = (TextView) convertView.findViewById(R.id.shichangjia);
				// Strike-through is applied once when the row is created, and recycled rows keep
				// it through the holder.
				viewHolder.shichangjia.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final JiFenGood jiFenGood = jiFenGoodList.get(position);
			viewHolder.name.setText(jiFenGood.gtitle);
			viewHolder.money.setText(jiFenGood.gneedscore + "积分");
			viewHolder.shichangjia.setText(jiFenGood.gopt);
			// Images are scaled to 200 by 200 and center-cropped before display.
			Picasso.with(JiFenActivity.this).load(jiFenGood.gpic).resize(200, 200).centerCrop().into(viewHolder.imageView);
			// The listener is set on every bind, so a recycled row opens the gift it now shows
			// rather than the one it was first created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", "积分兑换");
					bundle.putSerializable("good", jiFenGood);
					goToWithData(JiFenItemActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView name;
			TextView money;
			TextView shichangjia;
		}
	}
}
