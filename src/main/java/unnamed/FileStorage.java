package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in UTF-8.
 */
public class FileStorage {

	/**
	 * Creates dir when missing; append adds to the end of an existing file.
	 */
	public static boolean write(String dir, String name, String content, boolean append) {
		File folder = new File(dir);
		// mkdirs' result is not checked; a folder that cannot be made fails as an IOException on
		// open.
		folder.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name), append);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			ErrorLogger.log(e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The file's text, or "" when it is missing or cannot be read.
	 */
	public static String read(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the length at open time; a file that grows afterwards is read only up to
			// that size.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			// Only the n bytes read are decoded, so a short file leaves no trailing zero chars.
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			ErrorLogger.log(e);
			return "";
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}
}
