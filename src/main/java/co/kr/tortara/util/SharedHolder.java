package co.kr.tortara.util;

public final class SharedHolder
{
  public static SharedHolder instance;
  public final Store store;
  
  public SharedHolder()
  {
    Store newStore = new Store();
    this.store = newStore;
  }
  
  public static SharedHolder getInstance()
  {
    if (instance == null)
      instance = new SharedHolder();
    SharedHolder holder = instance;
    return holder;
  }
}
