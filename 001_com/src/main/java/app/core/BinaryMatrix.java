/*
 * Stores a matrix over GF(2) as rows of packed 32-bit words, with column j at bit j mod 32 of word
 * j/32, and converts it to and from a little-endian byte encoding. The encoding is the row count
 * and column count as 4-byte ints, then each row as its full words followed by the bytes of its
 * partial last word, ceil(columns/8) bytes per row. The int-array constructor clears the unused
 * high bits of each row's last word. equals and hashCode compare whole words, so those bits count.
 */
package app.core;

/**
 * This class represents an m x n matrix over GF(2).
 */
public class BinaryMatrix extends AbstractMatrix
{

    /**
     * One int array per row, wordsPerRow ints long, lowest column in the lowest bit.
     */
    private int[][] rowData;

    /**
     * ceil(numColumns/32), e.g. 2 for 40 columns.
     */
    private int wordsPerRow;

    /**
     * Constructor for an m x n matrix from existing bit vectors.
     * 
     * @param n
     *            Number of columns (positive).
     * @param rows
     *            Bit vectors of the rows.
     */
    public BinaryMatrix(int n, int[][] rows)
    {
        // Every row is assumed to have ceil(n/32) words; only the first row's length is checked,
        // e.g. n 40 needs 2.
        if (rows[0].length != ((n + 31) >> 5))
        {
            throw new ArithmeticException("Int array does not match given number of columns.");
        }

        numColumns = n;
        numRows = rows.length;
        wordsPerRow = rows[0].length;

        // Mask of the valid bits in the last word: 40 columns leave 8 bits, mask 0xff. A multiple
        // of 32 keeps all bits.
        int bitMask = (n & 0x1f) == 0 ? 0xffffffff : (1 << (n & 0x1f)) - 1;
        for (int i = 0; i < numRows; i++)
        {
            rows[i][wordsPerRow - 1] &= bitMask;
        }

        // The given arrays are masked in place and kept as the matrix's storage.
        rowData = rows;
    }

    /**
     * Constructor for a copy of a BinaryMatrix.
     * 
     * @param other
     *            BinaryMatrix to copy
     */
    public BinaryMatrix(BinaryMatrix other)
    {
        numColumns = other.getNumColumns();
        numRows = other.getNumRows();
        wordsPerRow = other.wordsPerRow;
        rowData = new int[other.rowData.length][];
        for (int i = 0; i < rowData.length; i++)
        {
            rowData[i] = IntArrays.copy(other.rowData[i]);
        }
    }

    /**
     * Constructor for an encoded matrix.
     * 
     * @param enc
     *            The encoded matrix.
     * @see #toBytes()
     */
    public BinaryMatrix(byte[] enc)
    {
        int c;

        // Fewer than 9 bytes cannot hold the 8-byte header plus any row data.
        if (enc.length < 9)
        {
            throw new ArithmeticException("given array is not an encoded matrix over GF(2)");
        }

        numRows = LittleEndianConversions.readInt(enc, 0);
        numColumns = LittleEndianConversions.readInt(enc, 4);

        // Zero or negative row counts are rejected; the column count is only checked through the
        // length test below.
        if (numRows <= 0)
        {
            throw new ArithmeticException("given array is not an encoded matrix over GF(2)");
        }

        // Test, if array has correct length
        if ((((numColumns + 7) >>> 3) * numRows) != (enc.length - 8))
        {
            // Reached when the payload is not rows times ceil(columns/8) bytes, e.g. 3 rows of 10
            // columns need 6 bytes after the header.
            throw new ArithmeticException("given array is not an encoded matrix over GF(2)");
        }

        wordsPerRow = (numColumns + 31) >>> 5;
        rowData = new int[numRows][wordsPerRow];
        // rows2nd is the number of full words per row and rest the leftover bits; e.g. 40 columns
        // give one full word, then one byte read into word 1.
        int rows2nd = numColumns >> 5;
        int rest = numColumns & 0x1f;

        int pos = 8;
        for (int r = 0; r < numRows; r++)
        {
            for (c = 0; c < rows2nd; c++)
            {
                rowData[r][c] = LittleEndianConversions.readInt(enc, pos);
                pos += 4;
            }
            for (c = 0; c < rest; c += 8)
            {
                // XOR into a fresh zero word acts as OR; the k-th leftover byte lands in bits 8k
                // to 8k+7.
                rowData[r][rows2nd] ^= (0xff & enc[pos++]) << c;
            }
        }
    }

    /**
     * Return the encoded matrix.
     * 
     * @return The encoded matrix (Octet String).
     * @see #BinaryMatrix(byte[])
     */
    public byte[] toBytes()
    {
        // Inverse of the byte constructor: the same header, full words, then ceil(rest/8) low
        // bytes of the last word.
        int bytesPerRow = (numColumns + 7) >>> 3;
        byte[] res = new byte[bytesPerRow * numRows + 8]; // 8 for two ints (rows and
                                                          // columns)
        LittleEndianConversions.writeInt(numRows, res, 0);
        LittleEndianConversions.writeInt(numColumns, res, 4);

        int rows2nd = numColumns >>> 5;
        int rest = numColumns & 0x1f;
        int pos = 8;
        for (int r = 0; r < numRows; r++)
        {
            for (int c = 0; c < rows2nd; c++)
            {
                LittleEndianConversions.writeInt(rowData[r][c], res, pos);
                pos += 4;
            }
            for (int c = 0; c < rest; c += 8)
            {
                res[pos++] = (byte)((rowData[r][rows2nd] >>> c) & 0xff);
            }
        }
        return res;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof BinaryMatrix))
        {
            return false;
        }

        BinaryMatrix otherMatrix = (BinaryMatrix)other;

        // Shape is compared first so rows of different lengths are never compared.
        if ((numRows != otherMatrix.numRows) || (numColumns != otherMatrix.numColumns) || (wordsPerRow != otherMatrix.wordsPerRow))
        {
            return false;
        }

        for (int i = 0; i < numRows; i++)
        {
            if (!IntArrays.equals(rowData[i], otherMatrix.rowData[i]))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Combines the shape and each row's array hash with factor 31, so equal matrices hash
        // alike.
        int hash = (((numRows * 31) + numColumns) * 31) + wordsPerRow;

        for (int i = 0; i < numRows; i++)
        {
            hash = (hash * 31) + java.util.Arrays.hashCode(rowData[i]);
        }

        return hash;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Number of bits in the partial last word; 0 means the columns fill whole words, and then
        // every word is drawn in full and the tail loop draws nothing.
        int fullWords = numColumns & 0x1f;
        int allWords = (fullWords == 0) ? wordsPerRow : wordsPerRow - 1;

        StringBuffer sBuf = new StringBuffer();
        for (int i = 0; i < numRows; i++)
        {
            sBuf.append(i + ": ");
            // draw full words
            for (int j = 0; j < allWords; j++)
            {
                int bits = rowData[i][j];
                // Bits are printed lowest first, so the first character of word j is column 32j.
                for (int c = 0; c < 32; c++)
                {
                    if (((bits >>> c) & 1) == 0)
                    {
                        sBuf.append('0');
                    }
                    else
                    {
                        sBuf.append('1');
                    }
                }
                sBuf.append(' ');
            }
            // draw remaining bits of last word
            int bits = rowData[i][wordsPerRow - 1];
            // Prints only the valid bits of the last word, e.g. 8 characters for 40 columns.
            for (int c = 0; c < fullWords; c++)
            {
                if (((bits >>> c) & 1) == 0)
                {
                    sBuf.append('0');
                }
                else
                {
                    sBuf.append('1');
                }
            }
            sBuf.append('\n');
        }
        return sBuf.toString();
    }
}
