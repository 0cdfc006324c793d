/*
 * Prepares a list of pictures for upload and sends them in resumable chunks over
 * HttpURLConnection, reporting each step to an UploadListener. The constructor builds the upload
 * URL from ApiPaths and ensures the upload folder exists. It then calls prepareThumbnails, which
 * writes a scaled JPEG copy of each picture and records its path on the item. uploadAllPics walks
 * the items, giving uploadPic up to five attempts each. uploadPic sends one connection per chunk
 * and saves the byte offset by file name in AppPrefs, so a later attempt resumes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.bean.UploadPicResponseDataBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PicUploader
{
    private Context              context ;
    /**
     * Public and edited in place: thumb path, upload path, status, progress and image URL are all
     * written onto these items.
     */
    public List<AddPicItemBean> picItems            = null ;
    private URL                 uploadUrl          = null ;
    /**
     * Holds the latest chunk connection from uploadPic, so uploadAllPics can disconnect it in its
     * finally block.
     */
    private HttpURLConnection   connection         = null ;
    private String              uploadUrlString    = null ;
    private UploadListener      listener;

    public PicUploader(Context context, List<AddPicItemBean> pics,
            UploadListener listener)
    {
        this.context = context;
        this.picItems = pics;
        this.listener = listener;
        uploadUrlString = ApiPaths.getBaseUrl() + "picUpload?uid="
                + ApiPaths.getUid() + "&aid=" + ApiPaths.getAid();
        UiUtils.logDebug(uploadUrlString);

        File dir = new File(PathUtil.buildPath("/upload_pho"));

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        prepareThumbnails();
    }

    private void prepareThumbnails()
    {
        // The loop stops before the last item, so only items up to the second-to-last get a scaled
        // copy and an upload path.
        for (int i = 0; i < picItems.size() - 1; i++)
        {
            AddPicItemBean pic = picItems.get(i);

            String fileThumbName = pic.getThumbPath();
            
            // With no thumb path set, a name is built from buildPath for /pic/image and the hash
            // of the picture path, with _upload_thumb appended. For example, a hash of 12345 ends
            // in 12345_upload_thumb. If that file is absent, the original picture path is used
            // instead.
            if (fileThumbName == null || "".equals(fileThumbName))
            {
                fileThumbName = PathUtil.buildPath("/pic/image", String.valueOf(pic
                        .getPicPath().hashCode())) + "_upload_thumb";
            }            
            
            if (!(new File(fileThumbName).exists()))
            {
                fileThumbName = pic.getPicPath();
            }
            pic.setThumbPath(fileThumbName);
    
            // 生成上传文件夹
            String uploadPath = PathUtil.buildPath("/upload_pho", String.valueOf(fileThumbName.hashCode()));
            // The upload file is named by the hash of the chosen source path. The same source
            // therefore always maps to the same upload file and to the same saved offset in
            // AppPrefs.
            File path = new File(uploadPath);
            if (!path.exists())
            {
                path.getParentFile().mkdirs();
            }
            pic.setUploadPath(uploadPath);
    
            // 生成小图
            BitmapFactory.Options op = BitmapUtils.decodeBounds(fileThumbName);
            int sampleSize = 1;
            // Images 960 pixels wide or less are decoded at full size. Wider ones get a sample
            // size from calculateSampleSize against 960 by 960.
            if (op.outWidth <= 960)
            {
                sampleSize = 1;
            }
            else
            {
                sampleSize = BitmapUtils.calculateSampleSize(op, 960, 960);
            }
            
            Bitmap bmp = BitmapUtils.loadBitmapRotated(fileThumbName, sampleSize);
            Bitmap picBitmap = BitmapUtils.shrinkToMaxWidth(bmp);            
            
            BitmapUtils.saveBitmap(picBitmap, Bitmap.CompressFormat.JPEG, uploadPath);
            bmp.recycle();
            picBitmap.recycle();
        }
    }

    /**
     * return true : all pics are uploaded successfully return false :
     * has(not) upload(uploading) one or several pics failed
     */
    public boolean uploadAllPics()
    {
        try
        {
            // URL construction is repeated up to five times, stopping at the first success. If
            // none succeeds, the listener gets onPicFailure(null) and the method returns false.
            for (int t = 0; t < 5; t++)
            {
                try
                {
                    uploadUrl = new URL(uploadUrlString);
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }

                if (uploadUrl != null)
                {
                    break;
                }
            }

            if (uploadUrl == null)
            {
                listener.onPicFailure(null);
                return false;
            }

            for (int i = 0; i < picItems.size(); i++)
            {
                AddPicItemBean pic = picItems.get(i);
                // Items whose isAddPic is false are skipped, and so are items already at status 1
                // from an earlier run. Calling this again therefore continues with the rest.
                if (pic.isAddPic() && pic.getUploadStatus()!=1)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        try
                        {
                            String uploadResult = uploadPic(pic);
                            // A null result ends the whole run at once, with no further attempts.
                            // A reply without data entries falls through to the one-second pause
                            // and another attempt.
                            if (uploadResult == null)
                            {
                                listener.onPicFailure(null);
                                return false;
                            }
                            else
                            {
                                UploadPicResponseBean response = JsonUtil.fromJson(uploadResult, UploadPicResponseBean.class);
                                if (response != null && response.getData() != null && response.getData().size() > 0)
                                {
                                    // Status 1 and the first returned image URL are set only when
                                    // the reply parses to a bean with at least one data entry.
                                    pic.setUploadStatus(1);
                                    pic.setImgUrl(response.getData().get(0).getImgUrl());
                                    break;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Thread.sleep(1 * 1000);
                    }

                    if (pic.getUploadStatus()!= 1)
                    {
                        // After five failed attempts the item gets status 2 and the listener is
                        // told which item failed. The remaining items are not tried.
                        pic.setUploadStatus(2);
                        listener.onPicFailure(pic);
                        return false;
                    }
                }

                // Success is returned at the second-to-last index when that item has status 1.
                // With 4 items this is i = 2. A list of one item never reaches that index, so the
                // loop ends and returns false.
                if (i == picItems.size() - 2 && pic.getUploadStatus() == 1)
                {
                    return true;
                }
                
            }

            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            listener.onPicFailure(null);
            return false;
        }
        finally
        {
            // Runs on every return path and releases the last chunk connection left by uploadPic.
            if (null != connection)
            {
                connection.disconnect();
            }
            connection = null ;

            // 清理内存
            System.gc();
        }
    }

    /**
     * upload pic
     * @param pic: AddPicItemBean
     * @throws Exception 
     */
    public String uploadPic(AddPicItemBean pic)
            throws Exception
    {
        
        System.out.println("uploadPic--uploadUrl=>" + uploadUrlString);
        System.out.println("uploadPic--filePath=>" + pic.getPicPath());

        String uploadPath = pic.getUploadPath();
        File file = new File(uploadPath);

        if (!file.exists())
        {
            file.mkdir();
        }

        InputStreamReader reader   = null ;
        RandomAccessFile  raf      = null ;
        byte[]            buffer   = null ;
        long              readSize = 0 ;

        // Resumes from the offset saved under this file name. For example, 4096 bytes saved of a
        // 20000-byte file gives a starting progress of 20%, since 409600 / 20000 truncates to 20.
        long uploadSize = AppPrefs.getUploadSize(context, file.getName());
        int progress = (int) ((uploadSize * 100) / file.length());
        pic.setProgress(progress+"%");
        pic.setUploadStatus(3);
        listener.onPicStart(pic);
        System.out.println("uploadSize==>" + uploadSize);
        
        BufferedOutputStream outputStream = null ;
        try
        {
            raf = new RandomAccessFile(file, "r");
            raf.seek(uploadSize);
            buffer = new byte[BUFFER_SIZE];
            // Each chunk of up to BUFFER_SIZE bytes opens its own connection. That connection's
            // Content-Range describes where the chunk sits in the file.
            while ((readSize = raf.read(buffer)) != -1)
            {
                connection = openUploadConnection(uploadUrl, file, uploadSize, readSize);
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(buffer, 0, (int) readSize);
                outputStream.flush();
                int response = connection.getResponseCode();
                // 201 means the chunk was accepted and more is expected. The offset advances and
                // is saved, so a later failure resumes after this chunk.
                if (response == HttpURLConnection.HTTP_CREATED)
                {
                    outputStream.close();
                    outputStream = null;
                    connection.disconnect();
                    uploadSize += readSize;

                    AppPrefs.saveUploadSize(context, file.getName(), uploadSize);
                    // Progress is recomputed in float and truncated. The listener is told only
                    // when the whole percentage changes, e.g. 4096 + 8192 = 12288 of 20000 bytes
                    // moves it from 20% to 61%.
                    int _progress = (int) ((uploadSize * 1.0f * 100) / (file.length()));
                    if (_progress != progress)
                    {
                        progress = _progress;
                        pic.setProgress(progress+"%");
                        listener.onPicProgress(pic);
                    }
                }
                else if (response == HttpURLConnection.HTTP_OK)
                {
                    // 200 marks the final chunk. The saved offset is set to the end of this chunk
                    // and success is reported. The reply body is then read as UTF-8 and returned
                    // for uploadAllPics to parse.
                    AppPrefs.saveUploadSize(context, file.getName(), uploadSize + readSize);
                    pic.setProgress("100%");
                    listener.onPicSuccess(pic);
                    StringBuilder result = new StringBuilder();
                    char[] buf = new char[4096];
                    int r = 0 ;
                    reader = new InputStreamReader(connection.getInputStream(), "utf-8");
                    while ((r = reader.read(buf)) != -1)
                    {
                        result.append(buf, 0, r);
                    }
                    System.out.println("response msg==>" + result.toString());
                    return result.toString();
                }
                else
                {
                    // Any other status marks the item failed and leaves the loop, so the method
                    // returns null.
                    pic.setUploadStatus(2);
                    listener.onPicFailure(pic);
                    break;
                }
            }
            
        }
        finally
        {
            try
            {
                if (null != reader)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                if (null != outputStream)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                if (null != raf)
                {
                    raf.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // 清理内存
            System.gc();
        }
        // Also reached when the file is read to its end without a 200 reply.
        return null ;
    }

    /**
     * Opens and configures a POST connection for one chunk. Exceptions are only printed, so the
     * result may be partly configured or null.
     */
    private HttpURLConnection openUploadConnection(URL url, File file, long currentUploadSize, long currentSize)
    {
        HttpURLConnection conn = null ;
        try
        {
            // connect to the uploadURL
            for (int t = 0; t < 5; t++)
            {
                // openConnection is tried up to five times, until it returns a non-null
                // connection.
                conn = (HttpURLConnection) url.openConnection();
                if (conn != null)
                {
                    break;
                }
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "image/jpeg");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Disposition", "attachment; " + file.getName());
            conn.setRequestProperty("Session-ID", file.getName());

            // 设置断点续传的起始位置和文件结尾位置，格式: bytes 111-222/333
            StringBuilder contentRang = (new StringBuilder()).append("bytes ").append(currentUploadSize).append("-").append((currentUploadSize + currentSize) - 1L).append("/");
            // For a first chunk of 8192 bytes from a 20000-byte file, this yields bytes
            // 0-8191/20000.
            contentRang.append(file.length());
            conn.setRequestProperty("Content-Range", contentRang.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return conn;
    }

    private final static int BUFFER_SIZE = 8192 ; // default buffer size
}
