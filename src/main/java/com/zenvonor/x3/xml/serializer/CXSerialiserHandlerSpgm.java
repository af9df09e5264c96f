/*
 * Maps annotated getters and setters of a plain object to and from "spgm" and "param" DOM elements
 * and CStructParam results. On the write side, serialize is called once per reflected member with
 * that member's annotations. It builds or reuses an element, sets its id, typ, size, dim and nb
 * attributes, and appends one "resu" child per value. Nested objects are passed back to the owning
 * serialiser through serializeSub. On the read side, unSerialize dispatches on each annotation to
 * fill a scalar setter, one slot of a list, or a sub-object. Both sides share the serialiser and
 * the DOM builder held by the base class.
 */
package com.zenvonor.x3.xml.serializer;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlTo;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CXSerialiserHandlerSpgm extends CXSerialiserHandlerXmlTo<CStructParam>{


	public CXSerialiserHandlerSpgm(){
		super();
	}

	/**
	 * unSerialize casts getSerialiser() to CXSerialiserSpgmDefault, so this constructor supplies a
	 * serialiser of the type that cast expects.
	 */
	public CXSerialiserHandlerSpgm(CXSerialiserSpgmDefault serialiser){
		super();
		setSerialiser(serialiser);
	}

	/**
	 * Normalises the text through CStructResu.convertOut first. A Character that is not already
	 * one takes the first char of the text, so empty text fails at charAt. Every other class is
	 * built through its public String constructor, e.g. Integer with "42" gives new Integer("42").
	 * A class without that constructor makes getConstructor throw. Any failure is traced and
	 * rethrown.
	 */
	private Object convertType(Class<?> wantClass , String value) throws Exception{
		Object realValue = CStructResu.convertOut(wantClass, value);
		
		try{
			if(Character.class.equals(wantClass))
				return realValue instanceof Character ? realValue : Character.valueOf(realValue.toString().charAt(0));
			Constructor<?> constructor = wantClass.getConstructor(String.class);
			if(constructor == null)
				throw new CCommException(-1,"can't unSerialized type String to " +wantClass.getSimpleName());

			return constructor.newInstance(realValue.toString());
		}catch(Exception e){
			trace("Exception wantClass " + wantClass.getSimpleName()+ " value " + realValue);
			throw e;
		}
	}

	/**
	 * Matching is by simple name only, so any class named Date counts. Primitives such as int have
	 * the simple name "int" and return false.
	 */
	protected boolean isSerialisedType(Class<?> aClass){
		if (!("String".equals(aClass.getSimpleName()))
				&& !("Long".equals(aClass.getSimpleName()))
				&& !("Integer".equals(aClass.getSimpleName()))
				&& !("Short".equals(aClass.getSimpleName()))
				&& !("Double".equals(aClass.getSimpleName()))
				&& !("Boolean".equals(aClass.getSimpleName()))
				&& !("Character".equals(aClass.getSimpleName()))
				&& !("Byte".equals(aClass.getSimpleName()))
				&& !("Float".equals(aClass.getSimpleName()))
				&& !("BigDecimal".equals(aClass.getSimpleName()))
				&& !("Date".equals(aClass.getSimpleName()))
				&& !("byte[]".equals(aClass.getSimpleName()))){
			return false;
		}
		return true;
	}

	@Override
	public Element serialize(Object objectToDump,Map<Integer, Object> mapFatherObject, Object langReflect,List<Annotation> annotations,Element rootElement,Element childElement)  throws Exception
	{
		// Without a DOM builder, a reflected member or at least one annotation, there is nothing
		// to describe, so no element is produced.
		if(getDomBuilder() == null || langReflect == null ||  annotations == null
				|| annotations.size() == 0){
			return null;
		}
		try{
			Element resultElt = null;
			Object value = null;
			// Only a getter yields a value. For a Class, value stays null, so only the annotation
			// elements are built and no "resu" children are added.
			if(langReflect instanceof Method)
				value = ((Method) langReflect).invoke(objectToDump);
			else if(langReflect instanceof Class){
			};
			// Annotations are applied in list order, and each matching one rebinds resultElt, so
			// when several match, the last element built is the one returned.
			for(Annotation item : annotations){
				if(item instanceof X3Spgm){
					trace("X3SPGM : Subprog=" + (((X3Spgm)item).subProg() + " Process=" + ((X3Spgm)item).traitement()));
					if(childElement != null){
						resultElt = childElement;
					}else{
						resultElt = getDomBuilder().createElement("spgm");
					}
					resultElt.setAttribute("id",((X3Spgm)item).traitement() + ":" + ((X3Spgm)item).subProg());
				}
				else if (item instanceof X3Param){
					trace("X3PARAM : " + ((X3Param)item).id()+ " dim=" + ((X3Param)item).dim());
					int nb = 0;
					if(childElement != null){
						resultElt = childElement;
						// On a reused element, nb keeps the count already stored, so repeated
						// calls accumulate; a fresh element starts at 0.
						nb = (CXStringUtils.strToInt(resultElt.getAttribute("nb"),0));
					}else
						resultElt = getDomBuilder().createElement("param");
					resultElt.setAttribute("id",((X3Param)item).id());
					resultElt.setAttribute("typ",((X3Param)item).type());
					resultElt.setAttribute("size",Integer.toString(((X3Param)item).size()));
					resultElt.setAttribute("dim",Integer.toString(((X3Param)item).dim()));
					resultElt.setAttribute("nb",Integer.toString(nb));

				}else if(item instanceof X3ParamCollection ){
					trace("X3PARAMCOLLECTION : " + ((X3ParamCollection)item).id()+ " dim=" + ((X3ParamCollection)item).dim());
					if(childElement != null){
						resultElt = childElement;
					}else
						resultElt = getDomBuilder().createElement("param");
					resultElt.setAttribute("id",((X3ParamCollection)item).id());

					// A numeric dim gives max(dim, list size): dim "10" with 3 items gives "10",
					// and with 12 items gives "12". An empty dim gives the list size, or 1 for an
					// empty list.
					if(value instanceof List ){
						String dimAttr= ((X3ParamCollection) item).dim();
						if(dimAttr != null){
							int valueInt = CXStringUtils.strToInt(dimAttr,-1); 
							if( valueInt != -1){
								if(valueInt > ((List<?>) value).size())
									resultElt.setAttribute("dim",Integer.toString(valueInt));
								else
									resultElt.setAttribute("dim",Integer.toString(((List<?>) value).size()));
							}else{
								if(dimAttr.length() == 0){
									if(((List<?>) value).size() != 0)
										resultElt.setAttribute("dim",Integer.toString(((List<?>) value).size()));
									else
										resultElt.setAttribute("dim",Integer.toString(1));	
								}else{
									// the dim names another getter whose list gives the dimension
									String paramName = dimAttr;
									// A non-numeric dim is treated as the name of a public no-arg
									// getter on the same object. Its list size wins unless that
									// getter's own numeric dim is larger, e.g. 4 items with dim
									// "6" gives "6". A non-List linked value leaves dim unset.
									Class<?> objectClass = objectToDump.getClass();
									Method getter = objectClass.getMethod(paramName);
									Object linkedValue = getter.invoke(objectToDump);
									if (linkedValue instanceof List) {
										int sizeLink = ((List<?>) linkedValue).size();
										X3ParamCollection annotationLink =getter.getAnnotation(X3ParamCollection.class);   
										if(annotationLink == null || sizeLink > CXStringUtils.strToInt(annotationLink.dim(),-1))
											resultElt.setAttribute("dim", Integer.toString(sizeLink));
										else
											resultElt.setAttribute("dim", annotationLink.dim());
									}
								}
							}
						}

						resultElt.setAttribute("typ",((X3ParamCollection)item).type());
						resultElt.setAttribute("size",Integer.toString(((X3ParamCollection)item).size()));
						resultElt.setAttribute("nb",Integer.toString(0));
					}else {
						// A null or non-List value ends here. The catch below prints the exception
						// and serialize returns null.
						throw new CException(-1, "method " +((Method)langReflect).getName()+" result must be not null "); 
					}

				}else if(item instanceof X3ParamObject){
					// A single sub-object is fetched again and must be non-null. It is serialised
					// under the annotated paramNum with -1 for both dim and count.
					if(!((X3ParamObject)item).isCollection() && langReflect instanceof Method){
						final Class<?> declaredReturnClass = ((Method)langReflect).getReturnType();
						Object subObject  = ((Method)langReflect).invoke(objectToDump);
						if(subObject == null)
							throw new Exception("Can't serialize a 'null' object [" + ((Method)langReflect).getName()+ "]");
						getSerialiser().serializeSub(subObject, mapFatherObject, ((X3ParamObject)item).paramNum(), rootElement, -1, -1);
					}else{
						// The element class comes from the first type argument of the getter's
						// return type. An empty or missing list still serialises one blank
						// instance, which needs a public no-arg constructor, with the annotated
						// dim (default 0) and count 0.
						final Type genericType = ((Method)langReflect).getGenericReturnType();
						if(genericType instanceof ParameterizedType){
							final ParameterizedType pt = (ParameterizedType)genericType;
							Type[] typeArguments = pt.getActualTypeArguments();
							Type typeArgument;
							typeArgument = typeArguments[0];
							if(typeArgument instanceof  Class){
								final Class<?> argumentType = (Class<?>)typeArgument;
								if(value == null || !(value instanceof List<?>) || ((List<?>) value).size() == 0){
									Object subObject = argumentType.newInstance();
									getSerialiser().serializeSub(subObject, mapFatherObject, ((X3ParamObject)item).paramNum(),rootElement, CXStringUtils.strToInt(((X3ParamObject)item).dim(),0), 0);
								}else{
									for( Object itemParam :((List<?>) value)){
										// Each item gets dim = max(annotated dim, list size): dim
										// "5" with 3 items gives 5, with 7 items gives 7. A
										// non-numeric dim falls back to the size.
										int dim = CXStringUtils.strToInt(((X3ParamObject)item).dim(),((List<?>) value).size());
										if(((List<?>) value).size() > dim)
											dim = ((List<?>) value).size();
										getSerialiser().serializeSub(itemParam, mapFatherObject, ((X3ParamObject)item).paramNum(),rootElement, dim, ((List<?>) value).size());

									}
								}
							}
						}
					}
				}
			}
			// Values of other types skip both branches below and return the element without any
			// "resu" child.
			if( value != null && resultElt != null ){
				if(value instanceof Object && isSerialisedType(value.getClass())){
					Element resuNode = getDomBuilder().createElement("resu");					                  
					Object serializedValue = null; 
					if( !"byte[]".equals(value.getClass().getSimpleName())) 
						serializedValue = CStructResu.convertIn(value);
					else
						serializedValue = CStructResu.convertIn(value);							                  
					resuNode.setTextContent(serializedValue.toString());
					// A scalar adds one to the stored count, e.g. a reused element with nb "2"
					// becomes "3".
					int nb =  1 + CXStringUtils.strToInt(resultElt.getAttribute("nb"),0);
					resultElt.setAttribute("nb",Integer.toString(nb));
					resultElt.appendChild(resuNode);
					return resultElt;
				}else if(value != null && value instanceof List<?>){
					int nbElem = 0;
					for(Object itemList : ((List<?>)value)){
						if(itemList != null){
							final Element resuNode = getDomBuilder().createElement("resu");					                  
							Object serializedValue = CStructResu.convertIn(itemList);
							resuNode.setTextContent(serializedValue.toString());
							resultElt.appendChild(resuNode);
							nbElem++;
						}
					}
					// For lists, nb is overwritten with the count of non-null items only, e.g. [a,
					// null, b] gives 2.
					resultElt.setAttribute("nb",Integer.toString(nbElem));
					return resultElt;
				}
			}

			return resultElt;
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}


	@Override
	public void unSerialize(Object objectToUnDump,Object langReflect,CStructParam structParam,	List<Annotation> annotations) throws Exception {

		// X3Spgm only labels the subprogram on the write side, so it is skipped here.
		for(Annotation item : annotations){
			if(!(item instanceof X3Spgm)){
				if (item instanceof X3Param){
					try{
						if(langReflect instanceof Method){
							final String resuValue = structParam.getResu().getValue();
							final Method method = ((Method) langReflect);
							// The setter must take exactly one argument; the assert is checked
							// only when assertions are enabled.
							Class[] paramTypes = method.getParameterTypes();
							assert(paramTypes.length == 1);
							Class<?> paramType =  paramTypes[0];
							trace("method used : " + method.getName());
							Object finalValue = null;
							// Primitives and Date go straight through convertOut, and byte[] is
							// read from the raw bytes rather than the text. Types outside the
							// serialised list leave finalValue null, so the setter receives null.
							if(paramType.isPrimitive())
								finalValue = CStructResu.convertOut(paramType, resuValue);
							else if (isSerialisedType(paramType)){
								if(paramType.getSimpleName().equals("Date"))
									finalValue = CStructResu.convertOut(paramType, resuValue);
								else if(paramType.getSimpleName().equals("byte[]"))
									finalValue = CStructResu.convertOut(paramType, structParam.getResu().getBytesValue());
								else
									finalValue = convertType(paramType, resuValue);
							}
							trace("Set type : " + paramType.getSimpleName() + " with value : " + finalValue);
							method.invoke(objectToUnDump, finalValue);
						}
					}catch (Exception e)	{
						throw e;
					}
				}else if (item instanceof X3ParamCollection){
					try{
						if(langReflect instanceof Method){
							String resuValue = structParam.getResu().getValue();
							// paramPoste is the index in the getter's list that this result
							// belongs to.
							int paramPost = structParam.getParamPoste();
							Method method = ((Method) langReflect);
							Type genericType = method.getGenericReturnType();
							Class<?> destClass = null;
							trace("method used : " + method.getName());
							if(genericType instanceof ParameterizedType){
								ParameterizedType pt =(ParameterizedType)genericType;
								Type[] typeArguments = pt.getActualTypeArguments();
								Type typeArgument;
								typeArgument = typeArguments[0];
								if(typeArgument instanceof  Class)
									destClass = (Class<?>)typeArgument;
							}
							List<Object> column = (List<Object>)method.invoke(objectToUnDump);
							if(column != null && destClass != null){
								Object defaultValue = CStructResu.convertOut(destClass, null);
								Object convertedValue = CStructResu.convertOut(destClass, resuValue);
								// The list is padded with the class's default from
								// convertOut(destClass, null) until the index exists, then that
								// slot is replaced. For example, size 1 with poste 3 pads to 4
								// items and sets index 3. A null list or an unresolved element
								// class leaves the list untouched.
								if(column.size() <= paramPost)
									while(column.size() <= paramPost)
										column.add(defaultValue);			   					   
								if(column.size() == 0)
									column.add(paramPost, convertedValue);
								else
									column.set(paramPost, convertedValue);		   
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						// Any reflection or conversion failure is printed and rewrapped with the
						// getter's name.
						throw new CException(-1,"Probleme d'invocation de la methode pour la deserialisation d'une collection\n method  " +(((Method) langReflect).getName()),new Object[]{e});
					}
				}else if (item instanceof X3ParamObject && langReflect instanceof Method){
					Object subObject = null;
					Object resultObject = ((Method) langReflect).invoke(objectToUnDump);
					if(((X3ParamObject) item).isCollection()&& resultObject instanceof List){
						// An existing item at paramPoste is reused. Otherwise a new instance is
						// appended at the end of the list, e.g. size 1 with poste 3 adds it at
						// index 1.
						int paramPost = structParam.getParamPoste();
						if(((List<?>) resultObject).size() >  paramPost)
							subObject = ((List<?>) resultObject).get(paramPost);
						else{
							Type genericType = ((Method)langReflect).getGenericReturnType();
							if(genericType instanceof ParameterizedType){
								ParameterizedType pt =(ParameterizedType)genericType;
								Type[] typeArguments = pt.getActualTypeArguments();
								Type typeArgument;
								typeArgument = typeArguments[0];
								if(typeArgument instanceof  Class){
									Class<?> argumentType = (Class<?>)typeArgument;
									subObject = argumentType.newInstance();
									((List)resultObject).add(subObject);
								}
							}
						}
					}
					else if( resultObject != null)
						subObject = resultObject;
					else
						subObject = ((CXSerialiserSpgmDefault)getSerialiser()).newSubObject(objectToUnDump, (Method) langReflect);
					if(subObject != null){
						// The parameter number is rebased on the annotation's paramNum, e.g. 12 -
						// 10 gives 2. Only sub-objects whose class carries X3ParamClass are
						// filled.
						int paramNum = (structParam.getParamNum() - ((X3ParamObject) item).paramNum()) ;
						X3ParamClass classAnnotation = subObject.getClass().getAnnotation(X3ParamClass.class);     
						if(classAnnotation != null)
							((CXSerialiserSpgmDefault)getSerialiser()).unSerializeOld(structParam, paramNum, subObject);
					}     

				}

			}

		}
	}
}
