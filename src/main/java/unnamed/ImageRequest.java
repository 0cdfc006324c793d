/*
 * Carries one decode job for RequestDispatcher: the source file, an optional target path, the
 * context, the requested size and image type, the callback that receives the bitmap, and an
 * optional download task that is handed back to that callback. Instances come only from the nested
 * Builder, and every field is final once built.
 */
package unnamed;

import android.content.Context;

import unnamed.ImageOptions.ImageType;
import unnamed.RequestDispatcher.DecodeCallback;

public class ImageRequest {
	
	public final String sourcePath;
	public final String targetPath;
	public final Context context;
	public final int width, height;
	public final ImageType type;
	public final DecodeCallback listener;
	public final DownloadRequest task;
	
	private ImageRequest(Builder builder) {
		this.sourcePath = builder.sourcePath;
		this.targetPath = builder.targetPath;
		this.context = builder.context;
		this.width = builder.width;
		this.height = builder.height;
		this.type = builder.type;
		this.listener = builder.listener;
		this.task = builder.task;
	}

	public static class Builder {
		
		/**
		 * Unset fields stay null or zero and type defaults to DEFAULT; build does no checks, so a
		 * request without a source path or listener is accepted here and only fails when it is
		 * decoded.
		 */
		private String sourcePath = null, targetPath = null;
		private Context context = null;
		private int width = 0, height = 0;
		private ImageType type = ImageType.DEFAULT;
		private DecodeCallback listener = null;
		private DownloadRequest task = null;
		
		public Builder() {
			
		}
		
		public Builder setSourcePath(String path) {
			this.sourcePath = path;
			return this;
		}
		
		public Builder setTargetPath(String targetPath) {
			this.targetPath = targetPath;
			return this;
		}
		
		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}
		
		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}
		
		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}
		
		public Builder setType(ImageType type) {
			this.type = type;
			return this;
		}
		
		public Builder setListener(DecodeCallback listener) {
			this.listener = listener;
			return this;
		}
		
		public Builder setTask(DownloadRequest task) {
			this.task = task;
			return this;
		}
		
		/**
		 * The builder can be reused, since build copies its current values into a new request.
		 */
		public ImageRequest build() {
			return new ImageRequest(this);
		}
	}
}
