/*
 * Streams one file, whose path is fixed in service, to the HTTP client as a zip download, and
 * honours a byte range taken from the request's Range header. process hands the request straight
 * to service. service checks the file, asks getRange for the requested start and end, and clamps
 * the end to the file's last byte. It then writes the status and headers and copies the selected
 * bytes from a FileInputStream to the response stream, BUFFER_SIZE bytes per pass.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Range;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Download implements Activity {
    private static final String CONTENT_TYPE = "application/zip";
    /**
     * Used both as the response buffer size and as the read buffer length, so each pass of the
     * copy loop moves at most 1024 bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        //формирование страницы
        service(request, response);
    }

    /**
     * Parses a header such as "bytes=0-499": the start is the text between '=' and '-' (0) and the
     * end is everything after '-' (499). Any failure is swallowed, including a missing header or
     * an open end such as "bytes=100-", so the Range keeps whatever was set before the failure,
     * for example start 100 with its initial end.
     */
    private Range getRange(HttpServletRequest request) {
        Range range = new Range();
        //разбор специального заголовка
        String parameterRange = request.getHeader("Range");
        try {
            //получение начала диапазона
            range.setStartValue(Integer.parseInt(parameterRange.substring(parameterRange.indexOf('=') + 1,
                    parameterRange.indexOf('-'))));
            //получение конца диапазона
            range.setEndValue(Integer.parseInt(parameterRange.substring(parameterRange.indexOf('-') + 1)));
        } catch (Exception ignore) {
        }
        return range;
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        File file = null;
        String fileName = "C:\\Install\\Eclipse\\eclipse-SDK-3.1.2-win32.zip";
        String shortName = "shortName.zip";
        //получение файла
        try {
            file = new File(fileName);
            // A missing path or a directory gets status 404 and no body.
            if (!file.exists() || !file.isFile()) {
                //если не удалось получить файл, то статус 404
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //если не удалось получить файл, то статус 404
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        //получение заголовка
        Range range = getRange(request);
        //если конец диапазона выходит за границы файла, то он устанавливается на последний байт файла
        if (range.getEndValue() >= file.length()) {
            // For a 1000-byte file and "bytes=0-5000" the end becomes 999.
            range.setEndValue((int) (file.length() - 1));
        }
        //если заголовок существует
        if (request.getHeader("Range") != null) {
            //то частичное содержимое
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        } else {
            //иначе обычный ответ
            response.setStatus(HttpServletResponse.SC_OK);
        }
        //размер буфера
        response.setBufferSize(BUFFER_SIZE);
        //установка типа содержимого
        String mime = CONTENT_TYPE;
        response.setContentType(mime);
        //установка размера диапазона
        response.setContentLength(range.getEndValue() - range.getStartValue() + 1);
        //установка диапазона
        response.setHeader("Content-Range", "bytes " + range.getStartValue() + "-" + range.getEndValue() + "/"
                + file.length());
        //установка наименования файла
        response.setHeader("Content-Disposition", "inline;filename=\"" + shortName + "\"");
        // For range 0-499 of a 1000-byte file, the headers above give Content-Length 500 and
        // Content-Range "bytes 0-499/1000".
        OutputStream out = null;
        InputStream in = null;
        try {
            //чтение
            in = new FileInputStream(file);
            //установка на необходимый диапазон
            in.skip(range.getStartValue());
            //запись
            out = response.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int size = 0;
            // i is the offset of the next byte to send, and each read asks for a full buffer or
            // the bytes left up to the end, whichever is smaller: for 0-1499 the passes read 1024
            // and then 476 bytes.
            for (int i = range.getStartValue(); i <= range.getEndValue(); i += BUFFER_SIZE) {
                size = in.read(buffer, 0, Math.min(BUFFER_SIZE, range.getEndValue() - i + 1));
                // -1 means the file ended before the range end, so the loop stops early.
                if (size == -1) {
                    break;
                }
                out.write(buffer, 0, size);
            }
            out.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released even when copying throws.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
