package com.ixvodex.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the print server that com.ixvodex.x3.comm.client.printsrv.CX3impClient calls, in
 * the format described there. It answers with its own host name, its time for a ping, the parts
 * of a declaration "folder;server;port" and the versions it is started with. A report runs as a
 * job, one parameter a step (state "RUNNING i/n", then "DONE"); its result is the file
 * &lt;folder&gt;/&lt;job&gt;.txt listing the report, user, language and parameters (the report
 * renderer is not rebuilt). By hand:
 * <code>java -cp "target/classes:target/lib/*" com.ixvodex.stubs.CX3ImpServerStandIn 1889 prints 14.0 14.0.2.7</code>
 */
public class CX3ImpServerStandIn {

	private final File pFolder;
	private final String pVersion;
	private final String pFileVersion;
	private final Map<String, String> pStates = new ConcurrentHashMap<>();

	public static void main(String[] aArgs) throws Exception {
		if (aArgs.length < 4) {
			System.out.println("usage: CX3ImpServerStandIn <port> <folder> <version> <file version>");
			return;
		}
		ServerSocket wServer = new ServerSocket(Integer.parseInt(aArgs[0]), 50, InetAddress.getLoopbackAddress());
		CX3ImpServerStandIn wStandIn = new CX3ImpServerStandIn(new File(aArgs[1]), aArgs[2], aArgs[3]);
		System.out.println("Print server stand-in on port " + aArgs[0]);
		while (true) {
			Socket wSocket = wServer.accept();
			new Thread(() -> wStandIn.serve(wSocket)).start();
		}
	}

	private CX3ImpServerStandIn(File aFolder, String aVersion, String aFileVersion) {
		pFolder = aFolder;
		pVersion = aVersion;
		pFileVersion = aFileVersion;
	}

	private void serve(Socket aSocket) {
		String[] wSession = { "", "" };
		try (Socket wSocket = aSocket) {
			DataInputStream wIn = new DataInputStream(new BufferedInputStream(wSocket.getInputStream()));
			DataOutputStream wOut = new DataOutputStream(new BufferedOutputStream(wSocket.getOutputStream()));
			for (int wAction = 0; wAction != 1075;) {
				wAction = wIn.readInt();
				String[] wArgs = new String[wIn.readInt()];
				for (int wI = 0; wI < wArgs.length; wI++) {
					wArgs[wI] = wIn.readUTF();
				}
				boolean wOk = true;
				byte[] wAnswer;
				try {
					wAnswer = answer(wAction, wArgs, wSession);
				} catch (Exception e) {
					wOk = false;
					wAnswer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
				}
				wOut.writeBoolean(wOk);
				wOut.writeInt(wAnswer.length);
				wOut.write(wAnswer);
				wOut.flush();
			}
		} catch (IOException e) {
			// the client has gone
		}
	}

	private byte[] answer(int aAction, String[] aArgs, String[] aSession) throws Exception {
		String wText;
		switch (aAction) {
		case 1:
			aSession[0] = aArgs[0];
			aSession[1] = aArgs[2];
			wText = "Session of " + aArgs[0] + " in " + aArgs[2];
			break;
		case 1075:
			wText = "End of the session of " + aSession[0];
			break;
		case 100:
			wText = InetAddress.getLocalHost().getHostName();
			break;
		case 101:
			wText = String.valueOf(System.currentTimeMillis());
			break;
		case 102:
			String[] wParts = aArgs[0].split(";");
			if (wParts.length != 3) {
				throw new Exception("Declaration [" + aArgs[0] + "] is not folder;server;port.");
			}
			wText = "folder " + wParts[0] + " server " + wParts[1] + " port " + Integer.parseInt(wParts[2]);
			break;
		case 103:
			wText = pVersion;
			break;
		case 104:
			wText = pFileVersion;
			break;
		case 200:
			wText = newReport(aArgs, aSession);
			break;
		case 201:
			wText = getState(aArgs[0]);
			break;
		case 202:
			if (!getState(aArgs[0]).equals("DONE")) {
				throw new Exception("Report job " + aArgs[0] + " is not done: " + getState(aArgs[0]));
			}
			return Files.readAllBytes(getResult(aArgs[0]));
		default:
			throw new Exception("Unknown action " + aAction);
		}
		return wText.getBytes(StandardCharsets.UTF_8);
	}

	private String getState(String aJob) throws Exception {
		String wState = pStates.get(aJob);
		if (wState == null) {
			throw new Exception("Unknown report job " + aJob);
		}
		return wState;
	}

	private Path getResult(String aJob) {
		return new File(pFolder, aJob + ".txt").toPath();
	}

	private String newReport(String[] aArgs, String[] aSession) throws IOException {
		String wJob = aArgs[0];
		List<String> wParams = Arrays.asList(aArgs).subList(2, aArgs.length);
		Path wResult = getResult(wJob);
		Files.createDirectories(wResult.getParent());
		Files.write(wResult, List.of("report " + aArgs[1], "user " + aSession[0], "language " + aSession[1]));
		pStates.put(wJob, "RUNNING 0/" + wParams.size());
		new Thread(() -> {
			try {
				for (int wI = 0; wI < wParams.size();) {
					Thread.sleep(200);
					Files.write(wResult, List.of(wParams.get(wI)), StandardOpenOption.APPEND);
					pStates.put(wJob, "RUNNING " + ++wI + "/" + wParams.size());
				}
				pStates.put(wJob, "DONE");
			} catch (Exception e) {
				pStates.put(wJob, "ERROR " + e.getMessage());
			}
		}).start();
		return "Report " + aArgs[1] + " launched as job " + wJob;
	}
}
