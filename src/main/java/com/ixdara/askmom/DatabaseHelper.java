package com.ixdara.askmom;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the question database that ships in assets; one row per question: _id, question, asker.
 */
public class DatabaseHelper {

	private static final String DB_NAME = "askmom.db";
	private Context myContext;
	private SQLiteDatabase myDataBase;

	public DatabaseHelper(Context context) {
		this.myContext = context;
	}

	/**
	 * Copies the bundled database to the app's database path on first use; later calls keep it.
	 */
	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	public void openDataBase() throws SQLException {
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public Cursor getQuestion(int questionNum) {
		return myDataBase.rawQuery("SELECT _id, question, asker FROM questions WHERE _id = ?", new String[] { Integer.toString(questionNum) });
	}

	public void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
	}
}
