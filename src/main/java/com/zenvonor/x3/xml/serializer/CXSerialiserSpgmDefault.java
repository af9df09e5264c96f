/*
 * Fills an annotated Java object from a flat list of numbered CStructParam values by finding,
 * through reflection, the method that takes each parameter. unSerialize reads the X3Spgm
 * annotation on the result object's class. Version 2 goes through unSerializeSux2, which builds,
 * once per call, a TreeMap from flattened parameter number to SerialiserMethod by walking
 * annotated methods in paramNum order and descending into X3ParamObject members. Other versions
 * search per parameter with getMethod. Either way the chosen method, its target object and its
 * annotation go to the handler's unSerialize. The constructor supplies the get, is and set
 * prefixes that decide which methods count as getters and setters.
 */
package com.zenvonor.x3.xml.serializer;

import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlTo;
import com.ixvodex.util.xml.serialiser.CXSerialiserXmlTo;
import com.ixvodex.util.xml.serialiser.ISerialiserHandler;
import com.ixvodex.util.xml.serialiser.IXSerialiserHandlerXml;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The serialised form is an ArrayList of CStructParam. serialmethodMap is per-instance state that
 * each unSerialize call replaces and clears, so one instance carries one call's bindings at a
 * time.
 */
public class CXSerialiserSpgmDefault extends CXSerialiserXmlTo<ArrayList<CStructParam>> {
	
	/**
	 * Holds one lookup result: the method to invoke, the object to invoke it on, and, in map
	 * entries, the class to create when that object is a List. objectParam marks results reached
	 * by descending into an X3ParamObject member.
	 */
	class SerialiserMethod{
		public Object getCallerObject() {
			return ObjectToUnSerialised;
		}

		public Class<?> getClassToUnSerialised() {
			return classToUnSerialised;
		}

		public Method getMethod() {
			return method;
		}

		public int getPivotParamNum() {
			return pivotParamNum;
		}

		public boolean isObjectParam() {
			return objectParam;
		}

		/**
		 * Stores the target object, not a class; getCallerObject reads it back.
		 */
		public void setCallerClass(Object aCallerObject) {
			ObjectToUnSerialised = aCallerObject;
		}

		public void setClassToUnSerialised(Class<?> classToUnSerialised) {
			this.classToUnSerialised = classToUnSerialised;
		}

		public void setMethod(Method method) {
			this.method = method;
		}

		public void setObjectParam(boolean objectParam) {
			this.objectParam = objectParam;
		}

		public void setPivotParamNum(int pivotParamNum) {
			this.pivotParamNum = pivotParamNum;
		}

		Class<?> classToUnSerialised;
		Method method;
		boolean objectParam = false;
		Object ObjectToUnSerialised;
		int pivotParamNum = 0;
		
		public SerialiserMethod() {
		}
	}
	
	/**
	 * Returns a CXSerialiserSpgmBasic, which must be a subclass of this class to compile.
	 */
	public static CXSerialiserSpgmDefault newSerialize() {
		return new CXSerialiserSpgmBasic();
	}

	String prefMethodget;
	String prefMethodis;
	String prefMethodset;
	IXSerialiserHandlerXml<CStructParam> pHandler;
	/**
	 * Keyed by flattened parameter number. unSerialize replaces it, the first unSerializeSux2 call
	 * fills it, and unSerialize clears it before returning.
	 */
	private Map<Integer, SerialiserMethod> serialmethodMap;
	
	/**
	 * The handler passed here is what getHandler returns for any argument. unSerializedExec and
	 * unSerializeOld cast it to CXSerialiserHandlerSpgm.
	 */
	public CXSerialiserSpgmDefault(String prefixMethodSerialisedGet, String prefixMethodSerialisedIs, String prefixMethodUnSerialSet, CXSerialiserHandlerXmlTo<CStructParam> aDefaultHandler) {
		prefMethodget = prefixMethodSerialisedGet;
		prefMethodis = prefixMethodSerialisedIs;
		prefMethodset =  prefixMethodUnSerialSet;
		pHandler = aDefaultHandler;
	}

	@Override
	public ISerialiserHandler getHandler(Object aDepend) {
		return pHandler;
	}
	
	/**
	 * Creates an instance of aGetter's type and hands it to aOwner through the matching setter, so
	 * that the values written into it are kept.
	 */
	Object newSubObject(Object aOwner, Method aGetter) throws Exception {
		// Needs an accessible no-argument constructor; reflection failures propagate to the
		// caller.
		Object wSubObject = aGetter.getReturnType().newInstance();
		// The setter name is the set prefix plus the getter name minus the get prefix. With
		// prefixes "get" and "set", getAddress leads to setAddress(Address).
		aOwner.getClass().getMethod(prefMethodset + aGetter.getName().substring(prefMethodget.length()), aGetter.getReturnType())
				.invoke(aOwner, wSubObject);
		return wSubObject;
	}

	/**
	 * Per-parameter lookup used by unSerializeOld. X3Param matches only on setters, and only with
	 * an equal paramNum. X3ParamCollection matches on getters with an equal paramNum.
	 * X3ParamObject on a getter matches a range and recurses into the sub-object with a relative
	 * number.
	 */
	private SerialiserMethod getMethod(int aParamNum,int numPoste,Class<?> aClass,Object  resultObject){
		X3Param ann;
		X3ParamCollection annCollection;
		X3ParamObject annObject;
		Method[] aMethod = aClass.getMethods();
		boolean found = false;
		SerialiserMethod wResult= null;
		Method item=null;
		// The loop stops at the first match. item keeps the last method examined, and the code
		// below uses it only when found is true.
		for(int i=0;!found && i<aMethod.length;i++){
			item = aMethod[i];
			if (mustUnSerialised(item) && (item.getAnnotation(X3Param.class)!=null)){
				ann = item.getAnnotation(X3Param.class);
				if (ann.paramNum()==aParamNum){
					found=true;
				}
			}else				
				if (mustUnSerialisedCollection(item) && item.getAnnotation(X3ParamCollection.class)!=null){
					annCollection = item.getAnnotation(X3ParamCollection.class);
					if (annCollection.paramNum()==aParamNum){
						found=true;
					}
				}else
					if (mustUnSerialisedCollection(item) && item.getAnnotation(X3ParamObject.class)!=null){
						annObject = item.getAnnotation(X3ParamObject.class);
						int bparam = 0;
						Class<?> wClassM=null;
						// The element class comes from the first type argument. If the return type
						// is raw or not a plain class, wClassM stays null and bparam stays 0, so
						// the range check below fails.
						if (item.getAnnotation(X3ParamObject.class).isCollection()){
							Type aType;
							aType = item.getGenericReturnType();
							if (aType instanceof ParameterizedType){
								Type []wtype= ((ParameterizedType) aType).getActualTypeArguments();
								Type wType = wtype[0]; 
								if (wType instanceof Class<?>){
									wClassM=(Class<?>) wType;
									bparam =nbParamAnnotated(wClassM);
								}
							}
						}else{
							wClassM=item.getReturnType();
							bparam =  nbParamAnnotated(wClassM);
						}						
							
						// The member covers paramNum up to paramNum+bparam-1. For example,
						// paramNum 3 with 4 nested parameters covers 3 to 6, and a request for 5
						// recurses with 2.
						if (annObject.paramNum()<=aParamNum && (annObject.paramNum()+bparam)>aParamNum){
							try{
								Object wReturnObject = null;
								// numPoste selects the list element. If the list is shorter, a new
								// element is appended at the end.
								if (item.getAnnotation(X3ParamObject.class).isCollection()){
									Object list = item.invoke(resultObject);
									if ((list instanceof List) && (((List<?>)list).size()>numPoste)){
										wReturnObject = ((List<?>)list).get(numPoste);
									}else{
										wReturnObject = wClassM.newInstance();
										((List<Object>)list).add(wReturnObject);
									}
								}else{
									wReturnObject = item.invoke(resultObject);
									if (wReturnObject == null) wReturnObject = newSubObject(resultObject, item);
								}	
							wResult = getMethod(aParamNum-annObject.paramNum(), numPoste, wClassM,wReturnObject);
							// Only the deepest level stores the caller object. Once objectParam is
							// true, the outer levels leave the innermost target in place.
							if (!wResult.isObjectParam()) wResult.setCallerClass(wReturnObject);
							wResult.setObjectParam(true);
							if (wResult!= null) found=true;
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}				
		}
		
		// A result with a null method means nothing matched; unSerializeOld then skips the
		// parameter.
		if (wResult == null) {
			wResult = new SerialiserMethod();
			wResult.setMethod(found ? item : null);			
		}
		return wResult;
	}
	
	/**
	 * Returns the first public method whose annotation paramNum equals indexMethodWant, or null if
	 * there is none. X3Param counts only on setters; the other two annotations count on any
	 * method.
	 */
	private Method getMethodFromIndex(int indexMethodWant, Method [] method, boolean isSetter){
		Method found = null;
		for(int i=0;i<method.length && found == null;i++){
			Method item = method[i];			
			if ((item.getAnnotation(X3Param.class)!=null && item.getAnnotation(X3Param.class).paramNum()==indexMethodWant && mustUnSerialised(item)) ||
					(item.getAnnotation(X3ParamCollection.class)!=null && item.getAnnotation(X3ParamCollection.class).paramNum()==indexMethodWant) ||
					(item.getAnnotation(X3ParamObject.class) != null && item.getAnnotation(X3ParamObject.class).paramNum()==indexMethodWant)){
				found = item;
			}
		}
		return found;
	}
	
	/**
	 * Converts a flat parameter number into a method by walking annotation indexes 0, 1, 2 and so
	 * on, and counting flat positions in realFirstitem. It stops at the first index with no
	 * method. Example: index 0 is X3Param, index 1 is an X3ParamObject with 3 parameters, and
	 * index 2 is X3Param. The flat positions are then 0, 1 to 3, and 4, so a request for 4 lands
	 * on index 2.
	 */
	private SerialiserMethod getMethodSux(int aParamNum, Class<?> aClass,Object resultObject){
		Method [] method = aClass.getMethods();
		SerialiserMethod found = null;
		// Flat number 0 takes index 0 directly. Descending into an object keeps 0, because the
		// relative number inside is also 0.
		if ((aParamNum == 0) ){//special case numparam = 0
			Method currentMethod = getMethodFromIndex(aParamNum, method, true);
			if (currentMethod.getAnnotation(X3Param.class) != null){
				found = new SerialiserMethod();
				found.setCallerClass(resultObject);
				found.setMethod(currentMethod);
			}else
				if (currentMethod.getAnnotation(X3ParamCollection.class) != null){
					found = new SerialiserMethod();
					found.setCallerClass(resultObject);
					found.setMethod(currentMethod);
				}else
					if (currentMethod.getAnnotation(X3ParamObject.class) != null){
						try {
							Object subObject = currentMethod.invoke(resultObject);
							found = getMethodSux(aParamNum, currentMethod.getReturnType(), subObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			return found;
		}
		boolean existCurrentMethod = true;
		int realFirstitem = 0;
		for (int i=0;i<=aParamNum && found == null && existCurrentMethod;i++){
			Method currentMethod = getMethodFromIndex(i, method, true);
			if (currentMethod == null){
				existCurrentMethod = false;
			}else{
				Object wAnnParam = currentMethod.getAnnotation(X3Param.class);
				if (wAnnParam ==null) wAnnParam = currentMethod.getAnnotation(X3ParamCollection.class);
				if (wAnnParam != null) {			
					String id = null;
					if (wAnnParam instanceof X3Param){
						id = ((X3Param) wAnnParam).id();
					}else id = ((X3ParamCollection) wAnnParam).id();
					// A simple parameter is chosen only when its flat position equals the
					// requested number.
					if (realFirstitem == aParamNum){
						found =  new SerialiserMethod();
						found.setCallerClass(resultObject);
						found.setMethod(currentMethod);
					}
					trace(new StringBuilder("unserialized param = ").append(id).append(" [nb Param = ").append(1)
							.append(" search = ").append(aParamNum).append(" current = ").append(realFirstitem).append("]").toString());
					realFirstitem++;
				}else
					if (currentMethod.getAnnotation(X3ParamObject.class) != null) {
						X3ParamObject wAnnObject = currentMethod.getAnnotation(X3ParamObject.class);
						int nbParam = 0;
						Class<?> wClassToUnDump=null;
						if(wAnnObject.isCollection()){
							Type aType = currentMethod.getGenericReturnType(); 
							if (aType instanceof ParameterizedType){
							        Type []wtype= ((ParameterizedType) aType).getActualTypeArguments();
							        Type wType = wtype[0];
							        if (wType instanceof Class<?>) wClassToUnDump=(Class<?>) wType;
							}
						}else wClassToUnDump=currentMethod.getReturnType();
						nbParam = nbParamAnnotated(wClassToUnDump);
						trace(new StringBuilder("unserialized object: ").append(wClassToUnDump.getSimpleName()).append(" [nb Param = ").append(nbParam)
								.append(" search = ").append(aParamNum).append(" current = ").append(realFirstitem).append("]").toString());
						// The request falls inside this object's block, so the search recurses
						// with the number made relative to the block start.
						if (aParamNum >= realFirstitem && aParamNum < (realFirstitem + nbParam))
							try {
								if (!wAnnObject.isCollection()) {
									Object subObject = currentMethod.invoke(resultObject);
									found = getMethodSux(aParamNum - realFirstitem, wClassToUnDump, subObject);
								}else{
									Object wObject = wClassToUnDump.newInstance();
									found = getMethodSux(aParamNum - realFirstitem, wClassToUnDump, wObject);									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						// The counter moves past the whole nested block whether or not it matched,
						// so later indexes get correct flat positions.
						realFirstitem += nbParamAnnotated(wClassToUnDump);						
					}
			}
		}
		return found;
	}
	
	/**
	 * Builds the complete flat-number map for aClass, starting at offset first. Example with first
	 * 0: X3Param at index 0 becomes key 0, an X3ParamObject with 2 parameters at index 1 recurses
	 * with first 1 to give keys 1 and 2, and X3Param at index 2 becomes key 3.
	 */
	private Map<Integer,SerialiserMethod> getMethodSux2(int first, Class<?> aClass,Object resultObject){
		Method [] method = aClass.getMethods();
		SerialiserMethod found = null;
		Map<Integer,SerialiserMethod> map = new TreeMap<Integer, SerialiserMethod>();
		boolean existCurrentMethod = true;
		int realFirstitem = first;
		// Indexes are tried in order and stop at the first gap. The loop is also bounded by the
		// public method count.
		for (int i=0;i < method.length && existCurrentMethod;i++){
			Method currentMethod = getMethodFromIndex(i, method, true);
			if (currentMethod == null){
				existCurrentMethod = false;
			}else{
				Object wAnnParam = currentMethod.getAnnotation(X3Param.class);
				if (wAnnParam ==null) wAnnParam = currentMethod.getAnnotation(X3ParamCollection.class);
				if (wAnnParam != null) {			
					String id = null;
					if (wAnnParam instanceof X3Param){
						id = ((X3Param) wAnnParam).id();
					}else id = ((X3ParamCollection) wAnnParam).id();
					found =  new SerialiserMethod();			
					found.setCallerClass(resultObject);
					found.setMethod(currentMethod);
					// unSerializedExec compares this class with the caller object. When the caller
					// is a List, it uses the class to create elements.
					found.setClassToUnSerialised(aClass);
					map.put(realFirstitem, found);
					trace(new StringBuilder("unserialized param = ").append(id).append(" [nb Param = ").append(1).append(" current = ").append(realFirstitem)
							.append( "]").toString());
					realFirstitem++;
				}else
					if (currentMethod.getAnnotation(X3ParamObject.class) != null) {
						X3ParamObject wAnnObject = currentMethod.getAnnotation(X3ParamObject.class);
						int nbParam = 0;
						Class<?> wClassToUnDump=null;
						if(wAnnObject.isCollection()){
							Type aType = currentMethod.getGenericReturnType(); 
							if (aType instanceof ParameterizedType){
							        Type []wtype= ((ParameterizedType) aType).getActualTypeArguments();
							        Type wType = wtype[0];
							        if (wType instanceof Class<?>) wClassToUnDump=(Class<?>) wType;
							}
						}else wClassToUnDump=currentMethod.getReturnType();
						nbParam = nbParamAnnotated(wClassToUnDump);
						trace(new StringBuilder("unserialized object: " ).append(wClassToUnDump.getSimpleName()).append(" [nb Param = ").append(nbParam)
								.append(" current = ").append(realFirstitem) .append("]").toString());
						try {
							// Nested parameters are bound to the instance or list the getter
							// returns now, while the map is built, so a list getter must already
							// return a live list; a null object gets a new instance through the
							// owner's setter for the later setter calls to write into.
							Object subObject = currentMethod.invoke(resultObject);
							if (subObject == null && !wAnnObject.isCollection()) subObject = newSubObject(resultObject, currentMethod);
							// For collection members, subObject is the list itself. Each nested
							// entry then holds the list and its element class, and the poste picks
							// the element when the value is applied.
							map.putAll(getMethodSux2(realFirstitem, wClassToUnDump, subObject));
						} catch (Exception e) {
							e.printStackTrace();
						}
						realFirstitem += nbParamAnnotated(wClassToUnDump);						
					}
			}
		}
		return map;
	}
	
	@Override
	public 	int getPosition(Method wMethod){
		int position = -1;
		X3Param wAnnPos= wMethod.getAnnotation(X3Param.class);
		if (wAnnPos==null){
			X3ParamCollection wAnnPos2 = wMethod.getAnnotation(X3ParamCollection.class);
			if (wAnnPos2 == null){
				X3ParamObject wAnnPos3 = wMethod.getAnnotation(X3ParamObject.class);
				if (wAnnPos3!=null) position = wAnnPos3.paramNum();	
			}else{
				position = wAnnPos2.paramNum();
			}
		}else{
		position = wAnnPos.paramNum();
		}
		return position;
	}
	
	@Override
	public boolean mustSerialised(Object aObject){
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;			
			if (wItem.getReturnType()!= null && (wItem.getName().startsWith(prefMethodget) || wItem.getName().startsWith(prefMethodis)))
				return true;
			 else	return false;
		}else return false;
	}
	
	/**
	 * Methods whose names start with the set prefix count as targets for X3Param values.
	 */
	public boolean mustUnSerialised(Object aObject){
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;			
			if (wItem.getReturnType()!= null && wItem.getName().startsWith(prefMethodset)) return true;
			 else	return false;
		}else return false;
	}

	/**
	 * Methods whose names start with the get prefix count as sources for collection and
	 * nested-object members.
	 */
	public boolean mustUnSerialisedCollection(Object aObject){
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;			
			if (wItem.getReturnType()!= null && wItem.getName().startsWith(prefMethodget)) return true;
			 else	return false;
		}else return false;
	}
	
	/**
	 * Counts the flat parameters a class contributes. X3Param or X3ParamCollection on a get or is
	 * method counts 1. X3ParamObject adds its type's count recursively. Example: two annotated
	 * getters plus an object member whose type has three gives 5.
	 */
	private int nbParamAnnotated(Class<?> aClass) {
		Method[] aMethods = aClass.getMethods();
		int nb = 0;	
		for (Method item: aMethods){
			if ((item.getAnnotation(X3Param.class) != null || item.getAnnotation(X3ParamCollection.class) != null) && mustSerialised(item)) {
				nb++;	
			}else 
				if (item.getAnnotation(X3ParamObject.class) != null) {
					X3ParamObject ann = item.getAnnotation(X3ParamObject.class);
					Class<?> wclass = null;
					if(ann.isCollection()){
						Type aType = item.getGenericReturnType(); 
						if (aType instanceof ParameterizedType){
						        Type []wtype= ((ParameterizedType) aType).getActualTypeArguments();
						        Type wType = wtype[0];
						        if (wType instanceof Class<?>) wclass=(Class<?>) wType;
						}
					} 
					else wclass = item.getReturnType();
					nb+=nbParamAnnotated(wclass);
				}
		}
		return nb;
	}
	
	@Override
	public Object unSerialize(ArrayList<CStructParam> aReadElt, Object aResultObj) throws Exception {
		Class<?> wclass = aResultObj.getClass(); 
		X3Spgm wann = wclass.getAnnotation(X3Spgm.class);
		// A fresh map per call keeps entries bound to an earlier result object from being reused.
		serialmethodMap = new TreeMap<Integer, CXSerialiserSpgmDefault.SerialiserMethod>();
		// Without X3Spgm on the class, the object is returned unchanged.
		if (wann != null){
			boolean isSux = wann.version() == 2;
			for(CStructParam item: aReadElt){				 
				// Parameters are applied in list order. Each one uses its own getParamNum as the
				// flat number.
				if (isSux){
					unSerializeSux2(item,item.getParamNum(),aResultObj);					
				}else unSerializeOld(item,item.getParamNum(),aResultObj);
			}
		}
		serialmethodMap.clear();
		return aResultObj;
	}

	/**
	 * Applies one value using a lookup result. If the target is a List and not the element class,
	 * it picks the element at the parameter's poste, growing the list with new instances up to
	 * that index. Example: a list of size 1 and poste 3 gets new elements at 1, 2 and 3, and the
	 * one at 3 becomes the target.
	 */
	private void unSerializedExec(CStructParam aParamX3, SerialiserMethod wSerialMethod) throws Exception {
		Method wMethod=null;
		ArrayList<Annotation> pAnnList=new ArrayList<Annotation>();
		CXSerialiserHandlerSpgm wHandlerClass=(CXSerialiserHandlerSpgm)this.getHandler(null);
		Object wObjectToUnDump = wSerialMethod.getCallerObject();
		Object callerObject = wObjectToUnDump;
		wMethod=wSerialMethod.getMethod();
		if (wMethod != null) {			
			if (wMethod.getAnnotation(X3Param.class)!=null){
				pAnnList.add(wMethod.getAnnotation(X3Param.class));
			}else 
				if (wMethod.getAnnotation(X3ParamCollection.class)!=null){
					pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));					
				}else
					if (wMethod.getAnnotation(X3ParamObject.class)!=null)
					{													
						pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
					} 
			Class<?> wClass = wSerialMethod.getClassToUnSerialised();
			// Entries built by getMethod or getMethodSux have no class set, so their target object
			// is used as is.
			if (wClass!= null && !wObjectToUnDump.getClass().equals(wClass) && wObjectToUnDump instanceof List){
				List<Object> list = (List<Object>)wObjectToUnDump;
				if (list.size()<= aParamX3.getParamPoste()){
					for(int i=list.size();i<=aParamX3.getParamPoste();i++){
						callerObject = wClass.newInstance();
						list.add(callerObject);
					}
				}else callerObject = list.get(aParamX3.getParamPoste());
			}
			// The handler receives the target object, the method, the raw parameter and a list
			// holding the single annotation found.
			wHandlerClass.unSerialize(callerObject, wMethod, aParamX3, pAnnList);
		} 	
	}
	
	/**
	 * The two branches differ only in the target. A direct match writes into aResultObject, and a
	 * match inside a nested object writes into the caller object the lookup stored.
	 */
	public void unSerializeOld(CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception {
		Method wMethod=null;
		
		SerialiserMethod wSerialMethod = getMethod(paramNum,aParamX3.getParamPoste(), aResultObject.getClass(),aResultObject);
		ArrayList<Annotation> pAnnList=new ArrayList<Annotation>();
		CXSerialiserHandlerSpgm wHandlerClass=(CXSerialiserHandlerSpgm)this.getHandler(null);
		if (!wSerialMethod.isObjectParam()){
			wMethod=  wSerialMethod.getMethod();
			if (wMethod != null) {			
				if (wMethod.getAnnotation(X3Param.class)!=null){
					pAnnList.add(wMethod.getAnnotation(X3Param.class));
				}else 
					if (wMethod.getAnnotation(X3ParamCollection.class)!=null){
						pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));					
					}else
						if (wMethod.getAnnotation(X3ParamObject.class)!=null)
						{													
							pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
						}  
				wHandlerClass.unSerialize(aResultObject, wMethod, aParamX3,pAnnList);
			} 
		}else{
			Object wObjectToUnDump = wSerialMethod.getCallerObject();
			wMethod = wSerialMethod.getMethod();
			if (wMethod != null) {			
				if (wMethod.getAnnotation(X3Param.class)!=null){
					pAnnList.add(wMethod.getAnnotation(X3Param.class));
				}else 
					if (wMethod.getAnnotation(X3ParamCollection.class)!=null){
						pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));					
					}else
						if (wMethod.getAnnotation(X3ParamObject.class)!=null)
						{													
							pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
						}  
				wHandlerClass.unSerialize(wObjectToUnDump, wMethod, aParamX3,pAnnList);
			} 
		}					
	}
	
	/**
	 * Looks up each parameter separately through getMethodSux and applies it. A null lookup skips
	 * the parameter.
	 */
	public void unSerializeSux(CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception {
		SerialiserMethod wSerialMethod = getMethodSux(paramNum, aResultObject.getClass(),aResultObject);		
		if (wSerialMethod != null){
			unSerializedExec(aParamX3,wSerialMethod);			
		}	
	}
	
	public void unSerializeSux2(CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception {
		// the parameter map is built once per unSerialize call
		if (this.serialmethodMap.size()==0)
			this.serialmethodMap = getMethodSux2(0, aResultObject.getClass(), aResultObject);
		// Parameter numbers with no map entry are ignored.
		SerialiserMethod wSerialMethod = this.serialmethodMap.get(paramNum);		
		if (wSerialMethod != null){
			unSerializedExec(aParamX3,wSerialMethod);			
		}	
	}	
	
}
