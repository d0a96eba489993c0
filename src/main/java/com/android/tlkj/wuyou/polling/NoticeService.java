/*
 * Runs as a started or bound service that, on each start command, asks the notice endpoint for the
 * current user's latest notice and shows it as a system notification. onStartCommand calls
 * fetchPublicMesTask, which builds the request from the stored user and the saved xmid and posts
 * it through AsyncHttpHelper. The success callback parses the reply with GsonUtils and passes the
 * first list entry to NotificationUtils.sendNotification under NotificationUtils.NOTIFICATION_ID.
 * Bound clients reach the running instance through PollingBinder.getService and may register a
 * PollingListener. onDestroy releases the media player if one was set.
 */
package com.android.tlkj.wuyou.polling;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class NoticeService extends Service {
	
    /**
     * 轮询的时间间隔
     */
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    /**
     * 60 minutes times 60 seconds gives 3600, so this interval is counted in seconds.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;
    
    /**
     * 服务Action
     */
    public static final String ACTION = "application.my.android.com.myapplication.polling.PollingService";

    /**
     * 帐号
     */
    public static final String ACCOUNT = "default_account";
    /**
     * Set by a bound client through setPollingListener after it gets the instance from getService.
     */
    public PollingListener mPollingListener;
    private MediaPlayer bgmediaPlayer;
 	//设置接口
    public void setPollingListener(PollingListener listener) {
        this.mPollingListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new PollingBinder, but every binder returns this same service instance.
        return new PollingBinder();
    }

    public class PollingBinder extends Binder {

        public NoticeService getService() {
            // Return this instance of PollingService so clients can call public methods
            return NoticeService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.d("PollingService","onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PollingService","onStartCommand...");
       // Every start command issues one request, so each startService call triggers one check for
       // a new notice.
       fetchPublicMesTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    	// Stays null unless a player was assigned; release frees the player's native resources.
    	if (bgmediaPlayer != null) {
    		bgmediaPlayer.release();
    	}
        super.onDestroy();
        Log.d("PollingService", "Service:onDestroy");
    }

    private void fetchPublicMesTask() {
    	RequestParams params = new RequestParams();
        // Without a stored user there is no ukey, so no request is sent and no notification
        // appears.
        if (User.getUserFromDb() == null) return;
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getApplicationContext()));
        // The index range and the flags are sent as strings; only the first item of the reply is
        // used below.
        params.put("startindex", "0");
        params.put("endindex", "1");
        params.put("type", "-1");
        params.put("checknew", "1");
	
        AsyncHttpHelper.post("api/get_notice.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	// Failures are only logged; no retry or notification follows.
            	Log.d("PollingService","onFailure"+responseString);
               
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                   
                        Log.d("PollingService", "onSuccess" + responseString);
                        NewsHeader.NewsHeaderResult results = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                        // A null result, or one that isValid rejects, ends the callback without a
                        // notification.
                        if (results == null) return;
		                if (!results.isValid()) {
		                    return;
		                }
		             int count = results.list.size();
		                 // An empty list means there is nothing to show; otherwise index 0 is
		                 // used, e.g. the first of three returned notices.
		                 if (count == 0) return;
		                 NewsHeader resultNewsHeader= results.list.get(0);
		                
		                // The fixed id 0 means a newer notice replaces the earlier one in the
		                // shade instead of adding a second entry.
		                NotificationUtils.sendNotification(getApplicationContext(),resultNewsHeader,NotificationUtils.NOTIFICATION_ID);
                    


                } catch (Exception e) {
                    // Any exception thrown while parsing or posting is caught and printed, so a
                    // bad reply does not propagate out of the callback.
                    e.printStackTrace();
                  
                }
            }
        });
    }
 /**
  * Callback for passing result text back to the UI; a bound client supplies it through
  * setPollingListener.
  */
 public interface PollingListener {
        /**
         * 传回UI进行显示
         */
        void onPollingFinish(String data);
    }
   
}
