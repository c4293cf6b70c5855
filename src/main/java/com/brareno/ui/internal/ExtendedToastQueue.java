/*
 * A first-in, first-out queue of ExtendedToastInfo backed by an ArrayList: offer appends to the
 * end, and poll and peek read the head.
 */
package com.brareno.ui.internal;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;

public class ExtendedToastQueue extends AbstractQueue<ExtendedToastInfo> {
    private ArrayList<ExtendedToastInfo> elements = new ArrayList<ExtendedToastInfo>();
  @Override
  public ExtendedToastInfo poll() {
      // The head is index 0, so each poll shifts the remaining elements down one place.
      ExtendedToastInfo element = elements.get(0);
      elements.remove(element);
      
      return element;

  }
 
  @Override
  public ExtendedToastInfo peek() {
      // Returns null instead of failing when nothing is queued.
      return elements.isEmpty() ? null : elements.get(0);
  }
 
  @Override
  public int size() {
      return elements.size();
  }

@Override
public Iterator<ExtendedToastInfo> iterator() {
	return null;
}

@Override
public boolean offer(ExtendedToastInfo e) {
	assert (e != null);
	return elements.add(e);
}

}
