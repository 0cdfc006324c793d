/*
 * The Gson target for an IM user service reply: a code, a message and the list of users in result,
 * with getters only.
 */
package io.rong.app.model;

import java.util.List;

public class Friends {
	private String code, message;
	private List<IMUserBean> result;
	public String getCode() { return code; }
	public String getMessage() { return message; }
	public List<IMUserBean> getResult() { return result; }
}
