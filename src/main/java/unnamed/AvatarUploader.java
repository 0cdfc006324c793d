/*
 * Uploads a local image file as an avatar by sending it as a multipart POST to a fixed page under
 * the API base URL. The constructor fixes both the target address and the file path. uploadAvatar
 * builds the request body and hands it to postRequest, which runs it through xUtils HttpUtils. The
 * outcome is only written to the debug log, so a caller learns nothing about success or failure.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URL;

public class AvatarUploader
{
    private Context context;
    private URL     avatarUrl  = null ;
    private String  uploadUrl = null ;
    private Bitmap  avatar;
    private String avatarPath; 

    public AvatarUploader(Context context,Bitmap avatar)
    {
        this.context = context;
        this.avatar = avatar;
        // The query string is fixed, so every instance targets the same endpoint under whatever
        // base URL ApiPaths returns at construction time.
        uploadUrl = ApiPaths.getBaseUrl() + "home.php?mod=spacecp&ac=avatar&ref";
        avatarPath = PathUtil.buildPath("/pic/image", "flisme.png");
    }
    
    public void uploadAvatar()
    {   
        RequestParams params = new RequestParams();
        // The file is attached as it is, under the part name file, so it must already exist at
        // avatarPath when this runs.
        params.addBodyParameter( "file", new File(avatarPath));
        postRequest(params,uploadUrl);
    }
    
    private void postRequest(final RequestParams params,final String url)
    {
        HttpUtils httpUtils = new HttpUtils();
        // Each callback only logs. onLoading prints current/total byte counts and uses isUploading
        // to label which direction of the exchange the counts belong to.
        httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrl, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                UiUtils.logDebug("xjb----start");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
                if (isUploading)
                {
                    UiUtils.logDebug("xjb----upload: " + current + "/" + total);
                }
                else
                {
                    UiUtils.logDebug("xjb----reply: " + current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                UiUtils.logDebug("xjb----reply: " + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                UiUtils.logDebug("xjb----" + error.getExceptionCode() + ":" + msg);
            }
        });
    }

}
