/*
 * Creates new, empty photo files. createTempPhotoFile works under /pho, naming the file by hashing
 * the device id plus the current time. createPhotoFile works under /photo, using the caller's
 * name. Each creates its directory if needed. Each returns null when the file already exists or
 * cannot be created.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 照片文件管理器
 * 负责照片文件的创建和管理
 */
public class PhotoFileManager {
    
    private static final PhotoFileManager instance = new PhotoFileManager();
    
    private PhotoFileManager() {}
    
    public static PhotoFileManager getInstance() {
        return instance;
    }
    
    /**
     * 创建照片文件
     */
    public File createTempPhotoFile(Context context) {
        // 创建目录
        String photoDir = PathUtil.buildPath("/pho");
        File dir = new File(photoDir);
        
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // 生成文件名
        String deviceId = NetworkChecker.getDeviceId(context);
        long timestamp = System.currentTimeMillis();
        // The name is the hash of the device id followed by the millisecond time; if the hash is
        // null, the plain millisecond time is used instead.
        String fileName = SignUtil.hash(deviceId + timestamp);
        
        if (fileName == null) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        
        // 创建文件
        try {
            String photoPath = PathUtil.buildPath("/pho", fileName);
            File file = new File(photoPath);
            
            // createNewFile returns false for an existing name, so such a name yields null rather
            // than the existing file.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 创建指定名称的照片文件
     */
    public File createPhotoFile(String fileName) {
        String photoDir = PathUtil.buildPath("/photo");
        File dir = new File(photoDir);
        
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        try {
            String photoPath = PathUtil.buildPath("/photo", fileName);
            File file = new File(photoPath);
            
            // An IOException is only printed, and the method then returns null.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
