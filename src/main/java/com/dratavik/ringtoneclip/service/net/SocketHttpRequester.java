package com.dratavik.ringtoneclip.service.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

import com.dratavik.ringtoneclip.util.FileUtil;

/**
 * 通过Socket以multipart/form-data提交表单参数和一个文件(表单名file)
 */
public class SocketHttpRequester {
	private static final String BOUNDARY = "---------7d4a6d158c9";

	private File mFile;

	public SocketHttpRequester() {
	}

	public SocketHttpRequester(File file) {
		mFile = file;
	}

	/**
	 * 上传，服务器回复不是200时抛出异常
	 *
	 * @param filePath 要上传的文件，为null时只提交参数
	 */
	public void upload(Context context, String url, String filePath, List<NameValuePair> params) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (NameValuePair param : params) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("utf-8"));
		}
		if (filePath != null) {
			File file = mFile != null ? mFile : new File(filePath);
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
			FileInputStream fis = new FileInputStream(file);
			try {
				body.write(FileUtil.readStream(fis));
			} finally {
				fis.close();
			}
			body.write("\r\n".getBytes("utf-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));

		URL u = new URL(url);
		int port = u.getPort() == -1 ? 80 : u.getPort();
		Socket socket = new Socket(u.getHost(), port);
		try {
			socket.setSoTimeout(20 * 1000);
			OutputStream out = socket.getOutputStream();
			out.write(("POST " + u.getFile() + " HTTP/1.1\r\nHost: " + u.getHost() + (port == 80 ? "" : ":" + port)
					+ "\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY
					+ "\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
			body.writeTo(out);
			out.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
			String status = reader.readLine();
			if (status == null || !status.matches("HTTP/\\S+ 200\\b.*")) {
				throw new RuntimeException("upload failed: " + status);
			}
		} finally {
			socket.close();
		}
	}
}
