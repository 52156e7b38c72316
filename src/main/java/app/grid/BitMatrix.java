package app.grid;

import java.util.Arrays;

/**
 * Row-major bit grid: column col of a row lives in bit (col & 31) of word col >>> 5, so column 0
 * is the lowest bit of word 0.
 */
public final class BitMatrix implements Cloneable {
	public final int width, height;
	public final int wordsPerRow;
	public final int[][] bits;

	public BitMatrix(int width, int height) {
		this.width = width;
		this.height = height;
		// Width 33 needs 2 words; the unused high bits of the last word are padding.
		this.wordsPerRow = (width + 31) >>> 5; // words needed to hold one row
		this.bits = new int[height][wordsPerRow];
	}
	
	public void clear() {
		for (int i = 0; i < bits.length; i++)
			Arrays.fill(bits[i], 0);
	}
	
	public Object clone() {
		return new BitMatrix(this);
	}

	public BitMatrix(BitMatrix source) {
		this.width = source.width;
		this.height = source.height;
		this.wordsPerRow = source.wordsPerRow;
		// The row length is read from row 0, so a source of height 0 throws here.
		this.bits = new int[source.bits.length][source.bits[0].length];
		for (int i = 0; i < this.bits.length; i++) {
			System.arraycopy(source.bits[i], 0, this.bits[i], 0, source.bits[i].length);
		}
	}
	
	/**
	 * Copies the bits of source onto this matrix.
	 * Sizes and bounds are not checked.
	 */
	public void copyFrom(BitMatrix source) {
		int wordCount = height;
		int[][] thisBits = bits;
		int[][] sourceBits = source.bits;
		for (int i = 0; i < wordCount; i++) {
			System.arraycopy(sourceBits[i], 0, thisBits[i], 0, sourceBits[i].length);
		}
	}
	
	/**
	 * Returns the bit at (col, row), or defaultValue when the cell
	 * lies out of bounds.
	 */
	public boolean getBitOr(int col, int row, boolean defaultValue) {
		// The bounds test must come first: bitAt checks nothing, and a negative col would index
		// far out of range after >>> 5.
		if (col >= this.width || row >= height ||
				col < 0 || row < 0)
			return defaultValue;
		return bitAt(bits, col, row);
	}
	
	public boolean isEmpty() {
		for (int row = 0; row < bits.length; row++) {
			// Any set padding bit past width makes the matrix count as non-empty.
			for (int i = 0; i < bits[0].length; i++) {
				if (bits[row][i] != 0)
					return false;
			}
		}
		return true;
	}
	
    /**
     * Flips each cell: changes every 0 to 1, and every 1 to 0.
     */
	public void invert() {
		for (int row = 0; row < bits.length; row++) {
			for (int i = 0; i < bits[0].length; i++) {
				bits[row][i] = ~bits[row][i];
			}
		}
		// Padding bits must be cleared again after flipping, or isEmpty and the whole-word
		// operations would see them. Width 40 leaves 8 used bits, giving mask 0xff.
		int excess = width & 0x1f;
		if (excess != 0) {
			// trim off excess bits at end of each row
			for (int row = 0; row < bits.length; row++)
				bits[row][bits[0].length - 1] &= 0xffffffff >>> (32 - excess);
		}
	}

	/**
     * Returns a new matrix in which each cell of this matrix is flipped.
	 */
	public BitMatrix inverted() {
		BitMatrix result = new BitMatrix(width, height);
		for (int row = 0; row < bits.length; row++) {
			for (int i = 0; i < bits[0].length; i++) {
				result.bits[row][i] = ~bits[row][i];
			}
		}
		int excess = width & 0x1f;
		if (excess != 0) {
			// trim off excess bits at end of each row
			for (int row = 0; row < bits.length; row++)
				result.bits[row][bits[0].length - 1] &= 0xffffffff >>> (32 - excess);
		}
		return result;
	}

	/**
	 * There is no bounds check; callers keep col within the row's words and row within height.
	 */
	public static boolean bitAt(int[][] bits, int col, int row) {
		return (bits[row][col >>> 5] & (1 << (col & 0x1f))) != 0;
	}
	
    /**
     * Bits 1, 2 and 4 are row+1 at col-1, col and col+1; 8 and 0x10 are col-1 and col+1 in this
     * row; 0x20, 0x40 and 0x80 are row-1. Nothing is bounds-checked, so col must be at least 1,
     * and col+1, row-1 and row+1 must index existing words and rows.
     */
    public static int neighborMask(int[][] bitArray, int col, int row) {
        int result = 0;
        int column = col & 0x1f;
		// At bit offset 0 or 31 the three columns straddle two words, so each neighbour is read
		// separately.
		if (column < 1 || column > 30) {
			if (bitAt(bitArray, col - 1, row + 1))
				result |= 1;
			if (bitAt(bitArray, col, row + 1))
				result |= 2;
			if (bitAt(bitArray, col + 1, row + 1))
				result |= 4;
			if (bitAt(bitArray, col - 1, row))
				result |= 8;
			if (bitAt(bitArray, col + 1, row))
				result |= 0x10;
			if (bitAt(bitArray, col - 1, row - 1))
				result |= 0x20;
			if (bitAt(bitArray, col, row - 1))
				result |= 0x40;
			if (bitAt(bitArray, col + 1, row - 1))
				result |= 0x80;
        }
        else {
        	// 1. to get current column only, use col >>> 5 to get word index
			// 2. to get neighboring columns also, use (col - 1) >>> 5 to get word index
			// 3. if (col - 1) & 0x1f < 0x1f, then all words will be from wi,
			// so we only need to get the words once
			// 4. so, in this case, we want to shift the correct bits into
			// the results: neighbors[row][wi] >> ((col - 1) & 0x1f),
			// masked down to 3 bits
			int wi = col >>> 5;
			// All three columns sit in word wi at offsets shift..shift+2; col 33 gives shift 0,
			// covering columns 32 to 34.
			int shift = (col - 1) & 0x1f;
			result = (bitArray[row + 1][wi] >>> shift) & 7; 
			result |= ((bitArray[row][wi] >>> shift) & 1) << 3;
			// Offset 2 (col+1) already masks to 4, so shifting by 2 lands it on 0x10.
			result |= ((bitArray[row][wi] >>> shift) & 4) << 2;
			result |= ((bitArray[row - 1][wi] >>> shift) & 7) << 5;	
		}
        return result;
    }

	/**
	 * There is no bounds check; a col past width but inside the last word sets a padding bit.
	 */
	public static void setBit(int[][] bits, int col, int row) {
		bits[row][col >>> 5] |= (1 << (col & 0x1f));
	}
	
	public static void clearBit(int[][] bits, int col, int row) {
		bits[row][col >>> 5] &= ~(1 << (col & 0x1f));
	}
	
    /**
     * combine merges one partially covered edge word, combineRun handles word-aligned runs, and
     * combineShifted builds each destination word from two neighbouring source words.
     */
    private interface RegionOp {
    	
    	int combine(int a, int b);
    	
    	void combineRun(int[] dst, int[] src,
        		int dstStart, int srcStart, int srcEnd);

    	void combineShifted(int[] dst, int[] src,
        		int dstStart, int dstEnd,
        		int shiftRight, int srcRightWord,
        		int shiftLeft, int srcLeftWord);
    }
    
    private void shiftedOp(BitMatrix source,
    		int srcCol, int srcRow, int width, int height,
    		int destCol, int destRow, RegionOp op) {
    	int end;
		int shiftLeft, shiftRight;
		// This is the difference of the in-word offsets; a positive value means source bits move
		// right. srcCol 37 and destCol 2 give shift 3, so each destination word is src[j] >>> 3 |
		// src[j+1] << 29.
		int shift = (srcCol & 0x1f) - (destCol & 0x1f);
    	if (shift > 0) {
    		shiftLeft = 32 - shift;
    		shiftRight = shift;
    		// With a right shift the final destination word is merged separately after
    		// combineShifted, so the loop stops one word early.
    		end = bits[0].length - 1;
    	}
    	else {
    		shiftLeft = -shift;
    		shiftRight = 32 + shift;
    		end = bits[0].length;
    	}
    	
    	int destEndWord = (destCol + width - 1) & 0x1f;
    	// The mask keeps bits 0..destEndWord of the last word: destCol 2 with width 10 ends at
    	// offset 11, giving mask 0xfff.
    	int destLastBitMask = (-1) >>> (31 - destEndWord);

    	int destStartWord = destCol & 0x1f; 
    	int destFirstBitMask = (1 << destStartWord) - 1;
    	destFirstBitMask = ~destFirstBitMask;

    	int startWord = srcCol / 32;
    	int wordCount = (((srcCol & 0x1f) + width - 1) >> 5) + 2;
    	int endWord = startWord + wordCount - 1;
    	int sourceEndWord = source.bits[0].length;
    	// endWord is clamped because combineRun treats it as an exclusive end, so it never reads
    	// past the source row.
    	endWord = Math.min(endWord, sourceEndWord);
    	
		int sourceEnd = srcRow + height;
    	int sourceRowCount = source.bits[0].length - 1;
    	int destWord = destCol / 32;
		int destRow2 = destRow - srcRow + srcRow;
		// The destination row advances in step with the source row.
		for (int row = srcRow; row < sourceEnd; row++, destRow2++) {
    		int[] sourceRow = source.bits[row];
    		int[] destRow2Bits = bits[destRow2];

    		int leftWord = 0, rightWord = 0;
	    	// For a right shift, a word's low part comes from startWord and its high part from the
	    	// next word. Otherwise the high part comes from startWord and the low part from the
	    	// word before it.
	    	if (shift > 0) {
	    		rightWord = startWord;
	    		leftWord = rightWord + 1;
	    	}
	    	else {
	    		leftWord = startWord;
	    		rightWord = leftWord - 1;
	    	}

	    	int dstStart = destWord;
    		if (shift == 0) {
	    		op.combineRun(destRow2Bits, sourceRow, destWord, startWord, endWord);
    		}
    		else {
	    		int dstLeftBits;
	    		int srcLeftBits;
	    		// The first destination word has no lower source word here, since rightWord is
	    		// startWord - 1 and possibly -1. It is merged alone, and every index steps past it
	    		// before combineShifted.
	    		if (shift < 0) {
	    			// shift original bits to the left
	    			srcLeftBits = sourceRow[startWord] << -shift;
	    			dstLeftBits = destRow2Bits[dstStart];
	    			int mask = destFirstBitMask;
	    			destRow2Bits[dstStart] = (dstLeftBits & ~mask)
	    					| (op.combine(dstLeftBits, srcLeftBits) & mask);
	    			leftWord++;
	    			dstStart++;
	    			rightWord++;
	    		}

	    		op.combineShifted(destRow2Bits, sourceRow,
	    				dstStart, end, shiftRight, rightWord, shiftLeft, leftWord);
	    		
	    		// Only the bits under destLastBitMask change, so columns past the region keep
	    		// their values.
	    		if (shift > 0) {
	    			// merge the last, partially covered word
		    		dstLeftBits = destRow2Bits[end];
		    		srcLeftBits = sourceRow[sourceRowCount];
		    		int mask = destLastBitMask;
		    		destRow2Bits[end] = (dstLeftBits & ~mask)
		    				| (op.combine(dstLeftBits, (srcLeftBits >>> shift)) & mask);
	    		}
    		}
    	}
    }
	
    /**
     * ANDs the (srcCol, srcRow) region with the (destCol, destRow)
     * region.
     * The source and destination regions must not extend beyond the
     * bounds of either BitMatrix.
	 */
	public void andRegion(BitMatrix source,
			int srcCol, int srcRow, int width, int height,
			int destCol, int destRow) {
		RegionOp op = new RegionOp() {

			public int combine(int a, int b) {
				return a & b;
			}

			public void combineRun(int[] dst, int[] src, int dstStart, int srcStart, int srcEnd) {
	    		for (int i = dstStart, j = srcStart; j < srcEnd; i++, j++) {
	    			dst[i] &= src[j];
	    		}
			}

			public void combineShifted(int[] dstRow, int[] sourceRow,
					int dstStart, int dstPastEnd,
					int shiftRight, int srcRightWord,
					int shiftLeft, int srcLeftWord) {
			    // Each destination word joins the right-shifted source word j with the
			    // left-shifted next word k.
			    for (int i = dstStart, j = srcRightWord, k = srcLeftWord;
			    		i < dstPastEnd; i++, j++, k++) {
			    	dstRow[i] &= ((sourceRow[j] >>> shiftRight) |
			    			(sourceRow[k] << shiftLeft));
			    }
			}
		};
    	shiftedOp(source, srcCol, srcRow, width, height,
    			destCol, destRow, op);
    }

	/**
	 * ANDs this matrix in place with the input.
	 */
	public void andWith(BitMatrix fromBitMatrix) {
		// w counts rows and h counts words per row; fromBitMatrix needs at least as many of each.
		// Whole words are combined, so padding bits take part.
		int w = height;
		int h = wordsPerRow;
		int[][] myBits = bits;
		int[][] srcBits = fromBitMatrix.bits;

		for (int y = 0; y < w; y++) {
			for (int x = 0; x < h; x++) {
				myBits[y][x] = (myBits[y][x] & srcBits[y][x]);
			}
		}
	}
	
	/**
	 * AND-NOTs (subtracts) the (srcCol, srcRow) region from the (destCol, destRow)
	 * region.
	 * The source and destination regions must not extend beyond the
	 * bounds of either BitMatrix.
	 */
	public void andNotRegion(BitMatrix source,
			int srcCol, int srcRow, int width, int height,
			int destCol, int destRow) {
		RegionOp op = new RegionOp() {

			public int combine(int a, int b) {
				return a & ~b;
			}

			public void combineRun(int[] dst, int[] src, int dstStart, int srcStart, int srcEnd) {
	    		for (int i = dstStart, j = srcStart; j < srcEnd; i++, j++) {
	    			dst[i] &= ~src[j];
	    		}
			}

			public void combineShifted(int[] dstRow, int[] sourceRow,
					int dstStart, int dstPastEnd,
					int shiftRight, int srcRightWord,
					int shiftLeft, int srcLeftWord) {
			    for (int i = dstStart, j = srcRightWord, k = srcLeftWord;
			    		i < dstPastEnd; i++, j++, k++) {
			    	dstRow[i] &= ~((sourceRow[j] >>> shiftRight) |
			    			(sourceRow[k] << shiftLeft));
			    }
			}
		};
    	shiftedOp(source, srcCol, srcRow, width, height,
    			destCol, destRow, op);
    }


	/**
	 * AND-NOTs (subtracts) the input from this matrix in place.
	 */
	public void andNotWith(BitMatrix fromBitMatrix) {
		int w = height;
		int h = wordsPerRow;
		int[][] myBits = bits;
		int[][] srcBits = fromBitMatrix.bits;

		for (int y = 0; y < w; y++) {
			for (int x = 0; x < h; x++) {
				myBits[y][x] = (myBits[y][x] & ~srcBits[y][x]);
			}
		}
	}
	
	public void orRegion(BitMatrix source,
			int srcCol, int srcRow, int width, int height,
			int destCol, int destRow) {
		RegionOp op = new RegionOp() {

			public int combine(int a, int b) {
				return a | b;
			}

			public void combineRun(int[] dst, int[] src, int dstStart, int srcStart, int srcEnd) {
	    		for (int i = dstStart, j = srcStart; j < srcEnd; i++, j++) {
	    			dst[i] |= src[j];
	    		}
			}

			public void combineShifted(int[] dstRow, int[] sourceRow,
					int dstStart, int dstPastEnd,
					int shiftRight, int srcRightWord,
					int shiftLeft, int srcLeftWord) {
			    for (int i = dstStart, j = srcRightWord, k = srcLeftWord;
			    		i < dstPastEnd; i++, j++, k++) {
			    	dstRow[i] |= ((sourceRow[j] >>> shiftRight) |
			    			(sourceRow[k] << shiftLeft));
			    }
			}
		};
    	shiftedOp(source, srcCol, srcRow, width, height,
    			destCol, destRow, op);
    }
	

	/**
	 * ORs this matrix in place with the input.
	 */
	public void orWith(BitMatrix fromBitMatrix) {
		int w = height;
		int h = wordsPerRow;
		int[][] myBits = bits;
		int[][] srcBits = fromBitMatrix.bits;

		for (int y = 0; y < w; y++) {
			for (int x = 0; x < h; x++) {
				myBits[y][x] = (myBits[y][x] | srcBits[y][x]);
			}
		}
	}

	/**
	 * Returns the highest set column at or below col in the row, or -1. Zero words are skipped
	 * whole, and col must fall inside the row's words.
	 */
	public int previousSetBit(int row, int col) {
		int wi = col >>> 5;
		int flag = 1 << (col & 0x1f);
		while (true) {
			int a = bits[row][wi];
			while (a == 0) {
				col = (wi << 5) - 1;
				if (col < 0)
					return -1;
				a = bits[row][--wi];
				flag = 1 << (col & 0x1f);
			}
			// Walks downward from the current flag; col tracks the bit and returns -1 once it
			// passes column 0.
			for (; flag != 0; flag >>>= 1) {
				if ((a & flag) != 0)
					return col;
				if (--col < 0)
					return -1;
			}
			if ((flag & a) != 0)
				return col;
			// After the scan, col is the last column of the previous word, so the flag restarts at
			// bit 31.
			flag = 1 << (col & 0x1f);
			wi--;
		}
	}

	/**
	 * Returns the lowest set column at or after col, or -1. Columns at or past width, including
	 * padding bits, are never returned, and col must not be negative.
	 */
	public int nextSetBit(int row, int col) {
		if (col >= width)
			return -1;
		int wi = col >>> 5;
		int flag = 1 << (col & 0x1f);
		while (true) {
			int a = bits[row][wi];
			while (a == 0) {
				wi++;
				col = wi << 5;
				if (col >= width)
					return -1;
				a = bits[row][wi];
				flag = 1;
			}
			for (; flag != 0; flag <<= 1) {
				if ((a & flag) != 0)
					return col;
				col++;
				if (col == width)
					return -1;
			}
			wi++;
			flag = 1;
		}
	}
	
	/**
     * Copies the (srcCol, srcRow) region of source onto the
     * (destCol, destRow) region of this matrix.
     * The source region must not extend beyond the bounds of the
     * source BitMatrix, and the destination region must not extend beyond
     * the bounds of the destination BitMatrix.
	 */
	public void copyRegion(BitMatrix source,
			int srcCol, int srcRow, int width, int height,
			int destCol, int destRow) {
		RegionOp op = new RegionOp() {

			public int combine(int a, int b) {
				return b;
			}

			public void combineRun(int[] dst, int[] src, int dstStart, int srcStart, int srcEnd) {
	    		// clears bit 0 of the first word and bit 31 of the last word;
	    		// the words in between are copied unchanged
	    		dst[dstStart] = src[srcStart] & 0xfffffffe;
	    		int i = dstStart + 1;
	    		for (int j = srcStart + 1; j < srcEnd - 1; j++) {
	    			dst[i++] = src[j];
	    		}
	    		dst[i] = src[srcEnd - 1] & 0x7fffffff;
			}

			public void combineShifted(int[] dstRow, int[] sourceRow,
					int dstStart, int dstPastEnd,
					int shiftRight, int srcRightWord,
					int shiftLeft, int srcLeftWord) {
			    for (int i = dstStart, j = srcRightWord, k = srcLeftWord;
			    		i < dstPastEnd; i++, j++, k++) {
			    	dstRow[i] = ((sourceRow[j] >>> shiftRight) |
			    					sourceRow[k] << shiftLeft);
			    }
			}
		};
    	shiftedOp(source, srcCol, srcRow, width, height,
    			destCol, destRow, op);
	}
	
	/**
	 * This matrix is at scaled resolution. Each set cell fills its rectangle of source pixels,
	 * xs[col]..xs[col+1] by ys[row]..ys[row+1], in a matrix of source size.
	 */
	public BitMatrix scaledCopy(ScaledGrid scaledGrid) {
		BitMatrix copy = new BitMatrix(scaledGrid.sourceSize.width,
				scaledGrid.sourceSize.height);
		int[] xs = scaledGrid.scaledCells.map.xs;
		int[] ys = scaledGrid.scaledCells.map.ys;
		for (int row = 0; row < scaledGrid.scaledSize.height; row++) {
			for (int col = 0; col < scaledGrid.scaledSize.width; col++) {
				if (bitAt(bits, col, row)) {
					copy.fillRange(xs[col], ys[row], xs[col + 1], ys[row + 1]);
				}
			}
		}
		return copy;
	}
	
	/**
	 * Sets the half-open rectangle [x1, x2) by [y1, y2); an empty range does nothing. x1 3 and x2
	 * 40 give mask 0xfffffff8 on word 0 and 0xff on word 1.
	 */
	private void fillRange(int x1, int y1, int x2, int y2) {
		if (x2 <= x1)
			return;
		int startWordIndex = x1 >>> 5;
		int endWordIndex = (x2 - 1) >>> 5;
		int startWordBitIndex = x1 & 31;
		// When x2 is a multiple of 32 this is 32, and the end word is filled completely.
		int endWordBitIndexPlusOne = 32 - (x2 & 31);
		for (int xIndex = startWordIndex; xIndex <= endWordIndex; xIndex++) {
			int mask = 0xffffffff;
			if (xIndex == startWordIndex && startWordBitIndex != 0)
				mask <<= startWordBitIndex;
			if (xIndex == endWordIndex && endWordBitIndexPlusOne != 32)
				mask = (mask << endWordBitIndexPlusOne) >>> endWordBitIndexPlusOne;
			for (int yIndex = y1; yIndex < y2; yIndex++)
				bits[yIndex][xIndex] |= mask;
		}
	}

}
