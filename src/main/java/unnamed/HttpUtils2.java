/*
 * Provides one shared Apache HttpClient and helpers that build GET requests, send multipart
 * uploads and form POSTs, read response bodies as UTF-8 text, and choose an HTTP proxy from the
 * device's network state. getHttpClient creates the static client on its first call. On every call
 * it resets the client's default proxy from getProxyHost, so the proxy tracks the current network.
 * uploadFile goes through executeRequest, which keeps only 200 or 206 responses. postForm and
 * postWithRetry call execute directly and check the status themselves. The request helpers release
 * response entities in finally blocks or on failure, so pooled connections go back to the manager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils2 {
    /**
     * Created once by getHttpClient and then reused by every caller; being public and static, its
     * connection pool and proxy parameter are shared by all threads.
     */
    public static DefaultHttpClient httpClient = null;
    public static HttpClient getHttpClient(Context mContext){


        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();

            // A request waits at most 3000 ms for a free pooled connection. With 10 connections in
            // total and 10 per route, a single host can take the whole pool.
            ConnManagerParams.setTimeout(params, 3000L);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
            ConnManagerParams.setMaxTotalConnections(params, 10);

            HttpConnectionParams.setStaleCheckingEnabled(params, true);
            // Reads give up after 18000 ms without data and connects give up after 16000 ms; both
            // values are milliseconds.
            HttpConnectionParams.setSoTimeout(params, 18000);
            HttpConnectionParams.setConnectionTimeout(params, 16000);
            HttpConnectionParams.setTcpNoDelay(params, true);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // The Expect: 100-continue handshake is on by default here; postForm turns it off per
            // request.
            HttpProtocolParams.setUseExpectContinue(params, true);

            SchemeRegistry schreg = new SchemeRegistry();
            // Only the http scheme on port 80 is registered, so a request using any other scheme
            // finds no registered scheme.
            schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            // The thread-safe manager lets this single client serve requests from several threads
            // at once.
            ClientConnectionManager conman = new ThreadSafeClientConnManager(
                    params, schreg);
            httpClient = new DefaultHttpClient(conman, params);

            // Every connection is kept alive for 30 s, whatever Keep-Alive header the response
            // carries.
            httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {

                @Override
                public long getKeepAliveDuration(HttpResponse response,
                                                 HttpContext context) {
                    return 30 * 1000;
                }
            });
        }
        // This runs on every call, not only when the client is created, so a switch between Wi-Fi
        // and mobile changes the proxy for the next request. A null host leaves no default proxy,
        // and connections then go direct.
        HttpHost httpHost = getProxyHost(mContext);
        httpClient.getParams().setParameter(
                ConnRoutePNames.DEFAULT_PROXY, httpHost);
        return httpClient;
    }


    /**
     * Returns a GET carrying the app's Referer and User-Agent, or null if building the request or
     * looking up either header throws, so callers must check for null.
     */
    public static HttpGet buildGetRequest(String url,Context context) {
        HttpGet get = null;

        try {
            String urlUtf = new String(url.getBytes("utf-8"));
            get = new HttpGet(urlUtf);
            get.setHeader("Referer", AppPrefs.getRequestReferer(context));
            get.setHeader("User-Agent", NetworkChecker.getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
            get = null;

        }
        return get;
    }
    /**
     * Returns the response only for status 200 or 206. Any other status is consumed to free its
     * connection and reported as null, as are null arguments and any exception, so a null result
     * cannot tell a bad status from a network failure.
     */
    public static HttpResponse executeRequest(HttpClient client,
                                              HttpUriRequest req) {
        HttpResponse response = null;
        try {
            if (client == null || req == null) {
                return null;
            }
            // Replaces any User-Agent set earlier, including the one buildGetRequest adds.
            req.setHeader("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.3 (KHTML, like Gecko) Chrome/6.0.472.63 Safari/534.3");
            response = client.execute(req);
            if (response != null) {

                int statu = response.getStatusLine().getStatusCode();
                // 206 is Partial Content, so ranged responses also count as success.
                if (statu == 206 || statu == 200) {
                    return response;
                } else {
                    System.out.print(statu);
                    // Consuming the body returns the connection to the pool. Otherwise the pool of
                    // 10 fills up and later requests wait out the 3000 ms timeout.
                    consumeResponse(response);
                    return null;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drains the entity so its connection returns to the pool. Any exception, including one from a
     * response with no entity, is printed and swallowed.
     */
    public static void consumeResponse(HttpResponse response) {
        try {
            if (response != null) {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void consumeEntity(HttpEntity entity) {
        try {
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Aborting drops the underlying connection instead of returning it for reuse, which suits a
     * request that failed part way through.
     */
    public static void abortRequest(HttpUriRequest req) {
        try {
            if (req != null) {
                req.abort();
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole body as UTF-8 in 8192-char chunks, ignoring any charset or gzip encoding the
     * response declares. The reader is closed even when a read throws, and the exception still
     * propagates to the caller.
     */
    public static String readEntityAsString(HttpEntity entity) throws Exception {
        StringBuilder result = new StringBuilder();
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(entity.getContent(), HTTP.UTF_8);
            char[] buffer = new char[8192];
            int len = 0;
            while ((len = isr.read(buffer)) != -1) {
                result.append(buffer, 0, len);
            }
        } finally {
            FileUtil2.closeQuietly(isr);
        }
        return result.toString();
    }


    /**
     * Posts the file as a multipart form with the current uid, the file under "log" and its file
     * name under "logName", then returns the body text. Returns null when the status is not 200 or
     * 206 or when anything throws.
     */
    public static String uploadFile(Context context, String postURL, String filePath) {
        String res = null;
        HttpPost httpPost = null;
        HttpEntity entity = null;

        try {
            HttpClient httpClient = getHttpClient(context);
            httpPost = new HttpPost(postURL);

            ContentBody fileBody = new FileBody(new File(filePath));
            StringBody fileName = new StringBody(fileBody.getFilename());

            StringBody uid = new StringBody(ApiPaths.getUid());
            MultipartEntity multiEntity = new MultipartEntity();
            // 按照表单要求，添加相应参数
            multiEntity.addPart("uid", uid);
            multiEntity.addPart("log", fileBody);
            multiEntity.addPart("logName", fileName);
            httpPost.setEntity(multiEntity);

            // executeRequest has already consumed a rejected response, so nothing is left to
            // release; the finally block still runs with entity null.
            HttpResponse response = executeRequest(httpClient, httpPost);
            if (response == null) {
                return null;
            }
            entity = response.getEntity();
            res = readEntityAsString(entity);
        } catch (Exception e) {
            // On failure the request is aborted, so a half-read connection is discarded rather
            // than pooled.
            abortRequest(httpPost);
            e.printStackTrace();
        } finally {
            // Runs on every path, success included, releasing the connection after the body has
            // been read.
            consumeEntity(entity);
            System.gc();
        }
        return res;
    }
    /**
     * Posts para as a URL-encoded UTF-8 form and returns the body text. Returns null when the URL
     * is empty, the status is not 200 or 206, or anything throws. The request asks for gzip, so
     * the body may arrive compressed.
     */
    public static String postForm(Context context,String requestUrl, HashMap<String, ?> para){
        LogUtil.logDebug("NetClient","postData=>"+requestUrl);
        String res=null;
        if(!TextUtils.isEmpty(requestUrl)){
            HttpPost httpPost=null;
            HttpEntity entity=null;
            GZIPInputStream in=null;
            InputStreamReader isr=null;
            try {
                HttpClient httpClient = getHttpClient(context);
                String urlUtf = new String(requestUrl.getBytes("utf-8"));
                httpPost=new HttpPost(urlUtf);
                httpPost.addHeader("Accept-Encoding", "gzip");
                httpPost.addHeader("User-Agent", NetworkChecker.getUserAgent());
                // Turns off the Expect: 100-continue handshake that getHttpClient enables, so
                // headers and body go out together without waiting for an interim reply.
                httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                // With a null map the POST is sent without a body.
                if(para!=null){
                    List <NameValuePair> params = new ArrayList<NameValuePair>();
                    params=NetworkChecker.toNameValuePairs(para);
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                }
                HttpResponse response=httpClient.execute(httpPost);
                if(response==null)return res;
                int statu = response.getStatusLine().getStatusCode();
                if (statu == 206 || statu == 200){
                   entity = response.getEntity();
                    boolean compressed = false;
                    Header contentEncoding = entity.getContentEncoding();
                    if (contentEncoding != null) {
                        HeaderElement[] codecs = contentEncoding.getElements();
                        // Content-Encoding may list several codings, for example "gzip, identity".
                        // Any element named gzip, in any letter case, switches on decompression.
                        for (HeaderElement codec : codecs) {
                            if (codec.getName().equalsIgnoreCase("gzip")) {
                                compressed = true;
                                break;
                            }
                        }
                    }
                    // The gzip stream must wrap the raw content before the UTF-8 reader, because
                    // the charset applies to the decompressed bytes.
                    if (compressed){
                        in = new GZIPInputStream(entity.getContent());
                        isr = new InputStreamReader(in, HTTP.UTF_8);
                    }else {
                        isr = new InputStreamReader(entity.getContent(), HTTP.UTF_8);
                    }
                    StringBuilder result=new StringBuilder();
                    char[] buffer = new char[8192];
                    int len = 0;
                    while ((len = isr.read(buffer)) != -1) {
                        result.append(buffer, 0, len);
                    }
                    res=result.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                // Aborting runs on every path, success included, so this connection is discarded
                // instead of kept alive. The body has already been read in full by then.
                if (httpPost != null) httpPost.abort();
                consumeEntity(entity);
                FileUtil2.closeQuietly(isr);
                FileUtil2.closeQuietly(in);
                System.gc();
            }

        }
        return res;
    }

    /**
     * Returns false when there is no active network, and true only when the active network is
     * Wi-Fi.
     */
    private static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // EVDO rev.A gets no proxy; CDMA and EVDO rev.0 fall back to the carrier WAP gateways
    public static HttpHost getProxyHost(Context context) {

        // A system proxy with both host and port set wins over everything except EVDO rev.A. Wi-Fi
        // comes next and means a direct connection. Any other network type without a system proxy
        // also gets null. For example, on Wi-Fi with no system proxy the host is null,
        // isWifiActive is true, and the result stays null.
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getNetworkType();

        HttpHost host = null;
        if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            return null;
        }
        String proxyHost = Proxy.getDefaultHost();
        int prot = Proxy.getDefaultPort();
        // getDefaultPort reports -1 when no proxy is configured, so both the host and the port
        // must be present.
        if (proxyHost != null && prot != -1) {
            host = new HttpHost(proxyHost, prot);
        } else if (isWifiActive(context)) {
            host = null;
        } else if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
            host = new HttpHost("10.0.0.172", 80);
        } else if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            host = new HttpHost("10.0.0.200", 80);
        }

        return host;
    }

    /**
     * Applies the same decision order as getProxyHost but returns a java.net.Proxy for java.net
     * connections, where null means connect directly. Any change to one method's rules should be
     * made in the other too.
     */
    public static java.net.Proxy getProxy(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getNetworkType();

        java.net.Proxy httpHost=null;
        if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            return null;
        }
        String proxyHost = Proxy.getDefaultHost();
        int prot = Proxy.getDefaultPort();
        if (proxyHost != null && prot != -1) {
            httpHost = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(proxyHost,prot));
        } else if (isWifiActive(context)) {
            httpHost = null;
        } else if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
            httpHost = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172",80));
        } else if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            httpHost = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress("10.0.0.200",80));
        }
        return httpHost;
    }


    /**
     * Sends bean as a UTF-8 form up to five times and stops at the first 200. After each other
     * status the response is consumed and the thread sleeps 200 ms, so five failures block for at
     * least about 1 s plus request time. Unlike postForm, only 200 counts as success and gzip is
     * not requested. Returns null after five failures or any exception, whose message is logged.
     */
    public static String postWithRetry(Context context, String requestUrl, Object bean) {
        try {
            HttpClient httpClient = getHttpClient(context);
            HttpPost httpPost = new HttpPost(new String(requestUrl.getBytes("utf-8")));
            List<NameValuePair> params = NetworkChecker.toNameValuePairs(bean);
            // The form is encoded as UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse response = null;
            int stateCode = -1;
            for (int i = 0; i < 5; i++) {
                // The same HttpPost is sent again on each attempt; this works because a
                // UrlEncodedFormEntity can be written more than once.
                response = httpClient.execute(httpPost);
                stateCode = response.getStatusLine().getStatusCode();
                if (stateCode == 200) {
                    break;
                } else {
                    consumeResponse(response);
                    Thread.sleep(200);
                }

            }
            // stateCode holds the last attempt's status, so on success response is the one that
            // returned 200.
            if (stateCode == 200) {
                // The raw body bytes are decoded as UTF-8, whatever charset the response declares.
                byte[] raw = EntityUtils.toByteArray(response.getEntity());
                String data = new String(raw, "utf-8");
                LogUtil.logDebug("postData->result=", data);
                return data;
            }

        } catch (Exception e) {
            LogUtil.logError("postData->e", e.getMessage());
        }
        return null;
    }
}
