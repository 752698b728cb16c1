/*
 * Streams one of a fixed set of PDF files to the HTTP client as an inline document, as an engine
 * Activity. The "number" request parameter picks both the file read from a journal folder under
 * the cached root path and the file name the browser is given. The file is read whole into memory
 * first, then sent with an exact Content-Length.
 */
package com.torvaren.customs.journal;

import com.torvaren.customs.util.CacheManager;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class SaveJournal implements Activity{

	private static final String CONTENT_TYPE = "application/pdf";
	
	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// Headers must be set before the output stream is written, or the container may ignore
		// them.
		response.setContentType(CONTENT_TYPE);
        response.setHeader("Connection", "keep-alive");
        
        // Matched as exact strings, so "01" or " 1" picks no document.
        String number = param.getParameterValue("number");
        
        File file=null;
        // Each branch sets the shown file name and the disk path as a pair, and the two names need
        // not match.
        if(number.equals("1")) {
        	response.setHeader("Content-Disposition", "inline;filename=\""+"Vestnic_TV_08_2022.pdf"+"\"");
        	// The path is built by plain concatenation, so ROOT_PATH must already end with a
        	// separator; "journal\\" uses a Windows separator.
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\TV_08_2022_rassilka.pdf");
        }else if(number.equals("2")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"Vestnic_TV_01_2023.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\TV_01_2023.pdf");
        }else if(number.equals("3")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"Vestnic_TV_02_2023.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\TV_02_2023.pdf");
        }else if(number.equals("4")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"Vestnic_TV_12_2023.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\TV_12_2023.pdf");
        }else if(number.equals("5")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_02_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_02_2024.pdf");
        }else	if(number.equals("6")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_03_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_03_2024.pdf");
        }else	if(number.equals("7")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_04_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_04_2024.pdf");
        }else	if(number.equals("8")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_05_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_05_2024.pdf");
        }else	if(number.equals("9")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_06_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_06_2024.pdf");
        }else	if(number.equals("10")){
        	response.setHeader("Content-Disposition", "inline;filename=\""+"E_logistika_07_2024.pdf"+"\"");
        	file = new File(((String)CacheManager.getValue(CacheManager.KEYS.ROOT_PATH))+"journal\\e_logistika_07_2024.pdf");
        }
        
        
        // Buffering the whole file lets the exact length be sent before any body bytes.
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        byte[] buf = new byte[1024];
        try {
            // A file of 2500 bytes is read as chunks of 1024, 1024 and 452, then read returns -1.
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum); 
            }
        } catch (IOException ex) {
            // read errors are ignored; whatever was read so far is sent
        } finally {
            // Closing in finally frees the file handle even when a read fails partway.
            fis.close();
        }
        byte[] bytes = bos.toByteArray();

        // The length comes from the buffered bytes, so after a partial read it still matches what
        // is actually sent.
        response.setContentLength(bytes.length);
        OutputStream ouputStream = response.getOutputStream();
        ouputStream.write(bytes);
        ouputStream.flush(); 
        // Commits the response so headers and body go to the client now.
        response.flushBuffer();
		
	}
}
