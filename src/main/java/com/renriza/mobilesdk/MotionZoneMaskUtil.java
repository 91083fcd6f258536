package com.renriza.mobilesdk;

import com.sysalor.cxs.util.ByteUtils;

import java.lang.reflect.Array;

/**
 * Utility class to encode/decode Motion Zone Mask to/from Base64 string.
 * The bitmap is packed row by row, LSB to MSB by increasing byte address,
 * i.e. cell i goes to bit (i % 8) of byte (i / 8).
 */
public class MotionZoneMaskUtil {

    /**
     * Default constructor
     */
    public MotionZoneMaskUtil() {
    	
    }

    /**
     * Converts one grid size to another grid size (i.e., 9x16 to 18x32 or 18x32 to 9x16).
     * When cells are combined, a target cell is set if any of its source cells is set.
     * 
     * Pass-in:
     *    arg0: input    : Original grid in byte[][]
     *    arg1: src_rows : row number of initial grid
     *    arg2: src_cols : column number of initial grid
     *    arg3: tgt_rows : row of target grid
     *    arg4: tgt_cols : column of target grid
     * Pass-out:
     *    retVal: Target grid in byte[][], null if any size is not positive
     * 
     * @param input
     * @param src_rows
     * @param src_cols
     * @param tgt_rows
     * @param tgt_cols
     * @return
     */
    static byte[][] convertGrid(byte[][] input, int src_rows, int src_cols, int tgt_rows, int tgt_cols) {
        // Any non-positive size returns null before a target buffer is allocated.
        if (src_rows <= 0 || src_cols <= 0 || tgt_rows <= 0 || tgt_cols <= 0) {
            return null;
        }
        
        ///--- target buffer
        byte ret[][] = new byte[tgt_rows][tgt_cols];
        
        ///--- convert from small to big (rows)
        if (src_rows < tgt_rows) {
            int src_r = 0;
            int tgt_r = 0;
            int tgt_r_old = 0;
            int tgt_c;
            int src_c;
            // Each source row spans r_ratio target rows. For 9 to 18 the ratio is 2.0, so source
            // row k fills target rows 2k and 2k+1.
            float r_ratio = (float) tgt_rows / (float) src_rows;
            float c_ratio = 0;
            float r = 0;
            float c = 0;

            ///--- target has more columns as well
            if (src_cols < tgt_cols) {
                c_ratio = (float) tgt_cols / (float) src_cols;

                ///--- loop over source rows
                for (src_r = 0; src_r < src_rows; src_r++) {
                    ///--- jump to next "tgt_r"
                    r += r_ratio; // sum up to the jump
                    // The running sum is rounded, not each step. This spreads fractional ratios
                    // evenly: for 3 to 5 rows (ratio about 1.667) the band ends are 2, 3 and 5.
                    tgt_r = Math.round(r);

                    tgt_c = 0;
                    // Column bands restart at 0 for every source row, while tgt_r_old carries over
                    // between rows.
                    int tgt_c_old = 0;
                    src_c = 0;
                    c = 0;

                    ///--- loop over source columns
                    for (; src_c < src_cols; src_c++) {
                        ///--- jump to next "tgt_c"
                        c += c_ratio;
                        tgt_c = Math.round(c);

                        ///--- distribute source cell value in target region
                        byte val = (src_r < input.length && src_c < input[src_r].length) ? input[src_r][src_c] : 0;
                        // Cells outside a short or ragged input row read as 0.
                        for (int row = tgt_r_old; row < tgt_r; ++row) {
                            for (int col = tgt_c_old; col < tgt_c; ++col) {

                                // When both sizes grow, the source byte is copied as it is, not
                                // reduced to 0 or 1.
                                ret[row][col] = val;
                            }
                        }

                        tgt_c_old = tgt_c;
                    }
                    
                    tgt_r_old = tgt_r;
                }
                
            } else {
                ///--- target has fewer or equal columns, so source columns are combined
                c_ratio = (float) src_cols / (float) tgt_cols;
                
                int src_c_old = 0;
                int has_motion = 0;

                ///--- loop over source rows
                for (src_r = 0; src_r < src_rows; src_r++) {
                    ///--- jump to next "tgt_r"
                    r += r_ratio; // sum up to the jump
                    tgt_r = Math.round(r);

                    tgt_c = 0;
                    src_c = 0;
                    // Source column bands restart at 0 on every source row.
                    src_c_old = 0;
                    c = 0;

                    ///--- loop over target columns to find if the region has motion
                    for (; tgt_c < tgt_cols; ++tgt_c) {
                        ///--- jump to next "src_c"
                        c += c_ratio;
                        src_c = Math.round(c);

                        ///--- check if region has motion
                        has_motion = 0;
                        // A target cell becomes 1 if any source cell in its band is positive. Zero
                        // and negative bytes count as no motion.
                        for (int col = src_c_old; col < src_c; ++col) {

                            if (src_r < input.length && col < input[src_r].length) {
                                if (input[src_r][col] > 0) {

                                    has_motion = 1;
                                }
                            }
                        }

                        ///--- distribute source cell value in target region
                        for (int row = tgt_r_old; row < tgt_r; ++row) {

                            // The merged value is written to every target row of the current row
                            // band.
                            ret[row][tgt_c] = (byte) has_motion;
                        }

                        src_c_old = src_c;
                    }
                    
                    tgt_r_old = tgt_r;
                }
            }
        } else {
            ///--- target has fewer or equal rows, so source rows are combined
            int src_r_old = 0;
            int has_motion = 0;
            int tgt_r = 0;
            int tgt_c;
            int src_r = 0;
            int src_c;
            // Each target row merges r_ratio source rows. For 18 to 9 the ratio is 2.0, so target
            // row k ORs source rows 2k and 2k+1.
            float r_ratio = (float) src_rows / (float) tgt_rows;
            float c_ratio = 0;
            float r = 0;
            float c = 0;

            ///--- target has more columns
            if (src_cols < tgt_cols) {
                c_ratio = (float) tgt_cols / (float) src_cols;

                ///--- loop over target rows
                for (tgt_r = 0; tgt_r < tgt_rows; ++tgt_r) {
                    ///--- jump to next src_r
                    r += r_ratio;
                    src_r = Math.round(r);
                    
                    tgt_c = 0;
                    int tgt_c_old = 0;
                    src_c = 0;
                    c = 0;

                    ///--- loop over source columns
                    for (; src_c < src_cols; ++src_c) {
                        ///--- jump to next tgt_c
                        c += c_ratio;
                        tgt_c = Math.round(c);

                        ///--- check if source column region has motions
                        has_motion = 0;
                        for (int row = src_r_old; row < src_r; ++row) {

                            if (row < input.length && src_c < input[row].length) {
                                if (input[row][src_c] > 0) {
                                    has_motion = 1;
                                }
                            }
                        }

                        ///--- distribute value to target region
                        for (int col = tgt_c_old; col < tgt_c; ++col) {

                            ret[tgt_r][col] = (byte) has_motion;
                        }

                        tgt_c_old = tgt_c;
                    }

                    // The source row band carries over between target rows, so every source row is
                    // read exactly once.
                    src_r_old = src_r;
                }

            } else {
                ///--- convert big grid to smaller grid (tgt <= src)
                ///--- both source row and column has to combine into target

                c_ratio = (float) src_cols / (float) tgt_cols;
                
                ///--- loop over target rows
                for (tgt_r = 0; tgt_r < tgt_rows; ++tgt_r) {
                    ///--- advance to next src_r
                    r += r_ratio;
                    src_r = Math.round(r);

                    tgt_c = 0;
                    src_c = 0;
                    int src_c_old = 0;
                    c = 0;

                    ///--- loop over target column
                    for (; tgt_c < tgt_cols; ++tgt_c) {
                        ///--- advance to the next src_c
                        c += c_ratio;
                        src_c = Math.round(c);

                        ///--- check if source region has motions
                        has_motion = 0;
                        // Both the row band and the column band are ORed into one target cell.
                        for (int row = src_r_old; row < src_r; ++row) {
                            for (int col = src_c_old; col < src_c; ++col) {

                                if (row < input.length && col < input[row].length) {
                                    if (input[row][col] > 0) {

                                        has_motion = 1;
                                    }
                                }
                            }
                        }

                        ///--- distribute value to target region
                        ret[tgt_r][tgt_c] = (byte) has_motion;
                        src_c_old = src_c;
                    }

                    src_r_old = src_r;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Decode 2D matrix bitmap from Base64
     * 
     * @param bmp 
     * @param rows
     * @param cols 
     * @return null if rows or cols is not positive
     */
    public static byte[][] decode(String bmp, int rows, int cols) {
    	if (rows <= 0 || cols <= 0) {
    		return null;
    	}
    	
    	// Bits are filled only as far as the decoded bytes reach. Cells past that stay 0, and bits
    	// past rows*cols are dropped.
    	byte[] bytes = ByteUtils.decodeBase64(bmp);
    	
    	// One bit per cell. A 9x16 grid needs 144 bits, which is 18 bytes.
    	int areaSize = rows * cols;
    	byte[] linear = new byte[areaSize];
    	
    	for (int i = 0; i < bytes.length; ++i) {
            for (int j = 0; j < 8; ++j) {
                int index = i * 8 + j;
                
                if (index >= areaSize) {
                    break;
                }
                
                // Bit j of byte i becomes cell i*8+j. For example, a first byte of 0x05 sets cells
                // 0 and 2.
                linear[index] = (byte) ((bytes[i] >> j) & 0x1);
            }
    	}
    	
        byte[][] output = new byte[rows][cols];
        
		for (int r = 0; r < rows; ++r) {
			for (int c = 0; c < cols; ++c) {
				// The cells are row-major, matching the order encode writes.
				int index = r * cols + c;
				output[r][c] = linear[index];
			}
		}

		return output;
    }
    
    /**
     * Encode 2D matrix bitmap to Base64
     * 
     * @param motionMatrix 
     * @param rows
     * @param cols 
     * @return null if error
     */
    public static String encode(byte[][] motionMatrix, int rows, int cols) {
        if (rows <= 0 || cols <= 0) {
            return null;
        }
        
        // Cells missing from a short or ragged matrix stay 0 in this linear copy.
        int areaSize = rows * cols;
        byte[] linear = new byte[areaSize];
        
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                int index = i * cols + j;
                if (i >= motionMatrix.length || j >= motionMatrix[i].length) {
                    continue;
                }
                // Cells are expected to hold 0 or 1, because the byte is shifted into the packed
                // bitmap without masking.
                linear[index] = (byte) motionMatrix[i][j];
            }
        }
        
        // convert to 8 bits matrix
        byte[] out_bmp = new byte[(areaSize - 1)/ 8 + 1];
        // The output holds (areaSize - 1) / 8 + 1 bytes, which rounds up: 144 cells need 18 bytes
        // and 145 need 19.
        for (int i = 0; i < areaSize; ++i) {
            int index = i / 8;
            // i - index * 8 equals i % 8, so the cell goes to bit (i % 8) of byte (i / 8).
            out_bmp[index] |= linear[i] << (i - index * 8);
        }
        String out_str = ByteUtils.encodeBase64(out_bmp);
        return out_str;
    }
    

   /**
    * Safe wrapper for convertGrid
    * 
    * @param mm
    * @param newRows
    * @param newCols
    * @return
    */
   public static byte[][] safeConvertGrid(byte[][] mm, int newRows, int newCols) {
        // An empty outer array returns null before mm[0] is read.
        int rows = mm.length;
        if (rows <= 0) {
            return null;
        }
        int cols = mm[0].length;
        if (cols <= 0) {
            return null;
        }

        // check that all rows have the same length
        for (byte[] line : mm) {

            // Ragged input is rejected, so convertGrid sees one column count for every row.
            if (line.length != cols) {
                return null;
            }
        }

        // down sample
        if (rows >= newRows && cols >= newCols && rows % newRows == 0 && cols % newCols == 0) {

            // Only exact integer factors are accepted, for example 18x32 to 9x16. Equal sizes also
            // take this path, and any positive cell comes back as 1.
            byte[][] ret = convertGrid(mm, rows, cols, newRows, newCols);

            return ret;
        }

       // up sample
       if (newRows >= rows && newCols >= cols && newRows % rows == 0 && newCols % cols == 0) {

           // Only exact integer multiples reach this point, for example 9x16 to 18x32.
           byte[][] ret = convertGrid(mm, rows, cols, newRows, newCols);

           return ret;
       }

       // unsupported conversion
       return null;
	}

}
