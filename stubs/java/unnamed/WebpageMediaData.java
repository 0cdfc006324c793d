// Stand-in for the WeChat open SDK's web page object, under the name the code uses (not served).
package unnamed;

public class WebpageMediaData {
	public String url;
}
