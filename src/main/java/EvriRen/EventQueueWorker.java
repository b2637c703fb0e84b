/*
 * Runs queued events one at a time from a Vector that other threads share, executing each event by
 * name as a script request through the session and passing the buffered results to the event's
 * callback. The loop ends when stopped is set or after 20 polls in a row find the queue empty.
 * Time spent waiting for the session to get a context does not count toward those 20 polls. A
 * failed event gets a null callback result and, unless it is a "log" event, an error event aimed
 * at logTarget is appended to the same queue for this loop to run later.
 */
package EvriRen;

import java.util.Vector;

class EventQueueWorker implements Runnable
{
  private EventSession session;
  /**
   * Shared with producers; every read or change of it happens while holding its monitor.
   */
  private Vector queue = null;
  private String logTarget = null;

  /**
   * volatile so that a stop request made on another thread is seen by the loop without locking.
   */
  public volatile boolean stopped = false;

  public EventQueueWorker(EventSession session,Vector queue, String logTarget)
  {
    this.session = session;
    this.queue = queue;
    this.logTarget = logTarget;
  }

  public void run()
  {
    QueuedEvent evt = null;
    int emptyPolls = 0;
    // emptyPolls goes back to 0 after each event is taken, so only 20 consecutive empty polls end
    // the worker.
    while(!this.stopped && emptyPolls < 20){
      if (this.session.getContext() == null)
      {
        try{
          // The session cannot run events yet, so the worker waits outside the queue lock. An
          // interrupt breaks out of the loop and ends the worker.
          Thread.sleep(500);
        }
        catch(Exception ex){ break; }
        continue;
      }

      evt = null;

      // Taking the head of the queue and checking for emptiness happen under one lock, so two
      // workers never take the same event.
      synchronized(this.queue){
        if (this.queue.size() > 0)
        {
          evt = (QueuedEvent) this.queue.get(0);
          this.queue.removeElementAt(0);
        }
        else
        {
          emptyPolls++;
          // This wait is on the queue's monitor; each one counts as one of the 20 allowed empty
          // polls.
          HostNames.waitOn(this.queue,100);
        }

        // Called after every poll, whether or not an event was taken.
        HostNames.notifyWaiting(this.queue);
      }

      if (evt == null)
        continue;

      emptyPolls = 0;
      Vector results = null;

      try{
        // Buffered so that getResults can return everything the script produced after execute
        // returns.
        ResultCollector respctx = new ResultCollector(null);

        respctx.setBuffered(true);

        InputParameters request = this.session.createRequest(respctx,null,null);
        ((ScriptRequest)request).getSettings().options.enabled = true;

        this.session.bind(request,new EventInput(evt.data));

        ((ScriptRequest)request).execute(evt.name);

        // Once results is non-null, a later failure in the callback is not reported to that
        // callback a second time.
        results = respctx.getResults();

        if (evt.callback != null)
          evt.callback.onResult(results);
      }
      catch(Exception ex){
        // The callback always gets a result, and null means the event failed. An event whose
        // results were read has succeeded, and its callback had them.
        if (evt.callback != null && results == null)
          evt.callback.onResult(null);

        // "log" events are excluded, so a failing log event never queues another error event. No
        // error event is created when logTarget is null or empty.
        if (!evt.type.toLowerCase().equals("log") &&
          this.logTarget!=null && !this.logTarget.equals(""))
        {
          EventMessage msg = new EventMessage();
          msg.set("message","Exception caused when trying to execute the event " + evt.name + ".\n" +
            NtlmException.stackTraceOf(ex));

          msg.set("type","error");
          msg.set("timestamp",DateUtils.now());

          // The error event has no callback and goes to the back of the queue, behind any events
          // already waiting.
          QueuedEvent log = new QueuedEvent(this.logTarget,"log",msg,null);

          synchronized(this.queue){
            this.queue.add(log);

            HostNames.notifyWaiting(this.queue);
          }
        }
      }
    }
  }
}
