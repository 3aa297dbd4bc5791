/*
 * Each array is named after its own first entry, and its position fields are named after the
 * array. Index-0 fields have no initializer and take Java's default of 0. Every array is in
 * ascending numeric order, and each field value is a fixed position. So inserting or removing an
 * entry shifts every later position, and the matching fields must change with it.
 */
package app.resources;

// Attribute id arrays; each attrsX_N field holds the index N of an entry in the array attrsX.
public abstract class ResourceIds4 {

	/**
	 * attrs2130969102_0 selects 2130969102; attrs2130969102_1 selects 2130969380, the second and
	 * last entry.
	 */
	public static int attrs2130969102_0;
	public static int attrs2130969102_1 = 1;
	/**
	 * Eight fields, 0 to 7, one for each entry of attrs2130968924; index 7 selects 2130969701.
	 */
	public static int attrs2130968924_0;
	public static int attrs2130968924_1 = 1;
	public static int attrs2130968924_2 = 2;
	public static int attrs2130968924_3 = 3;
	public static int attrs2130968924_4 = 4;
	public static int attrs2130968924_5 = 5;
	public static int attrs2130968924_6 = 6;
	public static int attrs2130968924_7 = 7;
	/**
	 * Index 1 of attrs2130968734 selects 2130968816.
	 */
	public static int attrs2130968734_0;
	public static int attrs2130968734_1 = 1;
	/**
	 * Single-entry arrays such as attrs2130969114 and attrs2130969190 get only an _0 field, which
	 * is 0.
	 */
	public static int attrs2130969114_0;
	public static int attrs2130969190_0;
	/**
	 * Index 3 of attrs2130969616 selects 2130969624, because the entries skip 2130969618 and
	 * 2130969620 to 2130969623.
	 */
	public static int attrs2130969616_0;
	public static int attrs2130969616_1 = 1;
	public static int attrs2130969616_2 = 2;
	public static int attrs2130969616_3 = 3;
	public static int attrs2130969688_0;
	/**
	 * attrs2130968855 has six entries but no field for index 1, so 2130968856 is reached only
	 * through the array itself; index 5 selects 2130968860.
	 */
	public static int attrs2130968855_0;
	public static int attrs2130968855_2 = 2;
	public static int attrs2130968855_3 = 3;
	public static int attrs2130968855_4 = 4;
	public static int attrs2130968855_5 = 5;
	/**
	 * The 32 entries of attrs2130968867 run from 2130968867 to 2130968898 without gaps, so field N
	 * selects 2130968867 + N; for example, _20 selects 2130968887. Index 12 has no field.
	 */
	public static int attrs2130968867_0;
	public static int attrs2130968867_1 = 1;
	public static int attrs2130968867_2 = 2;
	public static int attrs2130968867_3 = 3;
	public static int attrs2130968867_4 = 4;
	public static int attrs2130968867_5 = 5;
	public static int attrs2130968867_6 = 6;
	public static int attrs2130968867_7 = 7;
	public static int attrs2130968867_8 = 8;
	public static int attrs2130968867_9 = 9;
	public static int attrs2130968867_10 = 10;
	public static int attrs2130968867_11 = 11;
	public static int attrs2130968867_13 = 13;
	public static int attrs2130968867_14 = 14;
	public static int attrs2130968867_15 = 15;
	public static int attrs2130968867_16 = 16;
	public static int attrs2130968867_17 = 17;
	public static int attrs2130968867_18 = 18;
	public static int attrs2130968867_19 = 19;
	public static int attrs2130968867_20 = 20;
	public static int attrs2130968867_21 = 21;
	public static int attrs2130968867_22 = 22;
	public static int attrs2130968867_23 = 23;
	public static int attrs2130968867_24 = 24;
	public static int attrs2130968867_25 = 25;
	public static int attrs2130968867_26 = 26;
	public static int attrs2130968867_27 = 27;
	public static int attrs2130968867_28 = 28;
	public static int attrs2130968867_29 = 29;
	public static int attrs2130968867_30 = 30;
	public static int attrs2130968867_31 = 31;
	/**
	 * attrs2130969127 has one entry, so only index 0 exists.
	 */
	public static int attrs2130969127_0;
	/**
	 * attrs2130968662 has twelve entries; _3 selects 2130969128, the first entry after 2130968902,
	 * and _11 selects 2130969707.
	 */
	public static int attrs2130968662_0;
	public static int attrs2130968662_1 = 1;
	public static int attrs2130968662_2 = 2;
	public static int attrs2130968662_3 = 3;
	public static int attrs2130968662_4 = 4;
	public static int attrs2130968662_5 = 5;
	public static int attrs2130968662_6 = 6;
	public static int attrs2130968662_7 = 7;
	public static int attrs2130968662_8 = 8;
	public static int attrs2130968662_9 = 9;
	public static int attrs2130968662_10 = 10;
	public static int attrs2130968662_11 = 11;
	/**
	 * attrs2130968642 has eleven entries, 0 to 10. Its _1, _2 and _3 select 2130969015, 2130969019
	 * and 2130969029, ids that attrs2130969012 does not contain.
	 */
	public static int attrs2130968642_0;
	public static int attrs2130968642_1 = 1;
	public static int attrs2130968642_2 = 2;
	public static int attrs2130968642_3 = 3;
	public static int attrs2130968642_4 = 4;
	public static int attrs2130968642_5 = 5;
	public static int attrs2130968642_6 = 6;
	public static int attrs2130968642_7 = 7;
	public static int attrs2130968642_8 = 8;
	public static int attrs2130968642_9 = 9;
	public static int attrs2130968642_10 = 10;
	/**
	 * attrs2130969012 has sixteen entries. _3 selects 2130969020 because 2130969015 to 2130969019
	 * are skipped, and _12 selects 2130969030 because 2130969029 is skipped.
	 */
	public static int attrs2130969012_0;
	public static int attrs2130969012_1 = 1;
	public static int attrs2130969012_2 = 2;
	public static int attrs2130969012_3 = 3;
	public static int attrs2130969012_4 = 4;
	public static int attrs2130969012_5 = 5;
	public static int attrs2130969012_6 = 6;
	public static int attrs2130969012_7 = 7;
	public static int attrs2130969012_8 = 8;
	public static int attrs2130969012_9 = 9;
	public static int attrs2130969012_10 = 10;
	public static int attrs2130969012_11 = 11;
	public static int attrs2130969012_12 = 12;
	public static int attrs2130969012_13 = 13;
	public static int attrs2130969012_14 = 14;
	public static int attrs2130969012_15 = 15;
	/**
	 * Three consecutive entries, 2130968942 to 2130968944, selected by indices 0 to 2.
	 */
	public static int attrs2130968942_0;
	public static int attrs2130968942_1 = 1;
	public static int attrs2130968942_2 = 2;
	/**
	 * Four consecutive entries, 2130969388 to 2130969391, so field N selects 2130969388 + N.
	 */
	public static int attrs2130969388_0;
	public static int attrs2130969388_1 = 1;
	public static int attrs2130969388_2 = 2;
	public static int attrs2130969388_3 = 3;
	public static int attrs2130969504_0;
	/**
	 * Index 1 of attrs2130969272 selects 2130969274, and index 2 jumps to 2130969385.
	 */
	public static int attrs2130969272_0;
	public static int attrs2130969272_1 = 1;
	public static int attrs2130969272_2 = 2;
	public static int attrs2130969272_3 = 3;
	/**
	 * attrs2130969132 has five entries; _4 selects 2130969767.
	 */
	public static int attrs2130969132_0;
	public static int attrs2130969132_1 = 1;
	public static int attrs2130969132_2 = 2;
	public static int attrs2130969132_3 = 3;
	public static int attrs2130969132_4 = 4;
	/**
	 * In attrs2130969694, _2 selects 2130969697 and _3 selects 2130969700.
	 */
	public static int attrs2130969694_0;
	public static int attrs2130969694_1 = 1;
	public static int attrs2130969694_2 = 2;
	public static int attrs2130969694_3 = 3;
	/**
	 * attrs2130968935 has fourteen entries, 0 to 13; _13 selects 2130969769.
	 */
	public static int attrs2130968935_0;
	public static int attrs2130968935_1 = 1;
	public static int attrs2130968935_2 = 2;
	public static int attrs2130968935_3 = 3;
	public static int attrs2130968935_4 = 4;
	public static int attrs2130968935_5 = 5;
	public static int attrs2130968935_6 = 6;
	public static int attrs2130968935_7 = 7;
	public static int attrs2130968935_8 = 8;
	public static int attrs2130968935_9 = 9;
	public static int attrs2130968935_10 = 10;
	public static int attrs2130968935_11 = 11;
	public static int attrs2130968935_12 = 12;
	public static int attrs2130968935_13 = 13;
	/**
	 * attrs2130968649 has twelve entries; _6 selects 2130969129 and _11 selects 2130969534.
	 */
	public static int attrs2130968649_0;
	public static int attrs2130968649_1 = 1;
	public static int attrs2130968649_2 = 2;
	public static int attrs2130968649_3 = 3;
	public static int attrs2130968649_4 = 4;
	public static int attrs2130968649_5 = 5;
	public static int attrs2130968649_6 = 6;
	public static int attrs2130968649_7 = 7;
	public static int attrs2130968649_8 = 8;
	public static int attrs2130968649_9 = 9;
	public static int attrs2130968649_10 = 10;
	public static int attrs2130968649_11 = 11;
	/**
	 * attrs2130968691 has eight entries; _2 selects 2130968856, the same id that sits at index 1
	 * of attrs2130968855.
	 */
	public static int attrs2130968691_0;
	public static int attrs2130968691_1 = 1;
	public static int attrs2130968691_2 = 2;
	public static int attrs2130968691_3 = 3;
	public static int attrs2130968691_4 = 4;
	public static int attrs2130968691_5 = 5;
	public static int attrs2130968691_6 = 6;
	public static int attrs2130968691_7 = 7;
	/**
	 * attrs2130968652 has six entries; _5 selects 2130969796.
	 */
	public static int attrs2130968652_0;
	public static int attrs2130968652_1 = 1;
	public static int attrs2130968652_2 = 2;
	public static int attrs2130968652_3 = 3;
	public static int attrs2130968652_4 = 4;
	public static int attrs2130968652_5 = 5;
	/**
	 * attrs2130969509 has fifteen entries, and _14 selects 2130969531. Together with the eight of
	 * attrs2130969513, it holds every id from 2130969509 to 2130969531 exactly once.
	 */
	public static int attrs2130969509_0;
	public static int attrs2130969509_1 = 1;
	public static int attrs2130969509_2 = 2;
	public static int attrs2130969509_3 = 3;
	public static int attrs2130969509_4 = 4;
	public static int attrs2130969509_5 = 5;
	public static int attrs2130969509_6 = 6;
	public static int attrs2130969509_7 = 7;
	public static int attrs2130969509_8 = 8;
	public static int attrs2130969509_9 = 9;
	public static int attrs2130969509_10 = 10;
	public static int attrs2130969509_11 = 11;
	public static int attrs2130969509_12 = 12;
	public static int attrs2130969509_13 = 13;
	public static int attrs2130969509_14 = 14;
	/**
	 * attrs2130969513 has eight entries; _1 selects 2130969517 and _7 selects 2130969530.
	 */
	public static int attrs2130969513_0;
	public static int attrs2130969513_1 = 1;
	public static int attrs2130969513_2 = 2;
	public static int attrs2130969513_3 = 3;
	public static int attrs2130969513_4 = 4;
	public static int attrs2130969513_5 = 5;
	public static int attrs2130969513_6 = 6;
	public static int attrs2130969513_7 = 7;
	public static int attrs2130969369_0;
	/**
	 * attrs16843071 is the only array whose first two entries are below 2130968576. _2 selects
	 * 2130968834, and _3 to _14 select 2130969545 to 2130969556 in order.
	 */
	public static int attrs16843071_0;
	public static int attrs16843071_1 = 1;
	public static int attrs16843071_2 = 2;
	public static int attrs16843071_3 = 3;
	public static int attrs16843071_4 = 4;
	public static int attrs16843071_5 = 5;
	public static int attrs16843071_6 = 6;
	public static int attrs16843071_7 = 7;
	public static int attrs16843071_8 = 8;
	public static int attrs16843071_9 = 9;
	public static int attrs16843071_10 = 10;
	public static int attrs16843071_11 = 11;
	public static int attrs16843071_12 = 12;
	public static int attrs16843071_13 = 13;
	public static int attrs16843071_14 = 14;
	public static int attrs2130968972_0;
	/**
	 * attrs2130969584 has two entries; _1 selects 2130969585.
	 */
	public static int attrs2130969584_0;
	public static int attrs2130969584_1 = 1;
	/**
	 * attrs2130969163 has 21 consecutive entries, 2130969163 to 2130969183, so field N selects
	 * 2130969163 + N; _20 selects 2130969183.
	 */
	public static int attrs2130969163_0;
	public static int attrs2130969163_1 = 1;
	public static int attrs2130969163_2 = 2;
	public static int attrs2130969163_3 = 3;
	public static int attrs2130969163_4 = 4;
	public static int attrs2130969163_5 = 5;
	public static int attrs2130969163_6 = 6;
	public static int attrs2130969163_7 = 7;
	public static int attrs2130969163_8 = 8;
	public static int attrs2130969163_9 = 9;
	public static int attrs2130969163_10 = 10;
	public static int attrs2130969163_11 = 11;
	public static int attrs2130969163_12 = 12;
	public static int attrs2130969163_13 = 13;
	public static int attrs2130969163_14 = 14;
	public static int attrs2130969163_15 = 15;
	public static int attrs2130969163_16 = 16;
	public static int attrs2130969163_17 = 17;
	public static int attrs2130969163_18 = 18;
	public static int attrs2130969163_19 = 19;
	public static int attrs2130969163_20 = 20;
	public static int attrs2130969797_0;
	/**
	 * attrs2130969456 has ten consecutive entries; _9 selects 2130969465.
	 */
	public static int attrs2130969456_0;
	public static int attrs2130969456_1 = 1;
	public static int attrs2130969456_2 = 2;
	public static int attrs2130969456_3 = 3;
	public static int attrs2130969456_4 = 4;
	public static int attrs2130969456_5 = 5;
	public static int attrs2130969456_6 = 6;
	public static int attrs2130969456_7 = 7;
	public static int attrs2130969456_8 = 8;
	public static int attrs2130969456_9 = 9;
	/**
	 * attrs2130968576 has four entries; _2 selects 2130969352 and _3 selects 2130969359.
	 */
	public static int attrs2130968576_0;
	public static int attrs2130968576_1 = 1;
	public static int attrs2130968576_2 = 2;
	public static int attrs2130968576_3 = 3;
	/**
	 * The arrays are public static and not final, so assigning a new array to one of them changes
	 * what all of its index fields refer to.
	 */
	public static int[] attrs2130969102 = new int[] { 2130969102, 2130969380 };
	public static int[] attrs2130968924 = new int[] { 2130968924, 2130968925, 2130968926, 2130969291, 2130969292, 2130969293, 2130969454, 2130969701 };

	public static int[] attrs2130968734 = new int[] { 2130968734, 2130968816 };

	public static int[] attrs2130969114 = new int[] { 2130969114 };

	public static int[] attrs2130969190 = new int[] { 2130969190 };

	public static int[] attrs2130969616 = new int[] { 2130969616, 2130969617, 2130969619, 2130969624 };

	public static int[] attrs2130969688 = new int[] { 2130969688 };

	public static int[] attrs2130968855 = new int[] { 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860 };

	/**
	 * Written over three lines, but still a single 32-entry array; its last index, 31, selects
	 * 2130968898.
	 */
	public static int[] attrs2130968867 = new int[] { 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878,
			2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893,
			2130968894, 2130968895, 2130968896, 2130968897, 2130968898 };

	public static int[] attrs2130969127 = new int[] { 2130969127 };

	public static int[] attrs2130968662 = new int[] { 2130968662, 2130968901, 2130968902, 2130969128, 2130969133, 2130969351, 2130969442, 2130969445, 2130969446, 2130969447, 2130969705, 2130969707 };

	public static int[] attrs2130968642 = new int[] { 2130968642, 2130969015, 2130969019, 2130969029, 2130969499, 2130969500, 2130969501, 2130969502, 2130969734, 2130969735, 2130969736 };

	public static int[] attrs2130969012 = new int[] { 2130969012, 2130969013, 2130969014, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969030,
			2130969031, 2130969032, 2130969033 };

	public static int[] attrs2130968942 = new int[] { 2130968942, 2130968943, 2130968944 };

	public static int[] attrs2130969388 = new int[] { 2130969388, 2130969389, 2130969390, 2130969391 };

	public static int[] attrs2130969504 = new int[] { 2130969504 };

	public static int[] attrs2130969272 = new int[] { 2130969272, 2130969274, 2130969385, 2130969386 };

	public static int[] attrs2130969132 = new int[] { 2130969132, 2130969532, 2130969535, 2130969766, 2130969767 };

	public static int[] attrs2130969694 = new int[] { 2130969694, 2130969695, 2130969697, 2130969700 };

	public static int[] attrs2130968935 = new int[] { 2130968935, 2130968940, 2130969119, 2130969122, 2130969314, 2130969503, 2130969558, 2130969644, 2130969650, 2130969653, 2130969654, 2130969655, 2130969768,
			2130969769 };

	public static int[] attrs2130968649 = new int[] { 2130968649, 2130968917, 2130968982, 2130968988, 2130968989, 2130968990, 2130969129, 2130969270, 2130969448, 2130969493, 2130969533, 2130969534 };

	public static int[] attrs2130968691 = new int[] { 2130968691, 2130968692, 2130968856, 2130969265, 2130969266, 2130969475, 2130969476, 2130969765 };

	public static int[] attrs2130968652 = new int[] { 2130968652, 2130969412, 2130969452, 2130969586, 2130969720, 2130969796 };

	public static int[] attrs2130969509 = new int[] { 2130969509, 2130969510, 2130969511, 2130969512, 2130969514, 2130969515, 2130969516, 2130969518, 2130969520, 2130969521, 2130969523, 2130969525, 2130969527, 2130969529, 2130969531 };

	public static int[] attrs2130969513 = new int[] { 2130969513, 2130969517, 2130969519, 2130969522, 2130969524, 2130969526, 2130969528, 2130969530 };

	public static int[] attrs2130969369 = new int[] { 2130969369 };

	/**
	 * Fifteen entries, matching the fields attrs16843071_0 to attrs16843071_14.
	 */
	public static int[] attrs16843071 = new int[] { 16843071, 16843072, 2130968834, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554,
			2130969555, 2130969556 };

	public static int[] attrs2130968972 = new int[] { 2130968972 };

	public static int[] attrs2130969584 = new int[] { 2130969584, 2130969585 };

	/**
	 * Twenty-one entries, matching the fields attrs2130969163_0 to attrs2130969163_20.
	 */
	public static int[] attrs2130969163 = new int[] { 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
			2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183 };

	public static int[] attrs2130969797 = new int[] { 2130969797 };

	public static int[] attrs2130969456 = new int[] { 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465 };

	/**
	 * Four entries, matching the fields attrs2130968576_0 to attrs2130968576_3.
	 */
	public static int[] attrs2130968576 = new int[] { 2130968576, 2130968577, 2130969352, 2130969359 };
}
