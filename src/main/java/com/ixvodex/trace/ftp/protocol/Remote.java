package com.ixvodex.trace.ftp.protocol;

import com.ixvodex.trace.ftp.FileInfo;
import com.ixvodex.trace.ftp.Response;
import com.ixvodex.trace.ftp.event.CommandEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class represents the remote part of the FTP application.<br>
* It's responsible for:<br>
* - comunicating with the remote FTP server <br>
* - sending the output text to the parent object <br>
* - creating the response object for incoming FTP server messages <br>
* - managing the FTP state machine (IDLE, CONNECTED, LOGEDIN) <br>
* <br>
* Each command is executed in its own daemon thread started by start(String, Vector).
* Abbruch jetzt == abort()
*
  * @see	Response
  */

  public class Remote extends Thread {

  /** Reference to the parent object FTPProtocol */
  private FTPProtocol parent = null;
  /** Remote hostname */
  private String hostName = null;
  /** Port number of the command connection base port is 21 */
  private String portString = null;
  /** Current user name */
  private String userName = null;
  /** Current password */
  private String passwd = null; 
  /** Set PASSIVE mode ON or OFF.*/
  private boolean PASSIVE = false;
  /** the port of the passive socket*/
  private int passivePort;
  /** Current data type to transfer */
  private String type = new String("ascii");
  /** Current active host remote directory */
  private String remoteCurrentDir = "";
  /** List of files on the remote host */
  private Vector<FileInfo> remoteFileList = null;
  /** Socket for command connection */
  private Socket controlConnectionSocket = null;
  /** Buffered input stream from the remote FTP */
  private BufferedReader controlInputStream = null;
  /** Printable output stream to remote FTP server */
  private PrintWriter controlOutputStream = null;
  /** Final identifier for the type of response from server */
  private static final int POSITIVE_PRELIMINARY_REPLY = 1;
  /** Final identifier for the type of response from server */
  private static final int POSITIVE_COMPLETION_REPLY = 2;
  /** Final identifier for the type of response from server */
  private static final int POSITIVE_INTERMEDIATE_REPLY = 3;
  /** Final identifier for the type of response from server */
  private static final int TRANSIENT_NEGATIVE_REPLY = 4;
  /** Final identifier for the type of response from server */
  private static final int PERMANENT_NEGATIVE_REPLY = 5;
  /** Final identifier for the FTP client state */
  private static final int IDLE = 0;
  /** Final identifier for the FTP client state */
  private static final int CONNECTED = 1;
  /** Final identifier for the FTP client state */
  private static final int LOGEDIN = 2;
  /** Current state of the FTP client */
  private int state = IDLE;
  /** Array for ebdic - ascii conversion on UPLOAD*/
  private int ebdicArray[];
  /** Array for ebdic - ascii conversion on DOWNLOAD*/
  private int ebdicArrayDownload[];
  /** Server operating system */
  private String serverOS;
              
  /** Own local address */
  private InetAddress localHost = null;
  
  /** Kind of echos */
  public static final int ECHO_CMD = 0; 
  /**
   * ECHO_CMD, ECHO_ERR and ECHO_INF also serve as indices into pEchoKind, so they must stay 0, 1
   * and 2.
   */
  public static final int ECHO_ERR = 1;
  public static final int ECHO_INF = 2; 

/** special value for setting all echo kinds */
public static final int ECHO_ALL = 99;

/** echo output on or off */
private boolean echo = true;

/** echo kinds: command, error, info */
private boolean[] pEchoKind = {true,true,true};

/** the command that was send to this thread */
private CommandEvent command = null;

/** indicates if another thread is currently running */
private boolean busy = false;
/** indicates if running thread should be ended */
private boolean aborted = false;
  
/** Blocks transfered between info messages */
private int blocks = 0;

/** data socket of the current transfer */
private Socket dataSocket = null;

/** prefix of the names of the command threads */
private static final String THREAD_NAME_PREFIXE = "X3_RemoteFTP_";
  
  /** Constructs a new Remote object. Constructor sets up the ebdic<->ascii table
  * and sets the thread name and daemon flag
  * @param aParent Reference to the parent object, always FTPProtocol
  */
  protected Remote(FTPProtocol aParent) {

  // Builds the upload translation table. When serverOS is MVS, putFile replaces each byte by the
  // entry at the byte's unsigned value, so the table has to cover all 256 indices. Index 0 is
  // never assigned and keeps Java's default of 0, so byte 0 stays 0.
  int ebdicTable[] =new int[256];
  ebdicTable[1] = 1;                                  ebdicTable[2] = 2;     ebdicTable[3] = 3;
  ebdicTable[4] = 55;     ebdicTable[5] = 45;         ebdicTable[6] = 46;    ebdicTable[7] = 47;
  ebdicTable[8] = 22;     ebdicTable[9] = 5;          ebdicTable[10] = 37;   ebdicTable[11] = 11;
  ebdicTable[12]= 12;     ebdicTable[13]= 13;         ebdicTable[14] = 14;   ebdicTable[15] = 15;
  ebdicTable[16]= 16;     ebdicTable[17]= 17;         ebdicTable[18] = 18;   ebdicTable[19] = 19;
  ebdicTable[20]= 60;     ebdicTable[21]= 21;         ebdicTable[22] = 50;   ebdicTable[23] = 38;
  ebdicTable[24]= 24;     ebdicTable[25]= 25;         ebdicTable[26] = 63;   ebdicTable[27] = 39;
  ebdicTable[28]= 28;     ebdicTable[29]= 29;         ebdicTable[30] = 30;   ebdicTable[31] = 31;
  ebdicTable[32]= 64;     ebdicTable[33]= 90;         ebdicTable[34] = 127;  ebdicTable[35] = 123;
  ebdicTable[36]= 91;     ebdicTable[37]= 108;        ebdicTable[38] = 80;   ebdicTable[39] = 125;
  ebdicTable[40]= 77;     ebdicTable[41]= 93;         ebdicTable[42] = 92;   ebdicTable[43] = 78;
  ebdicTable[44]= 107;    ebdicTable[45]= 96;         ebdicTable[46] = 75;   ebdicTable[47] = 97;
  ebdicTable[48]= 240;    ebdicTable[49]= 241;        ebdicTable[50] = 242;  ebdicTable[51] = 243;
  ebdicTable[52]= 244;    ebdicTable[53]= 245;        ebdicTable[54] = 246;  ebdicTable[55] = 247;
  ebdicTable[56]= 248;    ebdicTable[57]= 249;        ebdicTable[58] = 122;  ebdicTable[59] = 94;
  ebdicTable[60]= 76;     ebdicTable[61]= 126;        ebdicTable[62] = 110;  ebdicTable[63] = 111;
  ebdicTable[64]= 124;    ebdicTable[65]= 193;        ebdicTable[66] = 194;  ebdicTable[67] = 195;
  ebdicTable[68]= 196;    ebdicTable[69]= 197;        ebdicTable[70] = 198;  ebdicTable[71] = 199;
  ebdicTable[72]= 200;    ebdicTable[73]= 201;        ebdicTable[74] = 209;  ebdicTable[75] = 210;
  ebdicTable[76]= 211;    ebdicTable[77]= 212;        ebdicTable[78] = 213;  ebdicTable[79] = 214;
  ebdicTable[80]= 215;    ebdicTable[81]= 216;        ebdicTable[82] = 217;  ebdicTable[83] = 226;
  ebdicTable[84]= 227;    ebdicTable[85]= 228;        ebdicTable[86] = 229;  ebdicTable[87] = 230;
  ebdicTable[88]= 231;    ebdicTable[89]= 232;        ebdicTable[90] = 233;  ebdicTable[91] = 173;
  ebdicTable[92]= 224;    ebdicTable[93]= 189;        ebdicTable[94] = 95;   ebdicTable[95] = 109;
  ebdicTable[96]= 121;    ebdicTable[97]= 129;        ebdicTable[98] = 130;  ebdicTable[99] = 131;
  ebdicTable[100]=132;    ebdicTable[101]=133;        ebdicTable[102]= 134;  ebdicTable[103]=135;
  ebdicTable[104]=136;    ebdicTable[105]=137;        ebdicTable[106]=145;   ebdicTable[107]=146;
  ebdicTable[108]=147;    ebdicTable[109]=148;        ebdicTable[110]=149;   ebdicTable[111]=150;
  ebdicTable[112]=151;    ebdicTable[113]=152;        ebdicTable[114]=153;   ebdicTable[115]=162;
  ebdicTable[116]=163;    ebdicTable[117]=164;        ebdicTable[118]=165;   ebdicTable[119]=166;
  ebdicTable[120]=167;    ebdicTable[121]=168;        ebdicTable[122]=169;   ebdicTable[123]=192;
  ebdicTable[124]=106;    ebdicTable[125]=208;        ebdicTable[126]=161;   ebdicTable[127]=7;       
  ebdicTable[128]=32;     ebdicTable[129]=33;         ebdicTable[130]=34;    ebdicTable[131]=35;
  ebdicTable[132]=4;      ebdicTable[133]=20;         ebdicTable[134]=6;     ebdicTable[135]=23;
  ebdicTable[136]=8;      ebdicTable[137]=9;          ebdicTable[138]=10;    ebdicTable[139]=27; 
  ebdicTable[140]=44;     ebdicTable[141]=128;        ebdicTable[142]=62;    ebdicTable[143]=26;
  ebdicTable[144]=48;     ebdicTable[145]=49;         ebdicTable[146]=36;    ebdicTable[147]=51;     
  ebdicTable[148]=52;     ebdicTable[149]=53;         ebdicTable[150]=54;    ebdicTable[151]=40;
  ebdicTable[152]=56;     ebdicTable[153]=57;         ebdicTable[154]=58;    ebdicTable[155]=59;
  ebdicTable[156]=41;     ebdicTable[157]=42;         ebdicTable[158]=43;    ebdicTable[159]=21;
  ebdicTable[160]=160;    ebdicTable[161]=225;        ebdicTable[162]=142;   ebdicTable[163]=143; 
  ebdicTable[164]=154;    ebdicTable[165]=155;        ebdicTable[166]=156;   ebdicTable[167]=157;
  ebdicTable[168]=158;    ebdicTable[169]=159;        ebdicTable[170]=170;   ebdicTable[171]=171;
  ebdicTable[172]=172;    ebdicTable[173]=173;        ebdicTable[174]=174;   ebdicTable[175]=175; 
  ebdicTable[176]=176;    ebdicTable[177]=177;        ebdicTable[178]=178;   ebdicTable[179]=79;
  ebdicTable[180]=180;    ebdicTable[181]=181;        ebdicTable[182]=182;   ebdicTable[183]=183; 
  ebdicTable[184]=184;    ebdicTable[185]=185;        ebdicTable[186]=186;   ebdicTable[187]=187;
  ebdicTable[188]=188;    ebdicTable[189]=189;        ebdicTable[190]=190;   ebdicTable[191]=191; 
  ebdicTable[192]=112;    ebdicTable[193]=113;        ebdicTable[194]=114;   ebdicTable[195]=115;
  ebdicTable[196]=116;    ebdicTable[197]=117;        ebdicTable[198]=118;   ebdicTable[199]=119; 
  ebdicTable[200]=120;    ebdicTable[201]=250;        ebdicTable[202]=202;   ebdicTable[203]=203;
  ebdicTable[204]=204;    ebdicTable[205]=205;        ebdicTable[206]=206;   ebdicTable[207]=207;
  ebdicTable[208]=138;    ebdicTable[209]=139;        ebdicTable[210]=140;   ebdicTable[211]=141; 
  ebdicTable[212]=218;    ebdicTable[213]=219;        ebdicTable[214]=220;   ebdicTable[215]=221;
  ebdicTable[216]=222;    ebdicTable[217]=223;        ebdicTable[218]=234;   ebdicTable[219]=235;
  ebdicTable[220]=236;    ebdicTable[221]=237;        ebdicTable[222]=238;   ebdicTable[223]=239; 
  ebdicTable[224]=144;    ebdicTable[225]=65;         ebdicTable[226]=66;    ebdicTable[227]=67;
  ebdicTable[228]=68;     ebdicTable[229]=69;         ebdicTable[230]=70;    ebdicTable[231]=71; 
  ebdicTable[232]=72;     ebdicTable[233]=73;         ebdicTable[234]=81;    ebdicTable[235]=82;
  ebdicTable[236]=83;     ebdicTable[237]=84;         ebdicTable[238]=85;    ebdicTable[239]=86;
  ebdicTable[240]=87;     ebdicTable[241]=88;         ebdicTable[242]=89;    ebdicTable[243]=98; 
  ebdicTable[244]=99;     ebdicTable[245]=100;        ebdicTable[246]=101;   ebdicTable[247]=102;
  ebdicTable[248]=103;    ebdicTable[249]=104;        ebdicTable[250]=105;   ebdicTable[251]=251;
  ebdicTable[252]=252;    ebdicTable[253]=253;        ebdicTable[254]=254;   ebdicTable[255]=255;
  // The table is kept by reference; putFile reads it through ebdicArray and nothing in this class
  // writes to it afterwards.
  ebdicArray = ebdicTable;

  // Builds the download table that getFile uses on an MVS server, indexed the same way by the
  // unsigned value of each received byte. Index 0 is again left at 0. The entries are assigned in
  // a scattered order, so when editing one, check the index rather than its position in the block.
  int asciiEbdicArray[]=new int[256];
  asciiEbdicArray[1] = 1;                                  asciiEbdicArray[2] = 2;     asciiEbdicArray[3] = 3;
  asciiEbdicArray[4] = 156;                                asciiEbdicArray[5] = 9;     asciiEbdicArray[6] = 134;       asciiEbdicArray[7] = 127;
  asciiEbdicArray[8] = 151;                                asciiEbdicArray[9] = 128;   asciiEbdicArray[10] = 10;       asciiEbdicArray[11] = 11;
  asciiEbdicArray[12]= 12;                                 asciiEbdicArray[13]= 13;    asciiEbdicArray[14] = 14;       asciiEbdicArray[15] = 15;
  asciiEbdicArray[16]= 16;                                 asciiEbdicArray[17]= 17;    asciiEbdicArray[18] = 18;       asciiEbdicArray[19] = 19;
  asciiEbdicArray[20]= 157;                                 asciiEbdicArray[21]= 21;   asciiEbdicArray[22] = 8;   asciiEbdicArray[23] = 135;
  asciiEbdicArray[24]= 24;                                 asciiEbdicArray[25]= 25;    asciiEbdicArray[26] = 146;      asciiEbdicArray[27] = 143;
  asciiEbdicArray[28]= 28;                                 asciiEbdicArray[29]= 29;    asciiEbdicArray[30] = 30;       asciiEbdicArray[31] = 31;
  asciiEbdicArray[32]= 128;                                 asciiEbdicArray[33]= 129;   asciiEbdicArray[34] = 130;      asciiEbdicArray[35] = 131;
  asciiEbdicArray[36]= 132;                                 asciiEbdicArray[37]= 10;    asciiEbdicArray[38] = 23;       asciiEbdicArray[39] = 27;
  asciiEbdicArray[40]=136;                                  asciiEbdicArray[41]= 137;   asciiEbdicArray[42] = 138;      asciiEbdicArray[43] = 139;
  asciiEbdicArray[44]=140;                                  asciiEbdicArray[45]= 5;     asciiEbdicArray[46] = 6;        asciiEbdicArray[47] = 7;
  asciiEbdicArray[48]= 144;                                 asciiEbdicArray[49]= 145;   asciiEbdicArray[50] = 22;       asciiEbdicArray[51] = 147;
  asciiEbdicArray[52]= 148;                                 asciiEbdicArray[53]= 149;   asciiEbdicArray[54] = 150;      asciiEbdicArray[55] = 4;
  asciiEbdicArray[56]= 152;                                 asciiEbdicArray[57]= 153;   asciiEbdicArray[58] = 154;      asciiEbdicArray[59] = 155;
  asciiEbdicArray[60]=20;                                   asciiEbdicArray[61]=21;   asciiEbdicArray[62] = 158;      asciiEbdicArray[63] = 26;
  asciiEbdicArray[64]= 32;                                  asciiEbdicArray[65]= 160;   asciiEbdicArray[66] = 161;      asciiEbdicArray[67] = 162;
  asciiEbdicArray[68]= 163;                                 asciiEbdicArray[69]= 164;   asciiEbdicArray[70] = 165;      asciiEbdicArray[71] = 166;
  asciiEbdicArray[72]= 167;                                 asciiEbdicArray[73]= 168;   asciiEbdicArray[74] = 155;      asciiEbdicArray[75] = 46;
  asciiEbdicArray[76]= 60;                                  asciiEbdicArray[77]= 40;    asciiEbdicArray[78] = 43;       asciiEbdicArray[79] = 179;
  asciiEbdicArray[80]=38;                                   asciiEbdicArray[82]= 170;   asciiEbdicArray[81]= 169;     asciiEbdicArray[83] = 171;
  asciiEbdicArray[84]=172;                                  asciiEbdicArray[85]=173;    asciiEbdicArray[86]=174;      asciiEbdicArray[87] = 175;
  asciiEbdicArray[88]=176;                                  asciiEbdicArray[89]=177;    asciiEbdicArray[90]=33;      asciiEbdicArray[91] = 36;
  asciiEbdicArray[92]=42;                                   asciiEbdicArray[93]=41;   asciiEbdicArray[94]=59;      asciiEbdicArray[95] = 94;
  asciiEbdicArray[96]=45;                                   asciiEbdicArray[97]=47;   asciiEbdicArray[98]=178;      asciiEbdicArray[99] = 179;
  asciiEbdicArray[100]=180;                                 asciiEbdicArray[101]=181;    asciiEbdicArray[102]=182;      asciiEbdicArray[103] = 183;
  asciiEbdicArray[104]=184;                                 asciiEbdicArray[105]=185;    asciiEbdicArray[106]=124;      asciiEbdicArray[107] = 44;
  asciiEbdicArray[108]=37;                                  asciiEbdicArray[109]=95;   asciiEbdicArray[110]=62;      asciiEbdicArray[111] = 63;
  asciiEbdicArray[112]=186;                                 asciiEbdicArray[113]=187;    asciiEbdicArray[114]=188;      asciiEbdicArray[115] = 189;
  asciiEbdicArray[116]=190;                                 asciiEbdicArray[117]=191;    asciiEbdicArray[118]=192;      asciiEbdicArray[119] = 193;
  asciiEbdicArray[120]=194;                                 asciiEbdicArray[121]=96;    asciiEbdicArray[122]=58;      asciiEbdicArray[123] = 35;
  asciiEbdicArray[124]=64;                                  asciiEbdicArray[125]=39;   asciiEbdicArray[126]=61;    asciiEbdicArray[127] = 34;
  asciiEbdicArray[128]=96;                                   asciiEbdicArray[129]=97;   asciiEbdicArray[130]=98;         asciiEbdicArray[131] = 99;
  asciiEbdicArray[132]=100;                                 asciiEbdicArray[133]=101;    asciiEbdicArray[134]=102;      asciiEbdicArray[135] = 103;
  asciiEbdicArray[136]=104;                                 asciiEbdicArray[137]=105;    asciiEbdicArray[138]=196;      asciiEbdicArray[139] = 197;
  asciiEbdicArray[140]=198;                                 asciiEbdicArray[141]=199;    asciiEbdicArray[142]=200;      asciiEbdicArray[143] = 201;
  asciiEbdicArray[144]=202;                                 asciiEbdicArray[145]=106;    asciiEbdicArray[146]=107;      asciiEbdicArray[147] = 108;
  asciiEbdicArray[148]=109;                                 asciiEbdicArray[149]=110;    asciiEbdicArray[150]=111;      asciiEbdicArray[151] = 112;
  asciiEbdicArray[152]=113;                                 asciiEbdicArray[153]=114;    asciiEbdicArray[154]=203;      asciiEbdicArray[155] = 204;
  asciiEbdicArray[156]=205;                                  asciiEbdicArray[157]=206;   asciiEbdicArray[158]=207;      asciiEbdicArray[159] = 208;
  asciiEbdicArray[160]=209;                                 asciiEbdicArray[161]=126;    asciiEbdicArray[162]=115;      asciiEbdicArray[163] = 116;
  asciiEbdicArray[164]=117;                                 asciiEbdicArray[165]=118;    asciiEbdicArray[166]=119;      asciiEbdicArray[167] = 120;
  asciiEbdicArray[168]=121;                                 asciiEbdicArray[169]=122;    asciiEbdicArray[170]=210;      asciiEbdicArray[171] = 211;
  asciiEbdicArray[172]=212;                                 asciiEbdicArray[173]=91;    asciiEbdicArray[174]=214;      asciiEbdicArray[175] = 215;
  asciiEbdicArray[176]=216;                                 asciiEbdicArray[177]=217;    asciiEbdicArray[178]=218;      asciiEbdicArray[179] = 219;
  asciiEbdicArray[180]=220;                                 asciiEbdicArray[181]=221;    asciiEbdicArray[182]=222;      asciiEbdicArray[183] = 223;
  asciiEbdicArray[184]=224;                                 asciiEbdicArray[185]=225;    asciiEbdicArray[186]=226;      asciiEbdicArray[187] = 227;
  asciiEbdicArray[188]=228;                                 asciiEbdicArray[189]=93;    asciiEbdicArray[190]=230;      asciiEbdicArray[191] = 231;
  asciiEbdicArray[192]=123;                                 asciiEbdicArray[193]=65;    asciiEbdicArray[194]=66;       asciiEbdicArray[195] = 67;
  asciiEbdicArray[196]=68;                                  asciiEbdicArray[197]=69;    asciiEbdicArray[198]=70;       asciiEbdicArray[199] = 71;
  asciiEbdicArray[200]=72;                                  asciiEbdicArray[201]=73;    asciiEbdicArray[202]=232;      asciiEbdicArray[203] = 233;
  asciiEbdicArray[204]=234;                                 asciiEbdicArray[205]=235;    asciiEbdicArray[206]=236;      asciiEbdicArray[207] = 237;
  asciiEbdicArray[208]=125;                                 asciiEbdicArray[209]=74;    asciiEbdicArray[210]=75;       asciiEbdicArray[211] = 76;
  asciiEbdicArray[212]=77;                                  asciiEbdicArray[213]=78;    asciiEbdicArray[214]=79;       asciiEbdicArray[215] = 80;
  asciiEbdicArray[216]=81;                                  asciiEbdicArray[217]=82;    asciiEbdicArray[218]=238;      asciiEbdicArray[219] = 239;
  asciiEbdicArray[220]=240;                                 asciiEbdicArray[221]=241;    asciiEbdicArray[222]=242;      asciiEbdicArray[223] = 243;
  asciiEbdicArray[224]=92;                                  asciiEbdicArray[225]=159;    asciiEbdicArray[226]=83;       asciiEbdicArray[227] = 84;
  asciiEbdicArray[228]=85;                                  asciiEbdicArray[229]=86;    asciiEbdicArray[230]=87;       asciiEbdicArray[231] = 88;
  asciiEbdicArray[232]=89;                                  asciiEbdicArray[233]=90;    asciiEbdicArray[234]=244;      asciiEbdicArray[235] = 245;
  asciiEbdicArray[236]=246;                                 asciiEbdicArray[237]=247;    asciiEbdicArray[238]=248;      asciiEbdicArray[239] = 249;
  asciiEbdicArray[240]=48;                                  asciiEbdicArray[241]=49;    asciiEbdicArray[242]=50;       asciiEbdicArray[243] = 51;
  asciiEbdicArray[244]=52;                                  asciiEbdicArray[245]=53;    asciiEbdicArray[246]=54;       asciiEbdicArray[247] = 55;
  asciiEbdicArray[248]=56;                                  asciiEbdicArray[249]=57;    asciiEbdicArray[250]=250;      asciiEbdicArray[251] = 251;
  asciiEbdicArray[252]=252;                                 asciiEbdicArray[253]=253;    asciiEbdicArray[254]=254;      asciiEbdicArray[255] = 255;
  ebdicArrayDownload =asciiEbdicArray;


  // serverOS starts as an empty string rather than null because getFile, putFile and fileList call
  // equalsIgnoreCase or equals on it before any SYST reply has been read. An empty value selects
  // the UNIX listing parser and no byte translation.
  serverOS =  new String("");

  /** daemon */
  super.setDaemon(true);
  // The daemon flag and name set here belong to this Thread object. The commands themselves run on
  // separate Thread instances created in start(String, Vector), which wrap this object as their
  // Runnable and are named with THREAD_NAME_PREFIXE.
  super.setName("RemoteFTP_"+System.nanoTime());
  
  // With a null argument, parent stays null. printText and every transfer dereference parent, so a
  // real FTPProtocol has to be passed.
  if (aParent!=null) parent = aParent;
  }

/** Aborts the current transfer by sending ABOR to the server.
*/
 public void abort() {
   // wResponse starts as a new Response so it is never null, although it is only read inside the
   // connected branch.
   Response wResponse = new Response();
    if (state==CONNECTED || state==LOGEDIN) {
      // abort() runs on a caller's thread while run() works on another. The flag is set before
      // ABOR goes out, so the loops that read aborted after each chunk stop even if the ABOR reply
      // is slow. run() clears the flag when the next command starts.
      aborted = true;
      // ABOR goes through executeCommand, whose write holds the lock on controlOutputStream, so
      // its bytes cannot interleave with a command the worker thread is writing.
      wResponse =  executeCommand("ABOR", null);
      if (wResponse.getResponse() == POSITIVE_COMPLETION_REPLY) return;
    }
    else if (state==IDLE && !aborted) printText(ECHO_INF, "Not connected to any FTP server \r\n");
 }
	

  /**
  * Creates the FTP protocol port command, autodetecting the hostname, for passing the server the port info
  * Port string format: "192,168,130,29,148,160"
  * For Loopback address the port command HAS to be   "127,0,0,1,xxx,xxx"
  * To get this information socket is needed with current InetAddress and port number
  * @param aServerSocket Socket for which the port command is constructed
  * @return Port command string value, if fails returns empty string
  */
  private String calculatePort(ServerSocket aServerSocket) {

  InetAddress wInetAddress;
  short wOctet[] = new short[4];
  // Example: a listening port of 38048 is 0x94A0, so the last two fields become 148 (0x94) and 160
  // (0xA0), and 148*256+160 gives 38048 back.
  int wPort = aServerSocket.getLocalPort();

  try {
    // The result is discarded; the call only acts as a check. If the local host name cannot be
    // resolved, the method returns an empty string and setDataPort then sends PORT with an empty
    // argument.
    InetAddress.getLocalHost();
  }
  catch (UnknownHostException f) {
    return "";
  }

  // The advertised address is the one the server socket is bound to. Callers bind it to localHost,
  // the local end of the control connection, so the server is told to connect back to that
  // interface.
  wInetAddress = aServerSocket.getInetAddress();

  // First convert the inetaddress to byte array
  byte[] wAddress = wInetAddress.getAddress();

  // the byte array now has 4 elements like: [192] [168] [130] [29]
  // first cast to short
  for (int i=0; i<=3;i++) {
     // display negativ bytes as unsigned byte number
     wOctet[i] = (short)wAddress[i];
     // Java bytes are signed: an address byte of 192 is read as -64, and adding 256 restores 192.
     // Only the first four address bytes are read, giving the h1,h2,h3,h4 layout.
     if (wOctet[i] < 0)
          {
           wOctet[i] += 256;
          }
  }

  // generate the string 192,168,130,29, in this example
  return new String(wOctet[0]+","+wOctet[1]+","+wOctet[2]+","+wOctet[3]+","+((wPort & 0xff00) >> 8)+","+(wPort & 0xff));
  }

  /** Executes a CWD command to remote host. Upon a successful result refreshes the current remote directory
  * @param newDir Destination for the new active path
  */
  private synchronized void changeDir(String newDir) {

  Response wResponse;
  // CWD is sent only in a logged-in session. After a 2xx reply, getCurrentDir issues PWD, so
  // remoteCurrentDir holds whatever the server reports, not newDir itself.
  if (state == LOGEDIN) {
   wResponse =  executeCommand("CWD", newDir);
   if (wResponse.getResponse()==POSITIVE_COMPLETION_REPLY) {
     getCurrentDir();
   }
   return;
  }
  else if (state==IDLE) {
   // In IDLE or CONNECTED no command is sent. The message is printed only when echo is on, and
   // restart() turns echo off during its reconnect attempts.
   if (echo) printText(ECHO_INF, "Not connected to any FTP server \r\n");
   return;
  }
  if (state==CONNECTED)
   if (echo) printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }

  /** Gets the server response messages. If the connection is lost the state machine is set to IDLE<br>
  * @return Response holding the first digit of the reply code and all reply lines
  */
  private synchronized Response checkResponse() {

  // Collects every line of one reply into replies, each followed by a newline, so multi-line
  // replies reach the parent, and callers such as getCurrentDir and passive, as a single text.
  String replies = new String("");
  String reply = null;
  Response response = new Response();
  try {
    // a reply may span several lines, the last one starts with "ddd "
    do {
      // readLine blocks for at most the socket timeout set in connect. A timeout arrives as an
      // IOException and is handled below as a lost connection.
      reply = controlInputStream.readLine();
      // A null line means the server closed the control connection. The session goes back to IDLE,
      // the cached directory and listing are cleared, and code 0 is returned, which no caller
      // treats as success.
      if (reply==null) {
         if (echo) printText(ECHO_INF, "\nConnection lost. Broken pipe.");
         remoteCurrentDir = new String("");
         if (remoteFileList!=null && !remoteFileList.isEmpty()) {
           remoteFileList.removeAllElements();
         }
         response.setResponse(0);
         response.setStringResponse("");
         state = IDLE;
         return response;
      }
      replies = replies + reply + "\n";
    } while (!endOfReply(reply));
  }

  // if an exception occured while trying to read from the controlInputStream we have losed the connection
  catch (IOException e) {
    // Any read failure, including a read timeout, is handled like a closed connection and drops
    // the state to IDLE, so later commands only print a "not connected" message.
    if (echo) printText(ECHO_ERR,"ECHO_ERROR: Error reading from  the controlconnection! \r\n");
    remoteCurrentDir = new String("");
      if (remoteFileList!=null && !remoteFileList.isEmpty()) {
        remoteFileList.removeAllElements();
      }
      response.setResponse(0);
      response.setStringResponse("");
      state = IDLE;

      return response;
  }
  catch (Exception e) {
    // Other exceptions, such as reading before connect while controlInputStream is still null,
    // also return code 0 but leave state unchanged.
    if (echo) printText(ECHO_ERR,"ECHO_ERROR: while connecting\r\n");
    response.setResponse(0);
    response.setStringResponse("");
    return response;
  }

  // The full reply text goes to the parent as info output, whatever the code.
  printText(ECHO_INF, replies.toString());
  // The code is the first digit of the last line, the one endOfReply accepted. For "230-Welcome"
  // followed by "230 Logged in" the result is 2, which equals POSITIVE_COMPLETION_REPLY.
  response.setResponse(Integer.parseInt(reply.substring(0,1)));
  response.setStringResponse(replies.toString());
  return response;
  }

  /** Sets the restartable flag according to the remote host response. Sends  to the remote a REST 1 command <br>
  */
  private void checkRestartable() {
  // Probes restart support by sending REST 1 with echo switched off. A 3xx reply means the server
  // accepted a restart offset, and ABOR then cancels that pending offset. The result is stored in
  // the parent through setRestartable, and getFile consults it before calling restart().
  boolean oldEcho= echo;
  if (state == LOGEDIN) {
    echo = false;
    Response response =  executeCommand("REST", "1");
    if (response.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
      response =  executeCommand("ABOR", null);
      // The remote probably supports the restartable feature
      parent.setRestartable(true);
      if (oldEcho) printText(ECHO_INF, "Restartable feature is able\n");
      echo = oldEcho;
      return;
    }
    else {
      if (oldEcho) printText(ECHO_INF, "Restartable feature is disable\n");
      parent.setRestartable(false);
      echo = true;
    }
  }
  else if (state==IDLE) {
    printText(ECHO_INF, "Not connected to any FTP server \r\n");
    echo = oldEcho;
    return;
  }
  if (state==CONNECTED) {
    printText(ECHO_INF, "Not loged in to any FTP server \r\n");
    echo = oldEcho;
    return;
  }
  // Echo returns to its value from before the probe on every path; the negative branch also falls
  // through to this line.
  echo = oldEcho;
  }

  /** configures the socks system by creating the suitable properties for a socks server
  * based on the two parameters. If socks_host is null then the current socks properties
  * are removed.
  * @param socks_host the host name where the external socks server runs
  * @param port the external socks port
  */
  public synchronized void configureSocks (String socks_host,String port) {
         // Works on a clone of the system properties and then installs it with
         // System.setProperties. This changes the SOCKS settings for every socket the JVM opens
         // afterwards, not only for this session.
         Properties sys_props = (Properties) System.getProperties().clone();

         // A null or blank host or port removes both properties and turns passive mode off.
         // Otherwise both are set and passive mode is turned on, so data connections are opened
         // outward through the proxy like the control connection, instead of waiting for the
         // server to connect back.
         if ( (socks_host == null) || (port == null) || (socks_host.trim().equals("")) || (port.trim().equals("")) ) {
             sys_props.remove ("socksProxyHost");
             sys_props.remove ("socksProxyPort");
             System.setProperties (sys_props);
             setPassive(false);
        }
        else {
            sys_props.put ("socksProxyHost",socks_host);
            sys_props.put ("socksProxyPort",port);
            System.setProperties (sys_props);
            setPassive(true);
            printText(ECHO_INF, "Socks server set with hostname = "+socks_host+" and port = "+port+" \r\n");
        }
  }

  /** Opens socket for FTP connection and sets up the state machine to CONENCTED or IDLE based on remote response
  * @param aHostName Remote hostname
  * @param aPortNr Remote destination port number
  */
  private void connect(String aHostName, String aPortNr) {

  int r;
  // An open session is first ended with QUIT, so connect always starts from a fresh control
  // socket.
  if(state == CONNECTED || state == LOGEDIN) {
    disconnect(echo);
  }
  try {
    // hostName is kept because passive data sockets and restart() connect to it later. The port
    // argument itself is not stored; restart() reconnects with portString, which only
    // setPortString assigns.
    hostName = new String(aHostName);
    // A non-numeric port throws NumberFormatException, which none of the catches below handles. It
    // leaves run() through its finally block, which still clears the busy flag.
    int portNr = Integer.parseInt(aPortNr);

    controlConnectionSocket = new Socket(aHostName,portNr);
    // The parent's timeout becomes the read timeout of the control connection and bounds how long
    // checkResponse waits for any reply.
    controlConnectionSocket.setSoTimeout(parent.getTimeout());
    // The local address of this connection is remembered so that active-mode listening sockets
    // bind to the same interface and calculatePort advertises it.
    localHost = controlConnectionSocket.getLocalAddress();
    controlInputStream = new BufferedReader( new InputStreamReader( controlConnectionSocket.getInputStream()));
    controlOutputStream = new PrintWriter(controlConnectionSocket.getOutputStream());
    r = (checkResponse()).getResponse();
    // Handles the server greeting. A 4xx or 5xx greeting, or code 0 from a failed read (which
    // equals the IDLE constant), closes everything and leaves state IDLE. Any other first digit,
    // for example 2 from "220 Ready", moves the session to CONNECTED.
    if(r == TRANSIENT_NEGATIVE_REPLY || r == PERMANENT_NEGATIVE_REPLY || r == IDLE) {
       state = IDLE;
       controlInputStream.close();
       controlOutputStream.close();
       controlConnectionSocket.close();
       printText(ECHO_INF,"Connection closed by remote host");
    } else
      state = CONNECTED;
  } catch (UnknownHostException e) {
        printText(ECHO_ERR,"ECHO_ERROR Unkown host: "+ aHostName+ "\r\n");
        return;
  } catch (IOException e) {
        if (echo) printText(ECHO_ERR, "ECHO_ERROR Could not get input/output stream for: "+ aHostName+ "\r\n");
        return;
  }
  }

  /** Creates FTP command, ensures that the command format is "command arguments"
  * @param aCommandName Name of the command
  * @param aArgument Command argument
  * @return String value of the FTP command formatted
  */
  private String createCommand(String aCommandName, String aArgument) {

  // Example: ("CWD", "/tmp") gives "CWD /tmp" plus CR LF, and ("PWD", null) gives "PWD" plus CR
  // LF. An empty, non-null argument still adds the separating space.
  String command = (aArgument == null) ? aCommandName : aCommandName + " " + aArgument;
  command += "\r\n";
  return command;
  }

  /** Checks whether a local file name resolves to a path inside the given local directory
  * @param aDir Local directory
  * @param aName File name relative to the directory
  * @return true if the resulting path lies inside the directory
  */
  private boolean isInsideDir(String aDir, String aName) {
  // Checks the local file names used by getFile and putFile. Both paths are canonicalized, which
  // resolves ".." segments and symbolic links, and the target must start with the base path plus a
  // separator.
  try {
    String dir = (aDir == null) ? "" : aDir;
    // A null or empty directory is treated as the filesystem root, and the target is then built as
    // the separator followed by aName.
    String base = new File(dir.length() == 0 ? File.separator : dir).getCanonicalPath();
    String target = new File(dir + File.separatorChar + aName).getCanonicalPath();
    // The trailing separator makes the prefix test exact: with base /home/a, the target /home/ab/x
    // fails because it does not start with /home/a/, while /home/a/x passes. A name that resolves
    // to the directory itself, such as ".", also fails.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  } catch (IOException e) {
    // If either path cannot be canonicalized, the name is rejected.
    return false;
  }
  }

  /** Removes remote directory previously set with a desctination of form /fully qualified path <br>
  *  rmdir command has destination argument, therefore state has to beset to LOGEDIN
  * @param aDirName Directory name
  */
  private void deleteDir(String aDirName) {

  if (state == LOGEDIN) {
   // The RMD reply is only echoed through checkResponse; the caller cannot tell whether the
   // directory was removed.
   executeCommand("RMD", aDirName);
   }
  else if (state==IDLE) {
   printText(ECHO_INF, " You are not connected to any server \r\n");
  }
  else if (state==CONNECTED) {
   printText(ECHO_INF, " You are not loged in to any server \r\n");
  }
  }

  /** Removes the specified file from remote host.
  * @param aFileName File name
  */
  private void deleteFile(String aFileName) {

  // dele command has destination argument, therefore state has to be LOGEDIN
  if(state == LOGEDIN) {
    // As with RMD, the DELE reply is only echoed, and callers cannot tell whether the file was
    // removed.
    executeCommand("DELE", aFileName);
  } else if (state == IDLE) {
    printText(ECHO_INF, "Not connected to any FTP server \r\n");
  } else if (state == CONNECTED) {
    printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }
  }

  /** Disconnects from the remote host and closes the command connection socket and streams.<br>
  * @param aEcho Echo flag of the caller
  */
  private synchronized void disconnect(boolean aEcho) {

  // Sends QUIT, then closes the writer, the reader and the socket in that order. It then clears
  // the cached directory and listing and sets serverOS to UNIX, a value that none of the special
  // listing parsers match.
  if(state == CONNECTED || state == LOGEDIN) {
    try {
      // If the QUIT reply cannot be read, checkResponse already drops state to IDLE, but the
      // closes below still run.
      executeCommand("QUIT", null);
      controlOutputStream.close();
      controlInputStream.close();
      controlConnectionSocket.close();
      state = IDLE;
      remoteCurrentDir = new String("");
      if (remoteFileList!=null && !remoteFileList.isEmpty()) {
        remoteFileList.removeAllElements();
      }
      serverOS = "UNIX";
    } catch (IOException e) {
        // When a close fails, state is left as it was and the cached directory and listing are
        // kept; only serverOS is reset.
        printText(ECHO_ERR,"ECHO_ERROR: I/O failed while closing connection!\r\n");
        serverOS = "UNIX";
        return;
    }
  } else if(state == IDLE)
      printText(ECHO_INF,"You are not connected to any FTP server \r\n");
 }

  /** Checks whether a reply line is the last line of a reply:<br>
  *   three digits followed by a space character<br>
  * @param aReplyString Text which represents the FTP server response
  */
  private boolean endOfReply(String aReplyString) {

  // Examples: "230-Welcome" is a continuation line because its fourth character is '-'. "230
  // Logged in" ends the reply. A bare "230" is shorter than four characters and counts as not
  // final, so checkResponse keeps reading.
  boolean result = false;
  if(aReplyString == null)
    return result;
  if(aReplyString.length() < 4)
    return false;
  if(Character.isDigit(aReplyString.charAt(0)) &&
     Character.isDigit(aReplyString.charAt(1)) &&
     Character.isDigit(aReplyString.charAt(2)) &&
     (aReplyString.charAt(3) == ' ') ) result = true;
  return result;
  }

  /** Sends a command to the remote host, and sends a CR LF to indicate the end of argument stream.<br>
  * @param aCommand Command string value
  * @param aArg Command argument
  * @return Reference to the response object
  */
  private Response executeCommand(String aCommand, String aArg){

  String command = createCommand(aCommand, aArg);
  // The write is locked on the stream so that abort(), which sends ABOR from another thread,
  // cannot interleave its bytes with a command. Before connect, controlOutputStream is null and
  // this lock throws NullPointerException, so callers check state before sending.
  synchronized (controlOutputStream) {
    controlOutputStream.print(command);
    controlOutputStream.flush();
  }
  // The echo shows the exact text that was sent, CR LF included, as a command-kind message.
  printText(ECHO_CMD,command);
  // Each command waits for its own reply. Sending another command before this returns would pair
  // replies with the wrong commands.
  return checkResponse();
  }
  
  /**
   * aKind is ECHO_CMD, ECHO_ERR, ECHO_INF or ECHO_ALL. Any other value indexes outside pEchoKind
   * and throws ArrayIndexOutOfBoundsException.
   */
  public void echoOn( int aKind) {
  if (aKind == ECHO_ALL) initEchoKind(true);
  else pEchoKind[aKind] = true;
 }

  public void echoOff( int aKind) {
  if (aKind == ECHO_ALL) initEchoKind(false);
  else pEchoKind[aKind] = false;
  }
  
  /**
   * Sets all three kinds at once. The global echo flag is separate and must also be on for
   * printText to send anything.
   */
  private void initEchoKind(boolean aSetting) {
  for (int i=0;i<3;i++) pEchoKind[i] = aSetting ;
  }
    

  /** Sends a command to the remote host, and sends a CR LF to indicate the end of argument stream. Wrapper
  * method with the same functionality as executeCommand(String, String) but here the null String
  * is path a null argument by default
  * @param aCommand Command string value
  * @return Reference to the response object
  */
  private Response executeCommand(String aCommand){

  // Used by quote(): the whole user string becomes the command line, so any arguments must already
  // be part of aCommand.
  String command = createCommand(aCommand, null);
  synchronized (controlOutputStream) {
    controlOutputStream.print(command);
    controlOutputStream.flush();
  }
  printText(ECHO_CMD,command);
  return checkResponse();
  }

  /** Creates a file list<br>
  * -on exit: remote file list is set on the new value<br>
  * 
  * @return Vector of Remote file info objects
  */
  private Vector<FileInfo> fileList() {

  // Returns null when not logged in or when a socket or stream step fails, and an empty vector
  // when aborted before LIST. Otherwise it returns the parsed listing, which is also stored in
  // remoteFileList.
  Vector<FileInfo> fileList = null;
  ServerSocket serverSocket = null;
  Socket clientSocket = null;
  Socket dataSocket = null;
  Response response;

  if (state == IDLE) {
    printText(ECHO_ERR,"ECHO_ERROR: You are not connected to any FTP server, cannot list files \r\n");
    return fileList;
  }
  else if (state == CONNECTED) {
    printText(ECHO_ERR,"ECHO_ERROR: You are not loged in to any FTP server, cannot list files \r\n");
    return fileList;
  }

  if (!PASSIVE) {
   try {
     // Port 0 asks the system for any free port, and 50 is the accept backlog. Binding to
     // localHost keeps the socket on the interface the control connection uses.
     serverSocket = new ServerSocket(0, 50, localHost);
   }
    catch (IOException e) {
       // The constructor threw, so serverSocket is still null and -1 is printed as the port.
       int wPort = serverSocket!=null ? serverSocket.getLocalPort():-1;
       printText(ECHO_ERR, "ECHO_ERROR: Could not get I/O for the server socket: " +
       wPort +", "+ e+"\r\n");
       return fileList;
    }

    // PORT has to go out before LIST so the server knows where to connect. Its reply is not
    // checked; a refusal shows up as a non-1xx reply to LIST.
    setDataPort(serverSocket);

    // An abort at this point returns an empty list rather than null, so run() still has a list
    // object to send to the parent.
    if (aborted) return (new Vector<FileInfo>());  // Leerliste

    response =  executeCommand("LIST", null);
    if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
      try {
        // accept waits at most the parent's timeout for the server to connect back. A timeout is
        // an IOException, so it ends in the catch below and returns null.
        serverSocket.setSoTimeout(parent.getTimeout());
        dataSocket = serverSocket.accept();
      }
      catch (IOException e) {
        printText(ECHO_ERR,  "ECHO_ERROR: Unable to get data socket from serversocket: " +
        serverSocket.getLocalPort()+", "+ e+"\r\n");
        return fileList;
      }
    }
    else {
     // An error occured, cannot get a list of files
      try {
        serverSocket.close();
      } catch (IOException e) {
        printText(ECHO_ERR, "ECHO_ERROR: "+e.toString()+"\r\n");
        return fileList;
      }
      printText(ECHO_ERR,  "ECHO_ERROR: Could not get file list\r\n");
      printText(ECHO_INF, "Trying to list files in PASSIVE mode \nThis might take some time\r\n");
      // When LIST is refused in active mode, the listening socket is closed, passive mode is
      // switched on and the method calls itself again. The passive branch never recurses, so the
      // recursion is at most one level deep.
      setPassive(true);
      return fileList();
    }
    try {
      BufferedReader bufferedInputStream = new BufferedReader(
        new InputStreamReader(dataSocket.getInputStream()));
      // Listing formats differ by server, so parsing is delegated with serverOS as set by
      // setSystem.
      fileList = setFileListDescription(bufferedInputStream, serverOS);
      bufferedInputStream.close();
      // After the data stream ends, the final transfer reply is read from the control connection,
      // so it is not taken as the reply to the next command.
      response = checkResponse();
      dataSocket.close();
    } catch (IOException e) {
        printText(ECHO_ERR, "ECHO_ERROR "+e.toString()+"\r\n");
        return fileList;
    }
  }
  else if (PASSIVE) {
    // passive() sends PASV and updates passivePort. If PASV fails, the connection below is
    // attempted with the previous passivePort.
    passive();
    try {
      // The data connection goes to hostName, the control host, rather than to the address in the
      // PASV reply, and it is opened before LIST is sent.
      clientSocket = new Socket(hostName, passivePort);
    }
    catch (Exception e) {
      printText(ECHO_ERR,  "ECHO_ERROR: Could not get I/O for the data socket: , "+ e+"\r\n");
      return fileList;
    }
    response =  executeCommand("LIST", null);
    if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
    }
    else {
      // An error occured, cannot get a list of files
      try {
        clientSocket.close();
      } catch (IOException e) {
        printText(ECHO_ERR, "ECHO_ERROR: "+e.toString()+"\r\n");
        return fileList;
      }
      printText(ECHO_ERR,  "ECHO_ERROR: Could not get file list\r\n");
      return fileList;
    }
    try {
      BufferedReader bufferedInputStream = new BufferedReader(
        new InputStreamReader(clientSocket.getInputStream()));
      fileList = setFileListDescription(bufferedInputStream, serverOS);
      bufferedInputStream.close();
      response = checkResponse();
      clientSocket.close();
    } catch (IOException e) {
      printText(ECHO_ERR, "ECHO_ERROR "+e.toString()+"\r\n");
      return fileList;
    }
  }
  // Only a completed listing reaches this point and replaces the cached list; early returns leave
  // remoteFileList unchanged.
  remoteFileList = fileList;
  return fileList;
  }

  /** Gets active remote host directory from server's response. Path can be of any kind:<br>
  * fully qualified or relative based on the remote FTP server architecture.<br>
  * On return currentDir of remote object is set<br>
  * @return New active path
  */
  private String getCurrentDir() {

  Response reply = null;
  String tempString = null;
  String currentDir = null;
  if (state == LOGEDIN) {
    reply = executeCommand("PWD", null);
    // Splits the PWD reply on double quotes. For 257 "/home/user" is the current directory, the
    // tokens are "257 ", "/home/user" and the rest, and the second token is the path.
    StringTokenizer stoken = new StringTokenizer(reply.getStringResponse(),"\"");
    
    int count = 0;
    // Fewer than two tokens means the reply has no quoted path, so the empty string is stored and
    // returned.
    if (stoken.countTokens()<2) {
    	currentDir = new String(); 
    	remoteCurrentDir = currentDir;
    	return currentDir;
    }
    // Takes tokens until the second one has been read. The count check above guarantees a second
    // token exists, so the loop always ends with currentDir set.
    do{
      if (stoken.hasMoreTokens() && currentDir==null) {
        tempString = stoken.nextToken();
        count++;
        if (count==2) currentDir = tempString;
      }
      else {
    	remoteCurrentDir = currentDir;
      	return currentDir;
      }  
    }while (true);
  }
  else {
	// Outside LOGEDIN, no PWD is sent, and both the return value and remoteCurrentDir become null.
	// getRemoteCurrentDir maps that null to an empty string.
	remoteCurrentDir = currentDir;
    return currentDir;
  }
  }

  /** Gets the file from remote host.
  */
  private void getFile(String aFileName) {
	// Downloads to a local file with the same name as the remote one.
	getFile(aFileName, aFileName);
  }
  
  /**
   * aFileName is the remote name sent with RETR, and lFileName is the name under the parent's
   * current local directory. The download runs in active or passive mode according to PASSIVE.
   */
  private void getFile(String aFileName, String lFileName) {
  // For MVS in ASCII mode the transfer is switched to binary. The byte translation is then done
  // locally with ebdicArrayDownload, and TYPE A is sent again after a successful download.
  if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
              	// On an MVS server in ASCII mode the transfer switches to TYPE I, so raw bytes
              	// arrive and the local download table does the conversion. TYPE A is sent again
              	// only at the normal end of the transfer.
              	executeCommand("TYPE", "I");
              }
              
  ServerSocket serverSocket = null;
  Socket clientSocket = null;
  Response response;

  // The parent's byte counter restarts at 0 for each file. restart() later sends it as the REST
  // offset, so it must count exactly the bytes written so far.
  parent.setBytesRead(0);
  parent.setRestartCounter(0);

  boolean wasException = false;
  int blocks = 0;
  // The remote directory is captured now because restart() reconnects, which clears
  // remoteCurrentDir, and has to change back to this directory before resuming.
  String remoteCurDir = remoteCurrentDir;
  dataSocket = null;

  if (state == IDLE) {
    printText(ECHO_ERR,"ECHO_ERROR: Please connect to FTP server \r\n");
    return;
  }
  else if (state == CONNECTED) {
    printText(ECHO_ERR,"ECHO_ERROR: Please log in to FTP server \r\n");
    return;
  }
  else if (state == LOGEDIN) {
    // The local name is checked against the parent's current local directory whenever a file will
    // be written: always in passive mode, which ignores streamed output, and in active mode unless
    // the parent supplies an output stream. A name such as "../x" is rejected.
    if ((PASSIVE || !parent.isStreamedOutput()) && !isInsideDir(parent.getCurrentDir(false), lFileName)) {
      printText(ECHO_ERR, "ECHO_ERROR: Invalid local file name: " + lFileName + "\r\n");
      return;
    }
    if (!PASSIVE) {
      try {
        serverSocket = new ServerSocket(0, 50, localHost);
      } catch (IOException e) {
        int wPort = serverSocket!=null ? serverSocket.getLocalPort():-1;
        printText(ECHO_ERR, "ECHO_ERROR:" +
                  "Could not create port for listening:  " + wPort +", "+ e+"\r\n");
        return;
      }
      setDataPort(serverSocket);

      response =  executeCommand("RETR", aFileName);
      if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
        BufferedInputStream bInputstream;
        try {
          serverSocket.setSoTimeout(parent.getTimeout());
          // Checked after RETR was accepted but before waiting for the server to connect.
          if (aborted) return;         // Wenn abgebrochen wurde ==> Ende
          dataSocket = serverSocket.accept();
          bInputstream = new BufferedInputStream(dataSocket.getInputStream());
        } catch (IOException e) {
            printText(ECHO_ERR, "ECHO_ERROR: Couldn't create data socket."+
                               "Accept failed: " + serverSocket.getLocalPort() +", "+ e+"\r\n");
            return;
        }
        try {
          // The chunk size comes from the parent. Each read may return fewer bytes, and datalength
          // holds the actual count.
          byte datachunk[] = new byte[parent.getBufferSize()];
          int datalength = 0;
          /* The local dir must exist. The files are copied to the current active dir
          */
          String curIntDir = parent.getCurrentDir(false);
          String newFile = new String(curIntDir + File.separatorChar + lFileName);
          DataOutputStream douts = null;
          // With streamed output, the data goes to the parent's stream instead of to a file under
          // the local directory.
          if (!parent.isStreamedOutput()) douts = new DataOutputStream(new FileOutputStream(newFile));
          else							  douts = new DataOutputStream(parent.getOutStream());
          try {
            while (datalength != -1) {
              datalength = bInputstream.read(datachunk);
              if (datalength == -1) break;
              if (serverOS.equalsIgnoreCase("MVS")) {
                for(int i=0; i<datalength; i++ ) {
                   // Negative bytes map to their unsigned value: -16 gives 256-16 = 240 and -128
                   // gives 128, so every byte indexes ebdicArrayDownload within 0..255. The
                   // translation runs for every MVS download, whatever the transfer type.
                   if (datachunk[i] <= -1 ) datachunk[i] = (byte)ebdicArrayDownload[256-Math.abs(datachunk[i])];
                   else
                   datachunk[i] = (byte) ebdicArrayDownload[datachunk[i]];
                }
              }
              try {
                // A local write failure closes the data socket and the output and leaves the loop.
                // Execution then continues at the normal end below, which reads the server's
                // reply.
                douts.write(datachunk,0,datalength);
              } catch (IOException ioe) {
                printText(ECHO_ERR, "\nECHO_ERROR: writing file.");
                dataSocket.close();
                douts.close();
                echo = true;
                break;
                /*
                * TODO: check if ABOR should be executed on the remote ftp
                */
              }
              // The running total kept in the parent is what restart() sends as the REST offset.
              parent.setBytesRead(parent.getBytesRead() + datalength);
              if (aborted) { echo = true; break; }
              // Prints one dot per 10240 bytes. With blocks at 0 and 25000 bytes read, the loop
              // runs twice, prints two dots and leaves blocks at 20480, so the next dot appears at
              // 30720.
              while ((parent.getBytesRead() - blocks) / 10240 > 0) {
                      blocks += 10240;
                      printText(ECHO_INF, ".");
              }
            }

          } catch (Throwable e) {
        		  if (serverOS.equalsIgnoreCase("MVS") && !aborted) printText(ECHO_INF, "\nConnection lost.");
                bInputstream.close();
                dataSocket.close();
                wasException = true;
          }
          // After an abort, the output and the sockets are closed and the server's reply to the
          // interrupted transfer is read, so the control connection stays in step.
          if (aborted) {
            douts.close();
            bInputstream.close();
            dataSocket.close();
            response = checkResponse();
            printText(ECHO_INF, "\n\r");
            return;
          }
          // A broken transfer is resumed only for non-MVS servers that passed the REST probe at
          // login, and restart() writes the remaining bytes into the same open douts. Otherwise
          // the partial output is closed and the method returns.
          if (wasException && !serverOS.equalsIgnoreCase("MVS") && parent.getRestartable()) restart(douts, remoteCurDir, aFileName);
          else if (wasException) {
                     printText(ECHO_INF, "\nConnection lost.");
                     douts.close();
                     echo = true;
                     return;
          }
          echo = true;
          douts.close();
          dataSocket.close();
          printText(ECHO_INF, "\n\r");
          response = checkResponse();
          // If restart() made any attempt, the remote directory captured before the transfer is
          // entered again, with a trailing slash added.
          if (!serverOS.equalsIgnoreCase("MVS") && parent.getRestartCounter()>0) changeDir(remoteCurDir+"/");
        } catch (IOException e) {
          printText(ECHO_ERR, "ECHO_ERROR: "+e.toString()+"\n");
          return;
        }
        // return mode ASCII
        if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
                      executeCommand("TYPE", "A");
        }
        return;
      }
      else {
          // On a non-1xx reply to RETR, such as one for a file that does not exist, the listening
          // socket is closed. The server's text was already echoed by checkResponse.
          printText(ECHO_ERR, "ECHO_ERROR: while trying to download file.\n");
          try {
            serverSocket.close();
          } catch (IOException e) {
            printText(ECHO_ERR, "ECHO_ERROR: error while closing server socket.\n");
          }
      }
    }

// PASSIVE
    else if (PASSIVE) {
      // Passive download: PASV first, then a connection to hostName at passivePort, then RETR, so
      // the data socket exists before the server starts sending.
      passive();
      try {
        clientSocket = new Socket(hostName, passivePort);
      } catch (IOException e) {
        printText(ECHO_ERR, "ECHO_ERROR:" + "Could not create socket for data connection: , "+ e.getMessage()+"\n");
        return;
      }
      response =  executeCommand("RETR", aFileName);
      if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
        try {
          clientSocket.setSoTimeout(parent.getTimeout());
          InputStream inputstream = clientSocket.getInputStream();
          // This branch reads in fixed 1024-byte chunks rather than the parent's buffer size, and
          // it always writes to a local file.
          byte datachunk[] = new byte[1024];
          String curDir = parent.getCurrentDir(false);
          String newFile = new String(curDir + File.separatorChar + lFileName);
          // Opening with "rw" creates the file if needed, and setLength(0) discards earlier
          // content, so a repeated download overwrites rather than appends. The file pointer then
          // advances with each write, and restart() continues from that position.
          RandomAccessFile localfile = new RandomAccessFile(newFile, "rw");
          localfile.setLength(0);
          try {
           int datalength = 0;
           while ((datalength = inputstream.read(datachunk)) != -1) {
              if (serverOS.equalsIgnoreCase("MVS")) {
                for(int i=0; i<datalength; i++ ) {
                   if (datachunk[i] <= -1 ) datachunk[i] = (byte)ebdicArrayDownload[256-Math.abs(datachunk[i])];
                   else
                   datachunk[i] = (byte) ebdicArrayDownload[datachunk[i]];
                }
              }
              try {
                // aborted is checked before writing, so the chunk read at the moment of the abort
                // is dropped.
                if (aborted) break;         
                else localfile.write(datachunk, 0, datalength);
              } catch (IOException exc) {
        	  		 printText(ECHO_ERR, "\nECHO_ERROR: writing file.");
        	  		 inputstream.close();
                     localfile.close();
                     echo = true;
                     return;
              }
              parent.setBytesRead(parent.getBytesRead() + datalength);
              if (aborted) {
                echo = true;
                break;
              }
              while ((parent.getBytesRead() - blocks) / 10240 > 0) {
              blocks += 10240;
              printText(ECHO_INF, ".");
              }
           }
          } catch (IOException e)
          { wasException = true;
          	 if (serverOS.equalsIgnoreCase("MVS")) printText(ECHO_INF, "\nConnection lost.");
          }
          if (aborted) {
            localfile.close();
            clientSocket.close();
            response = checkResponse();
            echo = true;
            return;
          }
          // Same resume rule as the active branch: restart() writes into localfile at its current
          // position, directly after the bytes already saved.
          if (wasException && !serverOS.equalsIgnoreCase("MVS") && parent.getRestartable())
             restart(localfile, remoteCurDir, aFileName);
          else if (wasException) {
                     echo = true;
                     printText(ECHO_INF, "\nConnection lost.");
                     localfile.close();
                     return;
          }
          echo = true;
          localfile.close();
          printText(ECHO_INF, "\n\r");
          // Reads the server's completion reply for the transfer before any further command is
          // sent.
          response = checkResponse();
          if (!serverOS.equalsIgnoreCase("MVS") && parent.getRestartCounter()>0) changeDir(remoteCurDir+"/");
          echo = true;
          localfile.close();
          printText(ECHO_INF, "\n\r");
          inputstream.close();
          if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
                      executeCommand("TYPE", "A");
          }
          return;


        } catch (IOException e) {
          printText(ECHO_ERR, "ECHO_ERROR "+e.toString()+"\n");
          return;
        }
      } else {
        printText(ECHO_ERR, "ECHO_ERROR: while trying to download file.\n");
        try {
          clientSocket.close();
        } catch (IOException e) {
          printText(ECHO_ERR, "ECHO_ERROR: error while closing server socket.\n");
        }  
      }
    }
  }
  }

  /** Returns the PortString attribute of the Remote object
  * @return The PortString attribute
  */
  public String getPortString() {
  return portString;
  }

  /** Return a copy of the current active directory on the remote ftp-server
  * @return remoteCurrentDir
  */
  protected String getRemoteCurrentDir() {

  // A null directory, which getCurrentDir stores when not logged in, is returned as an empty
  // string. Strings are immutable, so returning the stored reference shares nothing that can
  // change.
  if (remoteCurrentDir == null) return new String();
  String dir = "";
  synchronized( remoteCurrentDir) { dir = remoteCurrentDir; }
  return dir;
  }

  /** Gets a copy of the remote files list
  * @return remoteFileList
  */
  protected Vector<FileInfo> getRemoteFileList() {
  // Returns the cached vector itself, not a copy, so the caller sees later changes such as
  // removeAllElements from checkResponse or disconnect. A null cache yields a new empty vector.
  Vector<FileInfo> list = new Vector<FileInfo>();
  if (remoteFileList==null) return (new Vector<FileInfo>());
  synchronized( remoteFileList) { list = remoteFileList; }
  return list;
  }

  /** Gives status information about the FTP connection.
   */
  private void getStatus() {

  if (state == LOGEDIN) {
    // The STAT reply is only echoed to the parent.
    executeCommand("STAT", null);
  }
  else if (state==IDLE) {
      printText(ECHO_INF, "Not connected to any FTP server \r\n");
  }
  else if (state==CONNECTED) {
    printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }
  }

  /** Returns the system attribute
  * @return system attribute
  */
  public String getSystem() {
  String os = "";
  // Returns the value set by setSystem: MVS, VM, OS/400 or the raw SYST reply text. It is UNIX
  // after a disconnect and empty before any login.
  synchronized (serverOS) { os = serverOS; }
  return os;
  }

  /** Gets active data type
  * @return Active data type
  */
  protected String getType() {
  // Returns the type string last accepted or stored by setType, such as "ascii" or "binary", in
  // its original case.
  String typ = "";
  synchronized (type) { typ = type; }
  return typ;
  }

  /** Logs in with USER and, if requested by the server, PASS.<br>
  * Passive mode is switched off unless socks system properties are set.<br>
  *
  * @param aUserName Remote user name
  * @param aPasswd User password
  */
  private synchronized void login(String aUserName, String aPasswd) {

  Response response;
  // A pending abort skips the login entirely; run() clears aborted at the start of each command.
  if (aborted) return;
  
  if (state==CONNECTED) {
    // A 3xx reply to USER (password required) leads to PASS. Any other reply falls through to the
    // check further down.
    response =  executeCommand("USER", aUserName);
    if (response.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
      // the command argument has to be sent with its original value
      String command = createCommand("PASS", aPasswd);
      // The echo shows a masked PASS line, while the real password is written straight to the
      // stream, bypassing executeCommand and its echo. This write is not inside the stream lock
      // that executeCommand takes.
      printText(ECHO_CMD, "PASS xxxxxx\r\n");
      controlOutputStream.print(command);
      controlOutputStream.flush();
      response = checkResponse();
      // On a 2xx reply the state must become LOGEDIN before the follow-up steps, because
      // setSystem, getCurrentDir, checkRestartable and setType each do nothing unless logged in.
      // SYST also has to set serverOS before any listing is parsed.
      if (response.getResponse() == POSITIVE_COMPLETION_REPLY) {
        state = LOGEDIN;
        setSystem();
        remoteCurrentDir = getCurrentDir();
        userName = aUserName;
        // The credentials are kept so that restart() can log in again after a broken download.
        passwd = aPasswd;
        checkRestartable();
        // Re-sends the stored type, so a type chosen with setType while not logged in takes effect
        // now.
        setType(type);
        // the following is for the socks server, if there is any
        Properties sys_props = new Properties (System.getProperties());
        if ( (sys_props.getProperty("socksProxyHost") == null) ||
             (sys_props.getProperty("socksProxyPort") == null) ) {
                setPassive(false);
        }
        return;
      }
    }
    // logged in without password
    if (response.getResponse() == POSITIVE_COMPLETION_REPLY) {
      state = LOGEDIN;
      setSystem();
      userName = aUserName;
      passwd = aPasswd;
      checkRestartable();
      setType(type);
      // the following is for the socks server, if there is any
      Properties sys_props = new Properties (System.getProperties());
      if ( (sys_props.getProperty("socksProxyHost") == null) ||
           (sys_props.getProperty("socksProxyPort") == null) ) {
                setPassive(false);
      }
      remoteCurrentDir = getCurrentDir();
      return;
    }

  }
  else if (state==IDLE) {
    if (echo) printText(ECHO_INF, "Not connected to any FTP server \r\n");
    return;
  }

  }

  /** Creates new directory on the remote host. <br>
  * @param aDirName Directory name
  */
  private void makeDir(String aDirName) {

  if (state == LOGEDIN) {
    // The MKD reply is only echoed.
    executeCommand("MKD", aDirName);
  }
  else if (state==IDLE) {
    printText(ECHO_INF, "Not connected to any FTP server \r\n");
  }
  else if (state==CONNECTED) {
    printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }
  }

  /** Connecting with the passive mode;
  * sends PASV and reads the data port from the server response
  */
  private void passive() {

  Response response;
  int lowOrderPort;
  int highOrderPort;
  int index;
  if (state == LOGEDIN) {
    response =  executeCommand("PASV", null);
    // If PASV fails, neither PASSIVE nor passivePort changes, and callers still connect to the old
    // port.
    if (response.getResponse()== POSITIVE_COMPLETION_REPLY) {
      // A successful PASV also switches the session into passive mode. It stays on until
      // setPassive, configureSocks, or login without SOCKS properties turns it off.
      PASSIVE = true;
      // Example: for "227 Entering Passive Mode (192,168,1,2,195,80)", the comma tokens are "227
      // Entering Passive Mode (192", "168", "1", "2", "195" and "80)" plus the newline that
      // checkResponse added.
      StringTokenizer stoken = new StringTokenizer(response.getStringResponse(),",");
      for(int i=0; i<4; i++) stoken.nextToken();
      // The first four tokens, the host address, are skipped, so the fifth, 195 in the example, is
      // the high byte of the port.
      highOrderPort = Integer.parseInt(stoken.nextToken());
      String lowOrder = stoken.nextToken();
      index = lowOrder.indexOf(")");
      // The text before ")" gives the low byte, 80 in the example; the fallback parses a token
      // that has no closing parenthesis.
      if (index != -1) lowOrderPort = Integer.parseInt(lowOrder.substring(0,index));
      else lowOrderPort = Integer.parseInt(lowOrder);
      // Port = high*256 + low, so the example gives 195*256+80 = 50000.
      passivePort = highOrderPort*256 + lowOrderPort;
    }
  }
  else if (state==IDLE) {
    printText(ECHO_INF, "Not connected to any FTP server \r\n");
  }
  else if (state==CONNECTED) {
    printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }

  }

  /** Sends a receive text event to be catched by the parent object. Causes the parent object to send the same event to its parent<br>
  * @param aText Text to send
  */
  private void printText(int aKind, String aText) {

  // Text reaches the parent only when the global echo flag and the flag for this kind are both
  // true. restart() and checkRestartable clear echo to hide their internal commands.
  if (echo == true && pEchoKind[aKind]) parent.sendMessage(aText);
  }

  /** Sends a file to the active remote host.
  * @param aFileName Disk file name
  */
  private void putFile(String aFileName){
	// Uploads under the same name the file has locally.
	putFile(aFileName,aFileName);
  }
  
  /**
   * aFileName is the local name and rFileName the name stored on the server. For getFile the order
   * is the other way round: the remote name comes first.
   */
  private void putFile(String aFileName, String rFileName){
  // Same MVS rule as getFile: binary transfer with local translation through ebdicArray, and TYPE
  // A restored after the transfer.
  if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
              	executeCommand("TYPE", "I");
              }
  ServerSocket serverSocket = null;
  Socket clientSocket = null;
  Response response;
  int blocks = 0;
  // The parent's write counter restarts at 0 for each file and drives the progress dots.
  parent.setBytesWrite(0);
  dataSocket = null;
  if (state == IDLE) {
    printText(ECHO_ERR,"ECHO_ERROR You are not connected to FTP Server, unable to send file!\r\n");
    return;
  }
  else if (state == CONNECTED) {
    printText(ECHO_ERR,"ECHO_ERROR You are not loged in to FTP Server, unable to send file!\r\n");
    return;
  }
  else if (state == LOGEDIN) {
    /*The local dir must exist. The files are copied from the current active dir
    */
    String currentDir = parent.getCurrentDir(false);
    String newFile = new String(currentDir + File.separatorChar +  aFileName);
    DataInputStream dins = null;
    // The name check applies only when reading from a local file. With streamed input, the
    // parent's stream is read instead and the local name is not used.
    if (!parent.isStreamedInput() && !isInsideDir(currentDir, aFileName)) {
      printText(ECHO_ERR,"ECHO_ERROR: File " + aFileName + " not found on local machine" +"\r\n");
      return;
    }
    try {
      // The source is opened before any data connection, so a file that cannot be opened is
      // reported without sending PORT or STOR.
      if (!parent.isStreamedInput()) dins = new DataInputStream(new FileInputStream(newFile));
      else							 dins = new DataInputStream(parent.getInpStream());
    } catch (Exception e) {
          printText(ECHO_ERR,"ECHO_ERROR: File " + aFileName + " not found on local machine" +"\r\n");
          return;
    }

    if (!PASSIVE) {
// NOT PASSIVE
      try {
        serverSocket = new ServerSocket(0, 50, localHost);
      } catch (IOException e) {
        int wPort = serverSocket!=null ? serverSocket.getLocalPort():-1;
        printText(ECHO_ERR, "ECHO_ERROR:" +
        "Could not create data connection" + wPort +", "+ e+"\r\n");
        return;
      }

      setDataPort(serverSocket);
      // rFileName is the name STOR creates on the server.
      response =  executeCommand("STOR", rFileName);

      if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
        OutputStream outputStream;
        try {
          serverSocket.setSoTimeout(parent.getTimeout());
          // An abort between the STOR reply and accept ends the upload here.
          if (aborted) return;
          dataSocket = serverSocket.accept();
          outputStream = dataSocket.getOutputStream();
        }catch (IOException e) {
          printText(ECHO_ERR,"ECHO_ERROR:" + "Couldn't create data socket "+
                     "Accept failed: " + serverSocket.getLocalPort() +", "+ e+"\r\n");
          return;
        }
        try {
          byte datachunk[] = new byte[parent.getBufferSize()];
          int datalength = 0;
          while ((datalength = dins.read(datachunk)) >0) {
            if (serverOS.equalsIgnoreCase("MVS")) {
                for(int i=0; i<datalength; i++ ) {
                   // Each byte is replaced by the upload-table entry at its unsigned value; for
                   // example -1 is looked up at index 255.
                   if (datachunk[i] <= -1 ) datachunk[i] = (byte) ebdicArray [256-Math.abs(datachunk[i])];
                   else
                   datachunk[i] = (byte) ebdicArray[datachunk[i]];
                }
            }
            outputStream.write(datachunk,0,datalength);
            parent.setBytesWrite(parent.getBytesWrite() + datalength);
            while ((parent.getBytesWrite() - blocks) / 10240 > 0) {
              blocks += 10240;
              printText(ECHO_INF, ".");
            }
            // The abort check comes after the chunk has been sent, so at most one buffer goes out
            // after the flag is set.
            if (aborted) break; 				
          }
          printText(ECHO_INF, "\r\n");
          dins.close();
          // Closing the data connection marks the end of the upload for the server, and only then
          // is the completion reply read.
          outputStream.close();
          dataSocket.close();
          serverSocket.close();
          response = checkResponse();
          if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
                      executeCommand("TYPE", "A");
          }
        } catch (IOException e) {
        // On an I/O failure the streams and sockets are closed and the server's reply is still
        // read, which keeps the control connection in step. The message is suppressed when the
        // failure follows an abort.
        if (!aborted) printText(ECHO_ERR,"ECHO_ERROR reading from the controll connection\r\n");
          try {
            dins.close();
            dataSocket.close();
            serverSocket.close();
            response = checkResponse();
          } catch (Exception ex) {
            printText(ECHO_ERR, "ECHO_ERROR "+ex.getMessage()+"\r\n");
            return;
          }
          return;
        }
      } else
        {
         printText(ECHO_ERR,"ECHO_ERROR while trying to send file to server.\r\n");
          try {
            serverSocket.close();
            return;
          } catch (IOException e) {
             printText(ECHO_ERR,"ECHO_ERROR while closing server socket.\r\n");
            return;
          }
        }
    }
    else if (PASSIVE) {
// PASSIVE
      passive();
      // Passive upload: the data socket is connected before STOR, in the same order as the passive
      // download.
      try {
        clientSocket = new Socket(hostName, passivePort);
      } catch (IOException e) {
        printText(ECHO_ERR,"ECHO_ERROR:" +
        "Could not create passive data connection" +", "+ e.getMessage()+"\r\n");
        return;
      }
      response =  executeCommand("STOR", rFileName);
      if (response.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
      } else
        {
         printText(ECHO_ERR,"ECHO_ERROR while trying to send file to server.\r\n");
         try {
           clientSocket.close();
         } catch (IOException e) {
           printText(ECHO_ERR,"ECHO_ERROR while closing passive data socket.\r\n");
           return;
         }
         // When STOR is refused, the MVS text type is restored here as well.
         if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
                      executeCommand("TYPE", "A");
         }
         return;
       }
       try {
         OutputStream outputStream = clientSocket.getOutputStream();
         byte datachunk[] = new byte[parent.getBufferSize()];
         int datalength = 0;
         // Same read, translate and write loop as the active branch.
         while ((datalength = dins.read(datachunk)) >0) {
           if (serverOS.equalsIgnoreCase("MVS")) {
               for(int i=0; i<datalength; i++ ) {
                  if (datachunk[i] <= -1 ) datachunk[i] = (byte) ebdicArray [256-Math.abs(datachunk[i])];
                  else
                  datachunk[i] = (byte) ebdicArray[datachunk[i]];
               }
           }
           outputStream.write(datachunk,0,datalength);
           parent.setBytesWrite(parent.getBytesWrite() + datalength);
           while ((parent.getBytesWrite()- blocks) / 10240 > 0) {
             blocks += 10240;
             printText(ECHO_INF, ".");
           }
         }
         printText(ECHO_INF, "\r\n");
         dins.close();
         outputStream.close();
         clientSocket.close();
         response = checkResponse();
         if (type.equalsIgnoreCase("ASCII") && serverOS.equalsIgnoreCase("MVS")) {
                      executeCommand("TYPE", "A");
         }

       } catch (IOException e) {
         printText(ECHO_ERR,"ECHO_ERROR " + aFileName + " not found. "+"\r\n");

         // The passive socket is closed and the server's reply to the failed transfer is read
         // before returning.
         try {
           clientSocket.close();
           response = checkResponse();
         } catch (Exception ex) {
           printText(ECHO_ERR,"ECHO_ERROR " + ex.getMessage() + "\r\n");
           return;
         }
         return;
       }
    }
  }
 
  }

  /** Sends a user defined command to the remote FTP<br>
  * "QUOTE" is not included!<br>
  * @param aParam Alternative FTP command
  */

  private void quote(String aParam) {

  Response response;

  if (state == LOGEDIN) {
    // The user string goes out as the complete command line, and a 2xx reply also prints a success
    // line.
    response = executeCommand(aParam);
    if (response.getResponse() == POSITIVE_COMPLETION_REPLY)
      printText(ECHO_INF, "QUOTE command successful\r\n");
      // This return runs whatever the reply was; only the message above depends on it.
      return;
  }
  else if (state==IDLE) {
      printText(ECHO_INF, "Not connected to any FTP server \r\n");
      return;
  }
  else if (state==CONNECTED) {
      printText(ECHO_INF, "Not loged in to any FTP server \r\n");
      return;
  }
  }

  /** Renames a file on remote side
  * @param aOldName Former filename
  * @param aNewName New filename
  */
  private void rename(String aOldName, String aNewName) {

  Response response;
  // rnfr command has argument, therefore state has to be LOGEDIN
  if (state == LOGEDIN) {
    // RNFR has to be answered with 3xx before RNTO may follow. On any other reply ABOR is sent
    // instead and RNTO is skipped.
    response =  executeCommand("RNFR", aOldName);
    if (response.getResponse() != POSITIVE_INTERMEDIATE_REPLY) {
      // Pending rnto cannot be executed ==> send abort
      response =  executeCommand("ABOR", null);
    } else {
        response =  executeCommand("RNTO", aNewName);

    }
  }
  else if (state==IDLE) {
    printText(ECHO_INF, "You are not connected to any server \r\n");
  }
  else if (state==CONNECTED) {
    printText(ECHO_INF, "You are not loged in to any server \r\n");
  }

  }

  /** Restart of broken connection
  * @param douts Output stream
  * @param dir Remote current directory
  * @param aFileName File name
  */
  private void restart(DataOutputStream douts, String dir, String aFileName) {

    // Tries up to parent.getRestartCount() times to resume a broken download into douts. Each
    // attempt drops the session, reconnects with hostName and portString, logs in with the stored
    // credentials, returns to dir, sends REST with the bytes already received, sends RETR and
    // appends the rest. Echo is off throughout, so nothing from these steps is shown.
    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    Response resp;
    Socket dataSocket = null;
    boolean exception;
    echo = false;
    for (int j=1;j<=parent.getRestartCount();j++) {
      // The attempt number is stored in the parent; getFile checks getRestartCounter() > 0
      // afterwards to know that a restart ran.
      parent.setRestartCounter(j);
      exception = false;
      printText(ECHO_INF, "R"+j);
      disconnect(false);
      // On the first attempt these sockets are still null. Catching Throwable absorbs the
      // resulting NullPointerException, and on later attempts it absorbs close failures.
      try {
        serverSocket.close();
      } catch (Throwable g) {}
      try {
        dataSocket.close();
      } catch (Throwable h) {}
      try {
        clientSocket.close();
      } catch (Throwable h) {}
      // An abort between attempts stops retrying and switches echo back on.
      if (aborted) {
        echo = true;
        printText(ECHO_INF, "\nConnection lost.");
        return;
      }
      // If connect or login fails, state stays below LOGEDIN, the state check below skips this
      // attempt, and the next one starts.
      connect (hostName, portString);
      login(userName, passwd);
      changeDir(dir);
      if (aborted) return;
      if (state == LOGEDIN) {
          if (!PASSIVE) {
            try {
              serverSocket = new ServerSocket(0, 50, localHost);
              serverSocket.setSoTimeout(parent.getTimeout());
            } catch (IOException e) {
              exception = true;
            }
            // If the listening socket cannot be created, the loop moves on to the next attempt.
            if (exception) continue;
            setDataPort(serverSocket);
            // Example: after 52000 bytes have arrived, "REST 52000" asks the server to start RETR
            // at byte 52000, so the new data lines up with what douts already holds.
            resp =  executeCommand("REST", ""+(parent.getBytesRead()));
            if (resp.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
              resp =  executeCommand("RETR", aFileName);
              if (resp.getResponse() == POSITIVE_PRELIMINARY_REPLY) {

                  try {
                    serverSocket.setSoTimeout(parent.getTimeout());
                    dataSocket = serverSocket.accept();
                  }catch (IOException e) {
                    // If the server does not connect back, retrying stops altogether.
                    return;
                  }
                  try {
                        dataSocket.setSoTimeout(parent.getTimeout());
                        InputStream inputstream = dataSocket.getInputStream();
                        byte datachunk[] = new byte[parent.getBufferSize()];

                        int datalength = 0;
                        try {
                          // No byte translation happens here; getFile only calls restart() for
                          // servers whose serverOS is not MVS.
                          while ((datalength = inputstream.read(datachunk)) != -1) {
                            try {
                              douts.write(datachunk,0,datalength);
                            }catch (IOException exc) {
                              printText(ECHO_ERR, "\nECHO_ERROR writing file.");
                              douts.close();
                              return;
                            }
                            parent.setBytesRead(parent.getBytesRead() + datalength);
                            if (aborted) break;
                            // This uses the field blocks, not the local counter from getFile.
                            while ((parent.getBytesRead() - blocks) / 10240 > 0) {
                              blocks += 10240;
                              printText(ECHO_INF, ".");
                            }
                          }
                        } catch (IOException e) {
                            if (aborted) {
                              douts.close();
                              dataSocket.close();
                              return;
                            }
                            exception = true;
                        }
                        // A read failure leads to another attempt, whose REST uses the updated
                        // byte count.
                        if (exception) continue;
                        if (aborted) {
                          douts.close();
                          return;
                        }
                        // The remaining data arrived completely, so no further attempts are made.
                        break;
                      } catch (IOException e) {
                        continue;
                      }
              }
              else {
                try {
                  serverSocket.close();
                } catch (Throwable e) {}
                try {
                  dataSocket.close();
                } catch (Throwable e) {}
                try {
                  clientSocket.close();
                } catch (Throwable e) {}
                // A non-1xx reply to RETR ends the restarting; the catches absorb closing sockets
                // that are still null.
                return;
              }
            }
            // Reached when REST is not answered with 3xx: the listening socket is closed and
            // restarting ends. Only a failing close leads to another attempt.
            try {
              serverSocket.close();
              return;
            } catch (IOException e) {
              continue;
            }
          }

          else {
              // Passive form of the same attempt: PASV, a connection to hostName at passivePort,
              // then REST and RETR.
              passive();
              exception = false;
              try {
                clientSocket = new Socket(hostName, passivePort);
                clientSocket.setSoTimeout(parent.getTimeout());
              } catch (IOException e) {
                exception = true;
              }
              if (exception) continue;
              resp =  executeCommand("REST", ""+(parent.getBytesRead()));
              if (resp.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
                  resp =  executeCommand("RETR", aFileName);
                  if (resp.getResponse() == POSITIVE_PRELIMINARY_REPLY) {

                  try {
                    clientSocket.setSoTimeout(parent.getTimeout());
                    InputStream inputstream = clientSocket.getInputStream();
                    byte datachunk[] = new byte[parent.getBufferSize()];
                    try {
                      int datalength = 0;
                      while ((datalength = inputstream.read(datachunk)) != -1) {
                        try {
                          douts.write(datachunk,0,datalength);
                        }catch (IOException exc) {
                          printText(ECHO_ERR, "\nECHO_ERROR writing file.");
                          douts.close();
                          return;
                        }
                        parent.setBytesRead(parent.getBytesRead() + datalength);
                        if (aborted) break;
                        while ((parent.getBytesRead() - blocks) / 10240 > 0) {
                          blocks += 10240;
                          printText(ECHO_INF, ".");
                        }

                      }
                      // A complete passive read ends the method directly.
                      return;
                    } catch (IOException e) {
                      if (aborted) {
                        douts.close();
                        return;
                      }
                      // A read failure without an abort starts the next attempt.
                      continue;
                    }
                  } catch (IOException e) {
                      continue;
                  }
                }
                  else {
                    try {
                      serverSocket.close();
                    } catch (Throwable e) {}
                    try {
                      dataSocket.close();
                    } catch (Throwable e) {}
                    try {
                      clientSocket.close();
                    } catch (Throwable e) {}
                    return;
                  }
              }
              // When REST is refused in passive mode, the data socket is closed and the loop
              // continues with another attempt, whereas the active branch stops.
              try {
                clientSocket.close();
              } catch (IOException e) {}
          }
      }
      else continue;
    }
  }

 /** Restart of broken connection
 * @param localfile Local file
 * @param dir Remote current directory
 * @param aFileName File name
 */
 private void restart(RandomAccessFile localfile, String dir, String aFileName) {
   // Same retry procedure as the DataOutputStream version, but it writes through localfile at its
   // current file pointer, which getFile's passive branch left just after the last saved byte.
   ServerSocket serverSocket = null;
   Socket clientSocket = null;
   Response resp;
   Socket dataSocket = null;
   boolean exception;
   // Echo stays off until getFile sets it back to true after this method returns.
   echo = false;

   for (int j=1;j<=parent.getRestartCount();j++) {
      parent.setRestartCounter(j);
      exception = false;
      printText(ECHO_INF, "R"+j);
      disconnect(false);
      try {
        serverSocket.close();
      } catch (Throwable g) {}
      try {
        dataSocket.close();
      } catch (Throwable h) {}
      try {
        clientSocket.close();
      } catch (Throwable h) {}
      if (aborted) {
        echo = true;
        printText(ECHO_INF, "\nConnection lost.");
        return;
      }
      // The session is only usable again if setPortString holds the same port that the original
      // connect used.
      connect (hostName, portString);
      login(userName, passwd);
      changeDir(dir);
      if (aborted) return;
      if (state == LOGEDIN) {
          if (!PASSIVE) {
            try {
              serverSocket = new ServerSocket(0, 50, localHost);
              serverSocket.setSoTimeout(parent.getTimeout());
            } catch (IOException e) {
              exception = true;
            }
            if (exception) continue;
            setDataPort(serverSocket);
            // REST carries parent.getBytesRead(), which the passive download loop updated after
            // every written chunk.
            resp =  executeCommand("REST", ""+(parent.getBytesRead()));
            if (resp.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
              resp =  executeCommand("RETR", aFileName);
              if (resp.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
                  try {
                    serverSocket.setSoTimeout(parent.getTimeout());
                    dataSocket = serverSocket.accept();
                  }catch (IOException e) {
                    return;
                  }
                  try {
                        dataSocket.setSoTimeout(parent.getTimeout());
                        InputStream inputstream = dataSocket.getInputStream();
                        byte datachunk[] = new byte[parent.getBufferSize()];
                        int datalength = 0;
                        try {
                          while ((datalength = inputstream.read(datachunk)) != -1) {
                            try {

                              // Writes continue at the file pointer, so with REST the file grows
                              // by exactly the bytes the server sends from that offset.
                              localfile.write(datachunk,0,datalength);
                            }catch (IOException exc) {
                              printText(ECHO_ERR, "\nECHO_ERROR writing file.");
                              localfile.close();
                              return;
                            }
                            parent.setBytesRead(parent.getBytesRead() + datalength);
                            if (aborted) break;
                            while ((parent.getBytesRead() - blocks) / 10240 > 0) {
                              blocks += 10240;
                              printText(ECHO_INF, ".");
                            }
                          }
                        } catch (IOException e) {
                            if (aborted) {
                              localfile.close();
                              dataSocket.close();
                              return;
                            }
                            exception = true;
                        }
                        if (exception) continue;
                        if (aborted) {
                          localfile.close();
                          return;
                        }
                        // The data is complete, so retrying stops.
                        break;
                      } catch (IOException e) {
                        continue;
                      }
              }
              else {
                try {
                  serverSocket.close();
                } catch (Throwable e) {}
                try {
                  dataSocket.close();
                } catch (Throwable e) {}
                try {
                  clientSocket.close();
                } catch (Throwable e) {}
                return;
              }
            }
            try {
              serverSocket.close();
              return;
            } catch (IOException e) {
              continue;
            }
          }

          else {
              passive();
              exception = false;
              try {
                clientSocket = new Socket(hostName, passivePort);
                clientSocket.setSoTimeout(parent.getTimeout());
              } catch (IOException e) {
                exception = true;
              }
              if (exception) continue;
              resp =  executeCommand("REST", ""+(parent.getBytesRead()));
              if (resp.getResponse() == POSITIVE_INTERMEDIATE_REPLY) {
                  resp =  executeCommand("RETR", aFileName);
                  if (resp.getResponse() == POSITIVE_PRELIMINARY_REPLY) {
                  try {
                    clientSocket.setSoTimeout(parent.getTimeout());
                    InputStream inputstream = clientSocket.getInputStream();
                    byte datachunk[] = new byte[parent.getBufferSize()];
                    try {
                      int datalength = 0;
                      while ((datalength = inputstream.read(datachunk)) != -1) {
                        try {

                          localfile.write(datachunk,0,datalength);
                        }catch (IOException exc) {
                          printText(ECHO_ERR, "\nECHO_ERROR writing file.");
                          localfile.close();
                          return;
                        }
                        parent.setBytesRead(parent.getBytesRead() + datalength);
                        if (aborted) break;
                        while ((parent.getBytesRead() - blocks) / 10240 > 0) {
                          blocks += 10240;
                          printText(ECHO_INF, ".");
                        }

                      }
                      // A complete passive read ends the method.
                      return;
                    } catch (IOException e) {
                      if (aborted) {
                        localfile.close();
                        return;
                      }
                      continue;
                    }
                  } catch (IOException e) {
                      continue;
                  }
                }
                  else {
                    try {
                      serverSocket.close();
                    } catch (Throwable e) {}
                    try {
                      dataSocket.close();
                    } catch (Throwable e) {}
                    try {
                      clientSocket.close();
                    } catch (Throwable e) {}
                    return;
                  }
              }
              // As in the other version, a refused REST in passive mode only closes the data
              // socket and moves on to the next attempt.
              try {
                clientSocket.close();
              } catch (IOException e) {}
          }
      }
      else continue;
    }
  }

  /** Implements the run method of Thread: performs the given command
  */
  public void run() {
	// Each command starts with aborted cleared, so an abort affects only the command running at
	// that moment.
	aborted = false;
	try {
	// Commands are matched with ==, that is, by reference. Java interns string literals, so a
	// literal such as "getFile" passed to start matches, while an equal string built at runtime
	// would reach the unrecognized branch.
	if( command.getCommand() == "getFile"){   
	 for(int i = 0; i<command.getParameters().size();i++){   
	  // The parameters are remote file names, each downloaded to a local file of the same name; an
	  // abort skips the remaining files.
	  getFile(command.getParameters().elementAt(i).toString());
	  if (aborted) break;
	 }
	}
    else if ( command.getCommand() == "lGetFile"){   
	  // Parameter 0 is the remote name and parameter 1 is the local name.
	  getFile(command.getParameters().elementAt(0).toString(),command.getParameters().elementAt(1).toString());
	}
	else if ( command.getCommand() == "getFile&list"){   
	 for(int i = 0; i<command.getParameters().size();i++){   
	  getFile(command.getParameters().elementAt(i).toString());
	  // parent.fileList(false) is called after each file, whether or not the download succeeded.
	  parent.fileList(false);
	  if (aborted) break;

	 }

	} else if (command.getCommand() == "putFile"){   
	    for(int i = 0; i<command.getParameters().size();i++){   
	      // The parameters are local names, each uploaded under the same remote name.
	      putFile( command.getParameters().elementAt(i).toString(), command.getParameters().elementAt(i).toString());
		  if (aborted) break;
		 }
	}  else if (command.getCommand() == "rPutFile"){ 
	      // Parameter 0 is the local name and parameter 1 is the remote name, the reverse of
	      // lGetFile.
	      putFile( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
	}
	else if (command.getCommand() == "putFile&list"){   
	    for(int i = 0; i<command.getParameters().size();i++){   
	      putFile( command.getParameters().elementAt(i).toString());
		  if (aborted) break;
	    }
		Vector<FileInfo> fList = new Vector<FileInfo>();
		// The directory is read before listing and sent with the new list; after an abort nothing
		// is sent.
		String curDir = remoteCurrentDir;
		if (!aborted) { fList = fileList();        
						parent.sendRemoteList(fList,curDir);
	    }
	} else if (command.getCommand() == "changeDir"){  
	   changeDir( command.getParameters().elementAt(0).toString());
	   // A directory change invalidates the cached listing, which is replaced by an empty vector
	   // rather than null.
	   remoteFileList = new Vector<FileInfo>();
	}
	else if (command.getCommand() == "changeDir&list")  {  
	  String curDir = remoteCurrentDir;
	  changeDir( command.getParameters().elementAt(0).toString());
	  Vector<FileInfo> fList;
	  // curDir ends up equal to remoteCurrentDir in both branches. The list sent is either
	  // fileList()'s result, which may be null on failure, or an empty vector after an abort.
	  if (curDir != null && curDir.equals(remoteCurrentDir)) fList = remoteFileList;
	  else  { fList = new Vector<FileInfo>(); curDir = remoteCurrentDir; }
	  if (!aborted) { fList = new Vector<FileInfo>(); fList = fileList(); }
	  else fList = new Vector<FileInfo>();
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "list")  {
	  String curDir = remoteCurrentDir;
	  // Refreshes the directory with PWD unless aborted; when not logged in, this yields null.
	  if (!aborted) curDir = getCurrentDir();      
	  // After an abort, the cached list is sent unchanged.
	  Vector<FileInfo> fList = remoteFileList;
	  if (!aborted) { fList = new Vector<FileInfo>(); fList = fileList(); }
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "makeDir"){   
	   makeDir( command.getParameters().elementAt(0).toString());
	}  else if (command.getCommand() == "makeDir&list"){   
	  makeDir( command.getParameters().elementAt(0).toString());
	  Vector<FileInfo> fList = remoteFileList;
	  if (!aborted) { fList = new Vector<FileInfo>(); fList = fileList(); }
	  String curDir = remoteCurrentDir;
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "removeDir"){
	  deleteDir( command.getParameters().elementAt(0).toString());
	} else if (command.getCommand() == "remove&list"){
	    
	  Vector<FileInfo> fList = remoteFileList;
   	     for(int i = 0; i<command.getParameters().size();i++){  
          // Names in square brackets are directories: "[docs]" becomes "docs" and is removed with
          // RMD, and any other name is deleted with DELE.
          String fName =  command.getParameters().elementAt(i);
          // names in brackets are directories
          if (fName.startsWith("[") && fName.endsWith("]")) {
           fName = new String(fName.substring(1,fName.length()-1));
         	deleteDir(fName);
          }
          else deleteFile( fName);
          
		  if (aborted) break;
		 }
	  // The listing is refreshed once, after all the removals.
	  if (!aborted) { fList = new Vector<FileInfo>(); fList = fileList(); }
	  String curDir = remoteCurrentDir;
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "connect")  {
	  // Parameters: the host, and the port as a string.
	  connect( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
	} else if (command.getCommand() == "connect&login")  {
	  connect( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
      // Parameters: host, port, user name and password. The login is skipped if an abort arrived
      // during connect, and a listing is then sent to the parent.
      if (!aborted) login( command.getParameters().elementAt(2).toString(), command.getParameters().elementAt(3).toString());
	  // After a successful login, remoteCurrentDir was set through getCurrentDir, so curDir is the
	  // directory the server started the user in.
	  String curDir = remoteCurrentDir;
	  Vector<FileInfo> fList = new Vector<FileInfo>();                               
	  if (!aborted) fList = fileList();
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "login")  {
	  login( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
	} else if (command.getCommand() == "rename"){   
	  rename( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
	} else if (command.getCommand() == "rename&list"){     
	  rename( command.getParameters().elementAt(0).toString(), command.getParameters().elementAt(1).toString());
	  Vector<FileInfo> fList = remoteFileList;
	  if (!aborted) fList = fileList();
	  String curDir = remoteCurrentDir;
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "deleteFile"){   
	    for(int i = 0; i< command.getParameters().size();i++){   
	    	deleteFile( command.getParameters().elementAt(i).toString());
			if (aborted) break;
		}
	}
   	 else if (command.getCommand() == "deleteFile&list"){   
	    for(int i = 0; i<command.getParameters().size();i++){   
	    	deleteFile( command.getParameters().elementAt(i).toString());
		  	if (aborted) break;
		}
	  Vector<FileInfo> fList = remoteFileList;
	  if (!aborted) fList = fileList();
	  String curDir = remoteCurrentDir;
	  parent.sendRemoteList(fList,curDir);
	} else if (command.getCommand() == "disconnect") {
	  disconnect(true);
	} else if (command.getCommand() == "getStatus") {
	  getStatus();
	}  else if (command.getCommand() == "system") {
	  system();
	} else if  (command.getCommand() == "site"){
	  site(command.getParameters().elementAt(0).toString());
	} else if  (command.getCommand() == "quote"){
	  quote(command.getParameters().elementAt(0).toString());
	} else if(command.getCommand() == "setType"){
	  setType(command.getParameters().elementAt(0).toString());
	} else if(command.getCommand() == "passive"){
	  passive();
	} else {
	  // An unknown command only prints to standard output; the finally block still clears busy.
	  System.out.println("Unrecognized command: "+command.getCommand());
	}
	} finally {
	// Clearing busy in finally releases start(String, Vector), which waits on the parent's busy
	// state, even when an operation throws.
	setBusy(false);
	}
  }
  
  private void setBusy(boolean b) {
    // Keeps the local flag, which start(String, Vector) uses to reject overlapping commands, in
    // step with the parent's flag.
    busy = b;
    parent.setBusy(b);
  }

  /** Sends to remote host the PORT FTP server command.<br>
  * @param aServerSocket Where data socket listens for incoming connections
  */
  private void setDataPort(ServerSocket aServerSocket) {

  if (state == LOGEDIN) {
    // Sends PORT with the address and port of the listening socket. The reply is only echoed, so a
    // failure appears later as a non-1xx reply to LIST, RETR or STOR.
    executeCommand("PORT", calculatePort(aServerSocket));
  } else if (state == IDLE) {
      printText(ECHO_INF, "Not connected to any FTP server \r\n");
  } else if (state == CONNECTED) {
      printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }

  }

  /** Sets up the list of FileInfo objects each representing a remote file
  * @param aBufferedInputStream Buffered input stream where server puts the FTP list
  * @param aServerOS Server operating system
  * @return The set list
  */
  private Vector<FileInfo> setFileListDescription(BufferedReader aBufferedInputStream, String aServerOS) {

  // Reads listing lines until the stream ends and passes each to the FileInfo parser for the
  // server type. The choice uses exact equals, so only MVS, VM and OS/400 as set by setSystem
  // select the special parsers; anything else, including UNIX or raw SYST text, uses the UNIX
  // parser.
  Vector<FileInfo> fileList = new Vector<FileInfo>();
  String reply =null;
  boolean finished = false;
  FileInfo fileInfo = null;

  try {
    if( aServerOS.equals("VM")) {
      while(finished == false) {
        reply = aBufferedInputStream.readLine();
        if(reply==null) finished=true;
        else {
          fileInfo = new FileInfo();
          fileInfo.setRemoteDescriptionVM(reply);
          fileList.addElement(fileInfo);
          // An abort returns the entries parsed so far instead of reading to the end.
          if (aborted) return fileList;
        }
      }
    } else if(aServerOS.equals("MVS")) {
      while(finished == false) {
        reply = aBufferedInputStream.readLine();
        if(reply==null) finished=true;
        else {
            String tmp = new String(reply).trim();
            tmp = tmp.toUpperCase();
            // Lines starting with VOLUME, compared after trimming and upper-casing, are skipped;
            // for example "  volume unit" is left out.
            if (!tmp.startsWith("VOLUME")) {
                fileInfo = new FileInfo();
                fileInfo.setRemoteDescriptionMVS(reply);
                fileList.addElement(fileInfo);
                if (aborted) return fileList;
            }
        }
      }
    } else if(aServerOS.equals("OS/400")) {
      while(finished == false) {
        reply = aBufferedInputStream.readLine();
        if(reply==null) finished=true;
        else {
          fileInfo = new FileInfo();
          fileInfo.setRemoteDescriptionOS400(reply);
          fileList.addElement(fileInfo);
          if (aborted) return fileList;
        }
      }
    }
    else {
      while(finished == false) {
        reply = aBufferedInputStream.readLine();
        if(reply==null) finished=true;
        else {
          // Lines starting with "total" are skipped; this check is case-sensitive.
          if (!reply.startsWith("total")) {
            fileInfo = new FileInfo();
            fileInfo.setRemoteDescriptionUNIX(reply);
            fileList.addElement(fileInfo);
            if (aborted) return fileList;
          }
        }
      }
    }
  } catch (IOException e) {
    // On a read error the partial list is returned, not null.
    printText(ECHO_ERR, "ECHO_ERROR "+e.toString()+"\r\n");
    return fileList;
  }
  return fileList;
  }

  /** Set PASSIVE
  * @param aPassive Passive mode
  */
  private void setPassive(boolean aPassive) {

  PASSIVE = aPassive;
  }

  /** Sets the port string of the command connection
  * @param aPort Port string value
  */
  public void setPortString(String aPort) {

  // restart() reconnects with this value, so it has to hold the port of the current session.
  portString = aPort;
  }

  /** Sets the operating system attribute based on reply on SYST command
  */
  private void setSystem() {

  Response response;
  if (state == LOGEDIN) {
    // On a non-2xx reply, serverOS keeps its previous value.
    response = executeCommand("SYST", null);
    if (response.getResponse() == POSITIVE_COMPLETION_REPLY) {
      serverOS = response.getStringResponse();
      // Later checks override earlier ones: MVS, then VM, then OS/400. A reply containing none of
      // these keeps the full reply text, such as "215 UNIX Type: L8" plus a newline, which listing
      // parsing treats as UNIX. Any reply containing the letters VM is classified as VM.
      serverOS = (response.getStringResponse().toUpperCase().indexOf("MVS")<0) ? serverOS : "MVS";
      serverOS = (response.getStringResponse().toUpperCase().indexOf("VM")<0) ? serverOS : "VM";
      serverOS = (response.getStringResponse().toUpperCase().indexOf("OS/400")<0) ? serverOS : "OS/400";
    }

  } else if (state==IDLE) {
     printText(ECHO_INF, "Not connected to any FTP server \r\n");
  }
  else if (state==CONNECTED) {
     printText(ECHO_INF, "Not loged in to any FTP server \r\n");
  }
  }

  /** Sets the data type to be transferred
  * @param aType Data type to set
  * @return response object
  */
  private Response setType(String aType) {

  Response response = new Response();
  if (state == LOGEDIN) {
   // Only "ascii" and "binary", in any case, send TYPE A or TYPE I. Any other string sends nothing
   // and returns the new Response without changing type.
   if (aType.equalsIgnoreCase("ASCII")) {
    response = executeCommand("TYPE", "A");
   }
   else if (aType.equalsIgnoreCase("BINARY")) {
    response = executeCommand("TYPE", "I") ;
    }

   // type changes only after a 2xx reply, so getType reflects what the server accepted.
   if (response.getResponse() == POSITIVE_COMPLETION_REPLY){
      type = aType;
    }
  }
  else {
   // While not logged in, the type is stored without contacting the server, and login sends it
   // once the session is established.
   if (state==IDLE){
     type = aType;
     if (echo) printText(ECHO_INF, "Not connected to any FTP server \r\n");
   }
   if (state==CONNECTED) {
     type = aType ;
     if (echo) printText(ECHO_INF, "Not loged in to any FTP server \r\n");
   }
  }
  return response;
  }

  /** Executes a  site command on the remote host
  * @param aSCmd SITE command string value
  */
  private void site(String aSCmd) {

  Response response;
  if (state == LOGEDIN) {
    // aSCmd is sent as the argument of SITE.
    response = executeCommand("SITE", aSCmd);
    if (response.getResponse() == POSITIVE_COMPLETION_REPLY)
      printText(ECHO_INF, "SITE command successful\r\n");
    return;
    }
	else if (state==IDLE) {
      printText(ECHO_INF, "Not connected to any FTP server \r\n");
      return;
    }
    else if (state==CONNECTED) {
      printText(ECHO_INF, "Not loged in to any FTP server \r\n");
      return;
    }
  }

  /** Overrides Threads start method
  */
  public void start() {
	 
  }
  
  /** Starts a new thread for the given command 
  * @param command the command to be executed
  * @param param parameter of the command
  */
  public void start(String command, Vector<String> param){
  
    // A second command that arrives while one is running is dropped without any message.
    if (busy) return;
    // busy is set before the worker starts, so the wait loop below already finds the parent busy.
    setBusy(true);
    // The command name and parameters go into the shared command field that run() reads; the busy
    // check above keeps one command at a time.
    this.command = new CommandEvent(this, command, param, true);  
    // The worker is a new Thread with this object as its Runnable, so run() executes there. This
    // object's own start() is overridden to do nothing and is not used for this.
    Thread t = new Thread(this);
    t.setDaemon(true);
    t.setName(THREAD_NAME_PREFIXE+System.nanoTime());
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();	
    // The caller waits, checking parent.getBusy() every 200 ms on its own thread, until it returns
    // false; run() ends by calling parent.setBusy(false). Interrupts during the wait are ignored.
    while (parent.getBusy()) {
      try {
        sleep(200);
      } catch (java.lang.InterruptedException ex) {}
    }
  }

  /** Gives Systemtype.
  */
  private void system() {
    Response response;

    if (state == LOGEDIN) {
      // Unlike setSystem, this only shows the SYST reply and leaves serverOS unchanged.
      response = executeCommand("SYST", null);
      if (response.getResponse() == POSITIVE_COMPLETION_REPLY) {
        printText(ECHO_INF, "SYST command successful\r\n");
      }
    }
    else if (state==IDLE) {
      printText(ECHO_INF, "Not connected to any FTP server \r\n");
    }
    else if (state==CONNECTED) {
      printText(ECHO_INF, "Not loged in to any FTP server \r\n");
    }
  }
}
