/*
 * Shows the user's notes filtered by category tabs, with adding, deleting, audio playback and
 * image thumbnails. onCreate binds the views and then fetches the category list. Only a non-empty
 * category reply builds the tabs, creates the adapter, enables pull-to-refresh and starts the
 * first note load. initListDATA must not run before initListView has set noteListAdapter. The
 * typeid field holds the selected category and is reused by tab changes, refresh, deletion and the
 * return from the add screen. Each load clears mNotePads, and the adapter renders whatever that
 * field points to once the reply arrives.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.skd.audiowife.AudioWife;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePadActivity extends ToolbarActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    /**
     * Kept in server order, which is also the order of the tabs after the first and of the add
     * dialog's items.
     */
    List<NOTYPE> mTypeList = new ArrayList<>();
    List<NotePad> mNotePads = new ArrayList<>();
    /**
     * Sent as the type filter. It is empty while the first tab is selected and otherwise holds the
     * cateid of the chosen category.
     */
    String typeid = "";
    TextView tvHint;
    NoteListAdapter noteListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        initView();
        initTypeDATA();
    }

    /**
     * Reloads the whole list for the given category and redraws the adapter.
     */
    private void initListDATA(String typeid) {
        // Clearing and notifying before the request blanks the list while the reply is pending,
        // and hiding the hint stops a stale empty message from showing.
        mNotePads.clear();
        tvHint.setVisibility(View.GONE);
        noteListAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.put("ukey",User.getUserFromDb().uid);
        params.put("type",typeid);
        // A fixed index window of 0 to 999, so one request fetches the list with no paging.
        params.put("endindex","999");
        params.put("startindex","0");

        AsyncHttpHelper.post("/api/get_notelist.ashx",params,new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // The spinner stops whenever a reply reaches this handler, whether or not it
                // parses.
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                NotePad.NotePadResult notePadResult = GsonUtils.fromJson(responseString, NotePad.NotePadResult.class);
                if (notePadResult != null) {
                    if (!notePadResult.isValid()) {
                        Toast.makeText(NotePadActivity.this, notePadResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The adapter reads the mNotePads field on every call, so pointing the field
                    // at the parsed list is enough for the notify below to show it. A reply with
                    // no result array keeps the list cleared at the start of the request.
                    if (notePadResult.list != null)
                        mNotePads = notePadResult.list;
                    // The hint appears only when a valid reply leaves the list empty. An
                    // unparsable reply leaves it hidden over a blank list.
                    if(mNotePads.size()==0){
                        tvHint.setVisibility(View.VISIBLE);
                    }
                }
                // This also runs when parsing fails, so the list cleared above is redrawn empty.
                noteListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTypeDATA() {
        // Runs once from onCreate. A reply that fails to parse is dropped silently, and an invalid
        // one shows its own message.
        AsyncHttpHelper.get("api/get_noteType.ashx?ukey=" + User.getUserFromDb().uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                NOTYPE.TypeResult typeResult = GsonUtils.fromJson(responseString, NOTYPE.TypeResult.class);
                if (typeResult == null)
                    return;
                if (!typeResult.isValid()) {
                    Toast.makeText(NotePadActivity.this, typeResult.message, Toast.LENGTH_LONG).show();
                    return;
                }
                mTypeList = typeResult.list;
                // Tabs, the list and the add button are set up only when at least one category
                // came back. A missing or empty list shows a toast and leaves the screen without
                // tabs and with refresh disabled.
                if (mTypeList != null && mTypeList.size() > 0) {
                    initListView();
                    ((TextView) ((mToolbar.findViewById(R.id.righttext)))).setText("添加");
                    (mToolbar.findViewById(R.id.righttext)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Names are copied in mTypeList order, so the dialog's which index
                            // points at the same category.
                            String[] typeNames  = new String[mTypeList.size()];
                            for (int i = 0; i < typeNames.length; i++) {
                                typeNames[i] = mTypeList.get(i).catename;
                            }
                            new AlertDialog.Builder(NotePadActivity.this)
                                    .setTitle("请选择分类")
                                    .setItems(typeNames, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The chosen category's cateid goes to the add screen
                                            // as id. Request code 1011 is matched in
                                            // onActivityResult.
                                            startActivityForResult(new Intent(NotePadActivity.this, PublishNoteActivity.class)
                                                    .putExtra("title", "添加")
                                                    .putExtra("id", mTypeList.get(which).cateid), 1011);
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    Toast.makeText(NotePadActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the add screen reloads the current tab, whatever the result code, so a
        // cancelled add also refreshes.
        if (requestCode == 1011) {
            initListDATA(typeid);
        }
    }

    private void initListView() {
        // Builds the tabs, attaches the adapter and enables refresh, then loads all notes.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Tab 0 is unfiltered, so tab n maps to mTypeList.get(n - 1). For example, the tab at
        // position 2 selects the second category.
        tabLayout.addTab(tabLayout.newTab().setText("    全部    "));
        for (NOTYPE type : mTypeList) {
            tabLayout.addTab(tabLayout.newTab().setText("    " + type.catename + "    "));
        }
        // Only a change of tab reloads. Reselecting the current tab does nothing, and
        // pull-to-refresh covers that case.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    typeid = "";
                } else {
                    typeid = mTypeList.get(tab.getPosition() - 1).cateid;
                }
               initListDATA(typeid);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The null check keeps a single adapter instance across calls.
        if (noteListAdapter == null) {
            noteListAdapter = new NoteListAdapter();
        }
        listView.setAdapter(noteListAdapter);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initListDATA(typeid);
            }
        });
        // typeid is still empty at this point, so the first load shows every note.
        initListDATA(typeid);
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        // Refresh stays off until initListView, so the gesture cannot reach initListDATA before
        // the adapter exists.
        swipeRefreshLayout.setEnabled(false);
        listView = (ListView) findViewById(R.id.listview);
        // An empty header is added here, before setAdapter runs in initListView, which older
        // platform versions require.
        listView.addHeaderView(new View(NotePadActivity.this));
    }

    public void onPause() {
        // Releases the shared player so that audio started from a row stops when the screen leaves
        // the foreground.
        AudioWife.getInstance().release();
        super.onPause();
    }

    public class NotePad {

        /**
         * The Gson target for the list reply: notes arrive under the result key, and the validity
         * check and message come from BaseModel.
         */
        public class NotePadResult extends BaseModel {
            @SerializedName("result")
            public List<NotePad> list;
        }

        public String cateid;
        public String noteid;
        public String yzzh;
        public int xmid;
        public String notetitle;
        public String notecontent;
        public String notecontent1;
        public String notepubdtstr;
        public String notemark;
        public String noteopt;
        public String notephoto;
        public String notevoice;
        public String notecateid;
        public String catename;
        public String catemark;
        public String cateopt;
        public int cateoptint;
        public int catesta;
        public Object noteoptint;
        public Object notetime1;
        public Object notetime2;
        public Object notetime3;
        public Object notetime4;
        /**
         * getView splits these by ftype into one audio group and one image group for each row.
         */
        public List<AttachmentBean> attachment=new ArrayList<>();

        public class AttachmentBean {
            public String url;
            public String type;
            public String ftype;
            public int attachmentid;
            public String fk_id;
            public String url2;
            public String url3;
            public Object lpid;
            public String uploaddt;
            public String yzzh;
            public int xmid;

        }
    }

    public class NOTYPE {

        /**
         * The Gson target for the category reply, parsed the same way as NotePadResult.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<NOTYPE> list;
        }

        /**
         * cateid is used as the list filter and as the add screen's id. catename labels the tabs
         * and the add dialog's items.
         */
        public String cateid;
        public String catename;
        public String catemark;
        public String cateopt;
        public String catesta;
    }

    /**
     * The playback dialog that is currently open, held so the completion listener can dismiss it.
     * Each audio tap replaces it.
     */
    AlertDialog alertDialog = null;

    /**
     * Reads mNotePads on every call, so reassigning that field and notifying is enough to show a
     * new list.
     */
    public class NoteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotePads.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotePads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, because notes carry no numeric key here.
            return position;
        }

        class ViewHolder {
            View delete, audio;
            GridView image;
            TextView content, time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Fresh lists for each bind, captured by the listeners and the grid adapter below, so
            // a recycled row always uses its current note's attachments.
            final List<NotePad.AttachmentBean> audio = new ArrayList<>();
            final List<NotePad.AttachmentBean> image = new ArrayList<>();
            if (convertView == null) {
                convertView = LayoutInflater.from(NotePadActivity.this).inflate(R.layout.item_notepad, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.audio = convertView.findViewById(R.id.audio);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.image = (GridView) convertView.findViewById(R.id.gridview);
                holder.delete = convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NotePad notePad = mNotePads.get(position);

            // Set again on every bind so that a recycled row deletes the note it now shows, not
            // the one it was created for.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(NotePadActivity.this).setTitle("是否删除")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by noteid and then reloads the current tab using
                                    // whatever message the server returns.
                                    AsyncHttpHelper.get("/api/post_noteDelete.ashx?ukey=" + User.getUserFromDb().uid + "&id=" + notePad.noteid, null, new HandyResponseHandler() {
                                        @Override
                                        public void onResponseString(String responseString) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseString);
                                                String message = jsonObject.optString("message");
                                                Toast.makeText(NotePadActivity.this, message, Toast.LENGTH_SHORT).show();
                                                initListDATA(typeid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            })
                            .setNeutralButton(R.string.cancel, null).show();
                }
            });

            try {
                // Shows the first 10 characters; a 19-character string, for example, keeps only
                // its first 10. A null or shorter value throws, and the catch leaves the recycled
                // row's previous time text in place.
                holder.time.setText(notePad.notepubdtstr.substring(0, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.content.setText(notePad.notecontent);
            // Any ftype containing audio, such as audio/mpeg, goes to the audio group. Every other
            // attachment, whatever its type, goes to the image grid.
            for (NotePad.AttachmentBean attachment : notePad.attachment) {
                if (attachment.ftype.contains("audio"))
                    audio.add(attachment);
                else
                    image.add(attachment);
            }
            if (audio.size() == 0)
                holder.audio.setVisibility(View.GONE);
            else {
                holder.audio.setVisibility(View.VISIBLE);
                // Only the first audio attachment is played, even when a note has several.
                holder.audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the dialog, by back or outside tap, releases the player and
                        // re-enables the button.
                        alertDialog = new AlertDialog.Builder(NotePadActivity.this).setMessage("正在播放...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AudioWife.getInstance().release();
                                holder.audio.setEnabled(true);
                            }
                        }).show();
                        MediaPlayer.OnCompletionListener mOnCompletion = new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                alertDialog.dismiss();
                                holder.audio.setEnabled(true);
                            }
                        };
                        // The button is disabled until completion or cancel, so it cannot start a
                        // second playback over the first.
                        holder.audio.setEnabled(false);
                        AudioWife audioWife = AudioWife.getInstance().init(NotePadActivity.this, Uri.parse(audio.get(0).url));
                        audioWife.setPlayView(new View(NotePadActivity.this));
                        audioWife.setmOnCompletion(mOnCompletion);
                        audioWife.play();
                    }
                });
            }
            if (image.size() == 0)
                holder.image.setVisibility(View.GONE);
            else {
                holder.image.setVisibility(View.VISIBLE);
                // A new grid adapter is set on every bind, bound to this row's image list.
                holder.image.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return image.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return image.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // Creates a new ImageView on every call instead of reusing convertView.
                        ImageView iv = new ImageView(NotePadActivity.this);
                        // Thumbnails are cropped to 200 by 200, and the same drawable serves as
                        // both placeholder and error image.
                        Picasso.with(NotePadActivity.this).load(image.get(position).url).resize(200,200).centerCrop().error(R.drawable.qingchu).placeholder(R.drawable.qingchu).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The full-size view opens url2, while the thumbnail loads url.
                                startActivity(new Intent(NotePadActivity.this, ShowImageActivity.class).putExtra("url", image.get(position).url2));
                            }
                        });
                        return iv;
                    }
                });
            }
            return convertView;
        }
    }

}
