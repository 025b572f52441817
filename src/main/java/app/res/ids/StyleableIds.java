/*
 * Holds 286 int fields and 35 int arrays, all blank finals that the one static initializer below
 * assigns once when the class is first initialized; nothing is computed, and every value is a
 * literal. The int fields take small values from 0 to 62 that repeat across fields, while the
 * arrays take large ids, each array in strictly ascending order. Because assignment happens in a
 * static block instead of at the declarations, none of these fields is a compile-time constant.
 * Other classes read them at run time, reading any one of them initializes the class and builds
 * all 35 arrays, and none can serve as a switch case label.
 */
package app.res.ids;

/**
 * Declares no constructor, so Java supplies a public no-argument one; every member is static, so
 * no instance is needed to read them.
 */
public final class StyleableIds {
    /**
     * From here to attrz4 each int is a blank final: the compiler demands exactly one assignment
     * to each in the static block, so a new field without one, or an assignment repeated, fails to
     * compile.
     */
    public static final int attrA;
    public static final int attrA0;
    public static final int attrA1;
    public static final int attrA2;
    public static final int attrA3;
    public static final int attrA4;
    public static final int attrB;
    public static final int attrB0;
    public static final int attrB1;
    public static final int attrB2;
    public static final int attrB3;
    public static final int attrB4;
    public static final int attrC;
    public static final int attrC0;
    public static final int attrC1;
    public static final int attrC2;
    public static final int attrC3;
    public static final int attrC4;
    public static final int attrD1;
    public static final int attrD3;
    public static final int attrD4;
    public static final int attrE;
    public static final int attrE0;
    public static final int attrE1;
    public static final int attrE2;
    public static final int attrE3;
    public static final int attrE4;
    public static final int attrF0;
    public static final int attrF1;
    public static final int attrF2;
    public static final int attrF4;
    public static final int attrG;
    public static final int attrG1;
    public static final int attrG2;
    public static final int attrG3;
    public static final int attrG4;
    public static final int attrH;
    public static final int attrH0;
    public static final int attrH1;
    public static final int attrH3;
    public static final int attrH4;
    public static final int attrI;
    public static final int attrI0;
    public static final int attrI2;
    public static final int attrI3;
    public static final int attrI4;
    public static final int attrJ;
    public static final int attrJ0;
    public static final int attrJ1;
    public static final int attrJ3;
    public static final int attrJ4;
    public static final int attrK;
    public static final int attrK1;
    public static final int attrK2;
    public static final int attrK3;
    public static final int attrK4;
    public static final int attrL;
    public static final int attrL0;
    public static final int attrL1;
    public static final int attrL2;
    public static final int attrL3;
    public static final int attrL4;
    public static final int attrM;
    public static final int attrM0;
    public static final int attrM2;
    public static final int attrM3;
    public static final int attrM4;
    public static final int attrN;
    public static final int attrN1;
    public static final int attrN2;
    public static final int attrN3;
    public static final int attrN4;
    public static final int attrO;
    public static final int attrO0;
    public static final int attrO1;
    public static final int attrO2;
    public static final int attrO3;
    public static final int attrO4;
    public static final int attrP;
    public static final int attrP0;
    public static final int attrP1;
    public static final int attrP2;
    public static final int attrP3;
    public static final int attrP4;
    public static final int attrQ;
    public static final int attrQ0;
    public static final int attrQ1;
    public static final int attrQ2;
    public static final int attrQ3;
    public static final int attrQ4;
    public static final int attrR;
    public static final int attrR0;
    public static final int attrR1;
    public static final int attrR2;
    public static final int attrR3;
    public static final int attrR4;
    public static final int attrS;
    public static final int attrS0;
    public static final int attrS1;
    public static final int attrS2;
    public static final int attrS3;
    public static final int attrS4;
    public static final int attrT;
    public static final int attrT0;
    public static final int attrT1;
    public static final int attrT2;
    public static final int attrT4;
    public static final int attrU;
    public static final int attrU0;
    public static final int attrU1;
    public static final int attrU2;
    public static final int attrU3;
    public static final int attrU4;
    public static final int attrV;
    public static final int attrV0;
    public static final int attrV2;
    public static final int attrV4;
    public static final int attrW;
    public static final int attrW0;
    public static final int attrW1;
    public static final int attrW2;
    public static final int attrW3;
    public static final int attrW4;
    public static final int attrX;
    public static final int attrX0;
    public static final int attrX1;
    public static final int attrX2;
    public static final int attrX3;
    public static final int attrX4;
    public static final int attrY;
    public static final int attrY0;
    public static final int attrY1;
    public static final int attrY2;
    public static final int attrY3;
    public static final int attrY4;
    public static final int attrZ;
    public static final int attrZ0;
    public static final int attrZ1;
    public static final int attrZ2;
    public static final int attrZ3;
    public static final int attrZ4;
    public static final int attra0;
    public static final int attra1;
    public static final int attra2;
    public static final int attra3;
    public static final int attra4;
    public static final int attra5;
    public static final int attrb;
    public static final int attrb0;
    public static final int attrb1;
    public static final int attrb2;
    public static final int attrb3;
    public static final int attrb4;
    public static final int attrb5;
    public static final int attrc;
    public static final int attrc0;
    public static final int attrc1;
    public static final int attrc2;
    public static final int attrc3;
    public static final int attrc4;
    public static final int attrc5;
    public static final int attrd0;
    public static final int attrd2;
    public static final int attrd3;
    public static final int attrd4;
    public static final int attrd5;
    public static final int attre;
    public static final int attre0;
    public static final int attre1;
    public static final int attre2;
    public static final int attre3;
    public static final int attre4;
    public static final int attre5;
    public static final int attrf;
    public static final int attrf0;
    public static final int attrf2;
    public static final int attrf4;
    public static final int attrg;
    public static final int attrg0;
    public static final int attrg1;
    public static final int attrg3;
    public static final int attrg4;
    public static final int attrg5;
    public static final int attrh;
    public static final int attrh0;
    public static final int attrh1;
    public static final int attrh2;
    public static final int attrh4;
    public static final int attrh5;
    public static final int attri;
    public static final int attri0;
    public static final int attri2;
    public static final int attri3;
    public static final int attri4;
    public static final int attri5;
    public static final int attrj;
    public static final int attrj0;
    public static final int attrj1;
    public static final int attrj2;
    public static final int attrj4;
    public static final int attrk;
    public static final int attrk0;
    public static final int attrk1;
    public static final int attrk2;
    public static final int attrk3;
    public static final int attrk4;
    public static final int attrl;
    public static final int attrl0;
    public static final int attrl1;
    public static final int attrl2;
    public static final int attrl4;
    public static final int attrm;
    public static final int attrm0;
    public static final int attrm2;
    public static final int attrm3;
    public static final int attrm4;
    public static final int attrn;
    public static final int attrn0;
    public static final int attrn1;
    public static final int attrn2;
    public static final int attrn3;
    public static final int attrn4;
    public static final int attro;
    public static final int attro0;
    public static final int attro2;
    public static final int attro3;
    public static final int attro4;
    public static final int attrp;
    public static final int attrp0;
    public static final int attrp1;
    public static final int attrp2;
    public static final int attrp3;
    public static final int attrp4;
    public static final int attrq0;
    public static final int attrq1;
    public static final int attrq3;
    public static final int attrq4;
    public static final int attrr;
    public static final int attrr0;
    public static final int attrr1;
    public static final int attrr2;
    public static final int attrr3;
    public static final int attrr4;
    public static final int attrs;
    public static final int attrs0;
    public static final int attrs1;
    public static final int attrs2;
    public static final int attrs3;
    public static final int attrs4;
    public static final int attrt;
    public static final int attrt0;
    public static final int attrt1;
    public static final int attrt3;
    public static final int attrt4;
    public static final int attru;
    public static final int attru0;
    public static final int attru1;
    public static final int attru2;
    public static final int attru3;
    public static final int attru4;
    public static final int attrv;
    public static final int attrv1;
    public static final int attrv2;
    public static final int attrv3;
    public static final int attrv4;
    public static final int attrw;
    public static final int attrw0;
    public static final int attrw1;
    public static final int attrw4;
    public static final int attrx;
    public static final int attrx0;
    public static final int attrx1;
    public static final int attrx2;
    public static final int attrx3;
    public static final int attrx4;
    public static final int attry;
    public static final int attry0;
    public static final int attry1;
    public static final int attry2;
    public static final int attry3;
    public static final int attry4;
    public static final int attrz;
    public static final int attrz0;
    public static final int attrz1;
    public static final int attrz3;
    public static final int attrz4;
    /**
     * The 35 arrays follow the int fields; their lengths run from 1 (attrsD1, attrsM1, attrsH2,
     * attrsF3, attrsH3, attrsJ3, attrsT3) to 63 (attrsV3), and their entries range from 16842766
     * to 2130969552.
     */
    public static final int[] attrsA;
    public static final int[] attrsD;
    public static final int[] attrsQ;
    public static final int[] attrsD_;
    public static final int[] attrsF;
    public static final int[] attrsV0;
    public static final int[] attrsD0;
    public static final int[] attrsG0;
    public static final int[] attrsK0;
    public static final int[] attrsN0;
    public static final int[] attrsD1;
    public static final int[] attrsF1;
    public static final int[] attrsI1;
    public static final int[] attrsM1;
    public static final int[] attrsO1;
    public static final int[] attrsI1_;
    public static final int[] attrsM1_;
    public static final int[] attrsV1;
    public static final int[] attrsG2;
    public static final int[] attrsQ2;
    public static final int[] attrsT2;
    public static final int[] attrsW2;
    public static final int[] attrsZ2;
    public static final int[] attrsD2;
    public static final int[] attrsH2;
    public static final int[] attrsJ2;
    public static final int[] attrsF3;
    public static final int[] attrsH3;
    public static final int[] attrsJ3;
    public static final int[] attrsL3;
    public static final int[] attrsW3;
    public static final int[] attrsF3_;
    public static final int[] attrsT3;
    public static final int[] attrsV3;
    public static final int[] attrsF5;

    static {
        // Values with the same suffix form runs that climb by one from letter to letter, such as
        // attrA4 = 30, attrB4 = 31 and attrC4 = 32, so comparing a literal with the same-suffix
        // field of the neighbouring group is a quick check on it.
        attrA = 9;
        attrA0 = 4;
        attrA1 = 11;
        attrA2 = 0;
        attrA3 = 3;
        attrA4 = 30;

        // Every field in this group is its A counterpart plus one: attrA = 9 gives attrB = 10,
        // attrA1 = 11 gives attrB1 = 12, and attrA2 = 0 gives attrB2 = 1.
        attrB = 10;
        attrB0 = 5;
        attrB1 = 12;
        attrB2 = 1;
        attrB3 = 4;
        attrB4 = 31;

        // Each C field is again one above its B counterpart, so attrC2 = 2 follows attrB2 = 1 and
        // attrC4 = 32 follows attrB4 = 31.
        attrC = 11;
        attrC0 = 6;
        attrC1 = 13;
        attrC2 = 2;
        attrC3 = 5;
        attrC4 = 32;

        // Only three fields are set for D; attrD1 = 14, attrD3 = 6 and attrD4 = 33 carry on their
        // runs from attrC1 = 13, attrC3 = 5 and attrC4 = 32.
        attrD1 = 14;
        attrD3 = 6;
        attrD4 = 33;

        // Equal numbers do not mean equal fields: attrE0 and attrE2 are both 0, and attrE = 3
        // equals attrA3 and attrJ, so code must pick the field and never match on the number.
        attrE = 3;
        attrE0 = 0;
        attrE1 = 15;
        attrE2 = 0;
        attrE3 = 7;
        attrE4 = 34;

        // attrF0 and attrF2 are each one above attrE0 and attrE2, so both are 1; attrF1 = 16 and
        // attrF4 = 35 keep the other two runs going.
        attrF0 = 1;
        attrF1 = 16;
        attrF2 = 1;
        attrF4 = 35;

        // Two runs break here: attrG1 is 19 after attrF1 = 16, skipping 17 and 18, and attrG3 = 0
        // restarts the suffix-3 run that reached attrE3 = 7. attrG starts the unsuffixed run at 0.
        attrG = 0;
        attrG1 = 19;
        attrG2 = 2;
        attrG3 = 0;
        attrG4 = 36;

        // From attrG = 0 the unsuffixed run climbs by one per letter, so attrH = 1 and attrZ = 19.
        attrH = 1;
        attrH0 = 0;
        attrH1 = 20;
        attrH3 = 1;
        attrH4 = 37;

        // attrI2 = 0 restarts the suffix-2 run after attrG2 = 2.
        attrI = 2;
        attrI0 = 1;
        attrI2 = 0;
        attrI3 = 2;
        attrI4 = 38;

        // attrJ1 = 0 restarts the suffix-1 run, which had reached attrH1 = 20.
        attrJ = 3;
        attrJ0 = 2;
        attrJ1 = 0;
        attrJ3 = 3;
        attrJ4 = 39;

        // attrK2 = 0 starts the suffix-2 run that then climbs by one to attrZ2 = 15; the suffix-3
        // run from attrG3 = 0 stands at attrK3 = 4.
        attrK = 4;
        attrK1 = 1;
        attrK2 = 0;
        attrK3 = 4;
        attrK4 = 40;

        // attrL0 = 0 and attrM0 = 1 begin a short suffix-0 run; attrO0 restarts it at 0 two groups
        // later.
        attrL = 5;
        attrL0 = 0;
        attrL1 = 2;
        attrL2 = 1;
        attrL3 = 5;
        attrL4 = 41;

        attrM = 6;
        attrM0 = 1;
        attrM2 = 2;
        attrM3 = 6;
        attrM4 = 42;

        attrN = 7;
        attrN1 = 1;
        attrN2 = 3;
        attrN3 = 7;
        attrN4 = 43;

        // From attrO0 = 0 the suffix-0 run climbs without a break to attrZ0 = 11.
        attrO = 8;
        attrO0 = 0;
        attrO1 = 2;
        attrO2 = 4;
        attrO3 = 8;
        attrO4 = 44;

        attrP = 9;
        attrP0 = 1;
        attrP1 = 3;
        attrP2 = 5;
        attrP3 = 9;
        attrP4 = 45;

        // attrQ3 = 10 ends the unbroken suffix-3 stretch from attrG3 = 0.
        attrQ = 10;
        attrQ0 = 2;
        attrQ1 = 4;
        attrQ2 = 6;
        attrQ3 = 10;
        attrQ4 = 46;

        // Runs skip in this group: attrR1 = 6 follows attrQ1 = 4 and attrR3 = 12 follows attrQ3 =
        // 10, while attrR, attrR0, attrR2 and attrR4 each climb by one.
        attrR = 11;
        attrR0 = 3;
        attrR1 = 6;
        attrR2 = 7;
        attrR3 = 12;
        attrR4 = 47;

        // attrS3 = 14 skips again, two above attrR3 = 12.
        attrS = 12;
        attrS0 = 4;
        attrS1 = 7;
        attrS2 = 8;
        attrS3 = 14;
        attrS4 = 48;

        // T's group sets four suffixed fields; the suffix-3 run restarts at 0 with attrU3 in the
        // next group.
        attrT = 13;
        attrT0 = 5;
        attrT1 = 8;
        attrT2 = 9;
        attrT4 = 49;

        attrU = 14;
        attrU0 = 6;
        attrU1 = 9;
        attrU2 = 10;
        attrU3 = 0;
        attrU4 = 50;

        attrV = 15;
        attrV0 = 7;
        attrV2 = 11;
        attrV4 = 51;

        // attrW1 and attrW3 are both 0, restarting the suffix-1 and suffix-3 runs; attrW4 = 52 is
        // the last value before the jump to attrX4 = 55.
        attrW = 16;
        attrW0 = 8;
        attrW1 = 0;
        attrW2 = 12;
        attrW3 = 0;
        attrW4 = 52;

        // attrX4 = 55 leaves 53 and 54 held by no field of the suffix-4 run.
        attrX = 17;
        attrX0 = 9;
        attrX1 = 1;
        attrX2 = 13;
        attrX3 = 1;
        attrX4 = 55;

        attrY = 18;
        attrY0 = 10;
        attrY1 = 2;
        attrY2 = 14;
        attrY3 = 2;
        attrY4 = 56;

        attrZ = 19;
        attrZ0 = 11;
        attrZ1 = 3;
        attrZ2 = 15;
        attrZ3 = 3;
        attrZ4 = 57;

        // The lowercase groups continue the uppercase runs with the suffix raised by one: attrZ =
        // 19 is followed by attra0 = 20, attrZ0 = 11 by attra1 = 12, attrZ3 = 3 by attra4 = 4, and
        // attrZ4 = 57 by attra5 = 58.
        attra0 = 20;
        attra1 = 12;
        attra2 = 4;
        attra3 = 16;
        attra4 = 4;
        attra5 = 58;

        // attrb = 0 starts a new unsuffixed run; attrb1 = 15 skips 13 and 14 after attra1 = 12.
        attrb = 0;
        attrb0 = 21;
        attrb1 = 15;
        attrb2 = 5;
        attrb3 = 17;
        attrb4 = 5;
        attrb5 = 59;

        attrc = 1;
        attrc0 = 22;
        attrc1 = 16;
        attrc2 = 6;
        attrc3 = 18;
        attrc4 = 6;
        attrc5 = 60;

        // Group d sets five fields, each one above its c counterpart; for example, attrd0 = 23
        // follows attrc0 = 22.
        attrd0 = 23;
        attrd2 = 7;
        attrd3 = 19;
        attrd4 = 7;
        attrd5 = 61;

        // attre5 = 62 is the largest value any int field holds and ends the run that climbed from
        // attrA4 = 30; attre = 0 and attre1 = 0 restart two runs.
        attre = 0;
        attre0 = 24;
        attre1 = 0;
        attre2 = 8;
        attre3 = 20;
        attre4 = 8;
        attre5 = 62;

        // attrf2 = 9 and attrf4 = 9 carry their runs on from attre2 = 8 and attre4 = 8.
        attrf = 1;
        attrf0 = 25;
        attrf2 = 9;
        attrf4 = 9;

        // Three fields here are 0: attrg1, attrg3 and attrg5, each the start of a new run.
        attrg = 2;
        attrg0 = 26;
        attrg1 = 0;
        attrg3 = 0;
        attrg4 = 10;
        attrg5 = 0;

        // attrh2 = 0 also restarts, while attrh0 = 27 keeps the long suffix-0 run going from
        // attra0 = 20.
        attrh = 3;
        attrh0 = 27;
        attrh1 = 1;
        attrh2 = 0;
        attrh4 = 11;
        attrh5 = 1;

        // attri5 = 2 is the last of the suffix-5 run that began at attrg5 = 0; attri3 = 0 restarts
        // the suffix-3 run.
        attri = 4;
        attri0 = 28;
        attri2 = 1;
        attri3 = 0;
        attri4 = 12;
        attri5 = 2;

        attrj = 5;
        attrj0 = 29;
        attrj1 = 0;
        attrj2 = 2;
        attrj4 = 13;

        // attrk3 = 0 repeats the 0 of attri3.
        attrk = 6;
        attrk0 = 30;
        attrk1 = 1;
        attrk2 = 3;
        attrk3 = 0;
        attrk4 = 14;

        attrl = 7;
        attrl0 = 31;
        attrl1 = 2;
        attrl2 = 4;
        attrl4 = 15;

        // attrm3 is 0 once more, and from it the suffix-3 run climbs by one to attrv3 = 9.
        attrm = 8;
        attrm0 = 32;
        attrm2 = 5;
        attrm3 = 0;
        attrm4 = 16;

        attrn = 9;
        attrn0 = 33;
        attrn1 = 0;
        attrn2 = 6;
        attrn3 = 1;
        attrn4 = 17;

        // attro2 = 10 jumps four above attrn2 = 6.
        attro = 10;
        attro0 = 34;
        attro2 = 10;
        attro3 = 2;
        attro4 = 18;

        attrp = 11;
        attrp0 = 35;
        attrp1 = 0;
        attrp2 = 11;
        attrp3 = 3;
        attrp4 = 19;

        attrq0 = 36;
        attrq1 = 1;
        attrq3 = 4;
        attrq4 = 20;

        // attrr = 0 restarts the unsuffixed run, which climbs by one to attrz = 8.
        attrr = 0;
        attrr0 = 37;
        attrr1 = 2;
        attrr2 = 0;
        attrr3 = 5;
        attrr4 = 21;

        // attrs0 = 39 skips 38 after attrr0 = 37.
        attrs = 1;
        attrs0 = 39;
        attrs1 = 3;
        attrs2 = 1;
        attrs3 = 6;
        attrs4 = 22;

        attrt = 2;
        attrt0 = 40;
        attrt1 = 4;
        attrt3 = 7;
        attrt4 = 23;

        attru = 3;
        attru0 = 41;
        attru1 = 5;
        attru2 = 0;
        attru3 = 8;
        attru4 = 24;

        attrv = 4;

        attrv1 = 6;
        attrv2 = 1;
        attrv3 = 9;
        attrv4 = 25;

        // attrw0 = 0 restarts the suffix-0 run, which ends at attrz0 = 3.
        attrw = 5;
        attrw0 = 0;
        attrw1 = 7;
        attrw4 = 26;

        attrx = 6;
        attrx0 = 1;
        attrx1 = 8;
        attrx2 = 0;
        attrx3 = 0;
        attrx4 = 27;

        attry = 7;
        attry0 = 2;
        attry1 = 9;
        attry2 = 1;
        attry3 = 1;
        attry4 = 28;

        // attrz4 = 29 sits one below attrA4 = 30, so the lowercase suffix-4 run from attra4 = 4
        // and the uppercase one from attrA4 join into one sequence.
        attrz = 8;
        attrz0 = 3;
        attrz1 = 10;
        attrz3 = 2;
        attrz4 = 29;

        // Every array below lists its ids in strictly ascending order, so no id appears twice
        // within one array; inserting an id anywhere but its sorted place would break that order.
        attrsA = new int[] { 2130969135, 2130969136};

        // Twelve ids, all from 2130968653 upward.
        attrsD = new int[] {
                2130968653, 2130968906, 2130969041, 2130969044,
                2130969046, 2130969047, 2130969050, 2130969062,
                2130969063, 2130969064, 2130969070, 2130969202
        };

        // Thirteen ids; 16843840 is the only one below 2130968653, so it comes first.
        attrsQ = new int[] {
                16843840, 2130968653, 2130968664, 2130968665,
                2130968666, 2130968667, 2130968668, 2130968670,
                2130968671, 2130968672, 2130968995, 2130969319,
                2130969322
        };

        // Thirteen ids, the two smaller ones first.
        attrsD_ = new int[] {
                16843071,16843072,2130968705,2130968706,2130968707,
                2130968709,2130968710,2130968711,2130968825,2130968826,
                2130968828,2130968829,2130968831};

        // Forty-two ids, seven small ones and then thirty-five large. Both 2130969319 and
        // 2130969322 appear here and in seven other arrays (attrsQ, attrsN0, attrsO1, attrsG2,
        // attrsW2, attrsJ2, attrsV3), so one id sitting in many arrays is normal here.
        attrsF = new int[] {
                16842804,16842901,16842904,16842923,16843039,
                16843087,16843237,2130968718,2130968719,2130968722,
                2130968723,2130968725,2130968726,2130968727,2130968729,
                2130968730,2130968731,2130968732,2130968733,2130968734,
                2130968735,2130968740,2130968741,2130968742,2130968744,
                2130968761,2130968762,2130968763,2130968764,2130968765,
                2130968766,2130968767,2130968917,2130969007,2130969019,
                2130969023,2130969299,2130969319,2130969322,2130969329,
                2130969439,2130969443};
        // Seven ids; 2130969317 and 2130969336 also sit in attrsI1_.
        attrsV0 = new int[] {
                2130968717,2130968736,2130968737,2130968738,2130969317,
                2130969335,2130969336};
        attrsD0 = new int[] {2130968757,2130968760};
        // attrsG0 shares 2130969185 with attrsF3, which holds only that id.
        attrsG0 = new int[] {2130968758, 2130969185, 2130969318};
        attrsK0 = new int[] {2130968662, 2130968663};
        // Seventeen ids, one small one first.
        attrsN0 = new int[] {
                16842766,2130968653,2130968654,2130968673,2130968906,
                2130968917,2130968942,2130968943,2130969007,2130969017,
                2130969195,2130969277,2130969299,2130969319,2130969322,
                2130969329,2130969519};
        // Its single id equals the first entry of attrsK0.
        attrsD1 = new int[] {2130968662};
        attrsF1 = new int[] {2130969058, 2130969142};
        // Three ids, two small and then one large.
        attrsI1 = new int[] {16843017,16843264,2130968991};
        attrsM1 = new int[] {16843296};
        // Twenty-one ids: six small, then fifteen large.
        attrsO1 = new int[] {
                16842964, 16843191, 16843192, 16843193, 16843194,
                16843237, 2130968653, 2130968654, 2130968841,
                2130968906, 2130969018, 2130969020, 2130969021,
                2130969022, 2130969024, 2130969025, 2130969299,
                2130969319, 2130969322, 2130969366, 2130969367};
        attrsI1_ = new int[] {2130968716,2130969317,2130969336};
        // Ten ids; only the first is below 2130968867.
        attrsM1_ = new int[] {
                16843277, 2130968867, 2130968868, 2130968869, 2130968870,
                2130969230, 2130969285, 2130969550, 2130969551, 2130969552};
        // Ten ids; its first four, 16843191 to 16843194, are also the second to fifth entries of
        // attrsO1.
        attrsV1 = new int[] {
                16843191, 16843192, 16843193, 16843194, 2130969042,
                2130969051, 2130969052, 2130969059, 2130969060, 2130969064};
        // Twelve ids, one small one first.
        attrsG2 = new int[] {
                16843237, 2130968708, 2130968718, 2130968720,
                2130968721, 2130968722, 2130969299, 2130969319,
                2130969322, 2130969360, 2130969366, 2130969367};
        // attrsQ2 and attrsT2 hold the same two ids but are two separate array objects: == between
        // them is false while Arrays.equals is true.
        attrsQ2 = new int[] {2130968703, 2130969520};
        attrsT2 = new int[] {2130968703, 2130969520};
        attrsW2 = new int[] {2130969319, 2130969322};
        // attrsZ2 and attrsD2 differ only in their first id and share the last two.
        attrsZ2 = new int[] {16843958, 16844159, 2130969140};
        attrsD2 = new int[] {16842804, 16844159, 2130969140};
        attrsH2 = new int[] {2130969226};
        // Twenty-three ids, three small ones first.
        attrsJ2 = new int[] {
                16842964, 16842973, 16843039, 2130968906, 2130969000,
                2130969041, 2130969043, 2130969045, 2130969046,
                2130969047, 2130969048, 2130969051, 2130969052,
                2130969053, 2130969054, 2130969055, 2130969056,
                2130969057, 2130969061, 2130969064,
                2130969202, 2130969319, 2130969322};
        attrsF3 = new int[] {2130969185};
        attrsH3 = new int[] {2130969038};
        attrsJ3 = new int[] {2130968669};
        // Ten ids, consecutive except for the step from 2130968840 to 2130968842.
        attrsL3 = new int[] {
                2130968836, 2130968837, 2130968838, 2130968839, 2130968840,
                2130968842, 2130968843, 2130968844, 2130968845, 2130968846};
        // Eight ids, one small one first.
        attrsW3 = new int[] {
                16843039, 2130968608, 2130968623, 2130968650,
                2130968653, 2130968654, 2130968906, 2130969191};
        // Sixteen ids: twelve small, then four large.
        attrsF3_ = new int[] {
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
                16843105, 16843106, 16843107, 16843108, 16843692, 16844165,
                2130968975, 2130968983, 2130969414, 2130969442};
        attrsT3 = new int[] {2130969440};
        // Sixty-three ids, the most of any array here, so its valid indexes run 0 to 62, the same
        // span as the int fields' values.
        attrsV3 = new int[] {
                16842766, 16842906, 16843088, 2130968679, 2130968680,
                2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
                2130968686, 2130968687, 2130968688, 2130968689, 2130968847,
                2130968848, 2130968849, 2130968850, 2130968851, 2130968852,
                2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
                2130968914, 2130968918, 2130968919, 2130968920, 2130968921,
                2130968922, 2130968923, 2130968924, 2130968927, 2130969002,
                2130969003, 2130969004, 2130969005, 2130969010, 2130969011, 2130969012, 2130969013,
                2130969252, 2130969253, 2130969254, 2130969255, 2130969256,
                2130969265, 2130969266, 2130969267, 2130969273, 2130969274,
                2130969275, 2130969319, 2130969322, 2130969352, 2130969353,
                2130969354, 2130969355, 2130969356, 2130969374, 2130969375, 2130969376
        };

        // Three ids; its first, 16842804, is also the first entry of attrsF and attrsD2.
        attrsF5 = new int[] { 16842804, 2130968915, 2130968916};

    }
}
