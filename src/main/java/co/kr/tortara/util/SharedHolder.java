/*
 * Keeps one lazily created shared instance that holds a Store made along with it.
 */
package co.kr.tortara.util;

public final class SharedHolder
{
  public static SharedHolder instance;
  public final Store store;
  
  public SharedHolder()
  {
    this.store = new Store();
  }
  
  public static SharedHolder getInstance()
  {
    if (instance == null)
      instance = new SharedHolder();
    return instance;
  }
}
