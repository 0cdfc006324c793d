/*
 * Holds one activity record as strings, plus a nested FieldBean of contact fields. Values go in
 * through setters, but only some come back out through getters: cost, applynumber, expiration,
 * gender, number, place and the two start times.
 */
package com.torvivex.client.bean;

public class ActBean {
	/**
	 * All fourteen values are strings, so cost, credit and the start times must be parsed by the
	 * caller. Each stays null until its setter runs.
	 */
	private String aid, applynumber, class_type, cost, credit, expiration, gender, number, place, starttimefrom, starttimeto, tid, title, uid;
	/**
	 * Stored by reference exactly as passed to setUfield, so later changes to that FieldBean show
	 * here.
	 */
	private FieldBean ufield;
	public void setAid(String aid) { this.aid = aid; }
	public String getApplynumber() { return applynumber; }
	public void setApplynumber(String applynumber) { this.applynumber = applynumber; }
	public void setClass_type(String class_type) { this.class_type = class_type; }
	public String getCost() { return cost; }
	public void setCost(String cost) { this.cost = cost; }
	public void setCredit(String credit) { this.credit = credit; }
	public String getExpiration() { return expiration; }
	public void setExpiration(String expiration) { this.expiration = expiration; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getPlace() { return place; }
	public void setPlace(String place) { this.place = place; }
	public String getStarttimefrom() { return starttimefrom; }
	public void setStarttimefrom(String starttimefrom) { this.starttimefrom = starttimefrom; }
	public String getStarttimeto() { return starttimeto; }
	public void setStarttimeto(String starttimeto) { this.starttimeto = starttimeto; }
	public void setTid(String tid) { this.tid = tid; }
	public void setTitle(String title) { this.title = title; }
	public void setUfield(FieldBean ufield) { this.ufield = ufield; }
	public void setUid(String uid) { this.uid = uid; }
}
