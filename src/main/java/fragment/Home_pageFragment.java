/*
 * Builds the mall home page: the view binds its widgets, then the fragment loads an ad carousel, a
 * strip of product categories and three product sections (hot, new, recommended) with Volley GET
 * requests, and finds the user's city through AMap network location. Each request parses a JSON
 * body whose "code" must be 1, fills a list the fragment owns, and refreshes the matching adapter.
 * Choosing an area in ChooseAreaActivity returns pid and cid, which go through a Handler message
 * to reload the three sections. Views must be bound in onViewCreated before onActivityCreated uses
 * them.
 */
package fragment;

import adapter.Home_Adapter;
import adapter.OrderlHorizontal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ADInfo;
import bean.HomeGridviewBean;
import bean.Home_AdaptervBean;
import bean.OrderhorizontalBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.ChooseAreaActivity;
import com.example.jack.jxshequ.ClassificationActivity;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.R;
import com.example.jack.jxshequ.WebViewActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HorizontalListView;
import utils.ImageCycleView;
import utils.Util;

public class Home_pageFragment extends Fragment {
	private ImageCycleView imagecycleview_me;
	/**
	 * Filled by the ad response; onImageClick reads the clicked entry back by position, so it must
	 * stay in the same order as the list given to the carousel.
	 */
	private List<ADInfo> lAdInfo = new ArrayList<ADInfo>();
	private HorizontalListView home_listview_guessyoulike_horizontallistview;
	/**
	 * Created in onActivityCreated, appended to by the category response, and read by position
	 * when a category is tapped.
	 */
	private ArrayList<OrderhorizontalBean> data;
	/**
	 * Each of the three section lists is bound once to its own adapter in intn(). Later they are
	 * only cleared and refilled in place, so the adapters keep seeing the same objects.
	 */
	private List<Home_AdaptervBean> dataadapter = new ArrayList<Home_AdaptervBean>();
	private List<Home_AdaptervBean> dataadapter1 = new ArrayList<Home_AdaptervBean>();
	private List<Home_AdaptervBean> dataadapter2= new ArrayList<Home_AdaptervBean>();
	private Home_Adapter home_adapter, home_adapter1, home_adapter2;
	private ListView home_listview, home_listview1, home_listview2;
	private String[] strtitile = { "热销", "新品", "推荐" };
	private int[] typeint = { 2, 4, 8 };
	private TextView title, righttext;
	private RelativeLayout titlelongding;
	DecimalFormat df = new DecimalFormat("#0.00"); // 此处初始化一个格式化工具，只保留2位小数
	private ImageView ivLocate;
	private ProgressDialog progressDialog;
	private LocationManagerProxy mLocationManagerProxy;
	private AMapLocationListener aMapLocationListener;

	/**
	 * Needs the view inflated in onCreateView. Every field found here is used without a null check
	 * later on.
	 */
	void bindFind(View view) {
		titlelongding = (RelativeLayout) view.findViewById(R.id.titlelongding);
		title = (TextView) view.findViewById(R.id.title);
		righttext = (TextView) view.findViewById(R.id.righttext);
		ivLocate = (ImageView) view.findViewById(R.id.iv_location);
		imagecycleview_me = (ImageCycleView) view.findViewById(R.id.imagecycleview_me);
		home_listview_guessyoulike_horizontallistview = (HorizontalListView) view
				.findViewById(R.id.home_listview_guessyoulike_horizontallistview);
		home_listview = (ListView) view.findViewById(R.id.home_listview);
		home_listview1 = (ListView) view.findViewById(R.id.home_listview1);
		home_listview2 = (ListView) view.findViewById(R.id.home_listview2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.home_pagefragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding here, not in onActivityCreated, means the widgets exist before onActivityCreated
		// starts the requests that fill them.
		bindFind(view);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new list each time the activity is created, so categories from an earlier creation are
		// not shown twice.
		data = new ArrayList<OrderhorizontalBean>();
		Util.setPid(getActivity(), pid);
		Util.setCid(getActivity(), cid);
		// intn() binds the adapters to the three lists before the product requests run, so
		// responses that fill those same list objects need no new binding, only a notify.
		intn();
		getregister();
		Log.e("重新进入商城首页===>", "  ");
		// typeint[i] goes out as the rec parameter, and i chooses the section title in strtitile.
		personal_getNewest(typeint[0], 0);
		personal_getNewest1(typeint[1], 1);
		personal_getNewest2(typeint[2], 2);
		titlelongding.setFocusable(true);
		titlelongding.setFocusableInTouchMode(true);
		titlelongding.requestFocus();
		initLocation();
	}

	private void initLocation() {
		// The location icon and city label stay hidden until location starts. The label doubles as
		// the button that opens area selection.
		ivLocate.setVisibility(View.VISIBLE);
		righttext.setVisibility(View.VISIBLE);
		righttext.setTextSize(14);

		righttext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 1001 is the only one onActivityResult acts on.
				startActivityForResult(new Intent(getActivity(), ChooseAreaActivity.class), 1001);

			}
		});

		// The listener is created before requestLocationData is called, because that call takes it
		// as an argument. Only the AMapLocation overload does any work.
		aMapLocationListener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				Log.d(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
				Log.d(aMapLocation.getAMapException().getErrorCode() + "", aMapLocation.getAMapException().getErrorMessage() + "");
				// Error code 0 counts as success. Any other code goes to the failure branch, which
				// shows a toast and the failure text.
				if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

					// The dialog shown before the request is cancelled in both branches, so it
					// never stays on screen after a callback.
					progressDialog.cancel();
					// 定位成功回调信息，设置相关消息
					Double geoLat = aMapLocation.getLatitude();
					Double geoLng = aMapLocation.getLongitude();
					Log.d("经纬度==", geoLat + " " + geoLng);
					Log.e("省市信息===", aMapLocation.getProvince() + "  " + aMapLocation.getCity());

					righttext.setText(aMapLocation.getCity());
				} else {
					// 显示失败信息
					progressDialog.cancel();
					Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getAMapException().getErrorCode() + ", errInfo:" + aMapLocation.getAMapException().getErrorMessage());
					Toast.makeText(getActivity(), "定位失败...", Toast.LENGTH_SHORT).show();
					righttext.setText("定位失败");
				}

			}
		};

		// The dialog is shown before locating starts and is only dismissed by the listener.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在定位...");
		progressDialog.show();
		// Kept in a field so onDestroy can remove the listener and destroy the proxy.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// 使用网络定位，不开启GPS
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, aMapLocationListener);
		mLocationManagerProxy.setGpsEnable(false);
	}

	private void getregister() {
		title.setText("商城");

	}

	private void intn() {

		personal_home();// 首页的广告

		personal_getclass();// 获取推荐的分类

		// Ad URLs containing "ShowProduct" open a product page in the app. Any other URL opens in
		// WebViewActivity.
		imagecycleview_me.setOnImageCycleViewListener(new ImageCycleView.ImageCycleViewListener() {

			@Override
			public void onImageClick(ADInfo info, int postion, View imageView) {
				// postion indexes lAdInfo, so clicks only resolve after the ad response has filled
				// that list.
				String URL = lAdInfo.get(postion).getContent();// 得到广告页URL
				if (URL.contains("ShowProduct")) {
					int index = URL.indexOf("ShowProduct:");
					// 从ShowProduct:开始截取，只保留其中的数字作为商品ID
					String stringindex = URL.substring(index, URL.length());
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					// Example: for content "x/ShowProduct:123", the substring is
					// "ShowProduct:123". Removing every non-digit leaves "123", which is sent as
					// the "id" extra.
					String URLID = p.matcher(stringindex).replaceAll("").trim();

					Intent intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra("id", "" + URLID);
					getActivity().startActivity(intent);
					Log.e("截取后的字符串", "" + URLID);
				} else {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("URL", URL);
					startActivity(intent);
				}

			}
		});

		// 热销、新品、推荐列表
		home_adapter = new Home_Adapter(getActivity());
		home_adapter1 = new Home_Adapter(getActivity());
		home_adapter2 = new Home_Adapter(getActivity());
		// Each adapter gets its own list before being attached to its ListView. Later responses
		// only add to these same lists.
		home_adapter.setData(dataadapter);
		home_adapter1.setData(dataadapter1);
		home_adapter2.setData(dataadapter2);
		home_listview.setAdapter(home_adapter);
		home_listview1.setAdapter(home_adapter1);
		home_listview2.setAdapter(home_adapter2);
		home_adapter.notifyDataSetChanged();
		home_adapter1.notifyDataSetChanged();
		home_adapter2.notifyDataSetChanged();

	}

	// 首页获取分类
	private void personal_getclass() {
		String URL = Util.getUrl(getActivity()) + "/api/mall/get_Category.ashx?ukey=" + Util.getUid(getActivity())
				+ new Util(getActivity().getApplicationContext()).getId();
		// Each request gets its own queue, and both listeners stop it, so the queue's dispatcher
		// threads end once the single request finishes.
		RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				newRequestQueue.stop();
				// The response can arrive after the fragment has been detached. getActivity() is
				// then null, and touching toasts or intents would fail, so the callback returns.
				if (getActivity() == null) {
					return;
				}
				String string = response.toString();
				// This pattern removes tabs and line breaks before the body is parsed; spaces inside
				// JSON string values such as titles stay.
				Pattern p = Pattern.compile("\t|\r|\n");
				string = p.matcher(string).replaceAll("");
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObjecttotal = new JSONObject(string);
						// Only code 1 is read as success. Any other code shows the server's
						// "message" field as a toast.
						if (jsonObjecttotal.getInt("code") == 1) {
							JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								OrderhorizontalBean orderhorizontalBean = new OrderhorizontalBean();
								orderhorizontalBean.setOrderweek(jsonObject.getString("title"));// 分类名称
								orderhorizontalBean.setAdat(jsonObject.getInt("id"));//ID
								orderhorizontalBean.setURl(jsonObject.getString("pic"));// 地址
								// A JSONException on any item, such as a missing "title", "id" or
								// "pic", jumps to the catch. The adapter is then never set, even
								// though earlier items are already in data.
								data.add(orderhorizontalBean);
							}

							// The adapter and click listener are attached only after all items are
							// parsed, so a failed parse leaves the strip empty.
							OrderlHorizontal homeadapter = new OrderlHorizontal(getActivity(), data);
							home_listview_guessyoulike_horizontallistview.setAdapter(homeadapter);

							home_listview_guessyoulike_horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(getActivity(), ClassificationActivity.class);
									// position is looked up in the same data list that was handed
									// to the adapter. The category id goes out as the "homeid"
									// extra.
									intent.putExtra("homeid", data.get(position).getAdat());
									startActivity(intent);
								}
							});

						} else {
							Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				newRequestQueue.stop();
			}
		});

		// Timeout of 10 000 ms with one retry. With a backoff multiplier of 1, Volley doubles the
		// timeout for the retry, so the second try waits 20 000 ms.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	// 首页的广告
	private void personal_home() {
		// type=3 is fixed for this request. The ad URL has no pid or cid, so changing the area
		// does not reload ads.
		String URL = Util.getUrl(getActivity()) + "/api/get_Ads.ashx?ukey=" + Util.getUid(getActivity()) + "&type=3"
				+ new Util(getActivity().getApplicationContext()).getId();
		RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				newRequestQueue.stop();
				if (getActivity() == null) {
					return;
				}
				String string = response;
				Pattern p = Pattern.compile("\t|\r|\n");
				string = p.matcher(string).replaceAll("");
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObjecttotal = new JSONObject(string);
						if (jsonObjecttotal.getInt("code") == 1) {
							JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								ADInfo info = new ADInfo();
								info.setUrl(jsonObject.getString("picurl"));// 广告添加URL
								info.setContent(jsonObject.getString("url"));// 内容为跳转的url

								// Ads are appended, never cleared, so each successful response
								// adds its entries to any already in lAdInfo.
								lAdInfo.add(info);
							}

							// The carousel is configured and started only after every ad has
							// parsed. Cycling is on and the page indicator is hidden.
							imagecycleview_me.setCycle(true);
							imagecycleview_me.setData(lAdInfo);

							imagecycleview_me.setLlIndicatorShow(false);
							imagecycleview_me.start();
						} else {
							Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike the other error listeners, this one reports the failure to the user,
				// after the same detached-fragment check.
				newRequestQueue.stop();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), error.toString() + error, Toast.LENGTH_SHORT).show();
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);

	}

	/**
	 * Area filters sent with every product request. They are replaced by onActivityResult and the
	 * handler, and stored through Util.
	 */
	private String pid = "";
	private String cid = "";

	// 首界面热销
	private void personal_getNewest(final int type_rec, final int titleIndex) {
		// The clear runs at once, but the new section is only added when the response arrives.
		// Until then the list is empty.
		dataadapter.clear();
		// The URL is built when the request is made, so it uses whatever pid and cid hold at that
		// moment.
		String URL = Util.getUrl(getActivity()) + "/api/mall/get_Goods.ashx?ukey=" + Util.getUid(getActivity()) + "&rec=" + type_rec + "&pid=" + pid + "&cid=" + cid
				+ new Util(getActivity().getApplicationContext()).getId();
		RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

			public void onResponse(String response) {
				newRequestQueue.stop();
				if (getActivity() == null) {
					return;
				}

				Log.e("热销===》", response);
				String string = response.toString();
				Pattern p = Pattern.compile("\t|\r|\n");
				string = p.matcher(string).replaceAll("");
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObjecttotal = new JSONObject(string);
						if (jsonObjecttotal.getInt("code") == 1) {
							JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
							// One bean per response holds the section title and its items. It is
							// added to dataadapter only after the whole array parses.
							Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
							// titleIndex indexes strtitile while type_rec comes from typeint at the
							// same index, so the two arrays must keep the same length and order.
							home_adaptervBean.setTitle(strtitile[titleIndex]);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
								homeGridviewBean.setImurl(jsonObject.getString("img"));
								// opt* reads fall back to defaults when a key is missing (false,
								// NaN, 0, empty string). The get* reads throw JSONException, and a
								// throw drops the whole section for this response.
								homeGridviewBean.onselling = jsonObject.optBoolean("onselling");
								homeGridviewBean.setTitle(jsonObject.getString("title"));
								homeGridviewBean.setPeice(jsonObject.optDouble("price"));
								homeGridviewBean.setOricem(jsonObject.optDouble("pricem"));
								homeGridviewBean.setId(jsonObject.optInt("id"));
								homeGridviewBean.setAddressURl(jsonObject.optString("curl"));
								// Example: one item without "rmarks" throws here, the catch runs,
								// and dataadapter stays empty after the clear above.
								homeGridviewBean.setRmarks(jsonObject.getString("rmarks"));
								homeGridviewBean.setNumber(jsonObject.getInt("number"));
								home_adaptervBean.setBean(homeGridviewBean);

							}

							// The new section is added first and the adapter notified next. The
							// list height is then set from the updated rows.
							dataadapter.add(home_adaptervBean);
							home_adapter.notifyDataSetChanged();
							Util.setListViewHeightBasedOnChildren(home_listview);
						} else {
							Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				newRequestQueue.stop();
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	// 首界面新品
	private void personal_getNewest1(final int type_rec, final int titleIndex) {
		// Same flow as personal_getNewest, but for the "new" section, using dataadapter1,
		// home_adapter1 and home_listview1.
		dataadapter1.clear();
		String URL = Util.getUrl(getActivity()) + "/api/mall/get_Goods.ashx?ukey=" + Util.getUid(getActivity()) + "&rec=" + type_rec + "&pid=" + pid + "&cid=" + cid
				+ new Util(getActivity().getApplicationContext()).getId();
		RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

			public void onResponse(String response) {
				newRequestQueue.stop();
				if (getActivity() == null) {
					return;
				}

				Log.e("新品===》", response);
				String string = response.toString();
				Pattern p = Pattern.compile("\t|\r|\n");
				string = p.matcher(string).replaceAll("");
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObjecttotal = new JSONObject(string);
						if (jsonObjecttotal.getInt("code") == 1) {
							JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
							Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
							home_adaptervBean.setTitle(strtitile[titleIndex]);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
								homeGridviewBean.setImurl(jsonObject.getString("img"));
								homeGridviewBean.onselling = jsonObject.optBoolean("onselling");
								homeGridviewBean.setTitle(jsonObject.getString("title"));
								homeGridviewBean.setPeice(jsonObject.optDouble("price"));
								homeGridviewBean.setOricem(jsonObject.optDouble("pricem"));
								homeGridviewBean.setId(jsonObject.optInt("id"));
								homeGridviewBean.setAddressURl(jsonObject.optString("curl"));
								homeGridviewBean.setRmarks(jsonObject.getString("rmarks"));
								homeGridviewBean.setNumber(jsonObject.getInt("number"));
								home_adaptervBean.setBean(homeGridviewBean);

							}

							// Only this response's section goes into dataadapter1. The clear at
							// the start of the method leaves at most one entry per completed
							// request.
							dataadapter1.add(home_adaptervBean);
							home_adapter1.notifyDataSetChanged();
							Util.setListViewHeightBasedOnChildren(home_listview1);
						} else {
							Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				newRequestQueue.stop();
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	// 首界面推荐
	private void personal_getNewest2(final int type_rec, final int titleIndex) {
		// Same flow again for the "recommended" section, using dataadapter2, home_adapter2 and
		// home_listview2.
		dataadapter2.clear();
		String URL = Util.getUrl(getActivity()) + "/api/mall/get_Goods.ashx?ukey=" + Util.getUid(getActivity()) + "&rec=" + type_rec + "&pid=" + pid + "&cid=" + cid
				+ new Util(getActivity().getApplicationContext()).getId();
		RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

			public void onResponse(String response) {
				newRequestQueue.stop();
				if (getActivity() == null) {
					return;
				}

				Log.e("推荐===》", response);
				String string = response.toString();
				Pattern p = Pattern.compile("\t|\r|\n");
				string = p.matcher(string).replaceAll("");
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObjecttotal = new JSONObject(string);
						if (jsonObjecttotal.getInt("code") == 1) {
							JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
							Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
							home_adaptervBean.setTitle(strtitile[titleIndex]);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
								homeGridviewBean.setImurl(jsonObject.getString("img"));
								homeGridviewBean.onselling = jsonObject.optBoolean("onselling");
								homeGridviewBean.setTitle(jsonObject.getString("title"));
								homeGridviewBean.setPeice(jsonObject.optDouble("price"));
								homeGridviewBean.setOricem(jsonObject.optDouble("pricem"));
								homeGridviewBean.setId(jsonObject.optInt("id"));
								homeGridviewBean.setAddressURl(jsonObject.optString("curl"));
								homeGridviewBean.setRmarks(jsonObject.getString("rmarks"));
								homeGridviewBean.setNumber(jsonObject.getInt("number"));
								home_adaptervBean.setBean(homeGridviewBean);

							}

							// Like the other two sections, this list is only refreshed when a code
							// 1 response parses fully.
							dataadapter2.add(home_adaptervBean);
							home_adapter2.notifyDataSetChanged();
							Util.setListViewHeightBasedOnChildren(home_listview2);
						} else {
							Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				newRequestQueue.stop();
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled area choice leaves pid, cid and the city label unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 1001) {
			// "city", "pid" and "cid" are the extras ChooseAreaActivity is expected to return.
			String city = data.getStringExtra("city");
			pid = data.getStringExtra("pid");
			cid = data.getStringExtra("cid");
			Log.e("城市名称===》", city + "  " + pid + "  " + cid);

			// A missing city keeps the label from the location callback, but pid and cid are still
			// replaced.
			if (city != null) {
				righttext.setText(city);
			}
			// Util is updated before the reload, so any code that reads pid and cid back from Util
			// sees the new area.
			Util.setPid(getActivity(), pid);
			Util.setCid(getActivity(), cid);

			// The reload runs later as a Handler message on the main thread, after this callback
			// returns.
			Message msg = new Message();
			msg.what = 1;
			// pid and cid must be decimal integer strings here; parseInt throws
			// NumberFormatException otherwise. Example: "07" travels as 7 and comes back as "7" in
			// the handler.
			msg.arg1 = Integer.parseInt(pid);
			msg.arg2 = Integer.parseInt(cid);
			handler.sendMessage(msg);

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// pid and cid are rebuilt from the int arguments before the requests below read
				// them into their URLs.
				pid = String.valueOf(msg.arg1);
				cid = String.valueOf(msg.arg2);

				// 重新获取产品
				personal_getNewest(typeint[0], 0);
				// The three requests start here, and each clears its list right away. The
				// responses arrive after this method returns.
				personal_getNewest1(typeint[1], 1);
				personal_getNewest2(typeint[2], 2);

				// setData and setAdapter are given the same list and adapter objects bound in
				// intn(). Rows are refreshed by the responses' notify calls.
				home_adapter.setData(dataadapter);
				home_adapter.notifyDataSetChanged();
				home_listview.setAdapter(home_adapter);

				home_adapter1.setData(dataadapter1);
				home_adapter1.notifyDataSetChanged();
				home_listview1.setAdapter(home_adapter1);

				home_adapter2.setData(dataadapter2);
				home_adapter2.notifyDataSetChanged();
				home_listview2.setAdapter(home_adapter2);

			}
		};
	};

	@Override
	public void onDestroy() {
		// The proxy is only created in initLocation, which runs from onActivityCreated. The check
		// covers a fragment destroyed before that point.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(aMapLocationListener);
			mLocationManagerProxy.destroy();
		}
		// Cleared so the destroyed proxy is not used again.
		mLocationManagerProxy = null;
		super.onDestroy();
	}
}
