/*
 * Resolves drawables and colors by resource name from another installed package. If that package
 * is not found, lookups fall back to this app's own resources. Those Resources are fetched once,
 * on first use, and cached in remoteResources. Each lookup first turns the name into an identifier
 * and treats 0 as absent. A drawable that is not found falls back to a color of the same name,
 * wrapped in a ColorDrawable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 从外部包中读取资源的工具类
 *
 */
public class ExternalResourceProvider implements ResourceProvider {
	String packageName = null;
	Resources remoteResources = null;

	public ExternalResourceProvider(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean hasDrawable(Context context, String resName) {
		// A color of the given name also counts as a drawable, matching the fallback in
		// resolveDrawable.
		return hasResource(context, resName, "drawable") || hasResource(context, resName, "color");
	}
	
	@Override
	public Drawable getDrawable(Context context, String resName) {
		return resolveDrawable(context, resName, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public Drawable resolveDrawable(Context context, String resName, int width, int height) {
		// An identifier of 0 means not found; the lookup passes the external package name as the
		// default package.
		int drawableId = getRemoteResources(context).getIdentifier(resName, "drawable", packageName);
		Drawable drawable = null;
		if (drawableId != 0) {
			drawable = getRemoteResources(context).getDrawable(drawableId);
		} else {
			int colorId = getRemoteResources(context).getIdentifier(resName, "color", packageName);
			if (colorId != 0) {
				int color = getRemoteResources(context).getColor(colorId);
				drawable = new ColorDrawable(color);
			}
		}
		return drawable;
	}

	@Override
	public boolean hasColor(Context context, String resName) {
		return hasResource(context, resName, "color");
	}

	@Override
	public int getColor(Context context, String resName) {
		int colorId = getRemoteResources(context).getIdentifier(resName, "color", packageName);
		// 0 is returned when the name is absent; hasColor tells that apart from a color whose
		// value is 0.
		int color = 0;
		if(colorId != 0) {
			color = getRemoteResources(context).getColor(colorId);
		}
		return color;
	}

	private Resources getRemoteResources(Context context) {
		// Created only once. If the package is missing, the error is printed and this app's
		// resources are cached instead, so every later lookup searches those with the external
		// package name as the default.
		if (remoteResources == null) {
			try {
				// CONTEXT_INCLUDE_CODE is passed when creating the package context, and only its
				// Resources are kept.
				remoteResources = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE).getResources();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				remoteResources = context.getResources();
			}
		}
		return remoteResources;
	}

	private boolean hasResource(Context context, String resName, String type) {
		int id = getRemoteResources(context).getIdentifier(resName, type, packageName);
		return id != 0;
	}

	@Override
	public void clear() {
		// nothing to do
	}

}
