/*
 * Opens a ZIP file read-only and, in the constructor, reads the end-of-central-directory record,
 * then the central directory at the offset it names, then each entry's local header at the offset
 * each central record names. Both maps are keyed by the UTF-8 entry name. The lookup methods
 * combine a central record with its local header to locate an entry's raw stored bytes, and
 * getFileMd5 hashes those bytes. close releases the channel and file.
 */
package com.tencent.yybsdk.apkpatch.zip;

import com.tencent.yybsdk.apkpatch.util.FileHasher;
import com.tencent.yybsdk.apkpatch.util.Md5Util;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ZipArchive {
	HashMap localHeaders = new HashMap();// 记录内容
	/**
	 * Keeps central directory order; a repeated name replaces the earlier record's value.
	 */
	LinkedHashMap centralEntries = new LinkedHashMap();// 记录目录
	EndOfCentralDir endRecord = new EndOfCentralDir();// 记录索引

	String filePath =null;
	public RandomAccessFile file = null;
	private FileChannel channel = null;
	
	/**
	 * Set to 4 through 7 while the central directory is scanned and reported as proCode on
	 * failure; it remains 0 if the end record fails.
	 */
	private int stage = 0;// 处理状态//排查错误用

	/**
	 * 
	 * @param path
	 *            apk路径
	 * @throws IOException
	 *             文件异常
	 */
	public ZipArchive(String path) throws IOException {
		// The order is required: the directory scan needs endRecord.centralDirOffset, and
		// loadLocalHeaders iterates centralEntries.
		try {
			filePath = path;
			file = new RandomAccessFile(path, "r");
			channel = file.getChannel();
			// 读取索引结构
			readEndRecord(path);
			// 读取目录结构
			readCentralDirectory();
			// 读取内容
			loadLocalHeaders();
		} catch (IOException e) {
			// Closing the file closes its channel too.
			if (file != null) {
				file.close();
			}
			// Keeps the original stack trace but does not attach the original exception as the
			// cause.
			IOException e2 = new IOException("proCode=" + stage + ","
					+ e.getMessage());
			e2.setStackTrace(e.getStackTrace());
			throw e2;
		}
	}

	private void readCentralDirectory() throws IOException {
		int offset = endRecord.centralDirOffset;
		// An offset equal to the file size maps zero bytes, so no entries are read.
		if (offset < 0 || offset > channel.size()) {
			throw new IOException("centralDirOffset is out of range!offset="
					+ offset);
		}
		MappedByteBuffer mapbuffer = channel.map(MapMode.READ_ONLY, offset,
				channel.size() - offset);
		boolean quit = false;
		stage = 4;
		// Each getInt advances 4 bytes, so an unrecognised int is skipped 4 bytes at a time; the
		// scan ends at the end signature or when fewer than 4 bytes remain.
		while (mapbuffer.remaining() >= 4 && !quit) {
			int signature = mapbuffer.getInt();
			switch (signature) {
			case ZipHelper.ZIP_CENTRAL_SIG:

				CentralDirHeader hdr = new CentralDirHeader();
				stage = 5;
				try {
					hdr.readFrom(mapbuffer);
				} catch (BufferUnderflowException e) {
					throw new IOException("cdfh is truncated!");
				} catch (IllegalArgumentException e) {
					throw new IOException("cdfh is truncated!");
				}
				String name = new String(hdr.fileNameBytes, "UTF-8");
				stage = 6;
				centralEntries.put(name, hdr);
				break;
			case ZipHelper.ZIP_END_SIG:
				quit = true;
				break;
			default:
				// This continue applies to the while loop, not only the switch.
				continue;
			}
		}
		stage = 7;
	}

	private void readEndRecord(String filePath) throws IOException {
		int offset = (int) FileHasher.findEocdOffset(filePath);
		if (offset < 0 || offset > channel.size()) {
			throw new IOException("eocd offset is out of range!offset="
					+ offset);
		}
		// Maps through the end of the file so that the record's trailing comment can be read.
		MappedByteBuffer mapbuffer = channel.map(MapMode.READ_ONLY, offset,
				channel.size() - offset);
		endRecord.readFrom(mapbuffer);
	}

	/**
	 * 获取目录entry
	 * 
	 * @param name
	 *            文件名
	 * @return 目录entry，不存在时为null
	 */
	public CentralDirHeader getCentralEntry(String name) {
		return (CentralDirHeader) centralEntries.get(name);
	}

	public void loadLocalHeaders() throws IOException {
		java.util.Collection values = centralEntries.values();
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			CentralDirHeader cdf = (CentralDirHeader) iter.next();
			int offset = cdf.localHeaderOffset;
			// 30 bytes is the fixed size of a local header without its name and extra field.
			long available = channel.size() - offset;
			if (offset < 0 || available < 30) {
				throw new IOException("cdfh offset is out of range!offset="
						+ offset);
			}
			// At most 256 bytes are mapped, leaving 226 for the name after the 30 fixed bytes; a
			// longer name fails the range check below.
			MappedByteBuffer mapbuffer = channel.map(MapMode.READ_ONLY,
					offset, Math.min(0x100, available));
			int lfhsig = mapbuffer.getInt();
			if (lfhsig != ZipHelper.ZIP_LOCAL_SIG) {
				throw new IOException("cdfh offset is error!offset="
						+ offset);
			}
			LocalFileHeader lfh = new LocalFileHeader(this);
			// 跳过版本、标志、压缩算法、时间、日期、crc32 和两种长度，共22字节
			((Buffer) mapbuffer).position(mapbuffer.position() + 22);
			// 2字节文件名+2字节附加字段长度
			lfh.fileNameLength = ByteOrderUtil.reverseShort(mapbuffer
					.getShort());
			lfh.extraFieldLength = ByteOrderUtil.reverseShort(mapbuffer
					.getShort());
			// Lengths above 32767 read as negative shorts and are rejected.
			if (lfh.fileNameLength < 0) {
				throw new IOException(
						"lfh.fileNameLen is negative!");
			}
			if (lfh.extraFieldLength < 0) {
				throw new IOException(
						"lfh.extraFieldLen is negative!");
			}
			if (lfh.fileNameLength > mapbuffer.remaining()) {
				throw new IOException(
						"lfh.fileNameLen is out of range!");
			}
			lfh.fileName = new byte[lfh.fileNameLength];
			mapbuffer.get(lfh.fileName);
			String name = new String(lfh.fileName, "UTF-8");
			String centralName = new String(cdf.fileNameBytes, "UTF-8");
			// A name mismatch makes the whole constructor fail.
			if (!name.equals(centralName)) {
				throw new IOException("Not equal!,lfh name=" + name
						+ ",cdfh name=" + centralName);
			}
			localHeaders.put(name, lfh);
		}
	}

	/**
	 * 获取该文件在ZIP文件的内容起始位置
	 * 
	 * @param name
	 *            文件名
	 * @return 文件内容起始位置
	 * @throws FileNotFoundException
	 *             文件信息不存在
	 */
	public int getFileDataPosition(String name) throws FileNotFoundException {
		CentralDirHeader cdf = (CentralDirHeader) centralEntries.get(name);
		if (cdf == null) {
			throw new FileNotFoundException("getFileDataPosition,file cdf not found");
		}
		LocalFileHeader lfh = (LocalFileHeader) localHeaders.get(name);
		if (lfh == null) {
			throw new FileNotFoundException("getFileDataPosition,file lfh not found");
		}
		// Example: local header at 1000, name 20, extra 8 gives data at 1058.
		return cdf.localHeaderOffset + lfh.getDataOffset();
	}

	/***
	 * 获取目录记录
	 * 
	 * @return 以文件名为键的目录记录
	 */
	public LinkedHashMap getCentralEntries() {
		// The internal map itself is returned, so changes made by callers affect later lookups.
		return centralEntries;
	}

	// getFileDataPosition 与 getFileDataLength 结合，能够取出文件的整个数据段
	public int getFileDataLength(String path)throws FileNotFoundException {
		CentralDirHeader cdh = getCentralEntry(path);
		if (cdh == null) {
			throw new FileNotFoundException("getFileDataLength,file not found");
		}
		// This is the compressed size, which matches the bytes stored from getFileDataPosition.
		return cdh.compressedSize;
	}
	
	/**
	 * 关闭文件
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException{
    channel.close();
    file.close();
  }
	
	/**
	 * 获取zip文件中某个文件的md5
	 * 
	 * @param fileName zip中的文件名
	 * @throws IOException 
	 */
	public String getFileMd5(String fileName) throws IOException{
	  String md5;
	  
	  CentralDirHeader cdh = getCentralEntry(fileName);
	  // The field compared here sits at the compression-method offset, so 0 marks a stored entry;
	  // such an entry returns the decimal string of size OR crc32, for example size 5 and crc32 2
	  // give "7".
	  if(cdh.versionNeeded==0){
	    md5 = (cdh.uncompressedSize | cdh.crc32) + "";
	  }else{
	    final int BUFFER_SIZE = 8192;
      MessageDigest digest;
      try {
        digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException ex) {
        ex.printStackTrace();
        throw new IOException("MD5 is not support");
      } 
      
	    int dataLength = getFileDataLength(fileName);
	    int dataPos = getFileDataPosition(fileName);
	    
	    byte[] fileData = new byte[BUFFER_SIZE];
	    int pos = 0;
      while(pos<dataLength){
        // Example: 20000 bytes are read in chunks of 8192, 8192 and 3616.
        int realLength = ((dataLength-pos)>BUFFER_SIZE)?BUFFER_SIZE:dataLength-pos;
        // A fresh read-only mapping is created for each chunk.
        channel.map(MapMode.READ_ONLY, dataPos+pos, realLength).get(fileData, 0, realLength);
        pos+=realLength;
        
        digest.update(fileData, 0, realLength);
      }
      md5 = Md5Util.toHex(digest.digest());
	  }
	  
	  return md5;
	}
	
}
