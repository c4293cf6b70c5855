package co.kr.tortara.tapsonic.starchallenge;

import java.util.ArrayList;
import java.util.HashMap;

public final class RouletteWheel {
  
  ArrayList<Prize> prizes = null;
  /**
   * Maps slot index to an index into prizes. Slots without an entry get a random prize.
   */
  HashMap<Integer, Integer> slotByIndex = new HashMap<Integer, Integer>();
  
  public RouletteWheel(final ArrayList<Prize> prizes)
  {
    this.prizes = prizes;
    rebuildSlots();
  }

  /**
   * 슬롯 1부터 cachingSize번까지 prizes 배열의 앞쪽 아이템을 차례로 배정합니다.
   */
  public final void rebuildSlots()
  {
    slotByIndex.clear();
    final int cachingSize = 3;
    for (int i = 0; i < cachingSize; ++i)
    {
      // Slot i + 1 shows prize i, so slots 1 to 3 show prizes 0 to 2 where those exist.
      putSlot(i, i + 1);     
    }
  }

  /**
   * 특정 인덱스의 슬롯에 prizes 배열에서 count번째 아이템을 보여주도록 설정합니다.
   */
  public final void putSlot(final int count, final int index)
  {
    // Out-of-range prize indexes are ignored, leaving the slot unchanged.
    if (count >= 0 && count < prizes.size()) {
      slotByIndex.put(index, count);
    }
    return;
  }
}
