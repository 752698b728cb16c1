/*
 * Static helpers that extract a zip file into a directory, pack a directory tree into a zip file,
 * and gzip or ungzip byte arrays in memory. The gzip pair returns null for null or empty input
 * instead of producing output.
 */
package com.torvaren.customs.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Utility class to do zip and unzip functions
 */
public class ZipUtil {

	private static Logger log = Logger.getLogger(ZipUtil.class);

	private static final int BUFFER = 2048;

	public static void uncompress(String source, String dest) throws IOException {
		try {
			File destDir = new File(dest);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			// The trailing separator keeps a sibling such as "/data/out2/x" from passing the
			// prefix check for "/data/out".
			String destPath = destDir.getCanonicalPath() + File.separator;
			BufferedOutputStream bos = null;
			FileInputStream fis = new FileInputStream(source);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				int count;
				byte data[] = new byte[BUFFER];
				// Entry names may hold ".." segments. The canonical form below resolves them
				// before the prefix check.
				File target = new File(dest + "/" + entry.getName());
				// skip entries that would be written outside the destination
				if (!target.getCanonicalPath().startsWith(destPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				} else {
					FileOutputStream fos = new FileOutputStream(target);
					bos = new BufferedOutputStream(fos, BUFFER);
					// A return of -1 marks the end of the current entry, not the whole archive, so
					// each pass copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						bos.write(data, 0, count);
					}
					bos.flush();
					bos.close();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure surfaces as IOException, with runtime exceptions wrapped and
			// IOExceptions rethrown unchanged.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	/**
	 * Failures here are logged and swallowed, so callers get no signal that the zip was not
	 * written.
	 */
	public static void zipDir(String zipFileName, String dir) {
		File dirObj = new File(dir);
		if (!dirObj.isDirectory()) {
			log.error(dir + " is not a directory");
			return;
		}
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
			// An empty prefix puts the directory's contents at the archive root, without its own
			// folder name.
			addDir(dirObj.getAbsolutePath(), "", out);
			out.close();
		} catch (IOException e) {
			log.error("Failed to zip " + dir + " into " + zipFileName, e);
		}
	}

	private static void addDir(String dir, String prefix, ZipOutputStream out) throws IOException {
		String[] files = new File(dir).list();
		if (files != null) {
			FileInputStream fileIn;
			File file;
			byte[] tmpBuf = new byte[1024];
			for (String name : files) {
				file = new File(dir + "/" + name);
				// A slash goes in only after a non-empty prefix: prefix "" with "a.txt" gives
				// "a.txt", and prefix "sub" gives "sub/a.txt".
				String tmp = prefix.length() == 0 ? "" : "/";
				if (!file.isDirectory()) {
					fileIn = new FileInputStream(file.getAbsolutePath());
					out.putNextEntry(new ZipEntry(prefix + tmp + name));
					int len;
					while ((len = fileIn.read(tmpBuf)) > 0) {
						out.write(tmpBuf, 0, len);
					}
					fileIn.close();
				} else {
					// The trailing "/" marks a directory entry, so empty folders survive the round
					// trip.
					out.putNextEntry(new ZipEntry((prefix.length() == 0 ? "" : prefix + "/") + name + "/"));
					addDir(dir + "/" + name, prefix + tmp + name, out);
				}
			}
		}
	}

	public static byte[] gzip(byte[] buff) throws IOException {
		if (buff == null || buff.length == 0) {
			return null;
		}
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytesOut);
		out.write(buff);
		// Closing writes the gzip trailer. Taking the bytes before this would give an incomplete
		// stream.
		out.close();
		return bytesOut.toByteArray();
	}

	public static byte[] ungzip(byte[] buff) throws IOException {
		if (buff == null || buff.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(buff);
		GZIPInputStream gzipIn = new GZIPInputStream(bytesIn);
		byte[] tmp = new byte[1024];
		int index = -1;
		while ((index = gzipIn.read(tmp)) != -1) {
			out.write(tmp, 0, index);
		}
		gzipIn.close();
		out.close();
		return out.toByteArray();
	}
}
