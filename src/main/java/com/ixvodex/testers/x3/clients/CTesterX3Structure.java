/*
 * Runs a console tester for XML structure files kept in configs/structure under the working
 * directory. monitorCommand handles two commands: liststruct scans that folder, prints each file
 * name without its extension and records it in plistStructure, and loadstruct is accepted without
 * further action. Lines passed through the overridden one-argument addLine get a timestamp prefix,
 * and progress reports from CActivityistner use that path.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <h1>CTesterX3Structure</h1>
 * <p>Testeur console des fichiers structure xml X3
 */
public class CTesterX3Structure extends CConsoleTester implements
        ISegmentListner {
    
    final static String FOLDER_CONFIGS = "configs";
    final static String FOLDER_STRUCTURE = "structure";
    final static String CMD_LISTSTRUCTUREXML = "liststruct";
    final static String CMD_LISTLOADSTRUCTURE = "listloadedstruct";
    final static String CMD_LOADSTRUCTURE = "loadstruct";
    final static String CMD_DUMPSTRUCTURE = "dumpstruct";
    
    /** Liste complète des fichiers structure xml. */
    List<String> plistStructure = new ArrayList<String>();

    /**
     * The counter i advances only for .xml files, so the displayed numbers run consecutively over
     * matching files; plistStructure only grows, so names seen on earlier calls stay even after
     * their file is gone.
     */
    private void listStructure(boolean display) {

        // A relative path is resolved against the working directory, the same user.dir that
        // addConfigPathInSB uses.
        File wFile = new File(FOLDER_CONFIGS + File.separatorChar + FOLDER_STRUCTURE);
        
        int i = 0;
        if (wFile.exists() && wFile.isDirectory()) {
            for (File item : wFile.listFiles()) {
                if (item.getAbsolutePath().endsWith(".xml")) {
                    if (display)
                        addLine(i + " " + item.getName().replace(".xml", ""));
                    i++;
                    // replace removes every occurrence of .xml, so a file named a.xml.xml is
                    // recorded as a; the contains check keeps each name only once.
                    if (!plistStructure.contains(item.getName().replace(".xml", "")))
                        plistStructure.add(item.getName().replace(".xml", ""));
                } 
            }
        }
    }
    
    /** Structures chargees en memoire. */
    Map<String, CX3Structure> pLoadedStructure = new HashMap<String, CX3Structure>(); 

    /**
     * Reports progress by writing lines such as Loading : [42/100] through the tester's
     * timestamping addLine, and returns true on every call.
     */
    class CActivityistner implements ISadfsqActivityListner {

        CTesterX3Structure pTester;

        CActivityistner(CTesterX3Structure aTester) {
            pTester = aTester;
        }

        /*
         * (non-Javadoc)
         * @see
         * com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner#listenActivity
         * (java.lang.String, int)
         */
        @Override
        public boolean listenActivity(String aActivityLib, int aPercent) {

            StringBuilder wSB = new StringBuilder();
            wSB.append(aActivityLib);
            wSB.append(String.format(" : [%d/100]", aPercent));
            pTester.addLine(wSB.toString());

            return true;
        }
    }

    class FileJs implements FileFilter {
        public boolean accept(File pathname) {
            // The match is case-sensitive, so a file ending in .JS is rejected.
            return pathname.getName().endsWith(".js");
        }
    }

    public static void main(String[] args) {
        try {
            // Any Throwable from construction or from the run is printed, and the process ends
            // with status 1.
            main(new CTesterX3Structure(args));
        } catch (Throwable e) {
            System.out.println("main(): EXCEPTION\n");
            System.out.println(CException.eInString(e));
            System.exit(1);
        }
    }

    public CTesterX3Structure(String[] aArgs) throws CTesterException {
        super(aArgs);
    }

    public StringBuilder addConfigPathInSB(StringBuilder aSB) {
        // With user.dir set to /work on Unix this yields /work/configs; addSubConfigPathInSB with
        // structure then gives /work/configs/structure.
        aSB.append(System.getProperty("user.dir"));
        aSB.append(File.separatorChar).append(FOLDER_CONFIGS);
        return aSB;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvodex.util.tester.CConsoleTester#addLine(java.lang.String)
     */
    @Override
    public void addLine(String aLine) {
        StringBuilder wSB = new StringBuilder();
        // Each line gets a timestamp and a space prepended before it is passed to the base output.
        wSB.append(CStringFacilities.getTimeStringMMSSmmm());
        wSB.append(' ');
        wSB.append(aLine);
        super.addLine(wSB.toString());
    }

    public StringBuilder addSubConfigPathInSB(StringBuilder aSB, String aSubFolder) {
        return addConfigPathInSB(aSB).append(File.separatorChar).append(aSubFolder);
    }

    @Override
    protected void buildHelp(StringBuilder aHelp) {
        super.buildHelp(aHelp);
    }

    @Override
    public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
        if (aCommand.equalsIgnoreCase(CMD_LISTSTRUCTUREXML)) {
            listStructure(true);
            return true;
        }
        if (aCommand.equalsIgnoreCase(CMD_LOADSTRUCTURE)) {
            return true;
        }
        // Any command other than the two above returns false.
        return false;
    }

    @Override
    public String[] getCorrections() {
        return null;
    }
    
    @Override
    public String getVersion() {
        return "X3WebJuliet";
    }

    @Override
    public boolean listenSegment(CSegment aSegment) {
        addLine(1, aSegment.toStringDescr());
        return true;
    }

    @Override
    public String whichListnerAmI() {
        // Identifies this listener by its class name as computed by CStringFacilities.
        return CStringFacilities.getClasseName(this.getClass());
    }
}
