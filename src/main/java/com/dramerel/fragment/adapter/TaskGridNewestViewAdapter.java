/*
 * Shows tasks as grid cells with the poster's head icon, a sex icon, the title, a money label and
 * the poster's name, and opens a task page with the whole task as an extra when a cell is tapped.
 * Head icons load through a FinalBitmap instance created per adapter, falling back to a default
 * icon when loading fails. The constructor also opens a database through SQLdm, which the
 * school-name lookup queries. Row views are cached in a holder kept in the view tag.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerel.bean.Task;
import com.dramerel.main.R;
import com.dramerel.main.TaskActivity;
import com.dramerel.utils.SQLdm;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TaskGridNewestViewAdapter extends BaseAdapter {

    private List<Task> tasks;
    private Context mContext;
    private LayoutInflater mInflater;
    private FinalBitmap fb;
    private boolean showDistance;
    private SQLiteDatabase db;

    @SuppressWarnings("deprecation")
    public TaskGridNewestViewAdapter(List<Task> tasks, Context mContext, boolean showDistance) {
        this.tasks = tasks;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        fb = FinalBitmap.create(mContext);
        fb.configLoadfailImage(R.drawable.default_headicon);
        this.showDistance = showDistance;
        SQLdm sd = new SQLdm();
        // Opened once here and kept for the adapter's lifetime for the lookups in getSchool.
        db = sd.openDatabase(mContext);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Task getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tasks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = new Item();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_task_list_item, null);
            item.userHeadIcon = (ImageView) convertView.findViewById(R.id.task_user_head);
            item.userSex = (ImageView) convertView.findViewById(R.id.task_user_sex);
            item.taskTitle = (TextView) convertView.findViewById(R.id.task_title);
            item.taskGold = (TextView) convertView.findViewById(R.id.money_or_k_value);
            item.userName = (TextView) convertView.findViewById(R.id.task_user_name);
            item.taskItem = (RelativeLayout) convertView.findViewById(R.id.task_item);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }

        Task task = tasks.get(position);
        // The task must carry a user; its name, sex and head icon are all read here.
        fb.display(item.userHeadIcon, task.getUser().getHeadicon());
        // getSex() must be non-null. Only the value "女" shows the woman icon; every other value
        // the man icon, set on each bind so that a recycled row shows this poster's.
        if (task.getUser().getSex().equals("女")) {
            item.userSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_sexwoman));
        } else {
            item.userSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_sex_man));
        }
        // A money value of zero or less shows a fixed literal instead of an amount; positive
        // values are wrapped in the currency sign and unit, using default numeric formatting.
        item.taskGold.setText(task.getMoney() <= 0 ? "线下交易" : "￥ " + task.getMoney() + " 元");
        item.taskTitle.setText(task.getTitle());
        item.userName.setText(task.getUser().getName());
        // Re-attached on each bind so a recycled cell opens its current task.
        item.taskItem.setOnClickListener(showTask(task));
        return convertView;
    }

    class Item {
        public ImageView userIp, userHeadIcon, userSex;
        public RelativeLayout head, detail;
        public TextView taskTitle, taskDistance, taskGold, userName;
        public RelativeLayout taskItem;
    }

    private OnClickListener showTask(final Task task) {
        return new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, TaskActivity.class);
                intent.putExtra("task", task);
                mContext.startActivity(intent);
            }

        };
    }

    /**
     * Looks up the school name by id with a bound parameter and returns the name column of the
     * first row; when no row matches, a fixed fallback literal is returned.
     */
    private String getSchool(int user_school_id) {
        Cursor cur = db.rawQuery("select name from school where id = ? ", new String[]{"" + user_school_id});
        if (cur.moveToNext()) {
            return cur.getString(cur.getColumnIndex("name"));
        } else {
            return "本市";
        }
    }

    // Abbreviates values of 1000 and above to their leading digit with a magnitude suffix
    private String getGold(int gold) {
        if (gold < 1000) {
            return gold + "";
        } else {
            String ext[] = new String[]{"", "", "千", "万"};
            int x = 0;
            // Divides by ten until one digit is left and counts the steps, then uses the count to
            // pick the suffix; for 5678 the loop gives 567, 56, 5 with x = 3, so the result is 5
            // followed by ext[3].
            while (gold >= 10) {
                gold /= 10;
                x++;
            }
            return gold + ext[x];
        }
    }
}
