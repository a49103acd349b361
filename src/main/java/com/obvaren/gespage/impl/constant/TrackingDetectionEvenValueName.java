/*
 * Names string values for colour modes, duplex faces and paper, envelope and roll sizes, one
 * public constant per value, with no methods or state. Fields are declared in ASCII order of their
 * names, upper-case names first, so a new field goes where that order puts it. Most sizes come as
 * a pair: a plain value and the same value with _landscape appended. Roll widths, ledger and a few
 * fixed sizes have no such pair. Every field is a compile-time constant copied into callers when
 * compiled, so changing a value means rebuilding every user.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Instances carry nothing; the fields are read statically by name.
 */
public class TrackingDetectionEvenValueName
{
    public static final String C = "c";
    /**
     * COLOR, MONOCHROME, SINGLE_COLOR and TWO_COLOR share colour words in their values but sit
     * apart, since the name order places them by first letter.
     */
    public static final String COLOR = "color";
    /**
     * The value spells landScape with an upper-case S, unlike the _landscape suffix used almost
     * everywhere else; since string equality is case sensitive, custom_landscape would not match
     * it.
     */
    public static final String CUSTOM_LANDSCAPE = "custom_landScape";
    /**
     * There is no custom_size_landscape; the landscape form of this size is CUSTOM_LANDSCAPE,
     * which drops the _size part.
     */
    public static final String CUSTOM_SIZE = "custom_size";
    /**
     * Sorts after CUSTOM_SIZE because underscore follows letters in ASCII; like CUSTOM_LANDSCAPE,
     * its value keeps the upper-case S in landScape.
     */
    public static final String C_LANDSCAPE = "c_landScape";
    public static final String D = "d";
    /**
     * DL_ENV and DL_ENV_LANDSCAPE sit together because nothing sorts between them; the landscape
     * value simply appends _landscape.
     */
    public static final String DL_ENV = "dl_env";
    public static final String DL_ENV_LANDSCAPE = "dl_env_landscape";
    /**
     * The DUPLEX_ prefix lives only in the field names; the values are face1 and face2, so a
     * search of values for duplex finds neither.
     */
    public static final String DUPLEX_FACE1 = "face1";
    public static final String DUPLEX_FACE2 = "face2";
    public static final String D_LANDSCAPE = "d_landscape";
    public static final String E = "e";
    /**
     * EXECUTIVE and its landscape value sort before E_LANDSCAPE because X comes before underscore
     * in ASCII.
     */
    public static final String EXECUTIVE = "executive";
    public static final String EXECUTIVE_LANDSCAPE = "executive_landscape";
    public static final String E_LANDSCAPE = "e_landscape";
    public static final String INVOICE = "invoice";
    public static final String INVOICE_LANDSCAPE = "invoice_landscape";
    /**
     * Upper-case JAPANESE_ names map to lower-case values with the same words, for example
     * JAPANESE_ENV_3 holds japanese_env_3.
     */
    public static final String JAPANESE_DOUBLE_POST = "japanese_double_post";
    public static final String JAPANESE_DOUBLE_POST_LANDSCAPE =
            "japanese_double_post_landscape";
    public static final String JAPANESE_ENV_3 = "japanese_env_3";
    public static final String JAPANESE_ENV_3_LANDSCAPE =
            "japanese_env_3_landscape";
    public static final String JAPANESE_ENV_4 = "japanese_env_4";
    public static final String JAPANESE_ENV_4_LANDSCAPE =
            "japanese_env_4_landscape";
    public static final String JAPANESE_POSTCARD = "japanese_postcard";
    public static final String JAPANESE_POSTCARD_LANDSCAPE = "japanese_postcard_landscape";
    /**
     * MONOCHROME, SINGLE_COLOR and TWO_COLOR are the last upper-case names, and none of them has a
     * landscape form.
     */
    public static final String MONOCHROME = "monochrome";
    public static final String SINGLE_COLOR = "single_color";
    public static final String TWO_COLOR = "two_color";
    /**
     * From here on, each field name equals its value, so iso_a4 holds iso_a4; keeping that match
     * lets a reader find a value by its field name.
     */
    public static final String a3_nobi = "a3_nobi";
    public static final String a3_nobi_landscape = "a3_nobi_landscape";
    /**
     * iso_a0 to iso_a7 each pair with a _landscape value, declared right after it.
     */
    public static final String iso_a0 = "iso_a0";
    public static final String iso_a0_landscape = "iso_a0_landscape";
    public static final String iso_a1 = "iso_a1";
    public static final String iso_a1_landscape = "iso_a1_landscape";
    public static final String iso_a2 = "iso_a2";
    public static final String iso_a2_landscape = "iso_a2_landscape";
    public static final String iso_a3 = "iso_a3";
    public static final String iso_a3_landscape = "iso_a3_landscape";
    public static final String iso_a4 = "iso_a4";
    public static final String iso_a4_landscape = "iso_a4_landscape";
    public static final String iso_a5 = "iso_a5";
    public static final String iso_a5_landscape = "iso_a5_landscape";
    public static final String iso_a6 = "iso_a6";
    public static final String iso_a6_landscape = "iso_a6_landscape";
    public static final String iso_a7 = "iso_a7";
    public static final String iso_a7_landscape = "iso_a7_landscape";
    /**
     * iso_c5 and iso_c6 are the only iso_c values, each with a landscape partner.
     */
    public static final String iso_c5 = "iso_c5";
    public static final String iso_c5_landscape = "iso_c5_landscape";
    public static final String iso_c6 = "iso_c6";
    public static final String iso_c6_landscape = "iso_c6_landscape";
    /**
     * jis_b0 to jis_b7 follow the same portrait-then-landscape pattern as the iso_a block.
     */
    public static final String jis_b0 = "jis_b0";
    public static final String jis_b0_landscape = "jis_b0_landscape";
    public static final String jis_b1 = "jis_b1";
    public static final String jis_b1_landscape = "jis_b1_landscape";
    public static final String jis_b2 = "jis_b2";
    public static final String jis_b2_landscape = "jis_b2_landscape";
    public static final String jis_b3 = "jis_b3";
    public static final String jis_b3_landscape = "jis_b3_landscape";
    public static final String jis_b4 = "jis_b4";
    public static final String jis_b4_landscape = "jis_b4_landscape";
    public static final String jis_b5 = "jis_b5";
    public static final String jis_b5_landscape = "jis_b5_landscape";
    public static final String jis_b6 = "jis_b6";
    public static final String jis_b6_landscape = "jis_b6_landscape";
    public static final String jis_b7 = "jis_b7";
    public static final String jis_b7_landscape = "jis_b7_landscape";
    /**
     * kaku_2_env and kiku_4 each pair with a _landscape value.
     */
    public static final String kaku_2_env = "kaku_2_env";
    public static final String kaku_2_env_landscape = "kaku_2_env_landscape";
    public static final String kiku_4 = "kiku_4";
    public static final String kiku_4_landscape = "kiku_4_landscape";
    /**
     * ledger has no _landscape partner, so appending the suffix to it gives ledger_landscape,
     * which this class does not define.
     */
    public static final String ledger = "ledger";
    /**
     * lib6 and lib8 sort by digit, and each is followed by its landscape value.
     */
    public static final String lib6 = "lib6";
    public static final String lib6_landscape = "lib6_landscape";
    public static final String lib8 = "lib8";
    public static final String lib8_landscape = "lib8_landscape";
    /**
     * mexico_oficio and monarch_envelope both pair with landscape values;
     * monarch_envelope_landscape wraps onto a second line.
     */
    public static final String mexico_oficio = "mexico_oficio";
    public static final String mexico_oficio_landscape = "mexico_oficio_landscape";
    public static final String monarch_envelope = "monarch_envelope";
    public static final String monarch_envelope_landscape =
            "monarch_envelope_landscape";
    /**
     * The na_ values sort as text, not by size: na_10x14_envelope and na_10x15_envelope precede
     * na_8x10 because 1 sorts before 8, and na_9x12_envelope follows na_8x10.
     */
    public static final String na_10x14_envelope = "na_10x14_envelope";
    public static final String na_10x14_envelope_landscape =
            "na_10x14_envelope_landscape";
    public static final String na_10x15_envelope = "na_10x15_envelope";
    public static final String na_10x15_envelope_landscape =
            "na_10x15_envelope_landscape";
    public static final String na_8x10 = "na_8x10";
    public static final String na_8x10_landscape = "na_8x10_landscape";
    public static final String na_9x12_envelope = "na_9x12_envelope";
    public static final String na_9x12_envelope_landscape =
            "na_9x12_envelope_landscape";
    /**
     * na_legal sorts before na_letter because g comes before t; na_number_10_envelope ends the na_
     * block.
     */
    public static final String na_legal = "na_legal";
    public static final String na_legal_landscape = "na_legal_landscape";
    public static final String na_letter = "na_letter";
    public static final String na_letter_landscape = "na_letter_landscape";
    public static final String na_number_10_envelope = "na_number_10_envelope";
    public static final String na_number_10_envelope_landscape =
            "na_number_10_envelope_landscape";
    /**
     * postcard_oversized and postcard_standard both pair with _landscape values.
     */
    public static final String postcard_oversized = "postcard_oversized";
    public static final String postcard_oversized_landscape = "postcard_oversized_landscape";
    public static final String postcard_standard = "postcard_standard";
    public static final String postcard_standard_landscape =
            "postcard_standard_landscape";
    /**
     * The roll values from here to roll_paper have no _landscape partner, and the value of
     * roll_paper has no _width suffix.
     */
    public static final String roll_14inch_width = "roll_14inch_width";
    public static final String roll_15inch_width = "roll_15inch_width";
    /**
     * Roll values are ordered as text, not by width: roll_182mm_width precedes roll_30inch_width
     * because 1 sorts before 3, and inch and mm units are mixed.
     */
    public static final String roll_182mm_width = "roll_182mm_width";
    public static final String roll_30inch_width = "roll_30inch_width";
    public static final String roll_490mm_width = "roll_490mm_width";
    public static final String roll_620mm_width = "roll_620mm_width";
    public static final String roll_625mm_width = "roll_625mm_width";
    public static final String roll_680mm_width = "roll_680mm_width";
    public static final String roll_707mm_width = "roll_707mm_width";
    /**
     * roll_a0_width to roll_a4_width precede the roll_arch values because a digit sorts before r.
     */
    public static final String roll_a0_width = "roll_a0_width";
    public static final String roll_a1_width = "roll_a1_width";
    public static final String roll_a2_width = "roll_a2_width";
    public static final String roll_a3_width = "roll_a3_width";
    public static final String roll_a4_width = "roll_a4_width";
    public static final String roll_arch_12inch_width = "roll_arch_12inch_width";
    public static final String roll_arch_18inch_width = "roll_arch_18inch_width";
    public static final String roll_arch_24inch_width = "roll_arch_24inch_width";
    public static final String roll_arch_36inch_914mm_width =
            "roll_arch_36inch_914mm_width";
    /**
     * Here an underscore separates the number from inch, unlike roll_arch_12inch_width and the
     * other arch values, so matches must use this exact form.
     */
    public static final String roll_arch_9_inch_width = "roll_arch_9_inch_width";
    /**
     * The JIS roll values put jis after the b size, the reverse of the jis_b sheet values above.
     */
    public static final String roll_b1_jis_width = "roll_b1_jis_width";
    public static final String roll_b2_jis_width = "roll_b2_jis_width";
    public static final String roll_b3_jis_width = "roll_b3_jis_width";
    public static final String roll_b4_jis_width = "roll_b4_jis_width";
    /**
     * The roll_eng values run 11, 17, 22, 34 and then 8hinch, since 8 sorts after 3 as text.
     */
    public static final String roll_eng_11inch_width = "roll_eng_11inch_width";
    public static final String roll_eng_17inch_width = "roll_eng_17inch_width";
    public static final String roll_eng_22inch_width = "roll_eng_22inch_width";
    public static final String roll_eng_34inch_width = "roll_eng_34inch_width";
    public static final String roll_eng_8hinch_width = "roll_eng_8hinch_width";
    public static final String roll_paper = "roll_paper";
    /**
     * The size_ block also sorts as text: size_12_6x18_5 comes before size_12x14h because
     * underscore precedes x, and the size_8 values follow size_880x1189mm.
     */
    public static final String size_11x14 = "size_11x14";
    public static final String size_11x14_landscape = "size_11x14_landscape";
    public static final String size_11x15 = "size_11x15";
    public static final String size_11x15_landscape = "size_11x15_landscape";
    public static final String size_11x17 = "size_11x17";
    public static final String size_11x17_landscape = "size_11x17_landscape";
    public static final String size_12_6x18_5 = "size_12_6x18_5";
    public static final String size_12_6x18_5_landscape = "size_12_6x18_5_landscape";
    public static final String size_12_6x19_2 = "size_12_6x19_2";
    public static final String size_12_6x19_2_landscape = "size_12_6x19_2_landscape";
    public static final String size_12x14h = "size_12x14h";
    public static final String size_12x14h_landscape = "size_12x14h_landscape";
    public static final String size_12x18 = "size_12x18";
    public static final String size_12x18_landscape = "size_12x18_landscape";
    public static final String size_13x18 = "size_13x18";
    public static final String size_13x18_landscape = "size_13x18_landscape";
    public static final String size_13x19 = "size_13x19";
    public static final String size_13x19_landscape = "size_13x19_landscape";
    /**
     * size_13x19q sorts after size_13x19_landscape, so it is not next to size_13x19; it has its
     * own landscape value.
     */
    public static final String size_13x19q = "size_13x19q";
    public static final String size_13x19q_landscape = "size_13x19q_landscape";
    public static final String size_15x20 = "size_15x20";
    public static final String size_15x20_landscape = "size_15x20_landscape";
    public static final String size_16k = "size_16k";
    public static final String size_16k_landscape = "size_16k_landscape";
    public static final String size_170x210mm = "size_170x210mm";
    public static final String size_170x210mm_landscape = "size_170x210mm_landscape";
    public static final String size_18x24 = "size_18x24";
    public static final String size_18x24_landscape = "size_18x24_landscape";
    /**
     * size_210x170mm and size_170x210mm are distinct values with the same figures in swapped
     * order, each with its own landscape form.
     */
    public static final String size_210x170mm = "size_210x170mm";
    public static final String size_210x170mm_landscape = "size_210x170mm_landscape";
    public static final String size_210x182mm = "size_210x182mm";
    public static final String size_210x182mm_landscape = "size_210x182mm_landscape";
    public static final String size_210x340mm = "size_210x340mm";
    public static final String size_210x340mm_landscape = "size_210x340mm_landscape";
    /**
     * size_21x30 sorts after the size_210 values because 0 comes before x.
     */
    public static final String size_21x30 = "size_21x30";
    public static final String size_21x30_landscape = "size_21x30_landscape";
    public static final String size_226x310mm = "size_226x310mm";
    public static final String size_226x310mm_landscape = "size_226x310mm_landscape";
    public static final String size_24x36 = "size_24x36";
    public static final String size_24x36_landscape = "size_24x36_landscape";
    public static final String size_267x388mm = "size_267x388mm";
    public static final String size_267x388mm_landscape = "size_267x388mm_landscape";
    public static final String size_30x42 = "size_30x42";
    public static final String size_30x42_landscape = "size_30x42_landscape";
    public static final String size_310x432mm = "size_310x432mm";
    public static final String size_310x432mm_landscape = "size_310x432mm_landscape";
    public static final String size_36x48 = "size_36x48";
    public static final String size_36x48_landscape = "size_36x48_landscape";
    /**
     * The size_*mm_width values have no landscape partner, and neither do size_765x1085mm and
     * size_880x1189mm; size_625x880mm does have one.
     */
    public static final String size_440mm_width = "size_440mm_width";
    public static final String size_625x880mm = "size_625x880mm";
    public static final String size_625x880mm_landscape = "size_625x880mm_landscape";
    public static final String size_660mm_width = "size_660mm_width";
    public static final String size_765x1085mm = "size_765x1085mm";
    public static final String size_800mm_width = "size_800mm_width";
    public static final String size_880mm_width = "size_880mm_width";
    public static final String size_880x1189mm = "size_880x1189mm";
    public static final String size_8hx12 = "size_8hx12";
    public static final String size_8hx12_landscape = "size_8hx12_landscape";
    public static final String size_8hx13 = "size_8hx13";
    public static final String size_8hx13_landscape = "size_8hx13_landscape";
    /**
     * size_8k sits between the size_8h and size_8q values, and size_16k above has its own
     * landscape pair.
     */
    public static final String size_8k = "size_8k";
    public static final String size_8k_landscape = "size_8k_landscape";
    public static final String size_8qx13 = "size_8qx13";
    public static final String size_8qx13_landscape = "size_8qx13_landscape";
    public static final String size_8qx14 = "size_8qx14";
    public static final String size_8qx14_landscape = "size_8qx14_landscape";
    public static final String size_8x10h = "size_8x10h";
    public static final String size_8x10h_landscape = "size_8x10h_landscape";
    public static final String size_8x13 = "size_8x13";
    public static final String size_8x13_landscape = "size_8x13_landscape";
    public static final String size_9hx11 = "size_9hx11";
    public static final String size_9hx11_landscape = "size_9hx11_landscape";
    /**
     * sra3 and sra4 each pair with a _landscape value.
     */
    public static final String sra3 = "sra3";
    public static final String sra3_landscape = "sra3_landscape";
    public static final String sra4 = "sra4";
    public static final String sra4_landscape = "sra4_landscape";
    /**
     * The yoh_ values end the list; a new field whose name sorts later goes after
     * yoh_chou_3_env_landscape.
     */
    public static final String yoh_4_env = "yoh_4_env";
    public static final String yoh_4_env_landscape = "yoh_4_env_landscape";
    public static final String yoh_chou_3_env = "yoh_chou_3_env";
    public static final String yoh_chou_3_env_landscape =
            "yoh_chou_3_env_landscape";
}
