/*
 * Shows one post's detail and its replies, with buttons to add a reply or an agree. The caller
 * passes a LinLiItem under "item", whose bbsid keys every request here. Setup loads the post,
 * fills a header view placed above the reply list, then loads the replies into that list. The
 * loaded post, kept in linq, must arrive before the comment and agree buttons do anything. A
 * LocalLinq row per bbsid in the local ActiveAndroid database records whether this device has
 * already agreed, so a second agree is refused without a request.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.LinLiItem;
import com.android.tlkj.wuyou.data.model.LocalLinq;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.ui.view.PhotoPagerUtils;
import com.android.tlkj.wuyou.util.CircleTransformation;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * The header widgets live in headerView, not in the fragment's own layout, so they are looked up
 * through it.
 */
public class LinqDetailFragment extends BaseFragment {
	private ImageView avatar;
	private TextView name, time, content, commentsTev, agreesTev,ifRent;
	private View commentLayout, agreeLayout;
	View headerView;
	private LinLiItem item;
	private ListView listView;
	private View progressContainer;
	/**
	 * Null until the detail request parses as valid; the click handlers return early while it is
	 * null.
	 */
	private Linq linq;
	private PhotoPagerUtils photoPagerUtils;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_linq_detail, container, false);
	}

	/**
	 * Builds the header, reads the argument, starts the detail request and wires the two buttons,
	 * in that order; the buttons read linq, which is set only later when the response arrives.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressContainer = getView().findViewById(R.id.progress_container);
		// Stays visible until a detail or reply response (or failure) hides it.
		progressContainer.setVisibility(View.VISIBLE);
		// Inflated without a parent and added before any adapter is set; the first setAdapter
		// happens only in fillCommentsFromNet, and on older Android versions addHeaderView after
		// setAdapter throws.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.view_linq_header, null);
		ifRent = (TextView) headerView.findViewById(R.id.shenfen);
		avatar = (ImageView) headerView.findViewById(R.id.avatar);
		name = (TextView) headerView.findViewById(R.id.name);
		time = (TextView) headerView.findViewById(R.id.time);
		content = (TextView) headerView.findViewById(R.id.content);
		commentsTev = (TextView) headerView.findViewById(R.id.comments);
		agreesTev = (TextView) headerView.findViewById(R.id.agrees);
		commentLayout = headerView.findViewById(R.id.comment_layout);
		agreeLayout = headerView.findViewById(R.id.agree_layout);
		// Must be a LinLiItem under "item"; a missing argument leaves item null and the bbsid
		// reads below throw.
		item = (LinLiItem) getArguments().getSerializable("item");
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.addHeaderView(headerView);

		fillDataFromNet();
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linq == null) {
					return;
				}
				// Builds a fresh dialog and EditText on every click, so no text carries over
				// between dialogs.
				final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_text_entry2, null);
				final EditText commentEdit = (EditText)textEntryView.findViewById(R.id.edit1);
				new AlertDialog.Builder(getActivity()).setTitle("评论:").setView(textEntryView)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Trimmed first, so input of only spaces counts as empty; the
								// toast shows but the dialog still closes as any AlertDialog
								// button does.
								String comment = commentEdit.getText().toString().trim();
								if (TextUtils.isEmpty(comment)) {
									Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_LONG).show();
									return;
								}
								uploadComment(comment);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
			}
		});
		agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linq == null) {
					return;
				}
				// Looks up this post's local record, created when the detail loaded; isAgree of 1
				// means an earlier agree on this device succeeded.
				LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
				if (localLinq != null && localLinq.isAgree == 1) {
					Toast.makeText(getActivity(), "您已经认同过啦...", Toast.LENGTH_SHORT).show();
				} else {
					uploadDataAgree();
				}
			}
		});

	}

	private void initSwipeRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fillCommentsFromNet();
			}
		});
	}

	/**
	 * Posts a reply using the loaded post's bordid and the item's bbsid as replyto, so linq must
	 * be non-null; on any parseable response it shows the server message and reloads the reply
	 * list, without checking isValid.
	 */
	void uploadComment(String content) {
		RequestParams params = new RequestParams();
		params.put("ukey", User.getUserFromDb().uid);
		params.put("xmid", PreferenceManager.getXMID(getActivity()));
		params.put("bordid", linq.bordid);
		params.put("content", content);
		params.put("replyto", item.bbsid);
		AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new ProgressResponseHandler(getActivity()) {
			@Override
			public void onResponseString(String responseString) {
				Log.d("LinqDetailFragment", "uploadComment=" + responseString);
				BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
				if (null != result) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					fillCommentsFromNet();
				}
			}
		});
	}

	/**
	 * Posts an agree for the item's bbsid; on any parseable response it shows the message, bumps
	 * the displayed count and marks the local record agreed.
	 */
	void uploadDataAgree() {
		RequestParams params = new RequestParams();
		params.put("ukey", User.getUserFromDb().uid);
		params.put("xmid", PreferenceManager.getXMID(getActivity()));
		params.put("toid", item.bbsid);
		AsyncHttpHelper.post("api/post_linqBBsdingG.ashx", params, new ProgressResponseHandler(getActivity()) {
			@Override
			public void onResponseString(String responseString) {
				Log.d("LinqDetailFragment", "uploadDataAgree=" + responseString);
				BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
				if (null != result) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
					// Derived from the loaded count, not stored back into linq: with optint 5 the
					// label becomes "6认同".
					int agressCount = linq.optint + 1;
					agreesTev.setText(agressCount + "认同");
					LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
					// If no local record exists the agreed flag is not saved, so the next click
					// would send another request.
					if (localLinq != null) {
						localLinq.isAgree = 1;
						localLinq.save();
					}
				}
			}
		});
	}

	/**
	 * Loads the post by bbsid; success fills the header and photos, then chains into the reply
	 * request.
	 */
	private void fillDataFromNet() {
		RequestParams params = new RequestParams();
		params.put("ukey", User.getUserFromDb().uid);
		params.put("xmid", PreferenceManager.getXMID(getActivity()));
		params.put("bbsid", item.bbsid);
		AsyncHttpHelper.post(getActivity(), "api/get_linqbbs-detail.ashx", params, new HandyResponseHandler() {
			@Override
			public void onResponseString(String responseString) {
				// The response can arrive after the fragment is detached; getActivity() is then
				// null and every UI call below would fail.
				if (getActivity() == null) return;
				Log.d("LinqDetailFragment", "" + responseString);
				Linq.LinqResult result = GsonUtils.fromJson(responseString, Linq.LinqResult.class);
				if (null != result) {
					if (!result.isValid()) {
						progressContainer.setVisibility(View.GONE);
						Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					} else {
						// Only the first entry of the result list is used; an empty list throws
						// here.
						linq = result.list.get(0);
						if (linq != null) {
							//如果该帖子没有存在，就新建一条存储记录，否则无操作
							LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
							if (localLinq == null) {
								LocalLinq newLocalLinq = new LocalLinq();
								newLocalLinq.bbsid = linq.bbsid;
								newLocalLinq.save();
							}
						}

						initHeaderInfoView(result.list.get(0));
						// Collects the small image URL of each picture, e.g. three pictures give a
						// three-element array; with none the pager and strip keep their layout
						// visibility.
						int size = result.list.get(0).picarray.size();
						if (size > 0) {
							String[] photos = new String[size];
							for (int i = 0; i < size; i++) {
								photos[i] = result.list.get(0).picarray.get(i).small;
							}
							ViewPager viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
							HorizontalScrollView hsScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hsScrollView);
							viewPager.setVisibility(View.VISIBLE);
							hsScrollView.setVisibility(View.VISIBLE);
							photoPagerUtils = new PhotoPagerUtils(getActivity(), viewPager, hsScrollView, photos);
						}

						// Hides the spinner only while no adapter is set yet and it is still
						// showing, so repeated calls leave it alone.
						if (listView.getAdapter() == null && progressContainer.getVisibility() == View.VISIBLE) {
							progressContainer.setVisibility(View.GONE);
						}

						// Replies are requested only after the post itself loaded validly.
						fillCommentsFromNet();
					}
				} else {
					// An unparseable body hides the spinner with no message.
					progressContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFailure(String responseString) {
				if (getActivity() == null) return;
				if (listView.getAdapter() == null && progressContainer.getVisibility() == View.VISIBLE) {
					progressContainer.setVisibility(View.GONE);
				}
				Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Requests replies with index window 0 to 100 for the item's bbsid and replaces the whole
	 * adapter on success, so each reload rebuilds the list.
	 */
	private void fillCommentsFromNet() {
		RequestParams params = new RequestParams();
		params.put("ukey", User.getUserFromDb().uid);
		params.put("xmid", PreferenceManager.getXMID(getActivity()));
		params.put("startindex", 0);
		params.put("endindex", 100);
		params.put("toid", item.bbsid);
		AsyncHttpHelper.post("api/get_linqbbs-replylist.ashx", params, new HandyResponseHandler() {
			@Override
			public void onResponseString(String responseString) {
				if (getActivity() == null) return;
				Log.d("LinqDetailFragment", "fillCommentsFromNet" + responseString);
				NewsCommet.NewsCommetResult result = GsonUtils.fromJson(responseString, NewsCommet.NewsCommetResult.class);
				if (null != result) {
					if (!result.isValid()) {
						Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					} else {
						LinqCommentAdapter adapter = new LinqCommentAdapter(getActivity(), result.list);
						listView.setAdapter(adapter);
						// Overwrites the server's replycount shown by the header with the number
						// of rows actually loaded.
						commentsTev.setText(adapter.getCount() + "评论");
					}
				}
			}

			@Override
			public void onResponseFailure(String responseString) {
				if (getActivity() == null) return;
				if (listView.getAdapter() == null && progressContainer.getVisibility() == View.VISIBLE) {
					progressContainer.setVisibility(View.GONE);
				}
				Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fills the header from the loaded post; the avatar is resized to 70 by 70, centre-cropped,
	 * then made round.
	 */
	private void initHeaderInfoView(Linq linq) {
		Picasso.with(getActivity()).load(linq.publisher.photo)
				.resize(70, 70)
				.centerCrop()
				.transform(new CircleTransformation())
				.into(avatar);
		// Codes 0, 1 and 3 have labels. Any other code, 2 included, leaves role null, which the
		// TextView shows as empty.
		String role=null;
		switch (linq.publisher.ifrent) {
			case 0:
				role="业主";
				break;
			case 1:
				role="租户";
				break;
			case 3:
				role="管理员";
				break;
		}
		ifRent.setText(role);
		// first character of the name followed by the sex text
		try{
			name.setText(linq.publisher.yzxm.substring(0, 1)+linq.publisher.sex);
		}catch (Exception e){
			e.printStackTrace();
		}
		content.setText(linq.content);
		time.setText(linq.pubdt_str);
		commentsTev.setText(linq.replycount + "评论");
		agreesTev.setText(linq.optint + "认同");
	}


	/**
	 * Gson model of one post; LinqResult maps the response's "result" array onto list.
	 */
	public class Linq implements Serializable {
		public String bbsid;
		public String title;
		public String tag;
		public String content;
		public String pic;
		public String replycount;
		public String bordopt1;
		public String bordid;
		public String bordname;
		public String pubdt_str;
		/**
		 * Shown as the agree count and used as the base for the count shown after an agree.
		 */
		public int optint;
		public Publisher publisher;
		public List<Picarray> picarray;

		public class LinqResult extends BaseModel {
			@SerializedName("result")
			public List<Linq> list;
		}
	}

	/**
	 * Author fields of a post; the shown code reads only yzxm, sex, photo and ifrent.
	 */
	private class Publisher {
		String yzxm;
		String yzzh;
		int ldbh;
		String tel;
		String regdt;
		String roomid;
		String photo;
		String note;
		int unitid;
		String sex;
		String email;
		int state;
		int yzid;
		int xmid;
		/**
		 * Role code mapped to a label both in the header and in reply rows.
		 */
		int ifrent;

	}

	/**
	 * Picture URLs of a post; only small feeds the photo pager.
	 */
	private class Picarray {
		String big;
		String small;
	}

	/**
	 * Caches a reply row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class LinqCommentHolder {
		ImageView avatar;
		TextView name, time, content,shenfen;
	}

	/**
	 * Binds NewsCommet replies to item_linq rows; the list is the raw List from the reply
	 * response.
	 */
	private class LinqCommentAdapter extends BaseListAdapter {

		public LinqCommentAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinqCommentHolder holder = null;
			// A new row gets its views looked up once; a recycled row already carries its holder
			// in the tag.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.item_linq, parent, false);
				holder = new LinqCommentHolder();
				holder.shenfen = (TextView) convertView.findViewById(R.id.shenfen);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else
				holder = (LinqCommentHolder) convertView.getTag();
			NewsCommet item = (NewsCommet) getItem(position);
			String role=null;
			// Same mapping as the header: codes 0, 1 and 3 get labels, any other code leaves the
			// label empty.
			switch (item.ifrent) {
				case 0:
					role="业主";
					break;
				case 1:
					role="租户";
					break;
				case 3:
					role="管理员";
					break;
			}
			holder.shenfen.setText(role);
			holder.name.setText(item.publishername);
			holder.time.setText(item.pubdt_str);
			holder.content.setText(item.content);
			return convertView;
		}
	}

	/**
	 * Gson model of one reply; unlike Linq, optint is a String here, and rows show only
	 * publishername, pubdt_str, content and ifrent.
	 */
	public class NewsCommet implements Serializable {
		String bbsid;
		String title;
		String tag;
		String content;
		String pic;
		String bordopt1;
		String bordname;
		String pubdt_str;
		String optint;
		String publishername;
		String replycount;
		int ifrent;

		public class NewsCommetResult extends BaseModel {
			@SerializedName("result")
			public List<NewsCommet> list;
		}
	}
}
