/*
 * Bookkeeping for a hashed name table made of a root and child tables. The root holds an
 * AtomicReference to an immutable TableInfo snapshot. makeChild copies that snapshot's sizes and
 * array references into a new table that shares the same arrays and the root's hash seed.
 * mergeIntoParent can hand a child's state back, and the parent installs it by compare-and-set.
 * The count methods and toString scan the hash area in four-int entries, counting an entry as used
 * when its fourth int is nonzero.
 */
package app.core;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.atomic.AtomicReference;

public final class SymbolTable
{
    /**
     * Default initial size of the hash table.
     */
    final static int DEFAULT_T_SIZE = 64;    

    /**
     * Shared table info with more entries than this is not reused.
     */
    final static int MAX_ENTRIES_FOR_REUSE = 6000;

    /**
     * Null for a root table; makeChild passes the creating table here.
     */
    protected final SymbolTable _parent;
    /**
     * Copied unchanged into every child, so all tables from one root hash with the same seed.
     */
    private final int _hashSeed;
    /**
     * Only a root creates one; a child sets it to null, and calling makeChild on a child would
     * fail on that null.
     */
    protected final AtomicReference<TableInfo> _tableInfo;

    protected int _count;

    /**
     * Derived from _size in the child constructor. _primaryEnd is _size*4 ints and _secondaryEnd
     * adds half of that. For example, _size 64 gives primary ints 0 to 255, secondary 256 to 383,
     * the tertiary scan 384 to 447, and spill starting at 448.
     */
    protected int _size, _primaryEnd, _secondaryEnd, _tertiaryShift;

    protected int[] _hashArea;

    protected String[] _mainNames;

    protected int _spillEnd;

    protected int _totalSize;

    private boolean _merged;

    private SymbolTable(int initialSize, boolean canonicalize, int flags, boolean intern) {
        _parent = null;
        _hashSeed = flags;

        // At least 16; otherwise round up to next 2^N, if it's not _exactly_ 2^N:
        int initialCapacity = 16;
        // Sizes under 16 become 16, and exact powers of two are kept; anything else is doubled up
        // from 16, so 100 becomes 128.
        if (initialSize < initialCapacity) {
            initialSize = initialCapacity;
        } else if (((initialSize - 1) & initialSize) != 0) {
            while (initialCapacity < initialSize) {
                initialCapacity += initialCapacity;
            }
            initialSize = initialCapacity;
        }
        _tableInfo = new AtomicReference<TableInfo>(TableInfo.createInitial(initialSize));
    }

    public static SymbolTable createRoot() {
        // seed taken from the current time, always odd
        long now = System.currentTimeMillis();
        // Adds the high and low 32 bits of the time and ORs in 1, so the seed is odd; a sum of 16
        // becomes 17, while 15 stays 15.
        int hashSeed = ((int) now + (int) (now >>> 32)) | 1;
        return createWithSeed(hashSeed);
    }

    protected static SymbolTable createWithSeed(int flags) {
        return new SymbolTable(DEFAULT_T_SIZE, true, flags, true);
    }

    /**
     * Reads two JsonFactory feature bits from flags and gives the child the current snapshot; a
     * second child made before any update sees the same arrays.
     */
    public SymbolTable makeChild(int flags) {
        final boolean inputIsCanonical = JsonFactory.Feature.INTERN_FIELD_NAMES.enabledIn(flags);
        final boolean intern = JsonFactory.Feature.FAIL_ON_SYMBOL_HASH_OVERFLOW.enabledIn(flags);
        return new SymbolTable(this, inputIsCanonical, _hashSeed, intern, _tableInfo.get());
    }

    public boolean isUnmerged() {
        return !_merged;
    }

    /**
     * Leaves the state alone when the entry count is unchanged.
     */
    private void updateTableInfo(TableInfo table) {
        int count = table._count;
        TableInfo curr = _tableInfo.get();
        if (count == curr._count) {
            return;
        }

        // Above 6000 entries the shared state restarts as an empty 64-size table instead of
        // keeping the large one.
        TableInfo repl = (count > MAX_ENTRIES_FOR_REUSE)
                // too many entries: start over with a fresh table instead of reusing
                ? TableInfo.createInitial(DEFAULT_T_SIZE)
                : table;
        // If another thread replaced the snapshot since it was read, this update is dropped rather
        // than retried.
        _tableInfo.compareAndSet(curr, repl);
    }

    /**
     * Scans the secondary region, which holds half as many entries as the primary region.
     */
    public int countSecondary() {
        int len = _secondaryEnd;
        int count = 0;
        for (int offset = _primaryEnd + 3; offset < len; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++count;
            }
        }
        return count;
    }

    public int countTertiary() {
        int offset = _secondaryEnd + 3;
        int len = _size + offset;
        int count = 0;
        for (; offset < len; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Covers the whole main hash area of _size*8 ints, so it includes primary, secondary, tertiary
     * and spill entries.
     */
    public int countTotal() {
        int len = _size << 3;
        int count = 0;
        for (int offset = 3; offset < len; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        int priCount = countPrimary();
        int secCount = countSecondary();
        int tertCount = countTertiary();
        int spillCount = size();
        int totalCount = countTotal();

        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]",
                SymbolTable.class.getName(), _count, _size,
                priCount, secCount, tertCount, spillCount, totalCount,
                (priCount + secCount + tertCount + spillCount),
                totalCount);
    }

    private SymbolTable(SymbolTable parent, boolean canonicalize, int hashSeed, boolean intern,
                        TableInfo state) {
        _parent = parent;
        _hashSeed = hashSeed;
        _tableInfo = null; // child tables don't share set information
        _count = state._count;
        _size = state._size;
        _primaryEnd = _size << 2;
        _secondaryEnd = _primaryEnd + (_primaryEnd >> 1);
        _tertiaryShift = state._tertiaryShift;
        _hashArea = state._hashArea;
        _mainNames = state._names;
        _spillEnd = state._spillEnd;
        _totalSize = state._totalSize;
        _merged = true;
    }

    /**
     * Method called by the using code to indicate it is done
     * with this instance. This lets instance optionally add itself
     * to the shared collision info to avoid work in following reuse
     * cycules (but only if some limit conditions are met)
     */
    public void mergeIntoParent() {
        // Acts only when a parent exists and the table is not marked merged; it then marks itself
        // merged, so repeated calls do nothing.
        if ((_parent != null) && isUnmerged()) {
            _parent.updateTableInfo(new TableInfo(this));
            _merged = true;
        }
    }

    /**
     * Helper method for determining the tertiary shift to use
     * for a table of given size.
     */
    static int calcHashShift(int size) {
        // Works on a quarter of the size: a size of 64 gives 16, which returns 4, and 2048 gives
        // 512, which returns 6.
        int needed = size >> 2;
        if (needed < 64) {
            return 4;
        }
        if (needed <= 256) {
            return 5;
        }
        if (needed <= 1024) {
            return 6;
        }
        return 7;
    }

    public int countPrimary() {
        int count = 0;
        for (int i = 3, len = _primaryEnd; i < len; i += 4) {
            if (_hashArea[i] != 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Spill entries in use: ints past the spill offset (_size*7) divided by 4. A fresh table has
     * its spill end at exactly that offset and so reports 0.
     */
    public int size() {
        return (_spillEnd - getSpillOffset()) >> 2;
    }

    private int getSpillOffset() {
        int size = _size;
        return (size << 3) - size;
    }

    /**
     * An immutable snapshot of a table's state; its arrays are the same objects the table uses,
     * not copies.
     */
    private static final class TableInfo {
        public final int _size;
        public final int _count;
        public final int _tertiaryShift;
        public final int[] _hashArea;
        public final String[] _names;
        public final int _spillEnd;
        public final int _totalSize;

        public TableInfo(int size, int count, int tertiaryShift,
                         int[] hashArea, String[] names,
                         int spillEnd, int totalSize) {
            _size = size;
            _count = count;
            _tertiaryShift = tertiaryShift;
            _hashArea = hashArea;
            _names = names;
            _spillEnd = spillEnd;
            _totalSize = totalSize;
        }

        /**
         * For sz 64: 512 hash ints, 128 name slots, and a spill end at 448, which equals the spill
         * offset, so the spill starts empty.
         */
        public static TableInfo createInitial(int sz) {
            int hashAreaSize = sz << 3;
            int tertShift = calcHashShift(sz);
            return new TableInfo(sz, 0, tertShift,
                    new int[hashAreaSize], // hashArea
                    new String[sz << 1], // names
                    hashAreaSize - sz, // spill-end
                    hashAreaSize); // total size
        }

        public TableInfo(SymbolTable src) {
            _size = src._size;
            _count = src._count;
            _tertiaryShift = src._tertiaryShift;
            _hashArea = src._hashArea;
            _names = src._mainNames;
            _spillEnd = src._spillEnd;
            _totalSize = src._totalSize;
        }
    }

}
