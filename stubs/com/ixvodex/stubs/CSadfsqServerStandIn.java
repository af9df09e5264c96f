package com.ixvodex.stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the file server, the peer of CSadfsqClient: it speaks the format that CSadfsqRequest
 * describes, serves the files under a root folder, runs commands there and kills processes.
 * Arguments: port, root folder and, optionally, the OS user and password that a secure launch must
 * give (an unsecure launch gives none).
 */
public class CSadfsqServerStandIn extends Thread {

	private final ServerSocket pServerSocket;
	private final File pRoot;
	private final String pOsUserPass;

	public CSadfsqServerStandIn(int aPort, File aRoot, String aOsUser, String aOsPass) throws IOException {
		super("CSadfsqServerStandIn");
		setDaemon(true);
		pServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		pRoot = aRoot;
		pOsUserPass = aOsUser != null ? aOsUser + '\n' + aOsPass : null;
	}

	public static void main(String[] aArgs) throws Exception {
		CSadfsqServerStandIn wServer = new CSadfsqServerStandIn(Integer.parseInt(aArgs[0]), new File(aArgs[1]), aArgs.length > 3 ? aArgs[2] : null,
				aArgs.length > 3 ? aArgs[3] : null);
		System.out.println("CSadfsqServerStandIn on 127.0.0.1:" + wServer.getPort() + " root " + wServer.pRoot.getAbsolutePath());
		wServer.run();
	}

	public void close() throws IOException {
		pServerSocket.close();
	}

	public int getPort() {
		return pServerSocket.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket wSocket = pServerSocket.accept();
				new Thread(() -> serve(wSocket)).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/**
	 * @return the file of a full path or of a canonical form "path,name,ext,folder", under the root
	 */
	private File getFile(String aId) {
		String[] wParts = aId.split(",", -1);
		if (wParts.length != 4) {
			return new File(pRoot, aId);
		}
		StringBuilder wSB = new StringBuilder();
		for (String wDir : new String[] { wParts[3], wParts[0] }) {
			if (!wDir.isEmpty()) {
				wSB.append(wDir).append('/');
			}
		}
		wSB.append(wParts[1]);
		if (!wParts[2].isEmpty()) {
			wSB.append('.').append(wParts[2]);
		}
		return new File(pRoot, wSB.toString());
	}

	private void reply(DataOutputStream aOut, boolean aOk, byte[] aValue) throws IOException {
		aOut.write(aOk ? 1 : 0);
		aOut.writeInt(aValue.length);
		aOut.write(aValue);
		aOut.flush();
	}

	private void serve(Socket aSocket) {
		try (Socket wSocket = aSocket;
				DataInputStream wIn = new DataInputStream(new BufferedInputStream(wSocket.getInputStream()));
				DataOutputStream wOut = new DataOutputStream(wSocket.getOutputStream())) {
			for (int wOrder; (wOrder = wIn.read()) >= 0;) {
				byte[] wBody = wIn.readNBytes(wIn.readInt());
				int wSep = 0;
				while (wSep < wBody.length && (wOrder != 102 || wBody[wSep] != '\n')) {
					wSep++;
				}
				String wArg = new String(wBody, 0, wSep, StandardCharsets.UTF_8);
				byte[] wValue = new byte[0];
				boolean wOk = true;
				try {
					File wFile = getFile(wArg);
					switch (wOrder) {
						case 100:
							wOk = pOsUserPass == null || wArg.isEmpty() || pOsUserPass.equals(wArg);
							wValue = (wOk ? String.valueOf(ProcessHandle.current().pid()) : "OS user or password refused").getBytes();
							break;
						case 101:
							wValue = Files.readAllBytes(wFile.toPath());
							break;
						case 102:
							Files.write(wFile.toPath(), Arrays.copyOfRange(wBody, wSep + 1, wBody.length));
							break;
						case 103:
							Files.delete(wFile.toPath());
							break;
						case 104:
							wValue = String.valueOf(Files.size(wFile.toPath())).getBytes();
							break;
						case 105:
							wValue = String.valueOf(Files.getLastModifiedTime(wFile.toPath()).toMillis() / 1000).getBytes();
							break;
						case 106:
							wValue = wFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8);
							break;
						case 107:
							Process wProcess = new ProcessBuilder("sh", "-c", wArg).directory(pRoot).redirectErrorStream(true).start();
							wValue = wProcess.getInputStream().readAllBytes();
							wProcess.waitFor();
							break;
						case 108:
							wOk = ProcessHandle.of(Long.parseLong(wArg.trim())).map(ProcessHandle::destroy).orElse(false);
							wValue = (wOk ? "" : "No process " + wArg).getBytes();
							break;
						case 109:
							reply(wOut, true, wValue);
							return;
						default:
							throw new IOException("Unknown order " + wOrder);
					}
				} catch (Exception e) {
					wOk = false;
					wValue = (e.getClass().getSimpleName() + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
				}
				reply(wOut, wOk, wValue);
				if (wOrder == 100 && !wOk) {
					return;
				}
			}
		} catch (IOException e) {
			// connection lost
		}
	}
}
