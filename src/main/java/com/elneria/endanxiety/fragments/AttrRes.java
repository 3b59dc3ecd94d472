/*
 * Holds tables of attribute ids together with the positions of single attributes inside them, so a
 * styled-attribute result can be indexed by attribute rather than by a bare number. Each array
 * lists its ids in ascending order. Each index field holds the position, in its array, of the id
 * its name ends with. All fields are public, static and not final, so any code can reassign them
 * and none of them is a compile-time constant.
 */
package com.elneria.endanxiety.fragments;

// Attribute arrays and the indices into them.
// Each array is named after its first attribute id, each index after its array and attribute id.

abstract public class AttrRes
{
    /**
     * Only positions 2 through 22 have index fields below. Inserting or removing an id here shifts
     * every later position and leaves the index fields pointing at the wrong attributes.
     */
    public static int[] attrs_7f040000 = {
            2130968576,
            2130968577,
            2130968642,
            2130968729,
            2130968730,
            2130968808,
            2130968856,
            2130968891,
            2130968908,
            2130968980,
            2130968982,
            2130968984,
            2130968989,
            2130969009,
            2130969010,
            2130969011,
            2130969016,
            2130969017,
            2130969018,
            2130969020,
            2130969049,
            2130969050,
            2130969051,
    };
    /**
     * Worked example: 2130968642 written in hex is 0x7f040042, the suffix of this name, and it is
     * the third element of attrs_7f040000, so its index is 2.
     */
    public static int attrs_7f040000_7f040042 = 2;
    public static int attrs_7f040000_7f040099 = 3;
    public static int attrs_7f040000_7f04009a = 4;
    public static int attrs_7f040000_7f0400e8 = 5;
    public static int attrs_7f040000_7f040118 = 6;
    public static int attrs_7f040000_7f04013b = 7;
    public static int attrs_7f040000_7f04014c = 8;
    public static int attrs_7f040000_7f040194 = 9;
    public static int attrs_7f040000_7f040196 = 10;
    public static int attrs_7f040000_7f040198 = 11;
    public static int attrs_7f040000_7f04019d = 12;
    public static int attrs_7f040000_7f0401b1 = 13;
    public static int attrs_7f040000_7f0401b2 = 14;
    public static int attrs_7f040000_7f0401b3 = 15;
    public static int attrs_7f040000_7f0401b8 = 16;
    public static int attrs_7f040000_7f0401b9 = 17;
    public static int attrs_7f040000_7f0401ba = 18;
    public static int attrs_7f040000_7f0401bc = 19;
    public static int attrs_7f040000_7f0401d9 = 20;
    public static int attrs_7f040000_7f0401da = 21;
    /**
     * 22 is the last position of the 23-element array above.
     */
    public static int attrs_7f040000_7f0401db = 22;

    public static int[] attrs_7f040047 = {
            2130968647,
            2130968648,
            2130968649,
            2130968677,
            2130968827,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968896,
            2130968909,
            2130968910,
            2130968956,
            2130968992,
            2130969002,
            2130969012,
    };
    /**
     * There is no initializer, so Java gives this field 0, which is the correct position because
     * 0x7f040047 is the first element of its array.
     */
    public static int attrs_7f040047_7f040047;
    public static int attrs_7f040047_7f040048 = 1;
    public static int attrs_7f040047_7f040049 = 2;
    public static int attrs_7f040047_7f040065 = 3;
    /**
     * Positions 4 through 14 have no index field. The jump from 3 to 15 follows the array, where
     * 2130968909 (0x7f04014d) is the sixteenth element.
     */
    public static int attrs_7f040047_7f04014d = 15;
    public static int attrs_7f040047_7f04014e = 16;
    public static int attrs_7f040047_7f04017c = 17;
    public static int attrs_7f040047_7f0401a0 = 18;
    public static int attrs_7f040047_7f0401aa = 19;
    public static int attrs_7f040047_7f0401b4 = 20;


    /**
     * Unlike the two arrays above, every one of the 14 positions in this array has an index field.
     */
    public static int[] attrs_7f04004c = {
            2130968652,
            2130968653,
            2130968654,
            2130968752,
            2130968753,
            2130968912,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130969045,
            2130969046,
            2130969061,
            2130969062,
    };
    public static int attrs_7f04004c_7f04004c;
    public static int attrs_7f04004c_7f04004d = 1;
    public static int attrs_7f04004c_7f04004e = 2;
    public static int attrs_7f04004c_7f0400b0 = 3;
    public static int attrs_7f04004c_7f0400b1 = 4;
    public static int attrs_7f04004c_7f040150 = 5;
    public static int attrs_7f04004c_7f040161 = 6;
    public static int attrs_7f04004c_7f040162 = 7;
    public static int attrs_7f04004c_7f040163 = 8;
    public static int attrs_7f04004c_7f040164 = 9;
    public static int attrs_7f04004c_7f0401d5 = 10;
    public static int attrs_7f04004c_7f0401d6 = 11;
    public static int attrs_7f04004c_7f0401e5 = 12;
    public static int attrs_7f04004c_7f0401e6 = 13;

    /**
     * The blank line before the closing brace adds nothing, and the trailing comma adds no
     * element, so the array has four elements.
     */
    public static int[] attrs_7f040095 = {
            2130968725,
            2130968763,
            2130968843,
            2130968844,

    };
    /**
     * This field also defaults to 0, which matches the first element, 2130968725.
     */
    public static int attrs_7f040095_7f040095;
    public static int attrs_7f040095_7f0400bb = 1;
    public static int attrs_7f040095_7f04010b = 2;
    public static int attrs_7f040095_7f04010c = 3;

    public static int[] attrs_7f0401ac = {
            2130969004,
            2130969005,
            2130969006,
            2130969013,
            2130969055,
    };
    /**
     * Only the last two positions have fields: 2130969013 (0x7f0401b5) is at position 3 and
     * 2130969055 (0x7f0401df) is at position 4. The first three ids have no index field.
     */
    public static int attrs_7f0401ac_7f0401b5 = 3;
    public static int attrs_7f0401ac_7f0401df = 4;
}
