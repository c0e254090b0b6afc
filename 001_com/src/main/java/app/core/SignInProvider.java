/*
 * Declares the hooks a sign-in integration provides: start, a check whether it applies to an
 * activity, an intent to launch, parsing of a returned intent, and a success report.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

public abstract interface SignInProvider
{
  public abstract void onStart();
  
  public abstract boolean canHandle(Activity activity);
  
  public abstract void onResult(boolean success);
  
  public abstract Intent createIntent(Activity activity);
  
  public abstract SignInResult parseLaunch(Intent intent);
  
  /**
   * Only the first constructor argument is kept; the other four are discarded.
   */
  public static class SignInResult
  {
    final String target;
    
    public SignInResult(String target, String value2, String value3, String value4, String value5)
    {
      this.target = target;
    }
    
    public String getTarget()
    {
      return this.target;
    }
  }
}
