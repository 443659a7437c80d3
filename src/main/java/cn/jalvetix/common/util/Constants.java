package cn.jalvetix.common.util;

/**
 * Holds shared constant arrays.
 */
public class Constants {
	/** The letters of the city dialog's pinyin index. */
	public static final String[] LETTER_ARRAY = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
			"P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
}
