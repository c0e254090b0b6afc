/*
 * Pager whose next and previous indexes wrap around count. With count 5, next from 4 is 0 and
 * previous from 0 is (0 - 1 + 5) % 5 = 4; an empty pager gives -1.
 */
package app.core;

public class CyclicPager extends BasePager {
    @Override
    protected void onIndexChanged() {
    }

    /**
     * Maps -1 to the last index and passes in-range values through. Larger values wrap only in
     * mode 2 (7 becomes 2 for count 5) and otherwise give -1; other negative values come back
     * unchanged.
     */
    @Override
    protected int resolveIndex(int i) {
        int i2 = this.count;
        if (i2 == 0) {
            return -1;
        }
        if (i == -1) {
            return i2 - 1;
        }
        if (i < i2) {
            return i;
        }
        if (this.mode == 2) {
            return i % i2;
        }
        return -1;
    }

    @Override
    public int nextIndex() {
        int i = this.count;
        return i == 0 ? -1 : (this.current + 1) % i;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public int previousIndex() {
        int i = this.count;
        return i == 0 ? -1 : (this.current - 1 + i) % i;
    }

    @Override
    public int getInitialIndex() {
        return 0;
    }
}
