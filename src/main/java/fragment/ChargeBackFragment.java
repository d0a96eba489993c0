/*
 * Runs a refund request for one order passed as the "OrderBean" argument, showing the first item's
 * image and title. On confirm it posts the trimmed reason, order id and formatted total; when the
 * server answers code "1", the id of the last entry in the reply's result array becomes the target
 * for uploading each path in mSelectPath, either as picked or compressed first. It opens
 * Activity_Order and finishes at once when no images are selected, otherwise after enough upload
 * successes, as tracked by uploadedCount against lastPhotoIndex.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.ChargeBackActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageCompressUtils;
import utils.Util;

public class ChargeBackFragment extends MainFragment {
	/**
	 * Set in onAttach by casting the host, so this fragment must be attached to a
	 * ChargeBackActivity or the cast throws.
	 */
	ChargeBackActivity chargeBackActivity;
	private MyOrderBean orderBean;

	private ImageView ivImage;
	private TextView tvTitle;
	private EditText etReason;
	private Button btnCommit;
	/**
	 * Counts successful uploads; the callbacks of every image share it, and only the success
	 * branch in uploadFiles raises it.
	 */
	private int uploadedCount = 0;
	private int lastPhotoIndex;
	/**
	 * Formats the order total with at least one integer digit and exactly two decimals, e.g. 5
	 * becomes "5.00" and 0.5 becomes "0.50".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	public ProgressDialog progressDialog;//显示加载圈

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_charge_back, container, false);
	}

	@Override
	public void onAttach(Activity context) {
		chargeBackActivity = (ChargeBackActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order must be supplied under the key "OrderBean"; if it is absent orderBean stays
		// null and initView stops after a toast.
		orderBean = (MyOrderBean) getArguments().getSerializable("OrderBean");
		initView();
	}

	private void initView() {
		ivImage = (ImageView) getView().findViewById(R.id.iv_image);
		tvTitle = (TextView) getView().findViewById(R.id.tv_title);
		etReason = (EditText) getView().findViewById(R.id.et_reason);
		btnCommit = (Button) getView().findViewById(R.id.btn_commit);

		// Returning here leaves the commit button without a listener, so tapping it does nothing.
		if (orderBean == null) {
			Toast.makeText(getActivity(), "暂无订单信息...", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the first item of getPin() is shown, and get(0) needs the list to hold at least one
		// item.
		if (orderBean.getPin().get(0) != null){
			Util.setImage(getActivity(), orderBean.getPin().get(0).getImageURl(), ivImage);
			tvTitle.setText(orderBean.getPin().get(0).getTitle());
		}

		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the empty check, so a reason of only spaces is rejected.
				final String reason = etReason.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					Toast.makeText(getActivity(), "请输入退款原因", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!Util.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络链接...", Toast.LENGTH_SHORT).show();
					return;
				}

				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.hint)
						.setMessage("确定提交退款？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Not cancelable, so it stays up until commitCallback dismisses it
								// when the request completes.
								progressDialog = new ProgressDialog(getActivity());
								progressDialog.setMessage("数据提交中...");
								progressDialog.setCancelable(false);
								progressDialog.show();

								// The reason, order id and df-formatted total go as query
								// parameters; the reply is read as UTF-8 text and handed to
								// commitCallback.
								Ion.with(getActivity())
										.load(Util.getUrl(getActivity()) + "api/mall/post_OrderRefund.ashx")
										.addQuery("ukey", Util.getUid(getActivity()))
										.addQuery("Contents", reason)
										.addQuery("OrderID", orderBean.getId())
										.addQuery("amount", String.valueOf(df.format(orderBean.getTotal_mpney())))
										.asString(Charset.forName("utf-8")).setCallback(commitCallback);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
	}

	/**
	 * Posts one multipart request tagged with the refund id; each image gets its own call, so
	 * replies can arrive in any order, and an empty imgurl sends only the ukey and targetid
	 * fields.
	 */
	private void uploadFiles(String id,String imgurl) {
		ProgressBar progressBar = new ProgressBar(getActivity());
		Builders.Any.M builder = Ion.with(this).load("POST", Util.getUrl(getActivity()) + "Account/UserUpload.ashx")
						.setTimeout(30000)
						.uploadProgressBar(progressBar)
						.setMultipartParameter("ukey", Util.getUid(getActivity()))
						.setMultipartParameter("targetid", id);
		if (!TextUtils.isEmpty(imgurl)) {
			builder.setMultipartFile("OrderRefundImg","application/octet-stream",new File(imgurl));
		}
		builder.asString()
						.setCallback(new FutureCallback<String>() {
							@Override
							public void onCompleted(Exception e, String result) {
								// The raw reply is logged before the error checks, so it appears
								// even when an exception is also reported.
								if (result != null) {
									Log.e("退款图片上传=======》", result);
								}
								if (e != null) {
									e.printStackTrace();
									Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
									return;
								}
								if (result == null) {
									Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
									return;
								}

								try {
									JSONObject object = new JSONObject(result);
									if (object.optString("code").equals("1")) {
										// lastPhotoIndex is one less than the image count. For 3
										// images it is 2, and the first two successes raise
										// uploadedCount to 1 and 2. The third success finishes the
										// screen, and a failed upload never counts.
										if (uploadedCount == lastPhotoIndex) {
											Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
											startActivity(new Intent(getActivity(), Activity_Order.class));
											getActivity().finish();
										} else {
											uploadedCount = uploadedCount + 1;
										}
										Log.d("图片数量==", "count=" + uploadedCount);
									} else {
										String message = object.optString("message");
										Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						});
	}

	private FutureCallback<String> commitCallback = new FutureCallback<String>() {
		@Override
		public void onCompleted(Exception e, String result) {
			if (result != null) {
				Log.e("提交退款返回数据=====》", result);
			}
			// Dismissed before any check, so the dialog closes on success, error and empty reply
			// alike.
			progressDialog.dismiss();
			if (e != null) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
				return;
			}
			if (result == null) {
				Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject object = new JSONObject(result);
				if (object.optString("code").equals("1")) {
					// Each pass overwrites id, so only the last element's id is kept; an empty
					// array leaves it as the empty string.
					JSONArray jsonArray = object.optJSONArray("result");
					String id = "";
					for (int i = 0; i< jsonArray.length();i++){
						JSONObject json = jsonArray.getJSONObject(i);
						id = json.optString("id");
					}

					// mSelectPath is inherited from MainFragment; with no selected images nothing
					// is uploaded and the screen closes at once.
					int size = mSelectPath.size();
					if (size == 0) {
						Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(), Activity_Order.class));
						getActivity().finish();
					}else{
						// Matches the uploadedCount check in uploadFiles, which finishes on the last
						// success.
						lastPhotoIndex = size - 1;
						// When isYuantu is true each picked file is uploaded as it is; otherwise
						// ImageCompressUtils.getFile produces a file whose path is uploaded
						// instead.
						if (isYuantu){
							for (int i = 0;i < mSelectPath.size();i++){
								final String imgurl = mSelectPath.get(i);
								uploadFiles(id,imgurl);
							}
						}else{
							for (int i = 0;i < mSelectPath.size();i++){
								final String imgurl = mSelectPath.get(i);
								File file = ImageCompressUtils.getFile(getActivity(),imgurl);
								String fileurl = file.getAbsolutePath();
								uploadFiles(id,fileurl);
							}
						}
					}
				} else {
					// Any code other than "1" shows the server's message and keeps the screen
					// open.
					String message = object.optString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};
}
