package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;
import java.util.StringTokenizer;

/** The "location path" implementation -- extremely limited.
 * <br>// are also allowed (constant EVERYWHERE)
 */
public class CLDomPath
	{ // "static" constants
		static final String EVERYWHERE = "//";
		static final String SEPARATOR  = "/";

	// "attributs"
	ITracer pTracer;
	String pPath;
	ArrayList<CCLDomSubPath> pSubPaths=new ArrayList<CCLDomSubPath>();

	/* Constructors
	 * ------------ */
	CLDomPath(ITracer aTracer,String aPath) throws CDomException
		{pTracer=aTracer;
			initPath(aPath);}

	/** split aPath into subPaths and initialize them.
	 */
	void initPath(String aPath) throws CDomException
		{if(pTracer.isTraceDebugOn())
			pTracer.trace(this,9,"initPath");
			pPath=aPath;
			// "//a/b" gives subpath "a" searched everywhere, then "b"; StringTokenizer drops empty
			// tokens, so "a//b" gives two plain subpaths.
			boolean wEveryWhere=aPath.startsWith(EVERYWHERE);
			if(wEveryWhere)
				aPath=aPath.substring(EVERYWHERE.length());

		 StringTokenizer wST=new StringTokenizer(aPath,SEPARATOR);
			while(wST.hasMoreTokens())
				{pSubPaths.add(new CCLDomSubPath(pTracer,wST.nextToken(),wEveryWhere));
					// Only the first subpath can carry the everywhere flag.
					wEveryWhere=false;}}

	/** find a node matching the location path.
	 * Apply the related algorithm.
	 * @throws CDomException if a subpath can't be found.
	 */
	CLDomNode execute(CLDomNode aStartNode) throws CDomException
		{int wMax=pSubPaths.size();
			CLDomNode wFoundNode=aStartNode;
			// Never returns null: a missing level throws, and with no subpaths the start node
			// comes back.
			for(int wI=0;wI<wMax&&wFoundNode!=null;wI++) // break condition inside
			   {CCLDomSubPath wCLDomSubPath=
				   pSubPaths.get(wI);
					wFoundNode=wCLDomSubPath.findFrom(wFoundNode);
					if(wFoundNode==null)
						{String wMess=
							"can't find subpath ["+wCLDomSubPath.pSubPath+
														"] (level "+(wI+1)+") of the path ["+pPath+"]";
							throw new CDomException(8,wMess);}}
			return wFoundNode;}

	int getNbSubPath()
		{return pSubPaths.size();}
	} // CLDomPath
