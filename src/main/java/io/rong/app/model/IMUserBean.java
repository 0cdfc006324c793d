/*
 * One IM user. The full constructor takes its values in the USER_INFOS column order that
 * UserInfosDao reads, and the empty constructor serves deserialization.
 */
package io.rong.app.model;

// Entity of the IM friend table (greenDAO); also filled by Gson from the IM user replies.
public class IMUserBean {
	/**
	 * Null until the row is inserted; the DAO then writes the row id here.
	 */
	private Long id;
	private String imName, nickname, icon, status, titleName, fromName;
	/**
	 * Primitive, so a user with no distance in a reply reads as 0.
	 */
	private int distance;
	public IMUserBean() {
	}
	public IMUserBean(Long id, String imName, String nickname, String icon, String status, String titleName, String fromName, int distance) {
		this.id = id;
		this.imName = imName;
		this.nickname = nickname;
		this.icon = icon;
		this.status = status;
		this.titleName = titleName;
		this.fromName = fromName;
		this.distance = distance;
	}
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getImName() { return imName; }
	public void setImName(String imName) { this.imName = imName; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	/**
	 * titleName, fromName and distance have getters only, so they are set only through the full
	 * constructor or deserialization.
	 */
	public String getTitleName() { return titleName; }
	public String getFromName() { return fromName; }
	public int getDistance() { return distance; }
}
