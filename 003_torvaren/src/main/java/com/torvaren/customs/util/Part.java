package com.torvaren.customs.util;

import java.io.ByteArrayOutputStream;

/**
 * Часть multipart/form-data запроса для {@link MultiPartForm}:
 * заголовки части и ее содержимое.
 */
class Part {

	/** Заголовки части (как прочитаны, со строками CRLF) */
	final ByteArrayOutputStream head = new ByteArrayOutputStream();

	/** Тело части без завершающего перевода строки */
	final ByteArrayOutputStream content = new ByteArrayOutputStream();
}
