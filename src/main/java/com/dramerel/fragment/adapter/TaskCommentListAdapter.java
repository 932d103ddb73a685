/*
 * Renders a task's comments as rows with the commenter's rounded head icon, name, content and a
 * shortened timestamp, caching child views in a holder kept in the view tag. Tapping the head icon
 * opens a user page, passing the commenter's phone as the only extra.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerel.bean.TaskComent;
import com.dramerel.bean.User;
import com.dramerel.main.R;
import com.dramerel.main.UserActivity;
import com.dramerel.utils.ImageUtil;

import java.util.List;

public class TaskCommentListAdapter extends BaseAdapter {
    private List<TaskComent> comments;
    private LayoutInflater inflater;
    private Context context;

    public TaskCommentListAdapter(Context context, List<TaskComent> comments) {
        this.comments = comments;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public TaskComent getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the comment's own id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        Item item = new Item();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_task_comment_item, null);
            item.user_head = (ImageView) convertView.findViewById(R.id.user_headicon);
            item.user_name = (TextView) convertView.findViewById(R.id.user_name);
            item.created_at = (TextView) convertView.findViewById(R.id.created_time);
            item.contnet = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        TaskComent comment = comments.get(position);
        ImageUtil.getInstance().Round(item.user_head, comment.getUser().getHeadicon(), 1);
        item.user_name.setText(comment.getUser().getName());
        item.contnet.setText(comment.getContent());
        // Keeps characters 5 through 15, so the stored timestamp must be at least 16 characters
        // long or substring throws; a value laid out as YYYY-MM-DD hh:mm:ss becomes MM-DD hh:mm.
        item.created_at.setText(comment.getCreated_at().substring(5, 16));
        // Set on every bind because the convert view may be recycled from another comment.
        item.user_head.setOnClickListener(showUser(comment.getUser()));
        return convertView;
    }

    class Item {
        public ImageView user_head;
        public TextView user_name, contnet, created_at;
    }

    /**
     * The anonymous listener captures the final user, so each click uses the user bound at that
     * time; the target activity receives it under the key phone.
     */
    private OnClickListener showUser(final User user) {
        return new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("phone", user.getPhone());
                context.startActivity(intent);
            }
        };
    }
}
