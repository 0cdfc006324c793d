/*
 * Record of sixteen string fields, each filled through its own setter. The class has no getters,
 * so none of the values can be read back through its own methods.
 */
package com.torvivex.client.bean;

public class MrcsBean {
	/**
	 * Counters and amounts such as days, mdays, allday, money, level and fen are strings, as are
	 * time and timestamp. No numeric check happens when they are set.
	 */
	private String id, uid, username, days, mdays, time, qdxq, todaysay, lastreward, todaysignin, level, allday, money, timestamp, day, fen;
	public void setId(String id) { this.id = id; }
	public void setUid(String uid) { this.uid = uid; }
	public void setUsername(String username) { this.username = username; }
	public void setDays(String days) { this.days = days; }
	public void setMdays(String mdays) { this.mdays = mdays; }
	public void setTime(String time) { this.time = time; }
	public void setQdxq(String qdxq) { this.qdxq = qdxq; }
	public void setTodaysay(String todaysay) { this.todaysay = todaysay; }
	public void setLastreward(String lastreward) { this.lastreward = lastreward; }
	public void setTodaysignin(String todaysignin) { this.todaysignin = todaysignin; }
	public void setLevel(String level) { this.level = level; }
	public void setAllday(String allday) { this.allday = allday; }
	public void setMoney(String money) { this.money = money; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public void setDay(String day) { this.day = day; }
	public void setFen(String fen) { this.fen = fen; }
}
