/*
 * Pairs raw bytes with the file name they are uploaded under. The File constructor reads the whole
 * file into memory and names the part after the file.
 */
package pri.zxw.library.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import pri.zxw.library.tool.ServicesTool;

/**
 * One file part of a multipart upload: the bytes and the file name sent with them.
 */
public class FileByteEntity {
	private byte[] bytes;
	private String fileName;

	public FileByteEntity(byte[] bytes, String fileName) {
		this.bytes = bytes;
		this.fileName = fileName;
	}

	/** the file's bytes under its own name */
	public FileByteEntity(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		// The stream is closed in finally even when reading throws; the exception then propagates
		// and no entity is created.
		try {
			this.bytes = ServicesTool.readBytes(in);
		} finally {
			in.close();
		}
		// Only the last path segment is kept, so /sdcard/a/b.jpg becomes b.jpg.
		this.fileName = file.getName();
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getFileName() {
		return fileName;
	}
}
