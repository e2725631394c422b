/*
 * Holds a duplicate-free list of non-null items plus a flag per item telling whether it was
 * already handed out in the current pass. getNextItem and the for-each iterator both scan forward
 * from mIndex, return the first unflagged item and flag it. iterator() clears all flags and resets
 * mIndex; hasNext returning false or finishIterator ends the pass. add and remove reset mIndex to
 * 0, and the flags stop returned items from coming back, so items can be added or removed during a
 * pass. Only one for-each pass may run at a time.
 */
package ashy.earl.common.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ModifyList<T> implements Iterable<T> {

    private ArrayList<T> mList = new ArrayList<T>();
    /**
     * One flag per entry of mList at the same index; add, remove and clear keep the two the same
     * length.
     */
    private BooleanList  mFired = new BooleanList(4);
    private int          mIndex;  // 用于getNextItem标记上次取到的检测位置
    private InnerIterator mIterator = new InnerIterator();

    /**
     * add
     * @param item
     * @return true，如果添加成功，失败则为false item = null 或者 item
     *         已经存在，返回false
     */
    public boolean add(T item) {
        // contains compares with equals, so an item equal to one already present is rejected.
        if (item == null || mList.contains(item)) return false;
        mList.add(item);
        mFired.add(false);
        // Rescanning from 0 is cheap because flags mark what was returned; the new item starts
        // unflagged and is still reached in the current pass.
        mIndex = 0;
        return true;
    }

    /**
     * remove 
     * @param item 需要移除的项
     * @return true，如果移除成功，失败则为false item = null
     *         或者不存在，返回false
     */
    public boolean remove(T item) {
        if (item == null) return false;
        int index;
        if ((index = mList.indexOf(item)) < 0) return false;
        mList.remove(index);
        // Removing the flag at the same index keeps later flags aligned with their shifted items.
        mFired.remove(index);
        mIndex = 0;
        return true;
    }
    
    /**
     * clear
     * 清空
     */
    public void clear() {
        mList.clear();
        mFired.clear();
    }

    /**
     * size
     * @return 队列的大小
     */
    public int size() {
        return mList.size();
    }

    /**
     * getNextItem 
     * @return 队列中的下一项，若遍历完了返回null
     */
    public T getNextItem() {
        // Flags are cleared only by iterator(), so once every item is returned this keeps giving
        // null until a new pass starts or a new item is added.
        int size = mList.size();
        if (mIndex >= size) return null;
        for (int i = mIndex; i < size; i++) {
            if (!mFired.get(i)) { // 找到下一项，返回
                mFired.set(i, true);
                // mIndex grows by one, not to i + 1, yet every position below it stays flagged, so
                // the next scan never starts past an unreturned item.
                mIndex++;
                return mList.get(i);
            }
        }
        return null;
    }
    
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // The same iterator object serves every pass.
        mIterator.begin();
        return mIterator;
    }
    
    /**
     * Needed when a for-each loop exits early (break, return, exception), because only hasNext
     * returning false clears the in-pass mark; without it the next iterator() call throws.
     */
    public void finishIterator() {
        mIterator.finish();
    }
    
    private final class InnerIterator implements Iterator<T> {

        private boolean mInTraver;
        private T mNextTmp;

        public void begin() {
            if (mInTraver) throw new IllegalAccessError("Not support nest foreach");
            mFired.setall(false);
            mIndex = 0;
            mNextTmp = null;
            mInTraver = true;
        }

        public void finish() {
            mIndex = 0;
            mInTraver = false;
        }

        @Override
        public boolean hasNext() {
            // The found item is cached, so repeated hasNext calls without next do not use up more
            // items.
            if (mNextTmp != null) return true;
            int size = mList.size();
            if (mIndex >= size) {
                mInTraver = false;
                return false;
            }

            for (int i = mIndex; i < size; i++) {
                if (!mFired.get(i)) { // 找到下一项，返回
                    mFired.set(i, true);
                    mIndex++;
                    mNextTmp = mList.get(i);
                    return true;
                }
            }

            mInTraver = false;
            return false;
        }

        @Override
        public T next() {
            // next does no lookup of its own; it returns null unless hasNext filled mNextTmp
            // first.
            T item = mNextTmp;
            mNextTmp = null;
            return item;
        }
    }

    /**
     * Growable array of primitive booleans that grows by its initial capacity each time it fills:
     * capacity 4 grows to 8, then 12.
     */
    private static final class BooleanList {
        
        private boolean[] mList;
        private int mSize;
        private final int mCap;
        
        private BooleanList(int cap) {
            mCap = cap;
            if (mCap <= 0) throw new IllegalArgumentException("cap <= 0!");
            mList = new boolean[cap];
        }
        
        public void add(boolean newVal) {
            if (mList.length == mSize) {
                boolean[] tmp = mList;
                mList = new boolean[mCap + mSize];
                System.arraycopy(tmp, 0, mList, 0, mSize);
                mList[mSize++] = newVal;
            } else {
                mList[mSize++] = newVal;
            }
        }
        
        public void set(int index, boolean newVal) {
            boolean[] list = mList;
            if (index < 0 ||
                    index >= mSize) {
                throw new ArrayIndexOutOfBoundsException("index[" + index 
                        + "] out of bound[0," + (mSize - 1) + "]");
            }
                
            list[index] = newVal;
        }
        
        public void remove(int index) {
            if (index < 0
                    || index >= mSize) {
                throw new ArrayIndexOutOfBoundsException("index[" + index 
                        + "] out of bound[0," + (mSize - 1) + "]");
            }
            
            boolean This[] = mList;
            // Shifts the later flags down by one place.
            int numMoved = mSize - index - 1;
            if (numMoved > 0)
                System.arraycopy(This, index + 1, This, index,
                        numMoved);
            mSize--;
        }
        
        public boolean get(int index) {
            if (index < 0 ||
                    index >= mSize) {
                throw new ArrayIndexOutOfBoundsException("index[" + index 
                        + "] out of bound[0," + (mSize - 1) + "]");
            }
            return mList[index];
        }
        
        /**
         * Covers the whole backing array, not just the first mSize slots.
         */
        public void setall(boolean val) {
            boolean[] atmp = mList;
            for (int i = 0; i < atmp.length; i++) {
                atmp[i] = val;
            }
        }

        public void clear() {
            // Only the count is reset; old values stay in the array until add overwrites them.
            mSize = 0;
        }
    }
}
