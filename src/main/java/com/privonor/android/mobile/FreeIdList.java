/*
 * Hands out integer IDs from 1 to maxCount and takes them back, using one list as a stack of free
 * IDs that is filled on the first alloc.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;

import java.util.ArrayList;

@MainThread
public final class FreeIdList {

    public final int maxCount;
    /**
     * Null until the first alloc; after that, the end of the list holds the next ID to hand out.
     */
    public ArrayList<Integer> freeList = null;

    public FreeIdList(int maxCount) throws IllegalArgumentException {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Maximum ID count must be greater than 0");
        }
        this.maxCount = maxCount;
    }

    // IDs start at 1; 0 means no free ID is left.
    public int alloc() {
        ensureList();

        if (freeList.isEmpty()) {
            return 0;
        }

        // Takes from the end, so a freed ID is the next one returned. Example with maxCount 3:
        // alloc gives 1, alloc gives 2, then free(1), and alloc gives 1 again.
        int index = freeList.size() - 1;
        int id = freeList.get(index);
        // An int argument selects ArrayList.remove by index, not the remove(Object) overload.
        freeList.remove(index);
        return id;
    }

    public void free(int id) {
        freeList.add(id);
    }

    private void ensureList() {
        if (freeList == null) {
            freeList = new ArrayList<>(maxCount);
            // Filled in descending order so the end holds 1, making a fresh list hand out 1, 2, 3
            // in turn.
            for (int i = maxCount; i > 0; --i) {
                freeList.add(i);
            }
        }
    }
}
