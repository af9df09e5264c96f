/*
 * Keeps a growing byte buffer in a file on disk, optionally staging appends in an in-memory bloc
 * first. Appends go to the bloc while it has room; otherwise the bloc is written out and the new
 * bytes are appended straight to the file. Operations that read or rewrite the file (getBytes,
 * insertBytes, range delete, isUTF8, close) first flush the bloc so the file holds all data.
 * pFileLength counts bytes written to the file, and getLength adds the bloc's length to it. The
 * append stream pFOS is opened lazily and shared by store, closeFile and cleanFile.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class CBytesBufferFile extends CBytesBuffer implements IBytesBuffer {
	private static final boolean APPEND    = true;
	private static final boolean KEEPOPEN  = true;
	private static final String  LABEL_FILE = "File";

	private File pFile;
	/**
	 * Count of bytes this object has put in the file since it was truncated; it is kept up to date
	 * by store, insertBytes and the range delete rather than read back from disk.
	 */
	private long pFileLength    = 0;
	/**
	 * Append stream; it stays open between calls only after a store with keep-open true, and is
	 * null when closed.
	 */
	private FileOutputStream pFOS         = null;
	/**
	 * Null when the constructor gets a bloc size <= 0, which sends every append straight to the
	 * file.
	 */
	private CBlocBuffer      pMemoryBuff  = null;

	/**
	 * Buffer stored on disk.
	 * @param aFile which will contain the buffer
	 * @param aDefaultBlocSize is the size of the initial memory bloc. If <= 0 there is no memory bloc. 
	 * @throws Exception
	 */
	public CBytesBufferFile(ITracer aTracer, File aFile, int aDefaultBlocSize)	throws Exception {
		super(aTracer);

		pFile = aFile;
		// An existing file is truncated to zero length, so the buffer always starts empty; a
		// missing file is created by the first store.
		cleanFile();
		pFileLength    = 0;

		if (aDefaultBlocSize > 0) {
			pMemoryBuff = new CBlocBuffer(-1, aDefaultBlocSize);
		}
	}

	@Override
	public long addBytes(byte[] aBuffer, int aOffset, int aLen) throws Exception {
		traceAddBytes(aBuffer, aOffset, aLen);


		if (!hasMemoryBuff()) {
			return store(!KEEPOPEN, aBuffer, aOffset, aLen);
		} else {
			// When the bloc cannot take aLen more bytes, it is written out before the new bytes so
			// the file keeps bytes in the order they were added.
			if (pMemoryBuff.isLargeEnougth(aLen)) {
				return pMemoryBuff.addBytes(aBuffer, aOffset, aLen);
			} else {
				// The stream is kept open here so the following store reuses it and then closes
				// it.
				flush(KEEPOPEN);
				return store(!KEEPOPEN, aBuffer, aOffset, aLen);
			}
		}
	}



	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_FILE, pFile.getName());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_FILE, pFile.getName());
		return aTB;
	}

	@Override
	public void allocate(long aBufferSize) throws Exception {
		// Only checks the partition's free space against the request; no space is reserved and the
		// file is not grown.
		long wFreeSpace = pFile.getFreeSpace();
		if (aBufferSize > wFreeSpace) {
			String wMess = String.format("Can't allocate [%d] bytes. There are only [%d] free bytes in the partition.", aBufferSize, wFreeSpace);
			throw new Exception(wMess);
		}
	}

	private void cleanFile() throws Exception {
		if (pFile.exists()) {
			// The shared append stream is closed before truncating, so the next store reopens it
			// on the emptied file.
			closeFile();
			RandomAccessFile wRAF = new RandomAccessFile(pFile, "rw");

			//Clean the file
			wRAF.setLength(0);

			//Force buffers flush
			wRAF.getFD().sync();

			//Close the file
			wRAF.close();
			pFileLength = 0;
		}
	}

	@Override
	public void close() throws Exception {
		// Writing the bloc with keep-open false also closes the append stream after the write.
		flush();
	}

	private void closeChannel(FileChannel aFileChannel, String aName) {
		if (aFileChannel != null) {
			traceCloseChannel(aFileChannel, aName);
			try { 
				aFileChannel.close(); 
			} catch (Exception e) {
				// Close errors are printed, not thrown, so the second channel in the finally block
				// still gets closed.
				System.out.println(CException.eInString(e));
			}
		}
	}

	private void closeFile() throws Exception  {
		if (pFOS != null) {
			traceCloseFile(pFOS);
			pFOS.close();
			pFOS = null;
		}
	}

	@Override
	public long delete() throws Exception {
		traceDelete();
		if (hasMemoryBuff()) pMemoryBuff.delete();
		cleanFile();
		return getLength();
	}

	@Override
	public long delete(long aOffset, long aLen) throws Exception {
		traceDelete(aOffset, aLen);
		// Flushing first puts every byte in the file, so the range is checked against the whole
		// buffer.
		flush();

		FileChannel in = null;
		FileChannel out = null;
		// The kept data is copied to a sibling file named as the buffer file plus ".temp",
		// truncated on open, which then replaces the buffer file.
		File wTempFile = getTempFile();

		try {
			in = new FileInputStream(pFile).getChannel();
			out = new FileOutputStream(wTempFile, !APPEND).getChannel();

			long wOldSize   = in.size();
			if (aOffset+aLen > wOldSize) {
				String wMess = String.format("Unable to delete [%d] bytes from the offset [%d] because the file is too small : [%d] bytes.", 
						aLen, aOffset, wOldSize);
				throw new Exception(wMess);
			}

			//Copy the first part of the file
			in.transferTo(0, aOffset, out);

			//Copy the second part of the file
			in.transferTo(aOffset+aLen, wOldSize-(aOffset+aLen), out);
			pFileLength  = wOldSize-aLen;

		}  finally {
			closeChannel(in,  pFile.getName());
			closeChannel(out, wTempFile.getName());			
		}

		// The swap is a delete followed by a rename; each step throws if it fails.
		boolean wDeleted = pFile.delete();
		if (!wDeleted) {
			String wMess = String.format("Unable to delete the file [%s].", pFile.getAbsolutePath());
			throw new Exception(wMess);
		}

		boolean wRenamed = wTempFile.renameTo(pFile);
		if (!wRenamed) {
			String wMess = String.format("Unable to rename the tmp file [%s] to [%s].", wTempFile.getAbsolutePath(), pFile.getName());
			throw new Exception(wMess);
		}

		// The File object is rebuilt from the absolute path and must exist after the rename.
		pFile = new File(pFile.getAbsolutePath());
		if (!pFile.exists()) {
			String wMess = String.format("Unable to switch the tmp file to [%s].", pFile.getAbsolutePath());
			throw new Exception(wMess);
		}
			
		return getLength();
	}

	@Override
	public void finalize() {
		try { 
			closeFile(); 
		} catch (Exception e) {
			System.out.println(CException.eInString(e));
		}
	}

	private long flush() throws Exception  {
		return flush(!KEEPOPEN);
	}

	/**
	 * Writes the whole bloc at the end of the file through store, then empties the bloc; with
	 * aKeepOpen true the stream stays open for a following store.
	 */
	private long flush(boolean aKeepOpen) throws Exception {
		long wStored = 0;

		if (!hasMemoryBuff() || pMemoryBuff.isEmpty()) return wStored;

		traceFlush(pMemoryBuff.getLength());
		store(aKeepOpen, pMemoryBuff.getBuffer(), 0, CBlocBuffer.toInt(pMemoryBuff.getLength()));
		pMemoryBuff.delete();

		return wStored;
	}

	/**
	 * When this method is called, all data previously added are wrote in the file.
	 */
	@Override
	public byte[] getBytes() throws Exception {
		// The file is read in one call into an array sized by available().
		flush();
		FileInputStream wStream = new FileInputStream(pFile);
		byte[] wData = new byte[wStream.available()];
		wStream.read(wData);
		wStream.close();
		return wData;
	}

	/**
	 * Return the length of bytes data that are stored.
	 * <p>Note : All the data which were previously added are not necessary in the
	 * file but may be in a memory buffer.
	 * @return the length of data
	 */
	@Override
	public long getLength() {
		// Example: 1000 bytes in the file and 24 still in the bloc give 1024.
		return hasMemoryBuff() ? pFileLength+pMemoryBuff.getLength() : pFileLength;
	}

	private File getTempFile() {
		return new File(pFile.getAbsolutePath() + ".temp");
	}

	private boolean hasMemoryBuff() {
		if (pMemoryBuff != null) return true;
		return false;
	}

	@Override
	public long insertBytes(long aPos, byte[] aBuffer, int aOffset, int aSize) throws Exception {
		flush();
		RandomAccessFile wRAF = new RandomAccessFile(pFile, "rw");
		// The tail from aPos to the tracked end is held in memory, then the new bytes are written
		// at aPos followed by the tail. Example: 100-byte file, aPos 40, aSize 5: 60 tail bytes
		// are read, 5 bytes written at 40, the tail rewritten from 45, length 105. aPos must lie
		// between 0 and pFileLength.
		byte[] wTail = new byte[CBlocBuffer.toInt(pFileLength - aPos)];
		wRAF.seek(aPos);
		wRAF.readFully(wTail);
		wRAF.seek(aPos);
		wRAF.write(aBuffer, aOffset, aSize);
		wRAF.write(wTail);
		wRAF.close();
		pFileLength += aSize;
		return getLength();
	}

	@Override
	public boolean isUTF8() {
		boolean wIsUtf8 = false;

		// Looks for the UTF-8 byte order mark EF BB BF in the first three bytes of the file; files
		// shorter than three bytes and any I/O error leave the result false.
		if (pFile.exists() || hasMemoryBuff()) {
			try { 
				flush();
				closeFile();//Release the output stream before reading
				FileInputStream wFIS = new FileInputStream(pFile);

				if (wFIS.available() > 2) {
					byte[] wBuffer = new byte[3];
					int wNbReadBytes = wFIS.read(wBuffer, 0, 3);
					if (wNbReadBytes == 3) {
						wIsUtf8 = (wBuffer[0] == (byte)0xEF && wBuffer[1] == (byte)0xBB && wBuffer[2] == (byte)0xBF);
					}

				}
				wFIS.close();
			}
			catch (Exception e) {}
		}
		return wIsUtf8;
	}

	private FileOutputStream openFile() throws Exception {
		if (pFOS == null) {
			// Append mode makes every write land after the current end of the file.
			pFOS = new FileOutputStream(pFile, APPEND);
			traceOpenFile(pFOS);
		}
		return pFOS;
	}	

	/**
	 * Appends aLen bytes to the file, adds them to pFileLength and returns aLen; with aKeepOpen
	 * false the stream is closed after the write.
	 */
	long store(boolean aKeepOpen, byte[] aBuffer, int aOffset, int aLen) throws Exception {
		FileOutputStream wFOS = openFile();
		traceStore(aKeepOpen, aLen);
		wFOS.write(aBuffer, aOffset, aLen);
		pFileLength  += aLen;

		if (!aKeepOpen) 
			closeFile();
		return aLen;
	}


	private void traceCloseChannel(FileChannel aFileChannel, String aName) {
		// Each trace helper builds an entry only when debug tracing is on, borrowing a trace
		// buffer from the tracer and pushing it back after tracing.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();		
			wTB.appendMethodName("closeChannel");
			wTB.appendDescr("aName", aName);
			wTB.appendDescr("isOpen", aFileChannel.isOpen());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceCloseFile(FileOutputStream aFOS) throws Exception  {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("closeFile");
			// The entry records whether the stream's file descriptor is still valid just before it
			// is closed.
			wTB.appendDescr("FD.isValid", aFOS.getFD().valid());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void traceFlush(long aLen) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("flush");
			wTB.appendDescr("flushed.len", aLen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}	

	private void traceOpenFile(FileOutputStream aFOS) throws Exception {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();		
			wTB.appendMethodName("openFile");
			wTB.appendDescr("FD.isValid", aFOS.getFD().valid());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}	

	void traceStore(boolean aKeepOpen, int aLen)  {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("store");
			wTB.appendDescr("stored.len", aLen);
			wTB.appendDescr("KeepOpen", aKeepOpen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

}
