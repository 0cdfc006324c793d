// Stand-in for xUtils' RequestParams (not served): the multipart body parts of a request.
package com.lidroid.xutils.http;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class RequestParams {
	private final MultipartEntity entity = new MultipartEntity();

	public void addBodyParameter(String name, File file) {
		entity.addPart(name, new FileBody(file));
	}

	public MultipartEntity toEntity() {
		return entity;
	}
}
