/*
 * Opens a bundled SQLite database at a fixed path, copying it from the app's assets into that path
 * on first use.
 */
package com.dramerel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class SQLdm {
	String pathStr = "data/data/com.dramerel.main/databases";
	String filePath = "data/data/com.dramerel.main/databases/xiaoqu.db";
	SQLiteDatabase database;

	public SQLiteDatabase openDatabase(Context context) {
		System.out.println("filePath:" + filePath);
		File dbFile = new File(filePath);
		// 查看数据库文件是否存在
		if (dbFile.exists()) {
			// 存在则直接返回打开的数据库
			return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		} else {
			// 不存在先创建文件夹
			File path = new File(pathStr);
			path.mkdirs();
			try {
				// 得到资源
				AssetManager am = context.getAssets();
				// 数据库的输入流写到数据库文件
				FileUtil.copy(am.open("xiaoqu.db"), dbFile);

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// After a successful copy the file exists, so this call takes the first branch and
			// opens it; a failed copy has already returned null.
			return openDatabase(context);
		}

	}

}
