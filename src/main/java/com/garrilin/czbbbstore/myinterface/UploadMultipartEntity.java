/*
 * Reports upload progress as a percentage of the entity's content length, posted through a Handler
 * together with the file path. writeTo reuses CustomMultipartEntity's counting stream and turns
 * each byte total into a percent before posting it.
 */
package com.garrilin.czbbbstore.myinterface;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 multipart 实体: 进度 (百分比) 经 handler 转给监听者, 附带上传的文件路径.
 */
public class UploadMultipartEntity extends MultipartEntity {

	private final Handler handler;
	private final ProgressListener listener;
	private final String filePath;

	public UploadMultipartEntity(Handler handler, ProgressListener listener, String filePath) {
		super();
		this.handler = handler;
		this.listener = listener;
		this.filePath = filePath;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// With no listener, the body is written without any counting or posting.
		if (listener == null) {
			super.writeTo(outstream);
			return;
		}
		// The length is read once before writing; percent = num * 100 / total, so 512 of 2048
		// bytes gives 25 and the last write gives 100.
		final long total = getContentLength();
		super.writeTo(new CustomMultipartEntity.CountingOutputStream(outstream,
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						final int percent = (int) (num * 100 / total);
						// Each step is posted to the handler's thread, so the listener runs there
						// and not on the uploading thread, and it can run after more bytes have
						// already gone out.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.transferred(filePath, percent);
							}
						});
					}
				}));
	}

	public interface ProgressListener {
		void transferred(String filePath, int percent);
	}
}
