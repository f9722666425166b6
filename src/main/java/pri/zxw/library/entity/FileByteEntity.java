package pri.zxw.library.entity;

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

	public byte[] getBytes() {
		return bytes;
	}

	public String getFileName() {
		return fileName;
	}
}
