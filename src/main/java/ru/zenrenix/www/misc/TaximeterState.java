/*
 * Lists the states of the taximeter, each with a fixed number. The is-methods check a state by
 * comparing these numbers, and parse turns a constant's name into a state.
 */
package ru.zenrenix.www.misc;

public enum TaximeterState {
	
   None(0),
   Reseted(1),
   Waiting(2),
   Inited(3),
   Started(4),
   Stoped(5),
   Terminated(6),
   Finish(7);

   private int number;

   private TaximeterState(int number) { this.number = number; }

   int getNumber() { return number; }	
   
   /**
    * True for Waiting, Inited, Started, Stoped and Terminated; None, Reseted and Finish allow
    * waiting to start.
    */
   public boolean isCanNotStartWaiting() {
	   
	   return isWaiting() || isInited() || isStarted() || isStoped() || isTerminated();
   }
   /**
    * Same set as isCanNotStartWaiting except Terminated.
    */
   public boolean isTaximeterStarted() {
	   
	   return isWaiting() || isInited() || isStarted() || isStoped(); 
   }

   public boolean isNone() { return number == TaximeterState.None.getNumber(); }
   public boolean isInited() { return number == TaximeterState.Inited.getNumber(); }
   public boolean isStarted() { return number == TaximeterState.Started.getNumber(); }
   public boolean isStoped() { return number == TaximeterState.Stoped.getNumber(); }
   public boolean isWaiting() { return number == TaximeterState.Waiting.getNumber(); }
   public boolean isTerminated() { return number == TaximeterState.Terminated.getNumber(); }
   
   public static TaximeterState parse(String str) {

       try {
           // valueOf needs the exact, case-sensitive constant name, such as "Started". A null or
           // unknown name throws, and that is caught to return None.
           return TaximeterState.valueOf(str);
       } catch(Exception e) {
           return TaximeterState.None;
       }
   }
}
