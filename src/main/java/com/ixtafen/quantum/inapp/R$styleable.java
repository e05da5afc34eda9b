/*
 * Static int arrays of attribute resource ids, each grouping the attributes read together by one
 * lookup. An array in this shape is passed whole to a call such as Context.obtainStyledAttributes,
 * and the returned TypedArray holds each value at the same index as its id here. Callers therefore
 * read by position, so inserting, removing or reordering an entry shifts every later index for the
 * code that reads that array. Several ids appear in more than one array, usually at different
 * indices, and the private constructor keeps the class from being instantiated.
 */
package com.ixtafen.quantum.inapp;

public final class R$styleable {
  /**
   * Holds 29 ids, so valid TypedArray indices run from 0 to 28. For example, 0x7f04031b is element
   * 22 and 0x7f04040d is element 28.
   */
  public static final int[] attrsMain = new int[]{
      0x7f04006a,
      0x7f040071,
      0x7f040072,
      0x7f04011c,
      0x7f04011d,
      0x7f04011e,
      0x7f04011f,
      0x7f040120,
      0x7f040121,
      0x7f040149,
      0x7f04015c,
      0x7f04015d,
      0x7f040175,
      0x7f0401de,
      0x7f0401e5,
      0x7f0401eb,
      0x7f0401ec,
      0x7f0401f1,
      0x7f040204,
      0x7f040217,
      0x7f04028d,
      0x7f0402ea,
      0x7f04031b,
      0x7f040322,
      0x7f040323,
      0x7f040395,
      0x7f040399,
      0x7f040401,
      0x7f04040d
  };
  /**
   * Has one id, which is also element 0 of attrsOverlay, so both arrays read it at index 0.
   */
  public static final int[] attrsSingle = new int[]{
      0x010100b3
  };
  public static final int[] attrsTheme = new int[]{
      0x0101013f
  };
  /**
   * Has zero length, so a lookup with it yields no values that can be read by index.
   */
  public static final int[] attrsEmpty = new int[]{
  };
  /**
   * Holds six ids. Five of them, 0x7f04006a, 0x7f040071, 0x7f0401de, 0x7f040399 and 0x7f04040d,
   * are also in attrsMain. Here they sit at indices 0, 1, 3, 4 and 5, but in attrsMain at 0, 1,
   * 13, 26 and 28, so an index from one array cannot be reused with the other.
   */
  public static final int[] attrsSecondary = new int[]{
      0x7f04006a,
      0x7f040071,
      0x7f0400f4,
      0x7f0401de,
      0x7f040399,
      0x7f04040d
  };
  public static final int[] attrsPair = new int[]{
      0x7f04018b,
      0x7f04020a
  };
  /**
   * Has eight ids. 0x010100f2 is element 0 here but element 1 in attrsGrid.
   */
  public static final int[] attrsExtended = new int[]{
      0x010100f2,
      0x7f0400a4,
      0x7f0400a5,
      0x7f040281,
      0x7f040282,
      0x7f0402e6,
      0x7f040359,
      0x7f040368
  };
  /**
   * Has the same six ids in the same order as attrsDrawer, so indices agree between the two
   * arrays.
   */
  public static final int[] attrsFrame = new int[]{
      0x0101011c,
      0x01010194,
      0x01010195,
      0x01010196,
      0x0101030c,
      0x0101030d
  };
  /**
   * 0x01010199 is element 1 here, element 0 in attrsPanel and attrsStatus, and element 0 in
   * attrsPanel's four-id list.
   */
  public static final int[] attrsCompact = new int[]{
      0x010100d0,
      0x01010199
  };
  public static final int[] attrsPanel = new int[]{
      0x01010199,
      0x01010449,
      0x0101044a,
      0x0101044b
  };
  public static final int[] attrsBorder = new int[]{
      0x01010119,
      0x7f040380,
      0x7f0403ff,
      0x7f040400
  };
  /**
   * 0x01010142 is element 0 here but element 2 in attrsSwitch.
   */
  public static final int[] attrsShadow = new int[]{
      0x01010142,
      0x7f0403fb,
      0x7f0403fc,
      0x7f0403fd
  };
  /**
   * Holds seven ids. Its first entry, 0x01010034, is also element 0 of attrsLarge.
   */
  public static final int[] attrsLayout = new int[]{
      0x01010034,
      0x0101016d,
      0x0101016e,
      0x0101016f,
      0x01010170,
      0x01010392,
      0x01010393
  };
  /**
   * Holds 22 ids. 0x7f0401c8, 0x7f0401d1, 0x7f0403c1 and 0x7f0403e3 are elements 16, 17, 20 and 21
   * here, but elements 12, 13, 14 and 15 in attrsProgress.
   */
  public static final int[] attrsLarge = new int[]{
      0x01010034,
      0x7f040064,
      0x7f040065,
      0x7f040066,
      0x7f040067,
      0x7f040068,
      0x7f040165,
      0x7f040166,
      0x7f040167,
      0x7f040168,
      0x7f04016a,
      0x7f04016b,
      0x7f04016c,
      0x7f04016d,
      0x7f040178,
      0x7f0401b2,
      0x7f0401c8,
      0x7f0401d1,
      0x7f04022e,
      0x7f04027a,
      0x7f0403c1,
      0x7f0403e3
  };
  /**
   * The largest group, with 127 ids, so valid indices run from 0 to 126. Its first two entries are
   * also in other arrays: 0x010100ae is element 0 of attrsTitle.
   */
  public static final int[] attrsDisplay = new int[]{
      0x01010057,
      0x010100ae,
      0x7f040002,
      0x7f040003,
      0x7f040004,
      0x7f040005,
      0x7f040006,
      0x7f040007,
      0x7f040008,
      0x7f040009,
      0x7f04000a,
      0x7f04000b,
      0x7f04000c,
      0x7f04000d,
      0x7f04000e,
      0x7f040010,
      0x7f040011,
      0x7f040012,
      0x7f040013,
      0x7f040014,
      0x7f040015,
      0x7f040016,
      0x7f040017,
      0x7f040018,
      0x7f040019,
      0x7f04001a,
      0x7f04001b,
      0x7f04001c,
      0x7f04001d,
      0x7f04001e,
      0x7f04001f,
      0x7f040020,
      0x7f040021,
      0x7f040022,
      0x7f040026,
      0x7f040051,
      0x7f040052,
      0x7f040053,
      0x7f040054,
      0x7f040063,
      0x7f04008c,
      0x7f04009d,
      0x7f04009e,
      0x7f04009f,
      0x7f0400a0,
      0x7f0400a1,
      0x7f0400a7,
      0x7f0400a8,
      0x7f0400c1,
      0x7f0400ca,
      0x7f0400fc,
      0x7f0400fd,
      0x7f0400fe,
      0x7f0400ff,
      0x7f040100,
      0x7f040101,
      0x7f040102,
      0x7f040109,
      0x7f04010a,
      0x7f040111,
      0x7f04012b,
      0x7f040159,
      0x7f04015a,
      0x7f04015b,
      0x7f04015e,
      0x7f040160,
      0x7f04016f,
      0x7f040170,
      0x7f040172,
      0x7f040173,
      0x7f040174,
      0x7f0401eb,
      0x7f0401fe,
      0x7f04027d,
      0x7f04027e,
      0x7f04027f,
      0x7f040280,
      0x7f040283,
      0x7f040284,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f040289,
      0x7f04028a,
      0x7f04028b,
      0x7f040303,
      0x7f040304,
      0x7f040305,
      0x7f04031a,
      0x7f04031c,
      0x7f04032a,
      0x7f04032c,
      0x7f04032d,
      0x7f04032e,
      0x7f040345,
      0x7f040346,
      0x7f040347,
      0x7f040348,
      0x7f040378,
      0x7f040379,
      0x7f0403a0,
      0x7f0403cc,
      0x7f0403ce,
      0x7f0403cf,
      0x7f0403d0,
      0x7f0403d2,
      0x7f0403d3,
      0x7f0403d4,
      0x7f0403d5,
      0x7f0403dd,
      0x7f0403de,
      0x7f04040f,
      0x7f040410,
      0x7f040411,
      0x7f040412,
      0x7f040430,
      0x7f04043e,
      0x7f04043f,
      0x7f040440,
      0x7f040441,
      0x7f040442,
      0x7f040443,
      0x7f040444,
      0x7f040445,
      0x7f040446,
      0x7f040447
  };
  public static final int[] attrsSingleItem = new int[]{
      0x7f040055
  };
  /**
   * Holds five ids. 0x010101a5 is element 0 here and also element 0 of attrsHint.
   */
  public static final int[] attrsFlags = new int[]{
      0x010101a5,
      0x0101031f,
      0x01010647,
      0x7f040056,
      0x7f04022a
  };
  public static final int[] attrsRange = new int[]{
      0x01010107,
      0x7f0400a2,
      0x7f0400a9,
      0x7f0400aa
  };
  public static final int[] attrsGradient = new int[]{
      0x7f04005f,
      0x7f040060,
      0x7f040078,
      0x7f0400fb,
      0x7f040169,
      0x7f0401d7,
      0x7f040377,
      0x7f0403ef
  };
  /**
   * Holds seven consecutive ids from 0x7f0401c9 to 0x7f0401cf, so index i holds 0x7f0401c9 + i;
   * for example, index 3 holds 0x7f0401cc.
   */
  public static final int[] attrsTabs = new int[]{
      0x7f0401c9,
      0x7f0401ca,
      0x7f0401cb,
      0x7f0401cc,
      0x7f0401cd,
      0x7f0401ce,
      0x7f0401cf
  };
  /**
   * Holds ten ids. 0x7f0401d1 is element 7 here, element 17 in attrsLarge and element 13 in
   * attrsProgress.
   */
  public static final int[] attrsFont = new int[]{
      0x01010532,
      0x01010533,
      0x0101053f,
      0x0101056f,
      0x01010570,
      0x7f0401c7,
      0x7f0401d0,
      0x7f0401d1,
      0x7f0401d2,
      0x7f04042a
  };
  /**
   * Holds twelve ids and shares none of them with any other array in this class.
   */
  public static final int[] attrsAnim = new int[]{
      0x0101019d,
      0x0101019e,
      0x010101a1,
      0x010101a2,
      0x010101a3,
      0x010101a4,
      0x01010201,
      0x0101020b,
      0x01010510,
      0x01010511,
      0x01010512,
      0x01010513
  };
  public static final int[] attrsHint = new int[]{
      0x010101a5,
      0x01010514
  };
  /**
   * Holds nine ids. Its first, 0x010100af, is also element 0 of attrsSlider, and 0x7f04015d is
   * also element 11 of attrsMain.
   */
  public static final int[] attrsIcon = new int[]{
      0x010100af,
      0x010100c4,
      0x01010126,
      0x01010127,
      0x01010128,
      0x7f04015d,
      0x7f04015f,
      0x7f0402ba,
      0x7f040355
  };
  public static final int[] attrsOverlay = new int[]{
      0x010100b3,
      0x010100f4,
      0x010100f5,
      0x01010181
  };
  public static final int[] attrsBadge = new int[]{
      0x010102ac,
      0x010102ad
  };
  /**
   * Holds six ids. Its first five, 0x0101000e, 0x010100d0, 0x01010194, 0x010101de and 0x010101df,
   * sit at indices 0 to 4 here and at 1, 2, 4, 5 and 6 in attrsButton.
   */
  public static final int[] attrsSpacing = new int[]{
      0x0101000e,
      0x010100d0,
      0x01010194,
      0x010101de,
      0x010101df,
      0x010101e0
  };
  /**
   * Holds 23 ids, so valid indices run from 0 to 22.
   */
  public static final int[] attrsButton = new int[]{
      0x01010002,
      0x0101000e,
      0x010100d0,
      0x01010106,
      0x01010194,
      0x010101de,
      0x010101df,
      0x010101e1,
      0x010101e2,
      0x010101e3,
      0x010101e4,
      0x010101e5,
      0x0101026f,
      0x7f04000f,
      0x7f040023,
      0x7f040025,
      0x7f040057,
      0x7f04011b,
      0x7f0401f7,
      0x7f0401f8,
      0x7f0402f1,
      0x7f040353,
      0x7f040414
  };
  public static final int[] attrsTitle = new int[]{
      0x010100ae,
      0x0101012c,
      0x0101012d,
      0x0101012e,
      0x0101012f,
      0x01010130,
      0x01010131,
      0x7f040320,
      0x7f040393
  };
  /**
   * Holds three ids. 0x01010176 is element 0 here and element 1 in attrsCard.
   */
  public static final int[] attrsDivider = new int[]{
      0x01010176,
      0x010102c9,
      0x7f0402f9
  };
  public static final int[] attrsToolbar = new int[]{
      0x7f040388
  };
  public static final int[] attrsMenu = new int[]{
      0x7f0402fb,
      0x7f040301
  };
  /**
   * Holds 17 ids. 0x010100da is element 0 here and element 1 in attrsCheck.
   */
  public static final int[] attrsList = new int[]{
      0x010100da,
      0x0101011f,
      0x01010220,
      0x01010264,
      0x7f0400ed,
      0x7f040112,
      0x7f040154,
      0x7f0401d9,
      0x7f0401f9,
      0x7f04022f,
      0x7f040327,
      0x7f040328,
      0x7f040343,
      0x7f040344,
      0x7f040394,
      0x7f04039d,
      0x7f040436
  };
  /**
   * Holds five ids. Its last, 0x7f04031b, is also element 22 of attrsMain and element 17 of
   * attrsSlider.
   */
  public static final int[] attrsCard = new int[]{
      0x010100b2,
      0x01010176,
      0x0101017b,
      0x01010262,
      0x7f04031b
  };
  /**
   * Identical to attrsFrame, entry for entry.
   */
  public static final int[] attrsDrawer = new int[]{
      0x0101011c,
      0x01010194,
      0x01010195,
      0x01010196,
      0x0101030c,
      0x0101030d
  };
  public static final int[] attrsStatus = new int[]{
      0x01010199
  };
  /**
   * Holds fourteen ids. 0x01010142 is element 2 here.
   */
  public static final int[] attrsSwitch = new int[]{
      0x01010124,
      0x01010125,
      0x01010142,
      0x7f040358,
      0x7f04037a,
      0x7f04039e,
      0x7f04039f,
      0x7f0403a1,
      0x7f0403f5,
      0x7f0403f6,
      0x7f0403f7,
      0x7f040418,
      0x7f04041f,
      0x7f040420
  };
  /**
   * Holds sixteen ids. The last four are shared with attrsLarge, as noted there.
   */
  public static final int[] attrsProgress = new int[]{
      0x01010095,
      0x01010096,
      0x01010097,
      0x01010098,
      0x0101009a,
      0x0101009b,
      0x01010161,
      0x01010162,
      0x01010163,
      0x01010164,
      0x010103ac,
      0x01010585,
      0x7f0401c8,
      0x7f0401d1,
      0x7f0403c1,
      0x7f0403e3
  };
  /**
   * Holds 30 ids. Indices 5 to 10 hold the run 0x7f04011c to 0x7f040121, which sits at indices 3
   * to 8 in attrsMain.
   */
  public static final int[] attrsSlider = new int[]{
      0x010100af,
      0x01010140,
      0x7f0400a3,
      0x7f0400f5,
      0x7f0400f6,
      0x7f04011c,
      0x7f04011d,
      0x7f04011e,
      0x7f04011f,
      0x7f040120,
      0x7f040121,
      0x7f04028d,
      0x7f04028e,
      0x7f0402ad,
      0x7f0402bb,
      0x7f0402e7,
      0x7f0402e8,
      0x7f04031b,
      0x7f040395,
      0x7f040397,
      0x7f040398,
      0x7f040401,
      0x7f040405,
      0x7f040406,
      0x7f040407,
      0x7f040408,
      0x7f040409,
      0x7f04040a,
      0x7f04040b,
      0x7f04040c
  };
  public static final int[] attrsCheck = new int[]{
      0x01010000,
      0x010100da,
      0x7f0402fd,
      0x7f040300,
      0x7f0403ed
  };
  public static final int[] attrsTint = new int[]{
      0x010100d4,
      0x7f040073,
      0x7f040074
  };
  /**
   * Holds three ids. 0x010100d0 is element 0 here, element 0 of attrsCompact, element 1 of
   * attrsSpacing and element 2 of attrsButton.
   */
  public static final int[] attrsGrid = new int[]{
      0x010100d0,
      0x010100f2,
      0x010100f3
  };

  private R$styleable() {
  }
}
