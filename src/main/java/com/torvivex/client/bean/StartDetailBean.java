package com.torvivex.client.bean;

public class StartDetailBean {
	private String zongHe, aiQing, gongZuo, liCai, jianKang, shangTan, shuZi, yanSe, suPei, lotConts, dayOfInfo;
	public String getZongHe() { return zongHe; }
	public String getAiQing() { return aiQing; }
	public String getGongZuo() { return gongZuo; }
	public String getLiCai() { return liCai; }
	public String getJianKang() { return jianKang; }
	public String getShangTan() { return shangTan; }
	public String getShuZi() { return shuZi; }
	public String getYanSe() { return yanSe; }
	public String getSuPei() { return suPei; }
	public String getLotConts() { return lotConts; }
	public String getDayOfInfo() { return dayOfInfo; }
}
