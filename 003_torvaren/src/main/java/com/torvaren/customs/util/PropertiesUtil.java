package com.torvaren.customs.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Небольшие файлы свойств по имени (настройки выгрузки "dtreport",
 * состояние фильтра журнала запросов по имени пользователя).
 * <p>Файл &lt;name&gt;.properties лежит в каталоге properties внутри WEB-INF
 * приложения ({@link CacheManager}), а без него - в ~/.customs/properties.
 */
public final class PropertiesUtil {

	private static final Logger LOG = Logger.getLogger(PropertiesUtil.class);

	private static final String DIR = "properties";

	private static final String SUFFIX = ".properties";

	private PropertiesUtil() {
	}

	/**
	 * Загружает свойства; если имени или файла нет (или он не читается) -
	 * пустые свойства, но не null.
	 */
	public static Properties load(String name) {
		Properties prop = new Properties();
		File file = getFile(name);
		if (file == null || !file.isFile()) {
			return prop;
		}
		synchronized (PropertiesUtil.class) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				prop.load(in);
			} catch (IOException e) {
				LOG.error("Невозможно прочитать " + file, e);
			} finally {
				close(in);
			}
		}
		return prop;
	}

	/**
	 * Перезаписывает файл свойств name.
	 */
	public static void update(Properties prop, String name) {
		File file = getFile(name);
		if (file == null || prop == null) {
			return;
		}
		synchronized (PropertiesUtil.class) {
			OutputStream out = null;
			try {
				File dir = file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("Невозможно создать каталог " + dir);
				}
				out = new FileOutputStream(file);
				prop.store(out, name);
			} catch (IOException e) {
				LOG.error("Невозможно записать " + file, e);
			} finally {
				close(out);
			}
		}
	}

	/**
	 * Файл для имени; имя кодируется (URL-кодировка), чтобы не выйти за каталог.
	 */
	private static File getFile(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		try {
			return new File(getDir(), URLEncoder.encode(name, "UTF-8") + SUFFIX);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File getDir() {
		Object webInf = CacheManager.getValue(CacheManager.KEYS.WEB_INF);
		if (webInf != null) {
			return new File(webInf.toString(), DIR);
		}
		Object root = CacheManager.getValue(CacheManager.KEYS.ROOT_PATH);
		if (root != null) {
			return new File(new File(root.toString(), "WEB-INF"), DIR);
		}
		return new File(new File(System.getProperty("user.home"), ".customs"), DIR);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LOG.warn(e.getMessage(), e);
			}
		}
	}
}
