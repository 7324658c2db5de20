/*
 * Abstract holder of an int state with a callback taking the old and new values.
 */
package com.mt.mtxx.b.login;

public abstract class StateCallback {
 
      public int state = 0;
      
      public abstract void onStateChanged(int oldState, int state);
      
}
