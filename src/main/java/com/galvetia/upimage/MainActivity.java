/*
 * Screen whose first button starts nine image uploads. Each is delayed 100 ms, then POSTs a method
 * name, a random 8-character name, the type jpg and the string from ImgToBase64.getimage. The
 * reply or error message is shown as a toast. The second button does nothing.
 */
package com.galvetia.upimage;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import net.tsz.afinal.FinalBitmap;

public class MainActivity extends Activity {

	private Button upBtn;
	private Button upBtn2;
	private TextView upText;
	private ImageView imgs;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		fb = FinalBitmap.create(this);
		upBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each pass schedules its own delayed upload, so nine requests go out, each with
				// its own random name.
				for (int i = 0; i < 9; i++)
					upImg();
			}
		});
		upBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void upImg() {
		// A new DelayUtil per call. Its Handler binds to the Looper of this thread, the UI thread
		// here, so run() executes there too.
		DelayUtil delayUtil = new DelayUtil();
		delayUtil.doDelay(100, new Runnable() {

			public void run() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "upimg");
		params.addBodyParameter("pname",
				StringUtil.getRandomString(8));
		params.addBodyParameter("ptype", "jpg");
		// The same fixed file is read and converted inside run(), once for every upload.
		params.addBodyParameter("picstr", ImgToBase64.getimage("/sdcard/DCIM/Camera/IMG_20140808_183442.jpg"));
			// Sent through the shared client. The toast shows either the failure message or the
			// raw response body.
			HttpImpl.get()
				.getClient()
					.send(HttpRequest.HttpMethod.POST,
							XQ.Server + "/PicServer/Upic",
							params,
							new RequestCallBack<String>() {
				
								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(getBaseContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
				
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Toast.makeText(getBaseContext(),
											responseInfo.result, Toast.LENGTH_SHORT)
											.show();
								}
							});
			}
		});
	}
}
