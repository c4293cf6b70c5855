/*
 * Tracks up to five touch points in a fixed 480 by 320 coordinate space, passing its slot arrays
 * to Natives.NativeTouchEvent on each event until that call returns true. Each MotionEvent adds,
 * moves or frees slots, and slots are matched to the event's pointers by nearest position rather
 * than by Android pointer id. Whenever the number of live slots disagrees with the event's pointer
 * count, the slots are rebuilt from the whole event. The screen size used to scale raw pixels is
 * static and shared.
 */
package co.kr.tortara.ingame;

import android.view.MotionEvent;

public final class TouchHandler {
    /**
     * Slot capacity; a sixth simultaneous pointer finds no free slot and addPointer drops it.
     */
    public final int maxPointers = 5;
    public final int noPointer = -1;
    boolean nativeReady = false;
    /**
     * Parallel per-slot arrays; a free slot holds id -1 and coordinates -1.
     */
    private int[] pointerIds = new int[maxPointers];
    private float[] pointerX = new float[maxPointers];
    private float[] pointerY = new float[maxPointers];
    /**
     * Ids are handed out in increasing order and wrap back to 0 after overflow.
     */
    private int nextId = 0;

    /**
     * With these defaults scaling is the identity until setScreenSize is called.
     */
    private static int screenWidth = 480;
    private static int screenHeight = 320;

    public TouchHandler() {
        reset();
    }

    /**
     * Maps a pixel x into the 480-wide space; for example x 540 on a 1080-wide screen gives 240.
     */
    private static float scaleX(float x) {
        return 480 * x / screenWidth;
    }

    /**
     * Maps a pixel y into the 320-high space; for example y 360 on a 720-high screen gives 160.
     */
    private static float scaleY(float y) {
        return 320 * y / screenHeight;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public final void clear() {
        pointerIds = null;
        pointerX = null;
        pointerY = null;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        synchronized (event) {
            // The arrays are passed only until the call returns true; after that it is not called
            // again for this handler.
            if (!nativeReady) {
                nativeReady = Natives.NativeTouchEvent(pointerIds, pointerX,
                        pointerY);
            }

            int action = event.getAction();
            int pointerCount = event.getPointerCount();

            // Index of the pointer that went down or up, taken from the action's index bits; only
            // the POINTER_DOWN and UP cases use it.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // The new pointer is added only when the slots were already in step; otherwise
                    // syncPointers has rebuilt them from the whole event, the new pointer
                    // included.
                    if (syncPointers(event, true)) {
                        addPointer(event.getX(0), event.getY(0));
                    }
                }
                break;

                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (syncPointers(event, true)) {
                        addPointer(event.getX(pointerIndex),
                                event.getY(pointerIndex));
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    syncPointers(event, false);
                    // Each moved pointer updates the nearest live slot, so two fingers crossing
                    // paths can swap slots.
                    for (int i = 0; i < pointerCount; i++) {
                        float x = event.getX(i), y = event.getY(i);
                        float xx = scaleX(x), yy = scaleY(y);
                        int pointer = findPointer(xx, yy);
                        if (pointer != noPointer) {
                            pointerX[pointer] = xx;
                            pointerY[pointer] = yy;
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP: {
                    syncPointers(event, false);
                    float x = event.getX(pointerIndex), y = event
                            .getY(pointerIndex);
                    // The lifted pointer's slot is found by nearest position and freed; for
                    // ACTION_UP pointerIndex is 0.
                    int pointer = findPointer(scaleX(x), scaleY(y));

                    if (pointer != noPointer) {
                        pointerIds[pointer] = noPointer;
                        pointerX[pointer] = -1;
                        pointerY[pointer] = -1;
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                default:
                    break;
            }

            // Every event is reported as consumed.
            return true;
        }
    }

    /**
     * active means the event adds a pointer, so one more than the live slots is expected. Example:
     * 2 live slots and a POINTER_DOWN with 3 pointers are in step; 3 pointers on a MOVE are not,
     * so the slots are reset and refilled from all 3, and false tells the caller not to add again.
     */
    private boolean syncPointers(MotionEvent event, boolean active) {
        int pointerCount = event.getPointerCount();

        boolean pointerRegistered = true;

        if (active ? (countActive() + 1 != pointerCount)
                : (countActive() != pointerCount)) {
            pointerRegistered = false;

            reset();

            for (int i = 0; i < pointerCount; i++) {
                addPointer(event.getX(i), event.getY(i));
            }
        }

        return pointerRegistered;
    }

    /**
     * A slot with a negative coordinate counts as free even if it still holds an id.
     */
    private boolean isFree(int index) {
        return (pointerIds[index] == -1) || (pointerX[index] < 0)
                || (pointerY[index] < 0);
    }

    private void reset() {
        for (int i = 0; i < maxPointers; i++) {
            pointerIds[i] = noPointer;
            pointerX[i] = -1;
            pointerY[i] = -1;
        }
    }

    private int countActive() {
        int count = 0;
        for (int i = 0; i < maxPointers; i++) {
            if (!isFree(i)) {
                count++;
            }
        }

        return count;
    }

    private boolean addPointer(float x, float y) {
        for (int i = 0; i < maxPointers; i++) {
            if (isFree(i)) {
                // Coordinates are scaled only once a free slot has been found.
                x = scaleX(x);
                y = scaleY(y);

                pointerIds[i] = nextId++;
                if (nextId < 0) {
                    nextId = 0;
                }
                pointerX[i] = x;
                pointerY[i] = y;

                return true;
            }
        }
        return false;
    }

    /**
     * Compares squared distances, which is enough to rank them; returns -1 when no slot is live,
     * and on a tie the lower slot wins.
     */
    private int findPointer(float x, float y) {
        int pointer = -1;
        float minDist = 0;
        float dist;

        for (int i = 0; i < maxPointers; i++) {
            if ((pointerIds[i] == -1) || (pointerX[i] < 0) || (pointerY[i] < 0)) {
                continue;
            }

            dist = ((pointerX[i] - x) * (pointerX[i] - x))
                    + ((pointerY[i] - y) * (pointerY[i] - y));

            if (pointer == noPointer) {
                pointer = i;
                minDist = dist;
            } else if (minDist > dist) {
                pointer = i;
                minDist = dist;
            }
        }
        return pointer;
    }

}
