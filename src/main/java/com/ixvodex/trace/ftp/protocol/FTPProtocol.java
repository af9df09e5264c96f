/*
 * Offers one method per FTP command. Each method builds a parameter vector and hands an engine
 * command name to its Remote through start. The Remote, created with this instance, calls back for
 * its settings, the busy flag, the local folder and the streams, and to deliver messages and
 * listings. Messages collect in a buffer until getMessages takes them, and the last listing is
 * kept for list to return.
 */
package com.ixvodex.trace.ftp.protocol;

import com.ixvodex.trace.ftp.FileInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
* FTP client: each call runs one command on its Remote engine and returns when it is done; the engine reads
* the settings and the local folder held here, and hands back its messages and remote listings.
*/
public class FTPProtocol {

	private final Remote pRemote;

	/**
	 * volatile, so a change made by one thread is seen at once by others polling getBusy.
	 */
	private volatile boolean pBusy = false;

	/**
	 * These two fields have no setter, so the timeout and the buffer size keep these values for
	 * the whole life of the instance.
	 */
	private int pTimeout = 30000;

	private int pBufferSize = 8192;

	/**
	 * Byte totals are replaced only through setBytesRead and setBytesWrite; nothing here resets
	 * them.
	 */
	private long pBytesRead = 0;

	private long pBytesWrite = 0;

	/**
	 * Only the restart count is fixed; the counter and the restartable flag change through their
	 * setters.
	 */
	private int pRestartCount = 3;

	private int pRestartCounter = 0;

	private boolean pRestartable = false;

	private String pLocalDir;

	private final StringBuffer pMessages = new StringBuffer();

	private Vector<FileInfo> pRemoteList = new Vector<FileInfo>();

	/**
	 * @param aLocalDir the local folder that files are read from and written to
	 */
	public FTPProtocol(String aLocalDir) {
		pLocalDir = aLocalDir;
		pRemote = new Remote(this);
	}

	private void execute(String aCommand, String... aParams) {
		// The varargs array is copied into a new Vector, so changes to the parameters do not touch
		// the caller's array.
		pRemote.start(aCommand, new Vector<String>(Arrays.asList(aParams)));
	}

	public void connect(String aHost, int aPort) {
		// The port is handed to the engine as text before the connect command runs, in addition to
		// being one of its parameters.
		pRemote.setPortString(String.valueOf(aPort));
		execute("connect", aHost, String.valueOf(aPort));
	}

	public void login(String aUser, String aPassword) {
		execute("login", aUser, aPassword);
	}

	public void disconnect() {
		execute("disconnect");
	}

	/**
	 * @return the entries of the remote current folder, null when the listing failed
	 */
	public Vector<FileInfo> list() {
		execute("list");
		// Returns pRemoteList as sendRemoteList or fileList(true) last set it. A listing replaces
		// the whole field rather than its contents.
		return pRemoteList;
	}

	public void changeDir(String aDir) {
		execute("changeDir", aDir);
	}

	public void makeDir(String aDir) {
		execute("makeDir", aDir);
	}

	public void removeDir(String aDir) {
		execute("removeDir", aDir);
	}

	/**
	 * Downloads a remote file into the local folder, or into the output stream when one is set (active mode).
	 */
	public void get(String aRemoteName, String aLocalName) {
		execute("lGetFile", aRemoteName, aLocalName);
	}

	/**
	 * Uploads a file of the local folder, or the input stream when one is set.
	 */
	public void put(String aLocalName, String aRemoteName) {
		execute("rPutFile", aLocalName, aRemoteName);
	}

	public void delete(String... aNames) {
		// Each name becomes one parameter, so several files go into a single deleteFile command.
		execute("deleteFile", aNames);
	}

	public void rename(String aOldName, String aNewName) {
		execute("rename", aOldName, aNewName);
	}

	public void status() {
		execute("getStatus");
	}

	public void system() {
		execute("system");
	}

	public void site(String aCommand) {
		execute("site", aCommand);
	}

	public void quote(String aCommand) {
		execute("quote", aCommand);
	}

	/**
	 * @param aType ASCII or BINARY
	 */
	public void setType(String aType) {
		execute("setType", aType);
	}

	/**
	 * Sends PASV: the data connections that follow are opened by this side until the next login.
	 */
	public void passive() {
		execute("passive");
	}

	/**
	 * @return the text the engine sent since the last call
	 */
	public String getMessages() {
		// Locking pMessages, the same monitor that StringBuffer.append uses, makes read and clear
		// one step. Text appended by sendMessage therefore lands either in this result or in the
		// next one.
		synchronized (pMessages) {
			String wText = pMessages.toString();
			pMessages.setLength(0);
			return wText;
		}
	}

	public void sendMessage(String aText) {
		pMessages.append(aText);
	}

	public void sendRemoteList(Vector<FileInfo> aList, String aRemoteDir) {
		// Only the list is kept; the remote folder is read again through getCurrentDir(true).
		pRemoteList = aList;
	}

	/**
	 * Refresh asked by the engine: the remote list is taken from its last listing, the local folder is read when used.
	 */
	public void fileList(boolean aRemote) {
		// A false argument does nothing, because the local folder is not cached here.
		if (aRemote) pRemoteList = pRemote.getRemoteFileList();
	}

	/**
	 * @return the remote current folder, or the local folder
	 */
	public String getCurrentDir(boolean aRemote) {
		return aRemote ? pRemote.getRemoteCurrentDir() : pLocalDir;
	}

	public void setCurrentDir(String aLocalDir) {
		pLocalDir = aLocalDir;
	}

	/**
	 * Files always go to and come from the local folder: no stream is given instead.
	 */
	public boolean isStreamedOutput() {
		return false;
	}

	public OutputStream getOutStream() {
		return null;
	}

	public boolean isStreamedInput() {
		return false;
	}

	public InputStream getInpStream() {
		return null;
	}

	public boolean getBusy() {
		return pBusy;
	}

	public void setBusy(boolean aBusy) {
		pBusy = aBusy;
	}

	public int getTimeout() {
		return pTimeout;
	}

	public int getBufferSize() {
		return pBufferSize;
	}

	public long getBytesRead() {
		return pBytesRead;
	}

	public void setBytesRead(long aBytes) {
		pBytesRead = aBytes;
	}

	public long getBytesWrite() {
		return pBytesWrite;
	}

	public void setBytesWrite(long aBytes) {
		pBytesWrite = aBytes;
	}

	public int getRestartCount() {
		return pRestartCount;
	}

	public int getRestartCounter() {
		return pRestartCounter;
	}

	public void setRestartCounter(int aCounter) {
		pRestartCounter = aCounter;
	}

	public boolean getRestartable() {
		return pRestartable;
	}

	public void setRestartable(boolean aRestartable) {
		pRestartable = aRestartable;
	}
}
