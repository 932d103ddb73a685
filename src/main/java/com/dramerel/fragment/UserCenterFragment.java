/*
 * Shows the signed-in user's profile page and links from it to that user's other screens. After
 * the view is inflated and its widgets are injected, onActivityCreated fills the page from the
 * values kept in SharePreference and attaches one click listener per entry. Each time the page
 * resumes while visible, it re-posts the stored phone and password to the login endpoint. On
 * success it saves the returned user and redraws the page; on rejection it wipes the stored data
 * and sends the user to login. It also shows or hides the unread badges from flags in
 * SharePreference.
 */
package com.dramerel.fragment;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.main.App;
import com.dramerel.main.LoginActivity;
import com.dramerel.main.MainActivity;
import com.dramerel.main.R;
import com.dramerel.main.UserCommentActivity;
import com.dramerel.main.UserCountActivity;
import com.dramerel.main.UserDailyTaskActivity;
import com.dramerel.main.UserEditorActivity;
import com.dramerel.main.UserFavActivity;
import com.dramerel.main.UserJoinTaskActivity;
import com.dramerel.main.UserLVActivity;
import com.dramerel.main.UserPublishTaskActivity;
import com.dramerel.main.UserSettingActivity;
import com.dramerel.main.UserVerifyActivity;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserCenterFragment extends AnalyFrag
{

    private static SQLiteDatabase database;

    /**
     * Set in onAttach by casting the host, so this fragment only works inside MainActivity;
     * another host throws ClassCastException there. Several listeners and the network callback use
     * it after attach.
     */
    private MainActivity mainActivity;

    /**
     * Loaded in onActivityCreated before initLocalData runs, because initLocalData picks between
     * these icons and would otherwise set null images.
     */
    private Drawable verify_n, verify_y, women, men;

    @ViewInject(R.id.user_center_mycount)
    private LinearLayout user_center_mycount;

    @ViewInject(R.id.user_center_mycomment)
    private LinearLayout user_center_mycomment;

    @ViewInject(R.id.user_center_myfav)
    private LinearLayout user_center_myfav;

    @ViewInject(R.id.user_center_verify)
    private ImageView user_center_verify;

    @ViewInject(R.id.user_center_setting)
    private ImageView user_center_setting;

    @ViewInject(R.id.user_center_editor)
    private ImageView user_center_editor;

    @ViewInject(R.id.user_center_verify_l)
    private LinearLayout user_center_verify_l;

    @ViewInject(R.id.user_center_star)
    private RatingBar user_center_star;

    @ViewInject(R.id.user_center_sex)
    private ImageView user_center_sex;

    @ViewInject(R.id.user_center_username)
    private TextView user_center_username;

    @ViewInject(R.id.user_center_headicon)
    private ImageView user_center_headicon;

    @ViewInject(R.id.user_center_school)
    private TextView user_center_school;

    @ViewInject(R.id.user_center_bidtask)
    private TextView user_center_bidtask;
    @ViewInject(R.id.user_center_mytask)
    private TextView user_center_mytask;

    @ViewInject(R.id.user_center_myprovider)
    private TextView user_center_myprovider;

    @ViewInject(R.id.message_notify_mytask)
    private ImageView message_notify_mytask;
    @ViewInject(R.id.message_notify_myjointask)
    private ImageView message_notify_myjointask;
    @ViewInject(R.id.message_notify_mycomment)
    private ImageView message_notify_mycomment;

    @ViewInject(R.id.user_center_lv)
    private TextView user_center_lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        ViewUtils.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The icons are fetched first because initLocalData, called just below, reads them.
        verify_n = getActivity().getResources().getDrawable(R.drawable.user_verify_no);
        verify_y = getActivity().getResources().getDrawable(R.drawable.user_verify_yes);
        women = getActivity().getResources().getDrawable(R.drawable.user_sexwoman);
        men = getActivity().getResources().getDrawable(R.drawable.user_sex_man);
        initLocalData();
        // Listeners are attached after the local data fill, so every entry is active as soon as
        // the page is drawn.
        user_center_mycount.setOnClickListener(toMyCount());
        user_center_mycomment.setOnClickListener(toMyComment());
        user_center_myfav.setOnClickListener(toMyFav());
        user_center_verify_l.setOnClickListener(toUserVerify());
        user_center_setting.setOnClickListener(toSetting());
        user_center_editor.setOnClickListener(toEditor());
        user_center_bidtask.setOnClickListener(toBidTask());// 我参与的任务
        user_center_mytask.setOnClickListener(toMyTask());// 我发布的任务
        // Despite its name, toMyProdier opens UserDailyTaskActivity with no extras.
        user_center_myprovider.setOnClickListener(toMyProdier());
        user_center_lv.setOnClickListener(showLV());
    }

    /**
     * 等级说明
     */
    private View.OnClickListener showLV()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                startActivity(new Intent(mainActivity, UserLVActivity.class));
            }
        };
    }

    /**
     * 我的每日任务
     */
    private View.OnClickListener toMyProdier()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), UserDailyTaskActivity.class);
                startActivity(intent);
            }

        };
    }

    /**
     * 我发布的任务
     */
    private View.OnClickListener toMyTask()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), UserPublishTaskActivity.class);
                // The published and joined task screens get the current user's own identity as
                // extras, with the fixed display name "我". The same five extras are built again in
                // toBidTask, so changes must be made in both places.
                intent.putExtra("phone", SharePreference.instance().getPhone(false));
                intent.putExtra("userName", "我");
                intent.putExtra("isVerify", SharePreference.instance().getIsVerified());
                intent.putExtra("integral", SharePreference.instance().getIntegral());
                intent.putExtra("userHead", SharePreference.instance().getHeadicon());
                startActivity(intent);

            }
        };
    }

    /**
     * 我参与的任务
     */
    private View.OnClickListener toBidTask()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), UserJoinTaskActivity.class);
                intent.putExtra("phone", SharePreference.instance().getPhone(false));
                intent.putExtra("userName", "我");
                intent.putExtra("isVerify", SharePreference.instance().getIsVerified());
                intent.putExtra("integral", SharePreference.instance().getIntegral());
                intent.putExtra("userHead", SharePreference.instance().getHeadicon());
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener toEditor()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), UserEditorActivity.class);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener toSetting()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                // This is started through the host activity, so the result goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 0);

            }
        };
    }

    private void initLocalData()
    {
        // A stored value of -1 shows the unverified icon. Any other value shows the verified icon
        // and hides the verify entry row.
        if (SharePreference.instance().getIsVerified() == -1)
        {
            user_center_verify.setImageDrawable(verify_n);
        } else
        {
            user_center_verify.setImageDrawable(verify_y);
            user_center_verify_l.setVisibility(View.INVISIBLE);
        }
        // The level label is derived from the stored integral through Local; if getLV returned 3,
        // the text would read "LV 3".
        user_center_lv.setText("LV " + Local.instance().getLV(SharePreference.instance().getIntegral()));

        // Only the exact string "女" selects the female icon. Any other value, empty included,
        // falls to the male icon.
        if (SharePreference.instance().getSex().equals("女"))
        {
            user_center_sex.setImageDrawable(women);
        } else
        {
            user_center_sex.setImageDrawable(men);
        }
        ImageUtil.getInstance().Round(user_center_headicon, SharePreference.instance().getHeadicon(), 1);
        user_center_username.setText(SharePreference.instance().getName());
        // The stored star value must be a numeric string. "4.5" gives four and a half stars, while
        // a non-numeric value makes Float.parseFloat throw NumberFormatException.
        user_center_star.setRating(Float.parseFloat(SharePreference.instance().getStar()));
        user_center_school.setText(SharePreference.instance().getSchool());
    }

    private View.OnClickListener toUserVerify()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(mainActivity, UserVerifyActivity.class));

            }
        };
    }

    private View.OnClickListener toMyFav()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(mainActivity, UserFavActivity.class));
            }
        };
    }

    private View.OnClickListener toMyComment()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Clearing the comment flag before leaving means that when this page resumes,
                // userCenterNotify hides the comment badge.
                SharePreference.instance().setMyComment(false);
                startActivity(new Intent(mainActivity, UserCommentActivity.class));
            }
        };
    }

    private View.OnClickListener toMyCount()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(mainActivity, UserCountActivity.class));
            }
        };
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast host is kept for the listeners, for updateNotify in onResume, and for finish()
        // in the network callback.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The head icon is redrawn on every resume, even when the page is not visible, so a new
        // picture saved elsewhere (for example by the editor screen) appears on return.
        ImageUtil.getInstance().Round(user_center_headicon, SharePreference.instance().getHeadicon(), 1);
        Log.d("HEADICON", SharePreference.instance().getHeadicon());
        // Only the visible page refreshes from the server and updates its badges. A hidden page
        // inside the host skips the network call.
        if (getUserVisibleHint())
        {
            // 向服务器请求新数据
            initNewDatas();
            // The host's notifications are updated before this page's own badges are set from the
            // same stored flags.
            mainActivity.updateNotify();
            userCenterNotify();
        }
    }

    /**
     * Each stored flag drives one badge. INVISIBLE is used instead of GONE, so the layout keeps
     * its space and the rows do not shift when a badge toggles.
     */
    private void userCenterNotify()
    {
        Log.d("USER_CENTER", "" + SharePreference.instance().getMyTaskUpdate());
        Log.d("USER_CENTER", "" + SharePreference.instance().getMyJoinTaskUpdate());
        Log.d("USER_CENTER", "" + SharePreference.instance().getMyComment());

        if (SharePreference.instance().getMyTaskUpdate())
        {
            message_notify_mytask.setVisibility(View.VISIBLE);
        } else
        {
            message_notify_mytask.setVisibility(View.INVISIBLE);
        }
        if (SharePreference.instance().getMyJoinTaskUpdate())
        {
            message_notify_myjointask.setVisibility(View.VISIBLE);
        } else
        {
            message_notify_myjointask.setVisibility(View.INVISIBLE);
        }
        if (SharePreference.instance().getMyComment())
        {
            message_notify_mycomment.setVisibility(View.VISIBLE);
        } else
        {
            message_notify_mycomment.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 请求网络服务,对User进行认证信息检测
     */
    private void initNewDatas()
    {
        // The stored phone and password are sent again as a login; the reply is used to refresh or
        // revoke the local session.
        RequestParams params = new RequestParams();
        params.put("phone", SharePreference.instance().getPhone(false));
        params.put("password", SharePreference.instance().getPassword());
        NetWork.basePost(XQ.Server + XQ.login, params, new OnBaseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                JsonData<User> jd = new JsonData<User>(response, User.class);
                // When val() fails, the stored session is treated as revoked. The toast shows the
                // returned code, all local user data is cleared, login is opened and MainActivity
                // is closed.
                if (jd.val())
                {
                    User user = jd.getBean();
                    // A valid reply with no user body is handled the same way as a rejected one:
                    // data is cleared, login is opened and the host finishes.
                    if (user == null)
                    {
                        ToastBreak.showToast("无法认证信息");
                        // 讲本地用户信息清空
                        SharePreference.instance().clear();
                        startActivity(new Intent(App.getContext(), LoginActivity.class));
                        mainActivity.finish();
                    } else
                    {
                        // The password from local storage is put back on the returned user before
                        // saving, so the saved record still holds it for the next refresh.
                        user.setPassword(SharePreference.instance().getPassword());
                        SharePreference.instance().save(user);
                        // 刷新用户学校名字段
                        SharePreference.instance().setSchool(Local.instance().getSchoolName(user.getSchool_id()));
                        // The request is asynchronous, so the page may have been hidden by the
                        // time the reply arrives; the widgets are only redrawn if it is still
                        // visible.
                        if (UserCenterFragment.this.getUserVisibleHint())
                        {
                            initLocalData();
                        }
                        // The returned user is also written to a file under the key "USER", using
                        // the host activity as the context.
                        FileUtil.save(user, "USER", mainActivity);
                    }
                } else
                {
                    ToastBreak.showToast("你的身份认证失效，请重新登陆！" + jd.getCode());
                    SharePreference.instance().clear();// 讲本地用户信息清空
                    startActivity(new Intent(App.getContext(), LoginActivity.class));
                    mainActivity.finish();// 终止MainActivity activity
                }
            }

            // A network failure only defers to the base handler, so the local data and the session
            // are left as they were until the next visible resume.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }

}
