/*
 * Holds only data: public static final int constants whose values run from 0 to 64, and int arrays
 * whose entries fall in two numeric bands, one near 16.8 million and one near 2.13 billion. There
 * are no methods and no instance state, so there is no call order to respect; other code reads the
 * fields directly. The int constants are compile-time constants that javac copies into every class
 * that reads them. The arrays are built once, when the class is initialized, and every reader
 * shares the same array object. Within each array the entries are strictly ascending, so no array
 * holds a duplicate, and smaller-band entries always come before larger-band ones.
 */
package com.google.android.material;

/**
 * Every member is static, so an instance of this class carries nothing; all reads go through the
 * class name, for example l.a or l.A0.
 */
public final class l {
    /**
     * These int fields are compile-time constants, so javac copies each value into the code that
     * reads it. Editing a value here changes nothing for classes already compiled against the old
     * value until they are rebuilt. The fields are ordered by name, not by value, and values
     * repeat under many names, so a value such as 0 does not by itself tell which field it came
     * from.
     */
    public static final int A0 = 16;
    public static final int A3 = 5;
    public static final int A4 = 3;
    public static final int A5 = 9;
    public static final int A7 = 35;
    public static final int B0 = 17;
    public static final int B2 = 0;
    public static final int B3 = 6;
    public static final int B4 = 4;
    public static final int B5 = 10;
    public static final int B6 = 0;
    public static final int B7 = 36;
    public static final int C0 = 18;
    public static final int C3 = 10;
    public static final int C4 = 5;
    public static final int C6 = 1;
    public static final int C7 = 37;
    /**
     * D, D1 and D2 all hold 0, while D0, declared between them, holds 19. The letters and digits
     * in these names follow no numeric rule that would let a value be worked out from a name.
     */
    public static final int D = 0;
    public static final int D0 = 19;
    public static final int D1 = 0;
    public static final int D2 = 0;
    public static final int D3 = 11;
    public static final int D4 = 6;
    public static final int D6 = 2;
    public static final int D7 = 38;
    public static final int E = 1;
    public static final int E0 = 20;
    public static final int E1 = 1;
    public static final int E2 = 1;
    public static final int E4 = 7;
    public static final int E6 = 3;
    public static final int E7 = 39;
    public static final int F = 2;
    public static final int F0 = 21;
    public static final int F2 = 2;
    public static final int F3 = 0;
    public static final int F4 = 8;
    public static final int F5 = 0;
    public static final int F6 = 4;
    public static final int F7 = 40;
    public static final int G = 3;
    public static final int G0 = 22;
    public static final int G1 = 0;
    public static final int G2 = 3;
    public static final int G3 = 1;
    public static final int G4 = 9;
    public static final int G5 = 1;
    public static final int G6 = 5;
    public static final int G7 = 41;
    public static final int H = 4;
    public static final int H0 = 23;
    public static final int H1 = 1;
    public static final int H2 = 4;
    public static final int H4 = 10;
    public static final int H5 = 2;
    public static final int H6 = 6;
    public static final int H7 = 42;
    public static final int I = 5;
    public static final int I0 = 24;
    public static final int I1 = 2;
    public static final int I2 = 5;
    public static final int I3 = 0;
    public static final int I4 = 11;
    public static final int I5 = 3;
    public static final int I6 = 7;
    public static final int I7 = 43;
    public static final int J = 6;
    public static final int J0 = 25;
    public static final int J1 = 3;
    public static final int J2 = 6;
    public static final int J3 = 1;
    public static final int J4 = 12;
    public static final int J5 = 4;
    public static final int J6 = 8;
    public static final int J7 = 44;
    public static final int K0 = 26;
    public static final int K1 = 4;
    public static final int K2 = 7;
    public static final int K4 = 13;
    public static final int K5 = 5;
    public static final int K6 = 9;
    public static final int K7 = 45;
    public static final int L0 = 27;
    public static final int L1 = 5;
    public static final int L2 = 8;
    public static final int L3 = 0;
    public static final int L4 = 14;
    public static final int L5 = 6;
    public static final int L6 = 10;
    public static final int L7 = 46;
    public static final int M0 = 28;
    public static final int M1 = 6;
    public static final int M2 = 9;
    public static final int M3 = 1;
    public static final int M4 = 15;
    public static final int M5 = 7;
    public static final int M6 = 12;
    public static final int M7 = 47;
    public static final int N = 0;
    public static final int N0 = 29;
    public static final int N1 = 7;
    public static final int N2 = 10;
    public static final int N4 = 16;
    public static final int N6 = 14;
    public static final int N7 = 48;
    public static final int O0 = 30;
    public static final int O1 = 8;
    public static final int O2 = 11;
    public static final int O3 = 0;
    public static final int O4 = 17;
    public static final int O7 = 49;
    public static final int P = 0;
    public static final int P0 = 31;
    public static final int P1 = 9;
    public static final int P2 = 12;
    public static final int P3 = 1;
    public static final int P4 = 18;
    public static final int P6 = 0;
    public static final int P7 = 50;
    public static final int Q = 1;
    public static final int Q0 = 32;
    public static final int Q1 = 10;
    public static final int Q2 = 13;
    public static final int Q3 = 2;
    public static final int Q4 = 19;
    public static final int Q7 = 51;
    public static final int R = 2;
    public static final int R0 = 33;
    public static final int R1 = 11;
    public static final int R2 = 14;
    public static final int R4 = 20;
    public static final int R6 = 0;
    public static final int R7 = 52;
    public static final int S = 3;
    public static final int S0 = 34;
    public static final int S1 = 12;
    public static final int S2 = 15;
    public static final int S3 = 0;
    public static final int S6 = 1;
    public static final int S7 = 53;
    public static final int T = 4;
    /**
     * T0 holds 35, the same value as A7. Fields that happen to share a value are equal as numbers,
     * but editing one does not change the other.
     */
    public static final int T0 = 35;
    public static final int T1 = 15;
    public static final int T2 = 16;
    public static final int T3 = 1;
    public static final int T6 = 2;
    public static final int T7 = 54;
    public static final int U = 5;
    public static final int U0 = 36;
    public static final int U1 = 16;
    public static final int U2 = 19;
    public static final int U3 = 2;
    public static final int U5 = 0;
    public static final int U6 = 3;
    /**
     * T7 is 54 and U7 jumps to 57. No constant in this class holds 55 or 56, so the values are not
     * one unbroken run.
     */
    public static final int U7 = 57;
    public static final int V = 6;
    public static final int V0 = 37;
    public static final int V2 = 20;
    public static final int V6 = 4;
    public static final int V7 = 58;
    public static final int W = 7;
    public static final int W0 = 39;
    public static final int W1 = 0;
    public static final int W5 = 0;
    public static final int W6 = 5;
    public static final int W7 = 59;
    public static final int X = 8;
    public static final int X0 = 40;
    public static final int X2 = 0;
    public static final int X3 = 0;
    public static final int X5 = 1;
    public static final int X6 = 6;
    public static final int X7 = 60;
    public static final int Y = 9;
    public static final int Y0 = 41;
    public static final int Y1 = 0;
    public static final int Y2 = 1;
    public static final int Y3 = 1;
    public static final int Y4 = 0;
    public static final int Y5 = 2;
    public static final int Y6 = 7;
    public static final int Y7 = 61;
    public static final int Z = 10;
    public static final int Z1 = 1;
    public static final int Z2 = 2;
    public static final int Z3 = 2;
    public static final int Z6 = 8;
    public static final int Z7 = 62;
    /**
     * Java names are case sensitive, so a0 (11) and A0 (16) are separate fields with different
     * values. A slip in letter case compiles without complaint and silently reads the other value.
     */
    public static final int a0 = 11;
    public static final int a1 = 0;
    public static final int a6 = 0;
    public static final int a7 = 9;
    public static final int a8 = 63;
    public static final int b0 = 12;
    public static final int b1 = 1;
    public static final int b3 = 1;
    public static final int b6 = 1;
    public static final int b7 = 10;
    public static final int b8 = 64;
    public static final int c0 = 13;
    public static final int c1 = 2;
    public static final int c3 = 2;
    public static final int c6 = 2;
    public static final int c7 = 11;
    public static final int d0 = 14;
    public static final int d1 = 3;
    public static final int d2 = 0;
    public static final int d3 = 3;
    public static final int d5 = 0;
    public static final int d6 = 3;
    public static final int d7 = 12;
    public static final int d8 = 0;
    public static final int e0 = 15;
    public static final int e1 = 4;
    public static final int e2 = 1;
    public static final int e3 = 4;
    public static final int e6 = 4;
    public static final int e7 = 13;
    public static final int e8 = 1;
    public static final int f0 = 16;
    public static final int f1 = 5;
    public static final int f2 = 2;
    public static final int f3 = 6;
    public static final int f5 = 0;
    public static final int f6 = 5;
    public static final int f7 = 14;
    public static final int f8 = 2;
    public static final int g1 = 6;
    public static final int g3 = 7;
    public static final int g6 = 6;
    public static final int g7 = 15;
    public static final int h3 = 8;
    public static final int h6 = 7;
    public static final int h7 = 16;
    /**
     * i0 is an int holding 3, while the nearby names h0 and j0 are int arrays. The compiler
     * rejects a mix-up between the two kinds, but not a mix-up between two ints.
     */
    public static final int i0 = 3;
    public static final int i3 = 9;
    public static final int i5 = 0;
    public static final int i6 = 8;
    public static final int i7 = 17;
    public static final int j1 = 0;
    public static final int j5 = 1;
    public static final int j6 = 9;
    public static final int j7 = 18;
    public static final int k0 = 0;
    public static final int k1 = 1;
    public static final int k3 = 0;
    public static final int k4 = 0;
    public static final int k5 = 2;
    public static final int k6 = 10;
    public static final int k7 = 19;
    /**
     * This field has the same name as its enclosing class. Inside an expression, l.l reads this
     * int, 0, while l alone in a type position still means the class.
     */
    public static final int l = 0;
    public static final int l0 = 1;
    public static final int l3 = 1;
    public static final int l4 = 1;
    public static final int l5 = 3;
    public static final int l6 = 11;
    public static final int l7 = 20;
    public static final int m = 1;
    public static final int m0 = 2;
    public static final int m1 = 0;
    public static final int m3 = 2;
    public static final int m4 = 2;
    public static final int m5 = 4;
    public static final int m6 = 12;
    public static final int m7 = 21;
    public static final int n = 2;
    public static final int n0 = 3;
    public static final int n1 = 1;
    public static final int n3 = 3;
    public static final int n4 = 3;
    public static final int n5 = 5;
    public static final int n6 = 13;
    public static final int n7 = 22;
    public static final int o = 3;
    public static final int o0 = 4;
    public static final int o1 = 2;
    public static final int o3 = 4;
    public static final int o4 = 4;
    public static final int o5 = 6;
    public static final int o6 = 14;
    public static final int o7 = 23;
    public static final int p = 4;
    public static final int p0 = 5;
    public static final int p3 = 5;
    public static final int p4 = 5;
    public static final int p5 = 7;
    public static final int p6 = 15;
    public static final int p7 = 24;
    public static final int q = 5;
    public static final int q0 = 6;
    public static final int q3 = 6;
    public static final int q4 = 6;
    public static final int q5 = 8;
    public static final int q6 = 16;
    public static final int q7 = 25;
    public static final int r = 6;
    public static final int r0 = 7;
    public static final int r3 = 7;
    public static final int r4 = 7;
    public static final int r5 = 9;
    public static final int r6 = 17;
    public static final int r7 = 26;
    public static final int s = 7;
    public static final int s0 = 8;
    public static final int s3 = 8;
    public static final int s4 = 8;
    public static final int s6 = 18;
    public static final int s7 = 27;
    public static final int t0 = 9;
    public static final int t3 = 9;
    public static final int t4 = 9;
    public static final int t5 = 0;
    public static final int t6 = 19;
    public static final int t7 = 28;
    public static final int u0 = 10;
    public static final int u4 = 10;
    public static final int u5 = 1;
    public static final int u6 = 20;
    public static final int u7 = 29;
    public static final int v = 0;
    public static final int v0 = 11;
    public static final int v2 = 0;
    public static final int v3 = 0;
    public static final int v5 = 2;
    public static final int v6 = 21;
    public static final int v7 = 30;
    public static final int w = 1;
    public static final int w0 = 12;
    public static final int w2 = 1;
    public static final int w3 = 1;
    public static final int w5 = 3;
    public static final int w6 = 22;
    public static final int w7 = 31;
    public static final int x0 = 13;
    public static final int x2 = 2;
    public static final int x3 = 2;
    public static final int x4 = 0;
    public static final int x5 = 4;
    public static final int x6 = 23;
    public static final int x7 = 32;
    public static final int y0 = 14;
    public static final int y2 = 3;
    public static final int y3 = 3;
    public static final int y4 = 1;
    public static final int y5 = 5;
    public static final int y6 = 24;
    public static final int y7 = 33;
    public static final int z0 = 15;
    public static final int z3 = 4;
    public static final int z4 = 2;
    public static final int z5 = 6;
    public static final int z6 = 25;
    public static final int z7 = 34;
    /**
     * a has 29 entries, so valid positions are 0 to 28: a[0] is 2130968652, a[28] is 2130969732,
     * and a[29] throws ArrayIndexOutOfBoundsException. Like every array here, it is strictly
     * ascending, so Arrays.binarySearch can locate an entry. Entries a[3] through a[8], the run
     * 2130968844 to 2130968849, also appear in g8.
     */
    public static final int[] a = {2130968652, 2130968659, 2130968660, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968888, 2130968910, 2130968911, 2130968937, 2130969036, 2130969043, 2130969051, 2130969052, 2130969055, 2130969075, 2130969094, 2130969219, 2130969408, 2130969466, 2130969474, 2130969475, 2130969607, 2130969611, 2130969720, 2130969732};
    /**
     * b has exactly one entry. The same value, 16842931, is also the first entry of y1 and of r2.
     */
    public static final int[] b = {16842931};
    /**
     * c holds one entry, 16843071, which is also the first entry of h0 and appears in several
     * larger arrays, such as t1 and u1.
     */
    public static final int[] c = {16843071};
    /**
     * d has length 0, so any loop over it runs zero times and any element read, including d[0],
     * throws ArrayIndexOutOfBoundsException. It is one shared object, so every reader gets the
     * same empty array rather than a new one.
     */
    public static final int[] d = new int[0];
    /**
     * e shares its first two entries, 2130968652 and 2130968659, with the start of a, but its
     * third entry differs. A position taken from one array therefore does not carry over to the
     * other beyond index 1.
     */
    public static final int[] e = {2130968652, 2130968659, 2130968803, 2130969036, 2130969611, 2130969732};
    public static final int[] f = {2130968962, 2130969081};
    public static final int[] g = {16842994, 2130968713, 2130968714, 2130969207, 2130969208, 2130969325, 2130969545, 2130969561};
    /**
     * h and P5 hold the same six values in the same order, yet they are two separate objects. So h
     * == P5 is false while Arrays.equals(h, P5) is true, and writing into one leaves the other
     * unchanged.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] i = {16842960, 16843161};
    /**
     * j begins with 16843161, the single entry of Q5, which is also the last entry of i.
     */
    public static final int[] j = {16843161, 16843849, 16843850, 16843851};
    /**
     * k mixes both bands. Its three smaller values come first because each array is ascending, and
     * its five larger values follow.
     */
    public static final int[] k = {16842964, 16843919, 16844096, 2130968937, 2130968963, 2130969197, 2130969198, 2130969600};
    public static final int[] t = {2130969594, 2130969595, 2130969597, 2130969598};
    public static final int[] u = {2130969193, 2130969194};
    public static final int[] x = {16843033, 2130969583, 2130969718, 2130969719};
    public static final int[] y = {16843074, 2130969713, 2130969714, 2130969715};
    /**
     * z, A, j0, R3, c8 and h8 all start with 16842804. In each of them that value sits at position
     * 0, because it is smaller than every other entry in those arrays.
     */
    public static final int[] z = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * The last four entries of A (2130969012, 2130969022, 2130969654, 2130969689) also form the
     * last four entries of A6. In A they sit at positions 18 to 21, and in A6 at positions 12 to
     * 15.
     */
    public static final int[] A = {16842804, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130968920, 2130968921, 2130968922, 2130968923, 2130968925, 2130968926, 2130968927, 2130968928, 2130968940, 2130968990, 2130969012, 2130969022, 2130969118, 2130969200, 2130969654, 2130969689};
    /**
     * B is one of the largest arrays here, with two smaller-band entries followed by well over a
     * hundred larger-band ones. Its runs of consecutive values contain gaps: 2130968592 is absent
     * between 2130968591 and 2130968593, so positions after that point are one lower than a plain
     * count from 2130968579 would give.
     */
    public static final int[] B = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968642, 2130968687, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968716, 2130968717, 2130968749, 2130968758, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968825, 2130968826, 2130968833, 2130968859, 2130968907, 2130968908, 2130968909, 2130968912, 2130968914, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130969051, 2130969068, 2130969203, 2130969204, 2130969205, 2130969206, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969434, 2130969435, 2130969436, 2130969465, 2130969467, 2130969482, 2130969484, 2130969485, 2130969486, 2130969520, 2130969523, 2130969524, 2130969525, 2130969571, 2130969572, 2130969620, 2130969665, 2130969667, 2130969668, 2130969669, 2130969671, 2130969672, 2130969673, 2130969674, 2130969682, 2130969683, 2130969734, 2130969735, 2130969736, 2130969737, 2130969786, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809};
    public static final int[] C = {2130968653, 2130968663, 2130968665, 2130969053, 2130969271, 2130969415, 2130969784};
    public static final int[] K = {16843065, 2130969041, 2130969076, 2130969286, 2130969536, 2130969538, 2130969746, 2130969749, 2130969751};
    public static final int[] L = {2130968661, 2130968937, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130969044, 2130969427, 2130969429, 2130969430};
    public static final int[] M = {2130969089};
    /**
     * O ends with 2130969427, 2130969429, 2130969430 and 2130969433, which are exactly the four
     * entries of j2. It also contains the pair 2130969530 and 2130969533 that recurs in many other
     * arrays.
     */
    public static final int[] O = {16843039, 16843840, 2130968661, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968680, 2130968681, 2130968682, 2130969028, 2130969427, 2130969429, 2130969430, 2130969433, 2130969530, 2130969533};
    public static final int[] g0 = {2130968624};
    public static final int[] h0 = {16843071, 16843072, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733, 2130968850, 2130968851, 2130968853, 2130968854, 2130968856};
    /**
     * j0 starts with seven smaller-band values, so its first larger-band entry, 2130968752, sits
     * at position 7.
     */
    public static final int[] j0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968752, 2130968753, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968774, 2130968775, 2130968776, 2130968778, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968952, 2130969042, 2130969056, 2130969060, 2130969502, 2130969530, 2130969533, 2130969541, 2130969684, 2130969694};
    public static final int[] Z0 = {2130968751, 2130968770, 2130968771, 2130968772, 2130969527, 2130969562, 2130969563};
    public static final int[] h1 = {2130969077, 2130969079, 2130969080};
    public static final int[] i1 = {2130968792, 2130968795};
    public static final int[] l1 = {2130968793, 2130969263, 2130969528};
    public static final int[] p1 = {2130968808, 2130968809, 2130968857, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968974, 2130969024, 2130969275, 2130969510, 2130969512, 2130969601, 2130969720, 2130969722, 2130969723, 2130969733};
    public static final int[] q1 = {2130969131, 2130969132};
    public static final int[] r1 = {16843173, 16843551, 16844359, 2130968625, 2130969114};
    public static final int[] s1 = {16843015, 2130968711, 2130968718, 2130968719};
    /**
     * t1 and w1 overlap heavily but differ in both directions, so the same value can sit at
     * different positions. Worked example: 2130968630 is t1[27], because 27 smaller-band values
     * precede it. In w1 it is w1[29], because w1 adds 16843189 and 16843190 before it. t1 also
     * holds 2130969151, 2130969174, 2130969476, 2130969477, 2130969754 and 2130969791, none of
     * which w1 has.
     */
    public static final int[] t1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968669, 2130968670, 2130968671, 2130968745, 2130968839, 2130968840, 2130968919, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969191, 2130969195, 2130969319, 2130969320, 2130969442, 2130969449, 2130969458, 2130969476, 2130969477, 2130969478, 2130969754, 2130969756, 2130969758, 2130969791};
    /**
     * u1 shares much of its larger band with t1. It adds 2130968783 to 2130968787 and 2130969192,
     * and its smaller band holds values such as 16842965 to 16842969 that t1 lacks, so positions
     * in the two arrays do not line up.
     */
    public static final int[] u1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968669, 2130968670, 2130968671, 2130968745, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968836, 2130968839, 2130968840, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969125, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969191, 2130969192, 2130969195};
    public static final int[] v1 = {2130968842, 2130969454};
    /**
     * Besides the two extra smaller-band values, w1 adds 2130968835 and 2130968905, which t1
     * lacks. It skips 2130969151 and 2130969174 inside its run from 2130969133 to 2130969195.
     */
    public static final int[] w1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968669, 2130968670, 2130968671, 2130968745, 2130968835, 2130968839, 2130968840, 2130968905, 2130968919, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969191, 2130969195, 2130969319, 2130969320, 2130969442, 2130969449, 2130969458, 2130969478, 2130969756, 2130969758};
    public static final int[] x1 = {2130969113, 2130969599};
    public static final int[] y1 = {16842931, 2130969128, 2130969129, 2130969130, 2130969179, 2130969189, 2130969190};
    public static final int[] z1 = {2130968640, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968889, 2130968890, 2130968891, 2130969283};
    public static final int[] A1 = {2130968638, 2130968639, 2130968666, 2130968811, 2130968924, 2130969027, 2130969570, 2130969701};
    public static final int[] B1 = {2130968807, 2130968937, 2130968972, 2130969042, 2130969541, 2130969559};
    public static final int[] C1 = {2130968672, 2130968673};
    public static final int[] F1 = {16842766, 2130968661, 2130968662, 2130968686, 2130968937, 2130968952, 2130968980, 2130968981, 2130969042, 2130969054, 2130969274, 2130969472, 2130969502, 2130969530, 2130969533, 2130969541, 2130969776};
    /**
     * V1 holds one value, 2130968672, the first entry of C1.
     */
    public static final int[] V1 = {2130968672};
    public static final int[] X1 = {2130969103, 2130969201};
    /**
     * a2 is an unbroken run of seven consecutive values, 2130969013 to 2130969019, so a2[n] equals
     * 2130969013 + n for n from 0 to 6.
     */
    public static final int[] a2 = {2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019};
    public static final int[] b2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969011, 2130969021, 2130969022, 2130969023, 2130969763};
    public static final int[] c2 = {16843017, 16843264, 2130969025};
    public static final int[] g2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] h2 = {16843173, 16844052};
    public static final int[] i2 = {2130968627, 2130968683, 2130968704, 2130968858, 2130968879, 2130969069, 2130969070, 2130969071, 2130969073, 2130969425, 2130969504, 2130969505, 2130969507, 2130969793};
    /**
     * j2 has four entries; its first three, 2130969427, 2130969429 and 2130969430, also appear
     * together in L, O and s5.
     */
    public static final int[] j2 = {2130969427, 2130969429, 2130969430, 2130969433};
    public static final int[] k2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969026, 2130969319, 2130969321, 2130969754, 2130969756, 2130969758};
    /**
     * l2 and n2 both have 21 entries and agree on the first 16. From position 16 on, l2 holds
     * 2130969795 to 2130969799 and n2 holds 2130969794 to 2130969798, so l2[16] is 2130969795
     * while n2[16] is 2130969794.
     */
    public static final int[] l2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969026, 2130969319, 2130969321, 2130969756, 2130969758, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799};
    /**
     * m2 holds only larger-band values, and its run 2130969444 to 2130969447 is consecutive, while
     * 2130969443 is absent after 2130969442.
     */
    public static final int[] m2 = {2130968881, 2130968919, 2130969026, 2130969111, 2130969321, 2130969442, 2130969444, 2130969445, 2130969446, 2130969447, 2130969564, 2130969756};
    public static final int[] n2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969026, 2130969319, 2130969321, 2130969756, 2130969758, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798};
    public static final int[] o2 = {2130969026, 2130969321, 2130969322, 2130969323, 2130969417, 2130969419, 2130969420, 2130969760, 2130969761, 2130969762, 2130969788, 2130969789, 2130969790};
    /**
     * p2 runs through 2130969133 to 2130969195 like t1, but it skips 2130969167, so every later
     * entry in that stretch sits one position lower than the value distance alone would suggest.
     */
    public static final int[] p2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968669, 2130968670, 2130968671, 2130968745, 2130968839, 2130968840, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969191, 2130969195, 2130969272, 2130969278, 2130969285, 2130969289};
    public static final int[] q2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968911, 2130968913, 2130969280, 2130969539};
    public static final int[] r2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] s2 = {2130969074, 2130969078};
    public static final int[] t2 = {16843436, 16843437};
    public static final int[] u2 = {2130968654, 2130968655, 2130968656, 2130968657};
    public static final int[] z2 = {2130969240, 2130969241, 2130969242, 2130969243, 2130969244};
    public static final int[] A2 = {16843296};
    public static final int[] C2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968867, 2130968937, 2130969055, 2130969057, 2130969058, 2130969059, 2130969061, 2130969062, 2130969502, 2130969530, 2130969533, 2130969603, 2130969604};
    public static final int[] W2 = {2130968750, 2130969527, 2130969563};
    /**
     * a3 starts with one smaller-band value and ends with the consecutive run 2130969810 to
     * 2130969812, the largest values in this class.
     */
    public static final int[] a3 = {16843277, 2130968894, 2130968895, 2130968896, 2130968897, 2130969413, 2130969483, 2130969810, 2130969811, 2130969812};
    public static final int[] j3 = {16843191, 16843192, 16843193, 16843194, 2130969087, 2130969096, 2130969097, 2130969104, 2130969105, 2130969109};
    public static final int[] u3 = {16843237, 2130968730, 2130968752, 2130968754, 2130968755, 2130968756, 2130969502, 2130969530, 2130969533, 2130969596, 2130969603, 2130969604};
    /**
     * E3 and H3 hold the same pair, 2130968718 and 2130969777. They are distinct objects, so
     * identity checks tell them apart even though their contents are equal. T5 holds 2130969777
     * alone.
     */
    public static final int[] E3 = {2130968718, 2130969777};
    public static final int[] H3 = {2130968718, 2130969777};
    /**
     * K3 consists of exactly 2130969530 and 2130969533, a pair that also appears, in the same
     * order, inside O, j0, F1, C2, u3, w4, s5 and Q6.
     */
    public static final int[] K3 = {2130969530, 2130969533};
    /**
     * N3 and R3 differ only in their first entry, 16843958 against 16842804, and both end with
     * 16844159 and 2130969200. The value 2130969200 is also in A and in k.
     */
    public static final int[] N3 = {16843958, 16844159, 2130969200};
    public static final int[] R3 = {16842804, 16844159, 2130969200};
    public static final int[] V3 = {2130968794, 2130969112};
    public static final int[] W3 = {2130969407, 2130969608, 2130969721};
    public static final int[] a4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * b4 holds 16843233 to 16843237 but not 16843232, which a4 does hold, so a4 is not contained
     * in b4 even though the two share several values.
     */
    public static final int[] b4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968626, 2130968843, 2130969061, 2130969062, 2130969416, 2130969537, 2130969739};
    public static final int[] c4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969471, 2130969605};
    public static final int[] d4 = {2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295};
    public static final int[] e4 = {2130968630, 2130968631, 2130968919, 2130969318, 2130969320, 2130969442, 2130969476, 2130969477, 2130969478, 2130969756};
    public static final int[] f4 = {2130969418, 2130969421};
    public static final int[] g4 = {2130968635, 2130968880, 2130969125, 2130969296, 2130969319, 2130969542};
    public static final int[] h4 = {2130968898, 2130969126};
    public static final int[] i4 = {2130969651, 2130969652, 2130969653};
    public static final int[] j4 = {2130968661, 2130968937, 2130969086, 2130969091, 2130969092, 2130969095, 2130969107, 2130969108, 2130969109, 2130969117, 2130969281};
    public static final int[] v4 = {2130969035, 2130969282};
    public static final int[] w4 = {16842964, 16842973, 16843039, 2130968937, 2130969035, 2130969086, 2130969088, 2130969090, 2130969091, 2130969092, 2130969093, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969106, 2130969109, 2130969281, 2130969530, 2130969533};
    public static final int[] S4 = {2130968790, 2130969649};
    public static final int[] T4 = {2130968641, 2130968915, 2130968916, 2130968917, 2130969199, 2130969268, 2130969277, 2130969324, 2130969411, 2130969423, 2130969503, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969741, 2130969742, 2130969743};
    public static final int[] U4 = {16843126, 16843465, 2130969424};
    public static final int[] V4 = {2130969593};
    public static final int[] W4 = {16842972, 16843551, 2130969167, 2130969319, 2130969791};
    public static final int[] X4 = {2130969263};
    public static final int[] Z4 = {2130969287, 2130969783};
    public static final int[] a5 = {2130969426, 2130969432};
    public static final int[] b5 = {16842948, 16842987, 16842993, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130969127, 2130969499, 2130969569, 2130969584};
    public static final int[] c5 = {2130969083};
    public static final int[] e5 = {2130968679};
    public static final int[] g5 = {16842970, 16843039, 16843296, 16843364, 2130968796, 2130968834, 2130968900, 2130969029, 2130969063, 2130969124, 2130969479, 2130969480, 2130969518, 2130969519, 2130969606, 2130969615, 2130969792};
    /**
     * h5 is 2130968862 to 2130968872 with 2130968867 missing. The ten entries therefore split as
     * five consecutive values, then five more, with h5[5] equal to 2130968868.
     */
    public static final int[] h5 = {2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872};
    public static final int[] s5 = {2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130969530, 2130969533, 2130969603, 2130969604};
    public static final int[] C5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969032, 2130969033, 2130969115, 2130969116, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969710, 2130969711, 2130969712, 2130969716, 2130969746, 2130969747, 2130969748, 2130969750};
    public static final int[] D5 = {2130969566, 2130969567, 2130969568};
    public static final int[] E5 = {16843039, 2130968613, 2130968632, 2130968658, 2130968661, 2130968662, 2130968937, 2130969269};
    public static final int[] N5 = {16842930, 16843126, 16843131, 16843362, 2130969466};
    public static final int[] O5 = {16842960, 2130968841};
    /**
     * P5 duplicates the contents of h; see the note on h about equality versus identity.
     */
    public static final int[] P5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Q5 holds the single value 16843161, also found in i, j and g2? No: it appears in i and j
     * only among the short arrays, as the last entry of i and the first of j.
     */
    public static final int[] Q5 = {16843161};
    public static final int[] R5 = {2130968901};
    public static final int[] S5 = {16843044, 16843045, 16843074, 2130969544, 2130969577, 2130969618, 2130969619, 2130969621, 2130969707, 2130969708, 2130969709, 2130969745, 2130969752, 2130969753};
    public static final int[] T5 = {2130969777};
    public static final int[] V5 = {16842754, 16842994, 16843087};
    /**
     * Z5 has 26 entries, covering 2130969622 to 2130969648 without 2130969645. So Z5[22] is
     * 2130969644 and Z5[23] is 2130969646, not 2130969645.
     */
    public static final int[] Z5 = {2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969646, 2130969647, 2130969648};
    /**
     * A6 has twelve smaller-band entries and then four larger-band ones, so its first larger-band
     * value, 2130969012, is at position 12.
     */
    public static final int[] A6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969012, 2130969022, 2130969654, 2130969689};
    public static final int[] O6 = {2130969687};
    /**
     * Q6 is large and holds five smaller-band values before its larger-band entries, so Q6[5] is
     * its first larger-band value, 2130968693. Its runs, such as 2130968693 to 2130968703, are
     * consecutive but separated by gaps.
     */
    public static final int[] Q6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968964, 2130969037, 2130969038, 2130969039, 2130969040, 2130969047, 2130969048, 2130969049, 2130969050, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969451, 2130969452, 2130969453, 2130969468, 2130969469, 2130969470, 2130969530, 2130969533, 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969612, 2130969613, 2130969614};
    public static final int[] c8 = {16842804, 2130968950, 2130968951};
    /**
     * g8 contains 2130968844 to 2130968849, the same run found in a, and its tail 2130969724 to
     * 2130969731 is eight consecutive values.
     */
    public static final int[] g8 = {16842927, 16843072, 2130968712, 2130968805, 2130968806, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130969219, 2130969220, 2130969270, 2130969281, 2130969405, 2130969406, 2130969466, 2130969607, 2130969609, 2130969610, 2130969720, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731};
    /**
     * h8 has six smaller-band values and a single larger-band value, 2130968661, at its last
     * position, h8[6].
     */
    public static final int[] h8 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661};
    public static final int[] i8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969754};
    public static final int[] j8 = {16842960, 2130968649, 2130968837, 2130968838, 2130968933, 2130969126, 2130969316, 2130969442, 2130969585, 2130969755, 2130969757};
    public static final int[] k8 = {2130968841, 2130969492, 2130969493, 2130969494, 2130969495};
    /**
     * l8 starts with 16842752, the smallest value in this class, and ends with three larger-band
     * values.
     */
    public static final int[] l8 = {16842752, 16842970, 2130969428, 2130969431, 2130969699};
    public static final int[] m8 = {16842964, 2130968661, 2130968662};
    /**
     * n8 holds the single value 16842948, which also opens t1, u1, w1, p2 and b5 and is the second
     * entry of q2.
     */
    public static final int[] n8 = {16842948};
    /**
     * o8 has three smaller-band entries, 16842960, 16842994 and 16842995, the last two
     * consecutive. It is the final field, so it is initialized after every other array when the
     * class loads.
     */
    public static final int[] o8 = {16842960, 16842994, 16842995};
}
