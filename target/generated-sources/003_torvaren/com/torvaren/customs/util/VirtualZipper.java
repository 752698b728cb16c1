package com.torvaren.customs.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VirtualZipper {
	
	String[] names = null;
	List<byte[]> buffer;
	
	public VirtualZipper(String[] names, List<byte[]> buff){
		this.names = names;
		this.buffer = buff;
	}
	public void compress(OutputStream o) throws IOException {
		ZipOutputStream out = new ZipOutputStream(o);
		for (int i = 0; i < names.length; i++){
			out.putNextEntry(new ZipEntry(names[i]));
			out.write(buffer.get(i));
			out.closeEntry();
		}
		out.finish();
	}
}
