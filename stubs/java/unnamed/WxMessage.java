// Stand-in for the WeChat open SDK's media message, under the name the code uses (not served).
package unnamed;

public class WxMessage {
	public WebpageMediaData media;
	public String title, description;
	public byte[] thumbData;

	public WxMessage(WebpageMediaData media) {
		this.media = media;
	}
}
