/*
 * Runs queued requests on a background thread. Each request is run by calling, through reflection,
 * the handler-object method whose HandlerThread annotation name matches the request. Callers add
 * requests with addRequest, which wakes the worker waiting on the pRequests list. The run loop
 * drains the whole queue as one batch through doExecute and execute, then notifies the optional
 * tracker so a caller waiting on it can read getResult. Responses and exception causes go to the
 * single pResult list that callers read.
 */
package com.zenvonor.x3.thread.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CHandlerThread    implements Runnable
{

  /**
   * Pending requests; this list's monitor is also the one used for the worker's wait and notify.
   */
  List< IHandlerThreadRequest > pRequests                                                   = null;
  
  private List<Object>                       pResult                                          = null;
  protected boolean                    pStop                                            = true;
  private boolean wait=false;
  
  Thread               pThread;
  ITracer                 pTracer                                          = null;
  
  protected boolean   wIntrerupted                = false;
  protected long                wStartWait                           ; 
  protected CLockerBase pLock;
  protected boolean       wWakeUped       = false;
  
  
  private ITracker tracker;  

  public ITracker getTracker()
  {
    return tracker;
  }
  
  public void setTracker(ITracker tracker)
  {
    this.tracker = tracker;
  }

  /**
   * With wait true the worker starts at once, so pTracer must already be set here because run
   * traces as its first step.
   */
  public CHandlerThread(boolean wait)
  {
    pRequests = new ArrayList< IHandlerThreadRequest >();
	pResult = new ArrayList< Object >();
    pThread = new Thread (this);
    pTracer=CTracerNull.getInstance();
    this.wait=wait;    
    if (wait)
    {
    	launch();    	
    }  
    
  }
  public CHandlerThread()
  {
	  this(false);	 
    
  }

  public void addRequest (IHandlerThreadRequest aRequest)
  {
    synchronized (pRequests)
    {
    	 // Requests are queued only when the handler was built with wait true; otherwise the call
    	 // does nothing.
    	 if(wait)
    	 {
    	 	pRequests.add (aRequest);
		    pTracer.trace("thread notify");
	     	pRequests.notify ();	 	
    	 }   	  	    		   
    }
  }
   
  private void  doExecute()
  {
	boolean stop=false;
	List< IHandlerThreadRequest > wBatch;
	synchronized (pRequests)
	{
		// Copying then clearing under the lock lets new requests be added while this batch runs
		// outside it.
		wBatch = new ArrayList< IHandlerThreadRequest >(pRequests);
		pRequests.clear();
	}
	// The first failing request stops the batch. The requests after it are skipped but still
	// removed from the queue.
	for(int i=0;i<wBatch.size() && !stop;i++)
    {
    	try
    	{
    	execute(wBatch.get(i));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	
   		pResult.add(e.getCause());
		stop=true;
    	}   
    }
  }


  // Invokes the method of the handler object annotated with HandlerThread whose name matches the request
public void execute( IHandlerThreadRequest aRequest) throws Exception
  {
	  
	  
	Object wAdapter=aRequest.getHandlerObject();
	String aMethod=aRequest.getMethod();
	Object[] wListOfParams = aRequest.getParameter();
		  
	// getMethods lists only public methods, inherited ones included; the loop keeps the first
	// annotated match, so two methods with the same annotation name resolve in the order the JVM
	// lists them.
	Method[] wMethods=wAdapter.getClass().getMethods();
	Method wInvoke = null;
	for(int i=0;wMethods!=null && i<wMethods.length && wInvoke==null;i++)
	{	  
	  Method witem=wMethods[i];
	  HandlerThread wAnn= witem.getAnnotation(HandlerThread.class);
	  if( wAnn!=null && wAnn.name().equals(aMethod))	
	  {			
	    wInvoke=witem;		
	  }
	}
	// Invocation happens only when the matched method declares parameters and the request carries
	// at least one parameter.
	if(wInvoke!=null && wInvoke.getParameterTypes().length!=0 && wListOfParams!= null && wListOfParams.length!=0)
	  try
	  {			
		Object wResponse = aRequest.invokeMethod (wInvoke);		
		if (wResponse != null)
		  pResult.add (wResponse);
	  }
	  catch (Exception e)
	  {
		// The failure is recorded rather than rethrown, so an invocation failure does not trigger
		// the stop path in doExecute.
		pResult.add (e.getCause());
	  }
	}
    
  public List<Object> getResult()
  {
    return pResult;

  }
  public void clear(  )
  {
    pResult.clear();
    pRequests.clear();    
  }

  protected boolean hasExecution()
  {
	
	  if (pRequests.size () != 0)
        return true;
      else
        return false;
  }
  public boolean hasRequest()
  {
	
	  if (pRequests.size () != 0)
        return true;
      else
        return false;
  }
  protected synchronized boolean isStop(){
	  if (pRequests.size () == 0)
		  return true;
	  else return false;
  }

  public void join() throws Exception
  {
    pThread.join();
  }
  public void launch()
  {    
	try
	{
		startPoolThread ();
	}
    catch (Exception e)
    {

   	  e.printStackTrace ();
    }
  }

  public void run()
  {   
	pTracer.trace("thread launch");
    do
    {
      // Each pass either runs a batch or, when wait is true, blocks until addRequest notifies; the
      // loop ends only once pStop is true.
      if (hasExecution ())
      {
        pTracer.trace("thread exec");
        doExecute ();
        
          if(tracker!=null)
          {
	          synchronized (tracker)
	          {
	            tracker.notify ();
	          }
          } 
      }
      else
      {
    	
    	pTracer.trace("thread try wait");
    	if(wait){
	        synchronized (pRequests)
	        {
	          try
	          {
	        	pTracer.trace("thread wait");
	        	// The queue is checked again while holding the lock, so a notify sent between the
	        	// first check and entering this block is not missed.
	        	if (!hasExecution ())
	            {
	              pRequests.wait ();
	            }
	          }
	          catch (InterruptedException e)
	          {
	            e.printStackTrace ();
	          }
	        }
    	}        
      }
    }
    while (! pStop);
  }

 
  
  protected synchronized void setStop (boolean aStop)
  {
    pStop = aStop;
  }

  protected void startPoolThread () throws CException
  {

    if (pTracer.traceLevelFilter (9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer ();
      wTB.appendMethodName ("start thread");
      pTracer.trace (this, 9, wTB);
      pTracer.pushTraceBuffer (wTB);
    }

    try
    {
      // A Thread can be started only once, so a second launch throws IllegalThreadStateException,
      // reported as CException code -2.
      pThread.setPriority (Thread.NORM_PRIORITY -1 );
      pThread.start ();
      pStop = false;
    }
    catch (IllegalThreadStateException e1)
    {
    	
        throw new CException (-2, "can't start");
      
    }
    
  }

  

	protected void waitNextExecution()
	  {        
		wIntrerupted      = false;
        wWakeUped = false;
        // The start time and the two flags let callers tell a normal wake-up (wWakeUped) from an
        // interruption (wIntrerupted).
        wStartWait=System.currentTimeMillis ();

        try
        {
          pLock.prepareWaiting ();
          pLock.startWaiting ();
          wWakeUped = true;
        }
        catch (InterruptedException e)
        {
          wIntrerupted = true;
        }
        catch (Exception e)
        {
        	e.printStackTrace ();
        }
	}
}
