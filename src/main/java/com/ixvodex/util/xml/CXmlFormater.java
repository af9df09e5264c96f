/*
 * Pretty-prints an XML string as indented plain text or HTML. format copies any `<?...?>` header
 * as is, then hands the rest to CXmlParser with this object as the handler, so startElement,
 * endElement, elementComment and elementData append to pOutput in document order. pCurrentLevel
 * follows the nesting depth and sets the indentation, while pTagOpened records that the last start
 * tag was written without a line break, so the matching end tag can stay on that line.
 * setHtmlStyle or setTextStyle chooses the line break and tab strings and must be called before
 * format; in HTML style, markup is escaped for display.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CXmlFormater implements CXmlSaxHandler
{	// "static"
	private static final String CR_HTML="<br>";
	private static final String CR_TEXT="\n";
	private static final String HEADER_TAG_SUFFIX="?>";
	private static final int STYLE_HTML = 2;

	private static final int STYLE_TEXT = 1;

	private static final String TAB_HTML="<span style=\"width:3ex;\"> </span>";
	private static final String TAB_TEXT="\t";

	static final String CDATA_END_STR="]]>";
	static final String CDATA_START_STR="<![CDATA[";

	/**
	 * Depth of the element being written; the root is at 1 and gets no indentation.
	 */
	private int pCurrentLevel=0;
	private StringBuilder	pOutput	= null;
	private int	pStyle	= STYLE_TEXT;
	private String	pStyledCR	= CR_TEXT;
	private String	pStyledTAB	= TAB_TEXT;

	private boolean	pTagOpened	= false;
	private ITracer pTracer;

	// parametres:
	private boolean	pCleanNodeTexts	= false;

	public CXmlFormater()
		{this(CTracerNull.getInstance());}

	public CXmlFormater(ITracer aTracer)
		{pTracer=aTracer;}

	private void addTextInOutput(String aText)
		{pOutput.append(aText);}

	private void addXmlInOutput(String aXml)
		{if(isHtmlStyle()) addTextInOutput(CXmlFacilities.stringToXmlValue(aXml));
			else addTextInOutput(aXml);}

	/**
	 * Writes one tab fewer than the depth, e.g. level 3 gives two tabs.
	 */
	private void addStyledTABInOutput()
		{int wCurrentLevel=pCurrentLevel-1;
			if(wCurrentLevel>0)
				addTextInOutput(CStringFacilities.buildStringFromString(pStyledTAB,wCurrentLevel));}

	/**
	 * The comment is indented one level deeper than its parent and ends its own line, so
	 * pTagOpened is cleared.
	 */
	public void elementComment(String aContent)
		{pCurrentLevel++;
		 if(pTracer!=null&&pTracer.traceLevelFilter(9))
		 {CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("elementComment");
			wTB.appendDescr("tag", new String[]{"<!-- ... -->"});
			wTB.appendDescr("level", pCurrentLevel);
			wTB.appendDescr("alreadyOpened", pTagOpened);
			pTracer.trace(this,9, wTB.toString());}

			addStyledTABInOutput();
			addTextInOutput(aContent);
			addTextInOutput(pStyledCR);
			pTagOpened=false;
			pCurrentLevel--;}

	/**
	 * CDATA is written inline with no indentation, and its newlines become '§' so the section
	 * stays on one output line.
	 */
	public void elementData(String aContent)
		{if(pTracer!=null&&pTracer.traceLevelFilter(9))
		 {CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("elementData");
			wTB.appendDescr("tag", new String[]{"<![CDATA[...]]>"});
			wTB.appendDescr("level", pCurrentLevel);
			wTB.appendDescr("alreadyOpened", pTagOpened);
			pTracer.trace(this,9, wTB.toString());}

			addXmlInOutput(CDATA_START_STR);
			addXmlInOutput(aContent.replace('\n','§'));
			addXmlInOutput(CDATA_END_STR);}

	public void endElement(String aName)
		{if(pTracer!=null&&pTracer.traceLevelFilter(9))
		 {CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("endElement");
			wTB.appendDescr("tag", new String[]{aName});
			wTB.appendDescr("level", pCurrentLevel);
			wTB.appendDescr("alreadyOpened", pTagOpened);
			pTracer.trace(this,9, wTB.toString());}

			// ? if <tag/>:
			if(aName.charAt(aName.length()-1)=='/')
			   {addTextInOutput(pStyledCR);}
			else endElementBuildOutput(aName);

		pCurrentLevel--;
		pTagOpened=false;}

		/**
		 * If the start tag is still open, as in "<a>x</a>", the end tag follows on the same line;
		 * otherwise it is indented on a line of its own.
		 */
		private void endElementBuildOutput(String aName)
			{if(!pTagOpened) addStyledTABInOutput();
				addXmlInOutput(CXmlFacilities.buildTagEnd(aName));
				addTextInOutput(pStyledCR);}

	public void error(CXmlException ex)
		{}

	public void fatalError(CXmlException ex) throws CXmlException
		{}

	public String format(Element aXmlFlow, String aRootNodeName)
		{return format(aXmlFlow);}

	public String format(Element aXmlFlow)
		{return format(CDomFacilities.toXml(aXmlFlow));}

	public String format(String aXmlFlow)
		{int wFlowLen=aXmlFlow!=null?aXmlFlow.length():0;
			if(wFlowLen==0) return "";
			int wResultLength=new Double(wFlowLen*1.5).intValue();
			pOutput=new StringBuilder(wResultLength);

			// copy's prolog:
			int wPos=aXmlFlow.indexOf(HEADER_TAG_SUFFIX);
			if(wPos>-1&&wPos+HEADER_TAG_SUFFIX.length()<=aXmlFlow.length())
			 {wPos+=HEADER_TAG_SUFFIX.length();
				pOutput.append(aXmlFlow.substring(0,wPos));
				pOutput.append(pStyledCR);
				aXmlFlow=aXmlFlow.substring(wPos);}

			CXmlParser wParser=new CXmlParser(pTracer,this);
			wParser.parse(aXmlFlow);
			return pOutput.toString();}

	public boolean isHtmlStyle()
		{if(pStyle==STYLE_HTML) return true;
			else return false;}

	public boolean isTextStyle()
		{if(pStyle==STYLE_TEXT) return true;
			else return false;}

	public void localAddLineObj(Object aObject, int aLevel, String aLine)
		{if(pTracer!=null) pTracer.trace(aObject,aLevel,aLine);}

	public void setCleanNodeTexts(boolean aCleanNodeTexts)
		{pCleanNodeTexts=aCleanNodeTexts;}

	public void setCleanNodeTexts()
		{setCleanNodeTexts(true);}

	public void setHtmlStyle()
		{pStyle=STYLE_HTML;
			pStyledCR=CR_HTML;
			pStyledTAB=TAB_HTML;}

	public void setTextStyle()
		{pStyle=STYLE_TEXT;
			pStyledCR=CR_TEXT;
			pStyledTAB=TAB_TEXT;}

	public void startDocument()
		{}

	public void startElement(String aName, CXmlAttributs attrs, String aContent)
		{pCurrentLevel++;
		 if(pTracer!=null&&pTracer.traceLevelFilter(9))
		 {CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("startElement");
			wTB.appendDescr("tag", new String[]{aName});
			wTB.appendDescr("level", pCurrentLevel);
			wTB.appendDescr("alreadyOpened", pTagOpened);
			pTracer.trace(this,9, wTB.toString());}

			pTagOpened=startElementBuildOutput(aName, attrs, aContent);}

		/**
		 * An open previous start tag means this element is its child, so the line is broken first.
		 */
		private boolean startElementBuildOutput(String aName, CXmlAttributs attrs, String aContent)
			{if(pTagOpened) addTextInOutput(pStyledCR);
				addLevelPrefixInOutput();

				boolean wTagOpened=true;
				if(attrs!=null) addXmlInOutput(CXmlFacilities.buildTagStart(aName, attrs.toXml()));
					else addXmlInOutput(CXmlFacilities.buildTagStart(aName));
				if(aContent!=null) wTagOpened=addContentInOutput(aContent);
				return wTagOpened;}

			private void addLevelPrefixInOutput()
				{addStyledTABInOutput();}

			/**
			 * Multi-line content goes one level deeper, one line per non-empty line, then a line
			 * break, and returns false so the end tag is indented; single-line or empty content
			 * stays inline and returns true.
			 */
			private boolean addContentInOutput(String aContent)
				{boolean wTagOpened=true;
					aContent=CXmlFacilities.stringToXmlValue(aContent,false);
					// When set, trailing whitespace and control characters are removed, so content
					// made only of them is dropped.
					if(pCleanNodeTexts)
						aContent=CStringFacilities.stripRightWhiteAndControl(aContent);
					if(aContent.length()>0)
						{if(aContent.indexOf('\n')!=-1)
						   {// il faut que ça soit aligné:
								this.pCurrentLevel++;
								StringTokenizer wST=new StringTokenizer(aContent,"\n");
								while(wST.hasMoreTokens())
									{addTextInOutput(pStyledCR);
										addLevelPrefixInOutput();
										addTextInOutput(wST.nextToken());}
								addTextInOutput(pStyledCR);
								this.pCurrentLevel--;
								wTagOpened=false;}
							else addTextInOutput(aContent);}
					return wTagOpened;}

	public void warning(CXmlException ex)
		{}}
