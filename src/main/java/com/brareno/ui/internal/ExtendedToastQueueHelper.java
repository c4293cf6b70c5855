/*
 * A process-wide singleton that keeps one toast queue and one display state per banner type.
 * Callers enqueue with queuingToastMessage and report state through updateToastBannerDisplayState.
 * State 1 makes pollToast return null. State 0 re-enables polling and asks the delegate to poll
 * and show the next toast. setQueueTypes seeds state 0 for the given types.
 */
package com.brareno.ui.internal;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;

import java.util.HashMap;

public class ExtendedToastQueueHelper {
	private static ExtendedToastQueueHelper sInstance;
	
	private HashMap<Integer, Integer> toastBannerStateMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, ExtendedToastQueue> toastBannerQueueMap = new HashMap<Integer, ExtendedToastQueue>();
	
	/**
	 * This one flag is shared by all banner types, so state 1 reported for one type also blocks
	 * pollToast for every other type.
	 */
	private boolean interruptShowingQueuedToast = false; // 큐잉되어 있는 토스트 메시지의 자동 노출을 true/false 결정한다.

	public static ExtendedToastQueueHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ExtendedToastQueueHelper();
		}
		return sInstance;
	}
	
	private boolean isEmptyQueue(int bannerType) {
		return (toastBannerQueueMap.get(bannerType) == null || toastBannerQueueMap.get(bannerType).isEmpty());
	}
	
	public int getToastBannerDisplayState(int bannerType) {
		// Unboxes the stored Integer, so the type must first be seeded by setQueueTypes or
		// updateToastBannerDisplayState.
		return toastBannerStateMap.get(bannerType);
	}
	
	public ExtendedToastInfo pollToast(int bannerType) {
		if (isEmptyQueue(bannerType) || interruptShowingQueuedToast) {
			return null;
		} else {
			return toastBannerQueueMap.get(bannerType).poll();
		}		
	}
	

	public void queuingToastMessage(int bannerType, ExtendedToastInfo info) {
		// Each banner type gets its queue lazily, on its first enqueue.
		if (toastBannerQueueMap.get(bannerType) == null) {
			toastBannerQueueMap.put(bannerType, new ExtendedToastQueue());
		}

		toastBannerQueueMap.get(bannerType).offer(info);
	}
	
	public void setQueueTypes(int ... queueTypes) {
		for (int i=0;i < queueTypes.length;i++) {
			toastBannerStateMap.put(queueTypes[i], 0);
		}
		
	}
	
	public void updateToastBannerDisplayState(PPDelegate ppDelegate, int bannerType, int displayState) {
		toastBannerStateMap.put(bannerType, displayState);

		// With an empty queue only the state is recorded and the flag is left as it was. Values
		// other than 0 and 1 also leave the flag unchanged.
		if (!isEmptyQueue(bannerType)) {
			switch (displayState) {
				case 1:
				{
					interruptShowingQueuedToast = true;						
					break;
				
				}
				
				case 0:
				{
					// The flag is cleared before the delegate is called, so pollToast is no longer
					// blocked. The delegate must be a PPDelegateImpl for the cast to succeed.
					interruptShowingQueuedToast = false;
					
					((PPDelegateImpl)ppDelegate).pollAndShowToast(bannerType);
					
					break;
				}
			}
		}
	}
}
