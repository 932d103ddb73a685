/*
 * Runs the second step of publishing a task: it collects title, description, reward, deadline,
 * payment mode and up to nine pictures, then uploads the pictures and posts the task. The draft
 * lives in static fields (title, description, dataList, imgPers, picUrl, picCount), so it outlives
 * one activity instance; freshUI copies it back into the views, and both finish() and a successful
 * post wipe it. dataList is the source list of picture paths, with "camera_default" as the last
 * entry while fewer than nine are chosen, and init() rebuilds imgPers and the grid adapter from it
 * after every change. Publishing goes accomplish() for validation, then commit(), which first
 * calls uploadImg(); while an upload is pending commit() sends nothing, and the uploader's onComp
 * callback calls commit() again to post.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvetia.swlib.SweetAlertDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.dramerel.bean.ImgPer;
import com.dramerel.bean.Task;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.GridImageAdapter;
import com.dramerel.handler.OnMultiUpImgHandler;
import com.dramerel.timedialog.TimePackerDialog;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.TaskImgGridView;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.UploadTool;
import com.dramerel.utils.WaitUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 第二个发布窗口
 *
 */
public class PublishActivity2 extends AnalyActivity implements View.OnClickListener {
    /**
     * Makes onResume run freshUI only on its first call; onCreate already calls freshUI once
     * itself.
     */
    private boolean is_created=false;
    /**
     * Grid over imgPers; tapping its last tile while it holds "camera_default" opens the picture
     * chooser (see initListener).
     */
    @ViewInject(R.id.task_img)
    private TaskImgGridView gridView;
    @ViewInject(R.id.back_top_l)
    private LinearLayout back_top_l;

    /**
     * Publish button; uploadImg disables it at the start of each attempt, and the request
     * callbacks or an upload failure enable it again.
     */
    @ViewInject(R.id.next_top_l)
    private LinearLayout pub_task_complete_l;

    @ViewInject(R.id.next_top_t)
    private TextView pub_task_complete_t;

    @ViewInject(R.id.back_top_t)
    private TextView back_top_t;

    @ViewInject(R.id.pub_deadline_rl)
    private RelativeLayout pub_deadline_rl;

    @ViewInject(R.id.pub_deadline_image)
    private ImageView pub_deadline_image;

    /**
     * Holds the picked deadline text; accomplish reads it as deadline, and an empty text blocks
     * publishing.
     */
    @ViewInject(R.id.pub_deadline_edit)
    private TextView pub_deadline_edit;

    @ViewInject(R.id.pub_debit)
    private TextView pub_debit; //显示当前余额

    /**
     * The online and offline icons swap between two drawables in getpayWay to mark the chosen
     * mode; clicks on the image or the layout both set isOnLine.
     */
    @ViewInject(R.id.pub2_online_image)
    private ImageView pub2_online_image;

    @ViewInject(R.id.pub2_offline_image)
    private ImageView pub2_offline_image;

    @ViewInject(R.id.pub2_online_layout)
    private RelativeLayout pub2_online_layout;

    @ViewInject(R.id.pub2_offline_layout)
    private RelativeLayout pub2_offline_layout;

    /**
     * Text that opens the chooser; it is hidden once pictures exist (freshUI, onActivityResult).
     */
    @ViewInject(R.id.pub2_select_image_tv)
    private TextView add_imgs_img; //添加图片txt

    /**
     * First index used in upload key names: uploadImg names n pictures picCount to picCount+n-1.
     * It is reset to 0 by finish() and by a successful post.
     */
    public static  int picCount=0;

    /**
     * Label for the chosen mode, kept in step with isOnLine by getpayWay; the request sends
     * isOnLine as online, not this text.
     */
    public static String payWay;

    public static  String isMoney="-1";
    /**
     * 任务标题
     */
    @ViewInject(R.id.pub_task_title)
    private EditText pub_task_title;
    /**
     * Static so the draft title reaches the next instance, where freshUI writes it back into
     * pub_task_title; accomplish overwrites it from the field.
     */
    public static String title;
    /**
     * 任务描述
     */
    @ViewInject(R.id.pub_task_desc)
    private EditText pub_task_desc;
    /**
     * Grid items rebuilt from dataList by dat2Imgper, one per entry including "camera_default".
     */
    public static ArrayList<ImgPer> imgPers = new ArrayList<> ();
    public static String  description;
    /**
     * 截止时间
     */
    public static String deadline;
    public static File imageFilePath;
    /**
     * Reward amount; accomplish checks it, and commit reads it again and sends the trimmed text as
     * money.
     */
    @ViewInject(R.id.money_value)
    private EditText money_value;
    /**
     * 前往的接口地址
     */
    public static String pub_or_alert = XQ.Server + XQ.publishTask;
    /**
     * 最终钱
     */

    public static int moneyValue = 0;
    public static int limit = 1;
    /**
     * Milliseconds; commit sets it to 1800000 when pro is 0, and getDeadlineString adds such a
     * value to the current time.
     */
    public static Long time = 3600000L;
    /**
     * 选择器
     */
    private android.app.AlertDialog dialog;
    /**
     * 设置裁剪的宽高
     */
    private int crop = 320;
    /**
     * 保存完整路径的文件
     */
    File tempFilePath;
    /**
     * 上传的随机key
     */
    private String baseKey;
    /**
     * 上传管理
     */
    private UploadTool uploadTool;
    /**
     * 判断是否上传完成
     */
    private boolean uploadDone=true;
    /**
     * 进度
     */
    private int pro = 0;
    /**
     * 已有的图片路径
     */
    public static  String picUrl;
    /**
     * 等待动画
     */
    private WaitUtil wait;
    /**
     * 拍照/选图的临时文件
     */
    private File sdcardTempFile;

    /**
     * Chooser state read by onActivityResult: "photo" after the camera, "crop" after the album or
     * once the crop is started, and "" once the picture has been added.
     */
    String picTag;

    /**
     * 当前用户（含可用余额）
     */
    private User user;

    /**
     * 1为在线支付，-1为线下支付
     */
    private int isOnLine = 1;

    /**
     * 本次上传的图片数
     */
    private int pic_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_2);
        ViewUtils.inject(this);
        wait = new WaitUtil(this);
        // Fetches the user in the background; the balance view fills in only when the response
        // arrives.
        initData();
        // This default matches the initial isOnLine value of 1.
        payWay="在线支付";
        back_top_l.setOnClickListener(this);
        pub_task_complete_l.setOnClickListener(this);
        pub_deadline_image.setOnClickListener(this);
        pub_deadline_edit.setOnClickListener(this);
        pub2_online_image.setOnClickListener(this);
        pub2_offline_image.setOnClickListener(this);
        pub2_online_layout.setOnClickListener(this);
        pub2_offline_layout.setOnClickListener(this);
        add_imgs_img.setOnClickListener(this);
        pub_deadline_rl.setOnClickListener(this);
        // Starts with no pictures, so the init() below gives an empty grid.
        dataList.clear();
        // Lets AlbumActivity send the chosen paths back to mHandler as a what == 0 message.
        AlbumActivity.setmHandler(mHandler);
        init();
        initListener();
        // Restores the title and description kept in the static fields.
        freshUI();
    }
    /**
     * Rebuilds imgPers from dataList and sets a new adapter on the grid; it must run after every
     * change to dataList. Resetting pic_count to 0 means a publish with no pictures sends no
     * picture fields.
     */
    private void init() {
        uploadTool = null; // 图片有变：发布时按现在的图片重新上传
        pic_count = 0;
        dat2Imgper();
        gridImageAdapter=new GridImageAdapter(this,imgPers);
        gridView.setAdapter(gridImageAdapter);
        gridImageAdapter.notifyDataSetChanged();
    }

    /**
     * Only called from the initData success callback, after user is set; before that user is null.
     */
    public void initMoney(){

        pub_debit.setText(user.getMoney()+" RMB");
    }

    /**
     * 点击事件回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Three views open the deadline picker and two pairs set the payment mode, so each group
        // shares one outcome.
        switch (v.getId()){
            //返回主页
            case R.id.back_top_l:
                cacelpub();
                break;
            //提交任务
            case R.id.next_top_l:
                accomplish();
                break;
            case R.id.pub2_select_image_tv:
                showImgDialog();
                break;
            //以下时间的控件点击
            case R.id.pub_deadline_rl:
                timeDialog();
                break;
            case R.id.pub_deadline_image:
                timeDialog();
                break;
            case R.id.pub_deadline_edit:
                timeDialog();
                break;
            //以下均为支付方式的控件点击（在线支付、线下支付）
            case R.id.pub2_online_layout:
                isOnLine=1;
                getpayWay();
                break;
            case R.id.pub2_online_image:
                isOnLine=1;
                getpayWay();
                break;
            case R.id.pub2_offline_layout:
                isOnLine=-1;
                getpayWay();
                break;
            case R.id.pub2_offline_image:
                isOnLine=-1;
                getpayWay();
                break;
            default:
                break;
        }
    }

    //得到当前支付方式，更改图标的选中变化；
    public void getpayWay(){
        // onClick only sets isOnLine to 1 or -1. The chosen mode gets the payway_online drawable
        // and the other gets payway_offline.
        if(isOnLine==1){
            payWay="在线支付";
            pub2_online_image.setImageResource(R.drawable.payway_online);
            pub2_offline_image.setImageResource(R.drawable.payway_offline);
        }else if(isOnLine==-1){
            payWay="线下支付";
            pub2_online_image.setImageResource(R.drawable.payway_offline);
            pub2_offline_image.setImageResource(R.drawable.payway_online);
        }

    }

    /**
     * 显示截止时间的选择对话框、并显示时间
     */
    public void timeDialog(){
        // The picked value is read from the static TimePackerDialog.sureTime when the dialog is
        // cancelled, with ":00" appended for seconds.
        TimePackerDialog timeDialog = new TimePackerDialog(this);
        timeDialog.show();
        timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface arg0) {
                pub_deadline_edit.setText(TimePackerDialog.sureTime +":00");
            }
        });
    }

    /**
     * Builds the user-info URL by replacing "/option/phone" in XQ.userCenterOption with "/info/"
     * plus the stored phone, and posts the stored password. On a valid response with a bean it
     * stores user and shows the balance; otherwise the server message is toasted. The wait dialog
     * is closed in onSuccess and again in onFinish, so it also closes when the request fails.
     */
    private void initData() {
        wait.showWait();
        RequestParams params = new RequestParams();
        params.put("password", SharePreference.instance().getPassword());
        NetWork.basePost(XQ.Server +
                XQ.userCenterOption.replaceAll("/option/phone",
                        "/info/" + SharePreference.instance().getPhone(false)), params,
                new OnBaseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        JsonData<User> jd = new JsonData<User>(response, User.class);
                        if (jd.val()) {
                            User u = jd.getBean();
                            if (u != null) {
                                Log.e("User", "User不为空");
                                user = u;
                                Log.e("money", user.getMoney() + "线程中");
                                initMoney();
                            }
                        } else
                            ToastBreak.showToast(jd.getMessage());
                        wait.cancelWait();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        wait.cancelWait();
                    }
                });
    }


    /**
     * 实现返回键监听 / 返回主页
     *
     * @param keyCode 键值
     * @param event 事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves at once without the alert() prompt; finish() clears the draft.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 完成发布
     */
    public void accomplish() {

        // The fields are copied into the static draft before any check, so even a rejected attempt
        // updates title and description.
        title = pub_task_title.getText().toString();
        description = pub_task_desc.getText().toString();
        deadline=pub_deadline_edit.getText().toString();
        String val_m = money_value.getText().toString().trim();

        // Checks run in order and stop at the first one that fails: empty title, title over 15
        // characters, empty reward, invalid reward, empty deadline.
        if (title.equals("")) {
            ToastBreak.showToast("标题总该写一个吧^_^");
        } else if (title.length() > 15)
            ToastBreak.showToast("对不起，老板说不能超过15个字");
        else if (val_m.equals("")) {
            ToastBreak.showToast("请输入酬金");
        }else if(!val_m.matches("\\d+\\.?\\d*|\\.\\d+") || Double.parseDouble(val_m)<=0){
            ToastBreak.showToast("金额须>0元");
        }else if(TextUtils.isEmpty(deadline)){
            ToastBreak.showToast("请选择时间");
        }
        else {
            // Matches a whole 11-digit number that starts with 1 and whose next digits fit one of
            // the listed groups; the ^ and $ anchors make find() act as a full match.
            Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
            String phone = SharePreference.instance().getPhone(false);
            String wxOrPhone = SharePreference.instance().getWx_or_phone();
            // Either the login phone or the stored wx_or_phone value can pass the check. Only when
            // both fail is the user sent to ApprovePhoneActivity, and nothing is published.
            if (!p.matcher(phone).find() && !p.matcher(wxOrPhone).find()) {
                ToastBreak.showToast("请认证手机号");
                Intent intent = new Intent();
                intent.setClass(this, ApprovePhoneActivity.class);
                startActivity(intent);
            } else {
                commit();
            }
        }

    }

    /**
     * Same as back: it ends the activity, and finish() clears the draft.
     */
    public void cacelpub() {
        finish();
    }

    /**
     * Confirm keeps the user on this screen; only the cancel button finishes the activity.
     */
    public void alert() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("还米有发布呢").setContentText("不发了嘛^_^").setCancelText("下次!")
                .setConfirmText("继续！").showCancelButton(true)
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                .setCancelClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                PublishActivity2.this.finish();
                            }
                        }).show();
    }

    /**
     * 提交
     */
    public void commit() {
        // Shown on every call, including the early return while pictures upload; the uploader's
        // onComp or onFailue closes it.
        wait.showWait();

            // uploadImg returns false both when it has just started an upload and while uploadDone
            // is false; in either case this call sends no request.
            if(!uploadImg()){
                // 图片上传中：全部传上后onComp再次commit()提交任务
            }else{
                RequestParams params = new RequestParams();
                params.put("title", title);
                params.put("phone", SharePreference.instance().getPhone(false));
                params.put("user_school_id", SharePreference.instance().getSchool_id());
                params.put("user_school_province_id", SharePreference.instance().getSchool_province_id());
                params.put("task_type_id", PublishActivity.type_id);
                params.put("description", description);
                params.put("ismoney", 1); // 1代表是赏金

                // Read again from the field rather than from the checked value; an empty text
                // becomes "0".
                String val = money_value.getText().toString().trim();
                if (val.equals(""))
                    val = "0";

                params.put("gold", 0); // 金币用0来填，
                params.put("money", val);

                // pic_count comes from uploadImg. pictureurl is the shared key prefix, and each
                // picture sits under that prefix plus "/i.jpg".
                if (pic_count > 0) {
                    params.put("picturecount", pic_count);
                    params.put("pictureurl", XQ.qiNiuBaseUrl + baseKey);
                }

                // time is not among the parameters; deadline carries the picker text instead.
                if (pro == 0)
                    time = 1800000L;
                params.put("deadline", deadline);
                params.put("latitude", App.latitude);
                params.put("longitude", App.longitude);
                // 1 for online payment and -1 for offline payment, as set by onClick.
                params.put("online",isOnLine);

                NetWork.basePost(pub_or_alert,
                        params,
                        new OnBaseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                JsonData<Task> jd = new JsonData<Task>(response, Task.class);
                                // A valid response with a Task bean clears the draft statics and
                                // resets pub_or_alert to the publish endpoint before offering to
                                // share.
                                if (jd.val()) {
                                    final Task task = jd.getBean();
                                    // A valid response without a bean counts as a failure: the
                                    // draft stays and the button is enabled again.
                                    if (task == null) {
                                        ToastBreak.showToast("木有数据");
                                        wait.cancelWait();
                                        pub_task_complete_l.setEnabled(true);
                                    } else {
                                        ToastBreak.showToast("发布成功");
                                        wait.cancelWait();
                                        title = "";
                                        description = "";
                                        picUrl = null;
                                        moneyValue = 0;
                                        picCount = 0;
                                        dataList.clear();
                                        imgPers.clear();
                                        PublishActivity2.pub_or_alert=XQ.Server + XQ.publishTask;
                                        setResult(1002); // 修改任务时TaskActivity据此重新加载任务
                                        new SweetAlertDialog(PublishActivity2.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("发布成功")
                                                .setContentText("要不要分享到朋友圈呢？")
                                                .setCancelText("取消")
                                                .setConfirmText("分享")
                                                .showCancelButton(true)
                                                .setConfirmClickListener(
                                                        new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    SweetAlertDialog sweetAlertDialog) {
                                                                App.WXLogin = false;
                                                                // Flag 1 selects the timeline scene in wechatShare,
                                                                // which finishes the activity itself.
                                                                PublishActivity2.this.wechatShare(1,
                                                                        task);
                                                                sweetAlertDialog.cancel();
                                                            }
                                                        })
                                                .setCancelClickListener(
                                                        new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.cancel();
                                                                // Declining to share ends the activity; the draft
                                                                // was already cleared above.
                                                                PublishActivity2.this.finish();
                                                            }
                                                        }).show();
                                    }

                                } else if (jd.getCode()==112) {//钱不够
                                    wait.cancelWait();
                                    new SweetAlertDialog(PublishActivity2.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("余额不足")
                                            .setContentText("你的余额不足，不能发布！")
                                            .setCancelText("取消")
                                            .setConfirmText("去充值")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(
                                                    new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                SweetAlertDialog sweetAlertDialog) {
                                                            startActivity(new Intent(PublishActivity2.this, UserRechargeActivity.class));
                                                            sweetAlertDialog.cancel();
                                                        }
                                                    })
                                            .setCancelClickListener(
                                                    new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.cancel();
                                                        }
                                                    }).show();
                                    pub_task_complete_l.setEnabled(true);
                                }else {

                                    ToastBreak.showToast(jd.getMessage());
                                    wait.cancelWait();
                                    pub_task_complete_l.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Enabling the button again is left to onFinish.
                                super.onFailure(statusCode, headers, responseString, throwable);
                                wait.cancelWait();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                wait.cancelWait();
                                pub_task_complete_l.setEnabled(true);
                            }
                        });
            }
    }

    /**
     * 上传图片
     */
    protected boolean uploadImg() {

            // Works on a copy of dataList without "camera_default" (remove(Object) drops its first
            // occurrence), so dataList keeps its layout.
            ArrayList<String> imgKeys = new ArrayList<String>();
            ArrayList<File> imgFiles  = new ArrayList<File>();
            ArrayList<String> imgPaths  = (ArrayList<String>) dataList.clone();
            // Disabled before any branch, so every publish attempt greys out the button until a
            // callback enables it, even one that posts straight away.
            pub_task_complete_l.setEnabled(false);
            imgPaths.remove("camera_default");
            // An upload starts only when there are pictures and no uploader exists; init() and
            // onFailue set uploadTool to null, which forces a fresh upload.
            if (imgPaths.size() > 0 && uploadTool == null) { // 只上传一次
                pic_count = imgPaths.size();
                // An existing picUrl keeps its key: for "x/task/y" the base key becomes "task/y".
                // Otherwise a key is built from the phone, the type id and a random UUID, so each
                // new upload gets its own prefix.
                if (picUrl != null && !picUrl.equals(""))
                    baseKey = "task/" + picUrl.split("/task/")[1];
                else
                    baseKey = "task/" + SharePreference.instance().getPhone(false) + "/" + PublishActivity.type_id + "/picurl/" + UUID.randomUUID();

                // Keys are numbered from picCount in dataList order: with picCount 0 and three
                // pictures they are baseKey/0.jpg, baseKey/1.jpg and baseKey/2.jpg.
                for (int i = picCount; i < picCount + imgPaths.size(); i++)
                    imgKeys.add(baseKey + "/" + i + ".jpg");
                uploadTool = new UploadTool(imgPaths, imgKeys);
                uploadTool.setYuantu(false);
                uploadTool.setOnUpListener(new OnMultiUpImgHandler(){

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                    }

                    @Override
                    public void onComp(int com, int max) {
                        super.onComp(com, max);
                        uploadDone=true;
                        wait.cancelWait();
                        if (com < max) // 有图片没传上：不发布
                            onFailue();
                        else
                            commit();
                    }

                    @Override
                    public void onPercent(int inx, double dbl) {
                        super.onPercent(inx, dbl);
                    }

                    @Override
                    public void onLoading(int inx) {
                        // Makes a publish tap during the upload return false from uploadImg
                        // instead of posting too early.
                        uploadDone=false;
                        super.onLoading(inx); // 最后一张传完时onComp置uploadDone=true
                    }

                    @Override
                    public void onFail(int errorCode) {
                        super.onFail(errorCode);
                    }

                    @Override
                    public void onFailue() {
                        super.onFailue();
                        uploadTool = null; // 再点发布时重新上传
                        wait.cancelWait();
                        ToastBreak.showToast("服务器说图片没收到呢");
                        pub_task_complete_l.setEnabled(true);
                    }
                });
                uploadTool.doUpload();
                // False tells commit to wait for onComp.
                return false;
            }
            // True when there are no pictures (uploadDone starts true) or after onComp; false
            // while an upload is running.
            return uploadDone;
    }

    /**
     * Picture paths shared across instances and filled by the album callback, the chooser result
     * and deletions: at most nine real paths, followed by "camera_default" while fewer than nine.
     */
    public static ArrayList<String> dataList = new ArrayList<> ();

    /**
     * Replaced by init() on each change; freshUI relies on init() having run first.
     */
    private GridImageAdapter gridImageAdapter;

    /**
     * Created during construction on the main thread, so messages are handled there. A what == 0
     * message carries the full new list of chosen paths, which replaces dataList.
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                ArrayList<String> tDataList=(ArrayList<String>)msg.obj;
                if(tDataList!=null){
                    Log.e("handleMessage", "running");
                    Log.e("tDataList.size()", tDataList.size()+"");
                    // The marker is added to the received list itself; with nine paths it is left
                    // out, which caps the grid at nine pictures.
                    if(tDataList.size()<9){
                        tDataList.add("camera_default");
                    }
                    dataList.clear();
                    dataList.addAll(tDataList);
                    init();

                }
            }
        }
    };

    /**
     * Adds time milliseconds to now and formats the result in the device time zone: with time
     * 3600000 at 10:00:00 the result is 11:00:00 on the same day.
     */
    @SuppressLint("SimpleDateFormat")
    protected String getDeadlineString(Long time) {
        Date date = new Date();		//申请当前时间
        Date d = new Date(date.getTime() + time);	//当前时间 + time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// HH:mm:ss
        return sdf.format(d);
    }


    /**
     * Flag 0 sends to a chat session and any other value to the timeline. The page URL ends with
     * the task id, the app icon is the thumbnail and the transaction id is the current time in
     * milliseconds. The activity finishes right after sending, which also clears the draft.
     */
    private void wechatShare(int flag, Task task) {
        // 创建一个WXWebpageObject对象，用于封装要发送的Url
        WXWebpageObject webpage = new WXWebpageObject();
        // 设置url
        webpage.webpageUrl = "http://xiaoqu.example/web/show/task/"+task.getId();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = task.getTitle();
        msg.description = "能帮帮我么？" + task.getDescription();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.setThumbImage(thumb);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        // 调用api接口发送数据到微信
        App.WXapi.sendReq(req);
        App.WXLogin = false;
        finish();
    }

    /**
     * Only the last tile can hold "camera_default"; any other tile, or a last tile holding a real
     * path when nine are chosen, asks to delete that picture.
     */
    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == dataList.size() - 1 && "camera_default".equals(dataList.get(position))) { //如果“增加对象”的图片被点击，弹出选图对话框
                    showImgDialog();
                } else {
                    dialog(position);
                }
            }
        });
    }

    /**
     * 启动 dialog
     * @param position pos
     */
    protected void dialog(final int position) {
        // position indexes dataList as it was when the grid was drawn.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("不要这个图了吗？");
        builder.setTitle("删除");
        builder.setPositiveButton("删！", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // After removal at most eight paths remain, so the marker is always re-added at
                // the end: [a, b, camera_default] with position 0 becomes [b, camera_default].
                dataList.remove(position);
                //去除选择的图片的“default"
                ArrayList<String> tDataList=getIntentArrayList(dataList);
                tDataList.add("camera_default");
                dataList.clear();
                dataList.addAll(tDataList);
                // init() also drops uploadTool, so the next publish uploads the remaining pictures
                // again.
                init();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("不删", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 去除选择的图片的“defaut"
     * @param dataList 图片数据
     * @return
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        // Keeps every entry whose text does not contain "default", in the same order; dialog uses
        // it to strip the marker before adding it back at the end.
        ArrayList<String> tDataList=new ArrayList<String>();
        for(String s:dataList){
            if(!s.contains("default")){
                tDataList.add(s);
            }
        }
        return tDataList;
    }



    private void dat2Imgper() {
        // imgPers is the same static list each time; it is emptied and refilled rather than
        // replaced, and every item starts at progress 0.0.
        imgPers.clear();
        for (int i = 0; i < dataList.size(); i++) {
            ImgPer p = new ImgPer();
            p.setPer(0.0);
            p.setUrl(dataList.get(i));
            imgPers.add(p);
        }
    }

    /**
     * 刷新UI
     */
    private void freshUI(){
        // Only non-null values are written back, so the first visit leaves the fields empty, while
        // the empty strings set by finish() give empty text.
        if (title!=null){
            pub_task_title.setText(title);
        }
        if(description!=null){
            pub_task_desc.setText(description);
        }
        // imgPers is filled by init(), which must run before this.
        if(imgPers.size()>0){
            gridImageAdapter.notifyDataSetChanged();
            add_imgs_img.setVisibility(View.GONE);
        }
    }


    private void showImgDialog() {
        // Built once and reused; its item listener makes a new temp file on every choice, so each
        // picture gets its own file.
        if (dialog == null) {
            dialog = new android.app.AlertDialog.Builder(this).setItems(new CharSequence[]{"相机", "相册"}, new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                    sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
                    // Camera: the photo is written to the temp file, and the result arrives with
                    // picTag "photo".
                    if (which == 0) {
                        tempFilePath = sdcardTempFile;
                        picTag = "photo";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                        intent.putExtra("outputX", crop);
                        intent.putExtra("outputY", crop);
                        startActivityForResult(intent, 101);
                    } else {
                        // Album: a square crop of crop × crop pixels into the temp file is
                        // requested under request code 100.
                        tempFilePath = sdcardTempFile;
                        picTag = "crop";
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", crop);
                        intent.putExtra("outputY", crop);
                        startActivityForResult(intent, 100);
                    }
                }
            }).create();
        }
        // Keeps the chooser from being shown twice.
        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on picTag, not on requestCode; results other than RESULT_OK change nothing.
        if(resultCode==RESULT_OK){
            Log.i("HEAD_TEST", "返回结果正确");
            // After the camera, the crop starts on the same file and picTag becomes "crop", so the
            // crop branch below runs in this same call and adds the photo at once. When the crop
            // result (200) returns later, picTag is "" and only the visibility update runs.
            if(picTag.equals("photo")){
                if(tempFilePath!=null){
                    Log.i("HEAD_TEST", "文件路径不为空");
                    Uri uri = Uri.fromFile(tempFilePath);
                    startPhotoZoom(uri);
                    picTag = "crop";
                }else{
                    Log.i("HEAD_TEST", "文件路径为空");
                    picTag = "crop";
                }
            }
            if(picTag.equals("crop")){
                Log.i("HEAD_TEST", "picTag的值为crop");
                try {
                    // Cleared first so a later result does not add the same file twice.
                    picTag = "";
                    if(tempFilePath!=null){
                        if(!tempFilePath.exists() && data!=null && data.getData()!=null){ // 相册只返回所选图片的Uri：存进临时文件
                            FileUtil.copy(getContentResolver().openInputStream(data.getData()), tempFilePath);
                        }
                        // The marker moves behind the new path: seven pictures plus the marker
                        // become eight plus the marker, and eight become nine with no marker. If
                        // the copy above throws, the catch skips this list update.
                        dataList.remove("camera_default");
                        dataList.add(tempFilePath.toString());
                        if(dataList.size()<9){
                            dataList.add("camera_default");
                        }
                        init();
                    }
                    Log.i("HEAD_TEST", "跳转报错啦");
                } catch (Exception e) {
                }
            }
            if(dataList.size()!=0){
                add_imgs_img.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 裁剪图片，结果写回原文件
     * @param uri 图片地址
     */
    private void startPhotoZoom(Uri uri) {
        // The crop output goes back to the input uri as a JPEG of crop × crop pixels, under
        // request code 200.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // freshUI already ran in onCreate. The flag limits the repeat to the first resume, so
        // returning from the camera or album does not overwrite typed text with the static values.
        if (!is_created){
            freshUI();
            is_created =true;}
    }

    /**
     * 结束时清空发布数据
     */

    @Override
    public void finish() {
        // Runs on every exit path (back key, cacelpub, sharing, declining to share) and clears the
        // static draft after super.finish(). pub_or_alert keeps its value here; only a successful
        // post resets it.
        super.finish();
        title = "";
        description = "";
        picUrl = null;
        moneyValue = 0;
        picCount = 0;
        dataList.clear();
        imgPers.clear();
    }
}
