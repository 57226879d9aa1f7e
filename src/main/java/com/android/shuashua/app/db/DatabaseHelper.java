/*
 * Stores and reads message and activity data in one SQLite database through SQLiteOpenHelper.
 * onCreate builds the message_data_list table, and onUpgrade drops and rebuilds it on any version
 * change. Message rows are written from Record objects and read back one column at a time,
 * filtered by user tag, into per-column lists. Other methods delete rows, renumber the realid
 * column, or run count and sum queries against tables named Record, alarm_clock_tab and
 * sleep_status_tab. Most methods open the database through the helper and close it before
 * returning, while the static recordCount and oneTimeOrOneDayTag carry values from one call to the
 * next.
 */
package com.android.shuashua.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/*
 * 该类是 数据库的 SQLiteOpenHelper 辅助类
 */

public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库

	private static final String dbName ="spdb_APP_db"; // 数据库名称

	private static String messageId = "message_id";

	// 表名
	private static final String MessageDataListTab = "message_data_list"; // 表名

	// 表的字段
	private  static final  String messageDataListId ="message_data_list_id";
	/**
	 * Column holding the user tag; every per-column list getter and getFirst filter
	 * message_data_list on it, and getSportRecordId filters the Record table on it.
	 */
	private static final String UserTag = "spdb_user_tag";
	/**
	 * Written with the same getUserTag value as UserTag by both addDataToTheDatabase and
	 * updateDataByTag, so the two columns hold equal text for rows written here.
	 */
	private static final String tabTag = "message_data_list_tab_tag";

	/**
	 * Per-message key column; deleteData deletes by it and getDataTag lists it.
	 */
	private static  final String dataTag = "dataTag";
	private static final String Title = "title";
	private static final String Content = "content";
	private static final String Date = "Date";
	/**
	 * The four trade_* and spOrderId columns are stored as TEXT, so amounts come back as strings
	 * from getAmountData rather than as numbers.
	 */
	private static final String Status ="trade_status";
	private static final String Type ="trade_type";
	private static final String Amount ="trade_amount";
	private static final String SPORdERID ="spOrderId";

	/**
	 * INTEGER column used as a 1-based ordering position; addDataToTheDatabase puts no value for
	 * it, so a newly inserted message row holds NULL here until rearrangementRealId or another
	 * update sets it.
	 */
	private static final String realID ="realid";

	private static String tradeStatus="";
	private static String tradeAmount="";
	private static String tradeType ="";
	private static String messageTag ="";

	/**
	 * Alarm table read and cleared by the alarm-clock methods below, which key it on
	 * alarm_clock_id and realid.
	 */
	private static final String alarmClockTab = "alarm_clock_tab"; // 表名
	private static final String alarmClock_id = "alarm_clock_id";

	/**
	 * Per-alarm update counter returned by getCountsByAlarmClockTag.
	 */
	private static final String updateCountsForAlarmClock = "update_counts_alarm";

	// MY Table name -- Record
	private static final String record = "Record";
	/**
	 * Column of the Record table that getEndTime filters on and selects beside its sum.
	 */
	private static final String oneTimeOrOneDay = "one_Time_Or_One_Day";

	/**
	 * Record column that selectCountByTag matches against its tag argument.
	 */
	private static final String dataRecordTag = "data_record_tag";

	private static final String sportRecordId = "sport_record_id";

	/**
	 * Start time column of the Record table, compared as a number by the range filters in the
	 * selectTotal...ByTimeAndType methods: start is inclusive and end is exclusive.
	 */
	private static final String sportStartDate = "sport_start_date";

	/**
	 * distance_total and the stop, walk and run distance columns below are the four sources chosen
	 * by type 0 to 3 in selectTotalDistanceByTimeAndType.
	 */
	private static final String distanceTotal="distance_total";

	private static final String stop_distance="stop_distance";
	private static final String walk_distance="walk_distance";
	private static final String run_distance="run_distance";

	/**
	 * calories_total and the three calorie columns below are chosen by type 0 to 3 in
	 * selectTotalCaloriesByTimeAndType.
	 */
	private static final String caloriesTotal="calories_total";

	private static final String stop_calories="stop_calories";
	private static final String walk_calories="walk_calories";
	private static final String run_calories="run_calories";


	/**
	 * stop_time, walk_time and run_time are summed together for type 0, or singly for types 1 to
	 * 3, by getEndTime and selectTotalTimeByTimeAndType.
	 */
	private static final String stop_time = "stop_time";

	private static final String walk_time="walk_time";
	private static final String run_time="run_time";
	/*
	 * updateCounts 数据更新次数
	 */
	private static final String updateCounts = "update_message_data_counts";

	/**
	 * Update counter column of the Record table read by selectCountByTag.
	 */
	private static final String dataUpdateCount = "data_update_count";

	//SmartSleep
	private static final String sleepTag = "sleep_tag";
	/**
	 * Sleep table name; getCountsBySleepTag reads update_counts_sleep from it where sleep_tag
	 * matches.
	 */
	private static final String sleepStatus = "sleep_status_tab";
	private static final String updateCountsForSleep = "update_counts_sleep";

	/**
	 * Set by getEndTime to the oneTimeOrOneDay value of each row it reads; being static, the last
	 * value survives between calls and across helper instances.
	 */
	private static int oneTimeOrOneDayTag=0;
	
	/**
	 * Row count left by the latest getSportRecordId or getEndTime call; getSportRecordId also uses
	 * the previous value as its first array size.
	 */
	public static int recordCount =0; 
	
	private static final String TAG="DatabaseHelper";
	
	/**
	 * Gates showLog and the Log calls wrapped in if (isDBG); the many unconditional Log.e and
	 * Log.i calls run regardless of it.
	 */
	private  boolean isDBG =true;
	/**
	 * 版本号
	 */

	private static final int version = 33;


	/**
	 * Result lists for the column getters; each getter replaces its list with a new one before
	 * querying and returns that object, so a list handed to a caller is not refilled by a later
	 * call.
	 */
	ArrayList<String> titleData =new ArrayList<String>();
	ArrayList<String> contentData =new ArrayList<String>();
	ArrayList<String> dateData=new ArrayList<String>();
	ArrayList<String> statusData=new ArrayList<String>();
	ArrayList<String> amountArray=new ArrayList<String>();
	ArrayList<String> typeArray=new ArrayList<String>();
	ArrayList<String> spOrderIdArray =new ArrayList<String>();
	ArrayList<String> dataTagArray =new ArrayList<String>();


	/**
	 * Each instance opens the same database file; the helper opens it lazily on the first
	 * getReadableDatabase or getWritableDatabase call, not here.
	 */
	public DatabaseHelper(Context context) {

		// A null cursor factory selects the default cursor type; when the stored database version
		// is below 33, SQLiteOpenHelper calls onUpgrade on the first open.
		super(context, dbName, null, version);
	}


	/* 第一次调用这个子类对象的时候， 会执行。数据库在设备中 只允许创建一个 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; it creates message_data_list with
		// double-quoted column names, an AUTOINCREMENT primary key so ids are never reused, and
		// realid as the only other INTEGER column.
		Log.e(TAG, "onCreate(), DatabaseHelper is Created.");

		//创建 message_data_list 数据表
		String createMessageDataListTableSql = "CREATE TABLE "+MessageDataListTab+" (\n"+
				"\""+messageDataListId+"\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
				"\""+UserTag+"\" TEXT,\n"
				+ "\""+tabTag+"\" TEXT,\n" +
				"\""+dataTag+"\" TEXT,\n" +
				"\""+Title+"\" TEXT,\n" +
				"\""+Content+"\" TEXT,\n" +
				"\""+Date+"\" TEXT,\n"
				+ "\""+Type+"\" TEXT,\n"
				+ "\""+Status+"\" TEXT,\n"
				+ "\""+SPORdERID+"\" TEXT,\n"
				+ "\""+Amount+"\" TEXT,\n"
				+ "\""+realID+"\" INTEGER"
				+ ")";




		showLog("createMessageDataListTableSql : "+createMessageDataListTableSql);
		Log.e(TAG, "onCreate(), createMessageDataListTableSql == "+ createMessageDataListTableSql);


		// A failure here throws out of onCreate, and SQLiteOpenHelper then does not record the
		// database as created at this version.
		db.execSQL(createMessageDataListTableSql);

	}


	/*
	 * SQLite 升级 手段：
	 * 直接删掉旧数据库表，再重新创建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// drop it and create it again

		Log.e(TAG, "onUpgrade(), 更新数据库版本.");
		// Every version change, up or down in number, loses all stored messages because the table
		// is dropped rather than migrated; only message_data_list is dropped, and onCreate then
		// rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + MessageDataListTab);
		//创建新版本表
		onCreate(db);
	}

	

	/**
	 * 关闭Cursor和数据库
	 * 
	 * @param cursor
	 */
	public void closeDatabaseAndCursor(Cursor cursor) {
		// The helper caches one connection, so getReadableDatabase returns the connection the
		// cursor came from, and closing it here closes the database for every caller; cursor must
		// not be null.
		Log.e(TAG, "closeDatabaseAndCursor().");
		SQLiteDatabase db = this.getReadableDatabase();
		cursor.close();

		db.close();
	}

	/*
	 * 根据datatag获取count count 数据更新次数
	 */
	public int selectCountByTag(String mTag) {

		// Returns data_update_count of the first Record row whose data_record_tag equals mTag, or
		// 0 when no row matches.
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "select "+dataUpdateCount+" from "+ record+ " where "+ dataRecordTag+" = ?;";
		showLog("根据tag查询更新次数count,查询语句 ："+sql);

		// String.valueOf turns a null tag into the text "null", so a null argument matches rows
		// holding that text, not rows holding NULL.
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(mTag) });
		int count = 0;
		if (cur.moveToFirst()) {
			count = cur.getInt(0);
		}
		cur.close();
		db.close();
		Log.e(TAG, "根据dataRecordTag查询更新次数count, count ："+ count);
		showLog("根据dataRecordTag查询更新次数count, count ："+ count);

		return count;
	}

	/**
	 * insert内容到数据库
	 */
	public void addDataToTheDatabase(Record item) {

		// Without braces the isDBG check covers only the next Log call; the three item logs after
		// it always run.
		if(isDBG) 
		Log.e(TAG, "addDataToTheDatabase()");
		
		Log.e(TAG, "addDataToTheDatabase(). item.getUserTag() == "+item.getUserTag());
		Log.e(TAG, "addDataToTheDatabase(). item.getTradeStatus() == "+item.getTradeStatus());
		Log.e(TAG, "addDataToTheDatabase(). item.getSpOrderId() == "+item.getSpOrderId());

		// The values come from Record getters; a null getter result is stored as SQL NULL by
		// ContentValues.put.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		
		cv.put(UserTag, item.getUserTag());
		cv.put(tabTag,item.getUserTag());
		cv.put(dataTag, item.getDataTag());

		cv.put(Title, item.getTradeTitle());
		cv.put(Content,item.getContent());
		cv.put(Date,item.getDate());

		cv.put(Status,item.getTradeStatus());
		cv.put(Type,item.getTradeType());
		cv.put(Amount,item.getTradeAmount());
		cv.put(SPORdERID,item.getSpOrderId());

		showLog("往数据库里添加一条数据Record");

		// messageDataListId is assigned by AUTOINCREMENT, so each insert gets a larger id than any
		// earlier row, which getFirst relies on to find the newest row; the row id that insert
		// returns is not used.
		db.insert(MessageDataListTab, null, cv);

		db.close();
		Log.i(TAG, "addDataToTheDatabase successful.");
	}

	/**
	 * 根据标识符更新数据，若不存在则添加
	 * @param item
	 */
	public void updateDataByTag(Record item) {
         
		// The insert-or-update choice depends on the sleep table counter for item.getTradeTag():
		// 0, whether from no matching row or from a stored 0, leads to a plain insert.
		int c = getCountsBySleepTag(item.getTradeTag()); 
		if (c==0) {
			
			addDataToTheDatabase(item);
			
		}else{

			// The counter is kept in the static Record.updateCounts and written into the row; with
			// a stored count of 4 the row receives 5.
			Record.updateCounts= c+1;
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(Title, item.getTradeTitle());
			cv.put(Content,item.getContent());
			cv.put(Date,item.getDate());
			cv.put(UserTag, item.getUserTag());
			cv.put(tabTag,item.getUserTag());
			cv.put(updateCounts, Record.updateCounts);

			cv.put(Status,item.getTradeStatus());
			cv.put(Amount,item.getTradeAmount());
			cv.put(Type,item.getTradeType());
			cv.put(SPORdERID,item.getSpOrderId());
			// 表的更新条件
			String whereClause = messageTag + "=?";
			// 字查询稍的约束值
			String[] whereArgs = { item.getTradeTag()};
			showLog("根据标识符更新数据库数据");
			// The number of rows changed, which update returns, is not checked, so a where clause
			// that matches nothing changes nothing and reports nothing.
			db.update(MessageDataListTab, cv, whereClause, whereArgs);

			db.close();
			Log.e(TAG, "根据标识符更新数据库数据");
		}
	}

	/**
	 * 获取 spOrderId 数据
	 * @param tag
	 * @return
	 */
	public ArrayList<String> getSpOrderID(String tag) {
		// Column getters share one pattern: select every column of the user's rows, then copy one
		// column in cursor order.
		spOrderIdArray = new ArrayList<String>();
		Log.i(TAG, "getSpOrderID(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			// The tag is bound as a ? argument, so quotes or SQL text in it are matched literally
			// rather than parsed.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			// A cursor returned by rawQuery is normally open, so this branch returns the
			// fresh empty list.
			if(cursor.isClosed()){

				// The result lists are instance fields that each call replaces, so the list
				// returned holds only this call's rows.
				return spOrderIdArray;
			}

			int count = cursor.getCount();
			Log.i(TAG, "spOrderIdArray(), count  = "+count);
			Log.i(TAG, "spOrderIdArray(), spOrderIdArray.size() == "+spOrderIdArray.size());

			// The cursor and database are closed inside this branch, so they are closed only when
			// at least one row matched.
			if (count>0) {
				if (cursor.moveToFirst()) {

					spOrderIdArray.add(cursor.getString(cursor.getColumnIndex(SPORdERID)));
					Log.i(TAG, "spOrderIdArray.get(0)  == "+spOrderIdArray.get(0));
					// index only numbers the log lines; it always equals the list size minus one
					// after each add.
					int index=1;
					while (cursor.moveToNext()) {

						spOrderIdArray.add(cursor.getString(cursor.getColumnIndex(SPORdERID)));
						Log.i(TAG, "spOrderIdArray.get(" +index+ ") == "+spOrderIdArray.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return spOrderIdArray;
	}
	
	
	
	
	/**
	 * 获取 dataTag 数据
	 * @param tag
	 * @return
	 */
	public ArrayList<String> getDataTag(String tag) {
		// Same query and loop as getSpOrderID, collecting the dataTag column instead.
		dataTagArray = new ArrayList<String>();
		Log.i(TAG, "getDataTag(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return dataTagArray;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getDataTag(), count  = "+count);
			Log.i(TAG, "getDataTag(), dataTagArray.size() == "+dataTagArray.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					dataTagArray.add(cursor.getString(cursor.getColumnIndex(dataTag)));
					Log.i(TAG, "dataTagArray.get(0)  == "+dataTagArray.get(0));
					int index=1;
					while (cursor.moveToNext()) {

						dataTagArray.add(cursor.getString(cursor.getColumnIndex(dataTag)));
						Log.i(TAG, "dataTagArray.get(" +index+ ") == "+dataTagArray.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return dataTagArray;
	}
	



	/**
	 *  获取标题数据
	 * @param tag
	 * @return
	 */
	public ArrayList<String> getTitleData(String tag) {
		// Same query and loop as getSpOrderID, collecting the title column.
		titleData = new ArrayList<String>();
		Log.i(TAG, "getTitleData(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return titleData;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getTitleData(), count  = "+count);
			Log.i(TAG, "getTitleData(), titleData.size() == "+titleData.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					titleData.add(cursor.getString(cursor.getColumnIndex(Title)));
					Log.i(TAG, "titleData.get(0)  == "+titleData.get(0));
					int index=1;
					while (cursor.moveToNext()) {

						titleData.add(cursor.getString(cursor.getColumnIndex(Title)));
						Log.i(TAG, "titleData.get(" +index+ ") == "+titleData.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return titleData;
	}

	public ArrayList<String> getContentData(String tag) {
		// Same query and loop as getSpOrderID, collecting the content column.
		contentData = new ArrayList<String>();

		Log.i(TAG, "getContentDataData(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return contentData;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getContentData(), count  = "+count);
			Log.i(TAG, "getContentData(), contentData.size() == "+contentData.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					contentData.add(cursor.getString(cursor.getColumnIndex(Content)));
					Log.i(TAG, "contentData.get(0)  == "+contentData.get(0));
					int index=1;
					while (cursor.moveToNext()) {

						contentData.add(cursor.getString(cursor.getColumnIndex(Content)));
						Log.i(TAG, "contentData.get(" +index+ ") == "+contentData.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return contentData;
	}

	/*
	 * 查询日期
	 * @param tag
	 * @return
	 */
	public ArrayList<String> getDateData(String tag) {
		// Same query and loop as getSpOrderID, collecting the Date column; the list order matches
		// the other getters only while no rows change between calls.
		dateData = new ArrayList<String>();

		Log.i(TAG, "getDateData(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return dateData;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getDateData(), count  = "+count);
			Log.i(TAG, "getDateData(), dateData.size() == "+dateData.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					dateData.add(cursor.getString(cursor.getColumnIndex(Date)));
					Log.i(TAG, "dateData.get(0)  == "+dateData.get(0));
					int index=1;
					while (cursor.moveToNext()) {

						dateData.add(cursor.getString(cursor.getColumnIndex(Date)));
						Log.i(TAG, "dateData.get(" +index+ ") == "+dateData.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return dateData;
	}
	
	
	/*
	 * 获取最新一条数据的 日期;内容
	 */
	public  String  getFirst(String tag) {

		 // Result stays null when no row matches or any exception occurs, because str is assigned
		 // only after a successful read.
		 String result=null;
		
		Log.i(TAG, "getDateData(), tag  = "+tag);
		SQLiteDatabase db = this.getReadableDatabase();
		 String str=null;
		// Descending order on the AUTOINCREMENT id with limit 1 keeps just the last inserted row
		// for this user.
		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ? order by "+messageDataListId+" desc limit 1;";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return result;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getDateData(), count  = "+count);
				if (count>0) {
				if (cursor.moveToFirst()) {

					// Joins date and content with a semicolon: Date "10:30" and Content "paid"
					// give "10:30;paid"; a NULL column is concatenated as the text "null".
					str=cursor.getString(cursor.getColumnIndex(Date))+";"
					+cursor.getString(cursor.getColumnIndex(Content));
					
					Log.i(TAG, "dateData.getFirst  == "+str);
					
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		
		result=str;
		return result;
	}

	/*
	 * 获取消息交易状态数据
	 */
	public ArrayList<String> getStatusData(String tag) {
		// Same query pattern as getSpOrderID, collecting trade_status values.
		statusData = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Log.e(TAG, "getStatusData(), tag  = "+tag);

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return statusData;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getStatusData(), count  = "+count);
			Log.i(TAG, "getStatusData(), StatusData.size() == "+statusData.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					int index = cursor.getInt(0);
					statusData.add(cursor.getString(cursor.getColumnIndex(Status)));
					Log.e(TAG, "StatusData.get(0)  == "+statusData.get(0));
					index=1;
					while (cursor.moveToNext()) {

						statusData.add(cursor.getString(cursor.getColumnIndex(Status)));
						Log.i(TAG, "StatusData.get(" +index+ ") == "+statusData.get(index) );
						index++;

					}
				}

				cursor.close();
				db.close();
			}

		} catch (Exception e) {
		}
		return statusData;
	}

	/*
	 * 查询 消灭数据的  交易数额数据
	 */
	public ArrayList<String> getAmountData(String tag) {
		// Same query and loop as getSpOrderID, collecting trade_amount values as text.
		amountArray = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Log.i(TAG, "getAmountData(), tag  = "+tag);

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return amountArray;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getAmountData(). count = "+count);
			Log.i(TAG, "getAmountData(). amountArray.size == " +amountArray.size());

			if (count>0) {
				if (cursor.moveToFirst()) {

					amountArray.add(cursor.getString(cursor.getColumnIndex(Amount)));
					if (isDBG) {
						
						Log.i(TAG, "amountArray.get(0)  == "+amountArray.get(0));
					}

					int index=1;
					while (cursor.moveToNext()) {

						amountArray.add(cursor.getString(cursor.getColumnIndex(Amount)));
						Log.i(TAG, "getAmountData(). amountArray.get(" +index+ ") == "+ amountArray.get(index) );
						index++;

					}
				}
			}

			// Here the cursor and database are closed after the count check, so they are closed
			// whether or not rows matched.
			cursor.close();
			db.close();

		} catch (Exception e) {
		}
		return amountArray;
	}

	/**
	 * 查询 消灭数据的  交易类型数据
	 * @param tag
	 * @return
	 */
	public ArrayList<String> getTypeData(String tag) {
		// Same pattern as getAmountData, collecting trade_type values.
		typeArray = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Log.i(TAG, "getTypeData(), tag  = "+tag);

		String sql="select * from "+MessageDataListTab+" where "+UserTag+"  = ?;";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
			if(cursor.isClosed()){

				return typeArray;
			}

			int count = cursor.getCount();
			Log.i(TAG, "getTypeData(). count = "+count);
			Log.i(TAG, "getTypeData(). typeArray.size == " +typeArray.size());

			if (count>0) {
				
				if (cursor.moveToFirst()) {

					typeArray.add(cursor.getString(cursor.getColumnIndex(Type)));
					if (isDBG) {
						
						Log.i(TAG, "typeArray.get(0)  == "+typeArray.get(0));
					
					}
					int index=1;
					while (cursor.moveToNext()) {

						typeArray.add(cursor.getString(cursor.getColumnIndex(Type)));
						Log.i(TAG, "getTypeData(). typeArray.(" +index+ ") == "+ typeArray.get(index) );
						index++;
					}
				}
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
		}
		return typeArray;
	}

	/**
	 * 清空 message_data_list 表
	 */
	public void deleteAllDataRecords() {


		SQLiteDatabase db = this.getWritableDatabase();
		// An empty where clause makes SQLiteDatabase.delete remove every row; the count it returns
		// is the number of rows removed, logged only.
		int count =db.delete(MessageDataListTab, "", null);
		Log.i(TAG, "deleteAllDataRecords(), count == "+count);
		db.close();
	}


	/**
	 * 清空MyAlarmClock 表
	 */
	public void deleteAlarmClockRecords() {

		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the alarm table the same way and logs the removed count.
		int count =db.delete(alarmClockTab, "", null);
		Log.i(TAG, "deleteAlarmClockRecords(),count == "+count);
		db.close();
	}

	public void deleteAllAlarmClocks() {

		SQLiteDatabase db = this.getWritableDatabase();

		// Same full delete as deleteAlarmClockRecords, logged through showLog instead of the
		// count.
		db.delete(alarmClockTab, "", null);

		showLog("删除所有MyAlarmClock表中的数据");

		db.close();
	}

	/**
	 * 根据 dataTag 删除数据
	 * @param tag
	 */

	public int deleteData(String tag) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches rows whose dataTag column equals tag, compared as text.
		String whereClause = dataTag+"=?";
		Log.e(TAG, "deleteData(), whereClause == "+ whereClause );
		String[] args = { String.valueOf(tag) };
		Log.e(TAG, "deleteData(), args[0] == "+ args[0] );
		// Returns the number of rows removed, 0 when none match; the database connection is not
		// closed by this method.
		return db.delete(MessageDataListTab, whereClause, args);
	}

	/*
	 * 根据 realid 删除 AlarmClockTab 中的一条数据
	 */

	public void  deleteAlarmClock(int id) {

		if (isDBG) 
			Log.i(TAG, "deleteAlarmClock()");

		// Deletes the alarm rows whose realid equals id, then calls rearrangementRealId, whose
		// result is only logged.
		SQLiteDatabase db = this.getWritableDatabase();

		String[] args = { String.valueOf(id) };
		db.delete(alarmClockTab, realID+"=?", args);

		int realid=rearrangementRealId();

		if (isDBG) {

			Log.i(TAG, "deleteAlarmClock(), realid == "+ realid);
		}
		showLog("根据id删除一条SmartAlarmClock, id : "+id);
		db.close();
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes the single message row with this primary key, if any.
		String whereClause =messageDataListId+"=?";
		String [] whereArgs={Integer.toString(id)};

		db.delete(MessageDataListTab, whereClause, whereArgs);
	}

	/**
	 * 查询方法
	 * @return
	 */
	public Cursor selectMessageDataListTab() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Passing null columns selects all columns; ascending realid puts NULL realids first, as
		// SQLite sorts NULL lowest; the caller owns the returned cursor and must close it.
		Cursor cursor = db.query(MessageDataListTab, null, null, null, null, null,
				realID + " ASC");

		return cursor;
	}


	public int[] getMessageDataListId() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Comparing a column with itself is true for every row where it is not NULL; the primary
		// key is NOT NULL, so every row is selected.
		String sql="select * from "+MessageDataListTab+" where "+messageDataListId+" = "+messageDataListId;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		if (isDBG) {
			
			Log.e(TAG, "getMessageDataListId(), count = "+count);
		}
		// The array is sized from the cursor count before filling, so each row has a slot and the
		// ids are in cursor order.
		int[] alarmClockId = new int[count];

		if (cursor.moveToFirst()) {

			alarmClockId[0]=cursor.getInt(cursor.getColumnIndex(messageDataListId));
			if (isDBG) {
				
				Log.e(TAG, "getMessageDataListId(),alarmClockId[0]  == "+alarmClockId[0]);
			}
			int index =1;
			while (cursor.moveToNext()) {

				alarmClockId[index] =cursor.getInt(cursor.getColumnIndex(messageDataListId));
				index++;
			}
		}
		cursor.close();
		db.close();
		return alarmClockId;
	}


	public int[] getMessageDataListRealID() {
		SQLiteDatabase db = this.getReadableDatabase();

		// realid = realid leaves out rows whose realid is NULL, since NULL = NULL is not true in
		// SQL; rows inserted by addDataToTheDatabase stay out until they get a realid.
		String sql="select * from "+MessageDataListTab+" where "+realID+" = "+realID;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		if (isDBG) {
			
			Log.e(TAG, "getMessageDataListRealID(), count = "+count);
		}
		int[] realId = new int[count];
		Log.e(TAG, "realId.length == "+realId.length);
		int realIdLast = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			realId[0]=cursor.getInt(cursor.getColumnIndex(realID));
			Log.e(TAG, "realId[0]  == "+realId[0]);
			int index =1;
			while (cursor.moveToNext()) {

				realId[index] =cursor.getInt(cursor.getColumnIndex(realID));
				if (isDBG) {
					
					Log.e(TAG, "realId[" +index+ "] == "+realId[index] );
				}
				index++;
			}
			// realIdLast is read from the last row but is used only for logging.
			if (cursor.moveToLast()) {
				
				realIdLast = cursor.getInt(cursor.getColumnIndex(realID));
			}
			if (isDBG) {
				
				Log.e(TAG, "realIdLast  = "+realIdLast);
			}
		}
		cursor.close();
		db.close();

		return realId;
	}



	/**
	 * Same self-comparison query as getMessageDataListRealID, but on the alarm table: returns
	 * realid of alarm rows with a non-NULL realid, in cursor order.
	 */
	public int[] getRealID() {
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+alarmClockTab+" where "+realID+" = "+realID;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		int[] realId = new int[count];
		int realIdLast = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			realId[0]=cursor.getInt(cursor.getColumnIndex(realID));

			int index =1;
			while (cursor.moveToNext()) {

				realId[index] =cursor.getInt(cursor.getColumnIndex(realID));
				index++;
			}
			if (cursor.moveToLast()) {

				realIdLast = cursor.getInt(cursor.getColumnIndex(realID));
			}
		}
		cursor.close();
		db.close();
		return realId;
	}


	/**
	 * 重新整理 realid，使其从 1 开始连续
	 * @return
	 */

	public int rearrangementRealId() {
		// Walks message rows in realid order and rewrites each realid to its 1-based position,
		// reusing one ContentValues whose only key is overwritten each time.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// The cursor comes from selectMessageDataListTab on the helper's cached connection, the
		// same one the updates below use.
		Cursor cursor = selectMessageDataListTab();

		// realid is the position expected for the current row; for stored realids 2, 5 and 6 the
		// rows become 1, 2 and 3 and the method returns 4.
		int realid=1;

		if(cursor.moveToFirst()) {

			// Reads realid by column name, so the position of the column in message_data_list
			// does not matter.
			if (realid!=cursor.getInt(cursor.getColumnIndex(realID))) {

				String whereClause = realID+"=?";
				// The row updated is the one under the cursor, matched by its stored realid;
				// with stored realids 1, 3, 4 the pass at position 2 looks for realid 3
				// and renumbers it to 2.
				String[]whereArgs={Integer.toString(cursor.getInt(cursor.getColumnIndex(realID)))};
				if (isDBG) {
					
					Log.e(TAG, "getRealId(),realid 1  = "+(realid+1));
				}
				if (isDBG) 
					Log.e(TAG, "getRealId(),realid 2 = "+realid);


				cv.put(realID, realid);
				// The update matches by the old value, so if two rows share that realid both are
				// set to the same new position.
				db.update(MessageDataListTab, cv, whereClause, whereArgs);
			}
			realid++;
			if (isDBG) {
				
				Log.e(TAG, "realid++  = "+realid);
			}
			while(cursor.moveToNext()){

				if (realid!=cursor.getInt(cursor.getColumnIndex(realID))) {

					if (isDBG) {
						
						Log.e(TAG, "getRealId(), cursor.getInt(14) 2= "+cursor.getInt(cursor.getColumnIndex(realID)));
					}
					String whereClause = realID+"=?";
					String[]whereArgs={Integer.toString(cursor.getInt(cursor.getColumnIndex(realID)))};
					if (isDBG) {
						
						Log.e(TAG, "getRealId(),realid 1  = "+(realid+1));
					}
					if (isDBG) {
						
						Log.e(TAG, "getRealId(),realid 2 = "+realid);
					}


					cv.put(realID, realid);
					db.update(MessageDataListTab, cv, whereClause, whereArgs);
				}
				realid++;

			}
			cursor.close();
			db.close();
		}

		// On an empty table the result is 1.
		return realid;
	}



	public int getRealId() {

		// Only reads realids, leaving the database open, and reports the first gap in the
		// numbering that rearrangementRealId would close.
		Cursor cursor = selectMessageDataListTab();

		int realid=1;

		if(cursor.moveToFirst()) {

			do{
				// Reads realid by column name the same way as rearrangementRealId.
				if (realid!=cursor.getInt(cursor.getColumnIndex(realID))) {
					// Returns the first position whose stored realid differs from its 1-based
					// rank, e.g. stored 1, 2, 4 gives 3; the cursor is closed before this early return.
					cursor.close();
					return realid;
				}else{
					realid++;
				}						
			}while(cursor.moveToNext());

			cursor.close();
		}else{
			cursor.close();
		}
		// With no gaps the result is the row count plus one; on an empty table it is 1.
		return realid;
	}



	/**
	 * Targets alarm rows whose realid equals id.
	 */
	public void updateSqlite(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		// 表的更新条件
		String whereClause =realID+"=?";
		// 字查询稍的约束值

		String[] whereArgs = { Integer.toString(id)};
		if (isDBG) {
			
			Log.i(TAG, "id  = "+id);
		}

		db.update(alarmClockTab, cv, whereClause, whereArgs);
		showLog("根据标识符更新闹钟数据库数据");
		if(isDBG) 
			Log.e(TAG, "updateSqlite()");

		db.close();
	}



	public void updateAlarmTimeByTag(int id) {

		if (isDBG) {
			
			Log.i(TAG, "updateAlarmTimeByTag(),id == "+id);
		}
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		// 表的更新条件
		String whereClause ="realid=?";
		// The literal "realid" is the same column name as the realID constant.
		String[] whereArgs = { String.valueOf(id) };

		showLog("根据标识符更新闹钟数据");

		db.update(alarmClockTab, cv, whereClause, whereArgs);
		db.close();
	}



	public int getCountsByAlarmClockTag(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// id is an int, so concatenating it adds only digits and a sign to the SQL; the result is
		// update_counts_alarm of the first matching alarm row, or 0 when none match.
		String sql = "select "+updateCountsForAlarmClock+" from "+ alarmClockTab+ " where "+alarmClock_id+" = " +id +";";
		showLog("根据tag查询更新次数count,查询语句 ："+sql);

		Cursor cur = db.rawQuery(sql, null);

		int count = 0;
		if (cur.moveToFirst()) {
			count = cur.getInt(0);
		}

		cur.close();
		db.close();
		return count;
	}



	public int getAlarmClockCounts() {

		SQLiteDatabase db = this.getReadableDatabase();

		// Self-comparison counts alarm rows whose alarm_clock_id is not NULL.
		String sql="select * from "+alarmClockTab+" where "+alarmClock_id+" = "+alarmClock_id;

		Cursor cursor = db.rawQuery(sql, null);

		int count = cursor.getCount();
		cursor.close();
		// The database is left open after counting.
		return count;
	}



	public Cursor selectAlarmClockTab() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Returns all alarm columns in ascending realid order; the caller owns and must close the
		// cursor.
		Cursor cursor = db.query(alarmClockTab, null, null, null, null, null,
				realID + " ASC");
		return cursor;
	}



	public int[] getAlarmClockId() {

		SQLiteDatabase db = this.getReadableDatabase();

		// Same self-comparison filter as getAlarmClockCounts, so the array length equals that
		// count and holds the ids in cursor order.
		String sql="select * from "+alarmClockTab+" where "+alarmClock_id+" = "+alarmClock_id;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		if (isDBG) {
			
			Log.e(TAG, "getAlarmClockId(), count = "+count);
		}
		int[] alarmClockId = new int[count];

		if (cursor.moveToFirst()) {

			alarmClockId[0]=cursor.getInt(cursor.getColumnIndex(alarmClock_id));
			if (isDBG) {
				
				Log.e(TAG, "getAlarmClockId(),alarmClockId[0]  == "+alarmClockId[0]);
			}
			int index =1;
			while (cursor.moveToNext()) {

				alarmClockId[index] =cursor.getInt(cursor.getColumnIndex(alarmClock_id));
				index++;
			}
		}
		cursor.close();
		db.close();
		return alarmClockId;
	}



	/**
	 * Same query and loop as getRealID on the alarm table; realIdLast is read but not returned.
	 */
	public int[] getAlarmRealID() {
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+alarmClockTab+" where "+realID+" = "+realID;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		int[] realId = new int[count];
		int realIdLast = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			realId[0]=cursor.getInt(cursor.getColumnIndex(realID));

			int index =1;
			while (cursor.moveToNext()) {

				realId[index] =cursor.getInt(cursor.getColumnIndex(realID));
				index++;
			}
			if (cursor.moveToLast()) {

				realIdLast = cursor.getInt(cursor.getColumnIndex(realID));
			}
		}
		cursor.close();
		db.close();

		return realId;
	}


	/*
	 *  SmartSleep
	 *  根据 sleepTag 获取数据更新次数
	 */
	public int  getCountsBySleepTag(String flag) {

		// Used by updateDataByTag to decide between insert and update; returns update_counts_sleep
		// of the first sleep row whose sleep_tag equals flag, or 0 when none match.
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "select "+updateCountsForSleep+" from "+ sleepStatus+ " where "+sleepTag+" = ?;";
		showLog("根据tag查询更新次数count,查询语句 ："+sql);

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(flag) });
		int count = 0;
		if (cur.moveToFirst()) {
			count = cur.getInt(0);
		}
		cur.close();
		db.close();
		if (isDBG) 
			Log.e(TAG, "update for sleep , count == "+ count);
		return count;
	}


	//                                           Record   


	public int[] getSportRecordId(String bleTag) {
		SQLiteDatabase db = this.getReadableDatabase();

		String sql="select * from "+record+" where "+UserTag+" = ?;";

		// The array is first sized from the static recordCount left by an earlier call, then
		// resized once this query's own count is known; recordCount is overwritten with this
		// result's row count.
		int[] sportRecordIds = new int[recordCount];
		try {
			Cursor	cursor = db.rawQuery(sql, new String[] { String.valueOf(bleTag) });
			if(cursor.isClosed()){
				return sportRecordIds;
			}

			// Shared across calls and instances, so this new value also sets the first array size
			// of the next call.
			recordCount = cursor.getCount();
			sportRecordIds = new int[recordCount];
			if (isDBG) {
				
				Log.i(TAG, "dataUpdateCount == "+dataUpdateCount);
			}
			if (recordCount>0){
				if (cursor.moveToFirst()) {

					int index = cursor.getInt(0);
					// Values are read by column name, so the array holds sport_record_id for each
					// matching Record row in cursor order.
					sportRecordIds[0] =cursor.getInt(cursor.getColumnIndex(sportRecordId));
					index=1;
					while (cursor.moveToNext()) {

						sportRecordIds[index]=cursor.getInt(cursor.getColumnIndex(sportRecordId));
						if (isDBG) {
							
							Log.i(TAG, "sportRecordIds[" +index+ "] == "+sportRecordIds[index] );
						}
						index++;

					}
				}
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
		}

		return	sportRecordIds;
	}



	/*
	 * 查询 某种类型运动的总消耗时间
	 * param type  表示运动类型
	 * param tag  与 oneTimeOrOneDay 字段比较
	 */
	public int[] getEndTime(int type,int tag) {

		// Builds one aggregate query: type 0 gives "select sum(stop_time+walk_time+run_time),
		// one_Time_Or_One_Day from Record where one_Time_Or_One_Day = ?".
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("select sum(");

		switch (type) {
		case 0:
			sb.append(stop_time).append("+").append(walk_time).append("+").append(run_time);

			break;
		case 1:
			sb.append(stop_time);

			break;

		case 2:
			sb.append(walk_time);

			break;

		case 3:
			sb.append(run_time);

			break;
		}
		sb.append("), ").append(oneTimeOrOneDay).append(" from ").append(record)
				.append(" where ").append(oneTimeOrOneDay).append(" = ?");

		String sql = sb.toString();

		showLog("查询某时间段内,某种类型运动的总消耗时间,查询语句 ："+sql);

		Cursor cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(tag) });
		// An aggregate without GROUP BY always returns exactly one row, so recordCount becomes 1,
		// time has length 1 and the while loop below never runs.
		recordCount = cursor.getCount();
		int[] time = new int[recordCount];
		if(cursor.moveToFirst()){

			// oneTimeOrOneDay is selected beside the sum and filtered to tag, so getColumnIndex
			// here locates it.
			oneTimeOrOneDayTag =cursor.getInt(cursor.getColumnIndex(oneTimeOrOneDay));
			if (tag==oneTimeOrOneDayTag) {

				// Column 0 is the sum itself; a NULL sum also reads as 0.
				time[0]=cursor.getInt(0);
				int index=1;
				while (cursor.moveToNext()) {

					oneTimeOrOneDayTag =cursor.getInt(cursor.getColumnIndex(oneTimeOrOneDay));
					if (tag==oneTimeOrOneDayTag) {

						time[index]=cursor.getInt(index);

						index++;
					}
				}
			}
			cursor.close();
			db.close();

		}else {
			cursor.close();
			db.close();
		}

		return time;
	}
	
	public int selectTotalDistance() {
		// Zero start and end fail the range check, so every wrapper here sums over the whole
		// Record table; the third argument picks 0 total, 1 stop, 2 walk, 3 run.
		return selectTotalDistanceByTimeAndType(0,0, 0);
	}
	
	

	
	public int selectTotalStopDistance() {

		return selectTotalDistanceByTimeAndType(0,0, 1);
	}


	public int selectTotalWalkDistance() {
		return selectTotalDistanceByTimeAndType(0,0, 2);
	}


	public int selectTotalRunDistance() {

		return selectTotalDistanceByTimeAndType(0,0, 3);
	}
	
	public int  selectTotalCalories() {
		
		// Total calories over all Record rows, via type 0 with no time range.
		return selectTotalCaloriesByTimeAndType(0,0, 0);
	}


	public int  selectTotalStopCalories() {

		return selectTotalCaloriesByTimeAndType(0,0, 1);
	}


	public int  selectTotalWalkCalories() {

		return selectTotalCaloriesByTimeAndType(0,0, 2);
	}
	
	public int selectTotalTime() {
		
		// Sum of stop, walk and run time over all Record rows.
		return selectTotalTimeByTimeAndType(0, 0,0);
	}
	
	

	public int  selectTotalRunCalories() {
	
		return selectTotalCaloriesByTimeAndType(0,0, 3);
	}

	/*
	 * 查询 某个时间段内,某个类型的运动距离
	 */
	public int selectTotalDistanceByTimeAndType(long startTime, long endTime, int type) {

		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("select sum(");

		switch (type) {
		case 0:
			sb.append(distanceTotal);
			break;
		case 1:
			sb.append(stop_distance);

			break;

		case 2:
			sb.append(walk_distance);

			break;

		case 3:
			sb.append(run_distance);

			break;
		}
		sb.append(") from ").append(record);
 
		// The range is applied only when both bounds are positive and end exceeds start: 1000 and
		// 2000 add "where sport_start_date >= 1000 and sport_start_date < 2000", while 2000 and
		// 1000 sum the whole table.
		if(startTime>0&&endTime>0&&endTime>startTime){
			sb.append(" where "+sportStartDate+" >= "+startTime+" and "+sportStartDate+" < "+endTime);
		}
		String sql = sb.toString();

		showLog("查询某时间段内,某种类型的运动距离,查询语句 ："+sql);

		Cursor cur = db.rawQuery(sql, null);

		int total = 0;
		if (cur.moveToFirst()) {
			// sum over no rows is NULL, which getInt reads as 0, so an empty range returns 0.
			total = cur.getInt(0);
			// The result's only column is named after the sum expression, so this lookup yields
			// -1; the value is used only for logging.
			int distance=cur.getColumnIndex(distanceTotal);
			if (isDBG) {
				
				Log.e(TAG, "selectTotalDistanceByTimeAndType(), d == "+total);
			}
			if (isDBG) 
				Log.e(TAG, "selectTotalDistanceByTimeAndType(), distances == "+distance);

		}
		cur.close();
		db.close();

		return total;
	}

	/*
	 * 查询 某个时间段内,运动消耗的热量
	 * 参数类型 ： 0: 总消耗热量    1：静止中消耗热量  2：行走中消耗热量  3：跑步中消耗热量
	 */
	public int selectTotalCaloriesByTimeAndType(long startTime,long endTime,int type) {

		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("select sum(");

		switch (type) {
		case 0:
			sb.append(caloriesTotal);

			break;

		case 1:

			sb.append(stop_calories);

			break;

		case 2:

			sb.append(walk_calories);

			break;

		case 3:

			sb.append(run_calories);

			break;

		}
		sb.append(") from ").append(record);

		// Same range rule as selectTotalDistanceByTimeAndType, with inclusive start and exclusive
		// end.
		if(startTime>0&&endTime>0&&endTime>startTime){
			sb.append(" where "+sportStartDate+" >= "+startTime+" and "+sportStartDate+" < "+endTime);

		}
		String sql = sb.toString();

		showLog("查询某时间段内,某种类型消耗的热量值,查询语句 ："+sql);

		Cursor cur = db.rawQuery(sql, null);
		int total = 0;
		if (cur.moveToFirst()) {
			total = cur.getInt(0);

		}
		cur.close();
		db.close();

		return total;
	}


	/*
	 * 某个时间段内,某种运动类型消耗的总时间
	 * 运动的总共时间：静止时间＋行走时间＋跑步时间
	 */
	public int selectTotalTimeByTimeAndType(long startTime_,long endTime, int type) {

		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();


		sb.append("select sum(");
		switch (type) {

		case 0:
			// In type 0 a row with any NULL time makes its whole sum term NULL, which sum skips:
			// stop 10, walk NULL, run 5 adds nothing.
			sb.append(stop_time).append("+").append(walk_time).append("+").append(run_time);

			break;

		case 1:
			sb.append(stop_time);

			break;

		case 2:
			sb.append(walk_time);

			break;

		case 3:
			sb.append(run_time);

			break;

		}
		sb.append(") from ").append(record);

		// Same range rule as the distance query; otherwise the time of every Record row is summed.
		if(startTime_>0&&endTime>0&&endTime>startTime_){
			
			sb.append(" where "+sportStartDate+" >= "+startTime_+" and "+sportStartDate+" < "+endTime);

		}

		String sql = sb.toString();

		showLog("查询某时间段内,某种类型运动的总消耗时间,查询语句 ："+sql);


		Cursor cur = db.rawQuery(sb.toString(), null);


		int time = 0;

		if (cur.moveToFirst()) {
			time = cur.getInt(0);
		}
		cur.close();
		db.close();

		return time;
	}





	/**
	 * Debug logging at info level, written only while isDBG is true.
	 */
	private void showLog(String log) {
		if (isDBG)
			Log.i(TAG, log);
	}

}
