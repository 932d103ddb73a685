package com.dramerel.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramerel.main.App;

import java.util.regex.Pattern;

/**
 * 维护本地SQLite数据库的操作实体
 */
public class Local {
	
	private SQLiteDatabase db;
	//取得SQLiteDatabase实例
	public Local() {
		  // Opened once when instance() is first used, through the Single holder.
		  this.db = new SQLdm().openDatabase(App.getContext());
	}
	
	private static class Single {
		public static Local instance = new Local();
	}

	public static Local instance() {
		return Single.instance;
	}

	//获取学校名
	public String getSchoolName(int school_id) {
		// Returns "本市" when no school row matches. The cursor is closed on every path.
		Cursor cur = this.db.rawQuery("select name from school where id = ? ", new String[]{school_id+""});
		try {
			if(cur.moveToNext()) {
				return cur.getString(cur.getColumnIndex("name"));
			}
			return "本市";
		} finally {
			cur.close();
		}
	}

	/**
	 * Same as getLevel. For example, 0 to 20 gives 1, 21 to 40 gives 2, 41 to 80 gives 3, and 81
	 * to 160 gives 4.
	 */
	public int getLV(int integral)
    {
        int level = 1;
        int a = integral - 20;
        while(a > 0)
        {
            level++;
            a -= (1<<level-1)*10;
        }
        return level;
    }
    public int getLevel(int integral){
        int level = 1;
        int a = integral - 20;
        while(a > 0)
        {
            level++;
            a -= (1<<level-1)*10;
        }
        return level;
    }

    /**
     * The top of the level as getLV counts it: 10 * 2^level for level > 1. For example, level 2
     * gives 40 and level 3 gives 80.
     */
    public int getLevelIntegral(int level){
        if(level>1) {
            int k=20;
            while(level>1)
                k+=(1 << (level--)-1) * 10;
            return k;
        }
        return 20;
    }

    //距当前等级积分上限还差的积分
    public int getLVRemain(int integral){
        // Never negative; at or above the cap it returns 0.
        int lv = getLevel(integral);
        int integral_top = getLevelIntegral(lv);
        return (integral_top - integral) > 0?(integral_top - integral):0;
    }

    /**
     * For example, 45 points is level 3, which gives "45/80".
     */
    public String getLVCurrent(int integral){
        int lv = getLevel(integral);
        int integral_top = getLevelIntegral(lv);
        return integral + "/" + integral_top;
    }

    /**
     * 功能：判断字符串是否为手机号，为空时使用本地保存的手机号
     *
     * @param phone
     * @return
     */
    public boolean isPhone(String phone)
    {
        if(phone == null)
            phone = SharePreference.instance().getPhone(false);
        // Anchored, so find() must match the whole string: 11 digits starting with 1, then 3, 5, 7
        // or 8, or 47.
        Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
        return p.matcher(phone).find();

    }
}
