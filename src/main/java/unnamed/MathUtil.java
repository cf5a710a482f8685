/*
 * Computes integer square roots without floating point. sqrt shifts the input so that a table
 * index falls between 64 and 255, reads a scaled root from sqrtTable and shifts it back. For large
 * inputs it then runs one or two Newton iterations, and sqrtNewtonStep settles on the nearest
 * integer. abs is a sign flip that Projectile uses on flight times.
 */
package unnamed;

public class MathUtil {
    /**
     * Entry i holds about 16 times the square root of i, rounded: entry 16 is 64, entry 64 is 128
     * and entry 255 is 255. Entry 0 keeps the array default of 0, so sqrt(0) starts from a guess
     * of 0. sqrt reads indexes below 64 only when the input itself is below 256.
     */
    static final int[] sqrtTable=new int[256];

    static {
        sqrtTable[1] = 16;
        sqrtTable[2] = 22;
        sqrtTable[3] = 27;
        sqrtTable[4] = 32;
        sqrtTable[5] = 35;
        sqrtTable[6] = 39;
        sqrtTable[7] = 42;
        sqrtTable[8] = 45;
        sqrtTable[9] = 48;
        sqrtTable[10] = 50;
        sqrtTable[11] = 53;
        sqrtTable[12] = 55;
        sqrtTable[13] = 57;
        sqrtTable[14] = 59;
        sqrtTable[15] = 61;
        sqrtTable[16] = 64;
        sqrtTable[17] = 65;
        sqrtTable[18] = 67;
        sqrtTable[19] = 69;
        sqrtTable[20] = 71;
        sqrtTable[21] = 73;
        sqrtTable[22] = 75;
        sqrtTable[23] = 76;
        sqrtTable[24] = 78;
        sqrtTable[25] = 80;
        sqrtTable[26] = 81;
        sqrtTable[27] = 83;
        sqrtTable[28] = 84;
        sqrtTable[29] = 86;
        sqrtTable[30] = 87;
        sqrtTable[31] = 89;
        sqrtTable[32] = 90;
        sqrtTable[33] = 91;
        sqrtTable[34] = 93;
        sqrtTable[35] = 94;
        sqrtTable[36] = 96;
        sqrtTable[37] = 97;
        sqrtTable[38] = 98;
        sqrtTable[39] = 99;
        sqrtTable[40] = 101;
        sqrtTable[41] = 102;
        sqrtTable[42] = 103;
        sqrtTable[43] = 104;
        sqrtTable[44] = 106;
        sqrtTable[45] = 107;
        sqrtTable[46] = 108;
        sqrtTable[47] = 109;
        sqrtTable[48] = 110;
        sqrtTable[49] = 112;
        sqrtTable[50] = 113;
        sqrtTable[51] = 114;
        sqrtTable[52] = 115;
        sqrtTable[53] = 116;
        sqrtTable[54] = 117;
        sqrtTable[55] = 118;
        sqrtTable[56] = 119;
        sqrtTable[57] = 120;
        sqrtTable[58] = 121;
        sqrtTable[59] = 122;
        sqrtTable[60] = 123;
        sqrtTable[61] = 124;
        sqrtTable[62] = 125;
        sqrtTable[63] = 126;
        sqrtTable[64] = 128;
        sqrtTable[65] = 128;
        sqrtTable[66] = 129;
        sqrtTable[67] = 130;
        sqrtTable[68] = 131;
        sqrtTable[69] = 132;
        sqrtTable[70] = 133;
        sqrtTable[71] = 134;
        sqrtTable[72] = 135;
        sqrtTable[73] = 136;
        sqrtTable[74] = 137;
        sqrtTable[75] = 138;
        sqrtTable[76] = 139;
        sqrtTable[77] = 140;
        sqrtTable[78] = 141;
        sqrtTable[79] = 142;
        sqrtTable[80] = 143;
        sqrtTable[81] = 144;
        sqrtTable[82] = 144;
        sqrtTable[83] = 145;
        sqrtTable[84] = 146;
        sqrtTable[85] = 147;
        sqrtTable[86] = 148;
        sqrtTable[87] = 149;
        sqrtTable[88] = 150;
        sqrtTable[89] = 150;
        sqrtTable[90] = 151;
        sqrtTable[91] = 152;
        sqrtTable[92] = 153;
        sqrtTable[93] = 154;
        sqrtTable[94] = 155;
        sqrtTable[95] = 155;
        sqrtTable[96] = 156;
        sqrtTable[97] = 157;
        sqrtTable[98] = 158;
        sqrtTable[99] = 159;
        sqrtTable[100] = 160;
        sqrtTable[101] = 160;
        sqrtTable[102] = 161;
        sqrtTable[103] = 162;
        sqrtTable[104] = 163;
        sqrtTable[105] = 163;
        sqrtTable[106] = 164;
        sqrtTable[107] = 165;
        sqrtTable[108] = 166;
        sqrtTable[109] = 167;
        sqrtTable[110] = 167;
        sqrtTable[111] = 168;
        sqrtTable[112] = 169;
        sqrtTable[113] = 170;
        sqrtTable[114] = 170;
        sqrtTable[115] = 171;
        sqrtTable[116] = 172;
        sqrtTable[117] = 173;
        sqrtTable[118] = 173;
        sqrtTable[119] = 174;
        sqrtTable[120] = 175;
        sqrtTable[121] = 176;
        sqrtTable[122] = 176;
        sqrtTable[123] = 177;
        sqrtTable[124] = 178;
        sqrtTable[125] = 178;
        sqrtTable[126] = 179;
        sqrtTable[127] = 180;
        sqrtTable[128] = 181;
        sqrtTable[129] = 181;
        sqrtTable[130] = 182;
        sqrtTable[131] = 183;
        sqrtTable[132] = 183;
        sqrtTable[133] = 184;
        sqrtTable[134] = 185;
        sqrtTable[135] = 185;
        sqrtTable[136] = 186;
        sqrtTable[137] = 187;
        sqrtTable[138] = 187;
        sqrtTable[139] = 188;
        sqrtTable[140] = 189;
        sqrtTable[141] = 189;
        sqrtTable[142] = 190;
        sqrtTable[143] = 191;
        sqrtTable[144] = 192;
        sqrtTable[145] = 192;
        sqrtTable[146] = 193;
        sqrtTable[147] = 193;
        sqrtTable[148] = 194;
        sqrtTable[149] = 195;
        sqrtTable[150] = 195;
        sqrtTable[151] = 196;
        sqrtTable[152] = 197;
        sqrtTable[153] = 197;
        sqrtTable[154] = 198;
        sqrtTable[155] = 199;
        sqrtTable[156] = 199;
        sqrtTable[157] = 200;
        sqrtTable[158] = 201;
        sqrtTable[159] = 201;
        sqrtTable[160] = 202;
        sqrtTable[161] = 203;
        sqrtTable[162] = 203;
        sqrtTable[163] = 204;
        sqrtTable[164] = 204;
        sqrtTable[165] = 205;
        sqrtTable[166] = 206;
        sqrtTable[167] = 206;
        sqrtTable[168] = 207;
        sqrtTable[169] = 208;
        sqrtTable[170] = 208;
        sqrtTable[171] = 209;
        sqrtTable[172] = 209;
        sqrtTable[173] = 210;
        sqrtTable[174] = 211;
        sqrtTable[175] = 211;
        sqrtTable[176] = 212;
        sqrtTable[177] = 212;
        sqrtTable[178] = 213;
        sqrtTable[179] = 214;
        sqrtTable[180] = 214;
        sqrtTable[181] = 215;
        sqrtTable[182] = 215;
        sqrtTable[183] = 216;
        sqrtTable[184] = 217;
        sqrtTable[185] = 217;
        sqrtTable[186] = 218;
        sqrtTable[187] = 218;
        sqrtTable[188] = 219;
        sqrtTable[189] = 219;
        sqrtTable[190] = 220;
        sqrtTable[191] = 221;
        sqrtTable[192] = 221;
        sqrtTable[193] = 222;
        sqrtTable[194] = 222;
        sqrtTable[195] = 223;
        sqrtTable[196] = 224;
        sqrtTable[197] = 224;
        sqrtTable[198] = 225;
        sqrtTable[199] = 225;
        sqrtTable[200] = 226;
        sqrtTable[201] = 226;
        sqrtTable[202] = 227;
        sqrtTable[203] = 227;
        sqrtTable[204] = 228;
        sqrtTable[205] = 229;
        sqrtTable[206] = 229;
        sqrtTable[207] = 230;
        sqrtTable[208] = 230;
        sqrtTable[209] = 231;
        sqrtTable[210] = 231;
        sqrtTable[211] = 232;
        sqrtTable[212] = 232;
        sqrtTable[213] = 233;
        sqrtTable[214] = 234;
        sqrtTable[215] = 234;
        sqrtTable[216] = 235;
        sqrtTable[217] = 235;
        sqrtTable[218] = 236;
        sqrtTable[219] = 236;
        sqrtTable[220] = 237;
        sqrtTable[221] = 237;
        sqrtTable[222] = 238;
        sqrtTable[223] = 238;
        sqrtTable[224] = 239;
        sqrtTable[225] = 240;
        sqrtTable[226] = 240;
        sqrtTable[227] = 241;
        sqrtTable[228] = 241;
        sqrtTable[229] = 242;
        sqrtTable[230] = 242;
        sqrtTable[231] = 243;
        sqrtTable[232] = 243;
        sqrtTable[233] = 244;
        sqrtTable[234] = 244;
        sqrtTable[235] = 245;
        sqrtTable[236] = 245;
        sqrtTable[237] = 246;
        sqrtTable[238] = 246;
        sqrtTable[239] = 247;
        sqrtTable[240] = 247;
        sqrtTable[241] = 248;
        sqrtTable[242] = 248;
        sqrtTable[243] = 249;
        sqrtTable[244] = 249;
        sqrtTable[245] = 250;
        sqrtTable[246] = 250;
        sqrtTable[247] = 251;
        sqrtTable[248] = 251;
        sqrtTable[249] = 252;
        sqrtTable[250] = 252;
        sqrtTable[251] = 253;
        sqrtTable[252] = 253;
        sqrtTable[253] = 254;
        sqrtTable[254] = 254;
        sqrtTable[255] = 255;
    }

    // Picks whichever of guess - 1, guess and guess + 1 has its square closest to value.
    private static int sqrtNewtonStep(final int value, final int guess) {
        // Each candidate's error is measured against value. For guess it is |guess² − value|, and
        // for guess − 1 it is |(guess − 1)² − value|, expanded as value − guess² + 2·guess − 1.
        // For guess + 1 it is (guess + 1)² − value. guess wins a tie with either neighbour, and
        // guess − 1 wins a tie with guess + 1. The result is therefore the rounded root, not the
        // floor: value 15 with guess 4 gives errors 1, 6 and 10 and returns 4.
        final int square = guess * guess;
        int errorAtGuess = square - value;
        if (errorAtGuess < 0) {
            errorAtGuess = -errorAtGuess;
        }
        final int twiceGuess = guess << 1;
        int errorBelow = value - square + twiceGuess - 1;
        if (errorBelow < 0) {
            errorBelow = -errorBelow;
        }
        // This third error keeps its sign. When (guess + 1)² is still below value it is negative,
        // so guess + 1 wins each comparison it takes part in.
        int result = square + twiceGuess + 1 - value;
        if (errorAtGuess > errorBelow) {
            if (errorBelow > result) {
                return guess + 1;
            }
            result = guess - 1;
        } else if (errorAtGuess > result) {
            result = guess + 1;
        } else {
            result = guess;
        }
        return result;
    }

    /**
     * Zero and negative inputs take the negation branch. Integer.MIN_VALUE negates to itself under
     * int overflow, so it comes back negative.
     */
    public static int abs(final int value) {
        int result;
        if (value > 0) {
            result = value;
        } else {
            result = -value;
        }
        return result;
    }

    // Integer square root: a table estimate refined by Newton steps.
    static int sqrt(final int value) {
        // Each branch shifts value right by an even amount 2k that leaves an index of 64 to 255,
        // or uses value directly when it is below 256. The table entry is then rescaled by k − 4
        // bits, because the table already carries a factor of 16; for value ≥ 2^30 that is index
        // value >> 24 and a left shift by 8. Since the index is at least 64, every estimate used
        // as a divisor below is at least 128 and never zero.
        int result;
        if (value >= 65536) {
            if (value >= 16777216) {
                int estimate;
                if (value >= 268435456) {
                    if (value >= 1073741824) {
                        estimate = MathUtil.sqrtTable[value >> 24] << 8;
                    } else {
                        estimate = MathUtil.sqrtTable[value >> 22] << 7;
                    }
                } else if (value >= 67108864) {
                    estimate = MathUtil.sqrtTable[value >> 20] << 6;
                } else {
                    estimate = MathUtil.sqrtTable[value >> 18] << 5;
                }
                // The left shift multiplies any rounding in the table entry, so two Newton
                // averages of estimate and value / estimate are taken before the final step. Shift
                // binds looser than addition, so each line halves the whole sum.
                final int next = estimate + 1;
                final int refined = value / estimate + next >> 1;
                result = sqrtNewtonStep(value, value / refined + (refined + 1) >> 1);
            } else {
                int estimate;
                if (value >= 1048576) {
                    if (value >= 4194304) {
                        estimate = MathUtil.sqrtTable[value >> 16] << 4;
                    } else {
                        estimate = MathUtil.sqrtTable[value >> 14] << 3;
                    }
                } else if (value >= 262144) {
                    estimate = MathUtil.sqrtTable[value >> 12] << 2;
                } else {
                    estimate = MathUtil.sqrtTable[value >> 10] << 1;
                }
                final int next = estimate + 1;
                // For value 1,000,000 the index is 244 and the entry 249, giving estimate 996.
                // Then (997 + 1004) >> 1 = 1000, and sqrtNewtonStep(1000000, 1000) keeps 1000.
                result = sqrtNewtonStep(value, (next + value / estimate >> 1));
            }
        } else if (value >= 256) {
            if (value >= 4096) {
                if (value >= 16384) {
                    result = MathUtil.sqrtTable[value >> 8] + 1;
                } else {
                    result = 1 + (MathUtil.sqrtTable[value >> 6] >> 1);
                }
            } else if (value >= 1024) {
                result = 1 + (MathUtil.sqrtTable[value >> 4] >> 2);
            } else {
                // For value 400 the index is 100 and the entry 160. 160 >> 3 = 20, plus 1 gives
                // 21, and sqrtNewtonStep then returns 20 because 20² equals 400.
                result = 1 + (MathUtil.sqrtTable[value >> 2] >> 3);
            }
            // Only one correction step is taken in this range, so the result moves at most one
            // away from the table estimate.
            result = sqrtNewtonStep(value, result);
        } else {
            // A negative input is always below 256 and lands in this branch, so this one check
            // runs before the table could be indexed with a negative value.
            if (value < 0) {
                throw new ArithmeticException("Bad Input");
            }
            // Value 0 reads entry 0, and sqrtNewtonStep(0, 0) returns 0. Value 200 reads 226 >> 4
            // = 14, and the step keeps 14 because 196 is nearer 200 than 225.
            result = sqrtNewtonStep(value, MathUtil.sqrtTable[value] >> 4);
        }
        return result;
    }
}
