/*
 * Holds one trade record per instance (user tag, title, content, date, trade tag, status, amount,
 * type, order id, data tag), with getters and setters over those fields. It also declares many
 * public static counters for walking, running, resting and sleep data, plus sync and timing
 * values. The static fields are shared by every Record in the process, and some instance-style
 * accessors (id, dataRecordTag, updateDataCount) read and write those shared statics rather than
 * per-object state.
 */
package com.android.shuashua.app.db;

public class Record {
	private static String TAG = "Record";

	/**
	 * Per-record fields start as empty strings, so a getter returns null only if a setter was
	 * given null.
	 */
	private String userTag = "";
	private String title = "";
	private String content = "";
	private String date = "";
	private String messageTag = "";
	private String tradeStatus = "";
	private String tradeAmount = "";
	private String tradeType = "";
	private String spOrderId = "";
	/**
	 * dataTag is the one instance field whose default is not empty; a new Record reports "1" until
	 * setDataTag is called.
	 */
	private String dataTag = "1";

	/**
	 * Everything from here down is static: a value written through any Record, or directly through
	 * the class, is seen by all Records at once.
	 */
	public static int id;
	public static int walk_time;// 走的时间,分钟为单位
	public static int walk_steps;// 走的步数
	public static int walk_distance;// 走的距离
	public static int walk_calories;// 走热量

	public static int stop_time;// 静止的时间，分钟为单位
	public static int stop_step;// 静止的步数
	public static int stop_distance;// 静止的距离
	public static int stop_calories;// 静止的热量

	public static int run_time;// 跑的时间，分钟为单位
	public static int run_step;// 跑的步数
	public static int run_distance;// 跑的距离
	public static int run_calories;// 跑热量
	
	public static int sleepTotalTime = 0; // 睡眠总时长
	public static int lightSleepTime = 0; // 浅睡时长
	public static int sleepSoundlyTime = 0; //熟睡时长

	public static int tag;// 数据库有无本地的TAG
	public static int sportFlag = 0;// 开始计步的tag标志
	public static long startTimeMinutes;// 开始时间
	public static long endTime;// 结束时间
	public static int sleepEndDate;// 睡眠结束时间
	public static int sleepEndMinutes;// 睡眠结束分钟
	public static int sleepStartDate;// 睡眠开始时间
	public static int sleepStartMinutes;// 睡眠开始分钟
	public static int updateDataCount; // 更新历史数据的次数
	public static int updateCounts;
	public static int updateCountsForSleep = 0;
	public static int totalDistance; // 运动总距离
	public static int totalSteps; // 运动总步数
	public static int totalCalories; // 运动总热量
	public static double aver_speed; // 平均速度
	public static long startDate = 0;// 运动开始时间
	public static long sportStartTime;// 运动开始时间戳
	public static int sleepStatusId;// 睡眠状态

	/**
	 * Unlike the instance strings, this static String has no initializer, so getDataRecordTag
	 * returns null until setDataRecordTag runs.
	 */
	public static String dataRecordTag;

	public static int turnOverCounts = 0; // 翻身次数

	public int getId() {
		return id;
	}

	/**
	 * Writes the shared static id, so calling setId(5) on one record makes getId() return 5 on
	 * every other record too.
	 */
	public void setId(int id) {
		Record.id = id;
	}

	public String getDataRecordTag() {
		return dataRecordTag;
	}

	public void setDataRecordTag(String dataRecordTag) {
		Record.dataRecordTag = dataRecordTag;
	}

	public int getUpdateDataCount() {
		return updateDataCount;
	}

	public void setUpdateDataCount(int updateDataCount) {
		Record.updateDataCount = updateDataCount;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	/**
	 * The title field is exposed under the trade name: setTradeTitle writes it and getTradeTitle
	 * reads it back.
	 */
	public void setTradeTitle(String rspDesc) {
		this.title = rspDesc;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	/**
	 * The trade tag is kept in messageTag; getTradeTag returns that same field.
	 */
	public void setTradeTag(String tradeTag) {
		this.messageTag = tradeTag;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getUserTag() {
		return userTag;
	}

	public String getTradeTitle() {
		return title;
	}

	public String getTradeTag() {
		return messageTag;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public String getTradeAmount() {
		return tradeAmount;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getSpOrderId() {
		return spOrderId;
	}

	public void setSpOrderId(String spOrderId) {
		this.spOrderId = spOrderId;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public String getDataTag() {
		return dataTag;
	}
}
