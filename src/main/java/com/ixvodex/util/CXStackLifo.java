package com.ixvodex.util;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

/**
* Special Utilities Class for Lifo Stack Type.
* <p/>
* A Stack is a list that dispatches first the last object put in (last in, first out). In a stack only one remove and one addition are authorized.
*/
public class CXStackLifo<ClassObject> implements Cloneable {
	
	//Data private members
	private LinkedList<ClassObject> pStack = new LinkedList<ClassObject>();

	//MaxSize
	private int pMaxSize = 0;
	
	/**
	 * Constructor.
	 */
	public CXStackLifo() {
		this(0);	
	}
	
	/**
	 * Constructor.
	 *
	 * @param aMaxSize the specified Maximum Size 
	 */
	public CXStackLifo(int aMaxSize) {
		// A value of 0 or below means no limit.
		pMaxSize = aMaxSize;
	}	

	/**
	 * Clone
	 * 
	 * @return the cloned object
	 */
	@SuppressWarnings("unchecked")
	public CXStackLifo<ClassObject> clone() throws CloneNotSupportedException {
		CXStackLifo<ClassObject> wClone = (CXStackLifo<ClassObject>) super.clone();
		
		// The clone gets its own list, so pushes and pops on one do not affect the other. The
		// elements themselves are shared.
		wClone.pStack = new LinkedList<>(pStack);
		wClone.pMaxSize = pMaxSize;
	
		return wClone;
	}
	
	/**
	 * Add ALL elments.
	 *
	 * @param aArray the specified elements to add
	 */
	public void push(ClassObject[] aArray) {
		// A null array is ignored. Elements are pushed in array order, so the last ends on top and
		// the size limit drops the earliest.
		if (aArray != null)
			for (ClassObject xObj : aArray) {
				push(xObj);
			}
	}
	
	/**
	 * Add elment.
	 *
	 * @param aObj the specified element to add
	 */
	public void push(ClassObject aObj) {
		//If the Stack is full
		if(pMaxSize > 0 && pStack.size() == pMaxSize) {
			// When full, the oldest (bottom) element is dropped to make room: with a limit of 5
			// holding A..E, pushing F leaves B..F.
			pStack.removeFirst();
		}
		pStack.addLast(aObj);
	}
	
	/**
	 * Remove an element; Methode Lifo.
	 * @return the specified element from the Stack
	 */
	public ClassObject pop() {
		// An empty stack returns null instead of throwing, so a null result cannot be told apart
		// from a pushed null.
		if (pStack.size() == 0) return null;
		return pStack.removeLast();
	}
	
	/**
	 * Remove ALL elements; Methode Lifo (first-in, last out).
	 * @return an array of specified element from the Stack
	 */
	@SuppressWarnings("unchecked")
	public ClassObject[] popAll() {
		// The array runs from oldest to newest (bottom first), not in pop order.
		ClassObject[] res = (ClassObject[]) pStack.toArray((Object[]) Array.newInstance(commonClass(), pStack.size()));
		pStack.clear();
		
		return res;
	}
	
	private Class<?> commonClass() {
		Class<?> wCls = null;
		for (ClassObject xObj : pStack) {
			if (xObj == null) continue;
			Class<?> wObjCls = xObj.getClass();
			if (wCls == null) wCls = wObjCls;
			else while (!wCls.isAssignableFrom(wObjCls)) wCls = wCls.getSuperclass();
		}
		return wCls == null ? Object.class : wCls;
	}
	
	/**
	 * Get the last element; Methode Lifo.
	 *
	 * @return peek the last element
	 */
	public ClassObject peek() {	
		if (pStack.size() == 0) return null;		
		return pStack.getLast();
	}
	
	/**
	 * Get the indexed object;
	 *
	 * @return the indexed element 
	 */
	public ClassObject getIdx(int aIdx) {	
		if(aIdx < 0 || aIdx >= size()) return null;
		// Index 0 is the top. For A, B, C pushed in turn, getIdx(0) is C and getIdx(2) is A. Out
		// of range returns null.
		return pStack.get((size() - 1) - aIdx);
	}
	
	/*
	 * Accessor
	 */
	
	/**
	 * Query the size of the stack.
	 */
	public int size() {
		return pStack.size();
	}
	
	/*
	 * Erase the stack.
	 */
	public void clear() {
		pStack.clear();
	}
	
	
	/**
	 * Query the stack is empty.
	 * 
	 * @return the stack is empty
	 */
	public boolean isEmpty() {
		return pStack.isEmpty();
	}
	

	/*
	 * Get the list objects
	 */
	public List<ClassObject> getListObjects() {
		// Returns the live list, bottom first. Changes to it act on the stack directly and skip
		// the size limit.
		return pStack;}

	/*
	 * As String
	 */
	public String descrToString(boolean aTitle, boolean aObjects) {
		
		StringBuilder wSB = new StringBuilder();
		
		//Title ?
		if (aTitle) {
			wSB.append("Stack - Class[").append(getClass().getSimpleName()).append(" - Size[").append(size()).append("]");
			if(pMaxSize > 0) {
				wSB.append(" - MaxSize[").append(pMaxSize).append("]");
			}
			wSB.append("\n");
		}
		
		if(aObjects) {
			int wCpt = 0;
			for (ClassObject xObj : pStack) {
				// Objects are listed bottom first, one per line.
				if(wCpt++ > 0) wSB.append("\n");
				wSB.append("  ").append(xObj == null ? "null" : xObj.toString());
			}		
		}
		return wSB.toString();
	}
	
	/**
	 * With a limit of 5: A..E, then F gives B..F, and G gives C..G. Two pops leave C, D, E, and a
	 * pop after clear returns null.
	 */
	static public void testStackLifo() throws Exception {
		CXStackLifo<String> wStack = new CXStackLifo<String>(5);

		wStack.push(new String[]{"A", "B", "C", "D", "E"});
		System.out.println(wStack.descrToString(false, true));

		wStack.push("F");
		System.out.println("Push(F)\n" + wStack.descrToString(false, true));

		wStack.push("G");
		System.out.println("Push(G)\n" + wStack.descrToString(false, true));

		System.out.println("Peek=" + wStack.peek());

		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));

		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));

		wStack.clear();
		System.out.println("Clear\n" + wStack.descrToString(false, true));

		wStack.pop();
		System.out.println("Pop\n" + wStack.descrToString(false, true));

		System.out.println("Peek=" + wStack.peek());

		wStack.push("X");
		System.out.println("Push(X)\n" + wStack.descrToString(false, true));

		wStack = wStack.clone();
		System.out.println("clone\n" + wStack.descrToString(false, true));
	}
	
}
