package com.torvaren.customs.util;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultiPartForm {

    private static int          BUFFER_LENGTH = 1024;

    private String              boundary;

    private ServletInputStream  is;

    public Vector               parts;

    private String              encoding;

    private ServletInputStream  sis;

    public MultiPartForm(HttpServletRequest request, String enc) throws IOException {
        is = request.getInputStream();
        parts = new Vector();
        encoding = enc;
    }

    private Part fetchPart() throws IOException {
        Part part = new Part();
        byte bytes[] = new byte[BUFFER_LENGTH];
        boolean readHead = true;
        boolean endOfPart = false;
        String prev = "";

        while (!endOfPart) {
            int nread;
            nread = is.readLine(bytes, 0, BUFFER_LENGTH);
            if (nread == -1)
                return null;
            String str = new String(bytes, 0, nread);
            if (str.startsWith(boundary)) {
                endOfPart = true;
                continue;
            }

            if (readHead) {
                if (str.startsWith("\r")) {
                    readHead = false;
                    continue;
                }
                part.head.write(bytes, 0, nread);

            } else {
                str = "";
                if (nread > 0 && bytes[nread - 1] == '\n') {
                    nread--;
                    str = "\n";
                }
                if (nread > 0 && bytes[nread - 1] == '\r') {
                    nread--;
                    str = "\r" + str;
                }
                if (!prev.equals("")) {
                    part.content.write(prev.getBytes());
                }
                prev = str;
                part.content.write(bytes, 0, nread);
            }
        }
        return part;
    }

    public void newMethod() {

    }

    public void parse() throws IOException {
        if (is == null)
            throw new IOException("input stream is null");
        byte bytes[] = new byte[BUFFER_LENGTH];
        int nread = is.readLine(bytes, 0, BUFFER_LENGTH);
        if (nread == -1)
            throw new IOException("stream read fault.");
        if (nread > 0 && bytes[nread - 1] == '\n') {
            nread--;
        }
        if (nread > 0 && bytes[nread - 1] == '\r') {
            nread--;
        }
        boundary = new String(bytes, 0, nread);
        boolean endOfMultipart = false;
        while (!endOfMultipart) {
            Part part = fetchPart();
            if (part != null)
                parts.addElement(part);
            else
                endOfMultipart = true;
        }
    }
}
