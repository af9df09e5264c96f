/*
 * Builds a light DOM tree from a character stream, reading one character at a time with lookahead.
 * setReader makes sure the reader supports mark/reset and clears the state left by an earlier run,
 * and skipPrologs drops the leading `<?...>` and `<!...>` declarations. The main loop then reads
 * tags: an open tag becomes a CLDomElement whose attributes are parsed from the tag text and whose
 * text or CDATA is read right away. An open tag that is not self-closed becomes the current
 * element, and the one it replaces goes on pStackOfElmts. A close tag pops that stack. Because the
 * reader, counter, current element and stack are instance fields, an instance handles one stream
 * at a time.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

/**
 * Builds a light domdocument or an element by parsing from a reader. dtd & prolog tags are skipped.
 */
public class CLDomParser 
{
	/**
	 * Kept as int arrays so they can be compared directly with the int values that peek(int[])
	 * fills in, where -1 marks end of stream.
	 */
	private static final int[]	CDATA_END			= new int[] {']', ']', '>'};
	private static final int	CDATA_END_LENGTH	= CDATA_END.length;
	public static final String	CDATA_END_STR		= "]]>";
	private static final int[]	CDATA_START			= new int[] {'<', '!', '[', 'C', 'D', 'A', 'T', 'A', '['};
	private static final int	CDATA_START_LENGTH	= CDATA_START.length;
	public static final String	CDATA_START_STR		= "<![CDATA[";
	private static final String	COMMENT_END			= "-->";
	private static final String	COMMENT_START		= "!--";
	static final String			ENDTAG_LASTCHAR		= ">";
	static final String			ENDTAG_PREFIX		= "</";
	static final String			ENDTAG_SUFFIX		= "/>";
	static final String			QUOTE_DOUBLE		= "\"";
	static final String			QUOTE_SIMPLE		= "'";

	/**
	 * Null until the root's open tag has been read; the main loop uses null to tell that no
	 * element is open yet.
	 */
	private CLDomElement	          pCurrentElement	= null;
	private Reader	                pReader;
	private int	                    pNbReadChar		   = 0;
	/**
	 * Holds the enclosing open elements, not the current one, so a matching close tag with an
	 * empty stack means the root is complete.
	 */
	private Stack<CLDomElement>	pStackOfElmts	= new Stack<CLDomElement>();
	private ITracer	              pTracer;
	private StringBuilder	         pXmlEntityId	= new StringBuilder(10);

	/* Constructor
	 * ----------- */
	public CLDomParser()
		{this(CTracerNull.getInstance());}

	public CLDomParser(ITracer aTracer)
		{pTracer = aTracer; pCurrentElement = null;}

	/**
	 * Arrays of different lengths never match; otherwise every position must hold the same value.
	 */
	private boolean compareIntArrays(int[] a1, int[] a2)
		{if (a1.length != a2.length) { return false; } else {
			for (int i = 0; i < a1.length; i++) { if (a1[i] != a2[i]) { return false; } }}
			return true;}

	/**
	 * Any failure, including the IOException raised at an unexpected end of input, is wrapped in a
	 * CDomException with code 101, so callers see one exception type.
	 */
	public CLDomDocument parse(ITracer aTracer, Reader aReader) throws CException
		{CLDomDocument wLDomDocument = new CLDomDocument(aTracer);
			try{wLDomDocument.appendChild(parse(aReader, wLDomDocument));}
			catch(Exception e){throw new CDomException(101, e, "CLDomParser:"+e.getMessage());}
			return wLDomDocument;}

	public CLDomDocument parse(Reader aReader) throws CException
		{return parse(pTracer, aReader);}

	public CLDomDocument parse(String aXmlFlux) throws CException
		{return parse(pTracer, new StringReader(aXmlFlux));}

	/**
	 * Returns in two cases only: the close tag of the root with the stack empty, or a root that is
	 * self-closed such as `<a/>`.
	 */
	private CLDomElement parse(Reader aReader, CLDomDocument aLDomDocument) throws IOException
		{setReader(aReader);
			skipPrologs();
			while(true)	{  // break conditions within the same loop:
				// Text after a child element, as in "<a><b/> tail</a>", goes to the current
				// element with its leading spaces; spaces alone before a tag are dropped.
				StringBuilder wText = new StringBuilder();
				while (Character.isWhitespace((char)peek())) {wText.append((char)readChar());}
				if (pCurrentElement != null && peek() != '<')
					{while (peek() != '<') {wText.append((char)readTextChar());}
						pCurrentElement.appendChild(new CLDomText(aLDomDocument, wText.toString()));}
				String wCurrentTag = readTag().trim();
				if (wCurrentTag.startsWith(ENDTAG_PREFIX))
				{  // end tag:
					// Strips "</" and ">", e.g. "</item>" gives "item"; the name must equal the
					// current element's name exactly.
					String tagName = wCurrentTag.substring(ENDTAG_PREFIX.length(),wCurrentTag.length()-ENDTAG_LASTCHAR.length());

					if (pCurrentElement==null) {throw new IOException("Got close tag '"+tagName+"' without open tag.");}
					if (!tagName.equals(pCurrentElement.getNodeName()))
					{throw new IOException("Expected close tag for '"+pCurrentElement.getNodeName()+"' but got '"+tagName+"'.");}
					if(pStackOfElmts.empty())
					   {return pCurrentElement;  // done.
					   }
					// recentre result:
					pCurrentElement = pStackOfElmts.pop();
					continue;}

				//else
				{  // open tag:
					// The first space separates the tag name from its attributes.
					int index = wCurrentTag.indexOf(' ');
					String tagName;
					if (index < 0)
					{  // no space in the tag:
						// "<br/>" gives name "br" and leaves "/>" so the attribute loop marks it
						// closed; "<a>" gives "a" and leaves "", so the loop is skipped.
						if (wCurrentTag.endsWith(ENDTAG_SUFFIX))
						{tagName = wCurrentTag.substring(1, wCurrentTag.length() - 2);
							wCurrentTag = ENDTAG_SUFFIX;}
						else{tagName = wCurrentTag.substring(1, wCurrentTag.length() - 1);
							wCurrentTag = "";}}
					else
					{tagName = wCurrentTag.substring(1, index);
						// Handles a newline before the first space: for "<a\n x='1'>" the name is
						// first "a\n", is cut to "a", and the rest becomes " x='1'>".
						int wPosCR = tagName.indexOf('\n');
						if(wPosCR>-1)
							{index=wPosCR+1;
								tagName = wCurrentTag.substring(1, index);}
						wCurrentTag = wCurrentTag.substring(index + 1);}

					// For "<!-- hi -->" the first space gives the name "!--" and the rest "hi
					// -->", which extractComment cuts to "hi ".
					if(tagName.equals(COMMENT_START))
						{CLDomComment wComment = new CLDomComment(aLDomDocument,extractComment(wCurrentTag));
						pCurrentElement.appendChild(wComment);}
					else{CLDomElement element = new CLDomElement(aLDomDocument,tagName);
						boolean isTagClosed = false;
						// read attributes of the tag
						while (wCurrentTag.length() > 0)
						{  // reach end of tag:
							// Each pass consumes one name=value pair from the front of the tag
							// text.
							wCurrentTag = wCurrentTag.trim();
							if (wCurrentTag.equals(ENDTAG_SUFFIX)) {isTagClosed = true;  // the element will not have children
								break;}
							if (wCurrentTag.equals(ENDTAG_LASTCHAR)) {break;}
							index = wCurrentTag.indexOf('=');
							if (index < 0) {throw new IOException("Invalid attribute for tag '"+tagName+"'.");}
							String attributeName = wCurrentTag.substring(0, index);
							wCurrentTag = wCurrentTag.substring(index+1);
							boolean isQuoted = true;
							// For a quoted value, index is the closing quote, e.g. `id="7" />`
							// gives "7" and leaves " />", which ends the loop as a closed tag.
							if (wCurrentTag.startsWith(QUOTE_DOUBLE)) {index = wCurrentTag.indexOf('"', 1);}
							else{if (wCurrentTag.startsWith(QUOTE_SIMPLE)) {index = wCurrentTag.indexOf('\'', 1);}
								else{isQuoted = false;
									// An unquoted value ends at the next space, or failing that at
									// '>', or failing that at '/'.
									index = wCurrentTag.indexOf(' ');
									if(index<0)
										{index = wCurrentTag.indexOf('>');
											if(index<0) // cas du: <taggg a1="vv0"/>
											   {index = wCurrentTag.indexOf('/');}}}}
							if (index < 0) {throw new IOException("Invalid attribute for tag '"+tagName+"'.");}
							String attributeValue;
							if(isQuoted)
								attributeValue = wCurrentTag.substring(1, index);
							else attributeValue = wCurrentTag.substring(0,index);
							element.setAttribute(attributeName, decodeXmlEntities(attributeValue));
							wCurrentTag = wCurrentTag.substring(index+1);}
						// if the tag is not closed, read its text content:
						if (!isTagClosed) {readText(aLDomDocument, element);}
						// Appending before pushing keeps document order: the element joins its
						// parent, then the parent waits on the stack until the element's close
						// tag.
						if (pCurrentElement != null) {pCurrentElement.appendChild(element);}
						if (!isTagClosed) {if (pCurrentElement != null) {pStackOfElmts.push(pCurrentElement);}
							pCurrentElement = element;}
						else if (pCurrentElement == null) {return element;}}}}}

	/**
	 * Throws instead of returning -1, so every loop that stops at '<' ends with an error on
	 * truncated input rather than spinning.
	 */
	private int peek() throws IOException
		{pReader.mark(1);
			int result = readChar();
			pReader.reset();
			if (result < 0) {throw new IOException("Unexpected end of the xml text. nbReadChar ["+getNbReadChar()+"]");}
			return result;}

	private int readChar() throws IOException
		{int wChar=pReader.read();
			pNbReadChar++;
			return wChar;}

	/**
	 * An '&' makes the rest of the entity be read, so the caller gets one decoded character in its
	 * place.
	 */
	private int readTextChar() throws IOException
		{int wChar=readChar();
			if(wChar=='&')
			   {return readXmlEntity();}
			return wChar;}

	/**
	 * Reads through ';' or end of stream and passes the whole entity, e.g. "&lt;", to
	 * CXmlFacilities.entity2Char.
	 */
	private int readXmlEntity() throws IOException
		{pXmlEntityId=new StringBuilder(10);
		 pXmlEntityId.append('&');
			int wChar;
			do{wChar=readChar();
			   pXmlEntityId.append((char)wChar);}
			while(wChar!=';'&&wChar!=-1);
			return CXmlFacilities.entity2Char(pXmlEntityId.toString());}

	/**
	 * For "a&lt;b" this appends "a", the character for "&lt;", then "b"; an '&' with no later ';'
	 * stops decoding and the rest is copied unchanged.
	 */
	private String decodeXmlEntities(String aValue)
		{StringBuilder wSB=new StringBuilder(aValue.length());
			int wPos=0, wAmp, wEnd;
			while((wAmp=aValue.indexOf('&',wPos))>=0&&(wEnd=aValue.indexOf(';',wAmp))>0)
				{wSB.append(aValue,wPos,wAmp).append((char)CXmlFacilities.entity2Char(aValue.substring(wAmp,wEnd+1)));
					wPos=wEnd+1;}
			return wSB.append(aValue.substring(wPos)).toString();}

	private int getNbReadChar()
		{return pNbReadChar;}

	/**
	 * Every lookahead depends on mark/reset, so a reader without it is wrapped; clearing the
	 * counter, current element and stack lets one instance parse again.
	 */
	private void setReader(Reader aReader)
		{pReader = aReader.markSupported() ? aReader : new BufferedReader(aReader);
			pNbReadChar=0;
			pCurrentElement = null;
			pStackOfElmts.clear();}

	/**
	 * Unlike peek(), this does not throw at end of stream; positions past the end hold -1.
	 */
	private void peek(int[] buffer) throws IOException
		{pReader.mark(buffer.length);
			for (int i = 0; i < buffer.length; i++) {buffer[i] = readChar();}
			pReader.reset();}

	/**
	 * Retourne la chaine de car. du par. tag jusqu'a "-->".
	 * @param aTag Chaine de car. où il faut extraire les car. du début d'un element commentaire
	 * @return Chaine de car. du par. tag jusqu'a "-->" (exclus).
	 */
	private String extractComment(String aTag) throws IOException
		{int wPosEnd=aTag.indexOf(COMMENT_END);
			if(wPosEnd!=-1)
				return aTag.substring(0,wPosEnd);
			return aTag;}

	/**
	 * Returns the text from '<' through the first '>', whitespace before it skipped.
	 */
	private String readTag() throws IOException
		{skipWhitespace();
			StringBuilder sb = new StringBuilder();int next = peek();
			if (next != '<') {throw new IOException("Expected < but got "+((char)next));}
			sb.append((char)readChar());
			while (peek() != '>') {sb.append((char)readChar());}
			sb.append((char)readChar());
			return sb.toString();}

	/**
	 * After CDATA sections, any plain text that follows is not read here; the main loop collects
	 * it as text before the next tag.
	 */
	private void readText(CLDomDocument aLDomDocument, CLDomNode aParent) throws IOException
		{boolean wHasReadCData=readCDatas(aLDomDocument, aParent);
			if(!wHasReadCData)
				{StringBuilder sb = new StringBuilder();
					while (peek() != '<') {sb.append((char)readTextChar());}
					aParent.appendChild(new CLDomText(aLDomDocument, sb.toString()));}}

	/**
	 * Collects consecutive CDATA sections; anything between them, even whitespace, ends the run.
	 */
	private boolean readCDatas(CLDomDocument aLDomDocument, CLDomNode aParent) throws IOException
		{boolean wHasReadCData=false;while (true)
			{CLDomNode wLDomNode=readCData(aLDomDocument);
				if(wLDomNode==null)
					return wHasReadCData;
				aParent.appendChild(wLDomNode);wHasReadCData=true;}}

	/**
	 * Looks ahead nine characters and returns null without consuming anything if they are not
	 * "<![CDATA[".
	 */
	private CLDomNode readCData(CLDomDocument aLDomDocument) throws IOException
		{int[] next = new int[CDATA_START_LENGTH];peek(next);
			if(!compareIntArrays(next, CDATA_START))
				return null;

			StringBuilder sb = new StringBuilder();
			pReader.skip(next.length);

			int[] buffer = new int[CDATA_END_LENGTH];
			while (true)
			{peek(buffer);
				if(compareIntArrays(buffer, CDATA_END)) {
					pReader.skip(buffer.length);
					return new CLDomCData(aLDomDocument,sb.toString());}
				// A -1 in the first slot means the stream ended before "]]>".
				if (buffer[0] < 0) {throw new IOException("Unclosed CDATA section.");}

				sb.append((char)readChar());}}

	/**
	 * Recursion handles nested declarations, such as an internal subset in a DOCTYPE: the inner
	 * call stops at its own '>', then the outer one goes on to its own.
	 */
	private void skipProlog() throws IOException
		{pReader.skip(2); // skip <?
			while (true)
			{int next = peek();
				if (next == '>') {readChar();
					break;}
				if (next == '<') {skipProlog();
					continue;}
				readChar();}}

	/**
	 * Loops because several declarations may precede the root; the first '<' followed by neither
	 * '?' nor '!' is left unread for the main loop.
	 */
	private void skipPrologs() throws IOException
		{while (true)
			{skipWhitespace();
				int[] next = new int[2];peek(next);
				if (next[0] != '<') {throw new IOException("Expected [<] but got ["+(char)next[0]+"]. nbReadChar ["+getNbReadChar()+"]");}
				if ((next[1] == '?') || (next[1] == '!')) {skipProlog();
					continue;}
				break;}}

	private void skipWhitespace() throws IOException
		{while (Character.isWhitespace((char)peek())) {readChar();}}}
