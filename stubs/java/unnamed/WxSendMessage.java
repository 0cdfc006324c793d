// Stand-in for the WeChat open SDK's send-message request, under the name the code uses (not served).
package unnamed;

public class WxSendMessage {
	public static class WxSendRequestData {
		public String transaction;
		public WxMessage message;
		public int scene;
	}
}
